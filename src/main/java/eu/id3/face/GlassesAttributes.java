package eu.id3.face;

/**
 * Plain holder for three int glasses attributes with no range checks.
 */
public class GlassesAttributes
{
	public GlassesAttributes() {}
	public GlassesAttributes(int p_frameOnEye, int p_heavyFrame, int p_tintedGlasses)
	{
		frameOnEye=p_frameOnEye;
		heavyFrame=p_heavyFrame;
		tintedGlasses=p_tintedGlasses;
	}
	
	public GlassesAttributes(GlassesAttributes p_other)
	{
		frameOnEye=p_other.frameOnEye;
		heavyFrame=p_other.heavyFrame;
		tintedGlasses=p_other.tintedGlasses;
	}
	
	/**
	 * The argument must be a non-null GlassesAttributes. Any other type throws ClassCastException.
	 */
	public boolean equals(Object p_other)
	{
		GlassesAttributes o = (GlassesAttributes) p_other;
		return frameOnEye == o.frameOnEye && heavyFrame == o.heavyFrame && tintedGlasses == o.tintedGlasses;
	}
	
	/** Indicates the position of the glasses on the eyes. */ 
	public int frameOnEye;
	/** Indicates whether the frame of the glasses is heavy. */ 
	public int heavyFrame;
	/** Indicates whether the glasses are reflective or tinted. */ 
	public int tintedGlasses;
};

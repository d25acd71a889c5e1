package eu.id3.face;

import java.util.Objects;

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
	 * Equal only to a GlassesAttributes with the same three values; null or any other type gives false.
	 */
	public boolean equals(Object p_other)
	{
		if (!(p_other instanceof GlassesAttributes)) {
			return false;
		}
		GlassesAttributes o = (GlassesAttributes) p_other;
		return frameOnEye == o.frameOnEye && heavyFrame == o.heavyFrame && tintedGlasses == o.tintedGlasses;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(frameOnEye, heavyFrame, tintedGlasses);
	}
	
	/** Indicates the position of the glasses on the eyes. */ 
	public int frameOnEye;
	/** Indicates whether the frame of the glasses is heavy. */ 
	public int heavyFrame;
	/** Indicates whether the glasses are reflective or tinted. */ 
	public int tintedGlasses;
};

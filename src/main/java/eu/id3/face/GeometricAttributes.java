package eu.id3.face;

/**
 * Plain holder for five int attributes with no range checks. The copy constructor copies every
 * field.
 */
public class GeometricAttributes
{
	public GeometricAttributes() {}
	public GeometricAttributes(int p_headImageHeightRatio, int p_headImageWidthRatio, int p_horizontalPosition, int p_resolution, int p_verticalPosition)
	{
		headImageHeightRatio=p_headImageHeightRatio;
		headImageWidthRatio=p_headImageWidthRatio;
		horizontalPosition=p_horizontalPosition;
		resolution=p_resolution;
		verticalPosition=p_verticalPosition;
	}
	
	public GeometricAttributes(GeometricAttributes p_other)
	{
		headImageHeightRatio=p_other.headImageHeightRatio;
		headImageWidthRatio=p_other.headImageWidthRatio;
		horizontalPosition=p_other.horizontalPosition;
		resolution=p_other.resolution;
		verticalPosition=p_other.verticalPosition;
	}
	
	/**
	 * The argument must be a non-null GeometricAttributes. Any other type throws
	 * ClassCastException, and null throws NullPointerException.
	 */
	public boolean equals(Object p_other)
	{
		GeometricAttributes o = (GeometricAttributes) p_other;
		return headImageHeightRatio == o.headImageHeightRatio && headImageWidthRatio == o.headImageWidthRatio && horizontalPosition == o.horizontalPosition && resolution == o.resolution && verticalPosition == o.verticalPosition;
	}
	
	public int headImageHeightRatio;
	public int headImageWidthRatio;
	public int horizontalPosition;
	public int resolution;
	public int verticalPosition;
};

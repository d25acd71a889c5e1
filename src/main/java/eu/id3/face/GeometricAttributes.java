/*
 * Holds five integer head-geometry values for an image, with two ways to build one (all five
 * values, or a copy of another) and value equality and hashing over the same five public, mutable
 * fields.
 */
package eu.id3.face;

import java.util.Objects;

public class GeometricAttributes
{
	/**
	 * Leaves all five fields at zero.
	 */
	public GeometricAttributes() {}
	public GeometricAttributes(int p_headImageHeightRatio, int p_headImageWidthRatio, int p_horizontalPosition, int p_resolution, int p_verticalPosition)
	{
		headImageHeightRatio=p_headImageHeightRatio;
		headImageWidthRatio=p_headImageWidthRatio;
		horizontalPosition=p_horizontalPosition;
		resolution=p_resolution;
		verticalPosition=p_verticalPosition;
	}
	
	/**
	 * Copies each field separately; a null argument throws NullPointerException.
	 */
	public GeometricAttributes(GeometricAttributes p_other)
	{
		headImageHeightRatio=p_other.headImageHeightRatio;
		headImageWidthRatio=p_other.headImageWidthRatio;
		horizontalPosition=p_other.horizontalPosition;
		resolution=p_other.resolution;
		verticalPosition=p_other.verticalPosition;
	}
	
	/**
	 * Equal only to a GeometricAttributes with the same five values; null or any other type gives
	 * false.
	 */
	public boolean equals(Object p_other)
	{
		if (!(p_other instanceof GeometricAttributes)) {
			return false;
		}
		GeometricAttributes o = (GeometricAttributes) p_other;
		return headImageHeightRatio == o.headImageHeightRatio && headImageWidthRatio == o.headImageWidthRatio && horizontalPosition == o.horizontalPosition && resolution == o.resolution && verticalPosition == o.verticalPosition;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same five fields that equals compares, so equal objects hash alike; changing
		// a field of an object already in a hash set or map key changes its hash.
		return Objects.hash(headImageHeightRatio, headImageWidthRatio, horizontalPosition, resolution, verticalPosition);
	}
	
	public int headImageHeightRatio;
	public int headImageWidthRatio;
	public int horizontalPosition;
	public int resolution;
	public int verticalPosition;
};

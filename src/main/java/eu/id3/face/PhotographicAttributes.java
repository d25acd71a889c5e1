package eu.id3.face;

import java.util.Objects;

/**
 * List of photographic attribute scores
 */
public class PhotographicAttributes
{

	/**
	 * Score of equal brightness between the two halves of the face/head
	 */
	public int equalBrightness;
	/**
	 * Score of face dynamic range
	 */
	public int faceDynamicRange;
	/**
	 * Score for the absence of reflection caused by flash hitting eyeglasses
	 */
	public int flashReflection;
	/**
	 * Score of natural skin color
	 */
	public int naturalSkinColor;
	/**
	 * Score for the absence of over exposure
	 */
	public int overExposure;
	/**
	 * Score for the absence of pixelation in the face
	 */
	public int pixelation;
	/**
	 * Score for the appropriate focus of the face
	 */
	public int sharpness;
	/**
	 * Score for the absence of under exposure
	 */
	public int underExposure;

	/**
	 * All scores start at 0.
	 */
	public PhotographicAttributes()
	{
	}

	/**
	 * All eight parameters are ints, so swapping two arguments compiles without error. Keep the
	 * call order equal to this parameter order.
	 */
	public PhotographicAttributes(final int equalBrightness,
								  final int faceDynamicRange,
								  final int flashReflection,
								  final int naturalSkinColor,
								  final int overExposure,
								  final int pixelation,
								  final int sharpness,
								  final int underExposure)
	{
		this.equalBrightness = equalBrightness;
		this.faceDynamicRange = faceDynamicRange;
		this.flashReflection = flashReflection;
		this.naturalSkinColor = naturalSkinColor;
		this.overExposure = overExposure;
		this.pixelation = pixelation;
		this.sharpness = sharpness;
		this.underExposure = underExposure;
	}

	/**
	 * Copies all eight scores, so the copy is independent of the source.
	 */
	public PhotographicAttributes(final PhotographicAttributes other)
	{
		equalBrightness = other.equalBrightness;
		faceDynamicRange = other.faceDynamicRange;
		flashReflection = other.flashReflection;
		naturalSkinColor = other.naturalSkinColor;
		overExposure = other.overExposure;
		pixelation = other.pixelation;
		sharpness = other.sharpness;
		underExposure = other.underExposure;
	}

	/**
	 * Equal only when all eight scores match. A new field must be added here, in the copy
	 * constructor and in the full constructor.
	 */
	public boolean equals(final Object other)
	{
		if (!(other instanceof PhotographicAttributes)) {
			return false;
		}
		PhotographicAttributes lhs = (PhotographicAttributes)other;
		return (equalBrightness == lhs.equalBrightness) &&
			   (faceDynamicRange == lhs.faceDynamicRange) &&
			   (flashReflection == lhs.flashReflection) &&
			   (naturalSkinColor == lhs.naturalSkinColor) &&
			   (overExposure == lhs.overExposure) &&
			   (pixelation == lhs.pixelation) &&
			   (sharpness == lhs.sharpness) &&
			   (underExposure == lhs.underExposure);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(equalBrightness, faceDynamicRange, flashReflection, naturalSkinColor, overExposure, pixelation, sharpness, underExposure);
	}

}

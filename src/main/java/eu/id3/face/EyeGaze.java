package eu.id3.face;

import java.util.Objects;

/**
 * Four gaze components, x and y for each eye, stored as given.
 */
public class EyeGaze {
	
	public float  leftEyeXGaze;
	public float  leftEyeYGaze;
	public float  rightEyeXGaze;
	public float  rightEyeYGaze;
	
	/**
	 * Constructs an EyeGaze.
	 */
	public EyeGaze() {
		// do nothing
	}
	
	/**
	 * Constructs an EyeGaze with the specified attributes's values.
	 */
	public EyeGaze(final float leftX, final float leftY, final float rightX, final float rightY) {
		// Values are stored without range checks.
		this.leftEyeXGaze = leftX;
		this.leftEyeYGaze = leftY;
		this.rightEyeXGaze = rightX;
		this.rightEyeYGaze = rightY;
	}
	
	/**
	 * Constructs an EyeGaze by copying data from an existing EyeGaze.
	 * 
	 * @param source The EyeGaze to be copied.
	 */
	public EyeGaze(final EyeGaze source) {
		// All fields are primitives, so the copy is independent of the source.
		this.leftEyeXGaze = source.leftEyeXGaze;
		this.leftEyeYGaze = source.leftEyeYGaze;
		this.rightEyeXGaze = source.rightEyeXGaze;
		this.rightEyeYGaze = source.rightEyeYGaze;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EyeGaze)) {
			return false;
		}
		EyeGaze cmp = (EyeGaze) obj;
		// Uses exact float comparison. A NaN component never equals itself, so such an instance is
		// not equal even to its own copy, while 0.0 and -0.0 compare equal.
		return leftEyeXGaze==cmp.leftEyeXGaze && leftEyeYGaze==cmp.leftEyeYGaze &&
			rightEyeXGaze==cmp.rightEyeXGaze && rightEyeYGaze==cmp.rightEyeYGaze;
	}	

	@Override
	public int hashCode() {
		// Adding 0f turns -0.0 into 0.0, which equals treats as the same value.
		return Objects.hash(leftEyeXGaze + 0f, leftEyeYGaze + 0f, rightEyeXGaze + 0f, rightEyeYGaze + 0f);
	}
}

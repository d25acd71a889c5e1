package eu.id3.finger;

/**
 * Two scale units, coded 1 and 2. No constant has 0, so fromValue(0) throws
 * IllegalArgumentException.
 */
public enum FingerImageScaleUnit {
	
	PIXELS_PER_INCH(1),
	PIXELS_PER_CENTIMETER(2);
	
	private final int value;
	
	FingerImageScaleUnit(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	public static FingerImageScaleUnit fromValue(int value) {
		for (FingerImageScaleUnit element : FingerImageScaleUnit.values()) {
			if (element.getValue() == value) {
				return element;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for "+ value);
	}
	
	String getMessage() {
		return FingerImageScaleUnit.nGetFingerErrorMessage(value);
	}
	
	static native String nGetFingerErrorMessage(int value);

}

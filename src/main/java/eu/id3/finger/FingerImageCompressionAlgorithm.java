/*
 * Lists the compression choices that FingerImageRecord.toBuffer and toFile pass to native code as
 * ints; fromValue maps an int back and throws IllegalArgumentException for anything outside 0 to
 * 5.
 */
package eu.id3.finger;

public enum FingerImageCompressionAlgorithm {
	
	NONE(0),
	PACKED(1),
	WSQ(2),
	JPEG(3),
	JPEG2000(4),
	PNG(5);
	
	private final int value;
	
	FingerImageCompressionAlgorithm(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * The values run 0 to 5 in declaration order, but the lookup still scans and matches by value.
	 */
	public static FingerImageCompressionAlgorithm fromValue(int value) {
		for (FingerImageCompressionAlgorithm element : FingerImageCompressionAlgorithm.values()) {
			if (element.getValue() == value) {
				return element;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for "+ value);
	}
	
	String getMessage() {
		return FingerImageCompressionAlgorithm.nGetFingerErrorMessage(value);
	}
	
	static native String nGetFingerErrorMessage(int value);

}

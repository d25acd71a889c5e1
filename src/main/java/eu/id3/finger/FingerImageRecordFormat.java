/*
 * Names the record layouts that FingerImageRecord passes to native code when reading from or
 * writing to a buffer or file. fromValue maps an int back to a constant and throws
 * IllegalArgumentException when no value matches.
 */
package eu.id3.finger;

public enum FingerImageRecordFormat {
	
	UNDEFINED(0),
	INCITS381_2004(10),
	INCITS381_2009(11),
	ISO19794_4_2005(20),
	ISO19794_4_2011(21),
	AN2K_2011_TRANSACTION_TRADITIONAL_ENCODING(22),
	AN2K_2011_TRANSACTION_XML_ENCODING(23);
	
	private final int value;
	
	FingerImageRecordFormat(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * The values have gaps (0, 10, 11, 20 to 23), so lookup scans and matches by value;
	 * fromValue(12), for example, throws.
	 */
	public static FingerImageRecordFormat fromValue(int value) {
		for (FingerImageRecordFormat element : FingerImageRecordFormat.values()) {
			if (element.getValue() == value) {
				return element;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for "+ value);
	}
	
	String getMessage() {
		return FingerImageRecordFormat.nGetFingerErrorMessage(value);
	}
	
	static native String nGetFingerErrorMessage(int value);

}

/*
 * Enumerates template encodings by the integer code passed to native calls, such as the buffer and
 * file methods of the template record.
 */
package eu.id3.finger;

public enum FingerTemplateFormat {
	/**
	 * undefined format type
	 */
	UNDEFINED(0),
	/**
	 * ANSI/INCITS 378-2004
	 */
	INCITS378_2004(10),
	/**
	 * ANSI/INCITS 378-2009
	 */
	INCITS378_2009(11),
	/**
	 * ISO/IEC 19794-2:2005
	 */
	ISO19794_2_2005(20),
	/**
	 * ISO/IEC 19794-2:2011
	 */
	ISO19794_2_2011(21),
	/**
	 * ISO/IEC 19794-2:2005 compact-card format
	 */
	COMPACT_CARD_ISO19794_2_2005(30),
	/**
	 * ISO/IEC 19794-2:2005 normal-size compact-card format
	 */
	NORMAL_SIZE_COMPACT_CARD_ISO19794_2_2005(31);

	private final int value;

	FingerTemplateFormat(int value) {
		this.value = value;
	}


	public int getValue() {
		return value;
	}

	/**
	 * Linear search over all constants by code; an unknown code such as 12 throws
	 * IllegalArgumentException rather than mapping to UNDEFINED.
	 */
	public static FingerTemplateFormat fromValue(int value) {
		for (FingerTemplateFormat e : values()) {
			if (e.getValue() == value)
				return e;
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}

	/**
	 * Fetches text for this constant's code through the native method.
	 */
	String getMessage() {
		return nGetFingerErrorMessage(value);
	}

	static native String nGetFingerErrorMessage(int value);
}

/*
 * Names three license kinds by native codes 1 to 3. fromValue converts a code back and throws
 * IllegalArgumentException for any other value, including 0.
 */
package eu.id3.finger;

public enum LicenseType {
	CLASSIC(1),
	TRIAL(2),
	ONLINE(3);

	private final int value;

	LicenseType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static LicenseType fromValue(int value) {
		for (LicenseType e : values()) {
			if (e.getValue() == value)
				return e;
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}

	String getMessage() {
		return nGetFingerErrorMessage(value);
	}

	static native String nGetFingerErrorMessage(int value);
}

package eu.id3.finger;

/**
 * Status codes from license calls. 0 means success, and -1 and -2 are general codes.
 * License-specific codes lie between BASE (-100) and MINIMUM (-999), currently -101 to -118.
 */
public enum LicenseError {
	/**
	 * The method execution succeeded.
	 */
	SUCCESS(0),
	/**
	 * Insufficient allocated buffer is provided for the output.
	 */
	INSUFFICIENT_BUFFER(-1),
	/**
	 * The object does not exist.
	 */
	OBJECT_DOES_NOT_EXIST(-2),
	/**
	 * Base value of license errors.
	 */
	BASE(-100),
	/**
	 * Minimum value of license errors.
	 */
	MINIMUM(-999),
	/**
	 * An invalid handle parameter was passed when invoking a function.
	 */
	INVALID_HANDLE(-101),
	/**
	 * An invalid param was passed when invoking a function.
	 */
	INVALID_PARAMETER(-102),
	/**
	 * The token or the file was not found.
	 */
	LICENSE_NOT_FOUND(-103),
	/**
	 * The token or the file failed verification.
	 */
	INVALID_LICENSE(-104),
	/**
	 * The token or the file is expired.
	 */
	EXPIRED_LICENSE(-105),
	/**
	 * The hardware does not match the license data.
	 */
	INVALID_HARDWARE_ID(-106),
	/**
	 * The license is already activated.
	 */
	ALREADY_FULFILLED(-107),
	/**
	 * Unknown error has accorded in commercial module.
	 */
	MODULE_ERROR(-108),
	/**
	 * Cannot write to underlying token.
	 */
	WRITE_ERROR(-109),
	/**
	 * Insufficient license credits.
	 */
	INSUFFICIENT_LICENSE_CREDITS(-110),
	/**
	 * Invalid serial.
	 */
	INVALID_SERIAL(-111),
	/**
	 * Invalid credentials passed to login method.
	 */
	INVALID_CREDENTIALS(-112),
	/**
	 * The license is revoked.
	 */
	REVOKED_LICENSE(-113),
	/**
	 * The license is blocked.
	 */
	BLOCKED_LICENSE(-114),
	/**
	 * Cannot establish connection to trusted server.
	 */
	UNREACHABLE_SERVER(-115),
	/**
	 * Generic error.
	 */
	LICENSE_OTHER_ERROR(-116),
	/**
	 * Lic file is missing.
	 */
	MISSING_FILE(-117),
	/**
	 * Device is not compatible with attached license.
	 */
	DEVICE_NOT_COMPATIBLE(-118);

	private final int value;

	LicenseError(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear scan over all constants. A code outside the list, such as -119, throws
	 * IllegalArgumentException instead of mapping to a generic error.
	 */
	public static LicenseError fromValue(int value) {
		for (LicenseError e : values()) {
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

package eu.id3.face;

/**
 * Error codes thrown by the SDK
 */
public enum LicenseError
{
	/**
	 * Operation succeeded
	 */
	SUCCESS                      (   0),
	/**
	 * Buffer size provided as input is not sufficient to fill the output
	 */
	INSUFFICIENT_BUFFER          (  -1),
	/**
	 * Invalid object
	 */
	OBJECT_DOES_NOT_EXIST        (  -2),
	/**
	 * Base error value, this is a reference only
	 */
	BASE                         (-100),
	/**
	 * Minimum error value, this is a reference only
	 */
	MINIMUM                      (-999),
	/**
	 * Invalid handle
	 */
	INVALID_HANDLE               (-101),
	/**
	 * Invalid parameter
	 */
	INVALID_PARAMETER            (-102),
	/**
	 * No license matches the specified product name (and optional credentials)
	 */
	LICENSE_NOT_FOUND            (-103),
	/**
	 * Specified license is invalid
	 */
	INVALID_LICENSE              (-104),
	/**
	 * Specified license had expired
	 */
	EXPIRED_LICENSE              (-105),
	/**
	 * Unable to find the specified hardware code in the activated license
	 */
	INVALID_HARDWARE_ID          (-106),
	/**
	 * License has already been fulfilled.
	 */
	ALREADY_FULFILLED            (-107),
	/**
	 * An internal module error occurred
	 */
	MODULE_ERROR                 (-108),
	/**
	 * Cannot write to the secured file system to activate the license
	 */
	WRITE_ERROR                  (-109),
	/**
	 * The remaining credit of the online license is not sufficient for performing an operation
	 */
	INSUFFICIENT_LICENSE_CREDITS (-110),
	/**
	 * Serial number is invalid
	 */
	INVALID_SERIAL               (-111),
	/**
	 * Credential string is invalid
	 */
	INVALID_CREDENTIALS          (-112),
	/**
	 * License has been revoked
	 */
	REVOKED_LICENSE              (-113),
	/**
	 * License has been blocked
	 */
	BLOCKED_LICENSE              (-114),
	/**
	 * Cannot reach the license servers
	 */
	UNREACHABLE_SERVER           (-115),
	/**
	 * License api request didn't fulfill for some reason
	 */
	LICENSE_OTHER_ERROR          (-116),
	/**
	 * File can not be found
	 */
	MISSING_FILE                 (-117),
	/**
	 * Device not compatible
	 */
	DEVICE_NOT_COMPATIBLE        (-118);

	/**
	 * The numeric values come from the native side, so they must not be renumbered.
	 */
	private final int value;

	private LicenseError(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Linear scan over all constants. A code outside the listed set, even one inside the
	 * BASE..MINIMUM range, throws IllegalArgumentException.
	 */
	public static LicenseError fromValue(final int value)
	{
		for (LicenseError e : values())
		{
			if (e.getValue() == value)
			{
				return e;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}

	/**
	 * Package-private; the message text comes from the native library.
	 */
	String getMessage()
	{
		return nGetFaceErrorMessage(value);
	}

	native static String nGetFaceErrorMessage(int code);

}

/*
 * Names the numeric hardware code kinds a license can be bound to, converting between constant and
 * integer with getValue and fromValue.
 */
package eu.id3.face;

/**
 * Hardware code types
 */
public enum LicenseHardwareCodeType
{
	WINDOWS_OS               ( 1),
	LINUX_OS                 ( 3),
	ANDROID                  ( 5),
	ANDROID_PACKAGE_NAME     ( 6),
	IOS                      ( 7),
	MAC_OS                   ( 8),
	JETSON_NANO              ( 9),
	IOS_BUNDLE_ID            (10),
	WINDOWS_USB              (11),
	SMART_CARD               (12);

	private final int value;

	private LicenseHardwareCodeType(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Values skip 2 and 4, so fromValue scans every constant and throws IllegalArgumentException
	 * for gaps such as 2 or for anything above 12.
	 */
	public static LicenseHardwareCodeType fromValue(final int value)
	{
		for (LicenseHardwareCodeType e : values())
		{
			if (e.getValue() == value)
			{
				return e;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}

	String getMessage()
	{
		return nGetFaceErrorMessage(value);
	}

	native static String nGetFaceErrorMessage(int hardwareCode);

}

package eu.id3.finger;

public enum LicenseHardwareCodeType {
	/**
	 * Windows OS.
	 */
	WINDOWS_OS(1),
	/**
	 * Linux OS.
	 */
	LINUX_OS(3),
	/**
	 * Android.
	 */
	ANDROID(5),
	/**
	 * Android package name.
	 */
	ANDROID_PACKAGE_NAME(6),
	/**
	 * iOS.
	 */
	IOS(7),
	/**
	 * MAC.
	 */
	MAC_OS(8),
	/**
	 * NVIDIA Jetson nano.
	 */
	JETSON_NANO(9),
	/**
	 * iOS bundle id.
	 */
	IOS_BUNDLE_ID(10),
	/**
	 * Windows USB device.
	 */
	WINDOWS_USB(11),
	/**
	 * Smart card.
	 */
	SMART_CARD(12);

	private final int value;

	LicenseHardwareCodeType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Codes skip 2 and 4, so those values and anything above 12 throw IllegalArgumentException.
	 */
	public static LicenseHardwareCodeType fromValue(int value) {
		for (LicenseHardwareCodeType e : values()) {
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

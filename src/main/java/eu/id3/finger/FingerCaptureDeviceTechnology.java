/*
 * Names capture-device sensor technologies with int codes for native calls. The 21 constants are
 * numbered 0 to 20 in declaration order, so each code equals the constant's ordinal.
 */
package eu.id3.finger;

public enum FingerCaptureDeviceTechnology
{
	UNKNOWN(0),
	WHITE_LIGHT_OPTICAL_TIR(1),
	WHITE_LIGHT_OPTICAL_DIRECT_VIEW_ON_PLATEN(2),
	WHITE_LIGHT_OPTICAL_TOUCHLESS(3),
	MONOCHROMATIC_VISIBLE_OPTICAL_TIR(4),
	MONOCHROMATIC_VISIBLE_OPTICAL_DIRECT_VIEW_ON_PLATEN(5),
	MONOCHROMATIC_VISIBLE_OPTICAL_TOUCHELESS(6),
	MONOCHROMATIC_IR_OPTICAL_TIR(7),
	MONOCHROMATIC_IR_OPTICAL_DIRECT_VIEW_ON_PLATEN(8),
	MONOCHROMATIC_IR_OPTICAL_TOUCHELESS(9),
	MULTISPECTRAL_OPTICAL_TIR(10),
	MULTISPECTRAL_OPTICAL_DIRECT_VIEW_ON_PLATEN(11),
	MULTISPECTRAL_OPTICAL_TOUCHELESS(12),
	ELECTRO_LUMINESCENT(13),
	SEMICONDUCTOR_CAPACITIVE(14),
	SEMICONDUCTOR_RF(15),
	SEMICONDUCTOR_THERMAL(16),
	PRESSURE_SENSITIVE(17),
	ULTRASOUND(18),
	MECHANICAL(19),
	GLASS_FIBER(20);

	public int getValue()
	{
		return _value;
	}

	public static FingerCaptureDeviceTechnology fromValue(int value) {
		// This is a linear scan of values(), and a code outside 0 to 20, such as 21, throws
		// IllegalArgumentException.
		for (FingerCaptureDeviceTechnology item : FingerCaptureDeviceTechnology.values())
		{
			if (item.getValue() == value)
			{
				return item;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}

	String getMessage()
	{
		// Passes the constant's int code to the native lookup and returns the String it gives
		// back.
		return FingerCaptureDeviceTechnology.nGetFingerErrorMessage(_value);
	}

	private final int _value;
	FingerCaptureDeviceTechnology(int value)
	{
		_value = value;
	}

	static native String nGetFingerErrorMessage(int value);
}

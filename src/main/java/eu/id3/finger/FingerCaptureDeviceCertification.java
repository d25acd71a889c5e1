/*
 * Maps capture-device certification kinds to fixed int codes exchanged with native code. fromValue
 * scans values() and throws IllegalArgumentException for an unknown code; for example, 4 fails
 * because the defined codes are 0, 1, 2, 3 and 8.
 */
package eu.id3.finger;

public enum FingerCaptureDeviceCertification
{
	NONE(0),
	AFIS(1),
	PIV(2),
	OPTICAL_SCANNER(3),
	IQS(8);

	public int getValue()
	{
		return _value;
	}

	public static FingerCaptureDeviceCertification fromValue(int value) {
		for (FingerCaptureDeviceCertification item : FingerCaptureDeviceCertification.values())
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
		return FingerCaptureDeviceCertification.nGetFingerErrorMessage(_value);
	}

	private final int _value;
	FingerCaptureDeviceCertification(int value)
	{
		_value = value;
	}

	static native String nGetFingerErrorMessage(int value);
}

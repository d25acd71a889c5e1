/*
 * Associates data formats with int codes exchanged with native code, with NONE as 0. fromValue
 * scans values() and throws IllegalArgumentException for any other code, such as 1.
 */
package eu.id3.finger;

public enum FingerDataFormat
{
	NONE(0),
	MINUTIAE_V3_B(12347),
	FINGER_EMBEDDING_V1_A(12570),
	MINUTIA_EMBEDDINGS_V1_A(12826);


	public int getValue()
	{
		return _value;
	}

	public static FingerDataFormat fromValue(int value) {
		for (FingerDataFormat item : FingerDataFormat.values())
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
		return FingerDataFormat.nGetFingerErrorMessage(_value);
	}

	private final int _value;
	FingerDataFormat(int value)
	{
		_value = value;
	}

	static native String nGetFingerErrorMessage(int value);
}

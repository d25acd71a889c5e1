/*
 * Names two pooling choices, average as 0 and maximum as 1, convertible to and from their integer
 * codes.
 */
package eu.id3.face;

public enum PoolingMethod
{
	AVERAGE(0),
	MAXIMUM(1);

	private final int value;

	private PoolingMethod(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Any code other than 0 or 1 throws IllegalArgumentException.
	 */
	public static PoolingMethod fromValue(final int value)
	{
		for (PoolingMethod e : values())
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

	native static String nGetFaceErrorMessage(int errorCode);

}

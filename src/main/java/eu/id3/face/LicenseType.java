/*
 * Names the three license kinds by numeric code, 1 through 3, with getValue and fromValue
 * converting each way.
 */
package eu.id3.face;

/**
 * License types
 */
public enum LicenseType
{
	CLASSIC ( 1),
	TRIAL   ( 2),
	ONLINE  ( 3);

	private final int value;

	private LicenseType(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Any code outside 1 to 3, 0 included, throws IllegalArgumentException.
	 */
	public static LicenseType fromValue(final int value)
	{
		for (LicenseType e : values())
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

	native static String nGetFaceErrorMessage(int licenseType);

}

package eu.id3.face;

/**
 * Credential status
 */
public enum PadStatus
{
	/**
	 * Value 0 means no decision was made; it is neither bonafide nor attack.
	 */
	UNKNOWN  (0),

	/**
	 * A bonafide credential is from a live subject without any presentation attack
	 */
	BONAFIDE (1),

	/**
	 * A credential containing an attack, that is a synthetic representation of a live subject
	 */
	ATTACK   (2);

	private final int value;

	private PadStatus(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Throws IllegalArgumentException for values other than 0, 1 and 2.
	 */
	public static PadStatus fromValue(final int value)
	{
		for (PadStatus e : values())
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

package eu.id3.finger;

/**
 * Thresholds grow as the accepted false match rate shrinks, from 2045 at 1 in 100 up to 8534 at 1
 * in 10,000,000.
 */
public enum MocThreshold {
	/**
	 * Match-on-Card threshold for a false match rate of 1 in 100.
	 */
	FMR100(2045),
	/**
	 * Match-on-Card threshold for a false match rate of 1 in 1,000.
	 */
	FMR1000(2828),
	/**
	 * Match-on-Card threshold for a false match rate of 1 in 10,000.
	 */
	FMR10000(3785),
	/**
	 * Match-on-Card threshold for a false match rate of 1 in 100,000.
	 */
	FMR100000(5011),
	/**
	 * Match-on-Card threshold for a false match rate of 1 in 1,000,000.
	 */
	FMR1000000(6569),
	/**
	 * Match-on-Card threshold for a false match rate of 1 in 10,000,000.
	 */
	FMR10000000(8534);

	private final int value;

	MocThreshold(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Only these exact threshold values map back. Any other value throws.
	 */
	public static MocThreshold fromValue(int value) {
		for (MocThreshold e : values()) {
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

package eu.id3.finger;

/**
 * Names the impression-type codes exchanged with native code as ints. The values have gaps: 10 to
 * 23, 26, 27 and 30 to 40 belong to no constant.
 */
public enum FingerImpressionType {
	
	LIVE_SCAN_PLAIN(0),
	LIVE_SCAN_ROLLED(1),
	NON_LIVE_SCAN_PLAIN(2),
	NON_LIVE_SCAN_ROLLED(3),
	LATENT_IMPRESSION(4),
	LATENT_TRACING(5),
	LATENT_PHOTO(6),
	LATENT_LIFT(7),
	LIVE_SCAN_SWIPE(8),
	VERTICAL_ROLL(9),
	LIVE_SCAN_OPTICAL_CONTACTLESS_PLAIN(24),
	LIVE_SCAN_OPTICAL_CONTACTLESS_ROLLED(25),
	OTHER(28),
	UNKNOWN(29),
	LIVE_SCAN_OPTICAL_CONTACTLESS_ROLLED_MOVING_SUBJECT(41),
	LIVE_SCAN_OPTICAL_CONTACTLESS_PLAIN_MOVING_SUBJECT(42);
	
	private final int value;
	
	FingerImpressionType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * Matches by value, not position: fromValue(24) returns LIVE_SCAN_OPTICAL_CONTACTLESS_PLAIN,
	 * while fromValue(10) finds no match and throws IllegalArgumentException.
	 */
	public static FingerImpressionType fromValue(int value) {
		for (FingerImpressionType element : FingerImpressionType.values()) {
			if (element.getValue() == value) {
				return element;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for "+ value);
	}
	
	String getMessage() {
		return FingerImpressionType.nGetFingerErrorMessage(value);
	}
	
	static native String nGetFingerErrorMessage(int value);

}

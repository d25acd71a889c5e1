/*
 * Maps finger positions to their numeric codes and back.
 */
package eu.id3.finger;

/**
 * Finger positions, with the codes of ISO/IEC 19794. Convert with getValue/fromValue, never
 * ordinal().
 */
public enum FingerPosition {

	UNKNOWN(0),
	RIGHT_THUMB(1),
	RIGHT_INDEX(2),
	RIGHT_MIDDLE(3),
	RIGHT_RING(4),
	RIGHT_LITTLE(5),
	LEFT_THUMB(6),
	LEFT_INDEX(7),
	LEFT_MIDDLE(8),
	LEFT_RING(9),
	LEFT_LITTLE(10),
	PLAIN_RIGHT_FOUR_FINGERS(13),
	PLAIN_LEFT_FOUR_FINGERS(14),
	PLAIN_THUMBS(15);

	private final int value;

	FingerPosition(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any other code throws IllegalArgumentException.
	 */
	public static FingerPosition fromValue(int value) {
		// Linear scan over all constants. Codes 11 and 12 have no constant, so from
		// PLAIN_RIGHT_FOUR_FINGERS on, ordinal() and getValue() differ: its ordinal is 11 but its
		// code is 13.
		for (FingerPosition element : FingerPosition.values()) {
			if (element.getValue() == value) {
				return element;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
}

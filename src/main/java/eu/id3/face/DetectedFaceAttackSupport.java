package eu.id3.face;

import java.util.Objects;

/**
 * Pairs a kind of attack support with its score.
 */
public class DetectedFaceAttackSupport {
	public FaceAttackSupport attackSupport;
	public int score;

	/**
	 * Constructs a DetectedFaceAttackSupport.
	 */
	public DetectedFaceAttackSupport() {
		// Defaults to NONE rather than null, so attackSupport is set after this constructor; score
		// stays 0.
		attackSupport = FaceAttackSupport.NONE;
	}
	
	/**
	 * Constructs a DetectedFaceAttackSupport with the specified attack support.
	 */
	public DetectedFaceAttackSupport(final FaceAttackSupport aAttackSupport, final int aScore) {
		attackSupport  = aAttackSupport;
		score = aScore;
	}
	
	/**
	 * Constructs a DetectedFaceAttackSupport by copying data from an existing DetectedFaceAttackSupport.
	 * 
	 * @param source The DetectedFaceAttackSupport to be copied.
	 */
	public DetectedFaceAttackSupport(final DetectedFaceAttackSupport source) {
		// The enum reference and the int are copied, so the copy is independent of the source.
		this.attackSupport = source.attackSupport;
		this.score = source.score;
	}
	
	/**
	 * Tests this instance for equality with the specified object.
	 * 
	 * @param obj The object to compare with the current DetectedFaceAttackSupport.
	 * @return true if the specified object is equal to the current DetectedFaceAttackSupport; otherwise, false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DetectedFaceAttackSupport)) {
			return false;
		}
		DetectedFaceAttackSupport cmp = (DetectedFaceAttackSupport) obj;
		// Enum constants are compared by identity, which is how enum equality works.
		return attackSupport == cmp.attackSupport && score==cmp.score;
	}    

	@Override
	public int hashCode() {
		return Objects.hash(attackSupport, score);
	}
}

package eu.id3.face;

import java.util.Objects;

/**
 * Pairs a score with its confidence. Both are plain ints, stored without range checks.
 */
public class ColorBasedPadResult {

        public int score;
        
        public int confidence;
        
        /**
         * Constructs a ColorBasedPadResult.
         */
        public ColorBasedPadResult() {
            // Do nothing
        }
        
        /**
         * Constructs a ColorBasedPadResult.
         */
        public ColorBasedPadResult(final int score, final int confidence) {
            this.score = score;
            this.confidence = confidence;
        }
        
        /**
         * Constructs a ColorBasedPadResult by copying data from an existing ColorBasedPadResult.
         * 
         * @param source The ColorBasedPadResult to be copied.
         */
        public ColorBasedPadResult(final ColorBasedPadResult source) {
            // Both fields are primitives, so the copy is independent of the source.
            this.score = source.score;
            this.confidence = source.confidence;
        }
        
        /**
         * Tests this instance for equality with the specified object.
         * 
         * @param obj The object to compare with the current ColorBasedPadResult.
         * @return true if the specified object is equal to the current ColorBasedPadResult; otherwise, false
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ColorBasedPadResult)) {
                return false;
            }
            ColorBasedPadResult cmp = (ColorBasedPadResult) obj;
            // Equal only when score and confidence both match.
            return score == cmp.score &&
                confidence == cmp.confidence;
        }

        @Override
        public int hashCode() {
            return Objects.hash(score, confidence);
        }
}

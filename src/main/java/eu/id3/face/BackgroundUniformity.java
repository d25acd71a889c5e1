package eu.id3.face;

import java.util.Objects;

/**
 * Holds two integer uniformity measures for the background. No range is enforced here.
 */
public class BackgroundUniformity {
	    
	    public int colorUniformity;
	    
	    public int structureUniformity;
	    
	    /**
         * Constructs a BackgroundUniformity.
         */
        public BackgroundUniformity() {
            // Do nothing
        }
        
        /**
         * Constructs a BackgroundUniformity.
         */
        public BackgroundUniformity(int colorUniformity, int structureUniformity) {
            // Values are stored as given, without validation.
            this.colorUniformity = colorUniformity;
            this.structureUniformity = structureUniformity;
        }
        
        /**
         * Constructs a BackgroundUniformity by copying data from an existing BackgroundUniformity.
         * 
         * @param source The BackgroundUniformity to be copied.
         */
        public BackgroundUniformity(final BackgroundUniformity source) {
            // Both fields are primitives, so the copy is independent of the source.
            this.colorUniformity = source.colorUniformity;
            this.structureUniformity = source.structureUniformity;
        }
        
        /**
         * Tests this instance for equality with the specified object.
         * 
         * @param obj The object to compare with the current BackgroundUniformity.
         * @return true if the specified object is equal to the current BackgroundUniformity; otherwise, false.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BackgroundUniformity)) {
                return false;
            }
            BackgroundUniformity cmp = (BackgroundUniformity) obj;
            // Equal only when both uniformity measures match exactly.
            return colorUniformity == cmp.colorUniformity &&
                structureUniformity == cmp.structureUniformity;

        }    

        @Override
        public int hashCode() {
            return Objects.hash(colorUniformity, structureUniformity);
        }
}

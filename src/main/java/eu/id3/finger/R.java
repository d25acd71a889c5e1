package eu.id3.finger;

public final class R { 
    
    /**
     * This class cannot be instantiated
     */
    private R() {
    }

}

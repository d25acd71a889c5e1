package eu.id3.get_jnienv;

public final class R { 
    
    /**
     * This class cannot be instantiated
     */
    private R() {
    }

}

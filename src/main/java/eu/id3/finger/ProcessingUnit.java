package eu.id3.finger;

/**
 * Defines units on which to run computation
 */
public enum ProcessingUnit {
    /**
     * Run computation on CPU
     */
    CPU(0),
    /**
     * Run computation on GPU
     */
    GPU(1),
    /**
     * Run computation using OpenCL
     */
    OPENCL(2),
    /**
     * Run computation using CUDA
     */
    CUDA(3),
    /**
     * Run computation using METAL
     */
    METAL(4),
    /**
     * Run computation using VULKAN
     */
    VULKAN(5);

    /**
     * Value of the enumeration
     */
    private final int value;

    /**
     * Internally used for casting from Java to native layer
     */
    ProcessingUnit(int value) {
        // Each integer is the code getValue() passes to the native layer; 0 to 5 cover CPU through
        // VULKAN.
        this.value = value;
    }

    /**
     * Value of the enumeration
     */
    public int getValue() {
        return value;
    }

    /**
     * Internally used to cast native value into Java enumeration
     */
    public static ProcessingUnit fromValue(int v) {
        // Any value outside 0 to 5 throws IllegalArgumentException instead of returning null.
        for (ProcessingUnit t : values()) {
            if(t.getValue() == v) {
                return t; 
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + v);
    }

    /**
     * Gets the error message for the current enumeration instance
     */
    String getMessage() {
        // Sends this constant's integer value to the native message lookup.
        return ProcessingUnit.nGetFingerErrorMessage(value);
    }

    /**
     * Internally called to get the error message
     */
    static native String nGetFingerErrorMessage(int errorCode);
}

package eu.id3.face;

public enum ProcessingUnit {
    /**
     * These numbers are the codes the native libraries use, so the values matter, not the order of
     * the constants.
     */
    CPU(0),
    GPU(1),
    OPENCL(2),
    CUDA(3),
    METAL(4),
    VULKAN(5);

    private final int value;

    private ProcessingUnit(int value) {
        this.value = value;
    }

    /**
     * Retrieves int representation of the enum value used in the native libraries.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the enum value for the specified enum representation used in the native libraries.
     *
     * @param value The specified enum representation used in the native libraries.
     */
    public static ProcessingUnit fromValue(int value) {
        // A code with no matching constant throws IllegalArgumentException.
        for (ProcessingUnit item : ProcessingUnit.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }
    
    String getMessage() {
        return nGetFaceErrorMessage(this.value);
    }

    static native String nGetFaceErrorMessage(int error); 
}

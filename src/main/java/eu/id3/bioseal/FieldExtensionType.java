/*
 * Maps the integer extension codes that Field.getExtensionType and Field.containsExtension
 * exchange with native code to named constants, each holding its code.
 */
package eu.id3.bioseal;

public enum FieldExtensionType
{
    NONE(0),
    UNKNOWN(1),
    IMAGE(2),
    PORTRAIT(3),
    BIOMETRIC(4),
    COMPRESSION(5),
    ENCRYPTION(6);

    private final int value;

    FieldExtensionType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

    public static FieldExtensionType fromValue(int value)
    {
        for (FieldExtensionType item : FieldExtensionType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        // Any code without a constant, such as 7, throws IllegalArgumentException rather than
        // returning null.
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    String getMessage()
    {
        return nGetBiosealErrorMessage(this.value);
    }

    static native String nGetBiosealErrorMessage(int code);
}

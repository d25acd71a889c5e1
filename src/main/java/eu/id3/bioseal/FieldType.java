/*
 * Names the integer codes 0 through 17 that Field.getFieldType reads from native code. Each
 * constant keeps its code, and fromValue maps a code back to its constant.
 */
package eu.id3.bioseal;

public enum FieldType
{
    UNKNOWN(0),
    INTEGER(1),
    BOOLEAN(2),
    FLOAT(3),
    STRING(4),
    BINARY(5),
    DATE(6),
    TIMESTAMP(7),
    TIME(8),
    OBJECT(9),
    INTEGER_ARRAY(10),
    BOOLEAN_ARRAY(11),
    FLOAT_ARRAY(12),
    STRING_ARRAY(13),
    BINARY_ARRAY(14),
    DATE_ARRAY(15),
    TIMESTAMP_ARRAY(16),
    OBJECT_ARRAY(17);

    private final int value;

    FieldType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

    public static FieldType fromValue(int value)
    {
        // Scans all 18 constants in declaration order until one's code matches.
        for (FieldType item : FieldType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        // A code outside 0..17, such as 18, ends here, so any new native type code needs a
        // matching constant before getFieldType can return it.
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    String getMessage()
    {
        return nGetBiosealErrorMessage(this.value);
    }

    static native String nGetBiosealErrorMessage(int code);
}

/*
 * Maps seal encoding formats to native integer codes. fromValue scans all constants and throws
 * IllegalArgumentException for an unknown code such as 6, and getMessage passes the code to the
 * native string lookup.
 */
package eu.id3.bioseal;

public enum BiosealFormat {
    UNDEFINED(0),
    VDS_AFNOR_XP_Z42_101(1),
    VDS_AFNOR_XP_Z42_105(2),
    VDS_ISO_22376_2023(3),
    VDS_ISO_22376_WITH_ISO_15459_PREFIX(4),
    VDS_AFNOR_XP_Z42_105_WITH_ISO_15459_PREFIX(5);

    private final int value;

    BiosealFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BiosealFormat fromValue(int value) {
        for (BiosealFormat v : values()) {
            if (v.getValue() == value)
                return v;
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    String getMessage() {
        return nGetBiosealErrorMessage(value);
    }

    static native String nGetBiosealErrorMessage(int value);
}

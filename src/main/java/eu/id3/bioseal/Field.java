package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps a native Bioseal field handle. It releases that handle only when this class allocated it.
 * Iterating yields the child fields, looked up by key.
 */
public class Field implements AutoCloseable, Serializable, Iterable<Field> {

    private static final long serialVersionUID = 1L;

    static {
        // Runs before any native method of this class can be called, so the native library is
        // loaded first.
        BiosealNative.loadLibraries();
    }

    /**
     * True only for the no-argument constructor; wrapped handles are left for their owner to
     * release.
     */
    private transient boolean disposable;
    /**
     * Handle of a unmanaged bioseal object
     */
    private transient long handle;

    /**
     * Create a Field and alloc memory
     * 
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public Field() throws BiosealException {
        this.disposable = true;
        // One-element array used as an out parameter for the new handle. If the call fails, the
        // exception is thrown before handle is assigned.
        long[] localHandle = new long[] { 0 };
        int returnCode = nInitialize(localHandle);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        this.handle = localHandle[0];
    }

    /**
     * Create a Field with a handle
     * 
     * @param refHandle
     *            Handle of an existing unmanaged field, not disposed by this instance
     * @throws BiosealException
     */
    public Field(long refHandle) throws BiosealException {
        // The handle is stored as given, with no native call. This instance never disposes it.
        this.handle = refHandle;
        this.disposable = false;
    }

    /**
     * @brief Dispose the Field safely without double free
     */
    @Override
    public void close() {
        // Non-disposable instances make this a no-op, so closing a wrapper leaves the owner's
        // memory untouched.
        if (this.disposable) {
            // The handle goes through an array so the native side can write back a new value,
            // which then replaces the stored handle.
            long[] localHandle = new long[] { this.handle };
            nDispose(localHandle);
            this.handle = localHandle[0];
        }
    }

    /**
     * @brief Overriding the garbage collector
     */
    @Override
    protected void finalize() {
        // Releases native memory for owned instances that were never closed explicitly.
        this.close();
    }

    /**
     *
     * @brief Get a pointer to an unmanaged code memory with all internal Bioseal information
     * @return The unmanaged memory handle
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets field type
     * 
     * @return The FieldType instance
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public FieldType getFieldType() throws BiosealException {
        // FieldType.fromValue throws IllegalArgumentException for a code it does not list.
        int[] returnedFieldType = new int[] { 0 };
        int returnCode = nGetFieldType(this.handle, returnedFieldType);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return FieldType.fromValue(returnedFieldType[0]);
    }

    /**
     * Gets field name
     * 
     * @return The field name
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public String getName() throws BiosealException {
        int[] size = new int[] { -1 };
        byte[] buffer = null;
        int returnCode;

        // The first call passes a null buffer to learn the size. For example, if it reports 12, a
        // 12-byte buffer is allocated and the call is repeated.
        returnCode = nGetName(this.handle, null, size);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[size[0]];
            returnCode = nGetName(this.handle, buffer, size);
        }

        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }

        // Decoded as UTF-8, using the length left in size[0] by the
        // second call.
        return new String(buffer, 0, size[0], StandardCharsets.UTF_8);
    }

    /**
     * Get field as integer value
     * 
     * @return The field integer value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public long getValueAsInteger() throws BiosealException {
        long[] value = new long[] { 0 };
        int returnCode = nGetValueAsInteger(this.handle, value);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value[0];
    }

    /**
     * Get field as boolean value
     * 
     * @return A field boolean value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public boolean getValueAsBoolean() throws BiosealException {
        boolean[] value = new boolean[] { false };
        int returnCode = nGetValueAsBoolean(this.handle, value);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value[0];
    }

    /**
     * Get field as float value
     * 
     * @return A field float value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public float getValueAsFloat() throws BiosealException {
        float[] value = new float[] { 0 };
        int returnCode = nGetValueAsFloat(this.handle, value);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value[0];
    }

    /**
     * Get field as string value
     * 
     * @return The field string value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public String getValueAsString() throws BiosealException {
        // Same two-call size query as getName: a null buffer first, then a buffer of the reported
        // length.
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int returnCode;

        returnCode = nGetValueAsString(this.handle, null, length);

        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            returnCode = nGetValueAsString(this.handle, buffer, length);
        }

        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }

        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Get field as binary value
     * 
     * @return A field binary value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public byte[] getValueAsBinary() throws BiosealException {
        // The returned array keeps the length reported by the first call. It is not trimmed to any
        // length written by the second call.
        int[] length = new int[] { -1 };
        byte[] value = null;
        int returnCode;

        returnCode = nGetValueAsBinary(this.handle, null, length);

        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            value = new byte[length[0]];
            returnCode = nGetValueAsBinary(this.handle, value, length);
        }

        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }

        return value;
    }

    /**
     * Get field as date value
     * 
     * @return The field date value, if any
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public DateTime getValueAsDate() throws BiosealException {
        // The native side fills the DateTime through its handle, so it must be allocated before
        // the call.
        DateTime date = new DateTime();
        int returnCode = nGetValueAsDate(this.handle, date.getHandle());
        // A missing value returns null rather than throwing. Any other failure throws.
        if (returnCode == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        } else if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return date;
    }

    /**
     * Get field as time value
     * 
     * @return The field time value, if any
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public DateTime getValueAsTime() throws BiosealException {
        // Same contract as getValueAsDate: null when absent, exception on other failures.
        DateTime time = new DateTime();
        int returnCode = nGetValueAsTime(this.handle, time.getHandle());
        if (returnCode == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        } else if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return time;
    }

    /**
     * Get field as date time value
     * 
     * @return The field date time value, if any
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public DateTime getValueAsDateTime() throws BiosealException {
        // Same contract as getValueAsDate: null when absent, exception on other failures.
        DateTime datetime = new DateTime();
        int returnCode = nGetValueAsDateTime(this.handle, datetime.getHandle());
        if (returnCode == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        } else if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return datetime;
    }

    /**
     * Get field as timestamp value
     * 
     * @return The field timestamp value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public long getValueAsTimestamp() throws BiosealException {
        long[] value = new long[] { 0 };
        int returnCode = nGetValueAsTimestamp(this.handle, value);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value[0];
    }

    /**
     * Get field as integer array value
     * 
     * @return A field integer array value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public long[] getValueAsIntegerArray() throws BiosealException {
        int[] length = new int[] { -1 };
        long[] value = null;
        int returnCode;
        // The array size is fixed by the first call. For example, a reported length of 3 gives a
        // long[3] filled by the second call.
        returnCode = nGetValueAsIntegerArray(this.handle, null, length);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            value = new long[length[0]];
            returnCode = nGetValueAsIntegerArray(this.handle, value, length);
        }

        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value;
    }

    /**
     * Get field as boolean array value
     * 
     * @return A field boolean array value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public boolean[] getValueAsBooleanArray() throws BiosealException {
        int[] length = new int[] { -1 };
        boolean[] value = null;
        int returnCode;
        // Same size query as the integer array: a null array first, then one of the reported
        // length.
        returnCode = nGetValueAsBooleanArray(this.handle, null, length);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            value = new boolean[length[0]];
            returnCode = nGetValueAsBooleanArray(this.handle, value, length);
        }
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value;
    }

    /**
     * Get field as float array value
     * 
     * @return A field float array value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */

    public float[] getValueAsFloatArray() throws BiosealException {
        int[] length = new int[] { -1 };
        float[] value = null;
        int returnCode;
        // Same size query as the integer array: a null array first, then one of the reported
        // length.
        returnCode = nGetValueAsFloatArray(this.handle, null, length);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            value = new float[length[0]];
            returnCode = nGetValueAsFloatArray(this.handle, value, length);
        }
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value;
    }

    /**
     * Get field as string array value
     * 
     * @return A field string array value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public StringArray getValueAsStringArray() throws BiosealException {
        // Unlike the date getters, there is no null result here: any non-success code throws.
        StringArray list = new StringArray();
        int returnCode = nGetValueAsStringArray(this.handle, list.getHandle());
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return list;
    }

    /**
     * Get field as date time array value
     * 
     * @return The field date time array value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public DateTimeArray getValueAsDateTimeArray() throws BiosealException {
        // Any non-success code throws; there is no null result for a missing value.
        DateTimeArray list = new DateTimeArray();
        int returnCode = nGetValueAsDateTimeArray(this.handle, list.getHandle());
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return list;
    }

    /**
     * Get field as timestamp array value
     * 
     * @return A field timestamp array value
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public long[] getValueAsTimestampArray() throws BiosealException {
        int[] length = new int[] { -1 };
        long[] value = null;
        int returnCode;
        // Same size query as the integer array: a null array first, then one of the reported
        // length.
        returnCode = nGetValueAsTimestampArray(this.handle, null, length);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            value = new long[length[0]];
            returnCode = nGetValueAsTimestampArray(this.handle, value, length);
        }
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value;
    }

    /**
     * Checks if field is a null value
     * 
     * @return True if it is a null value; otherwise false
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public boolean getIsNull() throws BiosealException {
        boolean[] isNull = new boolean[] { false };
        int returnCode = nGetIsNull(this.handle, isNull);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return isNull[0];
    }

    /**
     * Gets a value indicating whether this field contains biometrics or not.
     * 
     * @return True if it is a biometric field; otherwise false
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public boolean getContainsBiometrics() throws BiosealException {
        boolean[] isContained = new boolean[] { false };
        int returnCode = nGetContainsBiometrics(this.handle, isContained);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return isContained[0];
    }

    /**
     * Gets extension type
     * 
     * @return The field extension type instance
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public FieldExtensionType getExtensionType() throws BiosealException {
        // FieldExtensionType.fromValue throws IllegalArgumentException for a code it does not
        // list.
        int[] extensionType = new int[] { 0 };
        int returnCode = nGetExtensionType(this.handle, extensionType);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return FieldExtensionType.fromValue(extensionType[0]);
    }

    /**
     * Gets extension
     * 
     * @return The field extension instance, if any
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public Extension getFieldExtension() throws BiosealException {
        Extension extension = new Extension();
        int returnCode = nGetFieldExtension(this.handle, extension.getHandle());
        // A field without an extension returns null. Other failures throw.
        if (returnCode == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        } else if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return extension;
    }

    /**
     * Gets visibility condition
     * 
     * @return The field VisibilityCondition instance
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public VisibilityCondition getVisibilityCondition() throws BiosealException {
        int[] visibilityCondition = new int[] { 0 };
        int returnCode = nGetVisibilityCondition(this.handle, visibilityCondition);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return VisibilityCondition.fromValue(visibilityCondition[0]);
    }

    /**
     * Gets field keys
     * 
     * @return The field keys, if any
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public StringArray getKeys() throws BiosealException {
        // The keys are written by the native side into the handle of the new StringArray.
        StringArray keys = new StringArray();
        int returnCode = nGetKeys(this.handle, keys.getHandle());
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return keys;
    }

    /**
     * Gets field with the specified key
     * 
     * @param key
     *            Key
     * @return The field requested, if any
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public Field get(String key) throws BiosealException {
        // The returned Field is a newly allocated, disposable instance. A key that cannot be read
        // throws instead of returning null.
        Field field = new Field();
        int returnCode = nGet(this.handle, key, field.getHandle());
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return field;
    }

    /**
     * Gets field count
     * 
     * @return The field count
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public int getCount() throws BiosealException {
        int[] count = new int[] { 0 };
        int returnCode = nGetCount(this.handle, count);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return count[0];
    }

    /**
     * Determines whether the contents contains the specified key
     * 
     * @param key
     *            Field key
     * @return <code>true</code> if contains the specified key; otherwise
     *         <code>false</code>
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public boolean containsKey(String key) throws BiosealException {
        boolean[] result = new boolean[] { false };
        int returnCode = nContainsKey(this.handle, key, result);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return result[0];
    }

    /**
     * Returns a new disposable Field filled by the native side; any non-success code throws.
     */
    public Field getObjectAtIndex(int index) throws BiosealException {
        Field field = new Field();
        int returnCode = nGetObjectAtIndex(this.handle, index, field.getHandle());
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return field;
    }

    /**
     * Same two-call size query as getValueAsBinary. The array length comes from the first call.
     */
    public byte[] getBinaryAtIndex(int index) throws BiosealException {
        byte[] value = null;
        int[] length = new int[] { -1 };
        int returnCode;
        returnCode = nGetBinaryAtIndex(this.handle, index, null, length);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            value = new byte[length[0]];
            returnCode = nGetBinaryAtIndex(this.handle, index, value, length);
        }

        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return value;
    }

    /**
     * The offset in minutes is passed through unchanged; for example, two hours is 120.
     */
    public void setTimeZoneOffset(int minutes) throws BiosealException {
        int returnCode = nSetTimeZoneOffset(this.handle, minutes);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
    }

    /**
     * type must not be null, because its numeric value is read before the native call.
     */
    public boolean containsExtension(FieldExtensionType type) throws BiosealException {
        boolean[] isContained = new boolean[] { false };
        int returnCode = nContainsExtension(this.handle, type.getValue(), isContained);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return isContained[0];
    }

    public boolean containsExtensionByName(String name) throws BiosealException {
        boolean[] isContained = new boolean[] { false };
        int returnCode = nContainsExtensionByName(this.handle, name, isContained);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return isContained[0];
    }

    /**
     * type must not be null, because its numeric value is read before the native call. name is
     * passed through as given.
     */
    public boolean containsBiometricData(BiometricDataType type, String name) throws BiosealException {
        boolean[] isContained = new boolean[] { false };
        int returnCode = nContainsBiometricData(this.handle, type.getValue(), name, isContained);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return isContained[0];
    }

    /**
     * Same two-call size query as getName, keyed by code. The result is decoded as UTF-8.
     */
    public String getLocalizedLabel(String code) throws BiosealException {
        int[] size = new int[] { -1 };
        byte[] buffer = null;
        int returnCode;

        returnCode = nGetLocalizedLabel(this.handle, code, null, size);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[size[0]];
            returnCode = nGetLocalizedLabel(this.handle, code, buffer, size);
        }

        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }

        return new String(buffer, 0, size[0], StandardCharsets.UTF_8);
    }

    /**
     * Same two-call size query as getName, keyed by code. The result is decoded as UTF-8.
     */
    public String getLocalizedValue(String code) throws BiosealException {
        int[] size = new int[] { -1 };
        byte[] buffer = null;
        int returnCode;

        returnCode = nGetLocalizedValue(this.handle, code, null, size);
        if (returnCode == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[size[0]];
            returnCode = nGetLocalizedValue(this.handle, code, buffer, size);
        }

        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }

        return new String(buffer, 0, size[0], StandardCharsets.UTF_8);
    }

    @Override
    public Iterator<Field> iterator() {
        // Keys and count are read once, when the iterator is created. Later changes to the field
        // are not seen, and the key list must hold at least size entries.
        return new Iterator<>() {
            private int index = 0;
            private final StringArray keyList = getKeys();
            private final int size = getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public Field next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Each element is a new disposable Field from get(key). next() declares nothing,
                // so errors reach the caller as BiosealException.
                return get(keyList.get(index++));
            }
        };
    }

    // internal native calls

    static native int nInitialize(long[] ref_handle);

    /**
     * One-element array parameters are out values written by the native side. All calls return a
     * BiosealError code.
     */
    static native int nGetFieldType(long handle, int[] ft);

    /**
     * A null value buffer requests only the needed length in length[0].
     */
    static native int nGetName(long handle, byte[] value, int[] length);

    static native int nGetValueAsInteger(long handle, long[] value);

    static native int nGetValueAsBoolean(long handle, boolean[] value);

    static native int nGetValueAsBinary(long handle, byte[] binary, int[] length);

    static native int nDispose(long[] handle);

    static native int nGetValueAsFloat(long handle, float[] value);

    static native int nGetValueAsString(long handle, byte[] value, int[] length);

    /**
     * handleTime is the handle of a caller-allocated DateTime that the native side fills.
     */
    static native int nGetValueAsDate(long handle, long handleTime);

    static native int nGetValueAsTime(long handle, long handleTime);

    static native int nGetValueAsDateTime(long handle, long handleTime);

    static native int nGetValueAsTimestamp(long handle, long[] value);

    static native int nGetValueAsIntegerArray(long handle, long[] value, int[] length);

    static native int nGetValueAsBooleanArray(long handle, boolean[] value, int[] length);

    static native int nGetValueAsFloatArray(long handle, float[] value, int[] length);

    static native int nGetValueAsStringArray(long handle, long handleList);

    static native int nGetValueAsDateTimeArray(long handle, long handleList);

    static native int nGetValueAsTimestampArray(long handle, long[] value, int[] length);

    static native int nGetIsNull(long handle, boolean[] value);

    static native int nGetContainsBiometrics(long handle, boolean[] value);

    static native int nGetExtensionType(long handle, int[] value);

    static native int nGetFieldExtension(long handle, long handleExtension);

    static native int nGetVisibilityCondition(long handle, int[] visibility);

    static native int nGetKeys(long handle, long handleList);

    static native int nGet(long handle, String key, long handleField);

    static native int nGetCount(long handle, int[] value);

    static native int nContainsKey(long handle, String key, boolean[] value);

    static native int nGetObjectAtIndex(long handle, int index, long handleField);

    static native int nGetBinaryAtIndex(long handle, int index, byte[] value, int[] length);

    static native int nSetTimeZoneOffset(long handle, int minutes);

    static native int nContainsExtension(long handle, int type, boolean[] value);

    static native int nContainsExtensionByName(long handle, String name, boolean[] value);

    static native int nContainsBiometricData(long handle, int type, String name, boolean[] value);

    static native int nGetLocalizedLabel(long handle, String code, byte[] value, int[] length);

    static native int nGetLocalizedValue(long handle, String code, byte[] value, int[] length);
}

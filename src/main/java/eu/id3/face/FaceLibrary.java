package eu.id3.face;

import java.nio.charset.StandardCharsets;

/**
 * Face library class for some face static operations:
 * <ul>
 * <li>library version,</li>
 * <li>model data management,</li>
 * </ul>
 */
public class FaceLibrary {

    static {
        // Loads native libraries before the static native methods below are first called.
        FaceNative.loadLibraries();
    }

    /**
     * Returns the face library version.
     * @return the face library version in a string representation.
     */
    public static String getVersion() throws FaceException {
        // Two-pass buffer protocol: length[0] carries the buffer capacity in and the needed or
        // written length out. For example, the first try offers 8 bytes; if native code reports
        // INSUFFICIENT_BUFFER with 12 in length[0], a 12-byte buffer is allocated and the call
        // repeated.
        int[] length = new int[1];
        byte[] buffer = new byte[8];
        length[0] = buffer.length;

        int status = nGetVersion(buffer, length);
        if (status == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            // Needed size is returned, allocate buffer
            buffer = new byte[length[0]];

            // Call again after resize
            status = nGetVersion(buffer, length);
        }

        // A second INSUFFICIENT_BUFFER, or any other error, throws here.
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        // Decodes only the first length[0] bytes, since the buffer may be longer than the text;
        // decodes them as UTF-8.
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Returns the face library version in the form of a LibVersion instance.
     */
    public static LibVersion getVersionEx() throws FaceException {
        // Native code fills the fields of this Java object directly.
        LibVersion version = new LibVersion();
        int status = nGetVersionEx(version);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return version;
    }

    /**
     * Loads the required models on the chosen processing unit.
     *
     * @param modelPath The path of required model.
     * @param model The model used for the load.
     * @param processingUnit The processing unit on which the model will be loaded.
     *
     */
    public static void loadModel(String modelPath, FaceModel model, ProcessingUnit processingUnit) throws FaceException {
        // Static: the loaded model is not tied to any detector or encoder instance.
        int status = nLoadModel(modelPath, model.getValue(), processingUnit.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Loads the required models on the chosen processing unit.
     *
     * @param modelBuffer The buffer containing the model used for the load.
     * @param model The model used for the load.
     * @param processingUnit The processing unit on which the model will be loaded.
     *
     */
    public static void loadModelBuffer(byte[] modelBuffer, FaceModel model, ProcessingUnit processingUnit) throws FaceException {
        // The whole byte array is handed to native code; no length is passed separately.
        int status = nLoadModelBuffer(modelBuffer, model.getValue(), processingUnit.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Unloads the required models on the chosen processing unit.
     *
     * @param model The model to unload.
     * @param processingUnit The processing unit to unload requested models.
     *
     */
    public static void unloadModel(FaceModel model, ProcessingUnit processingUnit) throws FaceException {
        // Takes the same model and processing unit pair as the load calls.
        int status = nUnloadModel(model.getValue(), processingUnit.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    // JNI native methods
    static native int nGetVersion(byte[] buffer, int[] length);
    static native int nGetVersionEx(LibVersion version);
    static native int nLoadModel(String modelPath, int model, int processingUnit);
    static native int nLoadModelBuffer(byte[] buffer, int model, int processingUnit);
    static native int nUnloadModel(int model, int processingUnit);
}

package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Bioseal verifier.
 * 
 * This object wraps a native object used to verify Bioseal documents and to read their content.
 */
public class Bioseal implements AutoCloseable, Serializable {
    /**
     * Only the Java fields are covered by serialization. The native object the handle refers to is
     * not part of the serialized form.
     */
    private static final long serialVersionUID = 1L;

    static {
        // The native libraries are loaded before anything else in the class runs, so every later
        // native call, including nInitialize in the constructor, can resolve.
        BiosealNative.loadLibraries();
        // Java allows these static finals to be assigned here even though they are declared
        // further down. The maps are static because the native side reaches Java through the
        // static callback methods, which have only a handle to go on.
        externalResourceCallbackMap = new Hashtable<String, ResourceCallbackHandler>();
        decryptionCallbackMap = new Hashtable<String, DecryptionCallbackHandler>();
    }

    /**
     * Maps each native handle, as a decimal string, to the handler registered for it. Hashtable is
     * synchronized, so lookups from callback threads and updates from callers do not corrupt the
     * map. It also rejects null keys and values.
     */
    private static final Hashtable<String, ResourceCallbackHandler> externalResourceCallbackMap;
    private static final Hashtable<String, DecryptionCallbackHandler> decryptionCallbackMap;
    private transient boolean disposable;
    private transient long handle;

    /**
     * Initializes a new instance of the Bioseal class. Indirectly calls 'native' code.
     */
    public Bioseal() throws BiosealException {
        disposable = true;
        // nInitialize writes the new native handle into this array. Zero is treated as success
        // here, and handle is assigned only after that check passes.
        long[] outHandle = new long[] { 0 };
        int error = nInitialize(outHandle);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        handle = outHandle[0];
    }

    /**
     * Internal constructor used to generate objects from inner callback calls.
     *
     * @param handle the handle to the callback object.
     */
    public Bioseal(long handle) throws BiosealException {
        // The handle is adopted without a native call and is never disposed by this instance,
        // because disposable is false.
        this.handle = handle;
        disposable = false;
    }

    /**
     * @see java.lang.AutoCloseable#close()
     */
    @Override
    public void close() {
        // Only instances built by the public no-argument constructor own their native object.
        // Wrappers built around a callback handle have disposable false, so closing them leaves
        // the native object and the registered handlers in place.
        if (disposable) {
            // Map entries are keyed by the handle's value before disposal, so they must be removed
            // before nDispose, which can overwrite handle through the array. Removing them
            // afterwards would look up the wrong key and leave the handlers in the static maps.
            externalResourceCallbackMap.remove(String.valueOf(handle));
            decryptionCallbackMap.remove(String.valueOf(handle));
            // nDispose takes a one-element array so the native side can write a new handle value
            // back. The next line stores whatever it writes in handle.
            long[] inOutHandle = new long[] { handle };
            nDispose(inOutHandle);
            handle = inOutHandle[0];
        }
    }

    /**
     * Finalizes an instance of the Bioseal class. Indirectly calls 'native' code.
     *
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() {
        // Finalization funnels into close, so an instance that is never closed still releases its
        // native object and map entries when it is collected, as long as it owns them.
        close();
    }

    /**
     * Returns the handle to the underlying object.
     * 
     * @return the handle to the object.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Internal method used for external resource requests.
     */
    protected static int _externalResourceCallbackStatic(long objectHandle, long argsHandle) {
        // A handler must already be registered under this handle's string key, because get returns
        // null when there is no entry. The Bioseal passed to the handler uses the handle-only
        // constructor, so the handler may close it without disposing the native object that is
        // making the callback.
        return externalResourceCallbackMap.get(String.valueOf(objectHandle))
                .callback(new Bioseal(objectHandle), new ResourceCallbackArgs(argsHandle));
    }

    /**
     * Internal method used for decryption requests.
     */
    protected static int _decryptionCallbackStatic(long objectHandle, long argsHandle) {
        // Same contract as the resource callback. setDecryptionCallback must have stored a handler
        // under this handle's key, and the wrapper handed to it does not own the native object.
        return decryptionCallbackMap.get(String.valueOf(objectHandle)).callback(new Bioseal(objectHandle),
                new DecryptionArgs(argsHandle));
    }

    /**
     * Gets the format of the verifier object. This property is available after calling either <code>verifyFromBuffer</code>
     * or <code>verifyFromString</code> if the verification was successful.
     * 
     * @throws BiosealException
     */
    public BiosealFormat getFormat() throws BiosealException {
        // Single-element arrays act as out-parameters. The native side writes the value at index
        // 0, which is read only after a successful return.
        int[] outValue = new int[1];
        int error = nGetFormat(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return BiosealFormat.fromValue(outValue[0]);
    }

    /**
     * Gets the extended format of the verifier object. This property is available after calling either <code>verifyFromBuffer</code>
     * or <code>verifyFromString</code> if the verification was successful.
     * 
     * @throws BiosealException
     */
    public BiosealFormat getExtendedFormat() throws BiosealException {
        // The extended format is decoded with the same BiosealFormat mapping as getFormat.
        int[] outValue = new int[1];
        int error = nGetExtendedFormat(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return BiosealFormat.fromValue(outValue[0]);
    }

    /**
     * Gets the issuing date of the Bioseal document contained in the verifier object or null if unknown.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public DateTime getDocumentIssuingDate() throws BiosealException {
        // The DateTime wrapper is allocated before the native call because the native side writes
        // into the object behind the handle rather than returning a new one.
        DateTime outValue = new DateTime();
        int error = nGetDocumentIssuingDate(handle, outValue.getHandle());
        // OBJECT_DOES_NOT_EXIST means the document carries no such date and is turned into null.
        // Every other non-success code throws. The DateTime is created first so its native handle
        // can be filled in place.
        if (error == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        }
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the signature date of the Bioseal document contained in the verifier object or null if unknown.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public DateTime getSignatureDate() throws BiosealException {
        DateTime outValue = new DateTime();
        int error = nGetSignatureDate(handle, outValue.getHandle());
        // Same mapping as the issuing date: an absent signature date gives null, and any other
        // error throws.
        if (error == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        }
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the document type of the Bioseal document contained in the verifier object.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public String getDocumentType() throws BiosealException {
        // Two-call size protocol. The first call passes a null buffer and a length of -1, so the
        // native side can report INSUFFICIENT_BUFFER and write the required byte count into
        // length. For example, a reported 12 allocates a 12-byte array for the second call, which
        // fills it.
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetDocumentType(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetDocumentType(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        // Only the first length[0] bytes, as written by the native side, are decoded as
        // UTF-8.
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Gets the document scope of the Bioseal document contained in the verifier object.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public String getDocumentScope() throws BiosealException {
        // Same two-call size protocol as getDocumentType: query the length with a null buffer,
        // then allocate exactly that many bytes and call again.
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetDocumentScope(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetDocumentScope(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Gets the issuing country of the Bioseal document contained in the verifier object.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public String getDocumentIssuingCountry() throws BiosealException {
        // Same two-call size protocol. The string is decoded as UTF-8 up to the final
        // length the native side reports.
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetDocumentIssuingCountry(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetDocumentIssuingCountry(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Gets the manifest identifier of the Bioseal document contained in the verifier object.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public int getManifestId() throws BiosealException {
        int[] outValue = new int[1];
        int error = nGetManifestId(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets the field containing the Bioseal document payload of the signed Bioseal document.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public Field getPayload() throws BiosealException {
        // Output objects of this kind are created empty on the Java side, and the native call
        // fills them through their handle. The caller gets that object only when the call
        // succeeds.
        Field outValue = new Field();
        int error = nGetPayload(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the Bioseal document manifest.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public Manifest getManifest() throws BiosealException {
        Manifest outValue = new Manifest();
        int error = nGetManifest(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets a value indicating whether the signed Bioseal document contains any image field.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public boolean getContainsImages() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetContainsImages(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets a value indicating whether the signed Bioseal document contains any portrait field.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public boolean getContainsPortraits() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetContainsPortraits(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets a value indicating whether the signed Bioseal document contains any biometric field.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public boolean getContainsBiometrics() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetContainsBiometrics(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets a value indicating whether the signed Bioseal document contains any face template field.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public boolean getContainsFaceTemplates() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetContainsFaceTemplates(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets a value indicating whether the signed Bioseal document contains any finger print template field.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public boolean getContainsFingerTemplates() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetContainsFingerTemplates(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets a value indicating whether the signed Bioseal document contains any extension field.
     * <p>
     * This property is available after a succesfull call to <code>verifyFromBuffer</code>.
     */
    public boolean getContainsExtensions() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetContainsExtensions(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets the list of supported languages.
     */
    public StringArray getSupportedLanguages() throws BiosealException {
        StringArray outValue = new StringArray();
        int error = nGetSupportedLanguages(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the HTML view for the loaded Bioseal content
     * 
     * @return A string containing html data
     */
    public String getHtmlView() throws BiosealException {
        // The HTML view is read with the same two-call size protocol. Its content is only what the
        // last buildHtmlView call produced.
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetHtmlView(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetHtmlView(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Registers the specified callback handler for processing external resource download in the context of the current verifier object.
     * 
     * @param callback The callback instance to process external resources.
     */
    public void setExternalResourceCallback(ResourceCallbackHandler callback) throws BiosealException {
        // The handler is stored before native registration, so it can be found as soon as the
        // native side can call back. If registration then fails, the entry stays in the map until
        // close. Hashtable.put replaces any earlier handler for the same handle and throws
        // NullPointerException for a null callback.
        externalResourceCallbackMap.put(String.valueOf(handle), callback);
        int error = nSetExternalResourceCallback(handle);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets an opaque string containing the certificate authority reference contained in the certificate used to sign the Bioseal.
     */
    public String getCertificateAuthorityReference() throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetCertificateAuthorityReference(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetCertificateAuthorityReference(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Gets an opaque string containing the certificate identifier contained in the certificate used to sign the Bioseal.
     */
    public String getCertificateIdentifier() throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetCertificateIdentifier(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetCertificateIdentifier(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Gets the information of the certificate used to sign the Bioseal.
     */
    public CertificateInformation getCertificateInformation() throws BiosealException {
        CertificateInformation outValue = new CertificateInformation();
        int error = nGetCertificateInformation(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the expiration date, or null if unknown.
     */
    public DateTime getExpirationDate() throws BiosealException {
        DateTime outValue = new DateTime();
        int error = nGetExpirationDate(handle, outValue.getHandle());
        // An absent expiration date gives null instead of an exception.
        if (error == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        }
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets a value indicating whether the bioseal data contains an auxiliary data field.
     */
    public boolean getContainsAuxData() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetContainsAuxData(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets the auxiliary data field contained in the Bioseal.
     */
    public Field getAuxData() throws BiosealException {
        Field outValue = new Field();
        int error = nGetAuxData(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the biometric verification rules embedded in the bioseal.
     */
    public BiometricVerificationRules getBiometricVerificationRules() throws BiosealException {
        BiometricVerificationRules outValue = new BiometricVerificationRules();
        int error = nGetBiometricVerificationRules(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the log.
     */
    public Log getLog() throws BiosealException {
        Log outValue = new Log();
        int error = nGetLog(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the user authentication information embedded in the bioseal.
     */
    public UserAuthentication getUserAuthentication() throws BiosealException {
        UserAuthentication outValue = new UserAuthentication();
        int error = nGetUserAuthentication(handle, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the bioseal header version.
     */
    public int getHeaderVersion() throws BiosealException {
        int[] outValue = new int[1];
        int error = nGetHeaderVersion(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Registers the specified callback handler for processing decryption action for encrypted payloads.
     * 
     * @param callback The callback instance to process decryption.
     */
    public void setDecryptionCallback(DecryptionCallbackHandler callback) throws BiosealException {
        // Same ordering as the external resource callback. The handler is in the map before native
        // registration, a later call replaces it, and a null callback is rejected by
        // Hashtable.put.
        decryptionCallbackMap.put(String.valueOf(handle), callback);
        int error = nSetDecryptionCallback(handle);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets a value indicating whether the session is configured to verify governance compliance requirements.
     */
    public boolean getVerifiesGovernance() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetVerifiesGovernance(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Sets a value indicating whether the session should take governance compliance requirements into account.
     */
    public void setVerifiesGovernance(boolean value) throws BiosealException {
        int error = nSetVerifiesGovernance(handle, value);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets a value indicating whether the session is configured to verify bioseal signature on parsed Bioseal content.
     */
    public boolean getVerifiesSignature() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetVerifiesSignature(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Sets a value indicating whether the session should perform a signature verification on parsed Bioseal content.
     */
    public void setVerifiesSignature(boolean value) throws BiosealException {
        int error = nSetVerifiesSignature(handle, value);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets a value indicating whether the session is configured to apply CRL updates.
     */
    public boolean getVerifiesCrlUpdates() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetVerifiesCrlUpdates(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Sets a value indicating whether the session should take CRL updates into account.
     */
    public void setVerifiesCrlUpdates(boolean value) throws BiosealException {
        int error = nSetVerifiesCrlUpdates(handle, value);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets the verification result data on the verifier object.
     */
    public VerificationResult getVerificationResult() throws BiosealException {
        VerificationResult outValue = new VerificationResult();
        // VerificationResult is passed as a Java object rather than a handle, so the native side
        // fills its fields directly.
        int error = nGetVerificationResult(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Gets the currently configured List of Trust Lists Url, or null if not set.
     */
    public String getLotlUrl() throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetLotlUrl(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetLotlUrl(handle, buffer, length);
        }
        // This check follows the retry, so a missing URL is reported as null whether the first or
        // the second native call returns OBJECT_DOES_NOT_EXIST. Any other failure still throws.
        if (error == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Sets the List of Trust Lists Url used for verification.
     */
    public void setLotlUrl(String value) throws BiosealException {
        int error = nSetLotlUrl(handle, value);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets the currently configured Trust List Url, or null if not set.
     */
    public String getTslUrl() throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetTslUrl(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetTslUrl(handle, buffer, length);
        }
        // As in getLotlUrl, either call of the two-call protocol may report OBJECT_DOES_NOT_EXIST,
        // and that becomes null.
        if (error == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Sets the Trust List Url used for verification.
     */
    public void setTslUrl(String value) throws BiosealException {
        int error = nSetTslUrl(handle, value);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets the currently configured manifest Url.
     */
    public String getManifestUrl() throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetManifestUrl(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetManifestUrl(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Sets the manifest Url used for verification.
     */
    public void setManifestUrl(String value) throws BiosealException {
        int error = nSetManifestUrl(handle, value);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Gets the Bioseal stored issuing agency code if present or null.
     */
    public String getIssuingAgencyCode() throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetIssuingAgencyCode(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetIssuingAgencyCode(handle, buffer, length);
        }
        // A missing agency code becomes null rather than an exception, and the same applies to
        // whichever of the two native calls reports it.
        if (error == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Gets a value indicating whether the Bioseal header prefix is available.
     */
    public boolean getHasPrefix() throws BiosealException {
        boolean[] outValue = new boolean[1];
        int error = nGetHasPrefix(handle, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue[0];
    }

    /**
     * Gets the Bioseal header prefix, or null if not present.
     */
    public String getPrefix() throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetPrefix(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetPrefix(handle, buffer, length);
        }
        // A missing prefix becomes null here. getHasPrefix asks the same question without reading
        // the text.
        if (error == BiosealError.OBJECT_DOES_NOT_EXIST.getValue()) {
            return null;
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Gets the raw data read during calls to the <b>verifyFromBuffer</b> or <b>verifyFromString</b> methods.
     */
    public byte[] getData() throws BiosealException {
        // The raw bytes come back in an array sized exactly to the length the native side
        // reported, and no charset decoding is applied.
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetData(handle, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetData(handle, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return buffer;
    }

    /**
     * Clears all data and configuration of the current verifier object.
     */
    public void clear() throws BiosealException {
        // Clears data and configuration on the native object only. Handlers registered in the
        // static maps stay until close.
        int error = nClear(handle);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Verifies the Bioseal document from the specified Bioseal as a buffer.
     * 
     * @param buffer The buffer containing Bioseal data to verify.
     * @return VerificationResult Optional verification result
     */
    public VerificationResult verifyFromBuffer(byte[] buffer) throws BiosealException {
        // The result object is created here and filled by the native verifier. Any non-success
        // code throws instead of returning a partial result.
        VerificationResult outValue = new VerificationResult();
        int error = nVerifyFromBuffer(handle, buffer, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Verifies the Bioseal document from the specified Bioseal as a string.
     * 
     * @param value The string containing Bioseal data to verify.
     * @return VerificationResult Optional verification result
     */
    public VerificationResult verifyFromString(String value) throws BiosealException {
        // Same as verifyFromBuffer, but the native side receives the Java String itself rather
        // than bytes.
        VerificationResult outValue = new VerificationResult();
        int error = nVerifyFromString(handle, value, outValue);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Builds the html view for the loaded Bioseal from the specified template. The result is then available through the <b>getHtmlView</b> method
     * 
     * @param template Optional HTML template
     * @param base64encodeImages If true, pictures are embedded inline as base64-encoded data.
     */
    public void buildHtmlView(String template, boolean base64encodeImages) throws BiosealException {
        int error = nBuildHtmlView(handle, template, base64encodeImages);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Returns the document name for a specified tag identifier.
     * 
     * @param tagName The tag identifier.
     */
    public String getDocumentName(String tagName) throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        // tagName is passed on both the size query and the fill call, so both calls refer to the
        // same entry.
        int error = nGetDocumentName(handle, tagName, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetDocumentName(handle, tagName, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Returns the document description for a specified tag identifier.
     * 
     * @param tagName The tag identifier.
     */
    public String getDocumentDescription(String tagName) throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nGetDocumentDescription(handle, tagName, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nGetDocumentDescription(handle, tagName, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Method used to perform internal queries of available extensions.
     * 
     * @param extensionType The type of the queried extension
     * @return Field list
     */
    public FieldList findFieldsByExtension(FieldExtensionType extensionType) throws BiosealException {
        FieldList outValue = new FieldList();
        // extensionType.getValue() is evaluated before the native call, so a null type fails with
        // NullPointerException on the Java side.
        int error = nFindFieldsByExtension(handle, extensionType.getValue(), outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Method used to perform internal queries of available extensions.
     * 
     * @param name The name of the queried extension
     * @return Field list
     */
    public FieldList findFieldsByExtensionName(String name) throws BiosealException {
        FieldList outValue = new FieldList();
        int error = nFindFieldsByExtensionName(handle, name, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Method used to perform internal queries of available biometrics and templates.
     * 
     * @param biometricType The type of the queried biometric data
     * @param description A textual description of the biometric
     * @return Field list
     */
    public FieldList findBiometrics(BiometricDataType biometricType, String description) throws BiosealException {
        FieldList outValue = new FieldList();
        // The enum is converted to its int value before the native call, so a null biometricType
        // fails on the Java side. The description string is passed through unchanged.
        int error = nFindBiometrics(handle, biometricType.getValue(), description, outValue.getHandle());
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return outValue;
    }

    /**
     * Builds a JSON representation of the VDS.
     * 
     * @return The JSON data string
     */
    public String buildVdsAsJson(String value) throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        // The caller's string is sent on both calls of the size protocol, so the second call
        // rebuilds the same output into the allocated buffer.
        int error = nBuildVdsAsJson(handle, value, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nBuildVdsAsJson(handle, value, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Builds an XML representation of the VDS.
     * 
     * @return The XML data string
     */
    public String buildVdsAsXml(String value) throws BiosealException {
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        // Same two-call protocol as buildVdsAsJson, with the input string repeated on the retry.
        int error = nBuildVdsAsXml(handle, value, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nBuildVdsAsXml(handle, value, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    /**
     * Clears the local download cache.
     */
    public void clearDownloadCache() throws BiosealException {
        int error = nClearDownloadCache(handle);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Sets the time offset to be used during internal date time computations.
     */
    public void setTimeZoneOffset(int value) throws BiosealException {
        int error = nSetTimeZoneOffset(handle, value);
        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
    }

    /**
     * Computes a SHA256-hash from the specified data.
     * 
     * @param data The data to hash.
     * @return The hash as a string.
     */
    public static String computeSha256(byte[] data) throws BiosealException {
        // Static and tied to no verifier handle. The hash text uses the same two-call size
        // protocol and is decoded as UTF-8.
        int[] length = new int[] { -1 };
        byte[] buffer = null;
        int error = nComputeSha256(data, buffer, length);
        if (error == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[length[0]];
            error = nComputeSha256(data, buffer, length);
        }

        if (error != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(error);
        }
        return new String(buffer, 0, length[0], StandardCharsets.UTF_8);
    }

    // region native methods

    static native int nInitialize(long[] objHandle);

    static native int nGetFormat(long objHandle, int[] value);

    static native int nGetExtendedFormat(long objHandle, int[] value);

    static native int nGetDocumentIssuingDate(long objHandle, long value);

    static native int nGetSignatureDate(long objHandle, long value);

    static native int nGetDocumentType(long objHandle, byte[] buffer, int[] length);

    static native int nGetDocumentScope(long objHandle, byte[] buffer, int[] length);

    static native int nGetDocumentIssuingCountry(long objHandle, byte[] buffer, int[] length);

    static native int nGetManifestId(long objHandle, int[] value);

    static native int nGetPayload(long objHandle, long value);

    static native int nGetManifest(long objHandle, long value);

    static native int nGetContainsImages(long objHandle, boolean[] value);

    static native int nGetContainsPortraits(long objHandle, boolean[] value);

    static native int nGetContainsBiometrics(long objHandle, boolean[] value);

    static native int nGetContainsFaceTemplates(long objHandle, boolean[] value);

    static native int nGetContainsFingerTemplates(long objHandle, boolean[] value);

    static native int nGetContainsExtensions(long objHandle, boolean[] value);

    static native int nGetSupportedLanguages(long objHandle, long value);

    static native int nGetHtmlView(long objHandle, byte[] buffer, int[] length);

    static native int nSetExternalResourceCallback(long objHandle);

    static native int nGetCertificateAuthorityReference(long objHandle, byte[] buffer, int[] length);

    static native int nGetCertificateIdentifier(long objHandle, byte[] buffer, int[] length);

    static native int nGetCertificateInformation(long objHandle, long value);

    static native int nGetExpirationDate(long objHandle, long value);

    static native int nGetContainsAuxData(long objHandle, boolean[] value);

    static native int nGetAuxData(long objHandle, long value);

    static native int nGetBiometricVerificationRules(long objHandle, long value);

    static native int nGetLog(long objHandle, long value);

    static native int nGetUserAuthentication(long objHandle, long value);

    static native int nGetHeaderVersion(long objHandle, int[] value);

    static native int nSetDecryptionCallback(long objHandle);

    static native int nGetVerifiesGovernance(long objHandle, boolean[] value);

    static native int nSetVerifiesGovernance(long objHandle, boolean value);

    static native int nGetVerifiesSignature(long objHandle, boolean[] value);

    static native int nSetVerifiesSignature(long objHandle, boolean value);

    static native int nGetVerifiesCrlUpdates(long objHandle, boolean[] value);

    static native int nSetVerifiesCrlUpdates(long objHandle, boolean value);

    /**
     * Takes the Java VerificationResult object instead of a handle, like the two verify methods.
     */
    static native int nGetVerificationResult(long objHandle, VerificationResult value);

    static native int nGetLotlUrl(long objHandle, byte[] buffer, int[] length);

    static native int nSetLotlUrl(long objHandle, String value);

    static native int nGetTslUrl(long objHandle, byte[] buffer, int[] length);

    static native int nSetTslUrl(long objHandle, String value);

    static native int nGetManifestUrl(long objHandle, byte[] buffer, int[] length);

    static native int nSetManifestUrl(long objHandle, String value);

    static native int nGetIssuingAgencyCode(long objHandle, byte[] buffer, int[] length);

    static native int nGetHasPrefix(long objHandle, boolean[] value);

    static native int nGetPrefix(long objHandle, byte[] buffer, int[] length);

    static native int nGetData(long objHandle, byte[] buffer, int[] length);

    static native int nClear(long objHandle);

    static native int nVerifyFromBuffer(long objHandle, byte[] buffer, VerificationResult value);

    static native int nVerifyFromString(long objHandle, String value, VerificationResult outValue);

    static native int nBuildHtmlView(long objHandle, String template, boolean base64encodeImages);

    static native int nGetDocumentName(long objHandle, String tagName, byte[] buffer, int[] length);

    static native int nGetDocumentDescription(long objHandle, String tagName, byte[] buffer, int[] length);

    static native int nFindFieldsByExtension(long objHandle, int extensionType, long outHandle);

    static native int nFindFieldsByExtensionName(long objHandle, String searchKey, long outHandle);

    static native int nFindBiometrics(long objHandle, int biometricType, String description, long outHandle);

    static native int nBuildVdsAsJson(long objHandle, String json, byte[] buffer, int[] length);

    static native int nBuildVdsAsXml(long objHandle, String xml, byte[] buffer, int[] length);

    static native int nClearDownloadCache(long objHandle);

    static native int nSetTimeZoneOffset(long objHandle, int value);

    /**
     * The input buffer and the output buffer are separate. The output follows the same
     * length-query convention as the other string getters.
     */
    static native int nComputeSha256(byte[] data, byte[] buffer, int[] length);

    /**
     * The handle is passed in an array so disposal can write the handle value back. close stores
     * that value in the handle field.
     */
    static native int nDispose(long[] objHandle);

    // endregion
}

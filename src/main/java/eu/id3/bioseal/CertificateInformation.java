/*
 * Wraps a native certificate record held by a long handle and reads its issuer and subject name
 * fields, validity dates, serial number, data, signature algorithm, version, public key, key
 * usage, policies and extensions. Every getter passes the handle to a static native function and
 * turns any status other than SUCCESS into a BiosealException. Text and byte fields use a two-call
 * protocol: query the size with no buffer, allocate, then fetch. Dates, string lists and
 * extensions come back as freshly created wrapper objects whose handles the native call fills.
 * Only an instance built by the no-argument constructor owns its handle and disposes it.
 */
package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class CertificateInformation implements AutoCloseable, Serializable {

	private static final long serialVersionUID = 1L;

	static {
		// Runs once at class initialization, so the native libraries are loaded before any
		// constructor or static native method of this class can be reached.
		BiosealNative.loadLibraries();
	}

	/**
	 * Opaque native reference given to every native call. Java restores transient fields to their
	 * defaults, so a deserialized instance holds 0 here and false in disposable.
	 */
	private transient long handle;
	/**
	 * True only when this object created the handle itself and so must release it in close.
	 */
	private transient boolean disposable;

	public CertificateInformation() throws BiosealException {
		disposable = true;
		long[] handleOut = new long[] { 0 };
		// nInitialize writes the new handle into element 0. The field is assigned only after the
		// status is SUCCESS, so a failed construction throws before handle is set.
		int controlOut = nInitialize(handleOut);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		handle = handleOut[0];
	}

	/**
	 * Wraps a handle created elsewhere. disposable stays false, so neither close nor finalize
	 * disposes it, and its lifetime is left to whoever created it.
	 */
	public CertificateInformation(long handle) throws BiosealException {
		this.handle = handle;
		disposable = false;
	}

	@Override
	public void close() {
		// Non-owning wrappers skip disposal entirely.
		if (disposable) {
			// The handle travels in a one-element array so nDispose can write a value back; the
			// field then takes whatever nDispose left in element 0.
			long[] handleIn = new long[] { handle };
			nDispose(handleIn);
			handle = handleIn[0];
		}
	}

	@Override
	protected void finalize() {
		// Routes to close, so an owned handle is still released if the object is collected without
		// an explicit close.
		this.close();
	}

	/**
	 * Exposes the raw handle so other wrappers can pass it to their own native calls; ownership
	 * stays with this object.
	 */
	public long getHandle() {
		return handle;
	}

	public String getIssuerCommonName() throws BiosealException {
		// A null buffer with size -1 is the size query. On INSUFFICIENT_BUFFER the native side has
		// written the needed byte count into sizeOut[0]. For example, a 12-byte name returns
		// INSUFFICIENT_BUFFER with 12, a 12-byte array is allocated, and the second call fills it.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetIssuerCommonName(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetIssuerCommonName(this.handle, valueOut, sizeOut);
		}
		// Checks the status of whichever call ran last, so a failure on either the size query or
		// the fetch throws with that native status code.
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		// Only the first sizeOut[0] bytes are decoded, as UTF-8.
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getIssuerOrganization() throws BiosealException {
		// Same two-call size protocol and UTF-8 decoding as getIssuerCommonName.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetIssuerOrganization(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetIssuerOrganization(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	/**
	 * Same two-call protocol. The country comes back as decoded text with no check on its length
	 * or format.
	 */
	public String getIssuerCountry() throws BiosealException {
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetIssuerCountry(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetIssuerCountry(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getIssuerOrganizationalUnit() throws BiosealException {
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetIssuerOrganizationalUnit(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetIssuerOrganizationalUnit(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getIssuerDistinguishedName() throws BiosealException
	{
		// Reads the full issuer name as one string through the same two-call protocol, separate
		// from the single-attribute getters above.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetIssuerDistinguishedName(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetIssuerDistinguishedName(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getSubjectCommonName() throws BiosealException {
		// Same two-call size protocol and UTF-8 decoding as the issuer getters.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSubjectCommonName(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSubjectCommonName(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getSubjectOrganization() throws BiosealException {
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSubjectOrganization(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSubjectOrganization(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getSubjectCountry() throws BiosealException {
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSubjectCountry(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSubjectCountry(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getSubjectOrganizationalUnit() throws BiosealException {
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSubjectOrganizationalUnit(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSubjectOrganizationalUnit(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public String getSubjectDistinguishedName() throws BiosealException
	{
		// Full subject name, read and decoded exactly like getIssuerDistinguishedName.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSubjectDistinguishedName(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSubjectDistinguishedName(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public DateTime getNotBefore() throws BiosealException {
		// Creates an owned DateTime, and the native call fills it through its handle. The caller
		// receives this object and is responsible for closing it.
		DateTime returnValue = new DateTime();
		int controlOut = nGetNotBefore(this.handle, returnValue.getHandle());
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue;
	}

	public DateTime getNotAfter() throws BiosealException {
		// Same fill pattern as getNotBefore, for the other end of the validity period.
		DateTime returnValue = new DateTime();
		int controlOut = nGetNotAfter(this.handle, returnValue.getHandle());
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue;
	}

	public byte[] getSerialNumber() throws BiosealException {
		// Raw-bytes variant of the two-call protocol. The array returned is the one sized by the
		// first call, returned as is, without trimming to the size the second call reports and
		// without decoding.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSerialNumber(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSerialNumber(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return valueOut;
	}

	public String getSerialNumberString() throws BiosealException
	{
		// Text form of the serial number, read with the two-call protocol and decoded as
		// UTF-8.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSerialNumberString(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSerialNumberString(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public byte[] getData() throws BiosealException {
		// Same raw-byte protocol as getSerialNumber, returning the buffer itself rather than a
		// string.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetData(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetData(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return valueOut;
	}

	public String getSignatureAlgorithm() throws BiosealException {
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetSignatureAlgorithm(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetSignatureAlgorithm(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	public int getVersion() throws BiosealException {
		// The native call writes its scalar result into a one-element array; element 0 is read
		// only after SUCCESS.
		int[] returnValue = new int[1];
		int controlOut = nGetVersion(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public byte[] getPublicKey() throws BiosealException {
		// Key bytes are returned raw through the same protocol as getSerialNumber.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nGetPublicKey(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nGetPublicKey(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return valueOut;
	}

	public StringArray getKeyUsage() throws BiosealException {
		// A fresh owned StringArray receives the key-usage entries through its handle; the caller
		// must close it.
		StringArray returnValue = new StringArray();
		int controlOut = nGetKeyUsage(this.handle, returnValue.getHandle());
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue;
	}

	public StringArray getPolicies() throws BiosealException {
		// Same fill pattern as getKeyUsage, for the policy entries.
		StringArray returnValue = new StringArray();
		int controlOut = nGetPolicies(this.handle, returnValue.getHandle());
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue;
	}

	public CertificateExtensionList getCertificateExtensionList() throws BiosealException
	{
		// Same fill pattern, filling a new owned CertificateExtensionList that the caller must
		// close.
		CertificateExtensionList returnValue = new CertificateExtensionList();
		int controlOut = nGetCertificateExtensionList(this.handle, returnValue.getHandle());
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue;
	}

	/**
	 * Every native function returns a status code and delivers its results through the array or
	 * handle arguments it is given.
	 */
	static native int nInitialize(long[] handleOut);

	static native int nDispose(long[] handleIn);

	static native int nGetIssuerCommonName(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetIssuerOrganization(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetIssuerCountry(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetIssuerOrganizationalUnit(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetIssuerDistinguishedName(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetSubjectCommonName(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetSubjectOrganization(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetSubjectCountry(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetSubjectOrganizationalUnit(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetSubjectDistinguishedName(long handleIn, byte[] valueOut, int[] sizeOut);

	/**
	 * The long argument is the handle of a DateTime the caller has already created, which the
	 * native side fills in place.
	 */
	static native int nGetNotBefore(long handleIn, long returnValue);

	static native int nGetNotAfter(long handleIn, long returnValue);

	static native int nGetSerialNumber(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetSerialNumberString(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetData(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetSignatureAlgorithm(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetVersion(long handleIn, int[] returnValue);

	static native int nGetPublicKey(long handleIn, byte[] valueOut, int[] sizeOut);

	static native int nGetKeyUsage(long handleIn, long returnValue);

	static native int nGetPolicies(long handleIn, long returnValue);

	static native int nGetCertificateExtensionList(long handleIn, long returnValue);
}

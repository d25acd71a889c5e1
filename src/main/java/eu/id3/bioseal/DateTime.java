/*
 * Wraps a native date-time value held by a long handle and reads its year, month, day, hour,
 * minute and second, four validity flags and a text form. Each accessor makes one static native
 * call and turns any status other than SUCCESS into a BiosealException. Instances made with the
 * no-argument constructor own their handle and release it in close. Instances built from an
 * existing handle do not release it. The DateTime objects that CertificateInformation and
 * DateTimeArray return come from the no-argument constructor, so they own their handle.
 */
package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class DateTime implements AutoCloseable, Serializable {

	private static final long serialVersionUID = 1L;

	static {
		// Class initialization loads the native libraries before any native method below can run.
		BiosealNative.loadLibraries();
	}

	/**
	 * Transient, so a deserialized DateTime holds handle 0 and disposable false rather than a live
	 * native value.
	 */
	private transient long handle;
	private transient boolean disposable;

	public DateTime() throws BiosealException {
		// Set before nInitialize, so the flag is already true even when construction then throws.
		disposable = true;
		long[] handleOut = new long[] { 0 };
		int controlOut = nInitialize(handleOut);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		handle = handleOut[0];
	}

	/**
	 * Non-owning wrapper: close leaves the handle alone, and the creator keeps responsibility for
	 * it.
	 */
	public DateTime(long handle) throws BiosealException {
		this.handle = handle;
		disposable = false;
	}

	@Override
	public void close() {
		if (disposable) {
			// Passed through a one-element array so nDispose can write back the value the field
			// keeps afterwards.
			long[] handleIn = new long[] { handle };
			nDispose(handleIn);
			handle = handleIn[0];
		}
	}

	@Override
	protected void finalize() {
		this.close();
	}

	public long getHandle() {
		return handle;
	}

	public int getYear() throws BiosealException {
		// Each field getter uses a one-element array as the native out-slot and reads it only
		// after SUCCESS.
		int[] returnValue = new int[1];
		int controlOut = nGetYear(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public int getMonth() throws BiosealException {
		int[] returnValue = new int[1];
		int controlOut = nGetMonth(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public int getDay() throws BiosealException {
		int[] returnValue = new int[1];
		int controlOut = nGetDay(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public int getHour() throws BiosealException {
		int[] returnValue = new int[1];
		int controlOut = nGetHour(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public int getMinute() throws BiosealException {
		int[] returnValue = new int[1];
		int controlOut = nGetMinute(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public int getSecond() throws BiosealException {
		int[] returnValue = new int[1];
		int controlOut = nGetSecond(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public boolean isValid() throws BiosealException {
		// Flags follow the same out-slot pattern, using a boolean array. A false result is a
		// normal answer, while a non-SUCCESS status throws.
		boolean[] returnValue = new boolean[1];
		int controlOut = nIsValid(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public boolean isTimeValid() throws BiosealException {
		boolean[] returnValue = new boolean[1];
		int controlOut = nIsTimeValid(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public boolean isDateValid() throws BiosealException {
		boolean[] returnValue = new boolean[1];
		int controlOut = nIsDateValid(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	public boolean isDateTimeValid() throws BiosealException {
		boolean[] returnValue = new boolean[1];
		int controlOut = nIsDateTimeValid(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	/**
	 * Overrides Object.toString yet declares BiosealException, so a native failure can surface
	 * from any implicit string conversion, such as concatenation.
	 */
	@Override
	public String toString() throws BiosealException {
		// Same two-call size protocol as the CertificateInformation text getters; the result is
		// decoded as UTF-8.
		int[] sizeOut = new int[] { -1 };
		byte[] valueOut = null;
		int controlOut = nToString(this.handle, valueOut, sizeOut);
		if (controlOut == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
			valueOut = new byte[sizeOut[0]];
			controlOut = nToString(this.handle, valueOut, sizeOut);
		}
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return new String(valueOut, 0, sizeOut[0], StandardCharsets.UTF_8);
	}

	static native int nInitialize(long[] handleOut);

	static native int nDispose(long[] handleIn);

	static native int nGetYear(long handleIn, int[] returnValue);

	static native int nGetMonth(long handleIn, int[] returnValue);

	static native int nGetDay(long handleIn, int[] returnValue);

	static native int nGetHour(long handleIn, int[] returnValue);

	static native int nGetMinute(long handleIn, int[] returnValue);

	static native int nGetSecond(long handleIn, int[] returnValue);

	static native int nIsValid(long handleIn, boolean[] returnValue);

	static native int nIsTimeValid(long handleIn, boolean[] returnValue);

	static native int nIsDateValid(long handleIn, boolean[] returnValue);

	static native int nIsDateTimeValid(long handleIn, boolean[] returnValue);

	static native int nToString(long handleIn, byte[] valueOut, int[] sizeOut);
}

/*
 * Wraps a native finger candidate reached through a long handle and exposes a string id and an
 * integer score. The no-argument constructor allocates and owns the native object, the long
 * constructor borrows one, and close releases it only when owned. Each getter calls a static
 * native method, throws FingerException on any status other than FingerError.SUCCESS, and reads
 * the value from an out-parameter.
 */
package eu.id3.finger;

public class FingerCandidate implements AutoCloseable, java.io.Serializable
{
	// ----------------------------------------------------------------
	// 	Private constants
	// ----------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------
	// 	Public methods
	// ----------------------------------------------------------------
	public FingerCandidate() throws FingerException
	{
		_disposable = true;
		long[] handle_ = new long[1];
		int result = nInitialize(handle_);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		// Assigned only after success, so a failed allocation leaves nothing owned.
		_handle = handle_[0];
	}

	// Wraps an existing native handle without taking ownership of it
	public FingerCandidate(long handle) throws FingerException
	{
		_handle = handle;
		_disposable = false;
	}

	@Override
	public void close()
	{
		if (_disposable)
		{
			// nDispose receives the handle in an array and may write back into it, and _handle
			// takes that value.
			long[] handle_ = { _handle };
			nDispose(handle_);
			_handle = handle_[0];
		}
	}
	@Override
	protected void finalize()
	{
		close();
	}

	public long getHandle()
	{
		return _handle;
	}

	@Override
	public FingerCandidate clone() throws FingerException
	{
		// The target is a new owned candidate, and a failed copy yields null instead of throwing.
		FingerCandidate that = new FingerCandidate();

		return nCopyTo(_handle, that.getHandle()) != FingerError.SUCCESS.getValue() ? null : that;
	}

	/**
	 * Uses the same two-call size query as DetectedFinger.toBuffer. The id is decoded from the
	 * first length[0] bytes as UTF-8.
	 */
	public String getId() throws FingerException
	{
		int[] length = { -1 };
		byte[] data = null;

		int result = nGetId(_handle, data, length);

		if (result == FingerError.INSUFFICIENT_BUFFER.getValue())
		{
			// The size from the first call sets the array length, and the second call reports the
			// byte count actually used.
			data = new byte[length[0]];
			result = nGetId(_handle, data, length);
		}

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}

		return new String(data, 0, length[0], java.nio.charset.StandardCharsets.UTF_8);
	}
	public int getScore() throws FingerException
	{
		int[] score = new int[1];
		// The score arrives through a one-element array filled by nGetScore.
		int result = nGetScore(_handle, score);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		return score[0];
	}

	// ----------------------------------------------------------------
	// 	Private members
	// ----------------------------------------------------------------
	private transient boolean _disposable;
	/**
	 * Both fields are transient, so deserialization leaves handle 0 and close does nothing.
	 */
	private transient long _handle;

	// ----------------------------------------------------------------
	// 	Native methods
	// ----------------------------------------------------------------
	static native int nCopyTo(long handle, long that);
	static native int nDispose(long[] handle);
	static native int nGetId(long handle, byte[] id, int[] length);
	static native int nGetScore(long handle, int[] score);
	static native int nInitialize(long[] handle);

	static
	{
		FingerNative.loadLibraries();
	}
}

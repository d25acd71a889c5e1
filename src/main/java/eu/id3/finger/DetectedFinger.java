/*
 * Wraps a native detected-finger object reached through a long handle, exposing its bounds,
 * detection score, id and position, plus a round trip to and from bytes. Each accessor passes
 * _handle to a static native method and gets back an int status. Anything other than
 * FingerError.SUCCESS becomes a FingerException. Scalar results come back through one-element
 * arrays used as out-parameters. The no-argument constructor allocates and owns the native object,
 * the long constructor only borrows one, and close releases the native object only in the owning
 * case.
 */
package eu.id3.finger;

public class DetectedFinger implements AutoCloseable, java.io.Serializable
{
	// ----------------------------------------------------------------
	// 	Private constants
	// ----------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------
	// 	Public methods
	// ----------------------------------------------------------------
	public DetectedFinger() throws FingerException
	{
		_disposable = true;
		// nInitialize writes the new handle into this one-element array, because Java passes a
		// long by value.
		long[] handle_ = new long[1];
		int result = nInitialize(handle_);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		// _handle is assigned only after a successful status, so a failed allocation never
		// produces an instance that close would dispose.
		_handle = handle_[0];
	}

	// Wraps an existing native handle without taking ownership of it
	public DetectedFinger(long handle) throws FingerException
	{
		_handle = handle;
		_disposable = false;
	}

	@Override
	public void close()
	{
		if (_disposable)
		{
			// The handle goes in inside an array so nDispose can write a value back, and _handle
			// afterwards holds whatever the native side left there.
			long[] handle_ = { _handle };
			nDispose(handle_);
			_handle = handle_[0];
		}
	}
	@Override
	protected void finalize()
	{
		// Garbage collection reaches the same owned-only release as an explicit close.
		close();
	}

	public long getHandle()
	{
		return _handle;
	}

	@Override
	public DetectedFinger clone() throws FingerException
	{
		// The copy target is a freshly owned instance, and a failed nCopyTo yields null instead of
		// an exception.
		DetectedFinger that = new DetectedFinger();

		return nCopyTo(_handle, that.getHandle()) != FingerError.SUCCESS.getValue() ? null : that;
	}

	public Rectangle getBounds() throws FingerException
	{
		Rectangle bounds = new Rectangle();
		int result = nGetBounds(_handle, bounds);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}

		return bounds;
	}
	public void setBounds(Rectangle bounds) throws FingerException
	{
		int result = nSetBounds(_handle, bounds);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}

	public int getDetectionScore() throws FingerException
	{
		int[] score = new int[1];
		int result = nGetDetectionScore(_handle, score);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}

		return score[0];
	}
	public void setDetectionScore(int score) throws FingerException
	{
		int result = nSetDetectionScore(_handle, score);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}

	public int getId() throws FingerException
	{
		int[] id = new int[1];
		int result = nGetId(_handle, id);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}

		return id[0];
	}
	public void setId(int id) throws FingerException
	{
		int result = nSetId(_handle, id);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}

	public FingerPosition getPosition() throws FingerException
	{
		int[] position = new int[1];
		int result = nGetPosition(_handle, position);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}

		// The native side reports the position as an int, which FingerPosition.fromValue turns
		// into the enum.
		return FingerPosition.fromValue(position[0]);
	}
	public void setPosition(FingerPosition position) throws FingerException
	{
		// A null position fails with NullPointerException before any native call.
		int result = nSetPosition(_handle, position.getValue());

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}

	public static DetectedFinger fromBuffer(byte[] array) throws FingerException
	{
		DetectedFinger finger = new DetectedFinger();
		// The owned instance is allocated first so nFromBuffer has a handle to fill from the
		// bytes.
		int result = nFromBuffer(finger.getHandle(), array);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		return finger;
	}
	public byte[] toBuffer() throws FingerException
	{
		int[] length = { -1 };
		byte[] data = null;

		// The first call passes no array and a length of -1 as a size query. When it answers
		// INSUFFICIENT_BUFFER, length[0] holds the size needed, for example 40, so a 40-byte array
		// is allocated and the call is repeated to fill it.
		int result = nToBuffer(_handle, data, length);

		if (result == FingerError.INSUFFICIENT_BUFFER.getValue())
		{
			data = new byte[length[0]];
			result = nToBuffer(_handle, data, length);
		}

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}

		return data;
	}

	// ----------------------------------------------------------------
	// 	Private members
	// ----------------------------------------------------------------
	private transient boolean _disposable;
	/**
	 * Both fields are transient, so Java deserialization leaves _handle at 0 and _disposable
	 * false, and close then does nothing on the deserialized copy.
	 */
	private transient long _handle;

	// ----------------------------------------------------------------
	// 	Native methods
	// ----------------------------------------------------------------
	static native int nCopyTo(long handle, long that);
	static native int nDispose(long[] handle);
	static native int nGetBounds(long handle, Rectangle bounds);
	static native int nInitialize(long[] handle);
	static native int nSetBounds(long handle, Rectangle bounds);

	static native int nGetDetectionScore(long handle, int[] score);
	static native int nSetDetectionScore(long handle, int score);
	static native int nGetId(long handle, int[] id);
	static native int nSetId(long handle, int id);
	static native int nGetPosition(long handle, int[] position);
	static native int nSetPosition(long handle, int position);

	static native int nFromBuffer(long handle, byte[] array);
	static native int nToBuffer(long handle, byte[] array, int[] size);

	static
	{
		// Runs once when the class is initialized, before any native method here can be called.
		FingerNative.loadLibraries();
	}
}

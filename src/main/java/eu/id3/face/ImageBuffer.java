package eu.id3.face;

import java.io.Serializable;

/**
 * Java wrapper around a native image buffer handle. It follows the same ownership rules as Image:
 * only the no-argument constructor makes an owned, disposable instance.
 */
public class ImageBuffer implements AutoCloseable, Serializable
{
	/** Creates an empty image buffer. */
	public ImageBuffer() throws FaceException
	{
		disposable = true;
		long[] out_buffer = new long[1];
		int retval = nInitialize(out_buffer);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		buffer = out_buffer [0];
	}
	
	/**
 	* Internal constructor - do NOT use this constructor. 
 	* @param p_handle Native buffer to wrap. This constructor will not delete this buffer when being disposed.
 	* 
 	*/ 
	public ImageBuffer (long p_handle) throws FaceException
	{
		// The wrapped handle is never released by this object.
		buffer = p_handle;
		disposable = false;
	}
	
	public void close()
	{
		if(disposable)
		{
			long[] out_buffer = {buffer};
			nDispose(out_buffer);
			buffer = out_buffer [0];
		}
	}
	
	protected void finalize()
	{
		this.close();
	}
	
	/** Returns the buffer's native handle to use when interfacing directly with the native library. */
	public long getHandle() { return buffer; }
	
	static { FaceNative.loadLibraries(); }
	private static final long serialVersionUID = 1;
	/**
	 * \brief Copies a buffer into a new buffer.
	 *
	 * \return A new buffer that is a copy of the given buffer. If the return value is null, the copy could not be completed.
	 * \par Remarks
	 * This method allocates and returns a new buffer, so the result needs to be disposed.
	 *
	 */
	public ImageBuffer clone() throws FaceException
	{
		// On a failed copy this returns null instead of throwing. The new buffer is then left to
		// its finalizer.
		ImageBuffer output = new ImageBuffer();
		int retval = nCopyTo(buffer, output.getHandle());
		return retval != FaceError.SUCCESS.getValue() ? null : output;
	}

	/**
	 * \brief Retrieves the buffer's data.
	 *
	 */
	public byte[] getData() throws FaceException
	{
		byte [] output = null;
		// This is a two-call probe. The first call sends null with size -1, and an
		// INSUFFICIENT_BUFFER reply carries the required size. A SUCCESS reply on the first call
		// returns null.
		int[] output_size = {-1};
		int retval = nGetData(buffer, null, output_size);
		if(retval == FaceError.INSUFFICIENT_BUFFER.getValue())
		{ 
			output = new byte[output_size[0]];
			retval = nGetData(buffer, output, output_size); 
		}
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	// Functions, member variables
	static native int nInitialize(long[] out_buffer);
	static native int nDispose(long[] in_out_buffer);

	static native int nCopyTo(long in_buffer, long out_output);
	static native int nGetData(long in_buffer, byte[] out_buffer, int[] in_out_size);

	private transient long buffer;
	private transient boolean disposable;
}

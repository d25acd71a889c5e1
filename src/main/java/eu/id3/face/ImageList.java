package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of Image items
 */
public class ImageList
	implements AutoCloseable, Serializable, Iterable<Image>
{

	private static final long serialVersionUID = 1L;

	static
	{
		FaceNative.loadLibraries();
	}

	// An auto-generated native handle
	private transient long handle;
	// Tells whether the native instance must be disposed or not
	private transient boolean disposable;

	/**
	 * Creates an empty list of Image objects
	 */
	public ImageList()
		throws FaceException
	{
		disposable = true;
		final long[] handles = { 0 };
		int errCode = ImageList.nInitialize(handles);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		handle = handles[0];
	}

	/**
	 * Use a handle obtained from the native face SDK : the instance will never be released automatically by the JVM
	 *
	 * @param handle Handle of the native face SDK list to encapsulate
	 */
	public ImageList(final long handle)
		throws FaceException
	{
		this.handle = handle;
		disposable = false;
	}

	/**
	 * Releases the native face SDK list of Image objects
	 */
	@Override
	public void close()
	{
		if (disposable)
		{
			final long[] handles = { handle };
			ImageList.nDispose(handles);
			handle = handles[0];

		}
	}

	@Override
	protected void finalize()
	{
		close();
	}

	/**
	 * Gets the native face SDK list handle to use natively
	 *
	 * @return List handle
	 */
	public long getHandle()
	{
		return handle;
	}

	/**
	 * Copies the list of Image objects
	 *
	 * @return Copy of the other list
	 */
	public ImageList clone()
		throws FaceException
	{
		final ImageList retVal = new ImageList();
		final int errCode = ImageList.nCopyTo(handle, retVal.getHandle());
		if (errCode != FaceError.SUCCESS.getValue()) {
			retVal.close();
			return null;
		}
		return retVal;

	}

	/**
	 * Removes all elements of the list of Image objects
	 */
	public void clear()
		throws FaceException
	{
		final int errCode = ImageList.nClear(handle);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Adds the specified Image to the list
	 *
	 * @param image Image object to add
	 */
	public void add(final Image image)
		throws FaceException
	{
		final int errCode = ImageList.nAdd(handle, image.getHandle());
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Gets an Image object from the list of Image objects, given its index
	 *
	 * @param index Index position of the Image to retrieve
	 *
	 * @return Image instance
	 */
	public Image get(final int index)
		throws FaceException
	{
		final Image image = new Image();
		final int errCode = ImageList.nGet(handle, index, image.getHandle());
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return image;
	}

	/**
	 * Sets an Image object of the list, given its index
	 *
	 * @note Recommended method to replace an existing Image object in the list
	 *
	 * @param index Index position of the Image to replace
	 * @param image Image instance to set in the list (at the specified index position)
	 */
	public void set(final int index,
					final Image image)
		throws FaceException
	{
		final int errCode = ImageList.nSet(handle, index, image.getHandle());
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Number of Image objects
	 *
	 * @return Number of Image objects
	 */
	public int getCount()
		throws FaceException
	{
		final int[] count = new int[1];
		final int errCode = ImageList.nGetCount(handle, count);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return count[0];
	}

	/**
	 * Removes an Image object from the list, given its index
	 *
	 * @param index Index position of the Image to remove
	 */
	public void removeAt(final int index)
		throws FaceException
	{
		final int errCode = ImageList.nRemoveAt(handle, index);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Resizes the list of Image objects to the specified size
	 *
	 * @param size Size of the list of Image objects
	 */
	public void resize(final int size)
		throws FaceException
	{
		final int errCode = ImageList.nResize(handle, size);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	@Override
	public Iterator<Image> iterator()
	{
		return new Iterator<Image>()
		{
			private int             index   = 0;
			private final int       size    = ImageList.this.getCount();

			@Override
			public boolean hasNext()
			{
				return index < size;
			}

			@Override
			public Image next()
			{
				if (hasNext() == false)
				{
					throw new NoSuchElementException();
				}
				return ImageList.this.get(index++);
			}
		};
	}

	/*
	 * Native bindings
	 */

	native static int nInitialize(long[] handle);
	native static int nDispose(long[] handle);
	native static int nCopyTo(long handle,
							  long otherHandle);
	native static int nAdd(long handle,
						   long imageHandle);
	native static int nClear(long handle);
	native static int nGet(long handle,
						   int index,
						   long imageHandle);
	native static int nSet(long handle,
						   int index,
						   long imageHandle);
	native static int nGetCount(long handle, int count[]);
	native static int nRemoveAt(long handle,
								int index);
	native static int nResize(long handle,
							  int size);
}

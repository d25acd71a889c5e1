package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Map of Image objects
 */
public class ImageDict
	implements AutoCloseable, Serializable, Iterable<Image>
{

	private static final long serialVersionUID = 1L;

	/**
	 * Loads the native libraries when the class is first initialised, so every native binding
	 * below is linked before any constructor or static call runs.
	 */
	static
	{
		FaceNative.loadLibraries();
	}

	// An auto-generated native handle
	private transient long handle;
	// Tells whether the native instance must be disposed or not
	private transient boolean disposable;

	/**
	 * Creates an empty map of Image objects
	 */
	public ImageDict()
		throws FaceException
	{
		// Set before the native call, so an instance created by this constructor is always owned
		// and released by close().
		disposable = true;
		final long[] handles = { 0 };
		// The native side writes the new map handle into the array slot. The field is assigned
		// only after success, so a failed constructor never keeps a partial handle.
		int errCode = ImageDict.nInitialize(handles);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		handle = handles[0];
	}

	/**
	 * Use a handle obtained from the native face SDK : the instance will never be released automatically by the JVM
	 *
	 * @param handle Handle of the native face SDK map to encapsulate
	 */
	public ImageDict(final long handle)
		throws FaceException
	{
		// Wraps an existing handle without any native call. disposable stays false, so close() and
		// finalize() never release it; whoever created it keeps ownership.
		this.handle = handle;
		disposable = false;
	}

	/**
	 * Releases the native face SDK map of Image objects
	 */
	@Override
	public void close()
	{
		if (disposable)
		{
			// The handle goes in through an array so the native dispose can write a value back.
			final long[] handles = { handle };
			ImageDict.nDispose(handles);
			// The field takes whatever value the native dispose left in the slot.
			handle = handles[0];

		}
	}

	/**
	 * Releases an owned map when the object is collected, if close() was never called. For wrapped
	 * handles this does nothing.
	 */
	@Override
	protected void finalize()
	{
		close();
	}

	/**
	 * Gets the native face SDK map handle to use natively
	 *
	 * @return Map handle
	 */
	public long getHandle()
	{
		return handle;
	}

	/**
	 * Copies the map of Image objects
	 *
	 * @return Copy of the other map
	 */
	public ImageDict clone()
		throws FaceException
	{
		// The copy goes into a new, owned, empty map; the native side fills it from this map.
		final ImageDict retVal = new ImageDict();
		final int errCode = ImageDict.nCopyTo(handle, retVal.getHandle());
		// A failed copy returns null rather than throwing, unlike the other methods, so callers
		// must check the result.
		if (errCode != FaceError.SUCCESS.getValue())
			return null;
		return retVal;
	}

	/**
	 * Returns a new, owned StringList of the current keys. The caller is responsible for closing
	 * it.
	 */
	public StringList getKeys()
		throws FaceException
	{
		final StringList retVal = new StringList();
		final int errCode = ImageDict.nGetKeys(handle, retVal.getHandle());
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return retVal;
	}

	/**
	 * Removes all key/value pairs of the map of Image objects
	 */
	public void clear()
		throws FaceException
	{
		final int errCode = ImageDict.nClear(handle);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Adds a key/value pair to the map of Image objects
	 *
	 * @param key Key of the Image object
	 * @param image Placeholder for the new Image object
	 */
	public void add(final String key,
					final Image image)
		throws FaceException
	{
		final int errCode = ImageDict.nAdd(handle, key, image.getHandle());
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Gets an Image object from the map, given its key
	 *
	 * @param key Key of the Image object
	 *
	 * @return Image instance
	 */
	public Image get(final String key)
		throws FaceException
	{
		// The native side fills a new Image, so each call returns a distinct Java object for the
		// same key.
		final Image image = new Image();
		final int errCode = ImageDict.nGet(handle, key, image.getHandle());
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return image;
	}

	/**
	 * Sets an Image object of the map, given its key
	 *
	 * @note Recommended method to replace an existing Image object in the map
	 *
	 * @param key Key of the Image object
	 * @param image Image instance to set inside the map (replace the existing Image object)
	 */
	public void set(final String key,
					final Image image)
		throws FaceException
	{
		final int errCode = ImageDict.nSet(handle, key, image.getHandle());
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
		// Out-parameter: the native side writes the count into element 0.
		final int[] count = new int[1];
		final int errCode = ImageDict.nGetCount(handle, count);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return count[0];
	}

	/**
	 * Checks whether the map contains a given key
	 *
	 * @param key Key of the Image object
	 *
	 * @return true if the map contains a pair with a given key
	 */
	public boolean containsKey(final String key)
		throws FaceException
	{
		// Out-parameter: the native side writes the result into element 0.
		final boolean[] retVal = new boolean[1];
		final int errCode = ImageDict.nContainsKey(handle, key, retVal);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return retVal[0];
	}

	/**
	 * Removes a key/value pair from the map of Image objects
	 *
	 * @param key Key of the Image object
	 */
	public void remove(final String key)
		throws FaceException
	{
		final int errCode = ImageDict.nRemove(handle, key);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * FaceException from getKeys() or getCount() is thrown from iterator() itself, because this
	 * method declares no checked exceptions.
	 */
	@Override
	public Iterator<Image> iterator()
	{
		return new Iterator<Image>()
		{
			private int             index   = 0;
			// The keys and count are read once, so adding or removing entries after iterator()
			// runs is not seen.
			private final StringList keyList = ImageDict.this.getKeys();
			// The bound comes from getCount(), not from the key list. Both are read back to back
			// and are expected to match.
			private final int       size    = ImageDict.this.getCount();

			@Override
			public boolean hasNext()
			{
				// The owned key list is released once the keys are used up.
				if (index >= size)
				{
					keyList.close();
				}
				return index < size;
			}


			@Override
			public Image next()
			{
				if (hasNext() == false)
				{
					throw new NoSuchElementException();
				}
				// A key removed since the iterator was created makes get() throw here.
				return ImageDict.this.get(keyList.get(index++));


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
						   String key,
						   long imageHandle);
	native static int nClear(long handle);
	native static int nGet(long handle,
						   String key,
						   long imageHandle);
	native static int nSet(long handle,
						   String key,
						   long imageHandle);
	native static int nGetCount(long handle, int count[]);
	native static int nContainsKey(long handle,
								   String key,
								   boolean[] result);
	native static int nRemove(long handle,
							  String key);
	native static int nGetKeys(long handle, long keyListHandle);
}

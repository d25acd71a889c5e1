/*
 * Wraps one native portrait-processing instance, identified by a long handle, and forwards each
 * parameter accessor and image action to a static JNI method that takes that handle as its first
 * argument. Every accessor and action makes exactly one native call, compares the returned status
 * with FaceError.SUCCESS and otherwise throws a FaceException carrying the raw code; values come
 * back through one-element arrays. Portrait and Image arguments contribute only their handles, and
 * createPortrait and the crop methods build an empty Portrait or Image first so the native call
 * has a target. Objects built by the no-argument constructor own their handle and release it in
 * close, which finalize also calls; objects wrapping an existing handle never release it.
 */
package eu.id3.face;

import java.io.Serializable;

/**
 * AutoCloseable lets try-with-resources call close(), which releases the native instance only when
 * this object created it; a wrapping instance is unaffected by close().
 */
public class PortraitProcessor implements AutoCloseable, Serializable {
	/**
	 * The ownership flag and the raw handle are transient, so a deserialized copy holds no handle
	 * and releases nothing.
	 */
	private static final long serialVersionUID = 1L;

	static {
		// Runs once when the class is initialized, and Java initializes the class before any
		// constructor or static method of it runs, so every native call below finds the libraries
		// already loaded. If loadLibraries throws, class initialization fails and no instance can
		// be made.
		FaceNative.loadLibraries();
	}
	
	/**
	 * True only for objects made by the no-argument constructor, which own their native instance;
	 * close() and therefore finalize() call nDispose only while this is true, and nothing resets
	 * it after disposal.
	 */
	private transient boolean disposable;
	/**
	 * Opaque value handed as the first argument to every native call; Java code never interprets
	 * it. It keeps the long default 0 until nInitialize succeeds, or holds whatever the wrapping
	 * constructor was given.
	 */
	private transient long handle;

	/**
	 * Creates a native instance that this object owns; on a non-success status it throws
	 * FaceException and the caller gets no object.
	 */
	public PortraitProcessor() throws FaceException {
		// Set before the native call, so if nInitialize fails and the constructor throws, the flag
		// is already true while handle still holds its default 0.
		disposable = true;
		// Java cannot pass a long by reference, so a one-element array acts as the out-parameter
		// that nInitialize writes the new handle into.
		long[] outHandle = {0};
		
		int status = nInitialize(outHandle);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		// Copied only after the status check, so handle is assigned from the array only when
		// initialization reported success.
		handle = outHandle[0];
	}
	
	/**
	 * Wraps a handle created elsewhere without taking ownership: close() and finalize() never
	 * dispose it, so its creator stays responsible for releasing it. The value is not checked, and
	 * despite the throws clause nothing here can throw FaceException.
	 */
	public PortraitProcessor(long _handle) throws FaceException {
		handle = _handle;
		disposable = false;
	}

	@Override
	public void close() {
		if (disposable) {
			// Passed in an array because nDispose receives the handle in element 0 and may write a
			// different value back.
			long[] inOutHandle = {handle};
	
			// The returned status is ignored, so close() never throws and cannot report a failed
			// disposal.
			nDispose(inOutHandle); 
			// Whatever nDispose leaves in the array becomes the handle, so a later close(),
			// including the one from finalize(), passes that value rather than the original one.
			handle = inOutHandle[0];
		}
	}
	
	@Override
	protected void finalize() {
		close();
	}
	
	/**
	 * Returns the raw value with no check; after an owning close() it is whatever nDispose left
	 * behind, so callers holding it must not outlive this object's native instance.
	 */
	public long getHandle() {
		return handle;
	}
	
	// Parameters management
	
	public int getBackgroundColorUniformityThreshold() throws FaceException {
		// Every getter in this class follows this shape: a one-element array preset to a default
		// is filled by the native side, a non-success status throws FaceException with that
		// status, and element 0 is returned otherwise. If the native call reports success without
		// writing, the preset 0 is what comes back.
		int[] outParam = {0};
		
		int status = nGetBackgroundColorUniformityThreshold(handle, outParam);
		// Only the exact SUCCESS code counts as success; every other code, whatever it means
		// natively, becomes an exception.
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Every setter in this class forwards its argument unchanged with no Java-side range check; a
	 * value the native side rejects is reported only through the non-success status and the
	 * resulting FaceException.
	 */
	public void setBackgroundColorUniformityThreshold(int _value) throws FaceException {
		int status = nSetBackgroundColorUniformityThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * A separate native setting from the colour uniformity threshold above; changing one through
	 * its setter sends nothing for the other.
	 */
	public int getBackgroundStructureUniformityThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetBackgroundStructureUniformityThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setBackgroundStructureUniformityThreshold(int _value) throws FaceException {
		int status = nSetBackgroundStructureUniformityThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read back as an int with no scaling or conversion applied in Java.
	 */
	public int getDynamicRangeThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetDynamicRangeThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Any int, negative or zero included, reaches the native side as given.
	 */
	public void setDynamicRangeThreshold(int _value) throws FaceException {
		int status = nSetDynamicRangeThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Boolean flags use a boolean[] out-parameter preset to false, which the JNI layer sees as a
	 * boolean array; false is therefore what returns if the native call succeeds without writing.
	 */
	public boolean getEnableAgeEstimation() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableAgeEstimation(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Only stores the flag through the native call; no Java code links it to estimateAge, and
	 * calling one never calls the other.
	 */
	public void setEnableAgeEstimation(boolean _value) throws FaceException {
		int status = nSetEnableAgeEstimation(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Reports the native flag only; this class never consults it before calling
	 * checkBackgroundUniformity.
	 */
	public boolean getEnableBackgroundUniformityComputation() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableBackgroundUniformityComputation(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * No Java code ties this flag to checkBackgroundUniformity; the action method makes its native
	 * call whatever this is set to.
	 */
	public void setEnableBackgroundUniformityComputation(boolean _value) throws FaceException {
		int status = nSetEnableBackgroundUniformityComputation(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The flag lives only on the native side; Java keeps no cached copy, so this always asks the
	 * native instance.
	 */
	public boolean getEnableExpressionDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableExpressionDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Independent of detectExpression in Java: that method calls its native function whatever this
	 * flag holds.
	 */
	public void setEnableExpressionDetection(boolean _value) throws FaceException {
		int status = nSetEnableExpressionDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired in naming with the eye gaze limits set through setMaximumEyeGazeX and
	 * setMaximumEyeGazeY, which are separate native settings.
	 */
	public boolean getEnableEyeGazeDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableEyeGazeDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Setting this sends nothing for the gaze X and Y limits; those need their own setters.
	 */
	public void setEnableEyeGazeDetection(boolean _value) throws FaceException {
		int status = nSetEnableEyeGazeDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The companion limit is read and written through getEyeOpeningThreshold and
	 * setEyeOpeningThreshold, which are separate native calls.
	 */
	public boolean getEnableEyeOpeningDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableEyeOpeningDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Changing this flag leaves the eye opening threshold as the native side holds it; no Java
	 * code updates both.
	 */
	public void setEnableEyeOpeningDetection(boolean _value) throws FaceException {
		int status = nSetEnableEyeOpeningDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The companion limit lives in getFaceMaskThreshold; this getter reports only the on or off
	 * flag.
	 */
	public boolean getEnableFaceMaskDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableFaceMaskDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; setFaceMaskThreshold is a separate native call that this does not make.
	 */
	public void setEnableFaceMaskDetection(boolean _value) throws FaceException {
		int status = nSetEnableFaceMaskDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired in naming with getMaleThreshold; each is read from the native side independently.
	 */
	public boolean getEnableGenderEstimation() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableGenderEstimation(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; the male threshold stays whatever the native side holds.
	 */
	public void setEnableGenderEstimation(boolean _value) throws FaceException {
		int status = nSetEnableGenderEstimation(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The companion limit lives in getGlassesThreshold, and a separate one in
	 * getTintedGlassThreshold.
	 */
	public boolean getEnableGlassesDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableGlassesDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; neither glasses threshold is touched by this call.
	 */
	public void setEnableGlassesDetection(boolean _value) throws FaceException {
		int status = nSetEnableGlassesDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The companion limit lives in getHatThreshold and is read by its own native call.
	 */
	public boolean getEnableHatDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableHatDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; setHatThreshold must be called separately to change the limit.
	 */
	public void setEnableHatDetection(boolean _value) throws FaceException {
		int status = nSetEnableHatDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The companion limit lives in getMakeupThreshold and is read by its own native call.
	 */
	public boolean getEnableMakeupDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableMakeupDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; setMakeupThreshold must be called separately to change the limit.
	 */
	public void setEnableMakeupDetection(boolean _value) throws FaceException {
		int status = nSetEnableMakeupDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired in naming with getMouthOpenThreshold, which is a separate native setting.
	 */
	public boolean getEnableMouthOpeningDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableMouthOpeningDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; the mouth open threshold is untouched by this call.
	 */
	public void setEnableMouthOpeningDetection(boolean _value) throws FaceException {
		int status = nSetEnableMouthOpeningDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired in naming with the eye, nose and mouth occlusion thresholds, each read through its
	 * own getter.
	 */
	public boolean getEnableOcclusionDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableOcclusionDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; none of the three occlusion thresholds is changed by this call.
	 */
	public void setEnableOcclusionDetection(boolean _value) throws FaceException {
		int status = nSetEnableOcclusionDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Reports the native flag only; checkPhotographicQuality does not read it on the Java side.
	 */
	public boolean getEnablePhotographicQualityComputation() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnablePhotographicQualityComputation(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * No Java code ties this flag to checkPhotographicQuality; that method makes its native call
	 * regardless.
	 */
	public void setEnablePhotographicQualityComputation(boolean _value) throws FaceException {
		int status = nSetEnablePhotographicQualityComputation(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired in naming with getPadAttackSupportThreshold, a separate native int setting.
	 */
	public boolean getEnablePresentationAttackDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnablePresentationAttackDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; the attack support threshold is left as the native side holds it.
	 */
	public void setEnablePresentationAttackDetection(boolean _value) throws FaceException {
		int status = nSetEnablePresentationAttackDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The companion limit lives in getRedEyeThreshold and is read by its own native call.
	 */
	public boolean getEnableRedEyeDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableRedEyeDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; setRedEyeThreshold must be called separately to change the limit.
	 */
	public void setEnableRedEyeDetection(boolean _value) throws FaceException {
		int status = nSetEnableRedEyeDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The companion limit lives in getSmileThreshold and is read by its own native call.
	 */
	public boolean getEnableSmileDetection() throws FaceException {
		boolean[] outParam = {false};
		
		int status = nGetEnableSmileDetection(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sends only the flag; the smile threshold is untouched by this call.
	 */
	public void setEnableSmileDetection(boolean _value) throws FaceException {
		int status = nSetEnableSmileDetection(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Returned exactly as the native side reports it, with no unit conversion in Java.
	 */
	public int getEqualBrightnessThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetEqualBrightnessThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setEqualBrightnessThreshold(int _value) throws FaceException {
		int status = nSetEqualBrightnessThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The name is kept as it stands; the value is a plain int with no Java-side meaning attached.
	 */
	public int getExpressionSensibility() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetExpressionSensibility(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setExpressionSensibility(int _value) throws FaceException {
		int status = nSetExpressionSensibility(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * One of three separate occlusion thresholds, alongside the nose and mouth ones, each with its
	 * own native call.
	 */
	public int getEyeOcclusionThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetEyeOcclusionThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setEyeOcclusionThreshold(int _value) throws FaceException {
		int status = nSetEyeOcclusionThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read independently of getEnableEyeOpeningDetection; the flag's state does not change what
	 * this returns on the Java side.
	 */
	public int getEyeOpeningThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetEyeOpeningThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setEyeOpeningThreshold(int _value) throws FaceException {
		int status = nSetEyeOpeningThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The native side reports the model as an int, which FaceModel.fromValue turns back into the
	 * enum; how an int it does not know is handled is up to fromValue.
	 */
	public FaceModel getFaceDetectionModel() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetFaceDetectionModel(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return FaceModel.fromValue(outParam[0]);
	}

	public void setFaceDetectionModel(FaceModel _value) throws FaceException {
		// _value.getValue() is evaluated before the native call. A null model therefore throws
		// NullPointerException, and nothing reaches the native side.
		int status = nSetFaceDetectionModel(handle, _value.getValue());
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * A plain int setting, separate from both the detection model and the detection threshold.
	 */
	public int getFaceDetectionStrength() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetFaceDetectionStrength(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setFaceDetectionStrength(int _value) throws FaceException {
		int status = nSetFaceDetectionStrength(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Separate native setting from getFaceDetectionStrength, though both concern detection.
	 */
	public int getFaceDetectionThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetFaceDetectionThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setFaceDetectionThreshold(int _value) throws FaceException {
		int status = nSetFaceDetectionThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Decoded through the same FaceModel.fromValue as the detection model, so both settings share
	 * one enum and one int encoding.
	 */
	public FaceModel getFaceEncodingModel() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetFaceEncodingModel(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return FaceModel.fromValue(outParam[0]);
	}

	/**
	 * Sends the enum's int code, the inverse of the decoding in getFaceEncodingModel; a null model
	 * fails on getValue() before the native call.
	 */
	public void setFaceEncodingModel(FaceModel _value) throws FaceException {
		int status = nSetFaceEncodingModel(handle, _value.getValue());
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read independently of getEnableFaceMaskDetection; Java never checks the flag before
	 * returning this.
	 */
	public int getFaceMaskThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetFaceMaskThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setFaceMaskThreshold(int _value) throws FaceException {
		int status = nSetFaceMaskThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Distinct from getTintedGlassThreshold; the two are separate native settings.
	 */
	public int getGlassesThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetGlassesThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setGlassesThreshold(int _value) throws FaceException {
		int status = nSetGlassesThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read independently of getEnableHatDetection.
	 */
	public int getHatThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetHatThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setHatThreshold(int _value) throws FaceException {
		int status = nSetHatThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read independently of getEnableMakeupDetection.
	 */
	public int getMakeupThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMakeupThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setMakeupThreshold(int _value) throws FaceException {
		int status = nSetMakeupThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read and written as a plain int; nothing here ties it to getEnableGenderEstimation.
	 */
	public int getMaleThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaleThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setMaleThreshold(int _value) throws FaceException {
		int status = nSetMaleThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Each gaze axis has its own native accessor; reading X says nothing about the Y limit.
	 */
	public int getMaximumEyeGazeX() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumEyeGazeX(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setMaximumEyeGazeX(int _value) throws FaceException {
		int status = nSetMaximumEyeGazeX(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Counterpart of getMaximumEyeGazeX on the other axis.
	 */
	public int getMaximumEyeGazeY() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumEyeGazeY(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setMaximumEyeGazeY(int _value) throws FaceException {
		int status = nSetMaximumEyeGazeY(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * No Java check keeps this at or above getMinimumHeadHeightRatio; each bound goes to native
	 * code on its own.
	 */
	public int getMaximumHeadHeightRatio() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumHeadHeightRatio(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Setting a maximum below the current minimum is not caught here; only a non-success status
	 * from native code would surface it.
	 */
	public void setMaximumHeadHeightRatio(int _value) throws FaceException {
		int status = nSetMaximumHeadHeightRatio(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Counterpart of getMaximumHeadHeightRatio for width, paired with getMinimumHeadWidthRatio.
	 */
	public int getMaximumHeadWidthRatio() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumHeadWidthRatio(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * As with the height ratio, no ordering against the minimum width ratio is checked in Java.
	 */
	public void setMaximumHeadWidthRatio(int _value) throws FaceException {
		int status = nSetMaximumHeadWidthRatio(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired with getMinimumHorizontalPosition; each bound is a separate native setting.
	 */
	public int getMaximumHorizontalPosition() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumHorizontalPosition(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * The value is not compared with the minimum horizontal position before it is sent.
	 */
	public void setMaximumHorizontalPosition(int _value) throws FaceException {
		int status = nSetMaximumHorizontalPosition(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired with getMinimumIod; each is read by its own native call.
	 */
	public int getMaximumIod() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumIod(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * The value is not compared with the minimum before it is sent; order between the two is left
	 * to the native side.
	 */
	public void setMaximumIod(int _value) throws FaceException {
		int status = nSetMaximumIod(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Angles use a float[] out-parameter; the preset int literal 0 is widened to 0.0f.
	 */
	public float getMaximumPitchAngle() throws FaceException {
		float[] outParam = {0};
		
		int status = nGetMaximumPitchAngle(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * The float goes to native code unchanged, NaN and infinities included.
	 */
	public void setMaximumPitchAngle(float _value) throws FaceException {
		int status = nSetMaximumPitchAngle(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Same float handling as the pitch limit; each angle has its own native setting.
	 */
	public float getMaximumRollAngle() throws FaceException {
		float[] outParam = {0};
		
		int status = nGetMaximumRollAngle(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setMaximumRollAngle(float _value) throws FaceException {
		int status = nSetMaximumRollAngle(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired with getMinimumTrackedFaceAge; each is read by its own native call.
	 */
	public int getMaximumTrackedFaceAge() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumTrackedFaceAge(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the minimum tracked face age before it is sent.
	 */
	public void setMaximumTrackedFaceAge(int _value) throws FaceException {
		int status = nSetMaximumTrackedFaceAge(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired with getMinimumVerticalPosition; each bound is a separate native setting.
	 */
	public int getMaximumVerticalPosition() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMaximumVerticalPosition(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the minimum vertical position before it is sent.
	 */
	public void setMaximumVerticalPosition(int _value) throws FaceException {
		int status = nSetMaximumVerticalPosition(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Third of the three float angle limits, next to pitch and roll.
	 */
	public float getMaximumYawAngle() throws FaceException {
		float[] outParam = {0};
		
		int status = nGetMaximumYawAngle(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * The float goes to native code unchanged, like the other two angle limits.
	 */
	public void setMaximumYawAngle(float _value) throws FaceException {
		int status = nSetMaximumYawAngle(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Lower bound paired with getMaximumHeadHeightRatio.
	 */
	public int getMinimumHeadHeightRatio() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMinimumHeadHeightRatio(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the maximum height ratio before it is sent.
	 */
	public void setMinimumHeadHeightRatio(int _value) throws FaceException {
		int status = nSetMinimumHeadHeightRatio(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Lower bound paired with getMaximumHeadWidthRatio.
	 */
	public int getMinimumHeadWidthRatio() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMinimumHeadWidthRatio(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the maximum width ratio before it is sent.
	 */
	public void setMinimumHeadWidthRatio(int _value) throws FaceException {
		int status = nSetMinimumHeadWidthRatio(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Lower bound paired with getMaximumHorizontalPosition.
	 */
	public int getMinimumHorizontalPosition() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMinimumHorizontalPosition(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the maximum horizontal position before it is sent.
	 */
	public void setMinimumHorizontalPosition(int _value) throws FaceException {
		int status = nSetMinimumHorizontalPosition(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Lower bound paired with getMaximumIod.
	 */
	public int getMinimumIod() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMinimumIod(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the maximum before it is sent; a minimum above the maximum is not caught
	 * in Java.
	 */
	public void setMinimumIod(int _value) throws FaceException {
		int status = nSetMinimumIod(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Lower bound paired with getMaximumTrackedFaceAge.
	 */
	public int getMinimumTrackedFaceAge() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMinimumTrackedFaceAge(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the maximum tracked face age before it is sent.
	 */
	public void setMinimumTrackedFaceAge(int _value) throws FaceException {
		int status = nSetMinimumTrackedFaceAge(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Lower bound paired with getMaximumVerticalPosition.
	 */
	public int getMinimumVerticalPosition() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMinimumVerticalPosition(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Not compared with the maximum vertical position before it is sent.
	 */
	public void setMinimumVerticalPosition(int _value) throws FaceException {
		int status = nSetMinimumVerticalPosition(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * One of three occlusion thresholds; the eye and nose ones are separate native settings.
	 */
	public int getMouthOcclusionThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMouthOcclusionThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setMouthOcclusionThreshold(int _value) throws FaceException {
		int status = nSetMouthOcclusionThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Distinct from getMouthOcclusionThreshold even though both concern the mouth.
	 */
	public int getMouthOpenThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetMouthOpenThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setMouthOpenThreshold(int _value) throws FaceException {
		int status = nSetMouthOpenThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * A plain int read straight from the native instance, with no cached copy in Java.
	 */
	public int getNaturalSkinColorThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetNaturalSkinColorThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setNaturalSkinColorThreshold(int _value) throws FaceException {
		int status = nSetNaturalSkinColorThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * A plain int read straight from the native instance, with no cached copy in Java.
	 */
	public int getNoFlashReflectionThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetNoFlashReflectionThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setNoFlashReflectionThreshold(int _value) throws FaceException {
		int status = nSetNoFlashReflectionThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Distinct from getPixelationThreshold and getSharpnessThreshold; each has its own native
	 * call.
	 */
	public int getNoiseThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetNoiseThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setNoiseThreshold(int _value) throws FaceException {
		int status = nSetNoiseThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * One of three occlusion thresholds, next to the eye and mouth ones.
	 */
	public int getNoseOcclusionThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetNoseOcclusionThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setNoseOcclusionThreshold(int _value) throws FaceException {
		int status = nSetNoseOcclusionThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired in naming with getUnderExposureThreshold; both are separate native ints.
	 */
	public int getOverExposureThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetOverExposureThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setOverExposureThreshold(int _value) throws FaceException {
		int status = nSetOverExposureThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read independently of getEnablePresentationAttackDetection.
	 */
	public int getPadAttackSupportThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetPadAttackSupportThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setPadAttackSupportThreshold(int _value) throws FaceException {
		int status = nSetPadAttackSupportThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * A plain int read straight from the native instance.
	 */
	public int getPixelationThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetPixelationThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setPixelationThreshold(int _value) throws FaceException {
		int status = nSetPixelationThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * One of four float portrait settings, with the eye position ratio, IOD ratio and margin, each
	 * read by its own native call.
	 */
	public float getPortraitAspectRatio() throws FaceException {
		float[] outParam = {0};
		
		int status = nGetPortraitAspectRatio(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * The float is sent unchanged; zero or negative ratios are not rejected in Java.
	 */
	public void setPortraitAspectRatio(float _value) throws FaceException {
		int status = nSetPortraitAspectRatio(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Float out-parameter preset to 0.0f like the other portrait ratios.
	 */
	public float getPortraitEyePositionRatio() throws FaceException {
		float[] outParam = {0};
		
		int status = nGetPortraitEyePositionRatio(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sent unchanged, with no range check in Java.
	 */
	public void setPortraitEyePositionRatio(float _value) throws FaceException {
		int status = nSetPortraitEyePositionRatio(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Separate from the int IOD bounds above: this one crosses the boundary as a float.
	 */
	public float getPortraitIodRatio() throws FaceException {
		float[] outParam = {0};
		
		int status = nGetPortraitIodRatio(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sent unchanged, with no range check in Java.
	 */
	public void setPortraitIodRatio(float _value) throws FaceException {
		int status = nSetPortraitIodRatio(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * The last of the float portrait settings, read through a float[] out-parameter.
	 */
	public float getPortraitMargin() throws FaceException {
		float[] outParam = {0};
		
		int status = nGetPortraitMargin(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sent unchanged; a negative margin is not rejected in Java.
	 */
	public void setPortraitMargin(float _value) throws FaceException {
		int status = nSetPortraitMargin(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read independently of getEnableRedEyeDetection.
	 */
	public int getRedEyeThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetRedEyeThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setRedEyeThreshold(int _value) throws FaceException {
		int status = nSetRedEyeThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * A plain int read straight from the native instance.
	 */
	public int getResolutionThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetResolutionThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setResolutionThreshold(int _value) throws FaceException {
		int status = nSetResolutionThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * A plain int read straight from the native instance.
	 */
	public int getSharpnessThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetSharpnessThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setSharpnessThreshold(int _value) throws FaceException {
		int status = nSetSharpnessThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read independently of getEnableSmileDetection.
	 */
	public int getSmileThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetSmileThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setSmileThreshold(int _value) throws FaceException {
		int status = nSetSmileThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Returned as the native side reports it; Java does not relate it to the processor count of
	 * the machine.
	 */
	public int getThreadCount() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetThreadCount(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Passed through unchanged; zero and negative counts are not filtered in Java.
	 */
	public void setThreadCount(int _value) throws FaceException {
		int status = nSetThreadCount(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	public int getTintedGlassThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetTintedGlassThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setTintedGlassThreshold(int _value) throws FaceException {
		int status = nSetTintedGlassThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Paired in naming with getTrackerNmsIouThreshold; each is a separate native setting.
	 */
	public int getTrackerMatchingThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetTrackerMatchingThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setTrackerMatchingThreshold(int _value) throws FaceException {
		int status = nSetTrackerMatchingThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Read through its own native call, independent of the matching threshold.
	 */
	public int getTrackerNmsIouThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetTrackerNmsIouThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	public void setTrackerNmsIouThreshold(int _value) throws FaceException {
		int status = nSetTrackerNmsIouThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	/**
	 * Counterpart in naming to getOverExposureThreshold; the two are separate native ints.
	 */
	public int getUnderExposureThreshold() throws FaceException {
		int[] outParam = {0};
		
		int status = nGetUnderExposureThreshold(handle, outParam);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return outParam[0];
	}

	/**
	 * Sent unchanged and not compared with the over-exposure threshold.
	 */
	public void setUnderExposureThreshold(int _value) throws FaceException {
		int status = nSetUnderExposureThreshold(handle, _value);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
	// Images behaviors
	
	public void checkBackgroundUniformity(Portrait _portrait) throws FaceException {
		// Arguments are evaluated left to right, so a null portrait throws NullPointerException
		// from getHandle() before the native call; only the portrait's handle crosses into native
		// code, and nothing is returned.
		int status = nCheckBackgroundUniformity(handle, _portrait.getHandle());
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}

	public void checkGeometry(Portrait _portrait) throws FaceException {
		// Same shape as checkBackgroundUniformity: one native call on the portrait's handle,
		// success or FaceException as the only outcome.
		int status = nCheckGeometry(handle, _portrait.getHandle());
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}

	public void checkPhotographicQuality(Portrait _portrait) throws FaceException {
		// Same shape as the other checks; whether getEnablePhotographicQualityComputation is set
		// is not looked at here.
		int status = nCheckPhotographicQuality(handle, _portrait.getHandle());
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}

	/**
	 * Turns an Image into a new Portrait owned by the caller; the live-acquisition flag is
	 * forwarded unchanged.
	 */
	public Portrait createPortrait(Image _image, boolean _isLiveAcquisition) throws FaceException {
		// Created before the native call because nCreatePortrait receives the portrait's handle as
		// a target instead of returning a new one.
		Portrait newPortrait = new Portrait();
		
		int status = nCreatePortrait(handle, _image.getHandle(), _isLiveAcquisition, newPortrait.getHandle());
		// On failure the exception propagates and newPortrait is dropped without being returned.
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return newPortrait; 
	}

	public Image cropIcaoPortrait(Portrait _portrait) throws FaceException {
		// Allocated first so the native call has an image handle to write the crop into; note the
		// native argument order puts the portrait before the image.
		Image newImage = new Image();
		
		int status = nCropIcaoPortrait(handle, _portrait.getHandle(), newImage.getHandle());
		// On failure the exception propagates and newImage is dropped without being returned.
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return newImage; 
	}

	public Image cropPortrait(Portrait _portrait) throws FaceException {
		// Same steps as cropIcaoPortrait, differing only in which native crop function receives
		// the handles.
		Image newImage = new Image();
		
		int status = nCropPortrait(handle, _portrait.getHandle(), newImage.getHandle());
		// On failure the exception propagates and newImage is dropped without being returned.
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
		
		return newImage; 
	}

	/**
	 * A null portrait fails with NullPointerException before any native call, as in the other
	 * portrait actions.
	 */
	public void detectExpression(Portrait _portrait) throws FaceException {
		// The portrait handle is passed in the native parameter _portraitHandle.
		int status = nDetectExpression(handle, _portrait.getHandle());
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}

	public void estimateAge(Portrait _portrait) throws FaceException {
		// As with detectExpression, the portrait handle goes in as _portraitHandle and nothing is
		// returned.
		int status = nEstimateAge(handle, _portrait.getHandle());
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}

	/**
	 * Unlike the crop methods it allocates no new Image and returns nothing; the given image's
	 * handle and the three ints go to native code unchanged, none range-checked in Java.
	 */
	public void removeBackground(Image _image, int _backgroundColor, int _threshold, int _softness) throws FaceException {
		int status = nRemoveBackground(handle, _image.getHandle(), _backgroundColor, _threshold, _softness);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}

	/**
	 * Takes only the processor handle; because Java caches none of the settings above, their
	 * getters afterwards report whatever the native side then holds.
	 */
	public void reset() throws FaceException {
		int status = nReset(handle);
		if (status != FaceError.SUCCESS.getValue())
			throw new FaceException(status);
	}
	
    /**
     * Writes the new handle into element 0; the constructor reads it only after a SUCCESS status.
     */
    static native int nInitialize(long[] _outHandle);
    
    /**
     * Receives the handle in element 0 and may overwrite it; close() copies element 0 back
     * whatever the status.
     */
    static native int nDispose(long[] _inOutHandle);
    
	// Parameters management
	
	static native int nGetBackgroundColorUniformityThreshold(long _handle, int[] _backgroundColorUniformityThreshold);

	/**
	 * Every native accessor is static and takes the handle explicitly, so it sees no field of this
	 * object; a handle from another instance would configure that instance instead.
	 */
	static native int nSetBackgroundColorUniformityThreshold(long _handle, int _backgroundColorUniformityThreshold);
	
	static native int nGetBackgroundStructureUniformityThreshold(long _handle, int[] _backgroundStructureUniformityThreshold);

	static native int nSetBackgroundStructureUniformityThreshold(long _handle, int _backgroundStructureUniformityThreshold);
	
	static native int nGetDynamicRangeThreshold(long _handle, int[] _dynamicRangeThreshold);

	static native int nSetDynamicRangeThreshold(long _handle, int _dynamicRangeThreshold);
	
	/**
	 * The boolean[] out-parameter arrives in native code as a JNI boolean array of length one.
	 */
	static native int nGetEnableAgeEstimation(long _handle, boolean[] _enableAgeEstimation);

	static native int nSetEnableAgeEstimation(long _handle, boolean _enableAgeEstimation);
	
	static native int nGetEnableBackgroundUniformityComputation(long _handle, boolean[] _enableBackgroundUniformityComputation);

	static native int nSetEnableBackgroundUniformityComputation(long _handle, boolean _enableBackgroundUniformityComputation);
	
	static native int nGetEnableExpressionDetection(long _handle, boolean[] _enableExpressionDetection);

	static native int nSetEnableExpressionDetection(long _handle, boolean _enableExpressionDetection);
	
	static native int nGetEnableEyeGazeDetection(long _handle, boolean[] _enableEyeGazeDetection);

	static native int nSetEnableEyeGazeDetection(long _handle, boolean _enableEyeGazeDetection);
	
	static native int nGetEnableEyeOpeningDetection(long _handle, boolean[] _enableEyeOpeningDetection);

	static native int nSetEnableEyeOpeningDetection(long _handle, boolean _enableEyeOpeningDetection);
	
	static native int nGetEnableFaceMaskDetection(long _handle, boolean[] _enableFaceMaskDetection);

	static native int nSetEnableFaceMaskDetection(long _handle, boolean _enableFaceMaskDetection);
	
	static native int nGetEnableGenderEstimation(long _handle, boolean[] _enableGenderEstimation);

	static native int nSetEnableGenderEstimation(long _handle, boolean _enableGenderEstimation);
	
	static native int nGetEnableGlassesDetection(long _handle, boolean[] _enableGlassesDetection);

	static native int nSetEnableGlassesDetection(long _handle, boolean _enableGlassesDetection);
	
	static native int nGetEnableHatDetection(long _handle, boolean[] _enableHatDetection);

	static native int nSetEnableHatDetection(long _handle, boolean _enableHatDetection);
	
	static native int nGetEnableMakeupDetection(long _handle, boolean[] _enableMakeupDetection);

	static native int nSetEnableMakeupDetection(long _handle, boolean _enableMakeupDetection);
	
	static native int nGetEnableMouthOpeningDetection(long _handle, boolean[] _enableMouthOpeningDetection);

	static native int nSetEnableMouthOpeningDetection(long _handle, boolean _enableMouthOpeningDetection);
	
	static native int nGetEnableOcclusionDetection(long _handle, boolean[] _enableOcclusionDetection);

	static native int nSetEnableOcclusionDetection(long _handle, boolean _enableOcclusionDetection);
	
	static native int nGetEnablePhotographicQualityComputation(long _handle, boolean[] _enablePhotographicQualityComputation);

	static native int nSetEnablePhotographicQualityComputation(long _handle, boolean _enablePhotographicQualityComputation);
	
	static native int nGetEnablePresentationAttackDetection(long _handle, boolean[] _enablePresentationAttackDetection);

	static native int nSetEnablePresentationAttackDetection(long _handle, boolean _enablePresentationAttackDetection);
	
	static native int nGetEnableRedEyeDetection(long _handle, boolean[] _enableRedEyeDetection);

	static native int nSetEnableRedEyeDetection(long _handle, boolean _enableRedEyeDetection);
	
	static native int nGetEnableSmileDetection(long _handle, boolean[] _enableSmileDetection);

	static native int nSetEnableSmileDetection(long _handle, boolean _enableSmileDetection);
	
	static native int nGetEqualBrightnessThreshold(long _handle, int[] _equalBrightnessThreshold);

	static native int nSetEqualBrightnessThreshold(long _handle, int _equalBrightnessThreshold);
	
	static native int nGetExpressionSensibility(long _handle, int[] _expressionSensibility);

	static native int nSetExpressionSensibility(long _handle, int _expressionSensibility);
	
	static native int nGetEyeOcclusionThreshold(long _handle, int[] _eyeOcclusionThreshold);

	static native int nSetEyeOcclusionThreshold(long _handle, int _eyeOcclusionThreshold);
	
	static native int nGetEyeOpeningThreshold(long _handle, int[] _eyeOpeningThreshold);

	static native int nSetEyeOpeningThreshold(long _handle, int _eyeOpeningThreshold);
	
	/**
	 * Models cross the boundary as ints, not as FaceModel objects; the Java methods convert in
	 * both directions.
	 */
	static native int nGetFaceDetectionModel(long _handle, int[] _faceDetectionModel);

	static native int nSetFaceDetectionModel(long _handle, int _faceDetectionModel);
	
	static native int nGetFaceDetectionStrength(long _handle, int[] _faceDetectionStrength);

	static native int nSetFaceDetectionStrength(long _handle, int _faceDetectionStrength);
	
	static native int nGetFaceDetectionThreshold(long _handle, int[] _faceDetectionThreshold);

	static native int nSetFaceDetectionThreshold(long _handle, int _faceDetectionThreshold);
	
	static native int nGetFaceEncodingModel(long _handle, int[] _faceEncodingModel);

	static native int nSetFaceEncodingModel(long _handle, int _faceEncodingModel);
	
	static native int nGetFaceMaskThreshold(long _handle, int[] _faceMaskThreshold);

	static native int nSetFaceMaskThreshold(long _handle, int _faceMaskThreshold);
	
	static native int nGetGlassesThreshold(long _handle, int[] _glassesThreshold);

	static native int nSetGlassesThreshold(long _handle, int _glassesThreshold);
	
	static native int nGetHatThreshold(long _handle, int[] _hatThreshold);

	static native int nSetHatThreshold(long _handle, int _hatThreshold);
	
	static native int nGetMakeupThreshold(long _handle, int[] _makeupThreshold);

	static native int nSetMakeupThreshold(long _handle, int _makeupThreshold);
	
	static native int nGetMaleThreshold(long _handle, int[] _maleThreshold);

	static native int nSetMaleThreshold(long _handle, int _maleThreshold);
	
	static native int nGetMaximumEyeGazeX(long _handle, int[] _maximumEyeGazeX);

	static native int nSetMaximumEyeGazeX(long _handle, int _maximumEyeGazeX);
	
	static native int nGetMaximumEyeGazeY(long _handle, int[] _maximumEyeGazeY);

	static native int nSetMaximumEyeGazeY(long _handle, int _maximumEyeGazeY);
	
	static native int nGetMaximumHeadHeightRatio(long _handle, int[] _maximumHeadHeightRatio);

	static native int nSetMaximumHeadHeightRatio(long _handle, int _maximumHeadHeightRatio);
	
	static native int nGetMaximumHeadWidthRatio(long _handle, int[] _maximumHeadWidthRatio);

	static native int nSetMaximumHeadWidthRatio(long _handle, int _maximumHeadWidthRatio);
	
	static native int nGetMaximumHorizontalPosition(long _handle, int[] _maximumHorizontalPosition);

	static native int nSetMaximumHorizontalPosition(long _handle, int _maximumHorizontalPosition);
	
	static native int nGetMaximumIod(long _handle, int[] _maximumIod);

	static native int nSetMaximumIod(long _handle, int _maximumIod);
	
	/**
	 * Float settings use float[] out-parameters, the only non-int, non-boolean value type in this
	 * interface.
	 */
	static native int nGetMaximumPitchAngle(long _handle, float[] _maximumPitchAngle);

	static native int nSetMaximumPitchAngle(long _handle, float _maximumPitchAngle);
	
	static native int nGetMaximumRollAngle(long _handle, float[] _maximumRollAngle);

	static native int nSetMaximumRollAngle(long _handle, float _maximumRollAngle);
	
	static native int nGetMaximumTrackedFaceAge(long _handle, int[] _maximumTrackedFaceAge);

	static native int nSetMaximumTrackedFaceAge(long _handle, int _maximumTrackedFaceAge);
	
	static native int nGetMaximumVerticalPosition(long _handle, int[] _maximumVerticalPosition);

	static native int nSetMaximumVerticalPosition(long _handle, int _maximumVerticalPosition);
	
	static native int nGetMaximumYawAngle(long _handle, float[] _maximumYawAngle);

	static native int nSetMaximumYawAngle(long _handle, float _maximumYawAngle);
	
	static native int nGetMinimumHeadHeightRatio(long _handle, int[] _minimumHeadHeightRatio);

	static native int nSetMinimumHeadHeightRatio(long _handle, int _minimumHeadHeightRatio);
	
	static native int nGetMinimumHeadWidthRatio(long _handle, int[] _minimumHeadWidthRatio);

	static native int nSetMinimumHeadWidthRatio(long _handle, int _minimumHeadWidthRatio);
	
	static native int nGetMinimumHorizontalPosition(long _handle, int[] _minimumHorizontalPosition);

	static native int nSetMinimumHorizontalPosition(long _handle, int _minimumHorizontalPosition);
	
	static native int nGetMinimumIod(long _handle, int[] _minimumIOD);

	static native int nSetMinimumIod(long _handle, int _minimumIOD);
	
	static native int nGetMinimumTrackedFaceAge(long _handle, int[] _minimumTrackedFaceAge);

	static native int nSetMinimumTrackedFaceAge(long _handle, int _minimumTrackedFaceAge);
	
	static native int nGetMinimumVerticalPosition(long _handle, int[] _minimumVerticalPosition);

	static native int nSetMinimumVerticalPosition(long _handle, int _minimumVerticalPosition);
	
	static native int nGetMouthOcclusionThreshold(long _handle, int[] _mouthOcclusionThreshold);

	static native int nSetMouthOcclusionThreshold(long _handle, int _mouthOcclusionThreshold);
	
	static native int nGetMouthOpenThreshold(long _handle, int[] _mouthOpenThreshold);

	static native int nSetMouthOpenThreshold(long _handle, int _mouthOpenThreshold);
	
	static native int nGetNaturalSkinColorThreshold(long _handle, int[] _naturalSkinColorThreshold);

	static native int nSetNaturalSkinColorThreshold(long _handle, int _naturalSkinColorThreshold);
	
	static native int nGetNoFlashReflectionThreshold(long _handle, int[] _noFlashReflectionThreshold);

	static native int nSetNoFlashReflectionThreshold(long _handle, int _noFlashReflectionThreshold);
	
	static native int nGetNoiseThreshold(long _handle, int[] _noiseThreshold);

	static native int nSetNoiseThreshold(long _handle, int _noiseThreshold);
	
	static native int nGetNoseOcclusionThreshold(long _handle, int[] _noseOcclusionThreshold);

	static native int nSetNoseOcclusionThreshold(long _handle, int _noseOcclusionThreshold);
	
	static native int nGetOverExposureThreshold(long _handle, int[] _overExposureThreshold);

	static native int nSetOverExposureThreshold(long _handle, int _overExposureThreshold);
	
	static native int nGetPadAttackSupportThreshold(long _handle, int[] _padAttackSupportThreshold);

	static native int nSetPadAttackSupportThreshold(long _handle, int _padAttackSupportThreshold);
	
	static native int nGetPixelationThreshold(long _handle, int[] _pixelationThreshold);

	static native int nSetPixelationThreshold(long _handle, int _pixelationThreshold);
	
	static native int nGetPortraitAspectRatio(long _handle, float[] _portraitAspectRatio);

	static native int nSetPortraitAspectRatio(long _handle, float _portraitAspectRatio);
	
	static native int nGetPortraitEyePositionRatio(long _handle, float[] _portraitEyePositionRatio);

	static native int nSetPortraitEyePositionRatio(long _handle, float _portraitEyePositionRatio);
	
	static native int nGetPortraitIodRatio(long _handle, float[] _portraitIodRatio);

	static native int nSetPortraitIodRatio(long _handle, float _portraitIodRatio);
	
	static native int nGetPortraitMargin(long _handle, float[] _portraitMargin);

	static native int nSetPortraitMargin(long _handle, float _portraitMargin);
	
	static native int nGetRedEyeThreshold(long _handle, int[] _redEyeThreshold);

	static native int nSetRedEyeThreshold(long _handle, int _redEyeThreshold);
	
	static native int nGetResolutionThreshold(long _handle, int[] _resolutionThreshold);

	static native int nSetResolutionThreshold(long _handle, int _resolutionThreshold);
	
	static native int nGetSharpnessThreshold(long _handle, int[] _sharpnessThreshold);

	static native int nSetSharpnessThreshold(long _handle, int _sharpnessThreshold);
	
	static native int nGetSmileThreshold(long _handle, int[] _smileThreshold);

	static native int nSetSmileThreshold(long _handle, int _smileThreshold);
	
	static native int nGetThreadCount(long _handle, int[] _threadCount);

	static native int nSetThreadCount(long _handle, int _threadCount);
	
	static native int nGetTintedGlassThreshold(long _handle, int[] _tintedGlassThreshold);

	static native int nSetTintedGlassThreshold(long _handle, int _tintedGlassThreshold);
	
	static native int nGetTrackerMatchingThreshold(long _handle, int[] _matchingThreshold);

	static native int nSetTrackerMatchingThreshold(long _handle, int _matchingThreshold);
	
	static native int nGetTrackerNmsIouThreshold(long _handle, int[] _iouThreshold);

	static native int nSetTrackerNmsIouThreshold(long _handle, int _iouThreshold);
	
	static native int nGetUnderExposureThreshold(long _handle, int[] _underExposureThreshold);

	static native int nSetUnderExposureThreshold(long _handle, int _underExposureThreshold);
	
	// Actions
	
	static native int nCheckBackgroundUniformity(long _handle, long _portraitHandle);
	
	/**
	 * The action natives take the processor handle then the portrait handle, and return only a
	 * status.
	 */
	static native int nCheckGeometry(long _handle, long _portraitHandle);
	
	static native int nCheckPhotographicQuality(long _handle, long _portraitHandle);

	/**
	 * Argument order: processor, source image, acquisition flag, then the portrait to fill.
	 */
	static native int nCreatePortrait(long _handle, long _imageHandle, boolean _isLiveAcquisition, long _portraitHandle);
	
	/**
	 * Portrait comes before image here, the image being the target, which is the reverse of
	 * nCreatePortrait.
	 */
	static native int nCropIcaoPortrait(long _handle, long _portraitHandle, long _imageHandle);

	/**
	 * Same argument order as nCropIcaoPortrait.
	 */
	static native int nCropPortrait(long _handle, long _portraitHandle, long _imageHandle);
	
	/**
	 * Receives the portrait handle from detectExpression.
	 */
	static native int nDetectExpression(long _handle, long _portraitHandle);
	
	static native int nEstimateAge(long _handle, long _portraitHandle);

	/**
	 * The three ints arrive exactly as removeBackground received them.
	 */
	static native int nRemoveBackground(long _handle, long _imageHandle, int _backgroundColor, int _threshold, int _softness);
	
	/**
	 * Takes no argument besides the handle and returns only a status.
	 */
	static native int nReset(long _handle);

}

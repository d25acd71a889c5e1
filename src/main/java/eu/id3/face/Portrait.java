package eu.id3.face;

import java.io.Serializable;

/**
 * A class that represents a portrait containing all the attributes estimated from a given face.
 */
public class Portrait implements AutoCloseable, Serializable {
	/**
	 * Bumping this makes earlier serialized portraits unreadable; the handle is a native address,
	 * so it is transient and a deserialized portrait holds none.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * True only for portraits created by the no-arg constructor; close() releases the native
	 * object only when this is set.
	 */
	private transient boolean disposable;
	private transient long handle;

	static {
		// Runs before any native method of this class can be called, so the bindings below
		// resolve.
		FaceNative.loadLibraries();
	}

	/**
	 * Creates a default portrait.
	 */
	public Portrait() throws FaceException {
		disposable = true;
		// One-element out-parameter: on success the native side writes the new handle into
		// value[0]. Any nonzero code throws before handle is assigned.
		long[] value = new long[]{0};
		int error = nInitialize(value);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		handle = value[0];
	}

	/**
	 * Wraps a handle owned elsewhere: disposable stays false, so close() and finalize() never
	 * release it, and the owner must keep it alive while this wrapper is used. The handle is not
	 * checked.
	 */
	public Portrait(long handle) throws FaceException {
		this.handle = handle;
		this.disposable = false;
	}

	@Override
	public void close() {
		if (disposable) {
			// The handle travels in an array so nDispose can overwrite it; whatever it writes back
			// becomes the stored handle for any later call.
			long[] value = {handle};
			nDispose(value);
			handle = value[0];
		}
	}

	/**
	 * Owned portraits that are never closed are released only when the collector finalizes them,
	 * at no fixed time; call close() or use try-with-resources instead.
	 */
	@Override
	protected void finalize() {
		close();
	}

	/**
	 * Raw native handle, valid only while the owning portrait is open; other wrappers pass it to
	 * native calls.
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * Clones the portrait.
	 */
	@Override
	public Portrait clone() throws FaceException {
		// A new owned portrait is allocated first, then the native contents are copied into it. A
		// failed allocation throws FaceException, but a failed copy returns null instead of
		// throwing, so callers must check for null.
		Portrait newPortrait = new Portrait();
		int error = nCopyTo(this.handle, newPortrait.getHandle());
		if (error != FaceError.SUCCESS.getValue()) {
			newPortrait.close();
			newPortrait = null;

		}
		return newPortrait;
	}

	/**
	 * Gets the estimated age of the subject.
	 *
	 * @return The estimated age of the subject.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getAge() throws FaceException {
		// Each scalar getter below follows the same pattern: the native call writes one value into
		// element 0 and returns an error code, and anything other than SUCCESS throws.
		int[] age = new int[1];
		int error = nGetAge(handle, age);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return age[0];
	}

	/**
	 * Returns the uniformity of the background profile.
	 *
	 * @return The uniformity of the background profile.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public BackgroundUniformity getBackgroundUniformity() throws FaceException {
		// Structure results are allocated here and filled in place by the native call.
		BackgroundUniformity backgroundUniformity = new BackgroundUniformity();
		int error = nGetBackgroundUniformity(handle, backgroundUniformity);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return backgroundUniformity;
	}

	/**
	 * Gets the predominant expression of the subject's face.
	 *
	 * @return The predominant expression of the subject's face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public FaceExpression getExpression() throws FaceException {
		int[] expression = new int[1];
		int error = nGetExpression(handle, expression);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		// fromValue throws IllegalArgumentException if the native code matches no FaceExpression
		// constant.
		return FaceExpression.fromValue(expression[0]);
	}

	/**
	 * Returns the direction and state of the eyes for the face.
	 *
	 * @return The direction and state of the eyes for the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public EyeGaze getEyeGaze() throws FaceException {
		EyeGaze eyeGaze = new EyeGaze();
		int error = nGetEyeGaze(handle, eyeGaze);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return eyeGaze;
	}

	/**
	 * Returns the tracking ID of the face.
	 *
	 * @return The tracking ID of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getFaceId() throws FaceException {
		int[] faceId = new int[1];
		int error = nGetFaceId(handle, faceId);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return faceId[0];
	}

	/**
	 * Gets the face mask value.
	 *
	 * @return The face mask value.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getFaceMask() throws FaceException {
		int[] mask = new int[1];
		int error = nGetFaceMask(handle, mask);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return mask[0];
	}

	/**
	 * Gets the biometric template of the subject's face.
	 *
	 * @return The biometric template of the subject's face, or null if it does not exist.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public FaceTemplate getFaceTemplate() throws FaceException {
		// The template is allocated before the call so the native side can fill it through its
		// handle. OBJECT_DOES_NOT_EXIST means the portrait holds no template and yields null
		// rather than an exception; getImage and getTrackedFace follow the same rule.
		FaceTemplate faceTemplate = new FaceTemplate();
		int error = nGetFaceTemplate(handle, faceTemplate.getHandle());
		if (error == FaceError.OBJECT_DOES_NOT_EXIST.getValue()) {
			faceTemplate = null;
		} else if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return faceTemplate;
	}

	/**
	 * Gets the male gender value of the face.
	 *
	 * @return The male gender value of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getGenderMale() throws FaceException {
		int[] gender = new int[1];
		int error = nGetGenderMale(handle, gender);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return gender[0];
	}

	/**
	 * Gets the geometric attributes of the face.
	 *
	 * @return The geometric attributes of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public GeometricAttributes getGeometricAttributes() throws FaceException {
		GeometricAttributes geometricAttributes = new GeometricAttributes();
		int error = nGetGeometricAttributes(handle, geometricAttributes);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return geometricAttributes;
	}

	/**
	 * Gets the probability of glasses being worn by the subject's face.
	 *
	 * @return The probability of glasses being worn by the subject's face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getGlasses() throws FaceException {
		int[] glasses = new int[1];
		int error = nGetGlasses(handle, glasses);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return glasses[0];
	}

	/**
	 * Gets the probability of a hat being worn by the subject's face.
	 *
	 * @return Return the probability of a hat being worn by the subject's face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getHat() throws FaceException {
		int[] hat = new int[1];
		int error = nGetHat(handle, hat);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return hat[0];
	}

	/**
	 * Gets the image used during the operation.
	 *
	 * @return The image used during the operation, or null if it does not exist.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public Image getImage() throws FaceException {
		Image image = new Image();
		int error = nGetImage(handle, image.getHandle());
		if (error == FaceError.OBJECT_DOES_NOT_EXIST.getValue()) {
			image = null;
		} else if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return image;
	}

	/**
	 * Gets the center of the affine transformation.
	 *
	 * @return The center of the image transformation.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public Point getImageCenter() throws FaceException {
		Point point = new Point();
		int error = nGetImageCenter(handle, point);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return point;
	}

	/**
	 * Gets the scale transformation of the last image transformation.
	 *
	 * @return The scale transformation of the last image transformation.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public float getImageScale() throws FaceException {
		float[] scale = new float[1];
		int error = nGetImageScale(handle, scale);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return scale[0];
	}

	/**
	 * Gets the translation transformation of the last image transformation.
	 *
	 * @return The translation transformation of the last image transformation.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public Point getImageTranslation() throws FaceException {
		Point point = new Point();
		int error = nGetImageTranslation(handle, point);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return point;
	}

	/**
	 * Gets the list of landmarks of the face.
	 *
	 * @return The list of landmarks of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public PointList getLandmarks() throws FaceException {
		PointList list = new PointList();
		// The native side fills the list through its handle; the list is returned even when it is
		// empty.
		int error = nGetLandmarks(handle, list.getHandle());
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return list;
	}

	/**
	 * Returns the openness of the left eye.
	 *
	 * @return The openness of the left eye.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getLeftEyeOpening() throws FaceException {
		int[] leftEyeOpening = new int[1];
		int error = nGetLeftEyeOpening(handle, leftEyeOpening);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return leftEyeOpening[0];
	}

	/**
	 * Returns the visibility of the left eye of a face.
	 *
	 * @return The visibility of the left eye of a face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getLeftEyeVisibility() throws FaceException {
		int[] leftEyeVisibility = new int[1];
		int error = nGetLeftEyeVisibility(handle, leftEyeVisibility);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return leftEyeVisibility[0];
	}

	/**
	 * Returns the probability of makeup applied to the subject's face.
	 *
	 * @return The probability of makeup applied to the subject's face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getMakeup() throws FaceException {
		int[] makeup = new int[1];
		int error = nGetMakeup(handle, makeup);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return makeup[0];
	}

	/**
	 * Returns the openness of the mouth.
	 *
	 * @return The openness of the mouth.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getMouthOpening() throws FaceException {
		int[] mouthOpening = new int[1];
		int error = nGetMouthOpening(handle, mouthOpening);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return mouthOpening[0];
	}

	/**
	 * Returns the visibility of the mouth area of the face.
	 *
	 * @return The visibility of the mouth area of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getMouthVisibility() throws FaceException {
		int[] mouthVisibility = new int[1];
		int error = nGetMouthVisibility(handle, mouthVisibility);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return mouthVisibility[0];
	}

	/**
	 * Returns the visibility of the nose area of the face.
	 *
	 * @return The visibility of the nose area of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getNoseVisibility() throws FaceException {
		int[] noseVisibility = new int[1];
		int error = nGetNoseVisibility(handle, noseVisibility);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return noseVisibility[0];
	}

	/**
	 * Returns the PAD status of the face.
	 *
	 * @return The PAD status of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public PadStatus getPadStatus() throws FaceException {
		int[] padStatus = new int[1];
		int error = nGetPadStatus(handle, padStatus);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		// Unknown native codes throw IllegalArgumentException from fromValue.
		return PadStatus.fromValue(padStatus[0]);
	}

	/**
	 * Gets the photographic attributes of the face.
	 *
	 * @return The photographic attributes of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public PhotographicAttributes getPhotographicAttributes() throws FaceException {
		PhotographicAttributes photographicAttributes = new PhotographicAttributes();
		int error = nGetPhotographicAttributes(handle, photographicAttributes);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return photographicAttributes;
	}

	/**
	 * Gets the pose of the face.
	 *
	 * @return The pose of the face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public FacePose getPose() throws FaceException {
		FacePose facePose = new FacePose();
		int error = nGetPose(handle, facePose);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return facePose;
	}

	/**
	 * Returns the portrait quality attributes.
	 *
	 * @return The portrait quality attributes.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public PortraitQualityAttributes getQualityAttributes() throws FaceException {
		PortraitQualityAttributes quality = new PortraitQualityAttributes();
		int error = nGetQualityAttributes(handle, quality);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return quality;
	}

	/**
	 * Returns the quality score of the estimation.
	 *
	 * @return The quality score of the estimation.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getQualityScore() throws FaceException {
		int[] qualityScore = new int[1];
		int error = nGetQualityScore(handle, qualityScore);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return qualityScore[0];
	}


	/**
	 * Returns the openness of the right eye.
	 *
	 * @return The openness of the right eye.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getRightEyeOpening() throws FaceException {
		int[] rightEyeOpening = new int[1];
		int error = nGetRightEyeOpening(handle, rightEyeOpening);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return rightEyeOpening[0];
	}


	/**
	 * Returns the visibility of the right eye of a face.
	 *
	 * @return The visibility of the right eye of a face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getRightEyeVisibility() throws FaceException {
		int[] rightEyeVisibility = new int[1];
		int error = nGetRightEyeVisibility(handle, rightEyeVisibility);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return rightEyeVisibility[0];
	}


	/**
	 * Returns the intensity of the smile on the subject's face.
	 *
	 * @return The intensity of the smile on the subject's face.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public int getSmile() throws FaceException {
		int[] smile = new int[1];
		int error = nGetSmile(handle, smile);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return smile[0];
	}


	/**
	 * Returns the status of the portrait.
	 *
	 * @return The status of the portrait.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public PortraitStatus getStatus() throws FaceException {
		int[] status = new int[1];
		int error = nGetStatus(handle, status);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		// Unknown native codes throw IllegalArgumentException from fromValue.
		return PortraitStatus.fromValue(status[0]);
	}

	/**
	 * Gets the subject position.
	 *
	 * @return The subject position.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public SubjectPosition getSubjectPosition() throws FaceException {
		int[] subjectPosition = new int[1];
		int error = nGetSubjectPosition(handle, subjectPosition);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		// Unknown native codes throw IllegalArgumentException from fromValue.
		return SubjectPosition.fromValue(subjectPosition[0]);
	}

	/**
	 * Returns the tracked face related to the face.
	 *
	 * @return The tracked face related to the face, or null if it does not exist.
	 * @throws FaceException If an error occurred during the extraction process.
	 */
	public TrackedFace getTrackedFace() throws FaceException {
		TrackedFace trackedFace = new TrackedFace();
		int error = nGetTrackedFace(handle, trackedFace.getHandle());
		if (error == FaceError.OBJECT_DOES_NOT_EXIST.getValue()) {
			trackedFace = null;
		} else if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
		return trackedFace;
	}

	/**
	 * Clears the portrait.
	 *
	 * @throws FaceException If an error occurred during the cleaning process.
	 */
	public void clear() throws FaceException {
		// Clears the native content in place; the handle and its ownership stay unchanged.
		int error = nClear(handle);
		if (error != FaceError.SUCCESS.getValue()) {
			throw new FaceException(error);
		}
	}

	/**
	 * Every binding returns an int error code; results come back through one-element arrays,
	 * handles of pre-allocated wrappers or structure objects.
	 */
	static native int nInitialize(long[] portrait);

	/**
	 * Takes an array so the stored handle can be rewritten after release.
	 */
	static native int nDispose(long[] portrait);

	static native int nGetImage(long portrait, long image);

	static native int nGetTrackedFace(long portrait, long trackedFace);

	static native int nGetQualityScore(long portrait, int[] qualityScore);

	static native int nGetQualityAttributes(long portrait, PortraitQualityAttributes attributes);

	static native int nGetStatus(long portrait, int[] portraitStatus);

	static native int nGetSubjectPosition(long portrait, int[] subjectPosition);

	static native int nGetPadStatus(long portrait, int[] padStatus);

	static native int nGetFaceId(long portrait, int[] faceId);

	static native int nGetLandmarks(long portrait, long landmarks);

	static native int nGetFaceTemplate(long portrait, long faceTemplate);

	static native int nGetPose(long portrait, FacePose facePose);

	static native int nGetImageScale(long portrait, float[] scale);

	static native int nGetImageTranslation(long portrait, Point translation);

	static native int nGetImageCenter(long portrait, Point center);

	static native int nGetFaceMask(long portrait, int[] faceMask);

	static native int nGetAge(long portrait, int[] age);

	static native int nGetGenderMale(long portrait, int[] genderMale);

	static native int nGetSmile(long portrait, int[] smile);

	static native int nGetMouthOpening(long portrait, int[] mouthOpen);

	static native int nGetLeftEyeOpening(long portrait, int[] leftEyeOpen);

	static native int nGetRightEyeOpening(long portrait, int[] rightEyeOpen);

	static native int nGetNoseVisibility(long portrait, int[] noseVisibility);

	static native int nGetMouthVisibility(long portrait, int[] mouthVisibility);

	static native int nGetLeftEyeVisibility(long portrait, int[] leftEyeVisibility);

	static native int nGetRightEyeVisibility(long portrait, int[] rightEyeVisibility);

	static native int nGetGlasses(long portrait, int[] glasses);

	static native int nGetEyeGaze(long portrait, EyeGaze eyeGaze);

	static native int nGetExpression(long portrait, int[] expression);

	static native int nGetMakeup(long portrait, int[] makeup);

	static native int nGetBackgroundUniformity(long portrait, BackgroundUniformity backgroundUniformity);

	static native int nGetHat(long portrait, int[] hat);

	static native int nClear(long portrait);

	static native int nCopyTo(long originalPortrait, long destPortrait);

	static native int nGetGeometricAttributes(long portrait, GeometricAttributes geometricAttributes);

	static native int nGetPhotographicAttributes(long portrait, PhotographicAttributes photographicAttributes);
}

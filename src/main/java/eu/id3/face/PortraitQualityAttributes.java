/*
 * Holds the portrait quality checks as a flat, mutable record of 29 public int fields that compare
 * by value. Portrait.getQualityAttributes builds one with the no-argument constructor, passes it
 * with the portrait handle to its native getter, and returns that same instance once the call
 * reports success. The other two constructors build a record from explicit values or from an
 * existing record. equals and hashCode both cover all 29 fields, so two records with the same
 * values behave as the same key in collections. A new field has to be added to both filling
 * constructors, equals and hashCode together, or copies and comparisons will leave it out.
 */
package eu.id3.face;

import java.util.Objects;

public class PortraitQualityAttributes {

    /**
     * Nothing in this class limits the range of these ints or gives them a meaning; it only
     * stores, copies and compares them, and callers read and write them directly.
     */
    public int
            mouthClosed,
            imageColoured,
            brightnessBalanced,
            poseFrontal,
            dynamicRange,
            headHeightCorrect,
            headWidthCorrect,
            headHorizontalPositionCorrect,
            headVerticalPositionCorrect,
            imageResolutionCorrect,
            imageSharp,
            skinColorNatural,
            expressionNeutral,
            noFlashReflection,
            noGlasses,
            noHat,
            noNoise,
            noOverExposure,
            noPixelation,
            noRedEye,
            noSmile,
            noUnderExposure,
            eyesOpen,
            lookStraight,
            backgroundUniform,
            leftEyeVisible,
            rightEyeVisible,
            mouthVisible,
            noseVisible;

    /**
     * Leaves every field at zero, Java's default for int; Portrait.getQualityAttributes relies on
     * this argument-free constructor to create the instance it hands to native code, so removing
     * or changing its signature breaks that call.
     */
    public PortraitQualityAttributes() {
    }

    /**
     * Arguments are bound by position in field declaration order; because all 29 are ints,
     * swapping two arguments at a call site still compiles and stores the values under the wrong
     * names.
     */
    public PortraitQualityAttributes(
            int mouthClosed,
            int imageColoured,
            int brightnessBalanced,
            int poseFrontal,
            int dynamicRange,
            int headHeightCorrect,
            int headWidthCorrect,
            int headHorizontalPositionCorrect,
            int headVerticalPositionCorrect,
            int imageResolutionCorrect,
            int imageSharp,
            int skinColorNatural,
            int expressionNeutral,
            int noFlashReflection,
            int noGlasses,
            int noHat,
            int noNoise,
            int noOverExposure,
            int noPixelation,
            int noRedEye,
            int noSmile,
            int noUnderExposure,
            int eyesOpen,
            int lookStraight,
            int backgroundUniform,
            int leftEyeVisible,
            int rightEyeVisible,
            int mouthVisible,
            int noseVisible) {
        this.mouthClosed = mouthClosed;
        this.imageColoured = imageColoured;
        this.brightnessBalanced = brightnessBalanced;
        this.poseFrontal = poseFrontal;
        this.dynamicRange = dynamicRange;
        this.headHeightCorrect = headHeightCorrect;
        this.headWidthCorrect = headWidthCorrect;
        this.headHorizontalPositionCorrect = headHorizontalPositionCorrect;
        this.headVerticalPositionCorrect = headVerticalPositionCorrect;
        this.imageResolutionCorrect = imageResolutionCorrect;
        this.imageSharp = imageSharp;
        this.skinColorNatural = skinColorNatural;
        this.expressionNeutral = expressionNeutral;
        this.noFlashReflection = noFlashReflection;
        this.noGlasses = noGlasses;
        this.noHat = noHat;
        this.noNoise = noNoise;
        this.noOverExposure = noOverExposure;
        this.noPixelation = noPixelation;
        this.noRedEye = noRedEye;
        this.noSmile = noSmile;
        this.noUnderExposure = noUnderExposure;
        this.eyesOpen = eyesOpen;
        this.lookStraight = lookStraight;
        this.backgroundUniform = backgroundUniform;
        this.leftEyeVisible = leftEyeVisible;
        this.rightEyeVisible = rightEyeVisible;
        this.mouthVisible = mouthVisible;
        this.noseVisible = noseVisible;
    }

    /**
     * Gives an independent copy because every field is a primitive, so later writes to either
     * object do not show in the other; a null argument throws NullPointerException at the first
     * field read.
     */
    public PortraitQualityAttributes(PortraitQualityAttributes other) {
        this.mouthClosed = other.mouthClosed;
        this.imageColoured = other.imageColoured;
        this.brightnessBalanced = other.brightnessBalanced;
        this.poseFrontal = other.poseFrontal;
        this.dynamicRange = other.dynamicRange;
        this.headHeightCorrect = other.headHeightCorrect;
        this.headWidthCorrect = other.headWidthCorrect;
        this.headHorizontalPositionCorrect = other.headHorizontalPositionCorrect;
        this.headVerticalPositionCorrect = other.headVerticalPositionCorrect;
        this.imageResolutionCorrect = other.imageResolutionCorrect;
        this.imageSharp = other.imageSharp;
        this.skinColorNatural = other.skinColorNatural;
        this.expressionNeutral = other.expressionNeutral;
        this.noFlashReflection = other.noFlashReflection;
        this.noGlasses = other.noGlasses;
        this.noHat = other.noHat;
        this.noNoise = other.noNoise;
        this.noOverExposure = other.noOverExposure;
        this.noPixelation = other.noPixelation;
        this.noRedEye = other.noRedEye;
        this.noSmile = other.noSmile;
        this.noUnderExposure = other.noUnderExposure;
        this.eyesOpen = other.eyesOpen;
        this.lookStraight = other.lookStraight;
        this.backgroundUniform = other.backgroundUniform;
        this.leftEyeVisible = other.leftEyeVisible;
        this.rightEyeVisible = other.rightEyeVisible;
        this.mouthVisible = other.mouthVisible;
        this.noseVisible = other.noseVisible;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check; an
        // instance of a subclass with the same field values also compares equal.
        if (!(obj instanceof PortraitQualityAttributes)) {
            return false;
        }
        PortraitQualityAttributes other = (PortraitQualityAttributes) obj;
        // Compares all 29 fields with ==, stopping at the first mismatch; this field set must
        // match the one hashed in hashCode so that equal objects always produce equal hashes.
        return  mouthClosed                == other.mouthClosed                &&
                imageColoured              == other.imageColoured              &&
                brightnessBalanced         == other.brightnessBalanced         &&
                poseFrontal                == other.poseFrontal                &&
                dynamicRange               == other.dynamicRange               &&
                headHeightCorrect          == other.headHeightCorrect          &&
                headWidthCorrect           == other.headWidthCorrect           &&
                headHorizontalPositionCorrect == other.headHorizontalPositionCorrect  &&
                headVerticalPositionCorrect   == other.headVerticalPositionCorrect    &&
                imageResolutionCorrect     == other.imageResolutionCorrect     &&
                imageSharp                 == other.imageSharp                 &&
                skinColorNatural           == other.skinColorNatural           &&
                expressionNeutral          == other.expressionNeutral          &&
                noFlashReflection          == other.noFlashReflection          &&
                noGlasses                  == other.noGlasses                  &&
                noHat                      == other.noHat                      &&
                noNoise                    == other.noNoise                    &&
                noOverExposure             == other.noOverExposure             &&
                noPixelation               == other.noPixelation               &&
                noRedEye                   == other.noRedEye                   &&
                noSmile                    == other.noSmile                    &&
                noUnderExposure            == other.noUnderExposure            &&
                eyesOpen                   == other.eyesOpen                   &&
                lookStraight               == other.lookStraight               &&
                backgroundUniform          == other.backgroundUniform          &&
                leftEyeVisible             == other.leftEyeVisible             &&
                rightEyeVisible            == other.rightEyeVisible            &&
                mouthVisible               == other.mouthVisible               &&
                noseVisible                == other.noseVisible;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the 29 values into an array and combines them in this order, so the
        // result depends only on field values; since the fields are public and mutable, changing
        // one after the object is stored in a HashSet or used as a HashMap key leaves it filed
        // under its old hash.
        return Objects.hash(mouthClosed, imageColoured, brightnessBalanced, poseFrontal, dynamicRange, headHeightCorrect, headWidthCorrect, headHorizontalPositionCorrect, headVerticalPositionCorrect, imageResolutionCorrect, imageSharp, skinColorNatural, expressionNeutral, noFlashReflection, noGlasses, noHat, noNoise, noOverExposure, noPixelation, noRedEye, noSmile, noUnderExposure, eyesOpen, lookStraight, backgroundUniform, leftEyeVisible, rightEyeVisible, mouthVisible, noseVisible);
    }
}

/*
 * Holds 39 int settings of the fingerprint chip and carries them across a Binder as a Parcel of 39
 * bare ints, with no tags or lengths. writeToParcel puts the fields out one by one, and CREATOR
 * hands the Parcel to the private constructor, which takes them back in the same sequence. A
 * reader built against a different field list would therefore shift every value after the first
 * difference. The copy constructor duplicates an instance field by field. Nothing here checks or
 * clamps a value, so whatever the sender wrote is what the receiver gets.
 */
package com.ralmetro.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chip configuration that the daemon reports for command 5. Parcelable in the positional
 * style of GFDelmarConfig: the Parcel constructor reads the fields in the order writeToParcel
 * writes them.
 */
public class GFConfig implements Parcelable {
    /**
     * The Parcelable contract finds this field by name when unparcelling, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<GFConfig> CREATOR = new Creator<GFConfig>() {
        public GFConfig createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which reads from the Parcel's current
            // position onward.
            return new GFConfig(source);
        }

        // Only allocates the array; its slots stay null until the caller fills them.
        public GFConfig[] newArray(int size) {
            return new GFConfig[size];
        }
    };
    /**
     * Starts at the library's unknown-chip constant rather than 0, so an instance never filled
     * from the daemon reads as an unknown chip instead of as some real chip type.
     */
    public int mChipType = Constants.GF_CHIP_UNKNOWN;
    /**
     * Same reasoning as the chip type: a fresh instance reports the unknown series constant.
     */
    public int mChipSeries = Constants.GF_UNKNOWN_SERIES;
    /**
     * From here on, the no-argument constructor leaves each field at Java's default of 0.
     */
    public int mMaxFingers;
    public int mMaxFingersPerUser;
    public int mSupportKeyMode;
    public int mSupportFFMode;
    public int mSupportPowerKeyFeature;
    public int mForbiddenUntrustedEnroll;
    public int mForbiddenEnrollDuplicateFingers;
    public int mSupportBioAssay;
    public int mSupportPerformanceDump;
    public int mSupportNavMode;
    /**
     * Plain ints with no unit recorded in this class; any unit or range comes from whoever fills
     * them.
     */
    public int mNavDoubleClickTime;
    public int mNavLongPressTime;
    public int mEnrollingMinTemplates;
    public int mValidImageQualityThreshold;
    public int mValidImageAreaThreshold;
    public int mDuplicateFingerOverlayScore;
    public int mIncreaseRateBetweenStitchInfo;
    public int mScreenOnAuthenticateFailRetryCount;
    public int mScreenOffAuthenticateFailRetryCount;
    public int mScreenOnValidTouchFrameThreshold;
    public int mScreenOffValidTouchFrameThreshold;
    public int mImageQualityThresholdForMistakeTouch;
    public int mAuthenticateOrder;
    public int mReissueKeyDownWhenEntryFfMode;
    public int mReissueKeyDownWhenEntryImageMode;
    public int mSupportSensorBrokenCheck;
    public int mBrokenPixelThresholdForDisableSensor;
    public int mBrokenPixelThresholdForDisableStudy;
    public int mBadPointTestMaxFrameNumber;
    public int mReportKeyEventOnlyEnrollAuthenticate;
    public int mRequireDownAndUpInPairsForImageMode;
    public int mRequireDownAndUpInPairsForFFMode;
    public int mRequireDownAndUpInPairsForKeyMode;
    public int mRequireDownAndUpInPairsForNavMode;
    public int mSupportSetSpiSpeedInTEE;
    public int mSupportFrrAnalysis;
    public int mTemplateUpdateSaveThreshold;

    /**
     * Gives the two unknown defaults above and zeros elsewhere; callers then fill the public
     * fields directly.
     */
    public GFConfig() {
    }

    /**
     * Each field is a primitive int, so assigning them one by one yields a fully independent copy.
     * A field added to the class must be added here as well, or copies silently keep its default.
     * A null argument throws NullPointerException on the first read.
     */
    public GFConfig(GFConfig config) {
        this.mChipType = config.mChipType;
        this.mChipSeries = config.mChipSeries;
        this.mMaxFingers = config.mMaxFingers;
        this.mMaxFingersPerUser = config.mMaxFingersPerUser;
        this.mSupportKeyMode = config.mSupportKeyMode;
        this.mSupportFFMode = config.mSupportFFMode;
        this.mSupportPowerKeyFeature = config.mSupportPowerKeyFeature;
        this.mForbiddenUntrustedEnroll = config.mForbiddenUntrustedEnroll;
        this.mForbiddenEnrollDuplicateFingers = config.mForbiddenEnrollDuplicateFingers;
        this.mSupportBioAssay = config.mSupportBioAssay;
        this.mSupportPerformanceDump = config.mSupportPerformanceDump;
        this.mSupportNavMode = config.mSupportNavMode;
        this.mNavDoubleClickTime = config.mNavDoubleClickTime;
        this.mNavLongPressTime = config.mNavLongPressTime;
        this.mEnrollingMinTemplates = config.mEnrollingMinTemplates;
        this.mValidImageQualityThreshold = config.mValidImageQualityThreshold;
        this.mValidImageAreaThreshold = config.mValidImageAreaThreshold;
        this.mDuplicateFingerOverlayScore = config.mDuplicateFingerOverlayScore;
        this.mIncreaseRateBetweenStitchInfo = config.mIncreaseRateBetweenStitchInfo;
        this.mScreenOnAuthenticateFailRetryCount = config.mScreenOnAuthenticateFailRetryCount;
        this.mScreenOffAuthenticateFailRetryCount = config.mScreenOffAuthenticateFailRetryCount;
        this.mScreenOnValidTouchFrameThreshold = config.mScreenOnValidTouchFrameThreshold;
        this.mScreenOffValidTouchFrameThreshold = config.mScreenOffValidTouchFrameThreshold;
        this.mImageQualityThresholdForMistakeTouch = config.mImageQualityThresholdForMistakeTouch;
        this.mAuthenticateOrder = config.mAuthenticateOrder;
        this.mReissueKeyDownWhenEntryFfMode = config.mReissueKeyDownWhenEntryFfMode;
        this.mReissueKeyDownWhenEntryImageMode = config.mReissueKeyDownWhenEntryImageMode;
        this.mSupportSensorBrokenCheck = config.mSupportSensorBrokenCheck;
        this.mBrokenPixelThresholdForDisableSensor = config.mBrokenPixelThresholdForDisableSensor;
        this.mBrokenPixelThresholdForDisableStudy = config.mBrokenPixelThresholdForDisableStudy;
        this.mBadPointTestMaxFrameNumber = config.mBadPointTestMaxFrameNumber;
        this.mReportKeyEventOnlyEnrollAuthenticate = config.mReportKeyEventOnlyEnrollAuthenticate;
        this.mRequireDownAndUpInPairsForImageMode = config.mRequireDownAndUpInPairsForImageMode;
        this.mRequireDownAndUpInPairsForFFMode = config.mRequireDownAndUpInPairsForFFMode;
        this.mRequireDownAndUpInPairsForKeyMode = config.mRequireDownAndUpInPairsForKeyMode;
        this.mRequireDownAndUpInPairsForNavMode = config.mRequireDownAndUpInPairsForNavMode;
        this.mSupportSetSpiSpeedInTEE = config.mSupportSetSpiSpeedInTEE;
        this.mSupportFrrAnalysis = config.mSupportFrrAnalysis;
        this.mTemplateUpdateSaveThreshold = config.mTemplateUpdateSaveThreshold;
    }

    /**
     * Reachable only through CREATOR. It reads exactly 39 ints in the order writeToParcel writes
     * them, so any field added, removed or moved must change both methods at the same position.
     */
    private GFConfig(Parcel in) {
        // The first int of the payload is taken as the chip type purely by its position; nothing
        // in the data names it.
        this.mChipType = in.readInt();
        this.mChipSeries = in.readInt();
        this.mMaxFingers = in.readInt();
        this.mMaxFingersPerUser = in.readInt();
        this.mSupportKeyMode = in.readInt();
        this.mSupportFFMode = in.readInt();
        this.mSupportPowerKeyFeature = in.readInt();
        this.mForbiddenUntrustedEnroll = in.readInt();
        this.mForbiddenEnrollDuplicateFingers = in.readInt();
        this.mSupportBioAssay = in.readInt();
        this.mSupportPerformanceDump = in.readInt();
        this.mSupportNavMode = in.readInt();
        this.mNavDoubleClickTime = in.readInt();
        this.mNavLongPressTime = in.readInt();
        this.mEnrollingMinTemplates = in.readInt();
        this.mValidImageQualityThreshold = in.readInt();
        this.mValidImageAreaThreshold = in.readInt();
        this.mDuplicateFingerOverlayScore = in.readInt();
        this.mIncreaseRateBetweenStitchInfo = in.readInt();
        this.mScreenOnAuthenticateFailRetryCount = in.readInt();
        this.mScreenOffAuthenticateFailRetryCount = in.readInt();
        this.mScreenOnValidTouchFrameThreshold = in.readInt();
        this.mScreenOffValidTouchFrameThreshold = in.readInt();
        this.mImageQualityThresholdForMistakeTouch = in.readInt();
        this.mAuthenticateOrder = in.readInt();
        this.mReissueKeyDownWhenEntryFfMode = in.readInt();
        this.mReissueKeyDownWhenEntryImageMode = in.readInt();
        this.mSupportSensorBrokenCheck = in.readInt();
        this.mBrokenPixelThresholdForDisableSensor = in.readInt();
        this.mBrokenPixelThresholdForDisableStudy = in.readInt();
        this.mBadPointTestMaxFrameNumber = in.readInt();
        this.mReportKeyEventOnlyEnrollAuthenticate = in.readInt();
        this.mRequireDownAndUpInPairsForImageMode = in.readInt();
        this.mRequireDownAndUpInPairsForFFMode = in.readInt();
        this.mRequireDownAndUpInPairsForKeyMode = in.readInt();
        this.mRequireDownAndUpInPairsForNavMode = in.readInt();
        this.mSupportSetSpiSpeedInTEE = in.readInt();
        this.mSupportFrrAnalysis = in.readInt();
        // This is the last of the 39 reads; anything after it in the Parcel is left for the
        // caller.
        this.mTemplateUpdateSaveThreshold = in.readInt();
    }

    /**
     * Returns 0 because the object carries only ints and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, so the output is the same whether or not the object is a return value.
     * Each writeInt takes 4 bytes, so one instance adds 156 bytes (39 × 4) to the Parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mChipType);
        dest.writeInt(this.mChipSeries);
        dest.writeInt(this.mMaxFingers);
        dest.writeInt(this.mMaxFingersPerUser);
        dest.writeInt(this.mSupportKeyMode);
        dest.writeInt(this.mSupportFFMode);
        dest.writeInt(this.mSupportPowerKeyFeature);
        dest.writeInt(this.mForbiddenUntrustedEnroll);
        dest.writeInt(this.mForbiddenEnrollDuplicateFingers);
        dest.writeInt(this.mSupportBioAssay);
        dest.writeInt(this.mSupportPerformanceDump);
        dest.writeInt(this.mSupportNavMode);
        dest.writeInt(this.mNavDoubleClickTime);
        dest.writeInt(this.mNavLongPressTime);
        dest.writeInt(this.mEnrollingMinTemplates);
        dest.writeInt(this.mValidImageQualityThreshold);
        dest.writeInt(this.mValidImageAreaThreshold);
        dest.writeInt(this.mDuplicateFingerOverlayScore);
        dest.writeInt(this.mIncreaseRateBetweenStitchInfo);
        dest.writeInt(this.mScreenOnAuthenticateFailRetryCount);
        dest.writeInt(this.mScreenOffAuthenticateFailRetryCount);
        dest.writeInt(this.mScreenOnValidTouchFrameThreshold);
        dest.writeInt(this.mScreenOffValidTouchFrameThreshold);
        dest.writeInt(this.mImageQualityThresholdForMistakeTouch);
        dest.writeInt(this.mAuthenticateOrder);
        dest.writeInt(this.mReissueKeyDownWhenEntryFfMode);
        dest.writeInt(this.mReissueKeyDownWhenEntryImageMode);
        dest.writeInt(this.mSupportSensorBrokenCheck);
        dest.writeInt(this.mBrokenPixelThresholdForDisableSensor);
        dest.writeInt(this.mBrokenPixelThresholdForDisableStudy);
        dest.writeInt(this.mBadPointTestMaxFrameNumber);
        dest.writeInt(this.mReportKeyEventOnlyEnrollAuthenticate);
        dest.writeInt(this.mRequireDownAndUpInPairsForImageMode);
        dest.writeInt(this.mRequireDownAndUpInPairsForFFMode);
        dest.writeInt(this.mRequireDownAndUpInPairsForKeyMode);
        dest.writeInt(this.mRequireDownAndUpInPairsForNavMode);
        dest.writeInt(this.mSupportSetSpiSpeedInTEE);
        dest.writeInt(this.mSupportFrrAnalysis);
        // Must stay the final write, to match the final read in the Parcel constructor.
        dest.writeInt(this.mTemplateUpdateSaveThreshold);
    }
}

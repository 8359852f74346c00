/*
 * Holds the fingerprint sensor configuration as a set of public mutable fields and lets it cross
 * process boundaries as an Android Parcelable. Three constructors fill it: the no-argument one
 * sets defaults, the copy constructor duplicates another instance, and the private Parcel
 * constructor rebuilds one from a stream. CREATOR is how the Parcel framework reaches that private
 * constructor. writeToParcel and the Parcel constructor must visit the fields in the same
 * sequence, because a Parcel is read back by position, not by name. Arrays are sized from
 * Constants limits and are always transferred in full, whatever count fields say.
 */
package com.ralmetro.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public class GFDelmarConfig implements Parcelable {
    /**
     * The Android Parcel machinery looks up this static CREATOR field by name to unmarshal
     * instances, so it must stay public, static and named exactly CREATOR.
     */
    public static final Creator<GFDelmarConfig> CREATOR = new Creator<GFDelmarConfig>() {
        public GFDelmarConfig createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which consumes values in the order
            // writeToParcel produced them.
            return new GFDelmarConfig(source);
        }

        public GFDelmarConfig[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; no configs are
            // created here.
            return new GFDelmarConfig[size];
        }
    };
    /**
     * Callers read and assign these fields directly, with no getters or validation. Any field
     * added here must also be handled in all three constructors and in writeToParcel, or it is
     * silently lost on copy or transfer.
     */
    public int mAuthMainBackgroundColor;
    public float mAuthSensorIndicatorHeight;
    public float mAuthSensorIndicatorWidth;
    public int mBindingSensorHeight;
    public int mBindingSensorWidth;
    public int mCaliMode;
    public boolean mCountDirtyPartial;
    public int mFakeFlag;
    public float mFingerDownThreshold;
    public int mGHBMFlag;
    public float mEnrollSensorIndicatorWidth;
    public float mEnrollSensorIndicatorHeight;
    public float mExptimeOfConfig;
    public int mIsLBMode;
    public int mIsLhbm;
    public float mLightAreaRadius;
    public int mLightStableDelay;
    public int mLocationCircleCenterOffset;
    public int mMainBackgroundColor;
    public boolean mMultiFingerAuth;
    public int mOpticalType;
    public float mShiftEnrollX;
    public float mShiftEnrollY;
    public boolean mShowStableIcon;
    public int mSpotOffsetX;
    /**
     * The constructors allocate both sub arrays with Constants.MAX_SUB_COUNT entries, and the copy
     * and parcel code index them up to that length.
     */
    public int[] mSensorCenterSubX;
    public int[] mSensorCenterSubY;
    public int mSensorAreaBackgroundColor;
    /**
     * A fixed-size buffer of Constants.DELMAR_SENSOR_ID_MAX_BUFFER_LEN bytes, whose used length is
     * kept separately in mSensorID_Len. The whole buffer is copied and parceled regardless of that
     * length.
     */
    public byte[] mSensorID;
    public boolean mSensorLockAspectRatio;
    public int mStatusBarHeight;
    public float mValidPressMargin;
    public int mCfMark;
    public int mCfMaskType;
    /**
     * Both center arrays have Constants.MAX_SENSOR_NUM slots whatever mSensorNum holds, and every
     * slot is transferred, including unused ones.
     */
    public int[] mSensorCenterX;
    public int[] mSensorCenterY;
    /**
     * Holds one angle per sensor slot, with the same MAX_SENSOR_NUM length as the center arrays.
     */
    public float[] mSensorRotateAngle;
    public int mMorphotype;
    public int mSensorNum;
    public int mSensorBindingMode;
    public int mSensorLightColor;
    public int mSensorAspectRatioWidth;
    public int mSensorAspectRatioHeight;
    public int mSensorPreviewScaleRatio;
    public int mSensorHeight;
    public int mSensorWidth;
    /**
     * These two initializers run before every constructor body. Only the copy and Parcel
     * constructors replace them, so a default-constructed config keeps these Constants values.
     */
    public int mSensorX = Constants.DEFAULT_SENSOR_X;
    public int mSensorY = Constants.DEFAULT_SENSOR_Y;
    /**
     * Starts at 0 in every constructor, and only the copy or a parcel read gives it another value.
     */
    public int mSensorID_Len;
    public int mSupportAutoExpo;
    public int mSupportPwmExpo;
    /**
     * Builds a config from defaults in Constants and DelmarConstants. The new arrays are
     * zero-filled, so every sensor center, sub-center, rotation angle and ID byte starts at 0.
     */
    public GFDelmarConfig() {
        // Starts with one sensor, while the per-sensor arrays still hold MAX_SENSOR_NUM slots.
        this.mSensorNum = 1;
        this.mMorphotype = Constants.DEFAULT_MORPHOTYPE;
        this.mCfMark = Constants.DEFAULT_CF_MARK;
        this.mCfMaskType = Constants.DEFAULT_CF_MASK_TYPE;
        this.mSensorCenterX = new int[Constants.MAX_SENSOR_NUM];
        this.mSensorCenterY = new int[Constants.MAX_SENSOR_NUM];
        this.mSensorWidth = Constants.DEFAULT_SENSOR_WIDTH;
        this.mSensorHeight = Constants.DEFAULT_SENSOR_HEIGHT;
        this.mSensorCenterSubX = new int[Constants.MAX_SUB_COUNT];
        this.mSensorCenterSubY = new int[Constants.MAX_SUB_COUNT];
        this.mSpotOffsetX = Constants.DEFAULT_SPOT_OFFSET_X;
        this.mBindingSensorWidth = Constants.DEFAULT_BINDING_SENSOR_WIDTH;
        this.mBindingSensorHeight = Constants.DEFAULT_BINDING_SENSOR_HEIGHT;
        this.mSensorLockAspectRatio = Constants.DEFAULT_LOCK_ASPECT_RATIO;
        this.mSensorAspectRatioWidth = Constants.DEFAULT_ASPECT_RATIO_WIDTH;
        this.mSensorAspectRatioHeight = Constants.DEFAULT_ASPECT_RATIO_HEIGHT;
        this.mSensorPreviewScaleRatio = Constants.DEFAULT_PREVIEW_SCALE_RATIO;
        this.mSensorLightColor = Constants.DEFAULT_SENSOR_AREA_CYAN_COLOR;
        this.mSensorBindingMode = DelmarConstants.DEFAULT_SENSOR_BINDING_MODE;
        this.mMainBackgroundColor = Constants.DEFAULT_MAIN_BACKGROUND_COLOR;
        this.mAuthMainBackgroundColor = Constants.DEFAULT_AUTH_MAIN_BACKGROUND_COLOR;
        this.mSensorAreaBackgroundColor = Constants.DEFAULT_SENSOR_AREA_BACKGROUND_COLOR;
        this.mLightAreaRadius = Constants.DEFAULT_LIGHT_AREA_RADIUS;
        this.mEnrollSensorIndicatorWidth = Constants.DEFAULT_SENSOR_INDICATOR_WIDTH;
        this.mEnrollSensorIndicatorHeight = Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT;
        this.mAuthSensorIndicatorWidth = Constants.DEFAULT_SENSOR_INDICATOR_WIDTH;
        this.mAuthSensorIndicatorHeight = Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT;
        this.mFingerDownThreshold = Constants.DEFAULT_FINGER_DOWN_THRESHOLD;
        this.mLightStableDelay = Constants.DEFAULT_LIGHT_STABLE_DELAY;
        this.mShiftEnrollX = Constants.DEFAULT_SHIFT_ENROLL_X;
        this.mShiftEnrollY = Constants.DEFAULT_SHIFT_ENROLL_Y;
        this.mValidPressMargin = Constants.DEFAULT_VALID_PRESS_MARGIN;
        this.mCountDirtyPartial = Constants.DEFAULT_COUNT_DIRTY_PARTIAL;
        this.mSensorRotateAngle = new float[Constants.MAX_SENSOR_NUM];
        this.mMultiFingerAuth = Constants.DEFAULT_MULTI_FINGER_AUTH;
        this.mOpticalType = DelmarConstants.DELMAR_OPTICAL_TYPE_2_0;
        // Unlike most fields here, these four take a literal default rather than a named constant.
        this.mLocationCircleCenterOffset = 0;
        this.mCaliMode = DelmarConstants.DELMAR_CALI_SUB_KB;
        this.mIsLBMode = DelmarConstants.DELMAR_IS_LB_MODE;
        this.mExptimeOfConfig = DelmarConstants.DELMAR_EXP_TIME_OF_CONFIG;
        this.mIsLhbm = DelmarConstants.DELMAR_IS_LOCAL_HBM;
        // The ID buffer is allocated at full size, but its recorded length is 0.
        this.mSensorID = new byte[Constants.DELMAR_SENSOR_ID_MAX_BUFFER_LEN];
        this.mSensorID_Len = 0;
        this.mSupportAutoExpo = DelmarConstants.DELMAR_SUPPORT_AUTO_EXPO;
        this.mSupportPwmExpo = DelmarConstants.DELMAR_SUPPORT_PWM_EXPO;
        this.mFakeFlag = Constants.DEFAULT_FAKE_FLAG;
        this.mGHBMFlag = 0;
        this.mShowStableIcon = false;
        this.mStatusBarHeight = 0;
    }

    /**
     * Repeats the default setup, then overwrites every field from the source. Each array gets a
     * fresh instance filled element by element, so later changes to the source's arrays do not
     * show up in the copy. A null source throws NullPointerException on the first field read.
     */
    public GFDelmarConfig(GFDelmarConfig parcelable) {
        // All of these scalar defaults are replaced by the copies below, but the array allocations
        // matter: the copy loops write into these new arrays.
        this.mSensorNum = 1;
        this.mMorphotype = Constants.DEFAULT_MORPHOTYPE;
        this.mCfMark = Constants.DEFAULT_CF_MARK;
        this.mCfMaskType = Constants.DEFAULT_CF_MASK_TYPE;
        this.mSensorCenterX = new int[Constants.MAX_SENSOR_NUM];
        this.mSensorCenterY = new int[Constants.MAX_SENSOR_NUM];
        this.mSensorWidth = Constants.DEFAULT_SENSOR_WIDTH;
        this.mSensorHeight = Constants.DEFAULT_SENSOR_HEIGHT;
        this.mSensorCenterSubX = new int[Constants.MAX_SUB_COUNT];
        this.mSensorCenterSubY = new int[Constants.MAX_SUB_COUNT];
        this.mSpotOffsetX = Constants.DEFAULT_SPOT_OFFSET_X;
        this.mBindingSensorWidth = Constants.DEFAULT_BINDING_SENSOR_WIDTH;
        this.mBindingSensorHeight = Constants.DEFAULT_BINDING_SENSOR_HEIGHT;
        this.mSensorLockAspectRatio = Constants.DEFAULT_LOCK_ASPECT_RATIO;
        this.mSensorAspectRatioWidth = Constants.DEFAULT_ASPECT_RATIO_WIDTH;
        this.mSensorAspectRatioHeight = Constants.DEFAULT_ASPECT_RATIO_HEIGHT;
        this.mSensorPreviewScaleRatio = Constants.DEFAULT_PREVIEW_SCALE_RATIO;
        this.mSensorLightColor = Constants.DEFAULT_SENSOR_AREA_CYAN_COLOR;
        this.mSensorBindingMode = DelmarConstants.DEFAULT_SENSOR_BINDING_MODE;
        this.mMainBackgroundColor = Constants.DEFAULT_MAIN_BACKGROUND_COLOR;
        this.mAuthMainBackgroundColor = Constants.DEFAULT_AUTH_MAIN_BACKGROUND_COLOR;
        this.mSensorAreaBackgroundColor = Constants.DEFAULT_SENSOR_AREA_BACKGROUND_COLOR;
        this.mLightAreaRadius = Constants.DEFAULT_LIGHT_AREA_RADIUS;
        this.mEnrollSensorIndicatorWidth = Constants.DEFAULT_SENSOR_INDICATOR_WIDTH;
        this.mEnrollSensorIndicatorHeight = Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT;
        this.mAuthSensorIndicatorWidth = Constants.DEFAULT_SENSOR_INDICATOR_WIDTH;
        this.mAuthSensorIndicatorHeight = Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT;
        this.mFingerDownThreshold = Constants.DEFAULT_FINGER_DOWN_THRESHOLD;
        this.mLightStableDelay = Constants.DEFAULT_LIGHT_STABLE_DELAY;
        this.mShiftEnrollX = Constants.DEFAULT_SHIFT_ENROLL_X;
        this.mShiftEnrollY = Constants.DEFAULT_SHIFT_ENROLL_Y;
        this.mValidPressMargin = Constants.DEFAULT_VALID_PRESS_MARGIN;
        this.mCountDirtyPartial = Constants.DEFAULT_COUNT_DIRTY_PARTIAL;
        this.mSensorRotateAngle = new float[Constants.MAX_SENSOR_NUM];
        this.mMultiFingerAuth = Constants.DEFAULT_MULTI_FINGER_AUTH;
        this.mOpticalType = DelmarConstants.DELMAR_OPTICAL_TYPE_2_0;
        this.mLocationCircleCenterOffset = 0;
        this.mCaliMode = DelmarConstants.DELMAR_CALI_SUB_KB;
        this.mIsLBMode = DelmarConstants.DELMAR_IS_LB_MODE;
        this.mExptimeOfConfig = DelmarConstants.DELMAR_EXP_TIME_OF_CONFIG;
        this.mIsLhbm = DelmarConstants.DELMAR_IS_LOCAL_HBM;
        this.mSensorID = new byte[Constants.DELMAR_SENSOR_ID_MAX_BUFFER_LEN];
        this.mSensorID_Len = 0;
        this.mSupportAutoExpo = DelmarConstants.DELMAR_SUPPORT_AUTO_EXPO;
        this.mSupportPwmExpo = DelmarConstants.DELMAR_SUPPORT_PWM_EXPO;
        this.mFakeFlag = Constants.DEFAULT_FAKE_FLAG;
        this.mGHBMFlag = 0;
        this.mShowStableIcon = false;
        this.mStatusBarHeight = 0;
        // The source's arrays must not be null and must be at least as long as the Constants
        // limits. Otherwise the loops below throw before the copy is finished.
        this.mSensorX = parcelable.mSensorX;
        this.mSensorY = parcelable.mSensorY;
        this.mSensorNum = parcelable.mSensorNum;
        this.mMorphotype = parcelable.mMorphotype;
        this.mCfMark = parcelable.mCfMark;
        this.mCfMaskType = parcelable.mCfMaskType;
        // Copies slot by slot across the full MAX_SENSOR_NUM length, not just the first mSensorNum
        // entries.
        for (int i = 0; i < Constants.MAX_SENSOR_NUM; i++) {
            this.mSensorCenterX[i] = parcelable.mSensorCenterX[i];
            this.mSensorCenterY[i] = parcelable.mSensorCenterY[i];
        }
        for (int i = 0; i < Constants.MAX_SUB_COUNT; i++) {
            this.mSensorCenterSubX[i] = parcelable.mSensorCenterSubX[i];
            this.mSensorCenterSubY[i] = parcelable.mSensorCenterSubY[i];
        }
        this.mSensorWidth = parcelable.mSensorWidth;
        this.mSensorHeight = parcelable.mSensorHeight;
        this.mSpotOffsetX = parcelable.mSpotOffsetX;
        this.mBindingSensorWidth = parcelable.mBindingSensorWidth;
        this.mBindingSensorHeight = parcelable.mBindingSensorHeight;
        this.mSensorLockAspectRatio = parcelable.mSensorLockAspectRatio;
        this.mSensorAspectRatioWidth = parcelable.mSensorAspectRatioWidth;
        this.mSensorAspectRatioHeight = parcelable.mSensorAspectRatioHeight;
        this.mSensorPreviewScaleRatio = parcelable.mSensorPreviewScaleRatio;
        this.mSensorLightColor = parcelable.mSensorLightColor;
        this.mSensorBindingMode = parcelable.mSensorBindingMode;
        this.mMainBackgroundColor = parcelable.mMainBackgroundColor;
        this.mAuthMainBackgroundColor = parcelable.mAuthMainBackgroundColor;
        this.mSensorAreaBackgroundColor = parcelable.mSensorAreaBackgroundColor;
        this.mEnrollSensorIndicatorWidth = parcelable.mEnrollSensorIndicatorWidth;
        this.mEnrollSensorIndicatorHeight = parcelable.mEnrollSensorIndicatorHeight;
        this.mAuthSensorIndicatorWidth = parcelable.mAuthSensorIndicatorWidth;
        this.mAuthSensorIndicatorHeight = parcelable.mAuthSensorIndicatorHeight;
        this.mLightAreaRadius = parcelable.mLightAreaRadius;
        this.mFingerDownThreshold = parcelable.mFingerDownThreshold;
        this.mLightStableDelay = parcelable.mLightStableDelay;
        this.mShiftEnrollX = parcelable.mShiftEnrollX;
        this.mShiftEnrollY = parcelable.mShiftEnrollY;
        this.mValidPressMargin = parcelable.mValidPressMargin;
        this.mCountDirtyPartial = parcelable.mCountDirtyPartial;
        // Same rule as the loops above. If the source array has fewer than MAX_SENSOR_NUM entries,
        // arraycopy throws IndexOutOfBoundsException and writes nothing.
        System.arraycopy(parcelable.mSensorRotateAngle, 0, this.mSensorRotateAngle, 0, Constants.MAX_SENSOR_NUM);
        this.mMultiFingerAuth = parcelable.mMultiFingerAuth;
        this.mOpticalType = parcelable.mOpticalType;
        this.mLocationCircleCenterOffset = parcelable.mLocationCircleCenterOffset;
        this.mCaliMode = parcelable.mCaliMode;
        this.mIsLBMode = parcelable.mIsLBMode;
        this.mExptimeOfConfig = parcelable.mExptimeOfConfig;
        this.mIsLhbm = parcelable.mIsLhbm;
        // Copies the entire buffer, and the length is copied separately just after it, so bytes
        // beyond mSensorID_Len are carried over too.
        for (int i = 0; i < Constants.DELMAR_SENSOR_ID_MAX_BUFFER_LEN; i++) {
            this.mSensorID[i] = parcelable.mSensorID[i];
        }
        this.mSensorID_Len = parcelable.mSensorID_Len;
        this.mSupportAutoExpo = parcelable.mSupportAutoExpo;
        this.mSupportPwmExpo = parcelable.mSupportPwmExpo;
        this.mFakeFlag = parcelable.mFakeFlag;
        this.mGHBMFlag = parcelable.mGHBMFlag;
        this.mShowStableIcon = parcelable.mShowStableIcon;
        this.mStatusBarHeight = parcelable.mStatusBarHeight;
    }

    /**
     * Reached only through CREATOR. The defaults below exist mainly to allocate the arrays that
     * the reads then fill; every scalar default is overwritten from the stream.
     */
    private GFDelmarConfig(Parcel in) {
        this.mSensorNum = 1;
        this.mMorphotype = Constants.DEFAULT_MORPHOTYPE;
        this.mCfMark = Constants.DEFAULT_CF_MARK;
        this.mCfMaskType = Constants.DEFAULT_CF_MASK_TYPE;
        this.mSensorCenterX = new int[Constants.MAX_SENSOR_NUM];
        this.mSensorCenterY = new int[Constants.MAX_SENSOR_NUM];
        this.mSensorWidth = Constants.DEFAULT_SENSOR_WIDTH;
        this.mSensorHeight = Constants.DEFAULT_SENSOR_HEIGHT;
        this.mSensorCenterSubX = new int[Constants.MAX_SUB_COUNT];
        this.mSensorCenterSubY = new int[Constants.MAX_SUB_COUNT];
        this.mSpotOffsetX = Constants.DEFAULT_SPOT_OFFSET_X;
        this.mBindingSensorWidth = Constants.DEFAULT_BINDING_SENSOR_WIDTH;
        this.mBindingSensorHeight = Constants.DEFAULT_BINDING_SENSOR_HEIGHT;
        this.mSensorLockAspectRatio = Constants.DEFAULT_LOCK_ASPECT_RATIO;
        this.mSensorAspectRatioWidth = Constants.DEFAULT_ASPECT_RATIO_WIDTH;
        this.mSensorAspectRatioHeight = Constants.DEFAULT_ASPECT_RATIO_HEIGHT;
        this.mSensorPreviewScaleRatio = Constants.DEFAULT_PREVIEW_SCALE_RATIO;
        this.mSensorLightColor = Constants.DEFAULT_SENSOR_AREA_CYAN_COLOR;
        this.mSensorBindingMode = DelmarConstants.DEFAULT_SENSOR_BINDING_MODE;
        this.mMainBackgroundColor = Constants.DEFAULT_MAIN_BACKGROUND_COLOR;
        this.mAuthMainBackgroundColor = Constants.DEFAULT_AUTH_MAIN_BACKGROUND_COLOR;
        this.mSensorAreaBackgroundColor = Constants.DEFAULT_SENSOR_AREA_BACKGROUND_COLOR;
        this.mLightAreaRadius = Constants.DEFAULT_LIGHT_AREA_RADIUS;
        this.mEnrollSensorIndicatorWidth = Constants.DEFAULT_SENSOR_INDICATOR_WIDTH;
        this.mEnrollSensorIndicatorHeight = Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT;
        this.mAuthSensorIndicatorWidth = Constants.DEFAULT_SENSOR_INDICATOR_WIDTH;
        this.mAuthSensorIndicatorHeight = Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT;
        this.mFingerDownThreshold = Constants.DEFAULT_FINGER_DOWN_THRESHOLD;
        this.mLightStableDelay = Constants.DEFAULT_LIGHT_STABLE_DELAY;
        this.mShiftEnrollX = Constants.DEFAULT_SHIFT_ENROLL_X;
        this.mShiftEnrollY = Constants.DEFAULT_SHIFT_ENROLL_Y;
        this.mValidPressMargin = Constants.DEFAULT_VALID_PRESS_MARGIN;
        this.mCountDirtyPartial = Constants.DEFAULT_COUNT_DIRTY_PARTIAL;
        this.mSensorRotateAngle = new float[Constants.MAX_SENSOR_NUM];
        this.mMultiFingerAuth = Constants.DEFAULT_MULTI_FINGER_AUTH;
        this.mOpticalType = DelmarConstants.DELMAR_OPTICAL_TYPE_2_0;
        this.mLocationCircleCenterOffset = 0;
        this.mCaliMode = DelmarConstants.DELMAR_CALI_SUB_KB;
        this.mIsLBMode = DelmarConstants.DELMAR_IS_LB_MODE;
        this.mExptimeOfConfig = DelmarConstants.DELMAR_EXP_TIME_OF_CONFIG;
        this.mIsLhbm = DelmarConstants.DELMAR_IS_LOCAL_HBM;
        this.mSensorID = new byte[Constants.DELMAR_SENSOR_ID_MAX_BUFFER_LEN];
        this.mSensorID_Len = 0;
        this.mSupportAutoExpo = DelmarConstants.DELMAR_SUPPORT_AUTO_EXPO;
        this.mSupportPwmExpo = DelmarConstants.DELMAR_SUPPORT_PWM_EXPO;
        this.mFakeFlag = Constants.DEFAULT_FAKE_FLAG;
        this.mGHBMFlag = 0;
        this.mShowStableIcon = false;
        this.mStatusBarHeight = 0;
        // Reads must match writeToParcel one for one. A Parcel has no field names, so one missing,
        // extra or mistyped read shifts every later value into the wrong field.
        this.mSensorX = in.readInt();
        this.mSensorY = in.readInt();
        this.mSensorNum = in.readInt();
        // X and Y are interleaved per slot (X0, Y0, X1, Y1, and so on), mirroring the write loop.
        // The reader's MAX_SENSOR_NUM must equal the writer's.
        for (int i = 0; i < Constants.MAX_SENSOR_NUM; i++) {
            this.mSensorCenterX[i] = in.readInt();
            this.mSensorCenterY[i] = in.readInt();
        }
        for (int i = 0; i < Constants.MAX_SUB_COUNT; i++) {
            this.mSensorCenterSubX[i] = in.readInt();
            this.mSensorCenterSubY[i] = in.readInt();
        }
        this.mSensorWidth = in.readInt();
        this.mSensorHeight = in.readInt();
        this.mSpotOffsetX = in.readInt();
        this.mBindingSensorWidth = in.readInt();
        this.mBindingSensorHeight = in.readInt();
        // Booleans travel as ints, and any nonzero value reads as true. For example, a written 1
        // gives true, 0 gives false, and a stray 2 would also give true.
        this.mSensorLockAspectRatio = in.readInt() != 0;
        this.mSensorAspectRatioWidth = in.readInt();
        this.mSensorAspectRatioHeight = in.readInt();
        this.mSensorPreviewScaleRatio = in.readInt();
        this.mSensorLightColor = in.readInt();
        this.mSensorBindingMode = in.readInt();
        this.mMainBackgroundColor = in.readInt();
        this.mAuthMainBackgroundColor = in.readInt();
        this.mSensorAreaBackgroundColor = in.readInt();
        // This run of float reads must line up with the writeFloat calls. Reading one of them with
        // readInt would reinterpret the raw float bits as an integer.
        this.mEnrollSensorIndicatorWidth = in.readFloat();
        this.mEnrollSensorIndicatorHeight = in.readFloat();
        this.mAuthSensorIndicatorWidth = in.readFloat();
        this.mAuthSensorIndicatorHeight = in.readFloat();
        this.mLightAreaRadius = in.readFloat();
        this.mFingerDownThreshold = in.readFloat();
        // mLightStableDelay is an int placed between float fields, so readInt here must stay in
        // step with the writeInt on the other side.
        this.mLightStableDelay = in.readInt();
        this.mShiftEnrollX = in.readFloat();
        this.mShiftEnrollY = in.readFloat();
        this.mValidPressMargin = in.readFloat();
        this.mCountDirtyPartial = in.readInt() != 0;
        // Rotation angles come as MAX_SENSOR_NUM floats, after the dirty-partial flag and before
        // the multi-finger flag.
        for (int i = 0; i < Constants.MAX_SENSOR_NUM; i++) {
            this.mSensorRotateAngle[i] = in.readFloat();
        }
        this.mMultiFingerAuth = in.readInt() != 0;
        this.mOpticalType = in.readInt();
        this.mLocationCircleCenterOffset = in.readInt();
        this.mCaliMode = in.readInt();
        this.mIsLBMode = in.readInt();
        this.mExptimeOfConfig = in.readFloat();
        this.mIsLhbm = in.readInt();
        // Fills the whole ID buffer from the stream. The length arrives only afterward, so it
        // cannot shorten this read.
        for (int i = 0; i < Constants.DELMAR_SENSOR_ID_MAX_BUFFER_LEN; i++) {
            this.mSensorID[i] = in.readByte();
        }
        // The stored length is not checked against the buffer size on receipt.
        this.mSensorID_Len = in.readInt();
        this.mSupportAutoExpo = in.readInt();
        this.mSupportPwmExpo = in.readInt();
        this.mFakeFlag = in.readInt();
        this.mGHBMFlag = in.readInt();
        this.mShowStableIcon = in.readInt() != 0;
        this.mStatusBarHeight = in.readInt();
        // Morphotype and the two Cf values come last in the stream, even though the copy
        // constructor handles them near the start. Their position at the end must match the last
        // three writes.
        this.mMorphotype = in.readInt();
        this.mCfMark = in.readInt();
        this.mCfMaskType = in.readInt();
    }

    /**
     * Returns 0 because the parcel holds only primitives and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor mirrors; flags is ignored.
     * One record is 42 int or float values, then 64 byte writes, then 10 more ints, for 52
     * four-byte values plus the ID bytes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Any reordering, insertion or removal here must be mirrored at the same position in the
        // Parcel constructor, or a receiver misreads every later field.
        dest.writeInt(this.mSensorX);
        dest.writeInt(this.mSensorY);
        dest.writeInt(this.mSensorNum);
        // Writes X then Y for each slot, matching the interleaved reads.
        for (int i = 0; i < Constants.MAX_SENSOR_NUM; i++) {
            dest.writeInt(this.mSensorCenterX[i]);
            dest.writeInt(this.mSensorCenterY[i]);
        }
        for (int i = 0; i < Constants.MAX_SUB_COUNT; i++) {
            dest.writeInt(this.mSensorCenterSubX[i]);
            dest.writeInt(this.mSensorCenterSubY[i]);
        }
        dest.writeInt(this.mSensorWidth);
        dest.writeInt(this.mSensorHeight);
        dest.writeInt(this.mSpotOffsetX);
        dest.writeInt(this.mBindingSensorWidth);
        dest.writeInt(this.mBindingSensorHeight);
        // Booleans are written as 1 or 0, which the reader turns back into booleans with a nonzero
        // test.
        dest.writeInt(this.mSensorLockAspectRatio ? 1 : 0);
        dest.writeInt(this.mSensorAspectRatioWidth);
        dest.writeInt(this.mSensorAspectRatioHeight);
        dest.writeInt(this.mSensorPreviewScaleRatio);
        dest.writeInt(this.mSensorLightColor);
        dest.writeInt(this.mSensorBindingMode);
        dest.writeInt(this.mMainBackgroundColor);
        dest.writeInt(this.mAuthMainBackgroundColor);
        dest.writeInt(this.mSensorAreaBackgroundColor);
        dest.writeFloat(this.mEnrollSensorIndicatorWidth);
        dest.writeFloat(this.mEnrollSensorIndicatorHeight);
        dest.writeFloat(this.mAuthSensorIndicatorWidth);
        dest.writeFloat(this.mAuthSensorIndicatorHeight);
        dest.writeFloat(this.mLightAreaRadius);
        dest.writeFloat(this.mFingerDownThreshold);
        // This value is written as an int between float writes, matching the readInt at the same
        // point on the read side.
        dest.writeInt(this.mLightStableDelay);
        dest.writeFloat(this.mShiftEnrollX);
        dest.writeFloat(this.mShiftEnrollY);
        dest.writeFloat(this.mValidPressMargin);
        dest.writeInt(this.mCountDirtyPartial ? 1 : 0);
        // Writes all MAX_SENSOR_NUM angles, even when mSensorNum is smaller.
        for (int i = 0; i < Constants.MAX_SENSOR_NUM; i++) {
            dest.writeFloat(this.mSensorRotateAngle[i]);
        }
        dest.writeInt(this.mMultiFingerAuth ? 1 : 0);
        dest.writeInt(this.mOpticalType);
        dest.writeInt(this.mLocationCircleCenterOffset);
        dest.writeInt(this.mCaliMode);
        dest.writeInt(this.mIsLBMode);
        dest.writeFloat(this.mExptimeOfConfig);
        dest.writeInt(this.mIsLhbm);
        // Writes the whole buffer byte by byte, and then its recorded length, rather than only the
        // used prefix.
        for (int i = 0; i < Constants.DELMAR_SENSOR_ID_MAX_BUFFER_LEN; i++) {
            dest.writeByte(this.mSensorID[i]);
        }
        dest.writeInt(this.mSensorID_Len);
        dest.writeInt(this.mSupportAutoExpo);
        dest.writeInt(this.mSupportPwmExpo);
        dest.writeInt(this.mFakeFlag);
        dest.writeInt(this.mGHBMFlag);
        dest.writeInt(this.mShowStableIcon ? 1 : 0);
        dest.writeInt(this.mStatusBarHeight);
        // These three are written last to match the Parcel constructor, which reads them at the
        // very end.
        dest.writeInt(this.mMorphotype);
        dest.writeInt(this.mCfMark);
        dest.writeInt(this.mCfMaskType);
    }
}

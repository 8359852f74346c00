package com.ralmetro.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable settings holder whose wire format is purely positional: no tags or lengths are
 * written, so the Parcel constructor must read fields in the same order and with the same types
 * that writeToParcel writes them. The arrays also have fixed lengths (1, 2, 1 and 64) that all
 * copy and serialisation loops assume.
 */
public class GFDelmarConfig implements Parcelable {
    /**
     * Parcel calls this to rebuild an instance; it delegates to the private Parcel constructor, so
     * that constructor's read order is the format.
     */
    public static final Creator<GFDelmarConfig> CREATOR = new Creator<GFDelmarConfig>() {
        public GFDelmarConfig createFromParcel(Parcel source) {
            return new GFDelmarConfig(source);
        }

        public GFDelmarConfig[] newArray(int size) {
            return new GFDelmarConfig[size];
        }
    };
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
    public int[] mSensorCenterSubX;
    public int[] mSensorCenterSubY;
    public int mSensorAreaBackgroundColor;
    public byte[] mSensorID;
    public boolean mSensorLockAspectRatio;
    public int mStatusBarHeight;
    public float mValidPressMargin;
    public int mCfMark;
    public int mCfMaskType;
    public int[] mSensorCenterX;
    public int[] mSensorCenterY;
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
     * These two use field initializers instead of constructor assignments, so they apply before
     * every constructor body; only the no-argument constructor keeps 311 and 934.
     */
    public int mSensorX = 311;
    public int mSensorY = 934;
    public int mSensorID_Len;
    public int mSupportAutoExpo;
    public int mSupportPwmExpo;
    /**
     * Fills in defaults and allocates every array at the fixed length the copy constructor, Parcel
     * constructor and writeToParcel index directly.
     */
    public GFDelmarConfig() {
        this.mSensorNum = 1;
        this.mMorphotype = 0;
        this.mCfMark = 0;
        this.mCfMaskType = 0;
        // Length 1 means exactly one center pair is copied and written, whatever value mSensorNum
        // holds.
        this.mSensorCenterX = new int[1];
        this.mSensorCenterY = new int[1];
        this.mSensorWidth = 170;
        this.mSensorHeight = 170;
        this.mSensorCenterSubX = new int[2];
        this.mSensorCenterSubY = new int[2];
        this.mSpotOffsetX = 0;
        this.mBindingSensorWidth = 40;
        this.mBindingSensorHeight = 20;
        this.mSensorLockAspectRatio = false;
        this.mSensorAspectRatioWidth = 10;
        this.mSensorAspectRatioHeight = 10;
        this.mSensorPreviewScaleRatio = 150;
        this.mSensorLightColor = -26;
        this.mSensorBindingMode = 1;
        this.mMainBackgroundColor = -16777216;
        this.mAuthMainBackgroundColor = -16777216;
        this.mSensorAreaBackgroundColor = 0;
        this.mLightAreaRadius = 7.5f;
        this.mEnrollSensorIndicatorWidth = 40.0f;
        this.mEnrollSensorIndicatorHeight = 15.0f;
        this.mAuthSensorIndicatorWidth = 40.0f;
        this.mAuthSensorIndicatorHeight = 15.0f;
        this.mFingerDownThreshold = 0.05f;
        this.mLightStableDelay = 250;
        this.mShiftEnrollX = 2.0f;
        this.mShiftEnrollY = 3.0f;
        this.mValidPressMargin = 0.0f;
        this.mCountDirtyPartial = false;
        this.mSensorRotateAngle = new float[1];
        this.mMultiFingerAuth = false;
        this.mOpticalType = 3;
        this.mLocationCircleCenterOffset = 0;
        this.mCaliMode = 1;
        this.mIsLBMode = 0;
        this.mExptimeOfConfig = 66.7f;
        this.mIsLhbm = 0;
        // Always 64 bytes. All 64 are copied and written, and mSensorID_Len is carried as a
        // separate value that does not limit them.
        this.mSensorID = new byte[64];
        this.mSensorID_Len = 0;
        this.mSupportAutoExpo = 0;
        this.mSupportPwmExpo = 0;
        this.mFakeFlag = 0;
        this.mGHBMFlag = 0;
        this.mShowStableIcon = false;
        this.mStatusBarHeight = 0;
    }

    /**
     * Copies field by field into freshly allocated arrays, so the copy shares no array with the
     * source. A null source throws NullPointerException. Source arrays shorter than 1, 2, 1 or 64
     * throw ArrayIndexOutOfBoundsException, and longer ones are cut to those lengths.
     */
    public GFDelmarConfig(GFDelmarConfig parcelable) {
        this.mSensorNum = 1;
        this.mMorphotype = 0;
        this.mCfMark = 0;
        this.mCfMaskType = 0;
        this.mSensorCenterX = new int[1];
        this.mSensorCenterY = new int[1];
        this.mSensorWidth = 170;
        this.mSensorHeight = 170;
        this.mSensorCenterSubX = new int[2];
        this.mSensorCenterSubY = new int[2];
        this.mSpotOffsetX = 0;
        this.mBindingSensorWidth = 40;
        this.mBindingSensorHeight = 20;
        this.mSensorLockAspectRatio = false;
        this.mSensorAspectRatioWidth = 10;
        this.mSensorAspectRatioHeight = 10;
        this.mSensorPreviewScaleRatio = 150;
        this.mSensorLightColor = -26;
        this.mSensorBindingMode = 1;
        this.mMainBackgroundColor = -16777216;
        this.mAuthMainBackgroundColor = -16777216;
        this.mSensorAreaBackgroundColor = 0;
        this.mLightAreaRadius = 7.5f;
        this.mEnrollSensorIndicatorWidth = 40.0f;
        this.mEnrollSensorIndicatorHeight = 15.0f;
        this.mAuthSensorIndicatorWidth = 40.0f;
        this.mAuthSensorIndicatorHeight = 15.0f;
        this.mFingerDownThreshold = 0.05f;
        this.mLightStableDelay = 250;
        this.mShiftEnrollX = 2.0f;
        this.mShiftEnrollY = 3.0f;
        this.mValidPressMargin = 0.0f;
        this.mCountDirtyPartial = false;
        this.mSensorRotateAngle = new float[1];
        this.mMultiFingerAuth = false;
        this.mOpticalType = 3;
        this.mLocationCircleCenterOffset = 0;
        this.mCaliMode = 1;
        this.mIsLBMode = 0;
        this.mExptimeOfConfig = 66.7f;
        this.mIsLhbm = 0;
        this.mSensorID = new byte[64];
        this.mSensorID_Len = 0;
        this.mSupportAutoExpo = 0;
        this.mSupportPwmExpo = 0;
        this.mFakeFlag = 0;
        this.mGHBMFlag = 0;
        this.mShowStableIcon = false;
        this.mStatusBarHeight = 0;
        // Every scalar default assigned above is replaced from the source from here on. Only the
        // array allocations above carry through.
        this.mSensorX = parcelable.mSensorX;
        this.mSensorY = parcelable.mSensorY;
        this.mSensorNum = parcelable.mSensorNum;
        this.mMorphotype = parcelable.mMorphotype;
        this.mCfMark = parcelable.mCfMark;
        this.mCfMaskType = parcelable.mCfMaskType;
        for (int i = 0; i < 1; i++) {
            this.mSensorCenterX[i] = parcelable.mSensorCenterX[i];
            this.mSensorCenterY[i] = parcelable.mSensorCenterY[i];
        }
        for (int i2 = 0; i2 < 2; i2++) {
            this.mSensorCenterSubX[i2] = parcelable.mSensorCenterSubX[i2];
            this.mSensorCenterSubY[i2] = parcelable.mSensorCenterSubY[i2];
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
        // Copies one element only and throws if either rotate-angle array is empty.
        System.arraycopy(parcelable.mSensorRotateAngle, 0, this.mSensorRotateAngle, 0, 1);
        this.mMultiFingerAuth = parcelable.mMultiFingerAuth;
        this.mOpticalType = parcelable.mOpticalType;
        this.mLocationCircleCenterOffset = parcelable.mLocationCircleCenterOffset;
        this.mCaliMode = parcelable.mCaliMode;
        this.mIsLBMode = parcelable.mIsLBMode;
        this.mExptimeOfConfig = parcelable.mExptimeOfConfig;
        this.mIsLhbm = parcelable.mIsLhbm;
        for (int i3 = 0; i3 < 64; i3++) {
            this.mSensorID[i3] = parcelable.mSensorID[i3];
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
     * Reads back what writeToParcel wrote, in the same order and with the same int, float or byte
     * type. Reordering, adding or removing a field on one side without the other shifts every
     * later value.
     */
    private GFDelmarConfig(Parcel in) {
        this.mSensorNum = 1;
        this.mMorphotype = 0;
        this.mCfMark = 0;
        this.mCfMaskType = 0;
        this.mSensorCenterX = new int[1];
        this.mSensorCenterY = new int[1];
        this.mSensorWidth = 170;
        this.mSensorHeight = 170;
        this.mSensorCenterSubX = new int[2];
        this.mSensorCenterSubY = new int[2];
        this.mSpotOffsetX = 0;
        this.mBindingSensorWidth = 40;
        this.mBindingSensorHeight = 20;
        this.mSensorLockAspectRatio = false;
        this.mSensorAspectRatioWidth = 10;
        this.mSensorAspectRatioHeight = 10;
        this.mSensorPreviewScaleRatio = 150;
        this.mSensorLightColor = -26;
        this.mSensorBindingMode = 1;
        this.mMainBackgroundColor = -16777216;
        this.mAuthMainBackgroundColor = -16777216;
        this.mSensorAreaBackgroundColor = 0;
        this.mLightAreaRadius = 7.5f;
        this.mEnrollSensorIndicatorWidth = 40.0f;
        this.mEnrollSensorIndicatorHeight = 15.0f;
        this.mAuthSensorIndicatorWidth = 40.0f;
        this.mAuthSensorIndicatorHeight = 15.0f;
        this.mFingerDownThreshold = 0.05f;
        this.mLightStableDelay = 250;
        this.mShiftEnrollX = 2.0f;
        this.mShiftEnrollY = 3.0f;
        this.mValidPressMargin = 0.0f;
        this.mCountDirtyPartial = false;
        this.mSensorRotateAngle = new float[1];
        this.mMultiFingerAuth = false;
        this.mOpticalType = 3;
        this.mLocationCircleCenterOffset = 0;
        this.mCaliMode = 1;
        this.mIsLBMode = 0;
        this.mExptimeOfConfig = 66.7f;
        this.mIsLhbm = 0;
        this.mSensorID = new byte[64];
        this.mSensorID_Len = 0;
        this.mSupportAutoExpo = 0;
        this.mSupportPwmExpo = 0;
        this.mFakeFlag = 0;
        this.mGHBMFlag = 0;
        this.mShowStableIcon = false;
        this.mStatusBarHeight = 0;
        // Every default above is overwritten by a read from here on. Only the array allocations
        // matter.
        this.mSensorX = in.readInt();
        this.mSensorY = in.readInt();
        this.mSensorNum = in.readInt();
        for (int i = 0; i < 1; i++) {
            this.mSensorCenterX[i] = in.readInt();
            this.mSensorCenterY[i] = in.readInt();
        }
        for (int i2 = 0; i2 < 2; i2++) {
            this.mSensorCenterSubX[i2] = in.readInt();
            this.mSensorCenterSubY[i2] = in.readInt();
        }
        this.mSensorWidth = in.readInt();
        this.mSensorHeight = in.readInt();
        this.mSpotOffsetX = in.readInt();
        this.mBindingSensorWidth = in.readInt();
        this.mBindingSensorHeight = in.readInt();
        // Booleans travel as ints, and any nonzero value reads as true.
        this.mSensorLockAspectRatio = in.readInt() != 0;
        this.mSensorAspectRatioWidth = in.readInt();
        this.mSensorAspectRatioHeight = in.readInt();
        this.mSensorPreviewScaleRatio = in.readInt();
        this.mSensorLightColor = in.readInt();
        this.mSensorBindingMode = in.readInt();
        this.mMainBackgroundColor = in.readInt();
        this.mAuthMainBackgroundColor = in.readInt();
        this.mSensorAreaBackgroundColor = in.readInt();
        this.mEnrollSensorIndicatorWidth = in.readFloat();
        this.mEnrollSensorIndicatorHeight = in.readFloat();
        this.mAuthSensorIndicatorWidth = in.readFloat();
        this.mAuthSensorIndicatorHeight = in.readFloat();
        this.mLightAreaRadius = in.readFloat();
        this.mFingerDownThreshold = in.readFloat();
        this.mLightStableDelay = in.readInt();
        this.mShiftEnrollX = in.readFloat();
        this.mShiftEnrollY = in.readFloat();
        this.mValidPressMargin = in.readFloat();
        this.mCountDirtyPartial = in.readInt() != 0;
        for (int i3 = 0; i3 < 1; i3++) {
            this.mSensorRotateAngle[i3] = in.readFloat();
        }
        this.mMultiFingerAuth = in.readInt() != 0;
        this.mOpticalType = in.readInt();
        this.mLocationCircleCenterOffset = in.readInt();
        this.mCaliMode = in.readInt();
        this.mIsLBMode = in.readInt();
        this.mExptimeOfConfig = in.readFloat();
        this.mIsLhbm = in.readInt();
        // The 64 ID bytes come before mSensorID_Len on the wire, so the length cannot be used to
        // size this read.
        for (int i4 = 0; i4 < 64; i4++) {
            this.mSensorID[i4] = in.readByte();
        }
        this.mSensorID_Len = in.readInt();
        this.mSupportAutoExpo = in.readInt();
        this.mSupportPwmExpo = in.readInt();
        this.mFakeFlag = in.readInt();
        this.mGHBMFlag = in.readInt();
        this.mShowStableIcon = in.readInt() != 0;
        this.mStatusBarHeight = in.readInt();
        this.mMorphotype = in.readInt();
        this.mCfMark = in.readInt();
        this.mCfMaskType = in.readInt();
    }

    /**
     * 0 declares that the flattened data holds no file descriptors.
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
        dest.writeInt(this.mSensorX);
        dest.writeInt(this.mSensorY);
        dest.writeInt(this.mSensorNum);
        for (int i = 0; i < 1; i++) {
            dest.writeInt(this.mSensorCenterX[i]);
            dest.writeInt(this.mSensorCenterY[i]);
        }
        for (int i2 = 0; i2 < 2; i2++) {
            dest.writeInt(this.mSensorCenterSubX[i2]);
            dest.writeInt(this.mSensorCenterSubY[i2]);
        }
        dest.writeInt(this.mSensorWidth);
        dest.writeInt(this.mSensorHeight);
        dest.writeInt(this.mSpotOffsetX);
        dest.writeInt(this.mBindingSensorWidth);
        dest.writeInt(this.mBindingSensorHeight);
        // Booleans are written as 1 or 0 because they are read back with readInt.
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
        dest.writeInt(this.mLightStableDelay);
        dest.writeFloat(this.mShiftEnrollX);
        dest.writeFloat(this.mShiftEnrollY);
        dest.writeFloat(this.mValidPressMargin);
        dest.writeInt(this.mCountDirtyPartial ? 1 : 0);
        for (int i3 = 0; i3 < 1; i3++) {
            dest.writeFloat(this.mSensorRotateAngle[i3]);
        }
        dest.writeInt(this.mMultiFingerAuth ? 1 : 0);
        dest.writeInt(this.mOpticalType);
        dest.writeInt(this.mLocationCircleCenterOffset);
        dest.writeInt(this.mCaliMode);
        dest.writeInt(this.mIsLBMode);
        dest.writeFloat(this.mExptimeOfConfig);
        dest.writeInt(this.mIsLhbm);
        // The full 64-byte buffer is written regardless of mSensorID_Len. A replaced mSensorID
        // shorter than 64 throws here.
        for (int i4 = 0; i4 < 64; i4++) {
            dest.writeByte(this.mSensorID[i4]);
        }
        dest.writeInt(this.mSensorID_Len);
        dest.writeInt(this.mSupportAutoExpo);
        dest.writeInt(this.mSupportPwmExpo);
        dest.writeInt(this.mFakeFlag);
        dest.writeInt(this.mGHBMFlag);
        dest.writeInt(this.mShowStableIcon ? 1 : 0);
        dest.writeInt(this.mStatusBarHeight);
        dest.writeInt(this.mMorphotype);
        dest.writeInt(this.mCfMark);
        dest.writeInt(this.mCfMaskType);
    }
}

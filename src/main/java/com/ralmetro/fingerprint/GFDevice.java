/*
 * Wraps a single integer security class in an Android Parcelable, defaulting to
 * Constants.GF_SAFE_CLASS_MEDIUM. Instances can be created with the default, copied, or rebuilt
 * from a Parcel through CREATOR, and the parcel form is that one int.
 */
package com.ralmetro.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public class GFDevice implements Parcelable {
    public static final Creator<GFDevice> CREATOR;
    public int mSafeClass;

    static {
        CREATOR = new Creator<GFDevice>() {
            public GFDevice createFromParcel(Parcel source) {
                return new GFDevice(source);
            }

            public GFDevice[] newArray(int size) {
                return new GFDevice[size];
            }
        };
    }

    public GFDevice() {
        this.mSafeClass = Constants.GF_SAFE_CLASS_MEDIUM;
    }

    public GFDevice(GFDevice parcelable) {
        // The default is overwritten on the next line, so the copy always carries the source's
        // value, and a null source throws NullPointerException.
        this.mSafeClass = Constants.GF_SAFE_CLASS_MEDIUM;
        this.mSafeClass = parcelable.mSafeClass;
    }

    private GFDevice(Parcel in) {
        this.mSafeClass = Constants.GF_SAFE_CLASS_MEDIUM;
        // Reads the single int written by writeToParcel; the default above is always replaced.
        this.mSafeClass = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSafeClass);
    }
}

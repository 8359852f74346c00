/*
 * Carries a command's int result code and an optional byte payload, either copied in memory or
 * sent between processes as a Parcel. writeToParcel and the private Parcel constructor must keep
 * the same field order: code first, then the array.
 */
package com.ralmetro.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public class CmdResult implements Parcelable{
    public int mResultCode = 0;
    public byte[] mResultData = null;


    public CmdResult() {
    }
    public CmdResult(CmdResult result) {
        this.mResultCode = result.mResultCode;
        // An empty source array leaves the copy's data null, the same as a null source array.
        if (result.mResultData != null && result.mResultData.length != 0) {
            this.mResultData = new byte[result.mResultData.length];
            System.arraycopy(result.mResultData, 0, this.mResultData, 0, result.mResultData.length);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private CmdResult(Parcel source) {
        mResultCode = source.readInt();
        mResultData = source.createByteArray();
    }

    public static final Creator<CmdResult> CREATOR = new Creator<CmdResult>() {
        public CmdResult createFromParcel(Parcel source) {
            return new CmdResult(source);
        }

        public CmdResult[] newArray(int size) {
            return new CmdResult[size];
        }
    };

    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeInt(mResultCode);

        if (mResultData != null && mResultData.length > 0) {
            dest.writeByteArray(mResultData);
        }
        else {
            // Writing a zero length lets createByteArray read back an empty array, so null and
            // empty data both arrive as a zero-length array.
            dest.writeInt(0);
        }
    }

}

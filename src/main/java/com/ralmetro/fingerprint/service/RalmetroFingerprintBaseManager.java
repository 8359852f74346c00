/*
 * Declares the operations and listener interfaces a fingerprint manager offers, and holds the
 * code-to-text lookup its subclasses use for callback strings. Known codes map to single string
 * resources. Other codes are looked up as offsets from FINGERPRINT_ERROR_VENDOR_BASE in a string
 * array, so a code without text comes back as null and callers must allow for that. The protected
 * fields hold one listener for each kind of operation, plus other state for subclasses to set and
 * read.
 */
package com.ralmetro.fingerprint.service;

import android.content.Context;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.lib.R;

import java.util.HashMap;

/**
 * What the screens and overlay services call on a fingerprint manager: RalmetroFingerprintManager
 * goes through the fingerprint service, RalmetroFingerprintLocalManager through the native library.
 */
public abstract class RalmetroFingerprintBaseManager {

    /**
     * The keys of result and the types of its values are not fixed by this interface; they depend
     * on the command.
     */
    public interface TestCmdCallback {
        void onTestCmd(int cmdId, HashMap<Integer, Object> result);
    }

    public interface UntrustedEnrollmentCallback {
        void onEnrollmentAcquired(int acquiredInfo);

        void onEnrollmentHelp(int helpCode, String helpString);

        void onEnrollmentProgress(int fingerId, int remaining);

        void onEnrollmentError(int errorCode, String errorString);
    }

    public interface UntrustedAuthenticationCallback {
        void onAuthenticationAcquired(int acquiredInfo);

        void onAuthenticationHelp(int helpCode, String helpString);

        void onAuthenticationSucceeded(int fingerId);

        void onAuthenticationFailed();

        void onAuthenticationError(int errorCode, String errorString);
    }

    public interface UntrustedRemovalCallback {
        void onRemovalSucceeded(int fingerId);

        void onRemovalError(int errorCode, String errorString);
    }

    public interface EnumerationCallback {
        void onEnumerationResult(int fingerId, int remaining);
    }

    public interface SkinDetectCallback {
        void onSkinDetect(float score, float lowThreshold, float highThreshold);
    }

    public interface IPreviewImageCallback {
        void onPreviewImageShowed();
    }

    /**
     * Must be set by the subclass before any string lookup, because getErrorString,
     * getAcquiredString and getVendorString dereference it without a null check.
     */
    protected Context mContext = null;
    /**
     * There is one slot per kind of operation, so the manager holds at most one listener of each
     * kind at a time.
     */
    protected TestCmdCallback mTestCallback = null;
    protected UntrustedEnrollmentCallback mUntrustedEnrollmentCallback = null;
    protected UntrustedAuthenticationCallback mUntrustedAuthenticationCallback = null;
    protected UntrustedRemovalCallback mUntrustedRemovalCallback = null;
    protected EnumerationCallback mEnumerationCallback = null;
    /**
     * Starts true; this class never changes it.
     */
    protected boolean mAuthEnabled = true;
    /**
     * Starts at 0; only subclasses read or change it.
     */
    protected int mPostTaskRetryCount = 0;

    public abstract boolean isServiceReady();

    public abstract void setRequestPermissionResult(boolean granted);

    public abstract GFConfig getConfig();

    public abstract GFDelmarConfig getDelmarConfig();

    public abstract void setDelmarConfig(GFDelmarConfig config);

    public abstract boolean isGFDaemonConnect();

    public abstract void registerTestCmdCallback(TestCmdCallback callback);

    public abstract void unregisterTestCmdCallback(TestCmdCallback callback);

    public abstract void testCmd(int cmdId);

    public abstract void testCmd(int cmdId, byte[] param);

    public abstract void untrustedEnroll(CancellationSignal cancel,
            UntrustedEnrollmentCallback callback);

    public abstract void untrustedAuthenticate(CancellationSignal cancel,
            UntrustedAuthenticationCallback callback);

    public abstract void untrustedRemove(int fingerId, UntrustedRemovalCallback callback);

    public abstract void enumerate(EnumerationCallback callback);

    public abstract void setAuthEnabled(boolean enabled);

    public abstract void setAuthDirName(String directoryName);

    public abstract void setEnrollDirName(String directoryName);

    public abstract void setEnrollAuthDirName(String directoryName);

    public abstract void openOrCloseHBMMode(int mode);

    public abstract void setBrightnessLevel(int level);

    public abstract boolean registerSensorControlCallback(IRalmetroFingerprintSensorCallback callback);

    public abstract boolean unregisterSensorControlCallback();

    public abstract boolean registerPreviewControlCallback(IRalmetroFingerprintPreviewCallback callback);

    public abstract boolean unregisterPreviewControlCallback();

    /**
     * The message for an error code: Android's codes 1 to 7, or a vendor code from
     * FINGERPRINT_ERROR_VENDOR_BASE on. Null when the code has no message.
     */
    protected String getErrorString(int errorCode) {
        // Code 6 has no case and, like any unlisted code, goes to the vendor lookup, which returns
        // null for codes below FINGERPRINT_ERROR_VENDOR_BASE.
        switch (errorCode) {
            case 1:
                return mContext.getString(R.string.fingerprint_error_hw_not_available);
            case 2:
                return mContext.getString(R.string.fingerprint_error_unable_to_process);
            case 3:
                return mContext.getString(R.string.fingerprint_error_timeout);
            case 4:
                return mContext.getString(R.string.fingerprint_error_no_space);
            case 5:
                return mContext.getString(R.string.fingerprint_error_canceled);
            case 7:
                return mContext.getString(R.string.fingerprint_error_lockout);
            default:
                return getVendorString(R.array.fingerprint_error_vendor, errorCode);
        }
    }

    /**
     * The help message for an acquired code; null for a good image (0) and a code without one.
     */
    protected String getAcquiredString(int acquiredInfo) {
        // Code 0 and codes above 5 fall through to the acquired vendor array, which is separate
        // from the error array.
        switch (acquiredInfo) {
            case 1:
                return mContext.getString(R.string.fingerprint_acquired_partial);
            case 2:
                return mContext.getString(R.string.fingerprint_acquired_insufficient);
            case 3:
                return mContext.getString(R.string.fingerprint_acquired_imager_dirty);
            case 4:
                return mContext.getString(R.string.fingerprint_acquired_too_slow);
            case 5:
                return mContext.getString(R.string.fingerprint_acquired_too_fast);
            default:
                return getVendorString(R.array.fingerprint_acquired_vendor, acquiredInfo);
        }
    }

    private String getVendorString(int arrayId, int code) {
        // The same offset serves both arrays: code FINGERPRINT_ERROR_VENDOR_BASE + 2 reads entry 2
        // of whichever array was passed.
        int index = code - Constants.FINGERPRINT_ERROR_VENDOR_BASE;
        // A code below the base would give a negative index, so it is rejected before the
        // resources are loaded.
        if (index < 0) {
            return null;
        }
        String[] messages = mContext.getResources().getStringArray(arrayId);
        // An index past the end and a blank entry both give null rather than an empty message, so
        // the two cases look the same to callers.
        if (index >= messages.length || TextUtils.isEmpty(messages[index])) {
            return null;
        }
        return messages[index];
    }
}

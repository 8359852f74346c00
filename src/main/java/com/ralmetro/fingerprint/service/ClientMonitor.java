package com.ralmetro.fingerprint.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * One operation of a client of the fingerprint service, such as a test command. It hands the
 * daemon's events to the client's receiver; each event method returns true when the operation is
 * done and the service may remove it. A RemoteException from the receiver ends it too.
 */
public abstract class ClientMonitor {
    private static final String TAG = "ClientMonitor";

    private final IBinder mToken;
    private IRalmetroFingerprintCallback mReceiver;
    private final String mOwner;

    public ClientMonitor(Context context, IBinder token, IRalmetroFingerprintCallback receiver,
                         int userId, boolean restricted, String owner) {
        mToken = token;
        mReceiver = receiver;
        mOwner = owner;
    }

    /**
     * Starts the operation on the daemon; 0 on success.
     */
    public abstract int start();

    /**
     * Stops the operation; initiatedByClient is false when a newer client replaces this one.
     */
    public abstract int stop(boolean initiatedByClient);

    public String getOwner() {
        return mOwner;
    }

    public IBinder getToken() {
        return mToken;
    }

    public void destroy() {
        mReceiver = null;
    }

    /**
     * A test command stays current after its result, so that the cancel its client sends then
     * (command 13 after a factory test) reaches the daemon; a newer client replaces it.
     */
    public boolean onTestCmdFinish(int chipSeries, int cmdId, byte[] result) {
        try {
            if (mReceiver != null) {
                mReceiver.onTestCmd(chipSeries, cmdId, result);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify test cmd result", e);
            return true;
        }
        return false;
    }

    public boolean onEnrollResult(int fingerId, int remaining) {
        try {
            if (mReceiver != null) {
                mReceiver.onEnrollResult(fingerId, remaining);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify enroll result", e);
        }
        return true;
    }

    public boolean onAcquired(int acquiredInfo) {
        try {
            if (mReceiver != null) {
                mReceiver.onAcquired(acquiredInfo);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify acquired", e);
            return true;
        }
        return false;
    }

    /**
     * A finger id of 0 is a failed match.
     */
    public boolean onAuthenticated(int fingerId) {
        try {
            if (mReceiver != null) {
                if (fingerId != 0) {
                    mReceiver.onAuthenticationSucceeded(fingerId);
                } else {
                    mReceiver.onAuthenticationFailed();
                }
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify authenticated", e);
        }
        return true;
    }

    public boolean onRemoved(int fingerId) {
        try {
            if (mReceiver != null) {
                mReceiver.onRemoved(fingerId);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify removed", e);
        }
        return true;
    }

    public boolean onEnumerationResult(int fingerId, int remaining) {
        try {
            if (mReceiver != null) {
                mReceiver.onEnumerationResult(fingerId, remaining);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify enumeration result", e);
        }
        return true;
    }

    public boolean onError(int error) {
        try {
            if (mReceiver != null) {
                mReceiver.onError(error);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify error", e);
        }
        return true;
    }

    public boolean onAuthenticateFido(int fingerId, byte[] signature) {
        try {
            if (mReceiver != null) {
                mReceiver.onAuthenticateFido(fingerId, signature);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to notify fido result", e);
        }
        return true;
    }
}

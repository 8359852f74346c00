/*
 * Runs a FIDO authentication through the fido daemon proxy that a subclass supplies. start sends
 * the aaid and final challenge and returns the daemon's code; stop cancels on the daemon only when
 * the client asked for it.
 */
package com.ralmetro.fingerprint.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralmetro.fingerprint.proxy.IGFDaemonFido;

/**
 * A FIDO authentication on the daemon. Its result arrives later as an authenticated fido message.
 */
public abstract class AuthenticateFidoClient extends ClientMonitor {
    private static final String TAG = "AuthenticateFidoClient";
    /**
     * Returned both when no proxy is available and when the binder call throws, so callers cannot
     * tell the two cases apart.
     */
    private static final int ERROR_NO_DAEMON = -1;

    private final byte[] mAaid;
    private final byte[] mFinalChallenge;

    public AuthenticateFidoClient(Context context, IBinder token,
                                  IRalmetroFingerprintCallback receiver, int userId,
                                  boolean restricted, String owner, byte[] aaid,
                                  byte[] finalChallenge) {
        super(context, token, receiver, userId, restricted, owner);
        mAaid = aaid;
        mFinalChallenge = finalChallenge;
    }

    public abstract IGFDaemonFido getRalmetroFingerprintDaemonFido();

    @Override
    public int start() {
        IGFDaemonFido daemon = getRalmetroFingerprintDaemonFido();
        if (daemon == null) {
            Log.e(TAG, "authenticateFido: no fingerprint daemon");
            return ERROR_NO_DAEMON;
        }
        try {
            // Uses device id 0, the same one stop uses to cancel.
            return daemon.authenticateFido(0, mAaid, mFinalChallenge);
        } catch (RemoteException e) {
            Log.e(TAG, "authenticateFido failed", e);
            return ERROR_NO_DAEMON;
        }
    }

    @Override
    public int stop(boolean initiatedByClient) {
        IGFDaemonFido daemon = getRalmetroFingerprintDaemonFido();
        // A client being replaced returns 0 without contacting the daemon, as does any stop when
        // no proxy is available.
        if (!initiatedByClient || daemon == null) {
            return 0;
        }
        try {
            return daemon.stopAuthenticateFido(0);
        } catch (RemoteException e) {
            Log.e(TAG, "stopAuthenticateFido failed", e);
            return ERROR_NO_DAEMON;
        }
    }
}

package com.ralmetro.fingerprint.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.proxy.IGFDaemon;

/**
 * A test command sent to the daemon. Its result arrives later as a test cmd message.
 */
public abstract class TestCmdClient extends ClientMonitor {
    private static final String TAG = "TestCmdClient";
    private static final int ERROR_NO_DAEMON = -1;

    private final int mCmdId;
    private final byte[] mParams;

    public TestCmdClient(Context context, IBinder token, IRalmetroFingerprintCallback receiver,
                         int userId, boolean restricted, String owner, int cmdId, byte[] params,
                         boolean readConfigFlag) {
        super(context, token, receiver, userId, restricted, owner);
        mCmdId = cmdId;
        mParams = params;
    }

    public abstract IGFDaemon getRalmetroFingerprintDaemon();

    @Override
    public int start() {
        return sendCmd(mCmdId);
    }

    /**
     * Stopped by its client, the command is canceled on the daemon with the cancel command of its
     * band; replaced by a newer client, nothing is sent.
     */
    @Override
    public int stop(boolean initiatedByClient) {
        if (!initiatedByClient) {
            return 0;
        }
        if (DelmarConstants.isProductCmd(mCmdId)) {
            return sendCmd(13);
        } else if (DelmarConstants.isExtCmd(mCmdId)) {
            return sendCmd(200008);
        } else if (DelmarConstants.isFrrFarCmd(mCmdId)) {
            return sendCmd(300004);
        }
        return 0;
    }

    private int sendCmd(int cmdId) {
        IGFDaemon daemon = getRalmetroFingerprintDaemon();
        if (daemon == null) {
            Log.e(TAG, "testCmd " + cmdId + ": no fingerprint daemon");
            return ERROR_NO_DAEMON;
        }
        try {
            return daemon.testCmd(0, cmdId, mParams);
        } catch (RemoteException e) {
            Log.e(TAG, "testCmd " + cmdId + " failed", e);
            return ERROR_NO_DAEMON;
        }
    }
}

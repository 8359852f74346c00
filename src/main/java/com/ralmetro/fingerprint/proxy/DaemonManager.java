/*
 * Connects the service to the fingerprint daemon's two binders, found by name through
 * ServiceManager and cached in a process-wide singleton. Each getter keeps a non-null callback,
 * connects on first use or after a death, and returns the cached proxy. It returns null when the
 * binder cannot be found or connected. One death recipient is linked to both binders; when it
 * fires it drops both proxies, so the next getter call reconnects, and then tells the callback.
 */
package com.ralmetro.fingerprint.proxy;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The client side of the fingerprint daemon, a separate process that registers its two binders
 * with the service manager. Every message of the daemon reaches the kept callback through the one
 * notify registered on the first connection.
 */
public class DaemonManager {
    private static final String TAG = "DaemonManager";

    public static final String RALMETRO_FINGERPRINT_DAEMON_NAME = "com.ralmetro.FingerprintDaemon";
    public static final String RALMETRO_FINGERPRINT_DAEMON_FIDO_NAME =
            "com.ralmetro.FingerprintDaemonFido";

    private static DaemonManager sInstance = null;

    private IGFDaemon mDaemon = null;
    private IGFDaemonFido mDaemonFido = null;
    private IGFDaemonCallback mCallback = null;

    private final IGFDaemonNotify.Stub mNotify = new IGFDaemonNotify.Stub() {
        @Override
        public void onDaemonMessage(long devId, int msgType, int param, byte[] data) {
            // Reads the field once, so the null check and the call use the same reference even if
            // a getter swaps the callback in between.
            IGFDaemonCallback callback = mCallback;
            if (callback != null) {
                callback.onDaemonMessage(devId, msgType, param, data);
            }
        }
    };

    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "fingerprint daemon died");
            // Both proxies are dropped even if only one binder died, because the same recipient is
            // linked to both and binderDied does not say which one fired.
            synchronized (DaemonManager.this) {
                mDaemon = null;
                mDaemonFido = null;
            }
            // Called after the synchronized block ends, so the callback runs without holding this
            // object's lock.
            IGFDaemonCallback callback = mCallback;
            if (callback != null) {
                callback.onDaemonDied();
            }
        }
    };

    private DaemonManager() {
    }

    public static synchronized DaemonManager getInstance() {
        if (sInstance == null) {
            sInstance = new DaemonManager();
        }
        return sInstance;
    }

    public synchronized IGFDaemon getRalmetroFingerprintDaemon(IGFDaemonCallback callback) {
        // A null callback keeps the one stored earlier, so a caller can fetch the proxy without
        // replacing the listener.
        if (callback != null) {
            mCallback = callback;
        }
        if (mDaemon == null) {
            IBinder binder = getService(RALMETRO_FINGERPRINT_DAEMON_NAME);
            // Nothing is cached on failure, so the next call looks the service up again.
            if (binder == null) {
                return null;
            }
            try {
                binder.linkToDeath(mDeathRecipient, 0);
                IGFDaemon daemon = IGFDaemon.Stub.asInterface(binder);
                daemon.setNotify(mNotify);
                mDaemon = daemon;
            } catch (RemoteException e) {
                Log.e(TAG, "failed to connect to the fingerprint daemon", e);
                return null;
            }
        }
        return mDaemon;
    }

    public synchronized IGFDaemonFido getRalmetroFingerprintDaemonFido(IGFDaemonCallback callback) {
        if (callback != null) {
            mCallback = callback;
        }
        if (mDaemonFido == null) {
            IBinder binder = getService(RALMETRO_FINGERPRINT_DAEMON_FIDO_NAME);
            if (binder == null) {
                return null;
            }
            try {
                binder.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "failed to connect to the fingerprint fido daemon", e);
                return null;
            }
            mDaemonFido = IGFDaemonFido.Stub.asInterface(binder);
        }
        return mDaemonFido;
    }

    /**
     * ServiceManager is a hidden platform class, so it is reached by reflection.
     */
    private static IBinder getService(String name) {
        // Any failure, including a missing class or method, is logged and turned into null, which
        // the getters treat as the daemon being absent.
        try {
            Method method = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class);
            return (IBinder) method.invoke(null, name);
        } catch (Exception e) {
            Log.e(TAG, "getService " + name + " failed", e);
            return null;
        }
    }
}

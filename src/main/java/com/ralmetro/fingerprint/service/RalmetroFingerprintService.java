/*
 * Runs a fingerprint service that accepts binder calls for test commands, untrusted enrollment and
 * authentication, FIDO queries and sensor-layout settings, and forwards them to a daemon. init
 * starts a handler thread and a background task that keeps sending the get-config test command
 * until it can be started. The config reply fills mConfig, installs the message handler and
 * launches a second task that loads saved sensor settings and asks the daemon for the live sensor
 * config. Daemon messages are decoded in DaemonMessageHandlerBase and posted to mHandler, where
 * the handle methods drive the single mCurrentClient and the untrusted callbacks. startClient
 * stops whatever client is running before starting a new one, and getDelmarConfig blocks up to
 * five seconds until the sensor config has synced.
 */
package com.ralmetro.fingerprint.service;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.GFDevice;
import com.ralmetro.fingerprint.proxy.DaemonManager;
import com.ralmetro.fingerprint.proxy.IGFDaemon;
import com.ralmetro.fingerprint.proxy.IGFDaemonCallback;
import com.ralmetro.fingerprint.proxy.IGFDaemonFido;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.TestParamEncoder;
import com.ralmetro.fingerprint.utils.TestResultParser;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Incoming binder calls on this stub run on binder threads, so most methods that create or stop
 * clients post that work to mHandler; the handle methods also run there, which keeps
 * mCurrentClient changes on one thread except for the synchronous paths in testCmd and
 * cancelTestCmd.
 */
public class RalmetroFingerprintService extends IRalmetroFingerprintInterface.Stub {
    private static final String TAG = "FingerprintService";

    /**
     * Gates the extra log lines in testCmd and untrustedEnroll; nothing else reads it.
     */
    public static final boolean DEBUG = true;
    /**
     * Checked by setDelmarConfig through checkPermission, which throws SecurityException when
     * neither the caller nor this process holds it.
     */
    public static final String MANAGE_FINGERPRINT = "android.permission.MANAGE_FINGERPRINT";
    /**
     * Required by canUseFingerprint and invokeFidoCommand; a caller without it gets a
     * SecurityException rather than a false or -1 result.
     */
    public static final String USE_FINGERPRINT = "android.permission.USE_FINGERPRINT";

    private static final long CANCEL_TIMEOUT_LIMIT = 300;
    /**
     * Upper bound on start attempts in GetConfigCmdTask; with a one-second sleep between attempts,
     * 20 attempts span about 19 seconds of waiting.
     */
    private static final int TEST_GET_CONFIG_MAX_RETRY_TIMES = 20;

    /**
     * Encoded into the untrusted-authenticate parameters when not empty; null or "" sends the
     * command with no parameters.
     */
    private String mAuthDirName;
    /**
     * Encoded into the untrusted-enroll parameters when not empty, the same way as mAuthDirName.
     */
    private String mEnrollDirName;
    /**
     * Owns the looper behind mHandler; it is started in init and never quit in this class.
     */
    private HandlerThread mHandlerThread;

    /**
     * Current operation client, e g enroll, authenticate, or test cmd
     */
    private ClientMonitor mCurrentClient = null;
    /**
     * Used for permission checks, preferences and package contexts; startTestCmd builds every
     * client with this context whatever context it is passed.
     */
    private Context mContext = null;
    /**
     * Stays null until init has run and the looper exists, so init must come before any call that
     * posts work.
     */
    private Handler mHandler = null;
    /**
     * Singleton proxy used for both the main daemon and the FIDO daemon lookups.
     */
    private DaemonManager mDaemonMgr = null;
    /**
     * Null until a config reply reports the expected chip series; while null, onDaemonMessage only
     * acts on get-config replies and drops every other message.
     */
    private DaemonMessageHandlerBase mDaemonMessageHandler = null;

    /**
     * Single slot: dump replaces it, cancelDump clears it, and onDump delivers to whichever
     * callback is present at that moment.
     */
    private IRalmetroFingerprintDumpCallback mDumpCallback = null;
    /**
     * Single-slot listener for sensor display control messages; register replaces it and
     * unregister clears it.
     */
    private IRalmetroFingerprintSensorCallback mSensorCallback = null;
    /**
     * Single-slot listener for preview display control messages, handled like mSensorCallback.
     */
    private IRalmetroFingerprintPreviewCallback mPreviewCallback = null;
    /**
     * Single-slot listener for skin-detection results, delivered from handleSkinDetected.
     */
    private IRalmetroFingerprintSkinCallback mSkinCallback = null;


    /**
     * Updated field by field in onConfigCmd; getConfig hands out copies, and fields keep their
     * constructor defaults until a reply carries them.
     */
    private GFConfig mConfig = new GFConfig();
    /**
     * Device state written by setSafeClass on the handler thread; getDevice returns copies.
     */
    private GFDevice mDevice = new GFDevice();
    /**
     * Filled in layers: loadDelmarConfig supplies saved or default values, onDelmarSensorConfig
     * overrides them with daemon values, and setDelmarConfig swaps in a whole new object.
     */
    private GFDelmarConfig mDelmarConfig = new GFDelmarConfig();

    /**
     * Used by canUseFingerprint to note the fingerprint app op for each caller.
     */
    private AppOpsManager mAppOps = null;
    /**
     * This process's own op package name, passed on internal test commands; null when the
     * reflective lookup fails.
     */
    private String mOpPackageName = null;
    /**
     * Reflective copy of the app-op code for fingerprint use, or -1 when the field can't be read.
     */
    private int mOpUseFingerprint = -1;

    /**
     * Zero means no untrusted finger is known; handleEnrollResult sets it on each enroll step,
     * while handleRemoved and untrustedRemove reset it to zero.
     */
    private int mUntrustedFingerprintId =0;
    /**
     * Counts start attempts in the current GetConfigCmdTask; startGetConfigTask resets it before
     * each new task.
     */
    private int mGetConfigRetryCount = 0;
    /**
     * User id resolved once in the constructor and used for internal test commands; 0 when
     * reflection fails.
     */
    private int mUserId = 0;
    /**
     * True once onDelmarSensorConfig has applied a reply, or once getDelmarConfig stops waiting;
     * init and onDaemonDied set it back to false.
     */
    private boolean mSyncConfig = false;
    /**
     * Set true when a sensor-config reply carries error code 0; nothing in this class sets it back
     * to false.
     */
    private boolean mSensorConfigAllLoaded = false;

    /**
     * One callback per package name; every error, acquire, authenticate and enroll event is
     * broadcast to all entries, in addition to the current client.
     */
    private HashMap<String, IRalmetroFingerprintCallback> mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth = new HashMap<String, IRalmetroFingerprintCallback>();


    /**
     * Resolves user id, op package name and op code by reflection but starts no threads; init must
     * follow before the service can handle requests.
     */
    public RalmetroFingerprintService(Context context) {
        mContext = context;
        mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        mUserId = getMyUserId();
        mOpPackageName = getAppOpPackageName();
        mOpUseFingerprint = getOpUseFingerprint();
        mDaemonMgr = DaemonManager.getInstance();
        // Starts with the daemon assumed alive, so the first getDelmarConfig call waits for sync
        // instead of restarting the config task.
        mDaemonDied = false;
    }

    /**
     * Creates the worker thread and handler, then starts fetching config from the daemon in the
     * background.
     */
    public void init() {
        mHandlerThread = new HandlerThread("fingerprint service child thread");
        mHandlerThread.start();
        // getLooper waits until the started thread has prepared its looper; it returns null only
        // if the thread is not alive, in which case mHandler stays null.
        if (mHandlerThread.getLooper() != null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        // Cleared so that getDelmarConfig waits for the sensor config produced by this startup
        // rather than treating stale data as synced.
        mSyncConfig = false;
        startGetConfigTask();
    }

    /**
     * Resets the attempt count so that each restart, including the one after a daemon death, gets
     * the full 20 attempts.
     */
    private void startGetConfigTask() {
        mGetConfigRetryCount = 0;
        // Uses its own thread because the task sleeps between attempts and startTestCmd is
        // synchronized; running it on mHandler would stall every posted event.
        new Thread(new GetConfigCmdTask()).start();
    }

    /**
     * Sends the get-config test command until startTestCmd returns 0 or 20 attempts have been
     * made, sleeping one second after each failure; for example, if the first three starts fail
     * and the fourth succeeds, the loop ends with the count at 4 after three sleeps.
     */
    private class GetConfigCmdTask implements Runnable {
        public void run() {
            int ret = 0;
            do {
                // Null token and callback mark an internal command; its reply reaches the service
                // only through mDaemonCallback, where onConfigCmd consumes it.
                ret = startTestCmd(mContext, null, null, mUserId, isRestricted(), mOpPackageName,
                        Constants.CMD_TEST_GET_CONFIG, null, false);
                mGetConfigRetryCount++;
                Log.i(TAG, "CMD_TEST_GET_CONFIG retry count : " + mGetConfigRetryCount);
                // Only a failed start is retried; a reply that later carries an error code is not
                // seen by this loop.
                if (ret != 0 && mGetConfigRetryCount < TEST_GET_CONFIG_MAX_RETRY_TIMES) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            } while (true);
        }
    }

    /**
     * Started by onConfigCmd each time a config reply with the expected chip series is accepted.
     */
    private void startGetDelmarConfigTask() {
        Log.d(TAG, "startGetDelmarConfigTask ");
        new Thread(new GetDelmarConfigTask()).start();
    }

    /**
     * Loads saved settings first so mDelmarConfig holds stored or default values, then asks the
     * daemon for sensor config; onDelmarSensorConfig later overrides only the fields the reply
     * carries with usable values.
     */
    private class GetDelmarConfigTask implements Runnable {
        public void run() {
            loadDelmarConfig();
            startTestCmd(mContext, null, null, mUserId, isRestricted(), mOpPackageName,
                    DelmarConstants.PRODUCT_TEST_CMD_GET_SENSOR_CONFIG, null, false);
        }
    }

    /**
     * Registers callback under packageName, ignoring the call when either is null; in every branch
     * the map ends with packageName mapped to this newest callback, so a package never holds two
     * entries.
     */
    private void addUntrustedCallback(String packageName, IRalmetroFingerprintCallback callback) {
        mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.size();
        if (callback != null && packageName != null) {
            if (mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth != null && mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.size() == 0) {
                mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.put(packageName, callback);
            } else {
                //check packageName is existing in hashmap.
                boolean isExistingPackageName = false;
                // Linear scan for an existing entry with the same package name; a match leads to
                // the old callback being replaced.
                Iterator<Map.Entry<String, IRalmetroFingerprintCallback>> iterator = mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.entrySet().iterator();
                while (iterator != null && iterator.hasNext()) {
                    Map.Entry<String, IRalmetroFingerprintCallback> entry = iterator.next();
                    if (entry.getKey().equals(packageName)) {
                        isExistingPackageName = true;
                        break;
                    }
                }
                if (!isExistingPackageName) {
                    mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.put(packageName, callback);
                } else {
                    mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.remove(packageName);
                    mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.put(packageName, callback);//renew callback to new callback.
                }
            }
        }
    }

    /**
     * Calls static UserHandle.myUserId through reflection; every reflective failure is logged and
     * the method falls back to user 0.
     */
    private int getMyUserId() {
        final String USER_HANDLE_NAME = "android.os.UserHandle";
        final String MY_USER_ID_METHOD_NAME = "myUserId";
        Class userHandleClass;
        try {
            userHandleClass = Class.forName(USER_HANDLE_NAME);
            Method myUserIdMethod = userHandleClass.getMethod(MY_USER_ID_METHOD_NAME);
            // invoke with a null receiver works because the target is static; the boxed Integer
            // result is unboxed on return.
            return (Integer) myUserIdMethod.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getMyUserId ClassNotFoundException: ", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getMyUserId NoSuchMethodException: ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getMyUserId IllegalAccessException: ", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getMyUserId InvocationTargetException: ", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getMyUserId IllegalArgumentException: ", e);
        }
        return 0;
    }

    /**
     * Looks up getOpPackageName on the context's runtime class and calls it; returns null when the
     * context is null or any reflective step fails.
     */
    private String getAppOpPackageName() {
        final String METHOD_NAME = "getOpPackageName";
        if (mContext == null) return null;
        try {
            Method method = mContext.getClass().getMethod(METHOD_NAME);
            method.setAccessible(true);
            return (String) method.invoke(mContext);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getAppOpPackageName NoSuchMethodException: ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getAppOpPackageName IllegalAccessException: ", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAppOpPackageName IllegalArgumentException: ", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getAppOpPackageName InvocationTargetException: ", e);
        }
        return null;
    }

    /**
     * Reads the static int AppOpsManager.OP_USE_FINGERPRINT by reflection; returns -1 when the
     * field is missing or unreadable.
     */
    private int getOpUseFingerprint() {
        // AppOpsManager.OP_USE_FINGERPRINT
        final String OP_USE_FINGERPRINT_FIELD_NAME = "OP_USE_FINGERPRINT";
        try {
            Field field = AppOpsManager.class.getDeclaredField(OP_USE_FINGERPRINT_FIELD_NAME);
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "getOpUseFingerprint NoSuchFieldException: ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getOpUseFingerprint IllegalAccessException: ", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getOpUseFingerprint IllegalArgumentException: ", e);
        }
        return -1;
    }

    /**
     * Throws SecurityException when neither the calling process nor this one holds the permission;
     * it never returns a failure value.
     */
    void checkPermission(String permission) {
        mContext.enforceCallingOrSelfPermission(permission,
                "Must have " + permission + " permission.");
    }

    /**
     * Both checks must pass: the permission check throws on failure, then noteOp records the
     * fingerprint op against the caller's uid and package, and any mode other than MODE_ALLOWED
     * makes this return false.
     */
    private boolean canUseFingerprint(String opPackageName) {
        checkPermission(USE_FINGERPRINT);
        return mAppOps.noteOp("android:use_fingerprint", Binder.getCallingUid(),
                opPackageName) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Keeps at most one client running: any current client is stopped silently, then newClient
     * becomes current and its start result is returned, or 0 when newClient is null.
     */
    private int startClient(ClientMonitor newClient) {
        ClientMonitor currentClient = mCurrentClient;
        if (currentClient != null) {
            Log.d(TAG, "request stop current client " + currentClient.getOwner());
            /**
             * If we get a new client, the current client will be stopped, no
             * callback to the application.
             */
            stopClient(currentClient, false);
        }

        if (newClient != null) {
            // Set before start so events the daemon sends while start is still running find this
            // client as the current one.
            mCurrentClient = newClient;
            Log.d(TAG, "starting client "
                    + newClient.getClass().getSuperclass().getSimpleName() + "("
                    + newClient.getOwner() + ")");
            return newClient.start();
        }
        return 0;
    }

    /**
     * Lets the client stop with the given initiatedByClient flag, then destroys it and clears
     * mCurrentClient when it is the current one; a null client does nothing.
     */
    private void stopClient(ClientMonitor client, boolean initiatedByClient) {
        if (client != null) {
            if (initiatedByClient)
                Log.d(TAG, "request remove client with stop" + client.getOwner());
            else
                Log.d(TAG, "request remove client without stop " + client.getOwner());
            client.stop(initiatedByClient);
            removeClient(client);
        }
    }

    /**
     * Destroys the given client, then clears mCurrentClient only if it is that same object; a null
     * client destroys nothing and leaves a non-null mCurrentClient in place.
     */
    private void removeClient(ClientMonitor client) {
        if (client != null) {
            client.destroy();
            // A mismatch is only logged; the client passed in is destroyed anyway and the current
            // one keeps running.
            if (client != mCurrentClient && mCurrentClient != null) {
                Log.w(TAG, "Unexpected client: " + client.getOwner() + "expected: "
                        + mCurrentClient.getOwner());
            }
        }
        if (mCurrentClient != null) {
            if (mCurrentClient == client) {
                Log.d(TAG, "Done with client: " + client.getOwner());
                mCurrentClient = null;
            } else {
                Log.d(TAG, "Current client is different from the client to remove! "
                        +"Current client not removed...");
            }
        }
    }

    /**
     * Reports the error to every untrusted callback first, then to the current client, which is
     * removed when its onError returns true.
     */
    protected void handleError(final int error) {
        final ClientMonitor client = mCurrentClient;
        try {
            // The try surrounds the whole loop, so an exception from one callback skips every
            // callback after it in the iteration order.
            Iterator<Map.Entry<String, IRalmetroFingerprintCallback>> iterator = mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, IRalmetroFingerprintCallback> entry = iterator.next();
                entry.getValue().onError(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the client captured at entry, so a client that replaced it meanwhile is neither
        // notified nor removed.
        if (client != null && client.onError(error)) {
            removeClient(client);
        }

        Log.d(TAG, "handleError(client="
                + (client != null ? client.getOwner() : "null") + ", error = " + error + ")");
    }

    /**
     * Only acts while a client is running; the untrusted id is reset whichever finger was removed,
     * and the client is removed when onRemoved returns true.
     */
    protected void handleRemoved(int fingerId) {
        final ClientMonitor client = mCurrentClient;
        if (client != null) {
            mUntrustedFingerprintId = 0;
            if (client.onRemoved(fingerId)) {
                removeClient(client);
            }
        }
    }

    /**
     * Passes the chip series along so the client can interpret the result bytes; a true return
     * means the command is finished and the client is removed.
     */
    protected void handleTestCmd(int cmd, byte[] result) {
        Log.d(TAG, "handleTestCmd mCurrentClient: " + mCurrentClient);
        final ClientMonitor client = mCurrentClient;
        if (client != null && client.onTestCmdFinish(mConfig.mChipSeries, cmd, result)) {
            removeClient(client);
        }
        return;
    }

    /**
     * A finger id of 0 means a failed match: untrusted callbacks get onAuthenticationFailed, while
     * any other id such as 5 gets onAuthenticationSucceeded(5); the current client then decides
     * whether authentication has ended.
     */
    protected void handleAuthenticated(int fingerId) {
        final ClientMonitor client = mCurrentClient;
        try {
            Iterator<Map.Entry<String, IRalmetroFingerprintCallback>> iterator = mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, IRalmetroFingerprintCallback> entry = iterator.next();
                if (fingerId != 0) {
                    entry.getValue().onAuthenticationSucceeded(fingerId);
                } else {
                    entry.getValue().onAuthenticationFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (client != null && client.onAuthenticated(fingerId)) {
            removeClient(client);
        }
    }

    /**
     * Acquire events never end a client: the client's return value is ignored and no removal
     * happens.
     */
    protected void handleAcquired(int acquiredInfo) {
        final ClientMonitor client = mCurrentClient;
        try {
            Iterator<Map.Entry<String, IRalmetroFingerprintCallback>> iterator = mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, IRalmetroFingerprintCallback> entry = iterator.next();
                entry.getValue().onAcquired(acquiredInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (client != null) {
            client.onAcquired(acquiredInfo);
        }
    }

    /**
     * Untrusted callbacks are only notified while a client is current; the untrusted id takes the
     * finger id of every progress step.
     */
    protected void handleEnrollResult(int fingerId, int remaining) {
        final ClientMonitor client = mCurrentClient;
        if (client != null) {
            mUntrustedFingerprintId = fingerId;
            try {
                Iterator<Map.Entry<String, IRalmetroFingerprintCallback>> iterator = mRalmetroFingerprintCallbackForUntrustedEnrollOrAuth.entrySet().iterator();
                while (iterator != null && iterator.hasNext()) {
                    Map.Entry<String, IRalmetroFingerprintCallback> entry = iterator.next();
                    entry.getValue().onEnrollResult(fingerId, remaining);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The client is removed only when it accepts the result and no samples remain, e.g.
            // remaining 3 keeps it running and remaining 0 removes it.
            if (client.onEnrollResult(fingerId, remaining)) {
                if (remaining == 0) {
                    removeClient(client);
                }
            }
        }
    }

    /**
     * Same pattern as enrollment: the client stays until it accepts a result with zero templates
     * remaining.
     */
    protected void handleEnumerationResult(int fingerId, int remaining) {
        Log.d(TAG, "handleEnumerationResult fid =" + fingerId + " remaining_templates ="
                + remaining);
        final ClientMonitor client = mCurrentClient;
        if (client != null) {
            if (client.onEnumerationResult(fingerId, remaining)) {
                if (remaining == 0) {
                    removeClient(client);
                }
            }
        }
    }

    /**
     * Removes the current client once it reports the FIDO authentication as complete.
     */
    protected void handleAuthenticatedFido(int fingerId, byte[] result) {
        final ClientMonitor client = mCurrentClient;
        if(client != null && client.onAuthenticateFido(fingerId, result)) {
            removeClient(client);
        }
    }

    /**
     * Forwards display control data to the registered sensor listener; a dead listener's
     * RemoteException is swallowed and the message is lost.
     */
    protected void handleSensorDisplayControl(int controlType, byte[] data) {
        Log.d(TAG, "handleSensorDisplayControl");
        try {
            if (mSensorCallback != null) {
                mSensorCallback.onSensorControlCmd(controlType, data);
            } else {
                Log.d(TAG, "handleSensorDisplayControl, mSensorCallback is null");
            }
        } catch (RemoteException e) {

        }
    }

    /**
     * Forwards preview control data to the registered preview listener, with the same
     * swallowed-failure behaviour as sensor control.
     */
    protected void handlePreviewDisplayControl(int controlType, byte[] data) {
        Log.d(TAG, "handlePreviewDisplayControl");
        try {
            if (mPreviewCallback != null) {
                mPreviewCallback.onPreviewControlCmd(controlType, data);
            } else {
                Log.d(TAG, "handlePreviewDisplayControl, mPreviewCallback is null");
            }
        } catch (RemoteException e) {

        }
    }

    // Daemon
    private IGFDaemonCallback mDaemonCallback = new IGFDaemonCallback() {

        // Decides between the startup path and the normal path: a get-config reply while no
        // message handler exists, or after a daemon death, goes straight to onConfigCmd and clears
        // the death flag; every other message needs mDaemonMessageHandler and is dropped while it
        // is null.
        @Override
        public void onDaemonMessage(long devId, int msgType, final int param, final byte[] data) {
          // config result arriving before the message handler exists or after the daemon restarted
          if (param == Constants.CMD_TEST_GET_CONFIG && (mDaemonMessageHandler == null || mDaemonDied)) {
                Log.d(TAG, "onTestCmd "
                        + Constants.testCmdIdToString(mConfig.mChipSeries, param));
                if (mDaemonDied) {
                    mDaemonDied = false;
                }
                // Runs on whichever thread the daemon proxy uses for callbacks; its return value
                // is ignored, so an error-code reply leaves mConfig unchanged.
                onConfigCmd(data);
            } else if (mDaemonMessageHandler != null) {
                // Dispatched by message type; the handler decodes the data and posts the matching
                // handle method to mHandler.
                mDaemonMessageHandler.handleMessage(devId, msgType, param, data);
            }

        }

        // Reports error 1 to the running client and the untrusted callbacks, then marks the daemon
        // dead so the next config reply takes the startup path and getDelmarConfig restarts the
        // config task.
        @Override
        public void onDaemonDied() {
            Log.d(TAG, "onDaemonDied");
            handleError(1);
            mDaemonDied = true;
            mSyncConfig = false;
        }
    };

    /**
     * Hands mDaemonCallback to the manager on each lookup so daemon messages reach this service.
     */
    private IGFDaemon getFingerprintDaemon() {
        Log.d(TAG, "getFingerprintDaemon()");
        return mDaemonMgr.getRalmetroFingerprintDaemon(mDaemonCallback);
    }
    /**
     * Looks up the FIDO daemon without passing a callback object.
     */
    private IGFDaemonFido getFingerprintDaemonFido() {
        Log.d(TAG, "getFingerprintDaemonFido()");
        return mDaemonMgr.getRalmetroFingerprintDaemonFido(null);
    }

    /**
     * Synchronized so the config tasks, binder threads and the handler thread replace
     * mCurrentClient one at a time; the client uses mContext and isRestricted() instead of the
     * passed context and restricted flag, and the start result becomes the return value.
     */
    synchronized int startTestCmd(Context context, IBinder token,
                     IRalmetroFingerprintCallback callback, int userHandle,
                     boolean restricted, String packageName, int cmd, byte[] params, boolean readConfigFlag) {
        // The anonymous subclass supplies the daemon lookup, so each test client talks to the
        // daemon through mDaemonCallback's registration.
        TestCmdClient client = new TestCmdClient(mContext, token,
                                                    callback, userHandle,
                                                    isRestricted(), packageName,
                                                    cmd, params, readConfigFlag) {
            @Override
            public IGFDaemon getRalmetroFingerprintDaemon() {
                return getFingerprintDaemon();
            }
        };
        Log.d(TAG, "startTestCmd client = " + client
                + ",  cmdId=" + cmd);
        return startClient(client);
    }
    /**
     * Set by onDaemonDied and cleared when the next config reply is handled directly in
     * onDaemonMessage; getDelmarConfig reads it to choose between restarting the config task and
     * waiting.
     */
    private boolean mDaemonDied;
    /**
     * Applies a sensor-config reply over the values from loadDelmarConfig, saves the result and
     * marks the config synced; it returns -1 only when parsing fails, and every parsed reply
     * returns 0 whatever its error code token holds.
     */
    public int onDelmarSensorConfig(byte[] result) {
        HashMap<Integer, Object> resultList = DelmarTestResultParser.parse(Constants.GF_DELMAR,result);
        if (resultList == null)
            return -1;

        int value = -1;
        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE)) {
            int errCode = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE));
            Log.d(TAG,"onDelmarSensorConfig errCode = "+ errCode);
            // Only an error code of exactly 0 marks the sensor config as fully loaded.
            if (errCode == 0) {
                mSensorConfigAllLoaded = true;
            }
        }
        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_NUM)) {
            value = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_NUM));
            // A reported count of 0 is ignored, so the saved or default count, 1 when nothing is
            // stored, stays in effect.
            if (value != 0) {
                mDelmarConfig.mSensorNum = value;
                Log.d(TAG,"onDelmarSensorConfig mDelmarConfig.mSensorNum = "+ mDelmarConfig.mSensorNum);
            }
        }
        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_MORPHOTYPE)) {
            mDelmarConfig.mMorphotype = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_MORPHOTYPE));
        }
        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MARK)) {
            mDelmarConfig.mCfMark = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MARK));
        }
        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MASK_TYPE)) {
            mDelmarConfig.mCfMaskType = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MASK_TYPE));
        }

        // Sensor centres are interleaved in the token space with stride 2: sensor i's X is at the
        // X token plus 2i and its Y at the Y token plus 2i, so sensor 1 uses X+2 and Y+2; a value
        // of 0 keeps the earlier centre.
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            if (resultList.containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_X + 2 * i)) {
                int centerX = (int) (resultList.get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_X + 2 * i));
                if (centerX != 0) {
                    mDelmarConfig.mSensorCenterX[i] = centerX;
                    Log.d(TAG, "onDelmarSensorConfig mDelmarConfig.mSensorCenterX = " + centerX);
                }
            }

            if (resultList.containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_Y + 2 * i)) {
                int centerY = (int) (resultList.get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_Y + 2 * i));
                if (centerY != 0) {
                    mDelmarConfig.mSensorCenterY[i] = centerY;
                }
            }
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_HBM_FLAG)) {
            value = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_HBM_FLAG));
            mDelmarConfig.mGHBMFlag = value;
            Log.d(TAG, "onDelmarSensorConfig mDelmarConfig.mGHBMFlag = " + mDelmarConfig.mGHBMFlag);
        }

        // Only a positive radius replaces the loaded one; 0 or a negative value keeps the stored
        // radius.
        if (resultList.containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS_MM)) {
            Float radius = (Float) (resultList.get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS_MM));
            if (radius > 0) {
                mDelmarConfig.mLightAreaRadius = radius;
            }
        }

        // Rotation tokens use stride 1, one per sensor; an angle of exactly 0 is treated as absent
        // and keeps the loaded angle.
        for (int i=0; i< mDelmarConfig.mSensorNum; i++) {
            if (resultList.containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_ROTATION + i)) {
                Float angle = (Float) (resultList.get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_ROTATION + i));
                if(angle != 0){
                    mDelmarConfig.mSensorRotateAngle[i] = angle;
                }
            }
        }
        // A single sensor forces binding mode SINGLE_0, overriding whatever mode was loaded from
        // preferences.
        if (mDelmarConfig.mSensorNum == 1) {
            mDelmarConfig.mSensorBindingMode = DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0;
        }
        // Goes through setDelmarConfig, which requires MANAGE_FINGERPRINT (this process's own
        // grant satisfies the check) and writes everything back to preferences.
        setDelmarConfig(mDelmarConfig);
        // Setting the flag last means getDelmarConfig stops waiting only after the merged values
        // are stored in mDelmarConfig.
        mSyncConfig = true;
        return 0;
    }


    /**
     * Finds this process's name by matching its pid against the running process list; returns ""
     * when no entry matches.
     */
    private static String getAppProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Picks the preferences store by process name, then reads every sensor-layout field with its
     * default; saveDelmarConfig uses the same store choice and key names, so any key changed here
     * must change there too.
     */
    private void loadDelmarConfig() {
        SharedPreferences preferences;
        String pkg =getAppProcessName(mContext);
        Log.i(TAG, "loadDelmarConfig current package name: " + pkg);
        // In the main package's process the service's own "sensor_info" preferences are used.
        if(pkg.equals("com.ralmetro.fingerprint")) {
            preferences = mContext.getSharedPreferences("sensor_info",
                    Context.MODE_PRIVATE);
        }else if (pkg.equals("com.ralmetro.fingerprint.delmarheartrate")){
           // In the delmarheartrate process the preferences belonging to that package are opened
           // through a package context; any failure falls back to this context's own
           // "sensor_info".
           try {
                Context delmarHeartRateCtx = mContext.createPackageContext("com.ralmetro.fingerprint.delmarheartrate",
                        Context.CONTEXT_IGNORE_SECURITY);
                preferences = delmarHeartRateCtx.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (PackageManager.NameNotFoundException nameException) {
                Log.e(TAG, "fail to get delmarheartRate SharedPreferences");
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (Exception e) {
                Log.e(TAG, "fail to get delmarheartRate SharedPreferences" + e);
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            }
        }else {
            // Every other process name, including "" when the lookup fails, reads the
            // delmarsetting package's preferences, with the same fallback to this context's own
            // store.
            try {
                Context delmarsettingCtx = mContext.createPackageContext("com.ralmetro.fingerprint.delmarsetting",
                        Context.CONTEXT_IGNORE_SECURITY);
                preferences = delmarsettingCtx.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (PackageManager.NameNotFoundException nameException) {
                Log.e(TAG, "fail to get delmarsetting SharedPreferences");
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (Exception e) {
                Log.e(TAG, "fail to get delmarsetting SharedPreferences" + e);
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            }
        }
        mDelmarConfig.mSensorX = preferences.getInt("sensor_x",
                Constants.DEFAULT_SENSOR_X);
        mDelmarConfig.mSensorY = preferences.getInt("sensor_y",
                Constants.DEFAULT_SENSOR_Y);
        // Default count of 1 bounds the per-sensor loops below; the arrays indexed with it come
        // from GFDelmarConfig.
        mDelmarConfig.mSensorNum = preferences.getInt("sensor_num",
                1);
        mDelmarConfig.mMorphotype = preferences.getInt("morphotype",
                Constants.DEFAULT_MORPHOTYPE);
        mDelmarConfig.mCfMark = preferences.getInt("cf_mark",
                Constants.DEFAULT_CF_MARK);
        mDelmarConfig.mCfMaskType = preferences.getInt("cf_mask_type",
                Constants.DEFAULT_CF_MASK_TYPE);

        // Per-sensor keys carry the sensor index as a suffix, e.g. "sensor_center_x0" and
        // "sensor_center_x1" for two sensors; missing rotation angles default to 6.0f.
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            mDelmarConfig.mSensorCenterX[i] = preferences.getInt(
                    "sensor_center_x" + String.valueOf(i), Constants.DEFAULT_SENSOR_CENTER_X);
            mDelmarConfig.mSensorCenterY[i] = preferences.getInt(
                    "sensor_center_y" + String.valueOf(i), Constants.DEFAULT_SENSOR_CENTER_Y);
            mDelmarConfig.mSensorRotateAngle[i] = preferences.getFloat(
                    "sensor_rotate_angle" + String.valueOf(i), 6.0f);
        }

        // Sub-centres are only read for a one-sensor layout, MAX_SUB_COUNT pairs each defaulting
        // to 0.
        if (mDelmarConfig.mSensorNum == 1) {
            for (int i = 0; i < Constants.MAX_SUB_COUNT; i++) {
                mDelmarConfig.mSensorCenterSubX[i] = preferences.getInt(
                        "sensor_center_sub_x" + String.valueOf(i), 0);
                mDelmarConfig.mSensorCenterSubY[i] = preferences.getInt(
                        "sensor_center_sub_y" + String.valueOf(i), 0);
            }
        }

        mDelmarConfig.mSensorWidth = preferences.getInt(
                "sensor_width", Constants.DEFAULT_SENSOR_WIDTH);
        mDelmarConfig.mSensorHeight = preferences.getInt(
                "sensor_height", Constants.DEFAULT_SENSOR_HEIGHT);

        mDelmarConfig.mSpotOffsetX = preferences.getInt(
                "spot_offset_x", Constants.DEFAULT_SPOT_OFFSET_X);

        // Defaults for binding width and height are converted by UtilTools.millimeterToPixels at
        // read time and truncated to int.
        mDelmarConfig.mBindingSensorWidth = preferences.getInt(
                "binding_sensor_width", (int) UtilTools.millimeterToPixels(mContext, Constants.DEFAULT_BINDING_SENSOR_WIDTH));
        mDelmarConfig.mBindingSensorHeight = preferences.getInt(
                "binding_sensor_height", (int) UtilTools.millimeterToPixels(mContext, Constants.DEFAULT_BINDING_SENSOR_HEIGHT));

        mDelmarConfig.mSensorLockAspectRatio = preferences.getBoolean(
                "lock_aspect_ratio", Constants.DEFAULT_LOCK_ASPECT_RATIO);
        mDelmarConfig.mSensorAspectRatioWidth = preferences.getInt(
                "aspect_ratio_width", Constants.DEFAULT_ASPECT_RATIO_WIDTH);
        mDelmarConfig.mSensorAspectRatioHeight = preferences.getInt(
                "aspect_ratio_height", Constants.DEFAULT_ASPECT_RATIO_HEIGHT);
        mDelmarConfig.mSensorPreviewScaleRatio = preferences.getInt(
                "preview_scale_ratio", Constants.DEFAULT_PREVIEW_SCALE_RATIO);
        mDelmarConfig.mSensorLightColor = preferences.getInt(
                "sensor_light_color", Constants.DEFAULT_SENSOR_AREA_CYAN_COLOR);

        mDelmarConfig.mSensorBindingMode = preferences.getInt(
                "sensor_binding_mode", DelmarConstants.DEFAULT_SENSOR_BINDING_MODE);

        mDelmarConfig.mMainBackgroundColor = preferences.getInt(
                "main_background_color", Constants.DEFAULT_MAIN_BACKGROUND_COLOR);
        mDelmarConfig.mAuthMainBackgroundColor = preferences.getInt(
                "auth_main_background_color", Constants.DEFAULT_AUTH_MAIN_BACKGROUND_COLOR);
        // The key starts with an underscore and must match the one used in saveDelmarConfig
        // exactly.
        mDelmarConfig.mSensorAreaBackgroundColor = preferences.getInt(
                "_sensor_area_background_color", Constants.DEFAULT_SENSOR_AREA_BACKGROUND_COLOR);

        mDelmarConfig.mEnrollSensorIndicatorWidth = preferences.getFloat(
                "sensor_enroll_indicator_width", Constants.DEFAULT_SENSOR_INDICATOR_WIDTH);
        mDelmarConfig.mEnrollSensorIndicatorHeight = preferences.getFloat(
                "sensor_enroll_indicator_height", Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT);
        mDelmarConfig.mAuthSensorIndicatorWidth = preferences.getFloat(
                "sensor_auth_indicator_width", Constants.DEFAULT_SENSOR_INDICATOR_WIDTH);
        mDelmarConfig.mAuthSensorIndicatorHeight = preferences.getFloat(
                "sensor_auth_indicator_height", Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT);

        mDelmarConfig.mLightAreaRadius = preferences.getFloat(
                "light_area_radius", Constants.DEFAULT_LIGHT_AREA_RADIUS);
        mDelmarConfig.mFingerDownThreshold = preferences.getFloat(
                "finger_down_threshold", Constants.DEFAULT_FINGER_DOWN_THRESHOLD);
        mDelmarConfig.mLightStableDelay = preferences.getInt(
                "light_stable_delay", Constants.DEFAULT_LIGHT_STABLE_DELAY);
        mDelmarConfig.mShiftEnrollX = preferences.getFloat(
                "shift_enroll_x", Constants.DEFAULT_SHIFT_ENROLL_X);
        mDelmarConfig.mShiftEnrollY = preferences.getFloat(
                "shift_enroll_y", Constants.DEFAULT_SHIFT_ENROLL_Y);
        mDelmarConfig.mValidPressMargin = preferences.getFloat(
                "valid_press_margin", Constants.DEFAULT_VALID_PRESS_MARGIN);

        mDelmarConfig.mCountDirtyPartial = preferences.getBoolean(
                "stat_dirty_partial", Constants.DEFAULT_COUNT_DIRTY_PARTIAL);

        mDelmarConfig.mFakeFlag = preferences.getInt( "fake_flag", Constants.DEFAULT_FAKE_FLAG);
        mDelmarConfig.mGHBMFlag = preferences.getInt( "hbm_flag", Constants.DEFAULT_HBM_FLAG);
        mDelmarConfig.mMultiFingerAuth = preferences.getBoolean(
                "multi_finger_auth", Constants.DEFAULT_MULTI_FINGER_AUTH);

        // The key name is used as written in both load and save; changing one side loses the
        // stored flag.
        mDelmarConfig.mShowStableIcon = preferences.getBoolean(
                "stablesss", false);
    }

    /**
     * Calls SystemProperties.set by reflection; every failure is only printed, so the caller
     * learns nothing about success.
     */
    private void setProperty(String key, String value){
            try {
            Method setStringMethod = Class.forName("android.os.SystemProperties")
                    .getMethod("set", String.class, String.class);
            setStringMethod.invoke(null, key, value);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every field read by loadDelmarConfig to the same store that loadDelmarConfig chooses;
     * setDelmarConfig is the caller.
     */
    private void saveDelmarConfig() {
        SharedPreferences preferences;
        String pkg =getAppProcessName(mContext);
        Log.i(TAG, "saveDelmarConfig current package name: " + pkg);
        if(pkg.equals("com.ralmetro.fingerprint")) {
            preferences = mContext.getSharedPreferences("sensor_info",
                    Context.MODE_PRIVATE);
        }else if (pkg.equals("com.ralmetro.fingerprint.delmarheartrate")){
            try {
                Context delmarHeartRateCtx = mContext.createPackageContext("com.ralmetro.fingerprint.delmarheartrate",
                        Context.CONTEXT_IGNORE_SECURITY);
                preferences = delmarHeartRateCtx.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (PackageManager.NameNotFoundException nameException) {
                Log.e(TAG, "fail to get delmarheartRate SharedPreferences");
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (Exception e) {
                Log.e(TAG, "fail to get delmarheartRate SharedPreferences" + e);
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            }
        }else {
            try {
                Context delmarsettingCtx = mContext.createPackageContext("com.ralmetro.fingerprint.delmarsetting",
                        Context.CONTEXT_IGNORE_SECURITY);
                preferences = delmarsettingCtx.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (PackageManager.NameNotFoundException nameException) {
                Log.e(TAG, "fail to get delmarsetting SharedPreferences");
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            } catch (Exception e) {
                Log.e(TAG, "fail to get delmarsetting SharedPreferences" + e);
                preferences = mContext.getSharedPreferences("sensor_info", Context.MODE_PRIVATE);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        Log.i(TAG, "saveDelmarConfig mDelmarConfig.mLightStableDelay: " + mDelmarConfig.mLightStableDelay);
        editor.putInt("sensor_x", mDelmarConfig.mSensorX);
        editor.putInt("sensor_y", mDelmarConfig.mSensorY);
        editor.putInt("sensor_num", mDelmarConfig.mSensorNum);
        editor.putInt("morphotype", mDelmarConfig.mMorphotype);
        editor.putInt("cf_mark", mDelmarConfig.mCfMark);
        editor.putInt("cf_mask_type", mDelmarConfig.mCfMaskType);

        // Only the first mSensorNum centres are written; keys for higher indexes left from an
        // earlier, larger count stay in the file.
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            editor.putInt("sensor_center_x" + String.valueOf(i), mDelmarConfig.mSensorCenterX[i]);
            editor.putInt("sensor_center_y" + String.valueOf(i), mDelmarConfig.mSensorCenterY[i]);
        }

        // Sub-centres are written only for a one-sensor layout, mirroring the read side.
        if(mDelmarConfig.mSensorNum == 1) {
            for (int i = 0; i < Constants.MAX_SUB_COUNT; i++) {
                editor.putInt("sensor_center_sub_x" + String.valueOf(i), mDelmarConfig.mSensorCenterSubX[i]);
                editor.putInt("sensor_center_sub_y" + String.valueOf(i), mDelmarConfig.mSensorCenterSubY[i]);
            }
        }

        editor.putInt("sensor_width", mDelmarConfig.mSensorWidth);
        editor.putInt("sensor_height", mDelmarConfig.mSensorHeight);

        editor.putInt("spot_offset_x", mDelmarConfig.mSpotOffsetX);

        editor.putInt("binding_sensor_width", mDelmarConfig.mBindingSensorWidth);
        editor.putInt("binding_sensor_height", mDelmarConfig.mBindingSensorHeight);

        editor.putBoolean("lock_aspect_ratio", mDelmarConfig.mSensorLockAspectRatio);
        editor.putInt("aspect_ratio_width", mDelmarConfig.mSensorAspectRatioWidth);
        editor.putInt("aspect_ratio_height", mDelmarConfig.mSensorAspectRatioHeight);
        editor.putInt("preview_scale_ratio", mDelmarConfig.mSensorPreviewScaleRatio);
        editor.putInt("sensor_light_color", mDelmarConfig.mSensorLightColor);

        editor.putInt("sensor_binding_mode", mDelmarConfig.mSensorBindingMode);

        editor.putInt("main_background_color", mDelmarConfig.mMainBackgroundColor);
        editor.putInt("auth_main_background_color", mDelmarConfig.mAuthMainBackgroundColor);
        editor.putInt("_sensor_area_background_color", mDelmarConfig.mSensorAreaBackgroundColor);

        editor.putFloat("sensor_enroll_indicator_width", mDelmarConfig.mEnrollSensorIndicatorWidth);
        editor.putFloat("sensor_enroll_indicator_height", mDelmarConfig.mEnrollSensorIndicatorHeight);
        editor.putFloat("sensor_auth_indicator_width", mDelmarConfig.mAuthSensorIndicatorWidth);
        editor.putFloat("sensor_auth_indicator_height", mDelmarConfig.mAuthSensorIndicatorHeight);

        editor.putFloat("light_area_radius", mDelmarConfig.mLightAreaRadius);
        editor.putFloat("finger_down_threshold", mDelmarConfig.mFingerDownThreshold);
        editor.putInt("light_stable_delay", mDelmarConfig.mLightStableDelay);

        editor.putFloat("shift_enroll_x", mDelmarConfig.mShiftEnrollX);
        editor.putFloat("shift_enroll_y", mDelmarConfig.mShiftEnrollY);
        editor.putFloat("valid_press_margin", mDelmarConfig.mValidPressMargin);

        editor.putBoolean("stat_dirty_partial", mDelmarConfig.mCountDirtyPartial);

        // Rotation angles are saved per sensor with the same index suffix that loadDelmarConfig
        // reads.
        for (int i=0; i< mDelmarConfig.mSensorNum; i++) {
            editor.putFloat("sensor_rotate_angle" + String.valueOf(i),
                    mDelmarConfig.mSensorRotateAngle[i]);
        }

        editor.putInt("fake_flag", mDelmarConfig.mFakeFlag);
        editor.putInt("hbm_flag", mDelmarConfig.mGHBMFlag);
        editor.putBoolean("multi_finger_auth", mDelmarConfig.mMultiFingerAuth);

        editor.putBoolean("stablesss", mDelmarConfig.mShowStableIcon);

        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // failed write is not reported.
        editor.apply();
    }

    /**
     * Routes a test command after the permission and app-op check: a forced cancel with no client
     * runs on mHandler, a normal cancel and the finger down, stable and up commands run on the
     * calling thread, and every other command is posted to mHandler.
     */
    public void testCmd(final IBinder token, final int cmd, final byte[] params,
                        final int userId, final IRalmetroFingerprintCallback receiver,
                        final String opPackageName) {
        if (DEBUG)
            Log.d(TAG, "testCmd " + cmd + ", chipSeries=" + mConfig.mChipSeries + ", "
                    + Constants.testCmdIdToString(mConfig.mChipSeries, cmd));

        if (!canUseFingerprint(opPackageName)) {
            Log.w(TAG, "Calling not granted permission to use fingerprint");
            return;
        }

        // The forced cancel path needs all of: a cancel command, no current client, and a first
        // parameter byte equal to the force-send flag; params must hold at least one byte for that
        // test.
        if (((DelmarConstants.DEBUG_TOOLS_CMD_CANCEL == cmd) || (DelmarConstants.PRODUCT_TEST_CMD_CANCEL == cmd)
                || (DelmarConstants.FRRFAR_TOOLS_CMD_CANCEL == cmd))
                && mCurrentClient == null
                && params != null && params[0] == Constants.GF_PARAM_FORCE_SEND_CANCEL_CMD) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A throwaway client with no callback exists only so its stop can run for the
                    // given command and token.
                    TestCmdClient client = new TestCmdClient(mContext, token, null, userId,
                                                                    isRestricted(), opPackageName, cmd, params, true) {
                        @Override
                        public IGFDaemon getRalmetroFingerprintDaemon() {
                            return getFingerprintDaemon();
                        }
                    };
                    Log.d(TAG, "force send cancel cmd!");
                    // stopClient stops and destroys the throwaway client; it never becomes
                    // mCurrentClient, so removeClient leaves the current client unchanged.
                    stopClient(client, true);
                }
            });
            return;
        }

        // cancelTestCmd runs synchronously here and repeats the permission check before acting.
        if ((DelmarConstants.DEBUG_TOOLS_CMD_CANCEL == cmd) || (DelmarConstants.PRODUCT_TEST_CMD_CANCEL == cmd)
                || (DelmarConstants.FRRFAR_TOOLS_CMD_CANCEL == cmd)) {
            cancelTestCmd(token, opPackageName);
            return;
        }

        // these commands run synchronously on the calling thread
        if (DelmarConstants.DEBUG_TOOLS_CMD_FINGER_DOWN == cmd
                || DelmarConstants.DEBUG_TOOLS_CMD_LIGHT_AREA_STABLE == cmd
                || DelmarConstants.DEBUG_TOOLS_CMD_FINGER_UP == cmd
                || DelmarConstants.FRRFAR_TOOLS_CMD_FINGER_DOWN == cmd
                || DelmarConstants.FRRFAR_TOOLS_CMD_LIGHT_AREA_STABLE == cmd
                || DelmarConstants.FRRFAR_TOOLS_CMD_FINGER_UP == cmd) {
            // Finger-up from the debug tools is started at raised priority; in Linux nice values
            // lower numbers mean higher priority, and the original priority is restored
            // afterwards.
            if (DelmarConstants.DEBUG_TOOLS_CMD_FINGER_UP == cmd) {
                int origin = Process.getThreadPriority(Process.myTid());
                Process.setThreadPriority(-19);
                // Runs on the calling binder thread and waits on the synchronized startTestCmd, so
                // the call returns only after the client has started.
                startTestCmd(mContext, token, receiver, userId, isRestricted(), opPackageName, cmd,
                        params, true);

                Process.setThreadPriority(origin);
                return;
            } else {
                startTestCmd(mContext, token, receiver, userId, isRestricted(), opPackageName, cmd,
                        params, true);
                return;
            }
        }

        // Posted, so the call returns before the command starts; results reach the receiver
        // through the client.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startTestCmd(mContext, token, receiver, userId, isRestricted(), opPackageName,
                        cmd, params, true);
            }
        });
    }

    /**
     * Cancels only a running test-command client whose token is the same object as the one given;
     * other client types and mismatched tokens are left running and only logged.
     */
    public void cancelTestCmd(IBinder token, String opPackageName) {
        if (!canUseFingerprint(opPackageName)) {
            Log.w(TAG, "Calling not granted permission to use fingerprint");
            return;
        }

        ClientMonitor client = mCurrentClient;
        if (client == null) {
            Log.d(TAG, "current client is null, can't cancel");
        } else if (client instanceof TestCmdClient) {
            // Tokens compare by reference; a binder passed again from the same caller arrives in
            // this process as the same proxy object, so the match holds across calls.
            if (client.getToken() == token) {
                stopClient(client, true);
            } else {
                Log.d(TAG, "can't stop client " + client.getOwner()
                        + " since tokens don't match");
            }
        } else {
            Log.d(TAG, "can't cancel non-testcmd client " + client.getOwner());
        }
    }


    /**
     * Posts the command and returns 0 before it runs; a refused permission also returns 0, so the
     * return value carries no result.
     */
    public int testSync(final IBinder token, final int cmd, final byte[] params, final int userId,
                        final IRalmetroFingerprintCallback receiver, final String opPackageName) {
        Log.d(TAG, "testSync");
        if (!canUseFingerprint(opPackageName)) {
            return 0;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startTestCmd(mContext, token, receiver, userId, isRestricted(), opPackageName,
                        cmd, params, true);
            }

        });
        return 0;
    }

    /**
     * The write to mDevice happens later on the handler thread, so getDevice called right after
     * may still see the old class.
     */
    public void setSafeClass(final int group, final String opPackageName) {
        Log.d(TAG, "setSafeClass");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDevice.mSafeClass = group;
            }
        });
    }

    public void navigate(final int navigationEvent, final String opPackageName) {
        Log.d(TAG, "navigate");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void stopNavigation(final String opPackageName) {
        Log.d(TAG, "stopNavigation");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public void enableFingerprintModule(final boolean enable, final String opPackageName) {
        Log.d(TAG, "enableFingerprintModule");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public void cameraCapture(final String opPackageName) {
        Log.d(TAG, "cameraCapture");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public void stopCameraCapture(final String opPackageName) {
        Log.d(TAG, "stopCameraCapture");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public void enableFfFeature(final boolean enable, final String opPackageName) {
        Log.d(TAG, "enableFfFeature");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void screenOn(final String opPackageName) {
        Log.d(TAG, "screenOn");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void screenOff(final String opPackageName) {
        Log.d(TAG, "screenOff");
        if (!canUseFingerprint(opPackageName))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Returns a copy so callers can't change mConfig; null when the app op is refused.
     */
    public GFConfig getConfig(String opPackageName) {
        if (!canUseFingerprint(opPackageName))
            return null;

        return new GFConfig(mConfig);
    }


    /**
     * Returns a copy of the device state; null when the app op is refused.
     */
    public GFDevice getDevice(String opPackageName) {
        if (!canUseFingerprint(opPackageName))
            return null;

        return new GFDevice(mDevice);
    }

    /**
     * Stores the callback that onDump will feed, replacing any earlier one.
     */
    public void dump(IRalmetroFingerprintDumpCallback callback, String opPackageName) throws RemoteException {
        Log.d(TAG, "dump");
        if (!canUseFingerprint(opPackageName))
            return;
        this.mDumpCallback = callback;
    }

    /**
     * Clears the slot so later dump messages are dropped in onDump.
     */
    public void cancelDump(String opPackageName) throws RemoteException {
        Log.d(TAG, "cancelDump");
        this.mDumpCallback = null;
    }

    public void dumpCmd(final int cmd, final byte[] param, String opPackageName) throws RemoteException {
        Log.d(TAG, "dumpCmd " + cmd);
        if (!canUseFingerprint(opPackageName))
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Returns 0 once the start is posted and -1 when the op is refused; the FIDO client starts on
     * the handler thread and stops any running client.
     */
    public int authenticateFido(final IBinder token, final byte[] aaid,
            final byte[] finalChallenge, final IRalmetroFingerprintCallback receiver,
            final int userId, final String opPackageName) {
        Log.d(TAG, "authenticateFido");
        if (!canUseFingerprint(opPackageName)) {
            Log.w(TAG, "Calling not granted permission to use fingerprint");
            return -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AuthenticateFidoClient client = new AuthenticateFidoClient(mContext, token,
                        receiver, userId, isRestricted(), opPackageName, aaid, finalChallenge) {

                            @Override
                            public IGFDaemonFido getRalmetroFingerprintDaemonFido() {
                                return getFingerprintDaemonFido();
                            }
                        };
                startClient(client);
            }
        });
        return 0;
    }

    /**
     * Posts the cancel, so the return of 0 only means it was queued; only a running FIDO client
     * with the same token is stopped.
     */
    public int stopAuthenticateFido(final IBinder token, final String opPackageName) {
        Log.d(TAG, "cancelAuthenticateFido");
        if (!canUseFingerprint(opPackageName)) {
            Log.w(TAG, "Calling not granted permission to use fingerprint");
            return -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                /* Cancel authenticating */
                ClientMonitor client = mCurrentClient;
                if (client == null) {
                    Log.d(TAG, "current client is null, can't cancel");
                } else if (client instanceof AuthenticateFidoClient) {
                    if (client.getToken() == token) {
                        stopClient(client, true);
                    } else {
                        Log.d(TAG, "can't stop client " + client.getOwner()
                                + " since tokens don't match");
                    }
                } else {
                    Log.d(TAG, "can't cancel non-AuthenticateFido client " + client.getOwner());
                }
            }
        });
        return 0;
    }

    /**
     * Queries the FIDO daemon on the calling thread with device id 0; -1 covers a refused op, a
     * missing daemon and a RemoteException.
     */
    public int isIdValid(int gid, String opPackageName) {
        Log.d(TAG, "isIdInvalid");
        if (!canUseFingerprint(opPackageName)) {
            return -1;
        }
        IGFDaemonFido daemon = getFingerprintDaemonFido();
        if (daemon == null) {
            Log.e(TAG, "isIdInvalid:no goodixfingerprintd");
            return -1;
        }
        try {
        return  daemon.isIdValid(0, gid);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Fetches the id list from the FIDO daemon for device 0; null covers a refused op, a missing
     * daemon and a RemoteException.
     */
    public int[] getIdList(String opPackageName) {
        Log.d(TAG, "getIdList");
        if (!canUseFingerprint(opPackageName)) {
            return null;
        }
        IGFDaemonFido daemon = getFingerprintDaemonFido();
        if (daemon == null) {
            Log.e(TAG, "getIdList:no goodixfingerprintd");
            return null;
        }
        try {
            return daemon.getIdList(0);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Guarded only by checkPermission, which throws when USE_FINGERPRINT is missing; -1 means no
     * daemon or a RemoteException.
     */
    public int invokeFidoCommand(byte[] fidoCommand, byte[] commandParam) {
        Log.d(TAG, "invokeFidoCommand");
        checkPermission(USE_FINGERPRINT);
        IGFDaemonFido daemon = getFingerprintDaemonFido();
        if (daemon == null) {
            Log.e(TAG, "invokeFidoCommand:no goodixfingerprintd");
            return -1;
        }
        try {
            return daemon.invokeFidoCommand(fidoCommand, commandParam);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Builds optional parameters from mEnrollDirName and sends the untrusted-enroll test command;
     * permission and app-op checks happen inside testCmd.
     */
    @Override
    public void untrustedEnroll(final IBinder token, final int userId,
                                IRalmetroFingerprintCallback receiver, final String opPackageName) {
        if (DEBUG) Log.e(TAG, "untrustedEnroll:" + opPackageName);

        byte[] param = null;
        if (!TextUtils.isEmpty(mEnrollDirName)) {
                int argLength = 0;
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not reached in practice.
                    byte[] data = mEnrollDirName.getBytes("UTF-8");
                    argLength = data.length;
                    // The buffer size comes from the encoder for an array argument of argLength
                    // bytes, and the directory name is written at offset 0 under the enroll/auth
                    // dir token.
                    param = new byte[TestParamEncoder.testEncodeSizeOfArray(argLength)];
                    TestParamEncoder.encodeArray(param, 0, DelmarTestResultParser.DEBUG_TOOLS_TOKEN_ENROLL_AUTH_DIR_NAME, data, argLength);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "Encoding exception for String: " + mEnrollDirName);
                    return;
                }
        }
        switchTouchAreaDispatchStatus(true);
        // The enroll command is posted to mHandler by testCmd, so it starts after this call
        // returns.
        testCmd(token, DelmarConstants.DEBUG_TOOLS_CMD_UNTRUSTED_ENROLL, param, userId, receiver, opPackageName);
    }

    /**
     * Cancels through cancelTestCmd on the calling thread, which requires the same token used to
     * start enrollment.
     */
    @Override
    public void cancelUntrustedEnrollment(final IBinder token, final String opPackageName) {
        switchTouchAreaDispatchStatus(false);
        cancelTestCmd(token, opPackageName);
    }

    /**
     * Same encoding as untrustedEnroll, except an empty byte array also leaves param null.
     */
    @Override
    public void untrustedAuthenticate(final IBinder token, final int userId,
                                      IRalmetroFingerprintCallback receiver,
                                      final String opPackageName) {
        byte[] param = null;
        if (!TextUtils.isEmpty(mAuthDirName)) {
            int argLength = 0;
            try {
                byte[] data = mAuthDirName.getBytes("UTF-8");
                if (data.length > 0) {
                    argLength = data.length;
                    param = new byte[TestParamEncoder.testEncodeSizeOfArray(argLength)];
                    TestParamEncoder.encodeArray(param, 0, DelmarTestResultParser.DEBUG_TOOLS_TOKEN_ENROLL_AUTH_DIR_NAME, data, argLength);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Encoding exception for String: " + mAuthDirName);
                return;
            }
        }
        // Posted by testCmd; authentication results reach the receiver and the untrusted callbacks
        // through the handle methods.
        testCmd(token, DelmarConstants.DEBUG_TOOLS_CMD_UNTRUSTED_AUTHENTICATE, param, userId, receiver, opPackageName);
    }

    /**
     * Stops the running test client when the tokens match; any other client keeps running.
     */
    @Override
    public void cancelUntrustedAuthentication(IBinder token, String opPackageName) {
        cancelTestCmd(token, opPackageName);
    }

    /**
     * Stops whatever client is running, clears the untrusted id, then sends a delete command
     * carrying the finger id.
     */
    @Override
    public void untrustedRemove(final IBinder token, final int userId, int fingerId, IRalmetroFingerprintCallback receiver,
                                final String opPackageName) {
        if (!canUseFingerprint(opPackageName)) {
            return;
        }
        // Passes initiatedByClient as true, letting the running client's stop run; a null
        // mCurrentClient is handled by stopClient doing nothing.
        stopClient(mCurrentClient, true);
        mUntrustedFingerprintId=0;
        // An 8-byte buffer holds the finger id encoded at offset 0 under the FID token.
        byte[] param = new byte[8];
        TestParamEncoder.encodeInt32(param, 0, DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID, fingerId);
        testCmd(token, DelmarConstants.DEBUG_TOOLS_CMD_DELETE_UNTRUSTED_ENROLLED_FINGER, param, userId, receiver, opPackageName);
    }

    /**
     * True after any enroll step has reported a non-zero finger id and no removal has happened
     * since.
     */
    @Override
    public boolean hasEnrolledUntrustedFingerprint(String opPackageName) {
        if (!canUseFingerprint(opPackageName)) {
            Log.w(TAG, "Calling not granted permission to use fingerprint");
            return false;
        }
        return mUntrustedFingerprintId != 0;
    }

    /**
     * Returns the last finger id from enrollment, or 0 when none is known or the op is refused.
     */
    @Override
    public int getEnrolledUntrustedFingerprint(String opPackageName) {
        if (!canUseFingerprint(opPackageName)) {
            Log.w(TAG, "Calling not granted permission to use fingerprint");
            return 0;
        }
        return mUntrustedFingerprintId;
    }

    /**
     * Replaces any previously registered sensor listener; no permission check is made.
     */
    @Override
    public void registerSensorControlCallback(IRalmetroFingerprintSensorCallback callback) {
        Log.d(TAG, "registerSensorControlCallback");
        mSensorCallback = callback;
    }

    /**
     * Clears the slot regardless of which callback is passed.
     */
    @Override
    public void unregisterSensorControlCallback(IRalmetroFingerprintSensorCallback callback) {
        Log.d(TAG, "unregisterSensorControlCallback");
        mSensorCallback = null;
    }

    @Override
    public void registerPreviewControlCallback(IRalmetroFingerprintPreviewCallback callback) {
        Log.d(TAG, "registerPreviewControlCallback");
        mPreviewCallback = callback;
    }

    /**
     * Clears the preview slot regardless of the argument.
     */
    @Override
    public void unregisterPreviewControlCallback(IRalmetroFingerprintPreviewCallback callback) {
        Log.d(TAG, "unregisterPreviewControlCallback");
        mPreviewCallback = null;
    }

    @Override
    public void registerSkinDetectCallback(IRalmetroFingerprintSkinCallback callback) {
        Log.d(TAG, "registerSkinDetectCallback");
        mSkinCallback = callback;
    }

    /**
     * Clears the skin-detection slot so handleSkinDetected skips delivery.
     */
    @Override
    public void unregisterSkinDetectCallback() {
        Log.d(TAG, "unregisterSkinDetectCallback");
        mSkinCallback = null;
    }

    /**
     * Returns a copy of the sensor layout, waiting up to five one-second polls for sync; after a
     * daemon death it restarts the config task and returns the current values at once.
     */
    @Override
    public GFDelmarConfig getDelmarConfig() {
        Log.d(TAG, "getDelmarConfig");

        if (mDaemonDied) {
            startGetConfigTask();
        } else {
            int remaining = 5;
            // Example: if the reply lands at 2.5 s, the checks at 0, 1 and 2 s fail, the check at
            // 3 s passes and the call returns; with no reply it sleeps five times, about five
            // seconds.
            while (!mSyncConfig && remaining > 0) {
                remaining--;
                try {
                    Log.d(TAG,"getDelmarConfig remaining waitCount=" + remaining);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Forced true so later calls return without waiting, even when no reply arrived in time.
        mSyncConfig = true;

        Log.d(TAG, "sensorNum:" + mDelmarConfig.mSensorNum + ", morphotype:"
                + mDelmarConfig.mMorphotype + ", cfMark:" + mDelmarConfig.mCfMark
                + ", cfMaskType:" + mDelmarConfig.mCfMaskType);

        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            Log.d(TAG, "getDelmarConfig " + i + " X=" + mDelmarConfig.mSensorCenterX[i]);
            Log.d(TAG, "getDelmarConfig" + " " + i + " Y=" + mDelmarConfig.mSensorCenterY[i]);
        }
        Log.d(TAG, "getDelmarConfig mLightAreaRadius=" + mDelmarConfig.mLightAreaRadius);

        // A copy is returned so callers can't change mDelmarConfig.
        return new GFDelmarConfig(mDelmarConfig);
    }

    /**
     * Requires MANAGE_FINGERPRINT, swaps in a new object built from config and persists it;
     * nothing is sent to the daemon here.
     */
    @Override
    public void setDelmarConfig(GFDelmarConfig config) {
        Log.d(TAG, "setDelmarConfig");
        checkPermission(MANAGE_FINGERPRINT);

        mDelmarConfig = new GFDelmarConfig(config);
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            Log.d(TAG, "setDelmarConfig " + i + " X=" + mDelmarConfig.mSensorCenterX[i]);
            Log.d(TAG, "setDelmarConfig " + i + " Y=" + mDelmarConfig.mSensorCenterY[i]);
            Log.d(TAG, "setDelmarConfig " + i + " Rotete Angle=" + mDelmarConfig.mSensorRotateAngle[i]);
        }
        Log.d(TAG, "setDelmarConfig mLightAreaRadius=" + mDelmarConfig.mLightAreaRadius);
        // Persists to the store chosen by process name, so the next loadDelmarConfig reads these
        // values back.
        saveDelmarConfig();
    }

    /**
     * Takes effect on the next untrustedAuthenticate call, which encodes it into the command
     * parameters.
     */
    @Override
    public void setAuthDirName(String authDirName) {
        mAuthDirName = authDirName;
    }

    @Override
    public void setEnrollDirName(String enrollDirName) {
        mEnrollDirName = enrollDirName;
    }

    @Override
    public String getAuthDirName() {
        return mAuthDirName;
    }

    @Override
    public String getEnrollDirName() {
        return mEnrollDirName;
    }

    /**
     * Reads the first four bytes as a little-endian int; e.g. bytes 01 02 00 00 give 0x0201 = 513;
     * the array must hold at least four bytes.
     */
    public int getIntValue(byte[] byteData){
        int value = 0;
        value = (0xff & byteData[0]) | (0xff & byteData[1]) << 8 | (0xff & byteData[2]) << 16 |
                (0xff & byteData[3]) << 24;
        return value;
    }

    /**
     * Applies a config reply: -1 when parsing fails, the error code when it is positive, otherwise
     * 0 after copying each present token into mConfig or mDelmarConfig; absent tokens leave
     * earlier values in place.
     */
    public int onConfigCmd(byte[] result) {
        HashMap<Integer, Object> resultList = DelmarTestResultParser.parse(Constants.GF_DELMAR,result);
        if (resultList == null)
            return -1;

        // Only a positive code aborts; zero or negative codes fall through and the rest of the
        // reply is applied.
        if (resultList.containsKey(100)) {
            int errCode = (int) (resultList.get(100));
            if (errCode > 0) {
                return errCode;
            }
        }

        // Each numeric key below is read only when present and assigned to the mConfig field named
        // beside it.
        if (resultList.containsKey(101)) {
            mConfig.mChipType = (int) (resultList.get(101));
        }

        if (resultList.containsKey(102)) {
            mConfig.mChipSeries = (int) (resultList.get(102));
        }

        if (resultList.containsKey(800)) {
            mConfig.mMaxFingers = (int) (resultList.get(800));
        }

        if (resultList.containsKey(801)) {
            mConfig.mMaxFingersPerUser = (int) (resultList.get(801));
        }

        if (resultList.containsKey(802)) {
            mConfig.mSupportKeyMode = (int) (resultList.get(802));
        }

        if (resultList.containsKey(803)) {
            mConfig.mSupportFFMode = (int) (resultList.get(803));
        }

        if (resultList.containsKey(804)) {
            mConfig.mSupportPowerKeyFeature = (int) (resultList.get(804));
        }

        if (resultList.containsKey(805)) {
            mConfig.mForbiddenUntrustedEnroll = (int) (resultList.get(805));
        }

        if (resultList.containsKey(806)) {
            mConfig.mForbiddenEnrollDuplicateFingers = (int) (resultList.get(806));
        }

        if (resultList.containsKey(807)) {
            mConfig.mSupportBioAssay = (int) (resultList.get(807));
        }

        if (resultList.containsKey(808)) {
            mConfig.mSupportPerformanceDump = (int) (resultList.get(808));
        }

        if (resultList.containsKey(809)) {
            mConfig.mSupportNavMode = (int) (resultList.get(809));
        }

        if (resultList.containsKey(810)) {
            mConfig.mNavDoubleClickTime = (int) (resultList.get(810));
        }

        if (resultList.containsKey(811)) {
            mConfig.mNavLongPressTime = (int) (resultList.get(811));
        }
        if (resultList.containsKey(812)) {
            mConfig.mEnrollingMinTemplates = (int) (resultList.get(812));
        }

        if (resultList.containsKey(813)) {
            mConfig.mValidImageQualityThreshold = (int) (resultList.get(813));
        }

        if (resultList.containsKey(814)) {
            mConfig.mValidImageAreaThreshold = (int) (resultList.get(814));
        }

        if (resultList.containsKey(815)) {
            mConfig.mDuplicateFingerOverlayScore = (int) (resultList.get(815));
        }

        if (resultList.containsKey(816)) {
            mConfig.mIncreaseRateBetweenStitchInfo = (int) (resultList.get(816));
        }

        if (resultList.containsKey(817)) {
            mConfig.mScreenOnAuthenticateFailRetryCount = (int) (resultList.get(817));
        }

        if (resultList.containsKey(818)) {
            mConfig.mScreenOffAuthenticateFailRetryCount = (int) (resultList.get(818));
        }

        if (resultList.containsKey(819)) {
            mConfig.mScreenOnValidTouchFrameThreshold = (int) (resultList.get(819));
        }

        if (resultList.containsKey(820)) {
            mConfig.mScreenOffValidTouchFrameThreshold = (int) (resultList.get(820));
        }

        if (resultList.containsKey(821)) {
            mConfig.mImageQualityThresholdForMistakeTouch = (int) (resultList.get(821));
        }

        if (resultList.containsKey(822)) {
            mConfig.mAuthenticateOrder = (int) (resultList.get(822));
        }

        if (resultList.containsKey(823)) {
            mConfig.mReissueKeyDownWhenEntryFfMode = (int) (resultList.get(823));
        }

        if (resultList.containsKey(824)) {
            mConfig.mReissueKeyDownWhenEntryImageMode = (int) (resultList.get(824));
        }

        if (resultList.containsKey(825)) {
            mConfig.mSupportSensorBrokenCheck = (int) (resultList.get(825));
        }

        if (resultList.containsKey(826)) {
            mConfig.mBrokenPixelThresholdForDisableSensor = (int) (resultList.get(826));
        }

        if (resultList.containsKey(827)) {
            mConfig.mBrokenPixelThresholdForDisableStudy = (int) (resultList.get(827));
        }

        if (resultList.containsKey(828)) {
            mConfig.mBadPointTestMaxFrameNumber = (int) (resultList.get(828));
        }

        if (resultList.containsKey(829)) {
            mConfig.mReportKeyEventOnlyEnrollAuthenticate = (int) (resultList.get(829));
        }

        if (resultList.containsKey(830)) {
            mConfig.mRequireDownAndUpInPairsForImageMode = (int) (resultList.get(830));
        }

        if (resultList.containsKey(831)) {
            mConfig.mRequireDownAndUpInPairsForFFMode = (int) (resultList.get(831));
        }

        if (resultList.containsKey(832)) {
            mConfig.mRequireDownAndUpInPairsForKeyMode = (int) (resultList.get(832));
        }

        if (resultList.containsKey(833)) {
            mConfig.mRequireDownAndUpInPairsForNavMode = (int) (resultList.get(833));
        }

        if (resultList.containsKey(834)) {
            mConfig.mSupportSetSpiSpeedInTEE = (int) (resultList.get(834));
        }

        if (resultList.containsKey(835)) {
            mConfig.mSupportFrrAnalysis = (int) (resultList.get(835));
        }

        if (resultList.containsKey(5200)) {
            mConfig.mTemplateUpdateSaveThreshold = (int) (resultList.get(5200));
        }

        // The remaining tokens fill optical and exposure settings on mDelmarConfig;
        // loadDelmarConfig doesn't read these, so they survive the later preference load.
        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_OPTICAL_TYPE)) {
            mDelmarConfig.mOpticalType = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_OPTICAL_TYPE));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_CENTER_OFFSET)) {
            mDelmarConfig.mLocationCircleCenterOffset = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_CENTER_OFFSET));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CALI_MODE)) {
            mDelmarConfig.mCaliMode = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CALI_MODE));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_IS_LB_MODE)) {
            mDelmarConfig.mIsLBMode = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_IS_LB_MODE));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_EXP_TIME_OF_CONFIG)) {
            mDelmarConfig.mExptimeOfConfig = (float) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_EXP_TIME_OF_CONFIG));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_IS_LOCAL_HBM)) {
            mDelmarConfig.mIsLhbm = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_IS_LOCAL_HBM));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_ID)) {
            // The sensor id is kept as the array object the parser returned.
            mDelmarConfig.mSensorID = (byte[]) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_ID));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_ID_LEN)) {
            mDelmarConfig.mSensorID_Len = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_ID_LEN));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SUPPORT_AUTO_EXPO)) {
            mDelmarConfig.mSupportAutoExpo = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SUPPORT_AUTO_EXPO));
        }

        if (resultList.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SUPPORT_PWM_EXPO)) {
            mDelmarConfig.mSupportPwmExpo = (int) (resultList.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SUPPORT_PWM_EXPO));
        }

        // Keeps the overall limit at least the per-user limit, e.g. max 5 with per-user 10 raises
        // max to 10.
        if (mConfig.mMaxFingers < mConfig.mMaxFingersPerUser) {
            mConfig.mMaxFingers = mConfig.mMaxFingersPerUser;
        }

        // Only the expected chip series gets a message handler and the sensor-config task; any
        // other series is logged, and the method still returns 0.
        if (mConfig.mChipSeries == Constants.GF_DELMAR) {
            // Created once and reused after daemon restarts, so the handler type is fixed by the
            // first accepted reply.
            if (mDaemonMessageHandler == null) {
                mDaemonMessageHandler = new DelmarDaemonMessageHandler();
            }
            // Started on every accepted reply, including the one after a daemon restart, so
            // preferences are reloaded and sensor config refetched each time.
            startGetDelmarConfigTask();
        } else {
            Log.e(TAG, "unkown chip series=" + mConfig.mChipSeries);
        }
        return 0;
    }

    /**
     * Decodes daemon messages on the callback thread and posts the matching handle method to
     * mHandler, so client state changes happen on the handler thread; test-command replies are
     * partly applied before posting.
     */
    private class DaemonMessageHandlerBase {

        /**
         * Unknown message types are logged and dropped.
         */
        public void handleMessage(long devId, int msgType, int param, byte[] data) {
            Log.e(TAG, "handleMessage msgId=" + msgType);
            switch (msgType) {
                case Constants.GF_FINGERPRINT_ERROR:
                    onError(devId, data);
                    break;
                case Constants.GF_FINGERPRINT_ACQUIRED:
                    onAcquired(devId, data);
                    break;
                case Constants.GF_FINGERPRINT_TEMPLATE_ENROLLING:
                    onEnrollResult(devId, data);
                    break;
                case Constants.GF_FINGERPRINT_TEMPLATE_ENUMERATING:
                    onEnumerationResult(devId, data);
                    break;
                case Constants.GF_FINGERPRINT_AUTHENTICATED:
                    onAuthenticated(devId, data);
                    break;
                case Constants.GF_FINGERPRINT_TEMPLATE_REMOVED:
                    onRemoved(devId, data);
                    break;
                case Constants.GF_FINGERPRINT_TEST_CMD:
                    onTestCmd(devId, param, data);
                    break;
                case Constants.GF_FINGERPRINT_DUMP_DATA:
                    onDump(devId, data);
                    break;
                case Constants.GF_FINGERPRINT_AUTHENTICATED_FIDO:
                    onAuthenticatedFido(devId, param, data);
                    break;
                case Constants.GF_FINGERPRINT_SKIN_STATUS:
                    onSkinDetected(devId, data);
                    break;
                default:
                    Log.d(TAG, "onDaemonMessage, msg<" + msgType + "> ignored!");
                    break;
            }
        }

        /**
         * Applies config replies before the client sees them; a config reply that onConfigCmd
         * rejects is dropped here, so the waiting client is never told.
         */
        public void onTestCmd(long devId, final int cmd, final byte[] result) {
            Log.d(TAG, "onTestCmd " + Constants.testCmdIdToString(mConfig.mChipSeries, cmd));
            if (Constants.CMD_TEST_GET_CONFIG == cmd) {
                if (onConfigCmd(result)!=0)
                {
                    return ;
                }
            } else if (DelmarConstants.PRODUCT_TEST_CMD_GET_SENSOR_CONFIG == cmd) {
                // A non-zero result here only comes from a parse failure, since
                // onDelmarSensorConfig returns 0 for every parsed reply.
                int errCode = onDelmarSensorConfig(result);  // saves sensor info from HAL to preferences
                if (errCode != 0) {
                    Log.w(TAG, "onTestCmd, get sensor config from hal failed.");
                }
                // The radius goes through UtilTools.millimeterToPixels and is truncated to int
                // before being encoded with the rest of the layout.
                int lightAreaRadius_px = (int) (UtilTools.millimeterToPixels(mContext, mDelmarConfig.mLightAreaRadius));
                byte[] info = UtilTools.encodeSensorInfo(mDelmarConfig, lightAreaRadius_px);
                // The product-test set command is sent only when parsing failed, while the
                // debug-tools set below is sent every time; each startTestCmd replaces
                // mCurrentClient, so the handleTestCmd posted below reaches whichever client is
                // current when it runs.
                if (errCode != 0) {
                    startTestCmd(mContext, null, null, mUserId, isRestricted(), mOpPackageName,
                            DelmarConstants.PRODUCT_TEST_CMD_SET_SENSOR_CONFIG, info, false);
                }
                startTestCmd(mContext, null, null, mUserId, isRestricted(), mOpPackageName,
                        DelmarConstants.DEBUG_TOOLS_CMD_SET_SENSOR_CONFIG, info, false);
            }

            Log.d(TAG, "post handleTestCmd ");
            // Posted so the client's handling happens on the handler thread after the synchronous
            // steps above.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleTestCmd(cmd, result);
                }
            });
        }

        /**
         * Splits the message into a four-byte little-endian dump id and the payload after it; e.g.
         * a 10-byte message gives an id from bytes 0 to 3 and a 6-byte payload, and messages of
         * four bytes or fewer are dropped.
         */
        public void onDump(long devId, byte[] result) {
            Log.d(TAG, "onDump");
            if (mDumpCallback == null || result == null || result.length <= 4) {
                return;
            }
            int dumpId = getIntValue(result);

            byte[] data = new byte[result.length - 4];
            System.arraycopy(result, 4, data, 0, data.length);
            try {
                mDumpCallback.onDump(mConfig.mChipSeries, dumpId, data);
            } catch (RemoteException e) {

            }
        }

        /**
         * For FIDO messages the param argument carries the finger id.
         */
        public void onAuthenticatedFido(long devId, final int fingerId, final byte[] result) {
            Log.d(TAG, "onAuthenticatedFido, fingerId:" + fingerId);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleAuthenticatedFido(fingerId, result);
                }
            });
        }

        /**
         * Missing tokens default to -1; message type and group id are only logged, and finger id
         * with remaining count go to handleEnrollResult.
         */
        public void onEnrollResult(long devId, byte[] result) {
            Log.d(TAG, "onEnrollResult, devId :" + devId);
            HashMap<Integer, Object> resultList = TestResultParser.parse(Constants.GF_DELMAR, result);
            if (resultList == null) {
                Log.e(TAG, "onEnrollResult, null result");
                return;
            }

            int msgType = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE)) {
                msgType = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE));
            }

            int fid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID)) {
                fid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID));
            }

            int gid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID)) {
                gid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID));
            }

            int remaining = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_PROGRESS)) {
                remaining = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_PROGRESS));
            }

            Log.d(TAG, "onEnrollResult msgType = " + msgType + " fid ="
                    + fid + " gid =" + gid + " remaining =" + remaining);

            final int fpId = fid;
            final int samplesRemaining = remaining;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleEnrollResult(fpId, samplesRemaining);
                }
            });
        }

        /**
         * Same decoding as enroll results, posting the finger id and remaining template count to
         * handleEnumerationResult.
         */
        public void onEnumerationResult(long devId, byte[] result) {
            Log.d(TAG, "onEnumerationResult, devId :" + devId);
            HashMap<Integer, Object> resultList = TestResultParser.parse(Constants.GF_DELMAR, result);
            if (resultList == null) {
                Log.e(TAG, "enumerateResult, null result");
                return;
            }
            int msgType = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE)) {
                msgType = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE));
            }
            int fid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID)) {
                fid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID));
            }

            int gid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID)) {
                gid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID));
            }

            int remaining = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_PROGRESS)) {
                remaining = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_PROGRESS));
            }

            Log.d(TAG, "enumerateResult msgType = " + msgType + " fid ="
                    + fid + " gid =" + gid + " remaining_templates =" + remaining);

            final int fpId = fid;
            final int samplesRemaining = remaining;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleEnumerationResult(fpId, samplesRemaining);
                }
            });

        }

        /**
         * Extracts the acquired-info code, -1 when absent, and posts it; a parse failure drops the
         * message.
         */
        public void onAcquired(long devId, byte[] result) {
            HashMap<Integer, Object> resultList = TestResultParser.parse(Constants.GF_DELMAR, result);
            if (resultList == null)
                return;

            int msgType = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE)) {
                msgType = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE));
            }
            int acquiredInfo = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_ACQUIRED_INFO)) {
                acquiredInfo = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_ACQUIRED_INFO));
            }
            Log.d(TAG, "onAcquired, acquiredInfo :" + acquiredInfo);

            final int acquiredInfocfg = acquiredInfo;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleAcquired(acquiredInfocfg);
                }
            });
        }

        /**
         * Extracts the error code, -1 when absent, and posts it to handleError, which notifies
         * both the client and the untrusted callbacks.
         */
        public void onError(long devId, byte[] result) {
            HashMap<Integer, Object> resultList = TestResultParser.parse(Constants.GF_DELMAR, result);
            if (resultList == null)
                return;

            int msgType = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE)) {
                msgType = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE));
            }

            int error = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_ERROR_CODE)) {
                error = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_ERROR_CODE));
            }
            Log.d(TAG, "onError, error :" + error);
            final int errorCfg = error;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleError(errorCfg);
                }
            });
        }

        /**
         * Extracts the finger id, -1 when absent, and posts it; handleAuthenticated treats only 0
         * as a failed match.
         */
        public void onAuthenticated(long devId, byte[] result) {
            HashMap resultList = TestResultParser.parse(Constants.GF_DELMAR, result);
            if (resultList == null)
                return;

            int msgType = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE)) {
                msgType = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE));
            }
            int fingerId = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID)) {
                fingerId = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID));
            }
            int gid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID)) {
                gid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID));
            }
            Log.d(TAG, "onAuthenticated, fingerId :" + fingerId + ", gid : " + gid);

            final int fingerid = fingerId;
            mHandler.post(new Runnable() {
                public void run() {
                    handleAuthenticated(fingerid);
                }
            });
        }

        /**
         * Extracts the score and both thresholds as floats, each -1 when absent, and posts them
         * with the finger id to handleSkinDetected.
         */
        public void onSkinDetected(long devId, byte[] result) {
            Log.d(TAG, "onSkinDetected enter");
            HashMap<Integer, Object> resultList = TestResultParser.parse(Constants.GF_DELMAR, result);
            if (resultList == null) {
                return;
            }

            int msgType = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE)) {
                msgType = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE));
            }
            int fid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID)) {
                fid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID));
            }
            int gid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID)) {
                gid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID));
            }
            float score = -1;
            if (resultList.containsKey(DelmarTestResultParser.SKIN_STATUS_TOKEN_SCORE)) {
                score = (float) (resultList.get(DelmarTestResultParser.SKIN_STATUS_TOKEN_SCORE));
            }
            float low_thres = -1;
            if (resultList.containsKey(DelmarTestResultParser.SKIN_STATUS_TOKEN_LOW_THRES)) {
                low_thres = (float) (resultList.get(DelmarTestResultParser.SKIN_STATUS_TOKEN_LOW_THRES));
            }
            float high_thres = -1;
            if (resultList.containsKey(DelmarTestResultParser.SKIN_STATUS_TOKEN_HIGH_THRES)) {
                high_thres = (float) (resultList.get(DelmarTestResultParser.SKIN_STATUS_TOKEN_HIGH_THRES));
            }
            Log.d(TAG, "onSkinDetected, msgType : " + msgType + ", fid : " + fid + ", gid : " + gid + ", score : " + score + ", low_thres : " + low_thres + ", high_thres : " + high_thres);
            final float skinscore = score;
            final float skinlow = low_thres;
            final float skinhigh = high_thres;
            final int fingerid = fid;
            mHandler.post(new Runnable() {
                public void run() {
                    handleSkinDetected(fingerid, skinscore, skinlow, skinhigh);
                }
            });
        }

        /**
         * Extracts the removed finger id and posts it; handleRemoved clears the untrusted id
         * whatever that id is.
         */
        public void onRemoved(long devId, byte[] result) {
            Log.d(TAG, "onRemoved deviceId = " + devId);
            HashMap<Integer, Object> resultList = TestResultParser.parse(Constants.GF_DELMAR, result);
            if (resultList == null)
                return;

            int msgType = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE)) {
                msgType = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE));
            }
            int fingerId = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID)) {
                fingerId = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID));
            }
            int gid = -1;
            if (resultList.containsKey(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID)) {
                gid = (int) (resultList.get(DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_GID));
            }

            final int fingerid = fingerId;
            mHandler.post(new Runnable() {
                public void run() {
                    handleRemoved(fingerid);
                }
            });
        }
    }

    /**
     * Adds the two display control message types and passes every other type to the base
     * dispatcher.
     */
    private class DelmarDaemonMessageHandler extends DaemonMessageHandlerBase {

        @Override
        public void handleMessage(long devId, int msgType, int param, byte[] data) {
            switch (msgType) {
                case DelmarConstants.GF_FINGERPRINT_SENSOR_DISPLAY_CONTROL:
                    onSensorDisplayControl(devId, param, data);
                    break;
                case DelmarConstants.GF_FINGERPRINT_PREVIEW_DISPLAY_CONTROL:
                    onPreviewDisplayControl(devId, param, data);
                    break;
                default:
                    super.handleMessage(devId, msgType, param, data);
            }
        }

        /**
         * Posted so the sensor listener is called from the handler thread, in order with other
         * events.
         */
        public void onSensorDisplayControl(long devId, final int controlType, final byte[] data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSensorDisplayControl(controlType, data);
                }
            });
        }

        /**
         * Posted like sensor control, keeping preview events in order on the handler thread.
         */
        public void onPreviewDisplayControl(long devId, final int controlType, final byte[] data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePreviewDisplayControl(controlType, data);
                }
            });
        }
    }


    /**
     * Every client built in this class receives a restricted flag of true.
     */
    private boolean isRestricted() {
        return true;
    }

    /**
     * Writes the open or close value to the display parameter file; the path string can list open
     * and close paths split by ':' and several files split by ';', and values split by ';' pair up
     * with those files.
     */
    public void openOrCloseHBMMode(int hbmType) {
        try {
            Log.d(TAG, "openOrCloseHBMMode , mode = " + hbmType);
            String hbmValue = null;

            String hbmPath = "/sys/class/drm/card0-DSI-1/disp_param";
            String[] path = hbmPath.split(":");
            File file;
            String[] filePath = new String[0];

            if (hbmType == DelmarConstants.OPEN_HBM_MODE) {
                hbmValue = "0x20000";
                // Open mode uses the first ':'-separated path; with the single path here, filePath
                // holds one file.
                filePath = path[0].split(";");
            } else if (hbmType == DelmarConstants.CLOSE_HBM_MODE) {
                hbmValue = "0xE0000";
                // Close mode uses the second path when one is listed, otherwise the same path as
                // open mode.
                if (path.length > 1) {
                    filePath = path[1].split(";");
                } else {
                    filePath = path[0].split(";");
                }
            } else {
                Log.e(TAG, "unrecognized hbm mode: " + hbmType);
            }

            if (hbmValue != null) {
                String[] values = hbmValue.split(";");
                // Equal counts pair value i with file i; with one value and one file, as here, a
                // single write is made.
                if (values.length == filePath.length) {
                    for (int i = 0; i < values.length; i++) {
                        file = new File(filePath[i]);
                        FileOutputStream fts = new FileOutputStream(file);
                        byte[] valueBytes = values[i].getBytes();
                        fts.write(valueBytes);
                        Log.d(TAG, "-hbm--write value " + values[i] + " to file: " + filePath[i]);
                        fts.close();
                    }
                } else if (filePath.length == 1 && values.length > 1) {
                    file = new File(filePath[0]);
                    FileOutputStream fts = new FileOutputStream(file);
                    for (int j = 0; j < values.length; j++) {
                        byte[] valueBytes = values[j].getBytes();
                        fts.write(valueBytes);
                        Log.d(TAG, "-hbm--write value " + values[j] + " to file: " + filePath[0]);
                    }
                    fts.close();
                } else {
                    Log.d(TAG, "unrecognized hbm mode: " + hbmType);
                }
            } else {
                Log.d(TAG, "unrecognized hbm mode: " + hbmType);
            }
        } catch (IOException ioe) {
            Log.e(TAG, "write file failed!" + ioe);
        }
    }

    private void switchTouchAreaDispatchStatus(boolean isEnroll) {
    }

    /**
     * Reports whether any sensor-config reply has carried error code 0.
     */
    @Override
    public boolean isSensorConfigAllLoaded() {
        return mSensorConfigAllLoaded;
    }

    /**
     * Does a fresh daemon lookup on each call, which also hands over mDaemonCallback; true
     * whenever the manager returns a daemon.
     */
    @Override
    public boolean isGFDaemonConnect() {
        IGFDaemon daemon = getFingerprintDaemon();
        return (daemon != null);
    }

    /**
     * Runs on the handler thread; a dead skin listener's RemoteException is swallowed and the
     * result is lost.
     */
    protected void handleSkinDetected(int fid, float score, float low_thres, float high_thres) {
        if (mSkinCallback != null) {
            try {
                mSkinCallback.onSkinDetected(fid, score, low_thres, high_thres);
            } catch (RemoteException e) {
            }
        }
    }
}

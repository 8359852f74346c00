/*
 * Client-side manager for a fingerprint service reached over Binder. The constructor reads the
 * caller's op package name, creates a handler on the main looper, and looks up the service binder
 * by reflection through ServiceManager; if that lookup fails it binds a local service instead.
 * Public methods first check the shared static interface, then forward the call with the package
 * name, and they log or swallow RemoteException. The service answers through Binder callback
 * stubs, which post messages to the handler. The handler then calls whichever listener is
 * registered, on the main thread. Listeners are stored before the remote call starts, and FIDO
 * authentication also arms a timeout runnable on the same handler.
 */
package com.ralmetro.fingerprint.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.GFDevice;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.TestParamEncoder;
import com.ralmetro.fingerprint.utils.TestResultParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Fingerprint manager built on RalmetroFingerprintBaseManager, which supplies mContext,
 * mAuthEnabled and the enrollment, authentication, removal, enumeration and test callback fields
 * used here; one shared instance is available through getFingerprintManager.
 */
public class RalmetroFingerprintManager extends RalmetroFingerprintBaseManager{
	
	private static final String TAG = "FingerprintManager";
    /**
     * Handler message codes, used only as Message.what between the Binder stubs and
     * ManagerMsgHandler; they are a separate namespace from the FIDO result codes below, although
     * 100, 102 and 103 appear in both.
     */
    private static final int MSG_ENROLL_RESULT = 100;
    private static final int MSG_ACQUIRED = 101;
    private static final int MSG_AUTHENTICATION_SUCCEEDED = 102;
    private static final int MSG_AUTHENTICATION_FAILED = 103;
    private static final int MSG_ERROR = 104;
    private static final int MSG_REMOVED = 105;
    private static final int MSG_ENUMERATION_RESULT = 106;
    private static final int MSG_TEST = 1000;
    private static final int MSG_DUMP = 1001;
    private static final int MSG_AUTHENTICATED_FIDO = 1002;
    private static final int MSG_SKIN_DETECT = 1003;
    
    /**
     * Bound to the main looper, so every listener call posted through it runs on the main thread,
     * whatever Binder thread produced the event.
     */
    private Handler mHandler = null;
    /**
     * Resolved once in the constructor and passed to most service calls; it stays null when
     * getOpPackageName cannot be invoked.
     */
    private String mOpPackageName = null;
    private AuthenticateFidoCallback mAuthenticateFidoCallback = null;
    private DumpCallback mDumpCallback = null;
    /**
     * Replaced with a fresh instance by each authenticateFido call and set to null by
     * stopAuthenticateFido.
     */
    private TimeOutRunnable mTimeOutRunnable = null;
    private SkinDetectCallback mSkinDetectCallback = null;
    
    /**
     * Static, so every instance and the static service connection share one reference; null means
     * the service is not reached yet or has disconnected, and every forwarding method checks it
     * first.
     */
    private static IRalmetroFingerprintInterface mIRalmetroFingerprintInterface = null;
    /**
     * Instance created by the first getFingerprintManager call and returned by all later calls.
     */
    private static RalmetroFingerprintManager mRalmetroFingerprintManager = null;
    
    //fido 回调返回值
    public static final int MSG_AUTHENTICATED_FIDO_SUCCESS = 100;
    /**
     * Together with SUCCESS above, these are the result codes passed to
     * AuthenticateFidoCallback.onResult; TIMEOUT is also what TimeOutRunnable reports.
     */
    public static final int MSG_AUTHENTICATED_FIDO_CANCELED = 102;
    public static final int MSG_AUTHENTICATED_FIDO_NO_MATCH  = 103;
    public static final int MSG_AUTHENTICATED_FIDO_LOCKOUT = 107;
    public static final int MSG_AUTHENTICATED_FIDO_TIMEOUT = 113;
    
    /**
     * Receives dump results on the main thread, with the raw bytes already parsed into an
     * id-to-value map by TestResultParser.
     */
    public interface DumpCallback {
        /**
         * Invoked when a fingerprint dump event has occurred.
         *
         */
        void onDump(int dumpId, HashMap<Integer, Object> info);
    }
    
    /**
     * mContext must be set before the next two calls, because getAppOpPackageName and
     * startLocalService both read it; the handler is created before initService so replies have
     * somewhere to go.
     */
    public RalmetroFingerprintManager(Context context) {
        mContext = context;
        mHandler = new ManagerMsgHandler(context);
    	mOpPackageName = getAppOpPackageName();
        initService();
    }
    
    /**
     * Calls Context.getOpPackageName by reflection; returns null when the context is null or when
     * any of the four caught reflection failures occurs.
     */
    private String getAppOpPackageName() {
        if (mContext == null) {
            return null;
        }
        try {
            Method method = mContext.getClass().getMethod("getOpPackageName");
            method.setAccessible(true);
            return (String) method.invoke(mContext);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getAppOpPackageName NoSuchMethodException: ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getAppOpPackageName IllegalAccessException: ", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getAppOpPackageName InvocationTargetException: ", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAppOpPackageName IllegalArgumentException: ", e);
        }
        return null;
    }
    
    /**
     * Only the context from the first call is used; contexts passed later are ignored because the
     * cached instance is returned as is.
     */
    public static RalmetroFingerprintManager getFingerprintManager(Context context){
        if(mRalmetroFingerprintManager == null){
            mRalmetroFingerprintManager = new RalmetroFingerprintManager(context);
        }
        return mRalmetroFingerprintManager;
    }
    
    /**
     * Gets the service binder by calling ServiceManager.getService by reflection with
     * Constants.RALMETRO_FINGERPRINT_SERVICE_NAME; each reflection failure is logged and leaves
     * iBinder null, which leads to the local-service fallback.
     */
    private void initService() {
        Class<?> clazz = null;
        IBinder iBinder = null;
        try {
            clazz = Class.forName("android.os.ServiceManager");
            Log.d(TAG, "success to get ServiceManager");
            Method method = clazz.getMethod("getService", String.class);
            Log.d(TAG, "success to get method:getService");
            iBinder = (IBinder) method.invoke(null, new Object[]{Constants.RALMETRO_FINGERPRINT_SERVICE_NAME});
            Log.d(TAG, "success to getService: " + "com.ralmetro.FingerprintService");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "initService ClassNotFoundException: ", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "initService NoSuchMethodException: ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "initService IllegalAccessException: ", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "initService InvocationTargetException: ", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initService IllegalArgumentException: ", e);
        }
        // A null binder covers both a failed reflection and a service that is not registered; in
        // both cases the interface is left for onServiceConnected to fill in later.
        if (iBinder == null) {
            Log.e(TAG, "failed to getService: " + "com.ralmetro.FingerprintService");
            Log.d(TAG, "try to use local service");
            startLocalService();
            return;
        }
        mIRalmetroFingerprintInterface = IRalmetroFingerprintInterface.Stub.asInterface(iBinder);
    }
    
    @Override
    public boolean isServiceReady() {
        return mIRalmetroFingerprintInterface != null;
    }
    
    /**
     * Binding is asynchronous, so isServiceReady stays false and forwarding calls are logged
     * no-ops until onServiceConnected runs on the main thread.
     */
    private void startLocalService() {
    	Log.d(TAG, "startLocalService");
        Intent service = new Intent(mContext, RalmetroFingerprintLocalService.class);
        // The explicit package restricts the intent to RalmetroFingerprintLocalService inside that
        // one package.
        service.setPackage("com.ralmetro.fingerprint.Delmarsetting");
        mContext.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    private class ManagerMsgHandler extends Handler {
        private ManagerMsgHandler(Context context) {
            // Uses the main looper of the given context, so handleMessage and every listener it
            // calls run on the main thread.
            super(context.getMainLooper());
        }

        public void handleMessage(Message msg) {
            String message;
            switch (msg.what) {
            // An acquisition event goes to the enrollment callback if one is set, and otherwise to
            // the authentication callback; the help callback also fires, but only when
            // getAcquiredString finds text for the code.
            case MSG_ACQUIRED:
                message = getAcquiredString(msg.arg1);
                Log.d(TAG, "MSG_ACQUIRED id=" + msg.arg1 + " msg=" + message);
                if (mUntrustedEnrollmentCallback != null) {
                    mUntrustedEnrollmentCallback.onEnrollmentAcquired(msg.arg1);
                    if (message != null) {
                        mUntrustedEnrollmentCallback.onEnrollmentHelp(msg.arg1, message);
                    }
                } else if (mUntrustedAuthenticationCallback != null) {
                    mUntrustedAuthenticationCallback.onAuthenticationAcquired(msg.arg1);
                    if (message != null) {
                        mUntrustedAuthenticationCallback.onAuthenticationHelp(msg.arg1, message);
                    }
                } else {
                    Log.d(TAG, "MSG_ACQUIRED no callback");
                }
                break;
            // Authentication failure carries no arguments; the stub sends a bare message.
            case MSG_AUTHENTICATION_FAILED:
                if (mUntrustedAuthenticationCallback != null) {
                	mUntrustedAuthenticationCallback.onAuthenticationFailed();
                } else {
                    Log.d(TAG, "MSG_AUTHENTICATION_FAILED no callback");
                }
                break;
            case MSG_AUTHENTICATION_SUCCEEDED:
                if (mUntrustedAuthenticationCallback != null) {                	
                	mUntrustedAuthenticationCallback.onAuthenticationSucceeded(msg.arg1);
                } else {
                    Log.d(TAG, "MSG_AUTHENTICATION_SUCCEEDED no callback");
                }
                break;
            // The callback receives the finger id and the remaining count that onEnrollResult
            // packed into arg1 and arg2.
            case MSG_ENROLL_RESULT:
                if (mUntrustedEnrollmentCallback != null) {
                    mUntrustedEnrollmentCallback.onEnrollmentProgress(msg.arg1, msg.arg2);
                } else {
                    Log.d(TAG, "MSG_ENROLL_RESULT no callback");
                }
                break;
            // Only the first non-null callback in this order gets the error: enrollment,
            // authentication, removal, test; nothing is delivered when getErrorString returns null
            // for the code.
            case MSG_ERROR:
                message = getErrorString(msg.arg1);
                Log.d(TAG, "MSG_ERROR id=" + msg.arg1 + " msg=" + message);
                if (message != null && mUntrustedEnrollmentCallback != null) {
                    mUntrustedEnrollmentCallback.onEnrollmentError(msg.arg1, message);
                } else if (message != null && mUntrustedAuthenticationCallback != null) {
                	mUntrustedAuthenticationCallback.onAuthenticationError(msg.arg1, message);
                } else if (message != null && mUntrustedRemovalCallback != null) {
                	mUntrustedRemovalCallback.onRemovalError(msg.arg1, message);
                } else if (message != null && mTestCallback != null) {
                	// The test callback is notified only for the frr_far_test package with error
                	// code 1, and then as a hardware-unavailable test command with no data; other
                	// errors reaching this branch are dropped.
                	if ("com.ralmetro.fingerprint.frr_far_test".equals(mOpPackageName)//疲劳
                        && 1 == msg.arg1) {
                        mTestCallback.onTestCmd(DelmarConstants.FRRFAR_TOOLS_CMD_NOTIFY_HW_UNAVAILABLE, null);
                    }
                } else {
                    Log.d(TAG, "MSG_ERROR no callback");
                }
                break;
            case MSG_REMOVED:
                if (mUntrustedRemovalCallback != null) {
                	mUntrustedRemovalCallback.onRemovalSucceeded(msg.arg1);
                } else {
                    Log.d(TAG, "MSG_REMOVED no callback");
                }
                break;
            case MSG_ENUMERATION_RESULT:
                if (mEnumerationCallback != null) {
                    mEnumerationCallback.onEnumerationResult(msg.arg1, msg.arg2);
                } else {
                    Log.d(TAG, "MSG_ENUMERATION_RESULT no callback");
                }
                break;
            // onTestCmd puts the command id in arg1 and the parser type in arg2; the parser uses
            // the type to decode the byte payload into the map.
            case MSG_TEST:            
            	if (mTestCallback != null) {
                    HashMap<Integer, Object> map = TestResultParser.parse(msg.arg2, (byte[]) msg.obj);
            		mTestCallback.onTestCmd(msg.arg1, map);
            	} else {
            		Log.e(TAG, "MSG_TEST no callback");
            	}
                break;
            // Same layout as MSG_TEST, with the dump id in arg1 and the parser type in arg2;
            // without a dump callback the message is dropped without logging.
            case MSG_DUMP:            
            	if (mDumpCallback != null) {
                    HashMap<Integer, Object> map = TestResultParser.parse(msg.arg2, (byte[]) msg.obj);
            		mDumpCallback.onDump(msg.arg1, map);
            	}
                break;
            case MSG_AUTHENTICATED_FIDO:
            	if (mAuthenticateFidoCallback != null) {
            		// The service answered, so the pending timeout is cancelled; otherwise
            		// TimeOutRunnable would later report TIMEOUT as well.
            		removeCallbacks(mTimeOutRunnable);
            		int result = MSG_AUTHENTICATED_FIDO_SUCCESS;
            		// Examples: finger id 5 with a 256-byte signature gives SUCCESS (100); finger
            		// id 0 gives NO_MATCH (103) whatever the signature holds; finger id 5 with a
            		// null or empty signature gives CANCELED (102).
            		int fingerID = msg.arg1;
            		byte[] signedMessage = (byte[])msg.obj;
            		
            		//验证成功
            		if(fingerID != 0 && signedMessage != null && signedMessage.length > 0){
            			result = MSG_AUTHENTICATED_FIDO_SUCCESS;
            		}
            		
            		//验证拒绝
            		else if(fingerID == 0){
            			result = MSG_AUTHENTICATED_FIDO_NO_MATCH;
            		}
            		
            		//验证终止
            		else if(fingerID != 0 && (signedMessage == null || 
            				signedMessage.length == 0)){
            			result = MSG_AUTHENTICATED_FIDO_CANCELED;
            		}
            		
            		else {
            			result = MSG_AUTHENTICATED_FIDO_TIMEOUT;
            		}
            		// The finger id is handed back as four little-endian bytes through int2bytes,
            		// alongside the signed message as received.
            		mAuthenticateFidoCallback.onResult(result, signedMessage, int2bytes(fingerID));
            	}
            	else {
            		Log.e(TAG, "handleMessage, mAuthenticateFidoCallback is null");
            	}
            	break;
            // The array comes from onSkinDetected; index 0 is the score and indices 1 and 2 are
            // the low and high thresholds.
            case MSG_SKIN_DETECT:
            	if(mSkinDetectCallback != null){
            		float skinValues[] = (float[])msg.obj;
            		Log.d(TAG, "score = " + skinValues[0] + " low_thres = " + skinValues[1] + " high_thres = " +skinValues[2]);
            		mSkinDetectCallback.onSkinDetect(skinValues[0],skinValues[1],skinValues[2]);
            	}
            	break;
            }
        }
    }
    
    /**
     * Static and shared by all instances; on disconnect the interface is cleared, so every
     * forwarding method returns its fallback value until the service connects again.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName componentName) {
            mIRalmetroFingerprintInterface = null;
        }

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected mServiceConnection");
            mIRalmetroFingerprintInterface = IRalmetroFingerprintInterface.Stub.asInterface(iBinder);
        }
    };
    
    @Override
    public void registerTestCmdCallback(TestCmdCallback callback) {
        Log.d(TAG, "registerTestCmdCallback");
        mTestCallback = callback;
    }
    
    /**
     * The argument is ignored; whatever test callback is currently registered is cleared.
     */
    @Override
    public void unregisterTestCmdCallback(TestCmdCallback callback) {
        Log.d(TAG, "unregisterTestCmdCallback");
        mTestCallback = null;
    }
    
    /**
     * Shorthand for testCmd with no payload.
     */
    @Override
    public void testCmd(int cmd) {
        testCmd(cmd, null);
    }

    @Override
    public void testCmd(int cmd, byte[] data) {
        // A null interface is only logged; the command is dropped and the caller is not told.
        Log.d(TAG, "testCmd " + Constants.testCmdIdToString(Constants.GF_DELMAR, cmd));
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "testCmd no com.ralmetro.FingerprintService");
            } else if (cmd != DelmarConstants.DEBUG_TOOLS_CMD_FINGER_DOWN || mUntrustedAuthenticationCallback == null || mAuthEnabled) {
                mIRalmetroFingerprintInterface.testCmd(mRalmetroFingerprintCallback.asBinder(),
                        cmd, data, getMyUserId(), mRalmetroFingerprintCallback, mOpPackageName);
            } else {
                Log.d(TAG, "Authetication disabled!");
                mUntrustedAuthenticationCallback.onAuthenticationError(8,
                        "Authentication is diabled!");
            }
        } catch (RemoteException e) {
            // nop
        }
    }
    
    /**
     * Synchronous variant that returns the service's result directly; it returns 0 when the
     * interface is null or a RemoteException occurs, which callers cannot tell apart from a real 0
     * result.
     */
    public int testSync(int cmdId, byte[] param) {
        Log.d(TAG, "testSync");
        int result = 0;
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "testSync no com.ralmetro.FingerprintService");
            } else {
                result = mIRalmetroFingerprintInterface.testSync(mRalmetroFingerprintCallback.asBinder(),
                        cmdId, param, getMyUserId(), mRalmetroFingerprintCallback, mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
        return result;
    }
    
    /**
     * Like the following pass-throughs up to screenOff, it forwards one value and the op package
     * name, and does nothing except log when the interface is null.
     */
    public void setSafeClass(int safeClass) {
        Log.d(TAG, "setSafeClass");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "setSafeClass no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.setSafeClass(safeClass,mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }

    public void navigate(int mode) {
        Log.d(TAG, "navigate");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "navigate no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.navigate(mode,mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }

    public void stopNavigation() {
        Log.d(TAG, "stopNavigation");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "stopNavigation no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.stopNavigation(mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }

    public void enableFingerprintModule(boolean enabled) {
        Log.d(TAG, "enableFingerprintModule");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "enableFingerprintModule no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.enableFingerprintModule(enabled,mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }
    
    public void cameraCapture() {
        Log.d(TAG, "cameraCapture");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "cameraCapture no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.cameraCapture(mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }
    
    public void stopCameraCapture() {
        Log.d(TAG, "stopCameraCapture");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "stopCameraCapture no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.stopCameraCapture(mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }

    public void enableFfFeature(boolean isFFModeOn) {
        Log.d(TAG, "enableFfFeature");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "enableFfFeature no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.enableFfFeature(isFFModeOn,mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }

    public void screenOn() {
        Log.d(TAG, "screenOn");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "screenOn no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.screenOn(mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }

    public void screenOff() {
        Log.d(TAG, "screenOff");
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "screenOff no com.ralmetro.FingerprintService");
            } else {
                mIRalmetroFingerprintInterface.screenOff(mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
    }
    
    /**
     * Returns null when the interface is null or the remote call throws.
     */
    @Override
    public GFConfig getConfig() {
        Log.d(TAG, "getConfig");
        GFConfig cfg = null;
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "getConfig null interface com.ralmetro.FingerprintService");
            } else {
            	cfg = mIRalmetroFingerprintInterface.getConfig(mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
        return cfg;
    }
    
    /**
     * Returns null under the same conditions as getConfig.
     */
    public GFDevice getDevice() {
        Log.d(TAG, "getDevice");
        GFDevice device = null;
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "getDevice null interface com.ralmetro.FingerprintService");
            } else {
            	device = mIRalmetroFingerprintInterface.getDevice(mOpPackageName);
            }
        } catch (RemoteException e) {
            // nop
        }
        return device;
    }
   
    /**
     * A null callback throws at once; a signal that is already cancelled returns before anything
     * is registered or sent.
     */
    public void dump(CancellationSignal cancel, DumpCallback callback) {
        Log.d(TAG, "dump");
        if (callback == null) {
            throw new IllegalArgumentException("Must supply a dump callback");
        }

        if (cancel != null) {
            if (cancel.isCanceled()) {
                Log.w(TAG, "dump already canceled");
                return;
            } else {
                // Cancelling the signal later calls cancelDump through this listener.
                cancel.setOnCancelListener(new OnDumpCancelListener());
            }
        }

        if (mIRalmetroFingerprintInterface != null) {
            try {
                // Stored before the remote call so a dump reply posted straight away still finds
                // its callback in MSG_DUMP.
                mDumpCallback = callback;
                mIRalmetroFingerprintInterface.dump(mRalmetroFingerprintDumpCallback,mOpPackageName);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in dump: ", e);
                // nop
            }
        }
    }
    
    /**
     * Only tells the service to stop; mDumpCallback stays set, so a dump message that is already
     * queued is still delivered.
     */
    private void cancelDump() {
        Log.d(TAG, "cancelDump");
        if (mIRalmetroFingerprintInterface != null) {
            try {
            	mIRalmetroFingerprintInterface.cancelDump(mOpPackageName);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception while canceling dump");
            }
        }
    }

    /**
     * Forwards a dump command with its payload; results, if any, come back through the dump
     * callback stub.
     */
    public void dumpCmd(int cmd, byte[] data) {
        Log.d(TAG, "dumpCmd " + cmd);
        if (mIRalmetroFingerprintInterface != null) {
            try {
                mIRalmetroFingerprintInterface.dumpCmd(cmd, data,mOpPackageName);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in dumpCmd: ", e);
            }
        }
    }
    
    /**
     * Calls UserHandle.myUserId by reflection and returns 0 when that fails, so every call that
     * passes a user id falls back to user 0.
     */
    private int getMyUserId() {
        int userId = 0;
        try {
            userId = (Integer) Class.forName("android.os.UserHandle").getMethod("myUserId", (Class<?>[]) null)
                    .invoke(null, (Object[]) null);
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
        return userId;
    }
    
    /**
     * Links a caller's CancellationSignal to cancelDump.
     */
    private class OnDumpCancelListener implements CancellationSignal.OnCancelListener {

        @Override
        public void onCancel() {
            RalmetroFingerprintManager.this.cancelDump();
        }
    }
    
    /**
     * Same validation order as dump: the callback is checked first, then the cancellation signal,
     * then the interface.
     */
    @Override
    public void untrustedAuthenticate(CancellationSignal cancel,
            UntrustedAuthenticationCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply an untrusted authentication callback");
        }

        if (cancel != null) {
            if (cancel.isCanceled()) {
                Log.w(TAG, "untrusted authentication already canceled");
                return;
            } else {
                cancel.setOnCancelListener(new OnUntrustedAuthenticationCancelListener());
            }
        }

        if (mIRalmetroFingerprintInterface != null) {
            try {
                // Set before the remote call so acquisition and result messages from the service
                // reach this callback; unlike most calls, the package name is looked up again
                // here.
                mUntrustedAuthenticationCallback = callback;
                mIRalmetroFingerprintInterface.untrustedAuthenticate(
                    mRalmetroFingerprintCallback.asBinder(), getMyUserId(),
                    mRalmetroFingerprintCallback, getAppOpPackageName());
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception while untrusted authenticating: ", e);
                // nop
            }
        }
    }
    
    /**
     * The callback is cleared only after the remote cancel succeeds; after a RemoteException it
     * stays registered.
     */
    public void cancelUntrustedAuthentication() {
        if (mIRalmetroFingerprintInterface != null) {
            try {
                mIRalmetroFingerprintInterface.cancelUntrustedAuthentication(
                    mRalmetroFingerprintCallback.asBinder(), getAppOpPackageName());
                mUntrustedAuthenticationCallback = null;
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception while canceling enrollment");
            }
        }
    }

    private class OnUntrustedAuthenticationCancelListener implements CancellationSignal.OnCancelListener {

        @Override
        public void onCancel() {
            RalmetroFingerprintManager.this.cancelUntrustedAuthentication();
        }
    }
    
    /**
     * Enrollment progress, acquisition and errors are dispatched to this callback by
     * MSG_ENROLL_RESULT, MSG_ACQUIRED and MSG_ERROR.
     */
    @Override
    public void untrustedEnroll(CancellationSignal cancel,
            UntrustedEnrollmentCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply an untrusted enrollment callback");
        }

        if (cancel != null) {
            if (cancel.isCanceled()) {
                Log.w(TAG, "untrusted enrollment already canceled");
                return;
            } else {
                cancel.setOnCancelListener(new OnUntrustedEnrollCancelListener());
            }
        }

        if (mIRalmetroFingerprintInterface != null) {
            try {
                mUntrustedEnrollmentCallback = callback;
                mIRalmetroFingerprintInterface.untrustedEnroll(
                    mRalmetroFingerprintCallback.asBinder(), getMyUserId(),
                    mRalmetroFingerprintCallback, getAppOpPackageName());
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in enroll: ", e);
                // nop
            }
        }
    }

    /**
     * Enumeration runs as a test command; results come back as MSG_ENUMERATION_RESULT, one message
     * per finger with the remaining count. It is never blocked by the FINGER_DOWN rule in testCmd.
     */
    @Override
    public void enumerate(EnumerationCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply enumeration callback");
        }

        if (mIRalmetroFingerprintInterface != null) {
            mEnumerationCallback = callback;
            testCmd(DelmarConstants.DEBUG_TOOLS_CMD_ENUMERATE, null);
        }
    }

    /**
     * Like cancelUntrustedAuthentication, it keeps the callback when the remote cancel throws.
     */
    private void cancelUntrustedEnrollment() {
        if (mIRalmetroFingerprintInterface != null) {
            try {
                mIRalmetroFingerprintInterface.cancelUntrustedEnrollment(
                    mRalmetroFingerprintCallback.asBinder(), getAppOpPackageName());
                mUntrustedEnrollmentCallback = null;
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception while canceling enrollment");
            }
        }
    }

    private class OnUntrustedEnrollCancelListener implements CancellationSignal.OnCancelListener {

        @Override
        public void onCancel() {
            RalmetroFingerprintManager.this.cancelUntrustedEnrollment();
        }
    }

    /**
     * No null check on the callback; with null, MSG_REMOVED and removal errors are only logged.
     */
    @Override
    public void untrustedRemove(int groupId, UntrustedRemovalCallback callback) {
        if (mIRalmetroFingerprintInterface != null) {
            try {
                mUntrustedRemovalCallback = callback;
                mIRalmetroFingerprintInterface.untrustedRemove( mRalmetroFingerprintCallback.asBinder(),
                        getMyUserId(), groupId, mRalmetroFingerprintCallback, getAppOpPackageName());

            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in remove: ", e);
            }
        }
    }

    /**
     * Returns false both for no enrolled finger and for a missing or failing service.
     */
    public boolean hasEnrolledUntrustedFingerprint() {
        if (mIRalmetroFingerprintInterface != null) {
            try {
                return mIRalmetroFingerprintInterface.hasEnrolledUntrustedFingerprint(getAppOpPackageName());
            } catch (RemoteException e) {
                Log.v(TAG, "Remote exception in hasEnrolledUntrustedFingerprint: ", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns 0 both as a possible real answer and when the service is missing or the call throws.
     */
    public int getEnrolledUntrustedFingerprint() {
        if (mIRalmetroFingerprintInterface != null) {
            try {
                return mIRalmetroFingerprintInterface.getEnrolledUntrustedFingerprint(getAppOpPackageName());
            } catch (RemoteException e) {
                Log.v(TAG, "Remote exception in getEnrolledUntrustedFingerprint: ", e);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns null when the interface is null or the call throws.
     */
    @Override
    public GFDelmarConfig getDelmarConfig() {
        Log.d(TAG, "getDelmarConfig");
        if (mIRalmetroFingerprintInterface != null) {
            try {
                return mIRalmetroFingerprintInterface.getDelmarConfig();
            } catch (RemoteException e) {
                Log.v(TAG, "Remote exception in getDelmarConfig: ", e);
                return null;
            }
        }
        return null;
    }

    @Override
    public void setDelmarConfig(GFDelmarConfig config) {
        Log.d(TAG, "setDelmarConfig");
        if (mIRalmetroFingerprintInterface != null) {
            try {
                mIRalmetroFingerprintInterface.setDelmarConfig(config);
            } catch (RemoteException e) {
                Log.v(TAG, "Remote exception in setDelmarConfig: ", e);
            }
        }
    }
    
    @Override
    public void setAuthDirName(String directoryName) {
        Log.d(TAG, "setAuthDirName");
        if (mIRalmetroFingerprintInterface != null) {
            try {
                mIRalmetroFingerprintInterface.setAuthDirName(directoryName);
            } catch (RemoteException e) {
                Log.v(TAG, "Remote exception in setAuthDirName: ", e);
            }
        }
    }
    
    @Override
    public void setEnrollDirName(String directoryName) {
        Log.d(TAG, "setEnrollDirName");
        if (mIRalmetroFingerprintInterface != null) {
            try {
                mIRalmetroFingerprintInterface.setEnrollDirName(directoryName);
            } catch (RemoteException e) {
                Log.v(TAG, "Remote exception in setEnrollDirName: ", e);
            }
        }
    }
    
    /**
     * Sets the enroll directory first, then the auth directory; each call checks the interface on
     * its own, so a failure in one does not stop the other.
     */
    @Override
    public void setEnrollAuthDirName(String directoryName) {
        setEnrollDirName(directoryName);
        setAuthDirName(directoryName);
    }
    
    /**
     * Only affects the FINGER_DOWN check in testCmd; other calls ignore it.
     */
    @Override
    public void setAuthEnabled(boolean enabled) {
        Log.d(TAG, "Set auth enabled: " + String.valueOf(enabled));
        mAuthEnabled = enabled;
    }

    @Override
    public void setRequestPermissionResult(boolean granted) { }   
    
    /**
     * Service-side events arrive here on Binder threads; each method only packs its arguments into
     * a handler message, so no listener runs on a Binder thread.
     */
    private IRalmetroFingerprintCallback.Stub mRalmetroFingerprintCallback
    = new IRalmetroFingerprintCallback.Stub() {

        @Override
        public void onEnrollResult(int fingerId, int remaining) {
            Log.d(TAG, "onEnrollResult fingerId = " + fingerId + " remaining = " + remaining);
            // The finger id goes in arg1 and the remaining value in arg2. These are the same slots
            // that handleMessage reads.
            mHandler.obtainMessage(MSG_ENROLL_RESULT, fingerId, remaining).sendToTarget();
        }

        public void onAcquired(int acquiredInfo) {
            // arg2 is unused and set to 0.
            mHandler.obtainMessage(MSG_ACQUIRED, acquiredInfo, 0).sendToTarget();
        }

        public void onAuthenticationSucceeded(int fingerId) {
            mHandler.obtainMessage(MSG_AUTHENTICATION_SUCCEEDED, fingerId, 0).sendToTarget();
        }

        public void onAuthenticationFailed() {
            mHandler.obtainMessage(MSG_AUTHENTICATION_FAILED).sendToTarget();
        }

        public void onError(int error) {
            mHandler.obtainMessage(MSG_ERROR, error, 0).sendToTarget();
        }

        public void onRemoved(int fingerId) {
            mHandler.obtainMessage(MSG_REMOVED, fingerId, 0).sendToTarget();
        }

        @Override
        public void onEnumerationResult(int fingerId, int remaining) {
            Log.d(TAG, "onEnumerationResult fingerId = " + fingerId + " remaining_templates = " + remaining);
            mHandler.obtainMessage(MSG_ENUMERATION_RESULT, fingerId, remaining).sendToTarget();
        }

        @Override
        public void onTestCmd(int type, int cmdId, byte[] result) {
            Log.d(TAG, "onTestCmd " + Constants.testCmdIdToString(type, cmdId));
            // Argument order is swapped relative to the method: the command id goes to arg1 and
            // the parser type to arg2, matching MSG_TEST.
            mHandler.obtainMessage(MSG_TEST, cmdId, type, result).sendToTarget();
        }

		@Override
		public void onAuthenticateFido(int fingerId, byte[] finalChallengeSignature)
				throws RemoteException {
			Log.d(TAG, "onAuthenticateFido, fingerId:" + fingerId);
			// arg2 is left unset; the signature travels as the message object and may be null,
			// which the handler reads as a cancel or no-match case.
			Message msg = mHandler.obtainMessage(MSG_AUTHENTICATED_FIDO);
			msg.arg1 = fingerId;
			msg.obj = finalChallengeSignature;
			msg.sendToTarget();
		}
    };
    
    /**
     * Returns -1 when the interface is null or the remote call throws; otherwise returns the
     * service's answer.
     */
    public int isIdValid(byte[] authenticatorID) {
        Log.d(TAG, "isIdValid");
        if (mIRalmetroFingerprintInterface == null) {
            Log.e(TAG, "no com.ralmetro.FingerprintService");
            return -1;
        }

        try {
            // authenticatorID must hold at least four bytes, read in little-endian order by
            // bytes2int; a null or shorter array throws instead of returning -1.
            return mIRalmetroFingerprintInterface.isIdValid(bytes2int(authenticatorID), mOpPackageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Receives a FIDO result code, the signed message and the finger id as four little-endian
     * bytes; on timeout both arrays are null.
     */
    public interface AuthenticateFidoCallback{
    	public void onResult(int result, byte[] data, byte[] id);
    }

	@Override
	public void setBrightnessLevel(int level) {
        Log.d(TAG, "setBrightnessLevel level = " + level);
        // An 8-byte buffer filled by encodeInt32 from offset 0 with the brightness token and the
        // level, then sent as a product test command.
        byte[] param = new byte[8];
        TestParamEncoder.encodeInt32(param, 0, DelmarTestResultParser.PRODUCT_TEST_TOKEN_BRIGHTNESS_LEVEL, level);
        testCmd(DelmarConstants.PRODUCT_TEST_CMD_SET_BRIGHTNESS_LEVEL, param);
    }

    /**
     * Little-endian encoding. Example: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] int2bytes(int num) {
    	byte[] byteNum = new byte[4];
    	for (int ix = 0; ix < 4; ++ix) {
    		int offset = 8 * ix;
    		byteNum[ix] = (byte)((num >> offset) & 0xFF);
    	}
    	return byteNum;
    }

    // 小端字节序转 int
    public static int bytes2int(byte[] bytes) {	
    	// The masks and the unsigned shift stop sign extension of negative bytes. Example: {0x78,
    	// 0x56, 0x34, 0x12} gives 0x78 | 0x5600 | 0x340000 | 0x12000000 = 0x12345678; byte 0x80 at
    	// index 2 gives 0x800000, not a negative value.
    	int b0 = bytes[0] & 0xff;  
    	int b1 = (bytes[1] << 8) & 0xff00;  
    	int b2 = (bytes[2] << 24) >>> 8;
    	int b3 = bytes[3] << 24; 
    	return b0 | b1 | b2 | b3;
    }

    /**
     * Only OPEN_HBM_MODE and CLOSE_HBM_MODE map to test commands; any other mode is only logged.
     */
    private void openOrCloseHBMModeInHal(int mode) {
        Log.d(TAG, "openOrCloseHBMModeInHal");
        if (mode == DelmarConstants.OPEN_HBM_MODE) {
            testCmd(DelmarConstants.PRODUCT_TEST_CMD_OPEM_HBM_MODE, null);
        } else if (mode == DelmarConstants.CLOSE_HBM_MODE) {
            testCmd(DelmarConstants.PRODUCT_TEST_CMD_CLOSE_HBM_MODE, null);
        } else {
            Log.d(TAG, "openOrCloseHBMModeInHal failed!");
        }
    }
    
    @Override
	public void openOrCloseHBMMode(int mode) {
        Log.d(TAG, "openOrCloseHBMMode");
        openOrCloseHBMModeInHal(mode);
	}	
	
    /**
     * Returns false when the interface is null or the call throws, the same as a real not-loaded
     * answer.
     */
    public boolean isSensorConfigAllLoaded() {
        Log.d(TAG, "isSensorConfigAllLoaded");
        boolean loaded = false;
        try {
            if (mIRalmetroFingerprintInterface == null) {
                Log.e(TAG, "isSensorConfigAllLoaded no com.ralmetro.FingerprintService");
            } else {
                loaded = mIRalmetroFingerprintInterface.isSensorConfigAllLoaded();
            }
        } catch (RemoteException e) {
        }
        return loaded;
    }

    /**
     * Returns -1 when the interface is null, the callback is null, either byte array is null, or
     * the remote call throws; otherwise it returns the service's return value.
     */
    public int authenticateFido(AuthenticateFidoCallback callback, byte[] aaid, byte[] finalChallenge, long timeout) {
    	Log.d(TAG, "authenticateFido");
        if (mIRalmetroFingerprintInterface == null) {
            Log.e(TAG, "no com.ralmetro.FingerprintService");
            return -1;
        }
        else if(callback == null){
        	Log.e(TAG, "authenticate fido callback is null");
        	return -1;
        }
        else if(aaid == null || finalChallenge == null){
        	Log.e(TAG, "aaid or finalChallenge is null");
        	return -1;
        }
        // The timer is started before the remote call, so its delay also covers the time the call
        // takes. postDelayed takes the timeout in milliseconds. A timer still pending from an
        // earlier call is removed first.
        mHandler.removeCallbacks(mTimeOutRunnable);
        // A new runnable each time, so removing the previous one cannot cancel the timer armed
        // here.
        mTimeOutRunnable = new TimeOutRunnable();
        resetFidoAuthenticateTimeOut(timeout);
        // Set before the remote call so both the service reply and the timeout find it.
        mAuthenticateFidoCallback = callback;
        try {
        	Log.d(TAG, "authenticateFido, register callback");
            return mIRalmetroFingerprintInterface.authenticateFido(mRalmetroFingerprintCallback.asBinder(),
            		aaid, finalChallenge, mRalmetroFingerprintCallback, getMyUserId(), mOpPackageName);
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Queues mTimeOutRunnable to run on the main looper after timeout milliseconds.
     */
    private void resetFidoAuthenticateTimeOut(long timeout) {
        if (mHandler != null) {
            mHandler.postDelayed(mTimeOutRunnable, timeout);
        }
    }
    
    /**
     * Clears the timer and the callback before telling the service, so a reply that is already
     * queued finds no callback and is only logged.
     */
    public void stopAuthenticateFido(){
    	Log.d(TAG, "stopAuthenticateFido");
    	 if (mIRalmetroFingerprintInterface == null) {
             Log.e(TAG, "no com.ralmetro.FingerprintService");
             return;
         }
    	 mHandler.removeCallbacks(mTimeOutRunnable);
    	 mTimeOutRunnable = null;
    	 mAuthenticateFidoCallback = null;
    	 try {
        	mIRalmetroFingerprintInterface.stopAuthenticateFido(mRalmetroFingerprintCallback.asBinder(), mOpPackageName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Returns null when the interface is null or the call throws.
	 */
	public int[] getIdList() {
		Log.d(TAG, "getIdList");
		int[] ids = null;
		if (mIRalmetroFingerprintInterface == null) {
			Log.e(TAG, "no com.ralmetro.FingerprintService");
			return null;
		}
        try {
            ids = mIRalmetroFingerprintInterface.getIdList(mOpPackageName);
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
		return ids;
	}
	
	/**
	 * Returns true only when the interface is present and the remote call did not throw.
	 */
	@Override
	public boolean registerSensorControlCallback(IRalmetroFingerprintSensorCallback callback) {
		Log.d(TAG, "registerSensorControlCallback");
		try {
			if (mIRalmetroFingerprintInterface != null) {
				mIRalmetroFingerprintInterface.registerSensorControlCallback(callback);
				return true;
			}
		} catch (RemoteException e) {
			Log.d(TAG, "registerSensorControlCallback err e" + e);
		}
		return false;
	}
	
	/**
	 * Passes null to the service; the return value follows the same rule as registration.
	 */
	@Override
	public boolean unregisterSensorControlCallback() {
		Log.d(TAG, "unregisterSensorControlCallback");
		try {
			if (mIRalmetroFingerprintInterface != null) {
				mIRalmetroFingerprintInterface.unregisterSensorControlCallback(null);
				return true;
			}
		} catch (RemoteException e) {
			Log.d(TAG, "unregisterSensorControlCallback err e" + e);
		}
		return false;
	}
	
	@Override
	public boolean registerPreviewControlCallback(IRalmetroFingerprintPreviewCallback callback) {
		Log.d(TAG, "registerPreviewControlCallback");
		try {
			if (mIRalmetroFingerprintInterface != null) {
				mIRalmetroFingerprintInterface.registerPreviewControlCallback(callback);
				return true;
			}
		} catch (RemoteException e) {
			Log.d(TAG, "registerPreviewControlCallback err e" + e);
		}
		return false;
	}
	
	@Override
	public boolean unregisterPreviewControlCallback() {
		Log.d(TAG, "unregisterPreviewControlCallback");
		try {
			if (mIRalmetroFingerprintInterface != null) {
				mIRalmetroFingerprintInterface.unregisterPreviewControlCallback(null);
				return true;
			}
		} catch (RemoteException e) {
			Log.d(TAG, "unregisterPreviewControlCallback err e" + e);
		}
		return false;
	}
	
	/**
	 * Returns false when the interface is null or the call throws, and otherwise the service's
	 * answer.
	 */
	@Override
	public boolean isGFDaemonConnect() {
		Log.d(TAG, "isGFDaemonConnect");
		try {
			if (mIRalmetroFingerprintInterface != null) {
				return mIRalmetroFingerprintInterface.isGFDaemonConnect();
			}
		} catch (RemoteException e) {
		}
		return false;
	}
	
    /**
     * Dump results arrive on a Binder thread and are posted as MSG_DUMP with the dump id in arg1
     * and the parser type in arg2.
     */
    private IRalmetroFingerprintDumpCallback.Stub mRalmetroFingerprintDumpCallback
    = new IRalmetroFingerprintDumpCallback.Stub() {
		@Override
		public void onDump(int parserType, int dumpId, byte[] data) {
			Log.d(TAG, "onDump");
			mHandler.obtainMessage(MSG_DUMP, dumpId, parserType, data).sendToTarget();
		}	
    };

	/**
	 * The callback is stored only when the interface exists; with no service the call is a silent
	 * no-op apart from the log.
	 */
	public void registerSkinDetectCallback(SkinDetectCallback callback) {
		Log.d(TAG, "register skin detect call back");
		if (callback == null) {
            throw new IllegalArgumentException("Must supply a skin detect callback");
        }

        if (mIRalmetroFingerprintInterface != null) {
            try {
                mSkinDetectCallback = callback;
                mIRalmetroFingerprintInterface.registerSkinDetectCallback(mRalmetroFingerprintSkinDetectCallback);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in dump: ", e);
            }
        }
	}
	
    private IRalmetroFingerprintSkinCallback.Stub mRalmetroFingerprintSkinDetectCallback
    = new IRalmetroFingerprintSkinCallback.Stub() {

		@Override
		public void onSkinDetected(int fingerId, float score, float low_thres,
				float high_thres) throws RemoteException {
			// Only the three floats are carried, in this order: score, low threshold, high
			// threshold. MSG_SKIN_DETECT reads them back in the same order.
			Log.d(TAG, "onSkinDetected");
			float[] skinValues = new float[3];
			skinValues[0] = score;
			skinValues[1] = low_thres;
			skinValues[2] = high_thres;
			Message msg = mHandler.obtainMessage(MSG_SKIN_DETECT);
			msg.obj = skinValues;
			msg.sendToTarget();
		}
    	
    };

	/**
	 * The local callback is cleared before the remote call, so pending MSG_SKIN_DETECT messages
	 * are dropped even if the remote unregister fails.
	 */
	public void unregisterSkinDetectCallback() {
		Log.d(TAG, "unregister skin detect call back");
		mSkinDetectCallback = null;
        if (mIRalmetroFingerprintInterface != null) {
            try {
            	mIRalmetroFingerprintInterface.unregisterSkinDetectCallback();
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception while canceling dump");
            }
        }
	}
    
    /**
     * Runs on the main looper once the FIDO timeout expires without a reply; it reports TIMEOUT
     * but does not clear the callback, so a late service reply is still delivered as well.
     */
    private class TimeOutRunnable implements Runnable{

		@Override
		public void run() {
			if(mAuthenticateFidoCallback != null){
				mAuthenticateFidoCallback.onResult(MSG_AUTHENTICATED_FIDO_TIMEOUT, null, null);
			}
		}
    	
    }

	/**
	 * Returns -1 when the interface is null, either buffer is null, or the remote call throws;
	 * otherwise it returns the service's return value.
	 */
	public int invokeFidoCommand(byte[] in_buf, byte[] out_buf) {
		Log.d(TAG, "invokeFidoCommand");
		if (mIRalmetroFingerprintInterface == null) {
            Log.e(TAG, "no com.ralmetro.FingerprintService");
            return -1;
        }

		if(in_buf == null) {
			Log.e(TAG, "invalid parameter, inBuf is NULL");
			return -1;
		}
		if(out_buf == null) {
			Log.e(TAG, "invalid parameter, outBuf is NULL");
			return -1;
		}
		
		try {
			return mIRalmetroFingerprintInterface.invokeFidoCommand(in_buf, out_buf);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void startFpManager(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
        // Opens the fingerprint settings activity of the system Settings app by explicit
        // component, asking it to show the fragment named in the extra.
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$FingerPrintSettingsActivity"));
		// Needed because the given context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(":settings:show_fragment",
                "com.android.settings.FingerPrintSettingsActivity");
		context.startActivity(intent);
		
	}
}

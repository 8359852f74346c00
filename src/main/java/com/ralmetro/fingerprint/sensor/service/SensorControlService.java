/*
 * Shows an overlay window over the on-screen fingerprint sensor and turns touches on it into
 * sensor commands sent through the fingerprint manager's testCmd. The manager calls
 * mRalmetroFingerprintSensorCallback with show or hide commands, which are queued through
 * sendMessageToUiHandler to UiUpdateHandler on the main looper; updateFingerprintArea then places
 * the indicator layout (idle) or the light layout (capture) using coordinates from the config. The
 * touch listener on the shown layout checks pressure, records the press point, switches to
 * capture, validates the press and queues finger-down and a delayed light-stable message to
 * TaskHandler on a worker looper. Finger up or cancel returns to idle and queues finger-up. The
 * command ids come from SensorBinder.onTransact, and onStartCommand or onBind must run first to
 * pick the touch target and register the callback.
 */
package com.ralmetro.fingerprint.sensor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.Performance;
import com.ralmetro.fingerprint.lib.R;
import com.ralmetro.fingerprint.sensor.view.ScanView;
import com.ralmetro.fingerprint.sensor.widget.EllipseLayout;
import com.ralmetro.fingerprint.service.RalmetroFingerprintBaseManager;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.service.IRalmetroFingerprintSensorCallback;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.TestParamEncoder;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.util.HashMap;

/**
 * As a DeathRecipient, binderDied detaches whichever overlay views the current status says may be
 * attached.
 */
public class SensorControlService extends Service implements IBinder.DeathRecipient {

    /**
     * API level 27 is Android 8.1; initView uses TYPE_APPLICATION_OVERLAY at or above it and
     * TYPE_SYSTEM_ALERT below it.
     */
    public static final int ANDROID_SDK_8_1 = 27;

    private static final String TAG = "SensorControlService";

    /**
     * Re-read from the manager in initView, updateFingerprintArea and setIndicatorStable; while it
     * is null, the geometry and threshold updates in updateFingerprintArea are skipped and
     * isValidPress rejects every press.
     */
    GFDelmarConfig mGFDelmarConfig = null;
    private Context mContext = null;
    /**
     * Assigned in onCreate before initView, which reads the config through it.
     */
    private RalmetroFingerprintBaseManager mRalmetroFingerprintManager = null;
    /**
     * Used to attach, update and remove the overlay views; add and remove are guarded against
     * null.
     */
    private WindowManager mWindowManager = null;

    /**
     * One params object is shared by both layouts; updateFingerprintArea rewrites its position and
     * size before each add or update.
     */
    private LayoutParams mLayoutParams;
    private ScanView mFingerprintAnimator;
    private FrameLayout mSensorIndicatorLayout;
    private FrameLayout mSensorLightLayout;
    private EllipseLayout mSensorLightArea;

    /**
     * Bound to the main looper, so every view change queued through it runs on the UI thread.
     */
    private Handler mUiHandler = null;
    /**
     * Assigned on the worker thread after Looper.prepare, so it stays null until that thread has
     * run.
     */
    private Handler mNonUiHandler = null;
    private Thread mNonUiThread = null;
    /* screen and touch info */
    private int mStatusBarHeight;
    /**
     * Display height plus the status bar height, used as the bottom limit when the overlay is
     * clamped; setStatusBarHeight recomputes it.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Holds one of the status bits 1, 2 or 4; because each status is a distinct bit,
     * UiUpdateHandler can test a message's condition mask with a bitwise and.
     */
    private int mCurrentStatus;
    /**
     * These ellipse values are zeroed on each accepted press and passed to the light area's
     * ellipse info when capture starts.
     */
    private float mTouchMajor;
    private float mTouchMinor;
    private float mTouchOrientation;
    /* sensor control command ids */
    private static final int GF_FINGERPRINT_AREA_SHOW_INDICATOR = 1;
    /**
     * Command ids compared against cmdId in onSensorControlCmd.
     */
    private static final int GF_FINGERPRINT_AREA_HIDE           = 2;
    /* sensor status to control */
    private static final int GF_SENSOR_STATUS_DISABLE = 1;
    /**
     * Values are powers of two so they can be combined into condition masks, as in DISABLE | IDLE
     * = 5.
     */
    private static final int GF_SENSOR_STATUS_CAPTURE = 2;
    private static final int GF_SENSOR_STATUS_IDLE    = 4;
    /* nonui task type */
    private static final int MSG_TYPE_FINGER_DOWN = 0;
    /**
     * Message codes for TaskHandler; down and light-stable are removed together whenever a press
     * is cancelled or restarted.
     */
    private static final int MSG_TYPE_FINGER_UP   = 1;
    private static final int MSG_TYPE_LIGHT_STABLE = 2;
    /* store light area center */
    private int mLightCenterX = 0;
    /**
     * Screen coordinates of the light circle center; in the light-only or single-sensor case they
     * equal the sensor center, in multi-sensor modes they follow the press.
     */
    private int mLightCenterY = 0;
    /* store finger down point information */
    private int mPressRealX = 0;
    /**
     * Screen coordinates of the first press point, written by the touch listener and read by
     * isValidPress and sendFingerDownEvent.
     */
    private int mPressRealY = 0;
    private float mPressure = 0;
    /* second finger down point */
    private int m2ndPressRealX = 0;
    /**
     * Second pointer's screen position, only set in multi-finger authentication.
     */
    private int m2ndPressRealY = 0;
    private float m2ndPressure = 0;
    /**
     * Indicator size in pixels, derived from the config in updateFingerprintArea and reused by
     * isValidPress for the multi-sensor rectangle.
     */
    private int mIndicatorWidth = 0;
    private int mIndicatorHeight = 0;
    /* sensor area center */
    private int mCenterX = 0;
    /**
     * Center in screen coordinates: the average of all sensor centers in multi-sensor modes, or
     * the selected sensor's center otherwise.
     */
    private int mCenterY = 0;
    /**
     * Margin in pixels, recomputed on each isValidPress call, that shrinks the accepted area.
     */
    private int mValidPressMargin = 0;
    /* to filter event */
    private boolean mEnableSend = false;
    /**
     * Set through SensorBinder; in multi-sensor modes it decides whether mValidSensors gets the
     * fixed mask or zero.
     */
    private boolean mAllSensorCollectMode;
    /**
     * Set true in onCreate, on finger up or cancel, and at the end of mEllipseDownRunnable;
     * nothing shown reads it.
     */
    private boolean mEllipseDownSent;

    /**
     * These three ids stay 0 until a binder transaction delivers them; TaskHandler sends them with
     * testCmd.
     */
    private int mCmdFingerDown;
    private int mCmdLightAreaStable;
    private int mCmdFingerUp;

    /**
     * Copied from the config, then forced to SINGLE_0 when the config reports a single sensor.
     */
    private int mSensorBindingMode = 0;
    /**
     * Encoded as the sensor-id token of the finger-down parameters; chosen by binding mode on each
     * accepted press.
     */
    private long mValidSensors = 0;

    /**
     * A press counts only when its pressure is strictly greater than this value.
     */
    private float mPressureThreshold = 0;
    /**
     * Milliseconds between queuing finger-down and light-stable; 250 until a config supplies its
     * own value.
     */
    private int mLightStableDelay = 250;
    private Performance mPerformance = null;
    /**
     * Set from the show-indicator command; it selects the enroll or auth indicator size, the
     * brightness action and whether finger-up is sent (not in heart-rate state).
     */
    private int mWorkState = AUTH_STATE;/*Enroll:1 Auth:2*/
    private static final int ENROLL_STATE = 1;
    private static final int AUTH_STATE = 2;
    private static final int HEART_RATE_STATE = 3;

    /**
     * Light circle radius in pixels, converted from the config's millimetre value.
     */
    private float mLightRadius = 0;
    /**
     * Only reset to zero when a new work state arrives.
     */
    private int   mShiftPressEnrollCount = 0;
    /**
     * True only if the config enables it and the binding mode is 1X4 or 2X2; in that case
     * authentication needs two pointers.
     */
    private boolean mMultiFingerAuth = false;

    /**
     * Read from a system property on each finger down and sent in the finger-down parameters.
     */
    private int mBrightnessLevel = 0;

    private int mDefaultSensorLightColor = Constants.DEFAULT_SENSOR_AREA_CYAN_COLOR;
    /**
     * Property read through UtilTools.getProperty; a value above the default 0 overrides the HBM
     * and LB brightness handling.
     */
    private static final String DEBUG_TEST_BRIGHTNESS_LEVEL = "gf.debug.test.brightness_level";
    private static final int DEFAULT_TEST_BRIGHTNESS_LEVEL = 0;

    /**
     * Lets a client hear raw down and up events on the sensor area; onDown fires even when the
     * down is filtered during capture.
     */
    public interface SensorAreaOnTouchCallback {
        void onDown();
        void onUp();
    }

    private SensorAreaOnTouchCallback mCallback;

    /**
     * Holds one callback; a later call replaces it and null removes it.
     */
    public void setSensorAreaOnTouchCallback(SensorAreaOnTouchCallback callback) {
        mCallback = callback;
    }

    /**
     * Created with the no-argument constructor inside the worker thread, so it binds to that
     * thread's looper and runs testCmd off the UI thread in queue order.
     */
    private class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Marks the send time before light-stable goes out, so the performance timing covers
            // the command call.
            if (msg.what == MSG_TYPE_LIGHT_STABLE) {
                Log.d(TAG, "start to send light stable command");
                mPerformance.markSendCommandTime();
                mRalmetroFingerprintManager.testCmd(mCmdLightAreaStable, null);
            } else if (msg.what == MSG_TYPE_FINGER_DOWN) {
                Log.d(TAG, "start send finger down event command");
                sendFingerDownEvent();
            } else if (msg.what == MSG_TYPE_FINGER_UP) {
                Log.d(TAG, "start send finger up event command");
                mRalmetroFingerprintManager.testCmd(mCmdFingerUp, null);
            }
        }
    }

    /**
     * Runs on the main looper; each message maps to one target status passed to
     * updateFingerprintArea.
     */
    private class UiUpdateHandler extends Handler {
        private static final int MSG_TYPE_SENSOR_DISABLE = 1000;
        private static final int MSG_TYPE_SENSOR_CAPTURE = 1001;
        private static final int MSG_TYPE_SENSOR_IDLE    = 1002;

        public UiUpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message whose obj holds a status mask runs only if the current status is in it;
            // for example a mask of DISABLE | IDLE = 5 against CAPTURE = 2 gives 0, so the message
            // is dropped.
            if (msg.obj != null && (((Integer)msg.obj) & mCurrentStatus) == 0) {
                return;
            }

            if (msg.what == MSG_TYPE_SENSOR_DISABLE) {
                updateFingerprintArea(GF_SENSOR_STATUS_DISABLE);
            } else if (msg.what == MSG_TYPE_SENSOR_CAPTURE) {
                updateFingerprintArea(GF_SENSOR_STATUS_CAPTURE);
            } else if (msg.what == MSG_TYPE_SENSOR_IDLE) {
                updateFingerprintArea(GF_SENSOR_STATUS_IDLE);
            }
        }
    }

    /**
     * Picks which layout receives touches; it must run before that layout is shown or the overlay
     * will ignore presses.
     */
    private void initSensorAreaTouchListener(Intent intent) {
        if (intent != null) {
            // Only the exact string "true" turns light-only mode on; the flag is never set back to
            // false here, so a later intent without the extra keeps it on.
            String state = intent.getStringExtra(EXTRA_SHOW_SENSOR_LIGHT_ONLY);
            if (state != null) {
                if (state.equals("true")) {
                    mShowSensorLightOnly = true;
                }
            }
        }

        // Light-only mode also needs a single sensor, so with a multi-sensor config the indicator
        // layout gets the listener even when the extra is "true".
        if (showSensorLightOnly()) {
            Log.d(TAG, "show sensor light only");
            setSensorAreaOnTouchListener(mSensorLightLayout);
        } else {
            Log.d(TAG, "show indicator and sensor light");
            setSensorAreaOnTouchListener(mSensorIndicatorLayout);
        }
    }

    /**
     * Local binder returned by onBind; clients call its methods in-process, and any transaction
     * also delivers the three command ids.
     */
    public class SensorBinder extends Binder {
        public void setAllSensorCollectMode(boolean mode) {
            Log.d(TAG, "set all sensor collect mode: " + mode);
            mAllSensorCollectMode = mode;
        }
        @Override
        protected boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply,
                int flags) throws RemoteException {

            // Every transaction, whatever its code, must carry three ints in this order: finger
            // down, light stable, finger up; they are read before the default handling.
            mCmdFingerDown = data.readInt();
            mCmdLightAreaStable = data.readInt();
            mCmdFingerUp = data.readInt();
            Log.d(TAG, "mCmdFingerDown:" + mCmdFingerDown +
              ", mCmdLightAreaStable:" + mCmdLightAreaStable + ", mCmdFingerUp:" + mCmdFingerUp);

            return super.onTransact(code, data, reply, flags);
        }

        public SensorControlService getService() {
            return SensorControlService.this;
        }

        public IRalmetroFingerprintSensorCallback getSensorCallback() {
            return mRalmetroFingerprintSensorCallback;
        }

        /**
         * Re-reads the display metrics so the screen height used for clamping stays equal to the
         * display height plus the new status bar height.
         */
        public void setStatusBarHeight(int height) {
            DisplayMetrics metrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
            Log.e(TAG, "setStatusBarHeight update mStatusBarHeight from: " + mStatusBarHeight +
              ", to: " + height);
            mStatusBarHeight = height;
            mScreenHeight = metrics.heightPixels + mStatusBarHeight;
        }

        /**
         * Refreshes the config, then restarts the animator so the new stable flag takes effect at
         * once.
         */
        public void setIndicatorStable(boolean isStable) {
            mGFDelmarConfig = mRalmetroFingerprintManager.getDelmarConfig();
            mFingerprintAnimator.setStable(isStable);
            mFingerprintAnimator.stop();
            mFingerprintAnimator.start();
        }

        /**
         * Queued without a condition, so it applies from any status.
         */
        public void hideIndicator() {
            sendMessageToUiHandler(UiUpdateHandler.MSG_TYPE_SENSOR_DISABLE);
        }

    }

    /**
     * Does the same capture sequence as an accepted press in the touch listener: stops further
     * sends, switches to capture, clears any toast, then either asks for a better press or queues
     * the finger-down messages.
     */
    private Runnable mEllipseDownRunnable = new Runnable() {
        @Override
        public void run() {
            mEnableSend = false;

            sendMessageToUiHandler(UiUpdateHandler.MSG_TYPE_SENSOR_CAPTURE);

            clearMessage();
            if (!isValidPress()) {
                /* Press the correct area, please */
                showMessage("Press the indicator center, please.");
            } else {
                // Finger down goes out at once and light stable after mLightStableDelay ms; a
                // finger up or cancel removes both if they are still pending.
                mNonUiHandler.sendMessage(Message.obtain(mNonUiHandler, MSG_TYPE_FINGER_DOWN));
                mNonUiHandler.sendMessageDelayed(
                    Message.obtain(mNonUiHandler, MSG_TYPE_LIGHT_STABLE), mLightStableDelay);
            }
            mEllipseDownSent = true;
        }
    };

    /**
     * Called by the fingerprint manager, possibly on a binder thread, so it only queues UI
     * messages and never touches views directly.
     */
    private IRalmetroFingerprintSensorCallback.Stub mRalmetroFingerprintSensorCallback = new IRalmetroFingerprintSensorCallback.Stub() {
        @Override
        public void onSensorControlCmd(int cmdId, byte param[]) {
            Log.d(TAG, "onSensorControlCmd cmdId=" + cmdId);
            switch (cmdId) {
            case GF_FINGERPRINT_AREA_SHOW_INDICATOR: {
                Log.d(TAG, "onSensorControlCmd GF_FINGERPRINT_AREA_SHOW_INDICATOR");
                HashMap<Integer, Object> result = DelmarTestResultParser.parse(Constants.GF_DELMAR, param);
                if (result.containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_DISPLAY_CONTROL_STATE)) {
                    // The work state token is optional; without it the previous state stays, and
                    // with it the enroll shift counter restarts.
                    mWorkState = (int)result.get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_DISPLAY_CONTROL_STATE);
                    Log.d(TAG, "mWorkState= " + mWorkState);
                    mShiftPressEnrollCount = 0;
                }
                // The mask DISABLE | IDLE means a show request during capture is ignored; an
                // idle-to-idle request still runs, since updateFingerprintArea does not skip
                // repeated idle.
                sendMessageToUiHandler(UiUpdateHandler.MSG_TYPE_SENSOR_IDLE,
                    GF_SENSOR_STATUS_DISABLE | GF_SENSOR_STATUS_IDLE);
                break;
            }
            case GF_FINGERPRINT_AREA_HIDE:
                Log.d(TAG, "onSensorControlCmd GF_FINGERPRINT_AREA_HIDE");
                // Hides both layouts from any status.
                sendMessageToUiHandler(UiUpdateHandler.MSG_TYPE_SENSOR_DISABLE);
                break;
            default:
                Log.d(TAG, "unsupported cmdId : " + cmdId);
                break;
            }
        }
    };

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        // Starts disabled with no views attached, so the first show request adds the indicator.
        mCurrentStatus = GF_SENSOR_STATUS_DISABLE;
        // Starts true so no ellipse-down capture is treated as pending.
        mEllipseDownSent = true;

        mContext = getApplicationContext();
        mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        mUiHandler = new UiUpdateHandler(mContext.getMainLooper());
        // Worker thread whose looper runs TaskHandler; it runs until onDestroy quits the looper.
        mNonUiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mNonUiHandler = new TaskHandler();
                Looper.loop();
            }
        });

        mNonUiThread.start();

        // Must be set before initView, which reads the config through it.
        mRalmetroFingerprintManager = RalmetroFingerprintManager.getFingerprintManager(mContext);
        mPerformance = Performance.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mStatusBarHeight = getStatusBarHeight();
        mScreenWidth = metrics.widthPixels;
        // Screen height includes the status bar because layout y values are shifted by that height
        // when placed.
        mScreenHeight = metrics.heightPixels + mStatusBarHeight;

        // Inflates both layouts and loads threshold, radius and delay from the config.
        initView();
    }

    /**
     * Chooses the touch target from the intent, then registers the sensor callback; repeated
     * starts register again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        initSensorAreaTouchListener(intent);
        if (mRalmetroFingerprintManager != null) {
            mRalmetroFingerprintManager.registerSensorControlCallback(mRalmetroFingerprintSensorCallback);
        } else {
            Log.e(TAG, "null mRalmetroFingerprintManager");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Intent extra key read by initSensorAreaTouchListener; its value is compared against "true".
     */
    public static final String EXTRA_SHOW_SENSOR_LIGHT_ONLY = "showSensorLightOnly";
    private boolean mShowSensorLightOnly = false;

    /**
     * A null config counts as one sensor, so light-only mode can be active before any config is
     * loaded.
     */
    private boolean showSensorLightOnly() {

        int sensorNum = 1;
        if (mGFDelmarConfig != null) {
            sensorNum = mGFDelmarConfig.mSensorNum;
        }

        return mShowSensorLightOnly && (sensorNum == 1);
    }

    /**
     * Each layout's tag holds a Boolean attached flag, set to false in initView, so a second add
     * is skipped; views without a Boolean tag are not supported.
     */
    private void addViewToWindowManager(View view, LayoutParams params) {
        if (mWindowManager != null) {
            if (view.getTag().equals(false)) {
                mWindowManager.addView(view, params);
                view.setTag(true);
            }
        }
    }

    /**
     * Removal is skipped unless the tag says the view is attached, so repeated hides do not call
     * removeView on a detached view.
     */
    private void removeViewFromWindowManager(View view) {
        if (mWindowManager != null) {
            if (view.getTag().equals(true)) {
                mWindowManager.removeView(view);
                view.setTag(false);
            }
        }
    }

    /**
     * Stops the worker first so no pending finger command runs after teardown, then detaches
     * views, unregisters the callback and closes HBM if it was kept open.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        mNonUiHandler.removeCallbacksAndMessages(null);
        // Quitting the looper ends the worker thread's loop.
        mNonUiHandler.getLooper().quit();
        // In idle the indicator is attached, or the light area in light-only mode. In capture,
        // both layouts may be.
        if (mCurrentStatus == GF_SENSOR_STATUS_CAPTURE) {
            removeViewFromWindowManager(mSensorLightLayout);
            removeViewFromWindowManager(mSensorIndicatorLayout);
        } else if (mCurrentStatus == GF_SENSOR_STATUS_IDLE) {
            removeViewFromWindowManager(mSensorLightLayout);
            removeViewFromWindowManager(mSensorIndicatorLayout);
        }
        mRalmetroFingerprintManager.unregisterSensorControlCallback();

        // Leaves the status disabled so any late UI message cannot match a capture or idle mask.
        mCurrentStatus = GF_SENSOR_STATUS_DISABLE;
        closeHBMIfNecessary();
    }

    /**
     * Inflates both layouts detached and builds the shared window params; the layouts are only
     * added later by updateFingerprintArea.
     */
    private void initView() {
        Log.d(TAG, "initial layout");

        mSensorIndicatorLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.fingerprint_sensor, null);
        mSensorLightLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.sensor_light_frame, null);
        mSensorLightArea = mSensorLightLayout.findViewById(R.id.sensor_light_area);
        // Tags mark both layouts as detached; add and remove rely on these Boolean tags.
        mSensorIndicatorLayout.setTag(false);
        mSensorLightLayout.setTag(false);

        mLayoutParams = new LayoutParams();

        if (Build.VERSION.SDK_INT >= ANDROID_SDK_8_1) {
            mLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The overlay takes no key focus, so other windows keep input focus, and it can still
        // receive touches while the device is waking.
        mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.format = PixelFormat.RGBA_8888;

        // Fixed starting geometry; it is kept only if updateFingerprintArea runs with a null
        // config.
        mLayoutParams.x = 311;
        mLayoutParams.y = 934;
        mLayoutParams.width  = 170;
        mLayoutParams.height = 170;

        mFingerprintAnimator = mSensorIndicatorLayout.findViewById(R.id.fingerprint_animator);
        mStatusBarHeight = getStatusBarHeight();
        Log.d(TAG, "mStatusBarHeight = " + mStatusBarHeight);

        // If the config is null here, the threshold stays 0, the radius 0 and the delay 250 ms.
        mGFDelmarConfig = mRalmetroFingerprintManager.getDelmarConfig();

        if (mGFDelmarConfig != null) {
            mPressureThreshold = mGFDelmarConfig.mFingerDownThreshold;
            Log.d(TAG, "init mPressureThreshold=" + mPressureThreshold);

            Log.d(TAG, "init mGFDelmarConfig.mLightAreaRadius=" + mGFDelmarConfig.mLightAreaRadius);

            // Converts the millimetre radius to pixels using this service's display.
            mLightRadius = UtilTools.millimeterToPixels(this, mGFDelmarConfig.mLightAreaRadius);
            Log.d(TAG, "init mLightRadius=" + mLightRadius);

            mLightStableDelay = mGFDelmarConfig.mLightStableDelay;
            Log.d(TAG, "init mLightStableDelay=" + mLightStableDelay);
        }
    }

    /**
     * Looks up the platform dimension by name and returns 0 if the resource does not exist.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * Treats the layout's first child as the indicator image; INVISIBLE keeps its space, so the
     * layout size does not change.
     */
    private void setIndicatorVisible(boolean visible) {
        View indicatorImage = mSensorIndicatorLayout.getChildAt(0);
        if (indicatorImage != null) {
            indicatorImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Moves the overlay to the next status: disable removes both layouts; capture or light-only
     * shows the light layout over an area grown by the light radius; idle shows the indicator at
     * its own size. The status is stored last.
     */
    private void updateFingerprintArea(int nextStatus) {
        mGFDelmarConfig = mRalmetroFingerprintManager.getDelmarConfig();
        // Idle is never skipped, so a repeated show request can re-layout the indicator after the
        // config or work state changes.
        if (mCurrentStatus == nextStatus && nextStatus != GF_SENSOR_STATUS_IDLE) {
            return;
        }
        Log.d(TAG, "updateFingerprintArea mCurrentStatus=" + convertSensorStatusToDesc(
            mCurrentStatus) + ", nextStatus=" + convertSensorStatusToDesc(nextStatus));

        // Disable needs no geometry, so it returns before the config is used.
        if (nextStatus == GF_SENSOR_STATUS_DISABLE) {
            removeViewFromWindowManager(mSensorIndicatorLayout);
            removeViewFromWindowManager(mSensorLightLayout);
            mCurrentStatus = nextStatus;
            /* close hbm when the area is hidden */
            closeHBMIfNecessary();
            return;
        }

        if (mGFDelmarConfig != null) {
            mFingerprintAnimator.setStable(mGFDelmarConfig.mShowStableIcon);
            mSensorBindingMode = mGFDelmarConfig.mSensorBindingMode;
            Log.d(TAG, "mSensorBindingMode=" + mSensorBindingMode);

            // Multi-finger authentication needs the config flag and a 1X4 or 2X2 binding mode.
            mMultiFingerAuth = mGFDelmarConfig.mMultiFingerAuth && ((mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_1X4) ||
                (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_2X2));
            Log.d(TAG, "mMultiFingerAuth=" + mMultiFingerAuth);

            mCenterX = 0;
            mCenterY = 0;

            // With one sensor the binding mode is forced to SINGLE_0, so center lookups use index
            // 0.
            if (mGFDelmarConfig.mSensorNum == 1) {
                mSensorBindingMode = DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0;
            }

            if (showSensorLightOnly()) {
                // The array index is the binding mode minus SINGLE_0; in light-only mode the light
                // is centered on the sensor instead of the press.
                mLightCenterX = mGFDelmarConfig.mSensorCenterX[mSensorBindingMode - DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0];
                mLightCenterY = mGFDelmarConfig.mSensorCenterY[mSensorBindingMode - DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0];
            }

            // Multi-sensor modes average all sensor centers with integer division; for example x
            // centers 100, 200, 300 and 400 give mCenterX = 250.
            if ((mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_1X4) || (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_2X2)) {
                /* for multi mode */
                for (int i = 0; i < mGFDelmarConfig.mSensorNum; i++) {
                    mCenterX += mGFDelmarConfig.mSensorCenterX[i];
                    mCenterY += mGFDelmarConfig.mSensorCenterY[i];
                }
                mCenterX /= mGFDelmarConfig.mSensorNum;
                mCenterY /= mGFDelmarConfig.mSensorNum;

                // Enroll and auth use different indicator sizes from the config; any other work
                // state uses the auth size.
                mIndicatorWidth = (int) UtilTools.millimeterToPixels(this,
                    mWorkState == ENROLL_STATE ? mGFDelmarConfig.mEnrollSensorIndicatorWidth :
                    mGFDelmarConfig.mAuthSensorIndicatorWidth);

                mIndicatorHeight = (int) UtilTools.millimeterToPixels(this,
                    mWorkState == ENROLL_STATE ? mGFDelmarConfig.mEnrollSensorIndicatorHeight :
                    mGFDelmarConfig.mAuthSensorIndicatorHeight);

            } else if ((mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0) || (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_1) ||
                    (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_2) || (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_3)) {
                // A single sensor supplies its own center, and the indicator is a square as wide
                // as the light diameter.
                mCenterX = mGFDelmarConfig.mSensorCenterX[mSensorBindingMode - DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0];
                mCenterY = mGFDelmarConfig.mSensorCenterY[mSensorBindingMode - DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0];

                // The pixel radius is truncated before doubling; a radius of 40.7 px gives a width
                // of 80.
                mIndicatorWidth = (int) UtilTools.millimeterToPixels(this,
                        mGFDelmarConfig.mLightAreaRadius) * 2;
                mIndicatorHeight = mIndicatorWidth;
            }

            // Top-left corner of the indicator in screen coordinates.
            int x =  mCenterX - (mIndicatorWidth / 2);
            int y = mCenterY - (mIndicatorHeight / 2);

            Log.d(TAG, "mGFDelmarConfig.mLightAreaRadius=" + mGFDelmarConfig.mLightAreaRadius);
            mLightRadius = UtilTools.millimeterToPixels(this, mGFDelmarConfig.mLightAreaRadius);
            // Capture and light-only grow the window by the light radius on every side and shift y
            // up by the status bar. Example: center (540, 2000), indicator 100x100, radius 60,
            // status bar 80 gives x = 430, y = 1810 and a 220x220 window.
            if (nextStatus == GF_SENSOR_STATUS_CAPTURE || showSensorLightOnly()) {
                mLayoutParams.x = x - (int)mLightRadius;
                mLayoutParams.y = y - mStatusBarHeight - (int)mLightRadius;
                mLayoutParams.width = mIndicatorWidth + (int)mLightRadius * 2;
                mLayoutParams.height = mIndicatorHeight + (int)mLightRadius * 2;
            } else {
                mLayoutParams.x = x;
                mLayoutParams.y = y - mStatusBarHeight;
                mLayoutParams.width = mIndicatorWidth;
                mLayoutParams.height = mIndicatorHeight;
            }

            // A window that starts off the left edge is cut instead of moved; x = -20 with width
            // 220 becomes x = 0 with width 200.
            if (mLayoutParams.x < 0) {
                mLayoutParams.width += mLayoutParams.x;
                mLayoutParams.x = 0;
            }

            if (mLayoutParams.y < 0) {
                mLayoutParams.height += mLayoutParams.y;
                mLayoutParams.y = 0;
            }

            Log.d(TAG, "mScreenWidth:" + mScreenWidth + ", mScreenHeight:" + mScreenHeight);

            // Overflow past the right edge is removed from the width, and the window is placed
            // flush with the edge.
            if (mLayoutParams.x + mLayoutParams.width > mScreenWidth) {
                int over = mLayoutParams.x + mLayoutParams.width - mScreenWidth;
                mLayoutParams.width -= over;
                mLayoutParams.x = mScreenWidth - mLayoutParams.width;
            }

            // The same clamp is applied at the bottom, against the screen height that includes the
            // status bar.
            if (mLayoutParams.y + mLayoutParams.height > mScreenHeight) {
                int over = mLayoutParams.y + mLayoutParams.height - mScreenHeight;
                mLayoutParams.height -= over;
                mLayoutParams.y = mScreenHeight - mLayoutParams.height;
            }

            Log.d(TAG, "sensor x:" + x + ", sensor y:" + y);
            Log.d(TAG, "sensor width:" + mIndicatorWidth + ", sensor height" + mIndicatorHeight);
            Log.d(TAG, "mSensorBindingMode = " + mSensorBindingMode);

            // Applies the configured background and light colors each time so config changes show
            // on the next update.
            mSensorLightArea.setBackground(mGFDelmarConfig.mSensorAreaBackgroundColor);
            mSensorLightArea.setColor(mGFDelmarConfig.mSensorLightColor);

            mPressureThreshold = mGFDelmarConfig.mFingerDownThreshold;
            Log.d(TAG, "mPressureThreshold=" + mPressureThreshold);

            mLightStableDelay = mGFDelmarConfig.mLightStableDelay;
            Log.d(TAG, "init mLightStableDelay=" + mLightStableDelay);
        }
        // In capture or light-only mode the animator stops; with multi-finger auth outside
        // enrollment it stays shown instead of the light layout.
        if (nextStatus == GF_SENSOR_STATUS_CAPTURE || showSensorLightOnly()) {
            // Falls back to the default cyan color when no config is loaded.
            mFingerprintAnimator.stop(mMultiFingerAuth && (mWorkState != ENROLL_STATE),
                mGFDelmarConfig == null ? mDefaultSensorLightColor : mGFDelmarConfig.mSensorLightColor);
            // Single-finger presses and enrollment show the light layout; multi-finger
            // authentication keeps only the indicator.
            if (!mMultiFingerAuth || (mWorkState == ENROLL_STATE)) {
                setIndicatorVisible(false);
                Log.d(TAG, "mLightRadius=" + mLightRadius);
                // The ellipse values are the zeros set on the accepted press.
                mSensorLightArea.setEllipseInfo(mTouchMajor, mTouchMinor, mTouchOrientation);
                mSensorLightArea.setRadius(mLightRadius);
                // Converts the light center from screen coordinates to window-local ones by
                // subtracting the window origin and the status bar height.
                mSensorLightArea.setCenterPosition(mLightCenterX - mLayoutParams.x, mLightCenterY -
                    mLayoutParams.y - mStatusBarHeight);
                // The indicator layout is not removed here, so in capture both layouts can be
                // attached.
                addViewToWindowManager(mSensorLightLayout, mLayoutParams);
            }
            mPerformance.markShowCyanTime();
        } else {
            // If the indicator is already attached it is re-laid out in place and the light layout
            // is detached; otherwise it is added.
            if (mSensorIndicatorLayout.isAttachedToWindow()) {
                removeViewFromWindowManager(mSensorLightLayout);
                mWindowManager.updateViewLayout(mSensorIndicatorLayout, mLayoutParams);
                setIndicatorVisible(true);
            } else {
                setIndicatorVisible(true);
                addViewToWindowManager(mSensorIndicatorLayout, mLayoutParams);
            }
            // Idle always restarts the indicator animation, including repeated idle updates.
            mFingerprintAnimator.start();
        }

        // Stored only after the views change, so the status matches what is on screen.
        mCurrentStatus = nextStatus;
    }

    /**
     * Builds a 44-byte tagged parameter buffer of sensor ids, press x and y, light radius and
     * brightness level and sends it with the finger-down command id. In multi-finger auth each
     * coordinate packs the first pointer in the upper 16 bits and the second in the lower; x
     * values 300 and 700 give (300 << 16) | 700 = 19661500.
     */
    private void sendFingerDownEvent() {
        mPerformance.markDownTime();
        Log.d(TAG, "mValidSensors is 0x" + Long.toHexString(mValidSensors));
        byte[] params = new byte[44];

        int offset = 0;
        offset = TestParamEncoder.encodeInt64(params, offset, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_IDS, mValidSensors);
        offset = TestParamEncoder.encodeInt32(params, offset, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_TOUCH_PRESS_X, (mMultiFingerAuth
            && (mWorkState != ENROLL_STATE)) ? (mPressRealX << 16 | m2ndPressRealX) :
            mPressRealX);
        offset = TestParamEncoder.encodeInt32(params, offset, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_TOUCH_PRESS_Y, (mMultiFingerAuth
            && (mWorkState != ENROLL_STATE)) ? (mPressRealY << 16 | m2ndPressRealY) :
            mPressRealY);
        offset = TestParamEncoder.encodeInt32(params, offset, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS, (int)mLightRadius);
        offset = TestParamEncoder.encodeInt32(params, offset, DelmarTestResultParser.DEBUG_TOOLS_TOKEN_BRIGHTNESS_LEVEL, mBrightnessLevel);

        // Sent with mCmdFingerDown, which is 0 unless a binder transaction has set it.
        mRalmetroFingerprintManager.testCmd(mCmdFingerDown, params);
    }

    /**
     * No press is valid while no config is known. Bounds are strict, so a press exactly on a
     * border is invalid.
     */
    private boolean isValidPress() {
        boolean isValid = true;
        if (mGFDelmarConfig == null) {
            return false;
        }
        // The margin is re-converted on each call so config changes apply to the next press.
        mValidPressMargin = (int) UtilTools.millimeterToPixels(this,
                mGFDelmarConfig.mValidPressMargin);

        Log.d(TAG, "mValidPressMargin:" + mValidPressMargin);

        // With several sensors the press must be strictly inside the indicator rectangle shrunk by
        // the margin on each side. With one sensor the squared distance from sensor 0 is compared
        // with the squared radius less the margin, which avoids a square root; center (540, 2000),
        // radius 60 and margin 10 reject a press at (580, 2030), since 40² + 30² = 2500 is not
        // below 50².
        if (mGFDelmarConfig.mSensorNum > 1) {
            /* for multi mode */
            int xBegin = mCenterX - (mIndicatorWidth / 2) + mValidPressMargin;
            int yBegin = mCenterY - (mIndicatorHeight / 2) + mValidPressMargin;

            int xEnd = mCenterX + (mIndicatorWidth / 2) - mValidPressMargin;
            int yEnd = mCenterY + (mIndicatorHeight / 2) - mValidPressMargin;
            if (mPressRealX <= xBegin || mPressRealY <= yBegin ||
                mPressRealX >= xEnd || mPressRealY >= yEnd) {
                isValid = false;
            }
        } else if (!((mPressRealX - mGFDelmarConfig.mSensorCenterX[0])*(mPressRealX -
            mGFDelmarConfig.mSensorCenterX[0]) + (mPressRealY - mGFDelmarConfig.mSensorCenterY[0])*
            (mPressRealY - mGFDelmarConfig.mSensorCenterY[0]) < (mLightRadius - mValidPressMargin)*
            (mLightRadius - mValidPressMargin))) {
            /* single sensor: the press must lie inside the light circle */
            isValid = false;
        }

        return isValid;
    }

    /**
     * Only the most recent toast is kept, so clearMessage cancels only that one.
     */
    private Toast mToast = null;

    /**
     * Posted to the main looper because callers may not be on the UI thread; it runs after any
     * clearMessage queued earlier.
     */
    private void showMessage(final String msg) {
        mUiHandler.post(new  Runnable() {
            @Override
            public void run() {
               mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
               mToast.setGravity(Gravity.TOP, 0, 80);
               mToast.show();
            }
        });
    }

    /**
     * Posted on the same handler as showMessage, so a clear queued before a show runs first and
     * does not cancel the new toast.
     */
    private void clearMessage() {
        mUiHandler.post(new  Runnable() {
            @Override
            public void run() {
               if (mToast != null) {
                   mToast.cancel();
                   mToast = null;
               }
            }
        });
    }

    /**
     * Closes HBM only when both hbm_mode (default true) and hbm_always_open (default false) are
     * set; the touch-up path handles HBM when it is not kept always open.
     */
    private void closeHBMIfNecessary(){
        boolean hbmMode, hbmAlwaysOpen;
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        hbmMode = settings.getBoolean("hbm_mode", true);
        hbmAlwaysOpen = settings.getBoolean("hbm_always_open", false);

        if (hbmMode && hbmAlwaysOpen) {
            mRalmetroFingerprintManager.openOrCloseHBMMode(DelmarConstants.CLOSE_HBM_MODE);
        }
    }

    /**
     * Encodes normal and long exposure times as floats and the OSC value as an int into a 32-byte
     * tagged buffer, then sends the sampling configuration command.
     */
    private void setExpoTime(Float normalExpoTime, Float longExpoTime, int osc){
        byte[] params = new byte[32];
        Log.d(TAG, "setExpoTime normalExpoTime="+normalExpoTime);
        Log.d(TAG, "setExpoTime longExpoTime="+longExpoTime);
        Log.d(TAG, "setExpoTime oscValue="+osc);
        int offset = 0;
        offset = TestParamEncoder.encodeFloat(params, offset, DelmarTestResultParser.PRODUCT_TEST_TOKEN_NORMAL_EXPO_TIME, normalExpoTime);
        offset = TestParamEncoder.encodeFloat(params, offset, DelmarTestResultParser.PRODUCT_TEST_TOKEN_LONG_EXPO_TIME, longExpoTime);
        offset = TestParamEncoder.encodeInt32(params, offset, DelmarTestResultParser.PRODUCT_TEST_TOKEN_OSC_VALUE, osc);
        mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_SET_SAMPLING_CFG, params);
    }

    /**
     * Handles every touch on the given layout: down arms sending and sets brightness, up or cancel
     * returns to idle and queues finger-up, and down, move or pointer-down with enough pressure
     * starts a capture once per touch.
     */
    private void setSensorAreaOnTouchListener(View view){
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                boolean isLbmode;
                boolean hbmAlwaysOpen;
                boolean hbmMode;
                // Preferences are read on every event so changes to the HBM or LB modes take
                // effect on the next touch.
                SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                hbmMode = settings.getBoolean("hbm_mode", true);
                hbmAlwaysOpen = settings.getBoolean("hbm_always_open", false);
                isLbmode = settings.getBoolean("lb_mode", false);
                Log.d(TAG, "hbmAlwaysOpen=" + hbmAlwaysOpen);
                Log.d(TAG, "islbmode=" + isLbmode);
                int pointCount = event.getPointerCount();

                // The view's screen position turns event-relative coordinates into screen ones in
                // the multi-finger path.
                int[] ownLocation = new int[2];
                v.getLocationOnScreen(ownLocation);

                // Other actions, such as a secondary pointer lifting, are consumed without any
                // handling.
                if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP) ||
                    (action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_CANCEL) ||
                    (action == MotionEvent.ACTION_POINTER_DOWN)) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        Log.d(TAG, "ACTION_DOWN");
                        if (mCallback != null) {
                            mCallback.onDown();
                        }
                        // During capture a new down is consumed early, so mEnableSend is not
                        // re-armed and brightness is left unchanged.
                        if (mCurrentStatus == GF_SENSOR_STATUS_CAPTURE) {
                            Log.d(TAG, "ACTION_DOWN is filtered!");
                            return true;
                        }
                        mEnableSend = true;
                        // Brightness choice on down: a positive debug level wins, then LB mode
                        // (HBM for enroll, a fixed level for auth, nothing otherwise), then HBM
                        // mode.
                        mBrightnessLevel = UtilTools.getProperty(DEBUG_TEST_BRIGHTNESS_LEVEL,
                            DEFAULT_TEST_BRIGHTNESS_LEVEL);
                        if (mBrightnessLevel > 0) {
                           mRalmetroFingerprintManager.setBrightnessLevel(mBrightnessLevel);
                        } else if (isLbmode) {
                            if (mWorkState == ENROLL_STATE) {
                                mRalmetroFingerprintManager.openOrCloseHBMMode(DelmarConstants.OPEN_HBM_MODE);
                            } else if (mWorkState == AUTH_STATE) {
                                mRalmetroFingerprintManager.setBrightnessLevel(6);
                            }
                        } else if (hbmMode) {
                            mRalmetroFingerprintManager.openOrCloseHBMMode(DelmarConstants.OPEN_HBM_MODE);
                        }
                        // Pressures reset so the multi-finger check cannot reuse values from a
                        // previous touch.
                        mPressure = 0;
                        m2ndPressure = 0;
                    }

                    if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                        if (action == MotionEvent.ACTION_UP && mCallback != null) {
                            mCallback.onUp();
                        }
                        if (action == MotionEvent.ACTION_UP) {
                            Log.d(TAG, "ACTION_UP");
                        } else if (action == MotionEvent.ACTION_CANCEL) {
                            Log.d(TAG, "ACTION_CANCEL");
                        }

                        // Cancels any pending ellipse-down capture before the status changes.
                        mUiHandler.removeCallbacks(mEllipseDownRunnable);

                        mEllipseDownSent = true;
                        // In enrollment idle applies only when leaving capture, because of the
                        // CAPTURE mask; other states go to idle from any status.
                        if (mWorkState == ENROLL_STATE) {
                            sendMessageToUiHandler(UiUpdateHandler.MSG_TYPE_SENSOR_IDLE,
                                GF_SENSOR_STATUS_CAPTURE);
                        } else {
                            sendMessageToUiHandler(UiUpdateHandler.MSG_TYPE_SENSOR_IDLE);
                        }

                        // Pending down and light-stable are dropped so a quick lift does not send
                        // them after the finger is gone.
                        mNonUiHandler.removeMessages(MSG_TYPE_LIGHT_STABLE);
                        mNonUiHandler.removeMessages(MSG_TYPE_FINGER_DOWN);
                        Log.d(TAG, "has finger up =" + mNonUiHandler.hasMessages(MSG_TYPE_FINGER_UP));
                        Log.d(TAG, "mWorkState=" + mWorkState);
                        // Finger-up is queued once even on repeated up or cancel, and never in
                        // heart-rate state.
                        if (!mNonUiHandler.hasMessages(MSG_TYPE_FINGER_UP) && mWorkState !=
                            HEART_RATE_STATE) {
                            mNonUiHandler.sendMessage(Message.obtain(mNonUiHandler,
                                MSG_TYPE_FINGER_UP));
                        }
                        mPerformance.clearTimes();

                        // HBM is closed on lift unless it is meant to stay open; with
                        // hbm_always_open it is closed on hide or destroy instead.
                        if (!hbmAlwaysOpen && hbmMode) {
                            mRalmetroFingerprintManager.openOrCloseHBMMode(DelmarConstants.CLOSE_HBM_MODE);
                        }
                        // Up and cancel return here, so the pressure check below never runs for
                        // them.
                        return true;
                    }

                    if (action == MotionEvent.ACTION_MOVE) {
                        Log.d(TAG, "ACTION_MOVE");
                    }

                    boolean pressureReached = false;
                    // In multi-finger auth both pointers must be above the threshold; with a
                    // single pointer the pressures from the last two-pointer event are kept.
                    if (mMultiFingerAuth && (mWorkState != ENROLL_STATE)) {
                        if (pointCount > 1) {
                            mPressure = event.getPressure(0);
                            m2ndPressure = event.getPressure(1);
                        }
                        if ((mPressure > mPressureThreshold) && (m2ndPressure > mPressureThreshold))
                        {
                            pressureReached = true;
                        }
                    } else {
                        mPressure = event.getPressure();
                        if (mPressure > mPressureThreshold) {
                            pressureReached = true;
                        }
                    }

                    Log.d(TAG, "pressureReached=" + pressureReached);
                    Log.d(TAG, "mEnableSend=" + mEnableSend);
                    Log.d(TAG, "mMultiFingerAuth=" + mMultiFingerAuth);
                    Log.d(TAG, "has finger up =" + mNonUiHandler.hasMessages(MSG_TYPE_FINGER_UP));
                    // A capture starts only once per touch: mEnableSend is armed on down and
                    // cleared on a valid send, and a pending finger-up blocks a new start.
                    if (pressureReached && mEnableSend && !mNonUiHandler.hasMessages(MSG_TYPE_FINGER_UP)) {
                        if (mMultiFingerAuth && (mWorkState != ENROLL_STATE)) {
                            if (pointCount > 1) {

                                mPressRealX = ownLocation[0] + (int)event.getX(0);
                                mPressRealY = ownLocation[1] + (int)event.getY(0);

                                m2ndPressRealX = ownLocation[0] + (int)event.getX(1);
                                m2ndPressRealY = ownLocation[1] + (int)event.getY(1);

                            } else {
                                // In multi-finger auth a single remaining pointer cancels this
                                // attempt and zeroes both pressures.
                                mPressure = 0;
                                m2ndPressure = 0;
                                return true;
                            }
                        } else {
                            // Single-finger presses use raw screen coordinates directly.
                            mPressRealX = (int) event.getRawX();
                            mPressRealY = (int) event.getRawY();
                        }

                        mTouchMajor = 0;
                        mTouchMinor = 0;
                        mTouchOrientation = 0;

                        // Clears any earlier down and light-stable so only this press's commands
                        // are pending.
                        mNonUiHandler.removeMessages(MSG_TYPE_FINGER_DOWN);
                        mNonUiHandler.removeMessages(MSG_TYPE_LIGHT_STABLE);

                        // In 1X4 or 2X2 modes the light is centered on the press, and the
                        // sensor-id mask is a fixed value in all-sensor collect mode or 0
                        // otherwise.
                        if ((mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_1X4) || (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_2X2)) {
                            mLightCenterX = mPressRealX;
                            mLightCenterY = mPressRealY;
                            if (mAllSensorCollectMode) {
                                mValidSensors = 67305985l;
                            } else {
                                mValidSensors = 0l;
                            }
                        } else if ((mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0) || (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_1) ||
                            (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_2) || (mSensorBindingMode == DelmarConstants.SENSOR_BINDING_MODE_SINGLE_3)) {
                            mLightCenterX = mGFDelmarConfig.mSensorCenterX[mSensorBindingMode - DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0];
                            mLightCenterY = mGFDelmarConfig.mSensorCenterY[mSensorBindingMode - DelmarConstants.SENSOR_BINDING_MODE_SINGLE_0];

                            // For single modes the sensor id is the binding mode minus 100.
                            mValidSensors = mSensorBindingMode - 100;
                        }
                        Log.d(TAG, "ACTION_MOVE, send message : MSG_TYPE_SENSOR_CAPTURE");
                        // Capture is queued without a mask, so it applies from any status other
                        // than capture itself.
                        sendMessageToUiHandler(UiUpdateHandler.MSG_TYPE_SENSOR_CAPTURE);

                        clearMessage();
                        Log.d(TAG, "mWorkState=" + mWorkState);
                        // An invalid press only shows the toast and leaves mEnableSend true, so a
                        // later move inside the area can still start the capture.
                        if (!isValidPress()) {
                            /* Press the correct area, please */
                            showMessage("Press the indicator center, please.");
                        } else if (mWorkState != HEART_RATE_STATE) {
                            /* send finger down now and light stable after the delay */
                            mEnableSend = false;
                            // Heart-rate state shows capture but queues no finger commands and
                            // keeps mEnableSend true.
                            mNonUiHandler.sendMessage(Message.obtain(mNonUiHandler,
                                MSG_TYPE_FINGER_DOWN));
                            mNonUiHandler.sendMessageDelayed(
                                Message.obtain(mNonUiHandler, MSG_TYPE_LIGHT_STABLE),
                                    mLightStableDelay);
                        }
                        Log.d(TAG, "onTouch x="+ mPressRealX + " y=" + mPressRealY);

                        if (mMultiFingerAuth && (mWorkState != ENROLL_STATE)) {
                            Log.d(TAG, "onTouch 2nd x="+ m2ndPressRealX + " y=" +
                                m2ndPressRealY);
                        }

                        Log.d(TAG, "light center x="+ mLightCenterX + " y=" +
                            mLightCenterY);
                    }
                    Log.d(TAG, "onTouch mPressure=" + mPressure + " m2ndPressure=" + m2ndPressure
                        + " mPressureThreshold=" + mPressureThreshold);
                }
                // Every event is consumed so touches on the overlay never reach windows beneath
                // it.
                return true;
            }
        });
    }

    /**
     * Removes only views that the current status implies; it does not change mCurrentStatus.
     */
    @Override
    public void binderDied() {
        if (mWindowManager != null) {
            if (mCurrentStatus == GF_SENSOR_STATUS_CAPTURE) {
                removeViewFromWindowManager(mSensorLightLayout);
                removeViewFromWindowManager(mSensorIndicatorLayout);
            } else if (mCurrentStatus == GF_SENSOR_STATUS_IDLE) {
                removeViewFromWindowManager(mSensorIndicatorLayout);
            }
        }
    }

    /**
     * Queues the request without a condition mask, so it runs whatever the current status.
     */
    private void sendMessageToUiHandler(int type) {
        sendMessageToUiHandler(type, null);
    }

    /**
     * An idle request that finds a disable still queued first drops every queued disable, capture
     * and idle, so only this idle runs; without a pending disable, messages pile up and run in
     * order.
     */
    private void sendMessageToUiHandler(int type, Integer conditionStatus) {
        if (type == UiUpdateHandler.MSG_TYPE_SENSOR_IDLE && mUiHandler.hasMessages(
            UiUpdateHandler.MSG_TYPE_SENSOR_DISABLE)) {
            /* a pending disable request drops all queued ui updates */
            Log.d(TAG, "sendMessageToUiHandler remove unused message types.");
            mUiHandler.removeMessages(UiUpdateHandler.MSG_TYPE_SENSOR_DISABLE);
            mUiHandler.removeMessages(UiUpdateHandler.MSG_TYPE_SENSOR_CAPTURE);
            mUiHandler.removeMessages(UiUpdateHandler.MSG_TYPE_SENSOR_IDLE);
        }
        // The condition mask travels in obj; UiUpdateHandler treats a null obj as unconditional.
        Message message = (conditionStatus == null) ? Message.obtain(
            mUiHandler, type) : Message.obtain(mUiHandler, type, conditionStatus);
        Log.d(TAG, "sendMessageToUiHandler enqueue message, type:" + type);
        mUiHandler.sendMessage(message);
    }

    /**
     * Does the same setup as onStartCommand and returns a new SensorBinder on each call.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        initSensorAreaTouchListener(intent);
        if (mRalmetroFingerprintManager != null) {
            mRalmetroFingerprintManager.registerSensorControlCallback(mRalmetroFingerprintSensorCallback);
        } else {
            Log.e(TAG, "null mRalmetroFingerprintManager");
        }
        return new SensorBinder();
    }

    /**
     * Used only for logging; an unknown status maps to null, which is logged as "null".
     */
    private String convertSensorStatusToDesc(int sensorStatus) {
        if (sensorStatus == GF_SENSOR_STATUS_IDLE) {
            return "idle";
        } else if (sensorStatus == GF_SENSOR_STATUS_CAPTURE) {
            return "capture";
        } else if (sensorStatus == GF_SENSOR_STATUS_DISABLE) {
            return "disable";
        } else {
            return null;
        }
    }
}

/*
 * Starts a fingerprint sensor through native calls and relays the native results back to
 * registered callbacks. Construction starts a background thread that waits briefly for a
 * permission flag, optionally captures logcat to a file, copies the daemon asset to external
 * storage and kills a running copy, then initializes the native layer and requests two
 * configuration results. testCmdResultCallBack routes those two results into parsers that fill
 * static config objects; the sensor-config result also saves preferences and sets the ready flag.
 * Enroll, authenticate, enumerate and remove requests store their callback in a field and send an
 * encoded command, and the later native callbacks deliver events to those stored fields.
 */
package com.ralmetro.fingerprint.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.TestParamEncoder;
import com.ralmetro.fingerprint.utils.TestResultParser;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Local manager that drives the sensor through RalmetroFingerprintJNI and receives native results
 * through NativeCallBacks. Config commands 5 and 25 are sent during construction.
 */
public class RalmetroFingerprintLocalManager extends RalmetroFingerprintBaseManager
        implements RalmetroFingerprintJNI.NativeCallBacks {
    /**
     * Directory on external storage that receives the copied daemon and any logcat file; it ends
     * with a slash so file names can be appended directly.
     */
    public static final String CDC_ROOT_PATH = Environment
            .getExternalStorageDirectory()
            .getPath()
            + "/ralmetro/";
    public static final String CDC_NAME = "cdc_daemon";
    /**
     * Destination that copyCdcDaemonFile writes and whose process name killProcessByName searches
     * for in the ps output.
     */
    public static final String CDC_DAEMON_PATH = CDC_ROOT_PATH + CDC_NAME;
    /**
     * Public and mutable, but the startup thread reads it only once, so it must be set before an
     * instance is constructed for log capture to begin.
     */
    public static boolean ENABLE_LOG2FILE = false;
    private static final String TAG = "FingerprintLocalManager";
    /**
     * Written by setRequestPermissionResult and polled by the startup thread; a grant that arrives
     * after the polling window has no effect on startup.
     */
    private boolean mPermissionGranted = false;
    /**
     * Encoded as the directory token of the authenticate command; null or empty means the command
     * is sent with no parameters.
     */
    private String mAuthDirName;
    /**
     * Encoded as the directory token of the enroll command in the same way; null or empty sends no
     * parameters.
     */
    private String mEnrollDirName;
    /**
     * Set true only at the end of a successful onDelmarSensorConfig, so it stays false if
     * permission never arrives, native init fails or the sensor config fails to parse.
     */
    private boolean mReady = false;
    /**
     * Static, so every instance shares one config; getConfig hands out copies so callers cannot
     * change this shared object.
     */
    private static GFConfig mConfig = new GFConfig();
    /**
     * Static and shared by all instances; filled from preferences at startup, merged with native
     * sensor values, and replaced wholesale by setDelmarConfig.
     */
    private static GFDelmarConfig mDelmarConfig = new GFDelmarConfig();
    /**
     * Static, so registering on any instance changes where every instance's sensorDataCallBack
     * delivers data.
     */
    private static IRalmetroFingerprintSensorCallback mSensorCallback;
    /**
     * Static like the sensor callback; previewDataCallBack on any instance delivers to the last
     * one registered.
     */
    private static IRalmetroFingerprintPreviewCallback mPreviewCallback;

    /**
     * Returns at once; all setup runs on the thread started here, so isServiceReady reports false
     * until the sensor config result has been handled.
     */
    public RalmetroFingerprintLocalManager(Context context) {
        mContext = context;
        // Inherited retry count, set before the setup thread starts.
        mPostTaskRetryCount = 200;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait briefly for the storage permission before touching files
                int retry_count = 0;
                // At most five 100 ms sleeps, about half a second in total, and the loop exits
                // early as soon as the flag turns true.
                while (!mPermissionGranted && retry_count < 5) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retry_count++;
                    Log.d(TAG, "wait permission ready retry_count= " + retry_count);
                }

                // If the flag is still false here, nothing else happens: no daemon copy, no native
                // init and no config requests, so the manager never becomes ready.
                if (mPermissionGranted) {
                    if (ENABLE_LOG2FILE) {
                        startLogcat();
                    }
                    // The kill runs only when the copy returned 0; a failed copy returns -1 and
                    // leaves any running daemon untouched.
                    if (copyCdcDaemonFile() >= 0) {
                        killProcessByName(CDC_NAME);
                    }
                    // Passes this instance as the native callback receiver; a nonzero result skips
                    // both config requests, leaving mReady false.
                    int ret = RalmetroFingerprintJNI.init(RalmetroFingerprintLocalManager.this);
                    if (ret == 0) {
                        // The config requests are sent asynchronously; loadDelmarConfig runs
                        // before the sensor request goes out, so preference values are in place
                        // before native sensor values are merged over them.
                        testCmd(Constants.CMD_TEST_GET_CONFIG, null);
                        loadDelmarConfig();
                        testCmd(DelmarConstants.PRODUCT_TEST_CMD_GET_SENSOR_CONFIG, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a new instance on every call, and each one starts its own setup thread.
     */
    public static RalmetroFingerprintLocalManager getFingerprintManager(Context context) {
        return new RalmetroFingerprintLocalManager(context);
    }

    /**
     * Kills the first running logcat process before starting a new capture to a timestamped file
     * under CDC_ROOT_PATH.
     */
    private static void startLogcat() {
        killProcessByName("logcat");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
        // The pattern yields a name of year, month and day joined by underscores, then hours,
        // minutes and seconds, followed by .log.
        final String logfileName = formatter.format(new Date(System.currentTimeMillis())) + ".log";
        try {
            // The started process is not waited on; a failure to launch is only logged.
            Runtime.getRuntime().exec("su -c logcat -v time >" + CDC_ROOT_PATH + logfileName);
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e);
        }
    }

    /**
     * Returns 0 on success and -1 when the asset is missing, the directory cannot be made, the
     * file cannot be created, or any exception occurs while copying.
     */
    private int copyCdcDaemonFile() {
        InputStream is = null;
        FileOutputStream fos = null;
        int ret = 0;
        try {
            is = mContext.getAssets().open(CDC_NAME);
        } catch (IOException ioe) {
            Log.e(TAG, "cdc_daemon does not exist: ", ioe);
            return -1;
        }
        try {
            File file = new File(CDC_DAEMON_PATH);
            // mkdirs creates the whole missing chain; its result is not used, and the exists check
            // below decides instead.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.getParentFile().exists()) {
                // An old file is deleted first because createNewFile returns false when the file
                // already exists; if the delete fails, createNewFile fails too and the method
                // returns -1.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                if (file.createNewFile()) {
                    fos = new FileOutputStream(file);
                    // Copies in 1 KB chunks, writing only the i bytes actually read so a short
                    // final read does not write stale buffer bytes.
                    byte[] buf = new byte[1024];
                    int i = 0;
                    while ((i = is.read(buf)) != -1) {
                        fos.write(buf, 0, i);
                    }
                    fos.flush();
                    // Streams are closed here and the variables nulled so the finally block does
                    // not close them a second time.
                    is.close();
                    fos.close();
                    is = null;
                    fos = null;
                    Log.d(TAG, "create " + CDC_DAEMON_PATH + " success");
                } else {
                    Log.e(TAG, "create file " + file.getParentFile() + " fail");
                    ret = -1;
                }
            } else {
                Log.e(TAG, "mkdir " + file.getParentFile() + " fail");
                ret = -1;
            }
        } catch (Exception e) {
            ret = -1;
            Log.e(TAG, "create " + CDC_DAEMON_PATH + " failed", e);
        } finally {
            // Closes whatever is still open on the error paths; an exception from close is
            // ignored.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
            }
        }

        return ret;
    }

    /**
     * Runs ps through su and scans its lines for a substring match, so any line containing the
     * name matches; it stops at the first match and kills at most one process per call.
     */
    private static void killProcessByName(String name) {
        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("su -c ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    proc.getInputStream(), "UTF-8"));
            String line = "";
            Log.d(TAG, "search running cdc_daemon process");
            while ((line = reader.readLine()) != null) {
                if (line.contains(name)) {
                    Log.i(TAG, "ps: " + line);
                    // the second column of the ps output is the pid
                    StringTokenizer stringTokenizer = new StringTokenizer(line);
                    String pid = "";
                    // Counts tokens and stops after the second; a line with a single token leaves
                    // that token in pid.
                    int i = 0;
                    while (stringTokenizer.hasMoreTokens()) {
                        pid = stringTokenizer.nextToken();
                        i++;
                        if (i == 2) {
                            break;
                        }
                    }
                    Log.w(TAG, "try to kill process: " + pid);
                    String cmd = "su -c kill -9 " + pid;
                    Log.w(TAG, "" + cmd);
                    // The kill command is started but not waited on, and its outcome is not
                    // checked.
                    runtime.exec(cmd);
                    break;
                }
            }

            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e);
        }
    }

    @Override
    public void setRequestPermissionResult(boolean granted) {
        // Only affects startup if it arrives while the constructor's thread is still polling.
        mPermissionGranted = granted;
    }

    @Override
    public void setAuthDirName(String name) {
        mAuthDirName = name;
    }

    @Override
    public void setEnrollDirName(String name) {
        mEnrollDirName = name;
    }

    @Override
    public void setEnrollAuthDirName(String name) {
        // Uses the same directory name for both the enroll and authenticate commands.
        setEnrollDirName(name);
        setAuthDirName(name);
    }

    @Override
    public void setAuthEnabled(boolean enabled) {
        mAuthEnabled = enabled;
    }

    @Override
    public boolean isServiceReady() {
        // True once onDelmarSensorConfig has finished successfully; stays false otherwise.
        return mReady;
    }

    @Override
    public void registerTestCmdCallback(TestCmdCallback testCallback) {
        Log.d(TAG, "registerTestCmdCallback");
        mTestCallback = testCallback;
    }

    @Override
    public void unregisterTestCmdCallback(TestCmdCallback testCallback) {
        Log.d(TAG, "unregisterTestCmdCallback");
        // Clears the callback whatever argument is passed, even one that was never registered.
        mTestCallback = null;
    }

    @Override
    public void testCmd(int cmdId) {
        // Sends the command with no parameter block.
        testCmd(cmdId, null);
    }

    @Override
    public void testCmd(int cmdId, byte[] param) {
        // The command is sent asynchronously; its result comes back through testCmdResultCallBack
        // with the same id.
        Log.d(TAG, "testCmd " + Constants.testCmdIdToString(Constants.GF_DELMAR, cmdId));
        RalmetroFingerprintJNI.testCmd(cmdId, param);
    }

    /**
     * Returns -1 when parsing fails, the reported error when key 100 holds a positive value, and 0
     * otherwise; keys missing from the result leave the earlier field values unchanged.
     */
    private int onConfigCmd(byte[] result) {
        Log.d(TAG, "onConfigCmd enter");
        HashMap<Integer, Object> testResult = TestResultParser.parseConfig(result);
        if (testResult == null) {
            Log.d(TAG, "onConfigCmd null testResult");
            return -1;
        }
        // Only a positive error stops processing; zero or a negative value goes on to copy the
        // fields.
        if (testResult.containsKey(100)) {
            int error = (Integer)testResult.get(100);
            if (error > 0) {
                return error;
            }
        }
        if (testResult.containsKey(101)) {
            mConfig.mChipType = (Integer) testResult.get(101);
        }
        if (testResult.containsKey(102)) {
            mConfig.mChipSeries = (Integer) testResult.get(102);
        }
        if (testResult.containsKey(800)) {
            mConfig.mMaxFingers = (Integer) testResult
                    .get(800);
        }
        if (testResult.containsKey(801)) {
            mConfig.mMaxFingersPerUser = (Integer) testResult
                    .get(801);
        }
        if (testResult.containsKey(802)) {
            mConfig.mSupportKeyMode = (Integer) testResult
                    .get(802);
        }
        if (testResult.containsKey(803)) {
            mConfig.mSupportFFMode = (Integer) testResult.get(803);
        }
        if (testResult.containsKey(804)) {
            mConfig.mSupportPowerKeyFeature = (Integer) testResult
                    .get(804);
        }
        if (testResult.containsKey(805)) {
            mConfig.mForbiddenUntrustedEnroll = (Integer) testResult
                    .get(805);
        }
        if (testResult.containsKey(806)) {
            mConfig.mForbiddenEnrollDuplicateFingers = (Integer) testResult
                    .get(806);
        }
        if (testResult.containsKey(807)) {
            mConfig.mSupportBioAssay = (Integer) testResult
                    .get(807);
        }
        if (testResult.containsKey(808)) {
            mConfig.mSupportPerformanceDump = (Integer) testResult
                    .get(808);
        }
        if (testResult.containsKey(809)) {
            mConfig.mSupportNavMode = (Integer) testResult
                    .get(809);
        }
        if (testResult.containsKey(810)) {
            mConfig.mNavDoubleClickTime = (Integer) testResult
                    .get(810);
        }
        if (testResult.containsKey(811)) {
            mConfig.mNavLongPressTime = (Integer) testResult
                    .get(811);
        }
        if (testResult.containsKey(812)) {
            mConfig.mEnrollingMinTemplates = (Integer) testResult
                    .get(812);
        }
        if (testResult.containsKey(813)) {
            mConfig.mValidImageQualityThreshold = (Integer) testResult
                    .get(813);
        }
        if (testResult.containsKey(814)) {
            mConfig.mValidImageAreaThreshold = (Integer) testResult
                    .get(814);
        }
        if (testResult.containsKey(815)) {
            mConfig.mDuplicateFingerOverlayScore = (Integer) testResult
                    .get(815);
        }
        if (testResult.containsKey(816)) {
            mConfig.mIncreaseRateBetweenStitchInfo = (Integer) testResult
                    .get(816);
        }
        if (testResult.containsKey(817)) {
            mConfig.mScreenOnAuthenticateFailRetryCount = (Integer) testResult
                    .get(817);
        }
        if (testResult.containsKey(818)) {
            mConfig.mScreenOffAuthenticateFailRetryCount = (Integer) testResult
                    .get(818);
        }
        if (testResult.containsKey(819)) {
            mConfig.mScreenOnValidTouchFrameThreshold = (Integer) testResult
                    .get(819);
        }
        if (testResult.containsKey(820)) {
            mConfig.mScreenOffValidTouchFrameThreshold = (Integer) testResult
                    .get(820);
        }
        if (testResult.containsKey(821)) {
            mConfig.mImageQualityThresholdForMistakeTouch = (Integer) testResult
                    .get(821);
        }
        if (testResult.containsKey(822)) {
            mConfig.mAuthenticateOrder = (Integer) testResult
                    .get(822);
        }
        if (testResult.containsKey(823)) {
            mConfig.mReissueKeyDownWhenEntryFfMode = (Integer) testResult
                    .get(823);
        }
        if (testResult.containsKey(824)) {
            mConfig.mReissueKeyDownWhenEntryImageMode = (Integer) testResult
                    .get(824);
        }
        if (testResult.containsKey(825)) {
            mConfig.mSupportSensorBrokenCheck = (Integer) testResult
                    .get(825);
        }
        if (testResult.containsKey(826)) {
            mConfig.mBrokenPixelThresholdForDisableSensor = (Integer) testResult
                    .get(826);
        }
        if (testResult.containsKey(827)) {
            mConfig.mBrokenPixelThresholdForDisableStudy = (Integer) testResult
                    .get(827);
        }
        if (testResult.containsKey(828)) {
            mConfig.mBadPointTestMaxFrameNumber = (Integer) testResult
                    .get(828);
        }
        if (testResult.containsKey(829)) {
            mConfig.mReportKeyEventOnlyEnrollAuthenticate = (Integer) testResult
                    .get(829);
        }
        if (testResult.containsKey(830)) {
            mConfig.mRequireDownAndUpInPairsForImageMode = (Integer) testResult
                    .get(830);
        }
        if (testResult.containsKey(831)) {
            mConfig.mRequireDownAndUpInPairsForFFMode = (Integer) testResult
                    .get(831);
        }
        if (testResult.containsKey(832)) {
            mConfig.mRequireDownAndUpInPairsForKeyMode = (Integer) testResult
                    .get(832);
        }
        if (testResult.containsKey(833)) {
            mConfig.mRequireDownAndUpInPairsForNavMode = (Integer) testResult
                    .get(833);
        }
        if (testResult.containsKey(834)) {
            mConfig.mSupportSetSpiSpeedInTEE = (Integer) testResult
                    .get(834);
        }
        if (testResult.containsKey(835)) {
            mConfig.mSupportFrrAnalysis = (Integer) testResult
                    .get(835);
        }
        if (testResult.containsKey(5200)) {
            mConfig.mTemplateUpdateSaveThreshold = (Integer) testResult
                    .get(5200);
        }

        // Keeps the total at least the per-user limit: with 5 total and 10 per user, the total
        // becomes 10.
        if (mConfig.mMaxFingers < mConfig.mMaxFingersPerUser) {
            mConfig.mMaxFingers = mConfig.mMaxFingersPerUser;
        }

        Log.d(TAG, "onConfigCmd exit");
        return 0;
    }

    @Override
    public GFConfig getConfig() {
        // Returns a copy, so callers cannot change the shared static config.
        return new GFConfig(mConfig);
    }

    /**
     * Reads the sensor_info preferences, falling back to constant defaults; the sensor count
     * defaults to 1 and bounds the loop over the center arrays, so those arrays must hold at least
     * that many entries.
     */
    private void loadDelmarConfig() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sensor_info",
                Context.MODE_PRIVATE);
        mDelmarConfig.mSensorX = sharedPreferences.getInt("sensor_x", Constants.DEFAULT_SENSOR_X);
        mDelmarConfig.mSensorY = sharedPreferences.getInt("sensor_y", Constants.DEFAULT_SENSOR_Y);
        mDelmarConfig.mSensorNum = sharedPreferences.getInt("sensor_num", 1);
        mDelmarConfig.mMorphotype = sharedPreferences.getInt("morphotype", Constants.DEFAULT_MORPHOTYPE);
        mDelmarConfig.mCfMark = sharedPreferences.getInt("cf_mark", Constants.DEFAULT_CF_MARK);
        mDelmarConfig.mCfMaskType = sharedPreferences.getInt("cf_mask_type", Constants.DEFAULT_CF_MASK_TYPE);
        // Keys are suffixed with the sensor index, so sensor 0 reads sensor_center_x0 and
        // sensor_center_y0.
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            mDelmarConfig.mSensorCenterX[i] = sharedPreferences.getInt("sensor_center_x"
                    + String.valueOf(i), Constants.DEFAULT_SENSOR_CENTER_X);
            mDelmarConfig.mSensorCenterY[i] = sharedPreferences.getInt("sensor_center_y"
                    + String.valueOf(i), Constants.DEFAULT_SENSOR_CENTER_Y);
        }

        mDelmarConfig.mSensorWidth = sharedPreferences.getInt("sensor_width", Constants.DEFAULT_SENSOR_WIDTH);
        mDelmarConfig.mSensorHeight = sharedPreferences.getInt("sensor_height", Constants.DEFAULT_SENSOR_HEIGHT);
        // The binding size defaults are given in millimeters and converted to pixels for this
        // device before use.
        mDelmarConfig.mBindingSensorWidth = sharedPreferences.getInt("binding_sensor_width",
                (int)UtilTools.millimeterToPixels(mContext, Constants.DEFAULT_BINDING_SENSOR_WIDTH));
        mDelmarConfig.mBindingSensorHeight = sharedPreferences.getInt("binding_sensor_height",
                (int)UtilTools.millimeterToPixels(mContext, Constants.DEFAULT_BINDING_SENSOR_HEIGHT));
        mDelmarConfig.mSensorLockAspectRatio = sharedPreferences.getBoolean("lock_aspect_ratio",
                Constants.DEFAULT_LOCK_ASPECT_RATIO);
        mDelmarConfig.mSensorAspectRatioWidth = sharedPreferences.getInt("aspect_ratio_width", Constants.DEFAULT_ASPECT_RATIO_WIDTH);
        mDelmarConfig.mSensorAspectRatioHeight = sharedPreferences.getInt("aspect_ratio_height", Constants.DEFAULT_ASPECT_RATIO_HEIGHT);
        mDelmarConfig.mSensorPreviewScaleRatio = sharedPreferences.getInt("preview_scale_ratio", Constants.DEFAULT_PREVIEW_SCALE_RATIO);
        mDelmarConfig.mSensorLightColor = sharedPreferences.getInt("sensor_light_color", Constants.DEFAULT_SENSOR_AREA_CYAN_COLOR);
        mDelmarConfig.mSensorBindingMode = sharedPreferences.getInt("sensor_binding_mode", DelmarConstants.DEFAULT_SENSOR_BINDING_MODE);
        mDelmarConfig.mMainBackgroundColor = sharedPreferences.getInt("main_background_color",
                Constants.DEFAULT_MAIN_BACKGROUND_COLOR);
        mDelmarConfig.mAuthMainBackgroundColor = sharedPreferences
                .getInt("auth_main_background_color", Constants.DEFAULT_AUTH_MAIN_BACKGROUND_COLOR);
        // The leading underscore in this key must match the key used in saveDelmarConfig, or saved
        // values would never be read back.
        mDelmarConfig.mSensorAreaBackgroundColor = sharedPreferences.getInt(
                "_sensor_area_background_color", Constants.DEFAULT_SENSOR_AREA_BACKGROUND_COLOR);
        mDelmarConfig.mEnrollSensorIndicatorWidth = sharedPreferences.getFloat(
                "sensor_enroll_indicator_width", Constants.DEFAULT_SENSOR_INDICATOR_WIDTH);
        mDelmarConfig.mEnrollSensorIndicatorHeight = sharedPreferences.getFloat(
                "sensor_enroll_indicator_height", Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT);
        mDelmarConfig.mAuthSensorIndicatorWidth = sharedPreferences.getFloat(
                "sensor_auth_indicator_width", Constants.DEFAULT_SENSOR_INDICATOR_WIDTH);
        mDelmarConfig.mAuthSensorIndicatorHeight = sharedPreferences.getFloat(
                "sensor_auth_indicator_height", Constants.DEFAULT_SENSOR_INDICATOR_HEIGHT);
        mDelmarConfig.mLightAreaRadius = sharedPreferences.getFloat(
                "light_area_radius", Constants.DEFAULT_LIGHT_AREA_RADIUS);
        mDelmarConfig.mFingerDownThreshold = sharedPreferences.getFloat("finger_down_threshold", Constants.DEFAULT_FINGER_DOWN_THRESHOLD);
        mDelmarConfig.mLightStableDelay = sharedPreferences.getInt("light_stable_delay", Constants.DEFAULT_LIGHT_STABLE_DELAY);
        mDelmarConfig.mShiftEnrollX = sharedPreferences.getFloat("shift_enroll_x", Constants.DEFAULT_SHIFT_ENROLL_X);
        mDelmarConfig.mShiftEnrollY = sharedPreferences.getFloat("shift_enroll_y", Constants.DEFAULT_SHIFT_ENROLL_Y);
    }

    /**
     * Writes the same keys loadDelmarConfig reads; apply queues the write and returns without
     * waiting for the disk.
     */
    private void saveDelmarConfig() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sensor_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sensor_x", mDelmarConfig.mSensorX);
        editor.putInt("sensor_y", mDelmarConfig.mSensorY);
        editor.putInt("sensor_num", mDelmarConfig.mSensorNum);
        editor.putInt("morphotype", mDelmarConfig.mMorphotype);
        editor.putInt("cf_mark", mDelmarConfig.mCfMark);
        editor.putInt("cf_mask_type", mDelmarConfig.mCfMaskType);
        // Only the first mSensorNum centers are written; entries stored earlier for higher indices
        // stay in the preferences.
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            editor.putInt("sensor_center_x" + String.valueOf(i), mDelmarConfig.mSensorCenterX[i]);
            editor.putInt("sensor_center_y" + String.valueOf(i), mDelmarConfig.mSensorCenterY[i]);
        }

        editor.putInt("sensor_width", mDelmarConfig.mSensorWidth);
        editor.putInt("sensor_height", mDelmarConfig.mSensorHeight);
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
        editor.putFloat("sensor_enroll_indicator_height",
                mDelmarConfig.mEnrollSensorIndicatorHeight);
        editor.putFloat("sensor_auth_indicator_width", mDelmarConfig.mAuthSensorIndicatorWidth);
        editor.putFloat("sensor_auth_indicator_height", mDelmarConfig.mAuthSensorIndicatorHeight);
        editor.putFloat("light_area_radius", mDelmarConfig.mLightAreaRadius);
        editor.putFloat("finger_down_threshold", mDelmarConfig.mFingerDownThreshold);
        editor.putInt("light_stable_delay", mDelmarConfig.mLightStableDelay);
        editor.putFloat("shift_enroll_x", mDelmarConfig.mShiftEnrollX);
        editor.putFloat("shift_enroll_y", mDelmarConfig.mShiftEnrollY);
        editor.apply();
    }

    /**
     * Returns -1 when parsing fails; otherwise merges the native values into the shared config,
     * saves it, and marks the manager ready.
     */
    private int onDelmarSensorConfig(byte[] result) {
        Log.d(TAG, "onDelmarSensorConfig enter");
        HashMap<Integer, Object> testResult = DelmarTestResultParser.parse(
                Constants.GF_DELMAR, result);
        if (testResult == null) {
            Log.d(TAG, "onDelmarSensorConfig null result");
            return -1;
        }
        if (testResult.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_NUM)) {
            int sensor_num = (Integer) testResult.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_SENSOR_NUM);
            // A zero count is ignored, so with the preference default of 1 a native count of 0
            // leaves one sensor.
            if (sensor_num != 0) {
                mDelmarConfig.mSensorNum = sensor_num;
            }
        }
        if (testResult.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_MORPHOTYPE)) {
            mDelmarConfig.mMorphotype = (Integer) testResult
                    .get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_MORPHOTYPE);
        }
        if (testResult.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MARK)) {
            mDelmarConfig.mCfMark = (Integer) testResult.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MARK);
        }
        if (testResult.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MASK_TYPE)) {
            mDelmarConfig.mCfMaskType = (Integer) testResult
                    .get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CF_MASK_TYPE);
        }
        // per-sensor center keys are interleaved: X at 310002 + 2i, Y at 310003 + 2i
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            // For sensor 1 this looks up SENSOR_X plus 2; a zero center value is ignored so the
            // stored or default center is kept.
            if (testResult
                    .containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_X + i * 2)) {
                int sensor_center_x = (Integer) testResult
                        .get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_X + i * 2);
                if (sensor_center_x != 0) {
                    mDelmarConfig.mSensorCenterX[i] = sensor_center_x;
                }
            }
            if (testResult
                    .containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_Y + i * 2)) {
                int sensor_center_y = (Integer) testResult
                        .get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_Y + i * 2);
                if (sensor_center_y != 0) {
                    mDelmarConfig.mSensorCenterY[i] = sensor_center_y;
                }
            }
        }
        // Both radius keys must be present, but only the millimeter value is read and it is cast
        // to Float.
        if (testResult.containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS)
                && testResult.containsKey(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS_MM)) {
            mDelmarConfig.mLightAreaRadius = (Float) testResult.get(DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS_MM);
        }

        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            Log.d(TAG, "setDelmarConfig " + i + " X=" + mDelmarConfig.mSensorCenterX[i]);
            Log.d(TAG, "setDelmarConfig " + i + " Y=" + mDelmarConfig.mSensorCenterY[i]);
        }
        Log.d(TAG, "setDelmarConfig mLightAreaRadius=" + mDelmarConfig.mLightAreaRadius);
        Log.d(TAG, "setDelmarConfig mSensorNum=" + mDelmarConfig.mSensorNum);
        // Persists the merged values so that the next startup's loadDelmarConfig reads them as its
        // starting point.
        saveDelmarConfig();
        Log.d(TAG, "onDelmarSensorConfig exit");
        // Set after saving, so a caller that sees ready also sees the merged config.
        mReady = true;
        return 0;
    }

    @Override
    public void setDelmarConfig(GFDelmarConfig config) {
        Log.d(TAG, "setDelmarConfig");
        // Copies the argument, so later changes to the caller's object do not reach the shared
        // config, and replaces it for all instances before saving.
        mDelmarConfig = new GFDelmarConfig(config);
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            Log.d(TAG, "setDelmarConfig " + i + " X=" + mDelmarConfig.mSensorCenterX[i]);
            Log.d(TAG, "setDelmarConfig " + i + " Y=" + mDelmarConfig.mSensorCenterY[i]);
        }
        Log.d(TAG, "setDelmarConfig mLightAreaRadius=" + mDelmarConfig.mLightAreaRadius);
        saveDelmarConfig();
    }

    @Override
    public GFDelmarConfig getDelmarConfig() {
        Log.d(TAG, "getDelmarConfig");
        for (int i = 0; i < mDelmarConfig.mSensorNum; i++) {
            Log.d(TAG, "getDelmarConfig " + i + " X=" + mDelmarConfig.mSensorCenterX[i]);
            Log.d(TAG, "getDelmarConfig " + i + " Y=" + mDelmarConfig.mSensorCenterY[i]);
        }
        Log.d(TAG, "getDelmarConfig mLightAreaRadius=" + mDelmarConfig.mLightAreaRadius);
        // Returns a copy so callers cannot change the shared config.
        return new GFDelmarConfig(mDelmarConfig);
    }

    /**
     * Stores the callback for later native events, then sends the authenticate command with the
     * directory token when a directory name is set.
     */
    @Override
    public void untrustedAuthenticate(CancellationSignal cancel,
            UntrustedAuthenticationCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply an untrusted " +
                    "authentication callback");
        }
        // Stored before the command goes out so that native events arriving quickly find a
        // receiver.
        mUntrustedAuthenticationCallback = callback;

        byte[] testParam = null;
        try {
            if (!TextUtils.isEmpty(mAuthDirName)) {
                byte[] dirNameBytes = mAuthDirName.getBytes("UTF-8");
                // Buffer size comes from the encoder for the byte length, so multi-byte UTF-8
                // names are sized by bytes rather than characters.
                testParam = new byte[TestParamEncoder.testEncodeSizeOfArray(dirNameBytes.length)];
                TestParamEncoder.encodeArray(testParam, 0, DelmarTestResultParser.DEBUG_TOOLS_TOKEN_ENROLL_AUTH_DIR_NAME, dirNameBytes, dirNameBytes.length);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Encoding exception for String: " + mAuthDirName);
        }

        // The disabled flag only produces a log line; the command is still sent.
        if (!mAuthEnabled) {
            Log.d(TAG, "Authentication disabled, but does not affect local service");
        }
        RalmetroFingerprintJNI.testCmd(DelmarConstants.DEBUG_TOOLS_CMD_UNTRUSTED_AUTHENTICATE, testParam);
    }

    @Override
    public void untrustedEnroll(CancellationSignal cancel,
                                UntrustedEnrollmentCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply an untrusted " +
                    "enrollment callback");
        }
        // While this field is set, errorCallBack and acquiredCallBack deliver to it ahead of the
        // authentication callback.
        mUntrustedEnrollmentCallback = callback;

        byte[] testParam = null;
        try {
            if (!TextUtils.isEmpty(mEnrollDirName)) {
                byte[] dirNameBytes = mEnrollDirName.getBytes("UTF-8");
                // Sized and encoded the same way as in untrustedAuthenticate, using the same
                // directory token.
                testParam = new byte[TestParamEncoder.testEncodeSizeOfArray(dirNameBytes.length)];
                TestParamEncoder.encodeArray(testParam, 0, DelmarTestResultParser.DEBUG_TOOLS_TOKEN_ENROLL_AUTH_DIR_NAME, dirNameBytes, dirNameBytes.length);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Encoding exception for String: " + mEnrollDirName);
        }
        RalmetroFingerprintJNI.testCmd(DelmarConstants.DEBUG_TOOLS_CMD_UNTRUSTED_ENROLL, testParam);
    }

    @Override
    public void enumerate(EnumerationCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply enumeration callback");
        }
        // The enumerate command carries no parameters; results arrive through
        // enumerationResultCallBack.
        mEnumerationCallback = callback;
        RalmetroFingerprintJNI.testCmd(DelmarConstants.DEBUG_TOOLS_CMD_ENUMERATE, null);
    }

    @Override
    public void untrustedRemove(int fingerId, UntrustedRemovalCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply enumeration callback");
        }
        mUntrustedRemovalCallback = callback;
        // A fixed 8-byte buffer holds the single encoded int32 finger id token.
        byte[] testParam = new byte[8];
        TestParamEncoder.encodeInt32(testParam, 0, DelmarTestResultParser.DEBUG_TOOLS_TOKEN_FINGERPRINT_FID, fingerId);
        // Completion arrives through removedCallBack, and failures through errorCallBack if no
        // enroll or authenticate callback is set.
        RalmetroFingerprintJNI.testCmd(DelmarConstants.DEBUG_TOOLS_CMD_DELETE_UNTRUSTED_ENROLLED_FINGER, testParam);
    }

    @Override
    public void openOrCloseHBMMode(int opt) {
        Log.d(TAG, "openOrCloseHBMMode");
        // Passes the option straight to the native layer without checking it.
        RalmetroFingerprintJNI.openOrCloseHBMMode(opt);
    }

    @Override
    public void setBrightnessLevel(int brightness) {
        Log.d(TAG, "openOrCloseHBMMode");
        RalmetroFingerprintJNI.setBrightnessLevel(brightness);
    }

    @Override
    public boolean registerSensorControlCallback(IRalmetroFingerprintSensorCallback callback) {
        Log.d(TAG, "registerSensorControlCallback");
        mSensorCallback = callback;
        // Always returns true; a later registration replaces the earlier one for every instance.
        return true;
    }

    @Override
    public boolean unregisterSensorControlCallback() {
        Log.d(TAG, "unregisterSensorControlCallback");
        mSensorCallback = null;
        return true;
    }

    @Override
    public boolean registerPreviewControlCallback(IRalmetroFingerprintPreviewCallback previewCallback) {
        // Always returns true and replaces any earlier preview callback.
        mPreviewCallback = previewCallback;
        return true;
    }

    @Override
    public boolean unregisterPreviewControlCallback() {
        Log.d(TAG, "unregisterPreviewControlCallback");
        mPreviewCallback = null;
        return true;
    }

    @Override
    public boolean isGFDaemonConnect() {
        // Always reports false for this local manager.
        return false;
    }

    @Override
    public void removedCallBack(int fid) {
        // Reports success for the id the native layer passed; without a callback the event is only
        // logged.
        if (mUntrustedRemovalCallback != null) {
            mUntrustedRemovalCallback.onRemovalSucceeded(fid);
        } else {
            Log.d(TAG, "removedCallBack no callback");
        }
    }

    @Override
    public void errorCallBack(int msg_id) {
        Log.d(TAG, "errorCallBack: error = " + msg_id);
        // A null message drops the event entirely, even when callbacks are registered.
        String msg = getErrorString(msg_id);
        Log.d(TAG, "MSG_ERROR id=" + msg_id + " msg=" + msg);
        // Only one callback receives the error, chosen in order enrollment, then authentication,
        // then removal, by which fields are set.
        if (msg != null && mUntrustedEnrollmentCallback != null) {
            mUntrustedEnrollmentCallback.onEnrollmentError(msg_id, msg);
        } else if (msg != null && mUntrustedAuthenticationCallback != null) {
            mUntrustedAuthenticationCallback.onAuthenticationError(msg_id, msg);
        } else if (msg != null && mUntrustedRemovalCallback != null) {
            mUntrustedRemovalCallback.onRemovalError(msg_id, msg);
        } else {
            Log.d(TAG, "errorCallBack no callback");
        }
    }

    @Override
    public void authenticatedCallBack(int fid) {
        Log.d(TAG, "authenticatedCallBack: fingerId = " + fid);
        if (mUntrustedAuthenticationCallback == null) {
            Log.d(TAG, "authenticatedCallBack no callback");
        } else {
            // A finger id of 0 is reported as a failed match; any other id as a successful one.
            if (fid == 0) {
                mUntrustedAuthenticationCallback.onAuthenticationFailed();
            } else {
                mUntrustedAuthenticationCallback.onAuthenticationSucceeded(fid);
            }
        }
    }

    @Override
    public void acquiredCallBack(int info) {
        Log.d(TAG, "acquiredCallBack: acquiredInfo = " + info);
        // Enrollment takes priority, so while an enrollment callback is set, authentication never
        // receives acquisition events.
        if (mUntrustedEnrollmentCallback != null) {
            mUntrustedEnrollmentCallback.onEnrollmentAcquired(info);
        } else if (mUntrustedAuthenticationCallback != null) {
            mUntrustedAuthenticationCallback.onAuthenticationAcquired(info);
        } else {
            Log.d(TAG, "acquiredCallBack no callback");
        }
    }

    @Override
    public void enrollResultCallBack(int fid, int remaining) {
        // Progress events reach only the enrollment callback; with none set they are just logged.
        Log.d(TAG, "enrollResultCallBack: fingerId = " + fid + ", remaining = " + remaining);
        if (mUntrustedEnrollmentCallback == null) {
            Log.d(TAG, "enrollResultCallBack no callback");
        } else {
            mUntrustedEnrollmentCallback.onEnrollmentProgress(fid, remaining);
        }
    }

    @Override
    public void enumerationResultCallBack(int fid, int remaining) {
        Log.d(TAG, "enumerationResultCallBack: fingerId = " + fid + ", remaining = " + remaining);
        // Each result passes the id and the remaining count straight through.
        if (mEnumerationCallback == null) {
            Log.d(TAG, "enumerationResultCallBack no callback");
        } else {
            mEnumerationCallback.onEnumerationResult(fid, remaining);
        }
    }

    @Override
    public void testCmdResultCallBack(int cmd_id, byte[] result) {
        Log.d(TAG, "testCmdResultCallBack: cmdId = " + cmd_id + ",result.len = " + result.length);
        // A nonzero return from either config handler ends here, so the test callback is not told
        // about a config result that failed to parse or reported an error.
        if (Constants.CMD_TEST_GET_CONFIG == cmd_id) {
            if (onConfigCmd(result) != 0) {
                return;
            }
        }
        if (DelmarConstants.PRODUCT_TEST_CMD_GET_SENSOR_CONFIG == cmd_id) {
            if (onDelmarSensorConfig(result) != 0) {
                return;
            }
        }
        // The test callback gets a fresh parse with the Delmar parser for every command, including
        // the config command parsed earlier with a different parser.
        if (mTestCallback != null) {
            mTestCallback.onTestCmd(cmd_id,
                    DelmarTestResultParser.parse(Constants.GF_DELMAR, result));
        } else {
            Log.d(TAG, "testCmdResultCallBack no callback");
        }
    }

    @Override
    public void previewDataCallBack(int cmd_id, Object result, int len) {
        Log.d(TAG, "previewDataCallBack: type = " + cmd_id + ", data = " + result + ", length = "
                + len);
        // Without a registered preview callback the data is only logged and dropped.
        if (mPreviewCallback == null) {
            Log.d(TAG, "previewDataCallBack no callback");
            return;
        }
        try {
            // The data is cast to byte[]; a ClassCastException or any exception thrown by the
            // callback is caught and logged, and len is used only in the log.
            mPreviewCallback.onPreviewControlCmd(cmd_id, (byte[]) result);
        } catch (Exception e) {
            Log.e(TAG, "previewDataCallBack e=", e);
        }
    }

    @Override
    public void sensorDataCallBack(int cmd_id, Object result, int len) {
        Log.d(TAG, "sensorDataCallBack: type = " + cmd_id + ", data = " + result + ", length = "
                + len);
        // Without a registered sensor callback the data is only logged and dropped.
        if (mSensorCallback == null) {
            Log.d(TAG, "sensorDataCallBack no callback");
            return;
        }
        try {
            // Handled like the preview data: cast to byte[], with any exception from the cast or
            // the callback caught and logged.
            mSensorCallback.onSensorControlCmd(cmd_id, (byte[]) result);
        } catch (Exception e) {
            Log.e(TAG, "sensorDataCallBack e=", e);
        }
    }
}

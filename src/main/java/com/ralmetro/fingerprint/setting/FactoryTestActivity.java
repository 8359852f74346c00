/*
 * Runs a factory test screen for a fingerprint sensor as a list of test rows, each paired by
 * position with a command value from resources. Tapping a row marks it testing and sends a
 * product-test command through the fingerprint manager, and the result comes back through a
 * registered callback that routes it to a per-test handler. One map from command value to status
 * constant holds every row's state; each handler writes that map and calls notifyDataSetChanged so
 * the adapter redraws the row. A background thread waits for the service, then on the main thread
 * swaps the default result checker for one chosen by chip series and type. Only one row may be
 * testing at a time, and leaving the screen cancels the running command.
 */
package com.ralmetro.fingerprint.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.service.RalmetroFingerprintBaseManager;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.setting.util.Checker;
import com.ralmetro.fingerprint.setting.util.PopwindowLayout;
import com.ralmetro.fingerprint.setting.util.TestResultChecker;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.util.HashMap;

/**
 * Activity that owns the row state, the result checker and the test-command callback, and keeps
 * them in step with the list view.
 */
public class FactoryTestActivity extends Activity {
    private String TAG = FactoryTestActivity.class.getSimpleName();
    private Context mContext;

    private Handler mHandler = null;

    private int mOperationPhase;

    //test item
    public static final int TEST_SPI = 1;
    /**
     * These row keys, together with TEST_SPI above, must equal the numbers in
     * R.array.test_item_cmd_value, since startTest switches on them and mTestStatus is keyed by
     * them.
     */
    public static final int TEST_RESET_PIN_AND_INTERRUPT_PIN = 2;
    public static final int TEST_OTP_FLASH = 3;
    public static final int TEST_DUMP_SWITCH = 4;
    public static final int TEST_CAPTURE_IMAGE = 5;
    public static final int TEST_CALI_STATE = 6;

    /**
     * Row states read by updateTestItemViewByTestStatus; ON and OFF are used only for the dump
     * row, and the two CALI values only for the calibration-state row.
     */
    private static final int TEST_ITEM_STATUS_IDLE = 0;
    private static final int TEST_ITEM_STATUS_TESTING = 1;
    private static final int TEST_ITEM_STATUS_SUCCEED = 2;
    private static final int TEST_ITEM_STATUS_FAILED = 3;
    private static final int TEST_ITEM_STATUS_CANCELED = 4;
    private static final int TEST_ITEM_STATUS_ON = 5;
    private static final int TEST_ITEM_STATUS_OFF = 6;
    private static final int TEST_ITEM_CALI_AVAILABLE = 7;
    private static final int TEST_ITEM_CALI_UNAVAILABLE = 8;

    //calibration state bits
    public static final int DELMAR_CALI_STATE_KB_READY_BIT = 0;
    /**
     * Bit positions tested in onTestGetCaliState; bits 0, 1 and 4 together make the mask 0x13, and
     * all three must be set for the row to show available.
     */
    public static final int DELMAR_CALI_STATE_PGA_GAIN_READY_BIT = 1;
    public static final int DELMAR_CALI_STATE_OEM_INFO_MATCH_BIT = 4;

    /**
     * The names and command values are parallel arrays indexed by list position, so a row's name
     * and its key in mTestStatus come from the same index.
     */
    private TestingItemAdapter mTestItemAdapter;
    private String[] mTestItemNames;
    private int[] mTestItemCmdValues;

    private RalmetroFingerprintManager mRalmetroFingerprintManager = null;

    private WindowManager mWindowManager = null;
    // Judges by the error codes until the chip's checker is chosen, so that a result arriving
    // before the screen has read the config is judged too.
    private Checker mTestResultChecker = new Checker();

    private ListView mListView;

    private TextView mAutoTestingStatusView;
    private boolean mAutoTest = false;
    private Toast mToast = null;

    /**
     * Status per command value; callers compare get() results with == against int constants, which
     * unboxes, so every key read must have been put first, as initView does for each command
     * value.
     */
    private HashMap<Integer, Integer> mTestStatus = new HashMap<>();

    private SharedPreferences mSP = null;

    /**
     * Filled once by LoadConfigTask when the service reports a config and kept for the activity's
     * lifetime.
     */
    private GFDelmarConfig mDelmarConfig = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_test);

        // The application context is used for resources, preferences, toasts and inflation, so
        // none of these hold this activity.
        mContext = getApplicationContext();

        if (mRalmetroFingerprintManager == null) {
            // The manager is created once here; every later call in this class, including onPause
            // and the callbacks, assumes it is set.
            mRalmetroFingerprintManager = RalmetroFingerprintManager.getFingerprintManager(this);
        }

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }

        if (mHandler == null) {
            // Bound to the main looper; onPause and the back-key listener remove its messages with
            // what 0.
            mHandler = new Handler(this.getMainLooper());
        }

        if (mSP == null) {
            mSP = mContext.getSharedPreferences("settings",
                    Activity.MODE_PRIVATE);
        }

        // Read from a system property with a default and only logged here.
        mUseRubberCount = UtilTools.getProperty("persist.test.use_rubber_count",
                UtilTools.DEFAULT_RUBBER_COUNT);
        Log.d(TAG, "mUseRubberCount = " + mUseRubberCount);

        // Read before initView, because initView uses mDumpStatus to show the dump row as ON or
        // OFF.
        mDumpStatus = UtilTools.getProperty(DUMP_STATUS_PROPERTY, DEFAULT_DUMP_STATUS);
        //get chip config and result checker once the service is ready

        new Thread(new LoadConfigTask()).start();

        // Builds the list at once without waiting for the config thread; results that arrive first
        // are judged by the default Checker.
        initView();
    }


    /**
     * Polls the service until it is ready, then picks the chip-specific checker on the main
     * thread.
     */
    private class LoadConfigTask implements Runnable {
        public void run()
        {
            int retry_count = 0;
            // At most 5 retries of 100 ms, about half a second; after that the task goes on even
            // if the service is still not ready.
            while (!mRalmetroFingerprintManager.isServiceReady() && retry_count < 5)
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry_count++;
                Log.d(TAG,"wait service ready retry_count= "+retry_count);
            }

            // The config read and the checker swap run on the main thread, where row clicks run
            // too.
            runOnUiThread(new Runnable(){
                public void run() {
                    // Without a Delmar config the runnable returns, and the default Checker stays
                    // in use.
                    if(mRalmetroFingerprintManager == null
                            || mRalmetroFingerprintManager.getDelmarConfig() == null)
                    {
                        return;
                    }
                    GFConfig gfConfig = mRalmetroFingerprintManager.getConfig();
                    if(mDelmarConfig == null) mDelmarConfig = mRalmetroFingerprintManager.getDelmarConfig();
                    Log.i(TAG,"chip series: "+gfConfig.mChipSeries+" chip type: "+gfConfig.mChipType);
                    // The factory chooses the checker from the chip series and type; from here on
                    // every result handler uses it.
                    mTestResultChecker = TestResultChecker.getInstance()
                            .getTestResultCheckerFactory()
                            .createCheckerByChip(gfConfig.mChipSeries, gfConfig.mChipType);

                }
            });

        }

    }



    /**
     * Loads the row names and command values, sets every row to idle and attaches the adapter and
     * click handling.
     */
    private void initView() {
        mTestItemNames = mContext.getResources().getStringArray(R.array.test_item_name);
        mTestItemCmdValues = mContext.getResources().getIntArray(R.array.test_item_cmd_value);
        Log.d(TAG, "test item length = " + mTestItemNames.length);

        // Seeding every command value keeps the unboxing reads in getView, startTest and onPause
        // from meeting a missing key.
        for (int testValue : mTestItemCmdValues) {
            mTestStatus.put(testValue, TEST_ITEM_STATUS_IDLE);
        }

        mListView = findViewById(R.id.aging_test_list);
        mTestItemAdapter = new TestingItemAdapter();
        mListView.setAdapter(mTestItemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the command array, so both resource arrays must
                // have the same length and order.
                startTest(mTestItemCmdValues[position]);
            }
        });

        // Replaces the dump row's idle state with ON when the property value is above 0, otherwise
        // OFF.
        mTestStatus.put(TEST_DUMP_SWITCH, mDumpStatus > 0?TEST_ITEM_STATUS_ON:TEST_ITEM_STATUS_OFF);
        mTestItemAdapter.notifyDataSetChanged();
        }


    @Override
    protected void onResume(){
        super.onResume();
    };

    @Override
    protected void onPause(){
        // The callback stays registered while tests run and is removed here; startTest registers
        // it again on the next tap.
        super.onPause();

        //unregister callback, stop the test cmd and remove messages
        mRalmetroFingerprintManager.unregisterTestCmdCallback(mTestCmdCallback);
        // Leaving the screen unregisters the callback before sending command 13, so no result
        // arrives for this activity afterwards. Pending messages with what 0 are dropped too, and
        // a row still testing is shown canceled, so that it no longer blocks the next test.
        mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_CANCEL);
        mHandler.removeMessages(0);
        for (int type : mTestItemCmdValues) {
            if (mTestStatus.get(type) == TEST_ITEM_STATUS_TESTING) {
                mTestStatus.put(type, TEST_ITEM_STATUS_CANCELED);
            }
        }
        // Redraws the list so any row changed to canceled shows it.
        mTestItemAdapter.notifyDataSetChanged();
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /***********************************************************************************************/
    private class TestingItemAdapter extends BaseAdapter {
        /**
         * Reports 0 rows until initView has loaded the names.
         */
        public int getCount() {
            return mTestItemNames == null ? 0 : mTestItemNames.length;
        }

        public Object getItem(int position) {
            return mTestItemNames[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row view and its ViewHolder when one is given, so findViewById runs
         * only for newly inflated rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext)
                            .inflate(R.layout.testing_item, null, false);
                viewHolder.testItemNameView = view.findViewById(R.id.testing_item_name);
                viewHolder.testProgress = view.findViewById(R.id.testing_progress);
                viewHolder.testResultView = view.findViewById(R.id.testing_result);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.testItemNameView.setText(mTestItemNames[position]);
            // The status is looked up by the command value at the same position, so the drawn
            // state follows mTestStatus rather than anything kept in the view.
            updateTestItemViewByTestStatus(viewHolder, mTestStatus.get(mTestItemCmdValues[position]));
            return view;
        }

    }

    /**
     * Holds the three child views of a row so a recycled view needs no new lookups.
     */
    private class ViewHolder {
        TextView testItemNameView;
        TextView testResultView;
        ProgressBar testProgress;
    }

    /**
     * Maps one status to the row's result text, colour and spinner; a status outside these nine
     * cases leaves the recycled view as it was.
     */
    private void updateTestItemViewByTestStatus(ViewHolder viewHolder, int status) {
        switch (status) {
            case TEST_ITEM_STATUS_IDLE:
                viewHolder.testResultView.setVisibility(View.INVISIBLE);
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
            case TEST_ITEM_STATUS_TESTING:
                // While testing, the result text is set but kept invisible, so only the progress
                // spinner shows.
                viewHolder.testResultView.setVisibility(View.INVISIBLE);
                viewHolder.testResultView.setText(R.string.testing);
                viewHolder.testProgress.setVisibility(View.VISIBLE);
                break;
            case TEST_ITEM_STATUS_SUCCEED:
                viewHolder.testResultView.setVisibility(View.VISIBLE);
                viewHolder.testResultView.setText(R.string.test_pass);
                viewHolder.testResultView.setTextColor(getResources().getColor(R.color.test_succeed_color));
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
            case TEST_ITEM_STATUS_FAILED:
                viewHolder.testResultView.setVisibility(View.VISIBLE);
                viewHolder.testResultView.setText(R.string.test_fail);
                viewHolder.testResultView.setTextColor(getResources().getColor(R.color.test_failed_color));
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
            case TEST_ITEM_STATUS_CANCELED:
                viewHolder.testResultView.setVisibility(View.VISIBLE);
                viewHolder.testResultView.setText(R.string.test_canceled);
                viewHolder.testResultView.setTextColor(getResources().getColor(R.color.test_failed_color));
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
            case TEST_ITEM_STATUS_ON:
                viewHolder.testResultView.setVisibility(View.VISIBLE);
                viewHolder.testResultView.setText(R.string.test_status_on);
                viewHolder.testResultView.setTextColor(getResources().getColor(R.color.test_succeed_color));
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
            case TEST_ITEM_STATUS_OFF:
                viewHolder.testResultView.setVisibility(View.VISIBLE);
                viewHolder.testResultView.setText(R.string.test_status_off);
                viewHolder.testResultView.setTextColor(getResources().getColor(R.color.test_failed_color));
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
            case TEST_ITEM_CALI_AVAILABLE:
                viewHolder.testResultView.setVisibility(View.VISIBLE);
                viewHolder.testResultView.setText(R.string.cali_available);
                viewHolder.testResultView.setTextColor(getResources().getColor(R.color.test_succeed_color));
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
            case TEST_ITEM_CALI_UNAVAILABLE:
                viewHolder.testResultView.setVisibility(View.VISIBLE);
                viewHolder.testResultView.setText(R.string.cali_unavailable);
                viewHolder.testResultView.setTextColor(getResources().getColor(R.color.test_failed_color));
                viewHolder.testProgress.setVisibility(View.INVISIBLE);
                break;
        }
    }
    /***********************************************************************************************/

    /* test operation time record */
    private long mPreOperationStepTime = 0;
    /**
     * startTest sets the previous time when a test begins; each callback measures the gap since
     * that time and then moves it forward, so successive results are timed from one another.
     */
    private long mCurOperationStepTime = 0;

    private int mUseRubberCount = 0;

    private static final int DEFAULT_DUMP_STATUS = 0;
    /**
     * System property holding the dump switch; a value above 0 means on.
     */
    private static final String DUMP_STATUS_PROPERTY = "persist.vendor.ralmetro.dump_data";
    private int mDumpStatus = DEFAULT_DUMP_STATUS;

    /**
     * Marks one row testing and sends its command; returns false without changing anything when
     * another row is still testing, and true otherwise.
     */
    private boolean startTest(int testCmd){
        Log.d(TAG, "startTest testCmd = " + testCmd);
        // Registration happens before the busy check, so the callback is registered even for a
        // rejected tap.
        mRalmetroFingerprintManager.registerTestCmdCallback(mTestCmdCallback);

        // Scans every row; one TESTING row blocks the tap, and a new toast replaces the old one so
        // repeated taps don't queue messages.
        for (int type : mTestItemCmdValues) {
            if (mTestStatus.get(type) == TEST_ITEM_STATUS_TESTING) {
                if(mToast != null) mToast.cancel();
                mToast = Toast.makeText(mContext,
                        R.string.test_busy, Toast.LENGTH_SHORT);
                mToast.show();
                Log.d(TAG, "startTest " + type + " busy");
                return false;
            }
        }

        // Set before the command is sent, so a fast result already finds the row TESTING; the
        // handlers drop results for rows in any other state.
        mTestStatus.put(testCmd, TEST_ITEM_STATUS_TESTING);
        mTestItemAdapter.notifyDataSetChanged();

        mPreOperationStepTime = System.currentTimeMillis();

        switch (testCmd) {
            case TEST_SPI:
                mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_SPI);
                break;

            case TEST_RESET_PIN_AND_INTERRUPT_PIN:
                mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_RESET_INTERRUPT_PIN);
                break;

            case TEST_OTP_FLASH:
                mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_OTP_FLASH);
                break;

            // The dump row sends no command; it flips the property between "1" and "0" and reads
            // it back, so the row shows what the property now holds. Example: mDumpStatus 0 writes
            // "1", reads back 1, and the row shows ON.
            case TEST_DUMP_SWITCH: {
                    Log.d(TAG, "before TEST_DUMP_SWITCH,  mDumpStatus = " + mDumpStatus);
                    if(mDumpStatus > 0){
                        UtilTools.setProperty(DUMP_STATUS_PROPERTY, "0");
                        mDumpStatus = UtilTools.getProperty(DUMP_STATUS_PROPERTY, DEFAULT_DUMP_STATUS);
                    }else {
                        UtilTools.setProperty(DUMP_STATUS_PROPERTY, "1");
                        mDumpStatus = UtilTools.getProperty(DUMP_STATUS_PROPERTY, DEFAULT_DUMP_STATUS);
                    }
                Log.d(TAG, "after TEST_DUMP_SWITCH,  mDumpStatus = " + mDumpStatus);
                // Writing ON or OFF over TESTING also frees the busy check right away, since no
                // callback will come for this row.
                mTestStatus.put(TEST_DUMP_SWITCH, mDumpStatus > 0?TEST_ITEM_STATUS_ON:TEST_ITEM_STATUS_OFF);
                mTestItemAdapter.notifyDataSetChanged();
                break;
            }
            case TEST_CAPTURE_IMAGE:
                mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_CAPTURE_IMAGE);

                break;

            case TEST_CALI_STATE:
                mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_GET_CALI_STATE);
                break;

        }
        return true;
    }
    private void checkResult() {
        if (!mAutoTest) {
            return;
        }

        for (int type : mTestItemCmdValues) {
            if (mTestStatus.get(type) != TEST_ITEM_STATUS_SUCCEED) {
                break;
            }
        }

    }
    PopwindowLayout.DispatchKeyEventListener mdispatchKeyEventListener = new PopwindowLayout.DispatchKeyEventListener() {

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // On back-key down this cancels the running command, drops pending messages,
            // unregisters the callback and closes the screen; it returns false in every case, so
            // the event is never consumed here.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_CANCEL);
                    mHandler.removeMessages(0);
                    mRalmetroFingerprintManager.unregisterTestCmdCallback(mTestCmdCallback);
                    finish();

                    //test exit
                    return false;
                }
            }
            return false;
        }
    };

    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returns false so touches go on to the view's own handling.
            return false;
        }
    };

    /**
     * Ends the SPI row from the callback's results, judged by the current checker.
     */
    private void onTestSpi(HashMap<Integer, Object> results) {
        Log.d(TAG, "TEST_SPI end, mTestResultChecker=" + mTestResultChecker);

        // A result for a row no longer testing, such as one canceled in onPause, is ignored.
        if(mTestStatus.get(TEST_SPI) != TEST_ITEM_STATUS_TESTING){
            return;
        }

        if (results == null) {
            Log.e(TAG, "TEST_SPI failed1");
            mTestStatus.put(TEST_SPI, TEST_ITEM_STATUS_FAILED);
            mTestItemAdapter.notifyDataSetChanged();
            return;
        }

        // Key 6000 carries the error code and defaults to 1000 when absent. The cast unboxes
        // an Integer, so a value of any other type throws ClassCastException.
        int errorCode = 1000;
        if (results.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE)) {
            errorCode = (int) results.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE);
        }

        // The error code, or the default when absent, is passed alone to the checker, which alone
        // decides pass or fail.
        if (mTestResultChecker.checkSpiTestResult(errorCode)) {
            Log.d(TAG, "TEST_SPI succeed");
            mTestStatus.put(TEST_SPI, TEST_ITEM_STATUS_SUCCEED);
        } else {
            Log.e(TAG, "TEST_SPI failed2");
            mTestStatus.put(TEST_SPI, TEST_ITEM_STATUS_FAILED);
        }
        mTestItemAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as onTestSpi: ignore unless testing, fail on null results, then let the checker
     * judge the error code with a second argument of 0.
     */
    private void onTestResetPinAndInterruptPin(HashMap<Integer, Object> results) {
        Log.d(TAG, "TEST_RESET_PIN_AND_INTERRUPT_PIN end");
        if(mTestStatus.get(TEST_RESET_PIN_AND_INTERRUPT_PIN) != TEST_ITEM_STATUS_TESTING){
            return;
        }

        if (results == null) {
            Log.e(TAG, "TEST_RESET_PIN_AND_INTERRUPT_PIN failed1");
            mTestStatus.put(TEST_RESET_PIN_AND_INTERRUPT_PIN, TEST_ITEM_STATUS_FAILED);
            mTestItemAdapter.notifyDataSetChanged();
            return;
        }

        int errorCode = 1000;
        if (results.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE)) {
            errorCode = (int) results.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE);
        }

        if (mTestResultChecker.checkResetPinAndIntPinTestReuslt(errorCode, 0)) {
            Log.d(TAG, "TEST_RESET_PIN_AND_INTERRUPT_PIN succeed");
            mTestStatus.put(TEST_RESET_PIN_AND_INTERRUPT_PIN, TEST_ITEM_STATUS_SUCCEED);
        } else {
            Log.e(TAG, "TEST_RESET_PIN_AND_INTERRUPT_PIN failed2");
            mTestStatus.put(TEST_RESET_PIN_AND_INTERRUPT_PIN, TEST_ITEM_STATUS_FAILED);
        }
        mTestItemAdapter.notifyDataSetChanged();
    }

    /**
     * Ends the OTP flash row; unlike the SPI and pin handlers, it first sends a cancel command.
     */
    private void onTestOTPFlash(HashMap<Integer, Object> results) {
        Log.d(TAG, "TEST_OTP end");
        // The cancel is sent before the status check, so it goes out even when the result is then
        // ignored.
        mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_CANCEL,null);
        if(mTestStatus.get(TEST_OTP_FLASH) != TEST_ITEM_STATUS_TESTING){
            return;
        }

        if (results == null) {
            Log.e(TAG, "TEST_OTP failed1");
            mTestStatus.put(TEST_OTP_FLASH, TEST_ITEM_STATUS_FAILED);
            mTestItemAdapter.notifyDataSetChanged();
            return;
        }

        int errorCode = 1000;
        if (results.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE)) {
            errorCode = (int) results.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE);
        }

        if (mTestResultChecker.checkOtpFlashTest(errorCode, 0)) {
            Log.d(TAG, "TEST_OTP_FLASH succeed");
            mTestStatus.put(TEST_OTP_FLASH, TEST_ITEM_STATUS_SUCCEED);
        } else {
            Log.e(TAG, "TEST_OTP_FLASH failed2");
            mTestStatus.put(TEST_OTP_FLASH, TEST_ITEM_STATUS_FAILED);
        }
        mTestItemAdapter.notifyDataSetChanged();
    }

    private void onTestDump(HashMap<Integer, Object> results) {
        Log.d(TAG, "TEST_DUMP end");
        mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_CANCEL,null);
        if(mTestStatus.get(TEST_OTP_FLASH) != TEST_ITEM_STATUS_TESTING){
            return;
        }

        if (results == null) {
            Log.e(TAG, "TEST_DUMP failed1");
            mTestStatus.put(TEST_OTP_FLASH, TEST_ITEM_STATUS_FAILED);
            return;
        }

        int errorCode = 1000;
        if (results.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE)) {
            errorCode = (int) results.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE);
        }

        if (mTestResultChecker.checkOtpFlashTest(errorCode, 0)) {
            Log.d(TAG, "TEST_DUMP succeed");
            mTestStatus.put(TEST_DUMP_SWITCH, TEST_ITEM_STATUS_SUCCEED);
        } else {
            Log.e(TAG, "TEST_DUMP failed2");
            mTestStatus.put(TEST_DUMP_SWITCH, TEST_ITEM_STATUS_FAILED);
        }
        mTestItemAdapter.notifyDataSetChanged();
    }
    /**
     * Ends the capture-image row with the same flow as the OTP handler: cancel first, ignore
     * unless testing, and judge with checkOtpFlashTest(errorCode, 0).
     */
    private void onTestCaptureImage(HashMap<Integer, Object> results) {
        Log.d(TAG, "TEST_CAPTURE_IMAGE end");
        mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_CANCEL,null);
        if(mTestStatus.get(TEST_CAPTURE_IMAGE) != TEST_ITEM_STATUS_TESTING){
            return;
        }

        if (results == null) {
            Log.e(TAG, "TEST_CAPTURE_IMAGE failed1");
            mTestStatus.put(TEST_CAPTURE_IMAGE, TEST_ITEM_STATUS_FAILED);
            mTestItemAdapter.notifyDataSetChanged();
            return;
        }

        int errorCode = 1000;
        if (results.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE)) {
            errorCode = (int) results.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE);
        }

        if (mTestResultChecker.checkOtpFlashTest(errorCode, 0)) {
            Log.d(TAG, "TEST_CAPTURE_IMAGE succeed");
            mTestStatus.put(TEST_CAPTURE_IMAGE, TEST_ITEM_STATUS_SUCCEED);
        } else {
            Log.e(TAG, "TEST_CAPTURE_IMAGE failed2");
            mTestStatus.put(TEST_CAPTURE_IMAGE, TEST_ITEM_STATUS_FAILED);
        }
        mTestItemAdapter.notifyDataSetChanged();
    }
    /**
     * Ends the calibration-state row; a pass on the error code is not enough, because the state
     * bits decide what the row shows.
     */
    private void onTestGetCaliState(HashMap<Integer, Object> results) {
        Log.d(TAG, "TEST_CALI_STATE end");
        mRalmetroFingerprintManager.testCmd(DelmarConstants.PRODUCT_TEST_CMD_CANCEL,null);
        if(mTestStatus.get(TEST_CALI_STATE) != TEST_ITEM_STATUS_TESTING){
            return;
        }

        if (results == null) {
            Log.e(TAG, "TEST_CALI_STATE failed1");
            mTestStatus.put(TEST_CALI_STATE, TEST_ITEM_STATUS_FAILED);
            mTestItemAdapter.notifyDataSetChanged();
            return;
        }

        int errorCode = 1000;
        if (results.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE)) {
            errorCode = (int) results.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_ERROR_CODE);
        }
        int caliState = 0;
        // A passing error-code check first records SUCCEED, and the bit test below then replaces it
        // with CALI_AVAILABLE or CALI_UNAVAILABLE. SUCCEED is never what this row finally shows.
        if (mTestResultChecker.checkOtpFlashTest(errorCode, 0)) {
            mTestStatus.put(TEST_CALI_STATE, TEST_ITEM_STATUS_SUCCEED);
            // If key 6116 is absent, caliState stays 0 and the row shows CALI_UNAVAILABLE even
            // though the error-code check passed.
            if(results.containsKey(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CALI_STATE))
                caliState = (int)results.get(DelmarTestResultParser.PRODUCT_TEST_TOKEN_CALI_STATE);
            Log.d(TAG, "TEST_CALI_STATE succeed, calistate=0x"+Integer.toHexString(caliState));
            // All three bits must be set. Example: caliState 0x13 sets bits 0, 1 and 4 and gives
            // CALI_AVAILABLE; 0x03 lacks bit 4 and gives CALI_UNAVAILABLE.
            if((caliState&(1<<DELMAR_CALI_STATE_KB_READY_BIT)) != 0
            && (caliState&(1<<DELMAR_CALI_STATE_PGA_GAIN_READY_BIT)) != 0
            && (caliState&(1<<DELMAR_CALI_STATE_OEM_INFO_MATCH_BIT)) != 0)mTestStatus.put(TEST_CALI_STATE, TEST_ITEM_CALI_AVAILABLE);
            else mTestStatus.put(TEST_CALI_STATE, TEST_ITEM_CALI_UNAVAILABLE);
        } else {
            Log.e(TAG, "TEST_CALI_STATE failed2");
            mTestStatus.put(TEST_CALI_STATE, TEST_ITEM_STATUS_FAILED);
        }
        mTestItemAdapter.notifyDataSetChanged();
    }

    /**
     * Receives each command result, times it and routes it to the handler for that command.
     */
    private RalmetroFingerprintBaseManager.TestCmdCallback mTestCmdCallback = new RalmetroFingerprintBaseManager.TestCmdCallback() {
        @Override
        public void onTestCmd(int testCmd, HashMap<Integer, Object> results) {

            Log.d(TAG, "onTestCmd " + "cmdId = " + Constants.delmarTestCmdIdToString(testCmd));
            // Elapsed time is the gap since the test started or since the previous callback, and
            // the previous time is then moved forward to now.
            mCurOperationStepTime = System.currentTimeMillis();
            long phaseUsedTime = mCurOperationStepTime - mPreOperationStepTime;
            mPreOperationStepTime = mCurOperationStepTime;
            // Commands matched by none of these branches, such as the cancel command, are only
            // timed and logged, and no row changes.
            if(testCmd == DelmarConstants.PRODUCT_TEST_CMD_SPI){
                onTestSpi(results);
            }else if(testCmd == DelmarConstants.PRODUCT_TEST_CMD_RESET_INTERRUPT_PIN){
                onTestResetPinAndInterruptPin(results);
            }else if(testCmd == DelmarConstants.PRODUCT_TEST_CMD_OTP_FLASH) {
                onTestOTPFlash(results);
            }
            else if(testCmd == DelmarConstants.PRODUCT_TEST_CMD_CAPTURE_IMAGE) {
                onTestCaptureImage(results);
            }
            else if(testCmd == DelmarConstants.PRODUCT_TEST_CMD_GET_CALI_STATE) {
                onTestGetCaliState(results);
            }
            // mOperationPhase is logged as it stands.
            Log.d(TAG, Constants.delmarTestCmdIdToString(testCmd) +  " operation = " + mOperationPhase + " ElapsedTime = " + phaseUsedTime);
        }
    };
}

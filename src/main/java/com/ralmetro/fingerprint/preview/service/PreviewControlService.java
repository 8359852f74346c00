/*
 * Runs a bound service that keeps a draggable, non-focusable overlay window showing fingerprint
 * preview frames sent by the fingerprint manager. onCreate registers a binder callback with the
 * manager, reads the chip type and sensor config, and builds the overlay. onBind adds the overlay
 * and marks the service running, and PreviewBinder exposes the service and an auto-rotate switch.
 * Show commands are parsed into a tag map and the frame is drawn in the CameraPreview; the view is
 * resized when the frame size or a sensor centre changes, and per-sensor rm and sg values are
 * written to a text view. Hide commands remove the window, window-size commands resize it, and
 * touch events move it, with fields such as mPreViewAdded, both layout params and the cached frame
 * size shared by these paths.
 */
package com.ralmetro.fingerprint.preview.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.lib.R;
import com.ralmetro.fingerprint.preview.view.CameraPreview;
import com.ralmetro.fingerprint.service.RalmetroFingerprintBaseManager;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.service.IRalmetroFingerprintPreviewCallback;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.util.HashMap;

/**
 * Floating overlay that shows fingerprint preview images pushed through
 * IRalmetroFingerprintPreviewCallback. Every view and window change runs on the main looper through
 * mHandler, because the callback arrives on a binder thread.
 */
public class PreviewControlService extends Service implements IBinder.DeathRecipient {
    private static final String TAG = "PreviewControlService";

    /**
     * Command ids passed to onPreviewControlCmd; any other id is only logged.
     */
    private static final int GF_FINGERPRINT_SHOW_PREVIEW = 1;

    private static final int GF_FINGERPRINT_HIDE_PREVIEW = 2;

    private static final int GF_FINGERPRINT_PREVIEW_WINDOW_SIZE = 3;

    // tags in the preview command payload
    private static final int SHOW_CMD_DATA = 310051;
    /**
     * These hold the same numbers as the window-size tags below, so show and window-size commands
     * read the frame size from the same tags.
     */
    private static final int SHOW_CMD_WIDTH_TAG = 310052;
    private static final int SHOW_CMD_HEIGHT_TAG = 310053;
    /**
     * RM and SG are base tags, and a sensor's value sits at base plus its index. For example,
     * sensor 0 on a 7_X optical type uses index 0*5+4=4, so its RM tag is 310058.
     */
    private static final int SHOW_CMD_RM = 310054;
    private static final int SHOW_CMD_SG = 310062;
    /**
     * A missing tag reads as 0, and the 1x1 layout widens the view with the frame width only when
     * both counts exceed 1.
     */
    private static final int SHOW_CMD_FUSION_NUM = 310070;
    private static final int SHOW_CMD_SUBGRAPH_NUM = 310071;
    private static final int WINDOW_SIZE_WIDTH_TAG = 310052;
    private static final int WINDOW_SIZE_HEIGHT_TAG = 310053;

    // sensor binding modes
    private static final int BINDING_MODE_1x1 = 0;
    private static final int BINDING_MODE_1x4 = 1;
    private static final int BINDING_MODE_2x2 = 2;
    private static final int BINDING_MODE_4x1 = 3;
    private static final int BINDING_MODE_2x4 = 4;
    private static final int BINDING_MODE_4x2 = 5;

    private Context mContext = null;

    /**
     * Latest sensor config; updateConfig replaces it only when the manager returns a non-null one,
     * and it is read for sensor count, optical type, centres and rotate angle.
     */
    private GFDelmarConfig mGFDelmarConfig = null;

    private RalmetroFingerprintBaseManager mRalmetroFingerprintManager = null;

    /**
     * Params of the overlay window itself: x and y follow drags, width follows the preview area,
     * and height stays WRAP_CONTENT.
     */
    private WindowManager.LayoutParams mPopWindowLayoutParams = null;

    /**
     * Params of the CameraPreview inside the overlay; changePreviewWindowSize rewrites its width
     * and height from the frame size and binding mode.
     */
    private ViewGroup.LayoutParams mPreViewAreaLayoutParams = null;

    private CameraPreview mPreViewArea = null;

    private RelativeLayout mPreViewAreaLayout = null;

    private WindowManager mWindowManager = null;

    private TextView mAdditionalInfo = null;

    /**
     * True while the overlay is attached; addView runs only when it is false, so the layout is
     * never added twice by the show command or onBind.
     */
    private boolean mPreViewAdded = false;

    /**
     * Default chip type, kept when the manager or its config is null, and handed to the preview
     * view in initView.
     */
    private int mChipType = Constants.GF_CHIP_DELMAR_T_SE1;

    private Handler mHandler = null;
    /**
     * Drag state: the touch start is the finger's offset inside the overlay at ACTION_DOWN, and
     * the location is the raw screen point less the status bar height, so the window's top-left
     * tracks the finger without jumping.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float mLocationX;
    private float mLocationY;

    /**
     * Size of the last frame that resized the view; a different size on the next shown frame
     * triggers a resize, and PreviewBinder reuses it to resize again.
     */
    private int mPreprocessWidth;
    private int mPreprocessHeight;

    /**
     * Set only in changePreviewWindowSize and passed to updateBitmap; it starts at 0 (1x1), so the
     * first frame is drawn with that mode before its resize picks the detected one.
     */
    private int mSensorBindingMode;

    /**
     * Base size of the preview area, one fifth of the shorter display side, for example 216 px on
     * a 1080 x 2340 display; every layout in changePreviewWindowSize scales from it.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Last seen sensor centres compared by updateConfig; they start at 0 and have room for one
     * sensor.
     */
    private int[] mSensorX = new int[1];
    private int[] mSensorY = new int[1];

    /**
     * Set by updateConfig when a centre moves and cleared after the resize it forces in the show
     * handler.
     */
    private boolean isConfigChange = false;

    /**
     * Set in onBind and cleared in onDestroy; show commands handled while it is false are dropped,
     * including any that arrive before the first bind.
     */
    private boolean mServiceIsRunning = false;

    /**
     * Decides whether the 1x1 layout swaps its axes for a sensor rotated by an angle that is not a
     * multiple of 180; starts true and is changed through PreviewBinder.
     */
    private boolean mAutoRotateEnabled;

    /**
     * Sets up the window manager, a main-looper handler, the manager callback and config, then
     * builds the overlay without attaching it; attaching happens in onBind or on a show command.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        mAutoRotateEnabled = true;
        mContext = getApplicationContext();
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }

        if (mHandler == null) {
            // Binder callbacks post view work here, because Android views may only be touched on
            // the main thread.
            mHandler = new Handler(mContext.getMainLooper());
        }

        // Registering here lets show commands arrive before onBind, but they are dropped until
        // onBind sets mServiceIsRunning.
        mRalmetroFingerprintManager = RalmetroFingerprintManager.
                getFingerprintManager(mContext);
        if (mRalmetroFingerprintManager != null) {
            mRalmetroFingerprintManager.
                    registerPreviewControlCallback(mRalmetroFingerprintPreviewCallback);
            mGFDelmarConfig = mRalmetroFingerprintManager.getDelmarConfig();
            if (mRalmetroFingerprintManager.getConfig() != null) {
                mChipType = mRalmetroFingerprintManager.getConfig().mChipType;
            } else {
                Log.d(TAG, "getConfig() is null");
            }
        } else {
            Log.e(TAG, "null mRalmetroFingerprintManager");
        }
        // Runs last because it hands mChipType, read above, to the preview view.
        initView();
    }

    /**
     * Lets a client be told after each show command whose payload carried the data tag; the
     * callback runs on the main looper.
     */
    public void setPreviewImageCallback(RalmetroFingerprintBaseManager.IPreviewImageCallback previewImageCallback) {
        mPreviewImageCallback = previewImageCallback;
    }

    RalmetroFingerprintBaseManager.IPreviewImageCallback mPreviewImageCallback = null;

    /**
     * Reloads the config for every shown frame and records any moved sensor centre. On a null
     * config the last config stays and isConfigChange is not touched.
     */
    private void updateConfig() {
        GFDelmarConfig config = mRalmetroFingerprintManager.getDelmarConfig();
        if (config == null) {
            Log.e(TAG, "NULL mGFDelmarConfig");
            return;
        }
        mGFDelmarConfig = config;

        // A centre that differs from the cached one is copied and flags a resize; for example,
        // sensor 0 moving from (0,0) to (540,1800) sets isConfigChange, so the calling show
        // handler resizes the view even when the frame size is unchanged.
        for (int i = 0; i < mGFDelmarConfig.mSensorNum; i++) {
            if (mSensorX[i] != mGFDelmarConfig.mSensorCenterX[i] ||
                    mSensorY[i] != mGFDelmarConfig.mSensorCenterY[i]) {

                Log.d(TAG, "sensor " + i + " x=" + mGFDelmarConfig.mSensorCenterX[i]);
                Log.d(TAG, "sensor " + i + " y=" + mGFDelmarConfig.mSensorCenterY[i]);
                mSensorX[i] = mGFDelmarConfig.mSensorCenterX[i];
                mSensorY[i] = mGFDelmarConfig.mSensorCenterY[i];
                isConfigChange = true;
            }
        }
    }

    /**
     * Unregisters the manager callback and detaches the overlay if attached; clearing
     * mServiceIsRunning makes show runnables still queued on the handler return early.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        mServiceIsRunning = false;
        if (mRalmetroFingerprintManager != null) {
            mRalmetroFingerprintManager.unregisterPreviewControlCallback();
        }
        if (mPreViewAdded && mWindowManager != null) {
            mWindowManager.removeView(mPreViewAreaLayout);
            mPreViewAdded = false;
        }
    }

    /**
     * Binder stub called by the fingerprint manager off the main thread; show and hide post all
     * their work to mHandler, while the window-size command parses its payload on the calling
     * thread and posts only the resize.
     */
    private IRalmetroFingerprintPreviewCallback.Stub mRalmetroFingerprintPreviewCallback =
            new IRalmetroFingerprintPreviewCallback.Stub() {

                @Override
                public void onPreviewControlCmd(int cmdId, final byte[] data) {
                    Log.d(TAG, "onPreviewControlCmd cmdId=" + cmdId);
                    switch (cmdId) {
                        case GF_FINGERPRINT_SHOW_PREVIEW: {
                            Log.d(TAG, "onPreviewControlCmd GF_FINGERPRINT_SHOW_PREVIEW");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = 0;
                                    int height = 0;

                                    // Drops the frame when the service is not bound or already
                                    // destroyed, so the overlay is not re-added after onDestroy
                                    // removed it.
                                    if (!mServiceIsRunning) {
                                        Log.d(TAG, "onPreviewControlCmd service has been stoped!");
                                        return;
                                    }

                                    // A prior hide command detaches the overlay, so the next show
                                    // re-adds it with the current params, keeping the last dragged
                                    // position.
                                    if (!mPreViewAdded) {

                                        mWindowManager.addView(mPreViewAreaLayout,
                                                mPopWindowLayoutParams);
                                        mPreViewAdded = true;
                                    }

                                    // Parses the payload into a tag-to-value map; tags missing
                                    // from it leave the defaults of 0 set around here.
                                    final HashMap<Integer, Object> results =
                                            DelmarTestResultParser.parse(Constants.GF_DELMAR, data);

                                    // Without the data tag the whole frame step is skipped:
                                    // nothing is drawn, the text is not updated and the image
                                    // callback is not called.
                                    if (results.containsKey(SHOW_CMD_DATA)) {
                                        byte[] bmp = (byte[]) results.get(SHOW_CMD_DATA);
                                        if (results.containsKey(SHOW_CMD_WIDTH_TAG)) {
                                            width = (int) results.get(SHOW_CMD_WIDTH_TAG);
                                        }
                                        if (results.containsKey(SHOW_CMD_HEIGHT_TAG)) {
                                            height = (int) results.get(SHOW_CMD_HEIGHT_TAG);
                                        }
                                        int fusionImageNum = 0;
                                        if (results.containsKey(SHOW_CMD_FUSION_NUM)) {
                                            fusionImageNum = (int) results.get(SHOW_CMD_FUSION_NUM);
                                        }
                                        int subgraphNum = 0;
                                        if (results.containsKey(SHOW_CMD_SUBGRAPH_NUM)) {
                                            subgraphNum = (int) results.get(SHOW_CMD_SUBGRAPH_NUM);
                                        }
                                        Log.d(TAG, " subgraphNum=" + subgraphNum +", fusionImageNum=" + fusionImageNum);
                                        if (bmp != null) {
                                            Log.d(TAG, "onPreviewControlCmd bmp length=" + bmp.length +
                                                    "; width=" + width + ", height=" + height);
                                        }

                                        mPreViewArea.setVisibility(View.VISIBLE);
                                        // The frame is drawn only when its byte count equals width
                                        // times height, one byte per pixel; for example a 120x180
                                        // frame needs exactly 21600 bytes.
                                        if (mPreViewArea != null && bmp != null && (bmp.length == width * height)) {
                                            // Refreshed before drawing so updateBitmap and the
                                            // resize check below see the current sensor centres.
                                            updateConfig();
                                            mPreViewArea.updateBitmap(bmp, width, height,
                                                    mSensorBindingMode, mGFDelmarConfig, subgraphNum, fusionImageNum);
                                            // Resizing only on a new frame size or a moved sensor
                                            // avoids a layout pass per frame; the size is cached
                                            // before resizing, so the next frame of the same size
                                            // skips it.
                                            if (mPreprocessWidth != width ||
                                                    mPreprocessHeight != height ||
                                                    isConfigChange) {
                                                mPreprocessWidth = width;
                                                mPreprocessHeight = height;
                                                changePreviewWindowSize(width, height, subgraphNum, fusionImageNum);
                                                isConfigChange = false;
                                            }
                                            mPreViewArea.displayBitmap();
                                        }

                                        if (mAdditionalInfo != null) {
                                            // Builds one line per sensor from its rm and sg tags,
                                            // each 0 when its tag is missing; for a non-7_X
                                            // optical type the index is the sensor number, so
                                            // sensor 1 reads tags 310055 and 310063 and prints
                                            // sensor1_rm<rm>_sg<sg>.
                                            StringBuilder additionalInfo = new StringBuilder();
                                            for (int i = 0; i < mGFDelmarConfig.mSensorNum; i++) {
                                                int rmValue;
                                                int sgValue;
                                                int index = i;
                                                if (UtilTools.isOptical7_X(mGFDelmarConfig.mOpticalType)) {
                                                    index = i * 5 + 4;
                                                }

                                                if (results.containsKey(SHOW_CMD_RM + index)) {
                                                    rmValue = (int) results.get(SHOW_CMD_RM + index);
                                                } else {
                                                    rmValue = 0;
                                                }

                                                if (results.containsKey(SHOW_CMD_SG + index)) {
                                                    sgValue = (int) results.get(SHOW_CMD_SG + index);
                                                } else {
                                                    sgValue = 0;
                                                }

                                                Log.d(TAG, "sg[" + i + "] = " + sgValue + " rm =" + rmValue);

                                                additionalInfo.append("sensor");
                                                additionalInfo.append(i);
                                                additionalInfo.append("_rm");
                                                additionalInfo.append(rmValue);
                                                additionalInfo.append("_sg");
                                                additionalInfo.append(sgValue);
                                                additionalInfo.append("\n");
                                            }

                                            mAdditionalInfo.setText(additionalInfo.toString());
                                        }

                                        // Called for every show command that carried the data tag,
                                        // even when the size check skipped drawing.
                                        if (mPreviewImageCallback != null) {
                                            mPreviewImageCallback.onPreviewImageShowed();
                                        }
                                    }

                                }
                            });
                            break;
                        }

                        case GF_FINGERPRINT_HIDE_PREVIEW: {
                            Log.d(TAG, "onPreviewControlCmd GF_FINGERPRINT_HIDE_PREVIEW");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Only detaches the window; the preview view, its size and the
                                    // cached frame size stay, so a later show command restores the
                                    // same layout.
                                    if (mPreViewAdded && mWindowManager != null) {
                                        mWindowManager.removeView(mPreViewAreaLayout);
                                        mPreViewAdded = false;
                                    }
                                }
                            });

                            break;
                        }

                        case GF_FINGERPRINT_PREVIEW_WINDOW_SIZE: {
                            Log.d(TAG, "onPreviewControlCmd GF_FINGERPRINT_PREVIEW_WINDOW_SIZE");
                            int width = 0;
                            int height = 0;
                            // Parsed on the binder thread; unlike show, this path runs whether or
                            // not the service is bound.
                            final HashMap<Integer, Object> results = DelmarTestResultParser.
                                    parse(Constants.GF_DELMAR, data);
                            if (results.containsKey(WINDOW_SIZE_WIDTH_TAG)) {
                                width = (int) results.get(WINDOW_SIZE_WIDTH_TAG);
                            }
                            if (results.containsKey(WINDOW_SIZE_HEIGHT_TAG)) {
                                height = (int) results.get(WINDOW_SIZE_HEIGHT_TAG);
                            }

                            Log.d(TAG, "onPreviewControlCmd width=" + width + ", height=" + height);

                            updatePreviewView(width, height);

                            break;
                        }

                        default:
                            Log.d(TAG, "unsupported cmdId : " + cmdId);
                            break;
                    }
                }
            };

    /**
     * Builds the overlay once: a top-left anchored, wrap-content, non-focusable window whose
     * preview area starts as an mWidth square and stays invisible until the first shown frame.
     */
    private void initView() {

        Log.d(TAG, "initial layout");

        // view size is 1/5 of min(w,h)
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        mWidth = (size.x < size.y ? size.x : size.y) / 5;
        mHeight = mWidth;

        mPopWindowLayoutParams = new WindowManager.LayoutParams();

        // Devices at API 27 or above get the application overlay type, older ones TYPE_PHONE; both
        // window types need the overlay permission to be added.
        mPopWindowLayoutParams.type =
                Build.VERSION.SDK_INT >= ANDROID_SDK_8_1     // Build.VERSION_CODES.O_MR1
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;

        // Not focusable, so key input keeps going to whatever is behind, while touches inside the
        // overlay still reach the drag listener.
        mPopWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes the x and y set by drags offsets from the top-left corner.
        mPopWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mPopWindowLayoutParams.format = PixelFormat.RGBA_8888;
        mPopWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mPopWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mPreViewAreaLayout =
                (RelativeLayout) LayoutInflater.from(mContext).inflate(
                        R.layout.fingerprint_preview_area, null);

        // Set on the root layout, so the listener gets touches that reach the overlay's root.
        setPreviewOnTouchListener(mPreViewAreaLayout);

        mPreViewArea = mPreViewAreaLayout.findViewById(R.id.showpreview);
        mPreViewArea.setChipType(mChipType);
        Log.d(TAG, "mChipType=" + mChipType);
        // The preview area's own params object is kept and reused, so later resizes only change
        // its width and height.
        mPreViewAreaLayoutParams = mPreViewArea.getLayoutParams();
        mPreViewAreaLayoutParams.width = mWidth;
        mPreViewAreaLayoutParams.height = mHeight;
        mPreViewArea.setLayoutParams(mPreViewAreaLayoutParams);
        mPreViewArea.setVisibility(View.INVISIBLE);
        mAdditionalInfo = mPreViewAreaLayout.findViewById(R.id.additional_info);

    }

    /**
     * Moves the overlay with the finger: ACTION_DOWN records where inside the view it was pressed,
     * and each move and the up event put the window's top-left at the finger's point less that
     * offset; pressed 30 px into the view, a finger at raw x 500 puts the window at x 470.
     */
    private void setPreviewOnTouchListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLocationX = event.getRawX();
                // Subtracts the status bar height from raw y to match the window's y; if the dimen
                // is not found getStatusBarHeight returns -1, which moves y down by 1 px.
                mLocationY = event.getRawY() - getStatusBarHeight();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "ACTION_DOWN " + event.getActionIndex());
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        Log.d(TAG, "ACTION_DOWN mTouchStartX = " + mTouchStartX + ", mTouchStartY = " + mTouchStartY);

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "ACTION_UP " + event.getActionIndex());
                        updatePreViewPosition();
                        mTouchStartX = mTouchStartY = 0;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatePreViewPosition();

                        break;
                }
                // Returning true consumes the gesture, which keeps the move and up events coming
                // after ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * Stores the new position even while detached, so the next addView places the overlay where it
     * was last dragged.
     */
    private void updatePreViewPosition() {
        Log.d(TAG, "updatePreViewPosition mPreViewAdded=" + mPreViewAdded);
        mPopWindowLayoutParams.x = (int) (mLocationX - mTouchStartX);
        mPopWindowLayoutParams.y = (int) (mLocationY - mTouchStartY);
        if (mPreViewAdded == true) {
            mWindowManager.updateViewLayout(mPreViewAreaLayout, mPopWindowLayoutParams);
        }
    }

    /**
     * Looks up the platform status_bar_height dimen by name and returns its pixel size, or -1 when
     * the id is not found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = -1;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, "statusBarHeight = " + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * Called when a binder this recipient is linked to dies; removes the overlay window.
     */
    @Override
    public void binderDied() {
        if (mWindowManager != null) {
            mWindowManager.removeView(mPreViewAreaLayout);
        }
    }

    /**
     * Caches the new size at once on the caller's thread, then posts the resize; a zero width or
     * height is still cached but skips the resize. Subgraph and fusion counts are passed as 0, so
     * the 1x1 branch never takes its fused-image width here.
     */
    private void updatePreviewView(final int sensorW, final int sensorH) {
        mPreprocessWidth = sensorW;
        mPreprocessHeight = sensorH;
        // delegate to event loop and handle it in ui thread later
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPreViewArea != null && sensorW != 0 && sensorH != 0) {
                    changePreviewWindowSize(sensorW, sensorH, 0, 0);
                }
            }
        });
    }

    /**
     * Picks a binding mode and sizes the preview area from it, then copies only the width to the
     * overlay params. In 1x4 with mWidth 216 and a single-image column count of 180, width is 864
     * and a 180-row frame gives height 180 * 216 / 180 = 216.
     */
    private void changePreviewWindowSize(int width, int height, int subgraphNum, int fusionImageNum) {
        Log.d(TAG, "changePreviewWindowSize mPreViewAdded=" + mPreViewAdded);
        Log.d(TAG, "width=" + width + "; height=" + height + " single_row*col=" +
                mPreViewArea.getSinglePreprocessRow() * mPreViewArea.getSinglePreprocessCol() +
                " sensor num=" + mGFDelmarConfig.mSensorNum);

        // Only the products are compared, so with a single image of 180 rows by 120 columns both a
        // 120x180 and a 180x120 frame count as 1x1.
        if (width * height == mPreViewArea.getSinglePreprocessRow() * mPreViewArea.getSinglePreprocessCol()) {
            mSensorBindingMode = BINDING_MODE_1x1;
        } else {
            mSensorBindingMode = UtilTools.detectSensorBindingMode(mGFDelmarConfig);
        }
        Log.d(TAG, "mSensorBindingMode=" + mSensorBindingMode);
        switch (mSensorBindingMode) {
            // Height is two base sizes and width scales the frame height by 2*mWidth over the
            // column count; with mWidth 216, 180 columns and height 360 that is 360 * 432 / 180 =
            // 864.
            case BINDING_MODE_2x2:
                Log.d(TAG, "binding mode 2x2");
                mPreViewAreaLayoutParams.height = 2 * mWidth;
                mPreViewAreaLayoutParams.width = (int) (height * ((float) (2 * mWidth)
                        / mPreViewArea.getSinglePreprocessCol()));
                break;
            case BINDING_MODE_1x4:
                Log.d(TAG, "binding mode 1x4");
                mPreViewAreaLayoutParams.width = 4 * mWidth;
                mPreViewAreaLayoutParams.height = (int) (height * ((float) mWidth
                        / mPreViewArea.getSinglePreprocessCol()));
                break;
            case BINDING_MODE_4x1:
                Log.d(TAG, "binding mode 4x1");
                mPreViewAreaLayoutParams.width = (int) (width * ((float) mWidth
                        / mPreViewArea.getSinglePreprocessRow()));
                mPreViewAreaLayoutParams.height = 4 * mWidth;
                break;
            // These two modes keep the previous sizes of the preview area.
            case BINDING_MODE_4x2:
                Log.d(TAG, "binding mode 4x2");
                break;
            case BINDING_MODE_2x4:
                Log.d(TAG, "binding mode 2x4");
                break;
            default:
                Log.d(TAG, "binding mode 1x1  mWidth=" + mWidth);
                // Fused multi-subgraph frames keep the base height and scale width by the frame
                // width, for example width 540, 180 columns and mWidth 216 give 648.
                if (subgraphNum > 1 && fusionImageNum > 1) {
                    mPreViewAreaLayoutParams.width = (int) (width * ((float) mWidth / mPreViewArea.getSinglePreprocessCol()));
                    mPreViewAreaLayoutParams.height = mHeight;
                } else if (UtilTools.getAlignedAngle(mGFDelmarConfig.mSensorRotateAngle[0]) % 180 != 0 &&
                        mAutoRotateEnabled) {
                    // A sensor whose aligned angle is not a multiple of 180, with auto-rotate on,
                    // gets a fixed height and a width scaled from the frame height, the axes of
                    // the plain branch below swapped.
                    mPreViewAreaLayoutParams.height = mWidth;
                    mPreViewAreaLayoutParams.width = (int) (height * ((float) mWidth
                            / mPreViewArea.getSinglePreprocessCol()));
                } else {
                    mPreViewAreaLayoutParams.width = mWidth;
                    mPreViewAreaLayoutParams.height = (int) (height * ((float) mWidth
                            / mPreViewArea.getSinglePreprocessCol()));
                }
                break;
        }

        Log.d(TAG, "changePreviewWindowSize  mPreViewAreaLayoutParams.width=" + mPreViewAreaLayoutParams.width);
        Log.d(TAG, "changePreviewWindowSize  mPreViewAreaLayoutParams.height=" + mPreViewAreaLayoutParams.height);
        mPreViewArea.setLayoutParams(mPreViewAreaLayoutParams);

        // Only the overlay width is copied, and only while attached; the overlay height stays
        // WRAP_CONTENT and follows the content.
        if (mPreViewAdded == true) {
            mPopWindowLayoutParams.width = mPreViewAreaLayoutParams.width;
            mWindowManager.updateViewLayout(mPreViewAreaLayout, mPopWindowLayoutParams);
        }
    }

    /**
     * API level compared with the device SDK in initView to pick the overlay window type.
     */
    public static final int ANDROID_SDK_8_1 = 27;

    /**
     * Attaches the overlay if needed and marks the service running, which lets show commands
     * through; each call returns a new PreviewBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (!mPreViewAdded && mWindowManager != null) {
            mWindowManager.addView(mPreViewAreaLayout, mPopWindowLayoutParams);
            mPreViewAdded = true;
        }
        mServiceIsRunning = true;
        return new PreviewBinder();
    }

    /**
     * Local binder for clients in the same process; getService hands out the service itself, for
     * example to set the image callback.
     */
    public class PreviewBinder extends Binder {
        public void setAutoRotateEnabled(boolean enabled) {
            // A change posts a resize for the cached frame size; called on the main thread, that
            // resize runs after the flag below is set and so uses the new value. With no frame yet
            // the cached size is 0 and nothing is resized.
            if (mAutoRotateEnabled != enabled) {
                Log.d(TAG, "set auto rotate enabled: " + enabled);
                updatePreviewView(mPreprocessWidth, mPreprocessHeight);
                mAutoRotateEnabled = enabled;
                mPreViewArea.setAutoRotateEnabled(enabled);
            }
        }

        public PreviewControlService getService() {
            return PreviewControlService.this;
        }
    }

}

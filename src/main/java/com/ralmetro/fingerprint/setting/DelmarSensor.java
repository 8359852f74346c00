/*
 * Shows a floating overlay window through WindowManager that marks, lights and lets the user move
 * the fingerprint sensor area, and switches it between find, capture, calibration and product-test
 * modes. One inflated view tree and one WindowManager.LayoutParams object are built at
 * construction and reused by every mode, with mSensorViewAdded deciding whether each mode must add
 * the window or can just update it. Geometry lives in mSensorX, mSensorY, mSensorWidth and
 * mSensorHeight: it is loaded from SharedPreferences, changed by setSensorArea, setCyanPicInfo or
 * dragging, pushed into the views only by updateSensorArea, and written back by
 * saveFingerprintArea. Each mode method installs its own touch listener on the root view, and
 * finger down and up are posted to OnFingerTouchListener.
 */
package com.ralmetro.fingerprint.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.sensor.widget.EllipseLayout;
import com.ralmetro.fingerprint.setting.util.PicWindowUtil;
import com.ralmetro.fingerprint.setting.util.Util;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Views shown or hidden by one mode keep that visibility until another method changes it, so the
 * screen after a call depends on which modes ran before it.
 */
public class DelmarSensor {

    /**
     * Both sizes are in pixels; setCircleImageViewInfo uses the width for the horizontal and the
     * vertical offset of each location picture.
     */
    public static final int LOCATION_CIRCLE_PIC_WIDTH = 100;
    public static final int LOCATION_CIRCLE_PIC_HEIGHT = 200;

    /**
     * Type codes for setSensorBG; any other value only hides the location circles and reapplies
     * the geometry.
     */
    public static final int SENSOR_BACKGROUND_TYPE_COLOR = 0;
    public static final int SENSOR_BACKGROUND_TYPE_IMAGE_BLACK = 1;
    public static final int SENSOR_BACKGROUND_TYPE_IMAGE_CIRCLE = 2;
    public static final int SENSOR_BACKGROUND_TYPE_SENSOR_LIGHT = 3;

    private static final String TAG = "DelmarSensor";


    private Context mContext;
    private OnSensorAreaChangedListener mSensorAreaChangedListener;
    /**
     * Every addView and removeView in this class first checks this flag, so the window is never
     * added twice or removed while it is detached.
     */
    private boolean mSensorViewAdded = false;
    private WindowManager mWindowManager;
    private View mFindSensorView;
    /**
     * Root of the overlay; it is the view given to WindowManager, gets the rotation, and receives
     * every touch listener.
     */
    private View mSensorAreaWindowLayout;
    private View mSensorAreaLayout;
    /**
     * Shared by addView and every updateViewLayout call, so changes made while the window is
     * detached take effect on the next add.
     */
    private WindowManager.LayoutParams mSensorAreaWindowLayoutParams;
    private ViewGroup.LayoutParams mSensorAreaLayoutParams;
    private ViewGroup.LayoutParams mFindSensorViewLayoutParams;
    private ImageView mFingerprintAnimator;
    /**
     * initSensorArea binds only the first four slots; showMultiCircleImage and setCirclePicInfo
     * index the array by a sensor count taken from the config.
     */
    private ImageView[] mCircle = new ImageView[8];
    private EllipseLayout mSensorLightAreaView;
    private ImageView mFingerSOP2AreaView;
    private ViewGroup.LayoutParams mFingerprintAnimatorLayoutParams;
    private AnimatedVectorDrawable mIconAnimationDrawable;
    /**
     * Drag state read only by the findSensor touch listener; the coordinates are in screen pixels.
     */
    private int mDragPointerIndex;
    private int mLastTouchedX;
    private int mLastTouchedY;
    private boolean mDrag = false;
    private ImageView mBitmapBackground;
    private boolean mAdjustScreenBrightness = true;
    /**
     * Only the RGB part counts, because each use ORs it with 0xFF000000 and so replaces any alpha
     * with full opacity.
     */
    private int mSensorAreaBackgroundColor = Color.WHITE;
    /**
     * Starts true and is recomputed by setCyanPicInfo, which sets it false only when the sensor
     * count is exactly 1.
     */
    private boolean mIsBigSensor = true;
    /**
     * Degrees applied to the whole overlay by updateSensorArea.
     */
    private float mSensorRotation = 0;
    private int mSensorNum = 0;
    private int mSensorLightColor;
    /**
     * These point to the config's own arrays, so the overrides written in setCyanPicInfo and
     * setCirclePicInfo also change the config object.
     */
    private int[] mSensorCenterX;
    private int[] mSensorCenterY;
    private float[] mSensorRotateAngle;
    private int mCircleRadius;
    /**
     * Together with mIsLhbm this decides whether the small-sensor light circle is drawn or only
     * keeps its space.
     */
    private boolean mIsChart = false;
    private boolean mIsLhbm = false;

    /**
     * Top-left corner of the window in pixels from the screen's top-left, plus its size; these
     * four values drive updateSensorArea and are persisted.
     */
    private int mSensorX;
    private int mSensorY;
    private int mSensorWidth;
    private int mSensorHeight;

    /**
     * Aspect ratio settings are only stored, reported to the area listener and persisted; no
     * sizing here reads them.
     */
    private int mSensorAspectRatioWidth;
    private int mSensorAspectRatioHeight;
    private boolean mSensorLockAspectRatio;
    private int mSensorBGColor;

    /**
     * Both are read from the same dimension, so the default area is square; they are only logged.
     */
    private int mSensorDefaultWidth;
    private int mSensorDefaultHeight;

    /**
     * Private preference file holding the saved geometry under the keys used in initSensorArea and
     * saveFingerprintArea.
     */
    private SharedPreferences mSharedPreferences;

    private OnFingerTouchListener mOnFingerTouchListener;

    /**
     * Geometry of the SOP2 helper area, computed in setFingerSop2Info.
     */
    private int mFingerSop2X;
    private int mFingerSop2Y;
    private int mFingerSop2Width;
    private int mFingerSop2Height;
    private boolean mIsShowSop2AreaTips = false;

    /**
     * Called only from the findSensor drag, once per move, with the new position and the unchanged
     * size and aspect settings.
     */
    public interface OnSensorAreaChangedListener {
        public void onSensorAreaChanged(int x, int y, int width, int height, boolean lockAspectRatio,
                                        int aspectRatioWidth, int aspectRatioHeight);
    }

    /**
     * Both callbacks are posted to the overlay's message queue, so they run after the current
     * touch dispatch has returned.
     */
    public interface OnFingerTouchListener {
        void onFingerDown();

        void onFingerUp();
    }

    /**
     * Builds every view at once but shows nothing; a mode method must be called to add the window.
     * The area listener is called without a null check during a drag, while the touch listener may
     * be null.
     */
    public DelmarSensor(Context ctx,
            OnSensorAreaChangedListener listener, OnFingerTouchListener fingerTouchListener) {
        Log.d(TAG, "DelmarSensor");
        mContext = ctx;
        mSensorAreaChangedListener = listener;
        mOnFingerTouchListener = fingerTouchListener;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mSharedPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        initSensorArea();
    }

    /**
     * Saved geometry overrides the Constants defaults key by key. The window starts as
     * WRAP_CONTENT and gets an explicit size only when updateSensorArea runs. The animator's
     * drawable must be an AnimatedVectorDrawable, or the cast at the end throws
     * ClassCastException.
     */
    private void initSensorArea() {
        mSensorDefaultWidth = mContext.getResources().getDimensionPixelSize(R.dimen.fingerprint_animation_size);
        mSensorDefaultHeight = mContext.getResources().getDimensionPixelSize(R.dimen.fingerprint_animation_size);
        Log.d(TAG, "mSensorDefaultWidth = " + mSensorDefaultWidth);
        Log.d(TAG, "mSensorDefaultHeight = " + mSensorDefaultHeight);
        mSensorX = mSharedPreferences.getInt("sensor_x", Constants.DEFAULT_SENSOR_X);
        mSensorY = mSharedPreferences.getInt("sensor_y", Constants.DEFAULT_SENSOR_Y);
        mSensorWidth = mSharedPreferences.getInt("sensor_width", Constants.DEFAULT_SENSOR_WIDTH);
        mSensorHeight = mSharedPreferences.getInt("sensor_height", Constants.DEFAULT_SENSOR_HEIGHT);
        mSensorLockAspectRatio = mSharedPreferences.getBoolean("lock_aspect_ratio", Constants.DEFAULT_LOCK_ASPECT_RATIO);
        mSensorAspectRatioWidth = mSharedPreferences.getInt("aspect_ratio_width", Constants.DEFAULT_ASPECT_RATIO_WIDTH);
        mSensorAspectRatioHeight = mSharedPreferences.getInt("aspect_ratio_height", Constants.DEFAULT_ASPECT_RATIO_HEIGHT);

        mSensorAreaWindowLayoutParams = new WindowManager.LayoutParams();
        mSensorAreaWindowLayoutParams.type = PicWindowUtil.getFloatingWindowType();
        // FLAG_NOT_FOCUSABLE keeps key and input-method focus with the window below while touches
        // on the overlay still reach it.
        mSensorAreaWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mSensorAreaWindowLayoutParams.format = PixelFormat.TRANSPARENT;
        // With TOP | LEFT gravity, x and y are plain pixel offsets from the screen's top-left
        // corner.
        mSensorAreaWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // This second format assignment replaces PixelFormat.TRANSPARENT set above, so RGBA_8888
        // is the format used.
        mSensorAreaWindowLayoutParams.format = PixelFormat.RGBA_8888;

        mSensorAreaWindowLayoutParams.x = mSensorX;
        mSensorAreaWindowLayoutParams.y = mSensorY;
        // Kept only until the first updateSensorArea call, which sets the window to the sensor
        // width and height.
        mSensorAreaWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mSensorAreaWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Inflated without a parent, so no window exists yet; the child lookups below rely on
        // these ids being in that layout.
        mSensorAreaWindowLayout = LayoutInflater.from(mContext).inflate(R.layout.fingerprint_sensor_area, null);
        mSensorAreaLayout = mSensorAreaWindowLayout.findViewById(R.id.sensor_area);
        // The LayoutParams objects are kept and changed in place by updateSensorArea, not rebuilt
        // on each call.
        mSensorAreaLayoutParams = mSensorAreaLayout.getLayoutParams();
        mFingerprintAnimator = mSensorAreaWindowLayout.findViewById(R.id.fingerprint_animator);
        mBitmapBackground = mSensorAreaWindowLayout.findViewById(R.id.bitmap_background);

        mCircle[0] = mSensorAreaWindowLayout.findViewById(R.id.circle1);
        mCircle[1] = mSensorAreaWindowLayout.findViewById(R.id.circle2);
        mCircle[2] = mSensorAreaWindowLayout.findViewById(R.id.circle3);
        mCircle[3] = mSensorAreaWindowLayout.findViewById(R.id.circle4);

        mFingerprintAnimatorLayoutParams = mFingerprintAnimator.getLayoutParams();
        mIconAnimationDrawable = (AnimatedVectorDrawable) mFingerprintAnimator.getDrawable();
        mFindSensorView = mSensorAreaWindowLayout.findViewById(R.id.find_sensor_view);
        mSensorLightAreaView = mSensorAreaWindowLayout.findViewById(R.id.sensor_light_area);
        mFingerSOP2AreaView = mSensorAreaWindowLayout.findViewById(R.id.finger_sop2_area);
        mFindSensorViewLayoutParams = mFindSensorView.getLayoutParams();
    }

    private void startAnimation() {
        mIconAnimationDrawable.start();
    }

    private void stopAnimation() {
        mIconAnimationDrawable.stop();
    }

    /**
     * Attaches the plain sensor view or detaches it. A big sensor gets an opaque fill of the
     * stored background colour; a small sensor shows the light circle, or keeps it INVISIBLE under
     * LHBM so it holds its place without drawing. Geometry is not reapplied here.
     */
    public void showSensor(boolean show) {
        if (show) {
            if (!mSensorViewAdded) {
                mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
                mSensorViewAdded = true;
            }
            mFingerprintAnimator.setVisibility(View.GONE);
            stopAnimation();
            mFindSensorView.setVisibility(View.GONE);
            if (mIsBigSensor) {
                mSensorLightAreaView.setVisibility(View.GONE);
                mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
            } else {
                if (mIsLhbm) {
                    mSensorLightAreaView.setVisibility(View.INVISIBLE);
                } else {
                    mSensorLightAreaView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mSensorViewAdded) {
                mWindowManager.removeView(mSensorAreaWindowLayout);
                mSensorViewAdded = false;
            }
            stopAnimation();
        }
    }

    /**
     * Attaches the window, shows the locator view and installs a drag handler that moves the
     * window. Each move notifies the area listener and relayouts the window; the position is saved
     * only when the drag ends.
     */
    public void findSensor() {
        Log.d(TAG, "findSensor mSensorViewAdded =" + mSensorViewAdded);
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFingerprintAnimator.setVisibility(View.GONE);
        stopAnimation();
        mFindSensorView.setVisibility(View.VISIBLE);
        mSensorAreaWindowLayout.setBackgroundColor(Color.TRANSPARENT);
        mSensorAreaWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "ACTION_DOWN " + event.getActionIndex());
                        // getX(index) is relative to the overlay, and adding getRawX() minus
                        // getX() turns it into screen pixels, which stay steady while the window
                        // itself moves under the finger.
                        mLastTouchedX =
                                (int) (event.getX(mDragPointerIndex) + event.getRawX() - event.getX());
                        mLastTouchedY =
                                (int) (event.getY(mDragPointerIndex) + event.getRawY() - event.getY());
                        mDrag = true;
                        mDragPointerIndex = event.getActionIndex();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mDrag) {
                            int touchedX = (int) (event.getX(mDragPointerIndex) + event.getRawX()
                                    - event.getX());
                            int touchedY = (int) (event.getY(mDragPointerIndex) + event.getRawY()
                                    - event.getY());
                            // The window moves by the finger's screen delta: window at x 300, last
                            // touch 500, new touch 520 gives mSensorX 320.
                            mSensorX = mSensorX + touchedX - mLastTouchedX;
                            mSensorY = mSensorY + touchedY - mLastTouchedY;
                            // Only the left and top edges are clamped at 0; no upper bound is
                            // checked.
                            if (mSensorX < 0) {
                                mSensorX = 0;
                            }
                            if (mSensorY < 0) {
                                mSensorY = 0;
                            }
                            Log.d(TAG, "mSensorX = " + mSensorX);
                            Log.d(TAG, "mSensorY = " + mSensorY);
                            mSensorAreaChangedListener.onSensorAreaChanged(mSensorX, mSensorY,
                                    mSensorWidth, mSensorHeight,
                                    mSensorLockAspectRatio, mSensorAspectRatioWidth,
                                    mSensorAspectRatioHeight);
                            mLastTouchedX = touchedX;
                            mLastTouchedY = touchedY;
                            // The last touch point is updated before the relayout, so the next
                            // move measures from this event.
                            updateSensorArea();
                        }
                        break;
                    // A second finger ends the drag without saving; later moves are ignored until
                    // a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.d(TAG, "ACTION_POINTER_DOWN " + event.getActionIndex());
                        if (mDrag) {
                            mDrag = false;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Only the lift of the pointer that started the drag ends it and saves the
                        // position.
                        if (mDragPointerIndex == event.getActionIndex()) {
                            mDrag = false;
                            updateSensorArea();
                            saveFingerprintArea();
                        }
                        break;
                    // A normal lift or a cancel also persists the position, so an interrupted drag
                    // keeps where the window had moved.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mDrag = false;
                        updateSensorArea();
                        saveFingerprintArea();
                        break;
                }
                // Consuming every event keeps the whole gesture on this listener.
                return true;
            }
        });
    }

    /**
     * Detaches the window and removes the drag and key listeners so a later mode starts without
     * them.
     */
    public void stopFindSensor() {
        Log.d(TAG, "stopFindSensor");
        if (mSensorViewAdded) {
            mWindowManager.removeView(mSensorAreaWindowLayout);
            mSensorViewAdded = false;
        }
        stopAnimation();
        mSensorAreaWindowLayout.setBackgroundColor(Color.TRANSPARENT);
        mSensorAreaWindowLayout.setOnTouchListener(null);
        mSensorAreaWindowLayout.setOnKeyListener(null);
    }

    /**
     * Applies the new geometry to the views and writes it to preferences at once. The rotation is
     * saved under sensor_rotate_angle, but initSensorArea does not read that key, so a new
     * instance starts at 0 degrees.
     */
    public void setSensorArea(int x, int y, int width, int height,
                              boolean lockAspectRatio, int aspectRatioWidth, int aspectRatioHeight,
                              float rotation) {
        Log.d(TAG, "setSensorArea x=" + x);
        Log.d(TAG, "setSensorArea y=" + y);
        Log.d(TAG, "setSensorArea width=" + width);
        Log.d(TAG, "setSensorArea height=" + height);
        mSensorX = x;
        mSensorY = y;
        mSensorWidth = width;
        mSensorHeight = height;
        mSensorLockAspectRatio = lockAspectRatio;
        mSensorAspectRatioWidth = aspectRatioWidth;
        mSensorAspectRatioHeight = aspectRatioHeight;
        mSensorRotation = rotation;
        updateSensorArea();
        saveFingerprintArea();
    }

    /**
     * True forces full window brightness (1.0). False copies the system brightness setting, scaled
     * from 0..255 to 0..1, so 128 gives about 0.502. If that setting is missing, the previous
     * window value is kept.
     */
    public void setScreenBrightness(boolean use) {
        mAdjustScreenBrightness = use;
        if (mAdjustScreenBrightness) {
            mSensorAreaWindowLayoutParams.screenBrightness = 1.0f;
        } else {
            ContentResolver cr = mContext.getContentResolver();
            try {
                int screenBrightness =
                        Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
                Log.d(TAG, "screenBrightness = " + screenBrightness);
                mSensorAreaWindowLayoutParams.screenBrightness = screenBrightness / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
            }
        }
        // When the window is detached the new brightness waits in the shared params until the next
        // addView.
        if (mSensorViewAdded) {
            mWindowManager.updateViewLayout(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
        }
    }

    /**
     * Maps a 0..255 level to window brightness by dividing by 255: 255 gives 1.0 and 51 gives 0.2.
     * A level of 0 becomes 0.01 instead of 0.0, and negative levels give negative values, which
     * WindowManager treats as no brightness override.
     */
    public void adjustScreenBrightness(int level) {
        Log.d(TAG, "adjustScreenBrightness level=" + level);
        float brightnessLevel = level * (1.0f/255.0f);
        // Since level is an int, this epsilon test is true only when level is 0.
        if (brightnessLevel > -0.0000001f && brightnessLevel < 0.0000001f) {
            brightnessLevel = 0.01f;
            Log.d(TAG, "adjustScreenBrightness brightnessLevel=" + brightnessLevel);
        }
        mSensorAreaWindowLayoutParams.screenBrightness = brightnessLevel;
        Log.d(TAG, "adjustScreenBrightness screenBrightness=" + mSensorAreaWindowLayoutParams.screenBrightness);
        if (mSensorViewAdded) {
            mWindowManager.updateViewLayout(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
        }
    }

    /**
     * Stores the colour only; it shows when a later call fills the area, such as showSensor for a
     * big sensor, setSensorBG with the colour type or a calibration mode.
     */
    public void setSensorAreaBackgroundColor(int color) {
        Log.d(TAG, "setSensorAreaBackgroundColor: color = 0x" +
                Integer.toHexString(color).toUpperCase());
        mSensorAreaBackgroundColor = color;
    }

    /**
     * Loops over mSensorNum entries, so it changes nothing until setCyanPicInfo has set a count.
     */
    private void showMultiCircleImage(boolean visible) {
        for (int i = 0; i < mSensorNum; i++) {
            mCircle[i].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Attaches the window if needed and hides all location circles first, so only the circle type
     * shows them again. The circle type leaves the bitmap and animator as they were. Every type
     * ends with updateSensorArea, so geometry changed earlier shows here.
     */
    public void setSensorBG(int type) {
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        showMultiCircleImage(false);
        if (type == SENSOR_BACKGROUND_TYPE_COLOR) {
            mBitmapBackground.setVisibility(View.GONE);
            mFingerprintAnimator.setVisibility(View.GONE);
            mSensorLightAreaView.setVisibility(View.GONE);
            mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
        } else if (type == SENSOR_BACKGROUND_TYPE_IMAGE_CIRCLE) {
            mSensorAreaLayout.setBackgroundColor(Color.TRANSPARENT);
            mSensorLightAreaView.setVisibility(View.GONE);
            Log.d(TAG, "setSensorBGColor setVisibility visible");
            showMultiCircleImage(true);
        } else if (type == SENSOR_BACKGROUND_TYPE_SENSOR_LIGHT) {
            mBitmapBackground.setVisibility(View.GONE);
            mFingerprintAnimator.setVisibility(View.GONE);
            if (mIsBigSensor) {
                mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
                mSensorLightAreaView.setVisibility(View.GONE);
            } else {
                mSensorAreaLayout.setBackgroundColor(Color.TRANSPARENT);
                if (mIsLhbm) {
                    if (mIsChart) {
                        mSensorLightAreaView.setVisibility(View.VISIBLE);
                    } else {
                        mSensorLightAreaView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mSensorLightAreaView.setVisibility(View.VISIBLE);
                }
            }
        } else if (type == SENSOR_BACKGROUND_TYPE_IMAGE_BLACK) {
            mBitmapBackground.setVisibility(View.GONE);
            Log.d(TAG, "Black image: x=" + mBitmapBackground.getX()
                     + ", y=" + mBitmapBackground.getY());
            mFingerprintAnimator.setVisibility(View.GONE);
            mSensorLightAreaView.setVisibility(View.GONE);
            mSensorAreaLayout.setBackgroundColor(Color.BLACK);
        }
        updateSensorArea();
    }

    /**
     * Attaches the window, fills it with the stored colour and reports finger down and up;
     * isDebugMode is only logged. The light circle and location circles keep their previous
     * visibility.
     */
    public void preCalibrateDelmar(boolean isDebugMode) {
        Log.d(TAG, "preCalibrateDelmar debugMode=" + isDebugMode);
        Log.d(TAG, "preCalibrateDelmar mSensorViewAdded=" + mSensorViewAdded);
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFindSensorView.setVisibility(View.GONE);
        mFingerprintAnimator.setVisibility(View.GONE);
        mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
        mSensorAreaWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // View.post queues the callback on the UI thread's message queue instead
                        // of calling it inside the touch dispatch.
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerDown();
                                }
                            }
                        });
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerUp();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });
        updateSensorArea();
    }

    /**
     * Shows the running fingerprint animation over a transparent area. A touch hides the animation
     * and a lift or cancel brings it back; the area stays transparent during the press.
     */
    public void capture() {
        Log.d(TAG, "capture mSensorViewAdded=" + mSensorViewAdded);
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFingerprintAnimator.setVisibility(View.VISIBLE);
        startAnimation();
        mFindSensorView.setVisibility(View.GONE);
        mSensorAreaLayout.setBackgroundColor(Color.TRANSPARENT);
        mSensorAreaWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mFingerprintAnimator.setVisibility(View.GONE);
                        updateSensorArea();
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerDown();
                                }
                            }
                        });
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mFingerprintAnimator.setVisibility(View.VISIBLE);
                        mSensorAreaLayout.setBackgroundColor(Color.TRANSPARENT);
                        updateSensorArea();
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerUp();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });
        updateSensorArea();
    }

    /**
     * Detaches the window, stops the animation and removes the touch listener; views hidden or
     * shown by the last mode stay that way.
     */
    public void stopCapture() {
        Log.d(TAG, "stopCapture mSensorViewAdded=" + mSensorViewAdded);
        if (mSensorViewAdded) {
            mWindowManager.removeView(mSensorAreaWindowLayout);
            mSensorViewAdded = false;
        }
        stopAnimation();
        mSensorAreaWindowLayout.setOnTouchListener(null);
    }

    /**
     * Like capture, except that a press also fills the area with the opaque stored colour, and a
     * lift turns it transparent again.
     */
    public void manualCalibrate() {
        Log.d(TAG, "manualCalibrate mSensorViewAdded=" + mSensorViewAdded);
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFingerprintAnimator.setVisibility(View.VISIBLE);
        startAnimation();
        mFindSensorView.setVisibility(View.GONE);
        mSensorAreaLayout.setBackgroundColor(Color.TRANSPARENT);
        mSensorAreaWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mFingerprintAnimator.setVisibility(View.GONE);
                        mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
                        updateSensorArea();
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerDown();
                                }
                            }
                        });
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mFingerprintAnimator.setVisibility(View.VISIBLE);
                        mSensorAreaLayout.setBackgroundColor(Color.TRANSPARENT);
                        updateSensorArea();
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerUp();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });
        updateSensorArea();
    }

    /**
     * Mode 1 removes the touch listener; any other mode keeps whichever listener the previous mode
     * installed. The area is filled with the opaque stored colour.
     */
    public void autoCalibrate(int mode) {
        Log.d(TAG, "autoCalibrate mSensorViewAdded=" + mSensorViewAdded);
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFingerprintAnimator.setVisibility(View.GONE);
        mFindSensorView.setVisibility(View.GONE);
        if (mode == 1) {
            mSensorAreaWindowLayout.setOnTouchListener(null);
        }
        mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);

        updateSensorArea();
    }

    /**
     * Attaches the window and fills it with the stored colour without touching the current touch
     * listener.
     */
    public void PreRubberCalibrate() {
        Log.d(TAG, "PreRubberCalibrate");
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFingerprintAnimator.setVisibility(View.GONE);
        startAnimation();
        mFindSensorView.setVisibility(View.GONE);
        mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
        updateSensorArea();
    }

    /**
     * Fills the area with the stored colour, hides the bitmap and animator, and reports finger
     * down and up through posted callbacks.
     */
    public void RubberCalibrate() {
        Log.d(TAG, "RubberCalibrate mSensorViewAdded=" + mSensorViewAdded);
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFingerprintAnimator.setVisibility(View.GONE);
        startAnimation();
        mFindSensorView.setVisibility(View.GONE);
        mBitmapBackground.setVisibility(View.GONE);
        mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
        mSensorAreaWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerDown();
                                }
                            }
                        });
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mSensorAreaWindowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnFingerTouchListener != null) {
                                    mOnFingerTouchListener.onFingerUp();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });
        updateSensorArea();
    }

    /**
     * Resets the colour fill but keeps the window attached and its touch listener in place.
     */
    public void cancelRubberCalibrate() {
        Log.d(TAG, "cancelRubberCalibrate");
        mFingerprintAnimator.setVisibility(View.GONE);
        mBitmapBackground.setVisibility(View.GONE);
        mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
        updateSensorArea();
    }

    /**
     * Same as stopCapture: detaches the window and removes the touch listener.
     */
    public void cancelCalibrate() {
        Log.d(TAG, "cancelCalibrate");
        stopCapture();
    }

    public void cancelCalibrateTouchListener() {
        Log.d(TAG, "cancelCalibrateTouchListener");
        mSensorAreaWindowLayout.setOnTouchListener(null);
    }

    /**
     * Copies the geometry fields into the animator, locator, area and window params and rotates
     * the root about its pivot, by default its centre. The window gets an explicit size here,
     * replacing WRAP_CONTENT. This must run after any change to the geometry fields, because
     * nothing else pushes them to the views.
     */
    private void updateSensorArea() {
        mFingerprintAnimatorLayoutParams.width = mSensorWidth;
        mFingerprintAnimatorLayoutParams.height = mSensorHeight;
        mFingerprintAnimator.setLayoutParams(mFingerprintAnimatorLayoutParams);
        mFindSensorViewLayoutParams.width = mSensorWidth;
        mFindSensorViewLayoutParams.height = mSensorHeight;
        mFindSensorView.setLayoutParams(mFindSensorViewLayoutParams);
        mSensorAreaLayoutParams.width = mSensorWidth;
        mSensorAreaLayoutParams.height = mSensorHeight;
        mSensorAreaLayout.setLayoutParams(mSensorAreaLayoutParams);

        mSensorAreaWindowLayoutParams.x = mSensorX;
        mSensorAreaWindowLayoutParams.y = mSensorY;
        mSensorAreaWindowLayoutParams.width = mSensorWidth;
        mSensorAreaWindowLayoutParams.height = mSensorHeight;
        mSensorAreaWindowLayout.setRotation(mSensorRotation);
        // When detached, the updated params are kept for the next addView, which passes the same
        // object.
        if (mSensorViewAdded) {
            mWindowManager.updateViewLayout(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
        }
    }

    /**
     * commit writes synchronously on the calling thread, which during a drag is the UI thread. The
     * keys match the ones initSensorArea reads, plus the rotation.
     */
    private void saveFingerprintArea() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("sensor_x", mSensorX);
        editor.putInt("sensor_y", mSensorY);
        editor.putInt("sensor_width", mSensorWidth);
        editor.putInt("sensor_height", mSensorHeight);
        editor.putBoolean("lock_aspect_ratio", mSensorLockAspectRatio);
        editor.putInt("aspect_ratio_width", mSensorAspectRatioWidth);
        editor.putInt("aspect_ratio_height", mSensorAspectRatioHeight);
        editor.putFloat("sensor_rotate_angle",mSensorRotation);
        editor.commit();
    }

    /**
     * Transparent passes through unchanged; any other colour is made opaque, so 0x00FF0000 becomes
     * 0xFFFF0000. The value is applied now and stored apart from mSensorAreaBackgroundColor, so
     * later mode calls that fill the area replace it.
     */
    public void setSensorBGColor(int color) {
        if (color == Color.RED) {
            Log.d(TAG, "setSensorBGColor RED");
        } else if (color == Color.GREEN) {
            Log.d(TAG, "setSensorBGColor GREEN");
        } else if (color == Color.BLUE) {
            Log.d(TAG, "setSensorBGColor BLUE");
        } else if (color == Color.WHITE) {
            Log.d(TAG, "setSensorBGColor WHITE");
        }
        Log.d(TAG, "setSensorBGColor color=" + String.valueOf(color));
        if (color == Color.TRANSPARENT) {
            mSensorBGColor = Color.TRANSPARENT;
        } else {
            mSensorBGColor = 0xFF000000 | color;
        }
        mSensorAreaLayout.setBackgroundColor(mSensorBGColor);
        updateSensorArea();
    }

    /**
     * Only attaches or detaches the window; visibility, listeners and geometry are left as they
     * are.
     */
    public void setSensorVisible(boolean visible) {
        Log.d(TAG, "setSensorVisible visible=" + visible);
        if (visible) {
            if (!mSensorViewAdded) {
                mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
                mSensorViewAdded = true;
            }
        } else {
            if (mSensorViewAdded) {
                mWindowManager.removeView(mSensorAreaWindowLayout);
                mSensorViewAdded = false;
            }
        }
    }

    /**
     * Decodes the file into a BitmapDrawable and returns null when the file cannot be opened. The
     * stream is closed in finally, and an error on close is ignored.
     */
    private Drawable createImage(File picFile) {
        Log.d(TAG, "createImage");
        Bitmap bm = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(picFile);
            bm = BitmapFactory.decodeStream(fis);
            return new BitmapDrawable(bm);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {

                }
            }
        }
    }

    /**
     * A null config leaves all fields as they were. The config's centre arrays must have an index
     * 0, which is read even for logging. New geometry is only stored, so it shows after a later
     * call that runs updateSensorArea.
     */
    public void setCyanPicInfo(GFDelmarConfig cyanConfig) {
        Log.d(TAG, "setCyanPicInfo");
        if (null != cyanConfig) {
            mSensorNum = cyanConfig.mSensorNum;
            mIsBigSensor = (cyanConfig.mSensorNum == 1) ? false : true;
            mSensorCenterX = cyanConfig.mSensorCenterX;
            mSensorCenterY = cyanConfig.mSensorCenterY;
            Log.d(TAG, "config.mLightAreaRadius =" + cyanConfig.mLightAreaRadius);

            Log.d(TAG, "mSensorCenterX[0] =" + mSensorCenterX[0]
                    + ", mSensorCenterY[0] =" + mSensorCenterY[0]);
            // Big sensor: fixed size 407 by 329, centred on the summed centres divided by 4. With
            // four centres summing to x 2000, mSensorX is 500 minus 203, which is 297; the status
            // bar height is also taken off y.
            if (mIsBigSensor) {
                mSensorWidth = 407;
                mSensorHeight = 329;
                int totalX = 0;
                int totalY = 0;
                for (int i = 0; i < cyanConfig.mSensorNum; ++i) {
                    totalX += mSensorCenterX[i];
                    totalY += mSensorCenterY[i];
                }
                mSensorX =  totalX / 4 - mSensorWidth / 2;
                mSensorY =  totalY / 4 - (mSensorHeight / 2) - getStatusBarHeight();
            } else {
                Log.d(TAG, "isResolutionChanged=" + Util.isResolutionChanged());
                // When the resolution has changed, fixed centre values are written into the
                // config's array and the window's top-left is set to them directly, with radius
                // 134 giving a 268-pixel square.
                if (Util.isResolutionChanged()) {
                    mCircleRadius = 134;
                    mSensorCenterX[0] = 586;
                    mSensorCenterY[0] = 2346;
                    mSensorWidth = mSensorHeight = mCircleRadius * 2;
                    mSensorX = mSensorCenterX[0];
                    mSensorY = mSensorCenterY[0];
                } else {
                    // Radius 100 gives a 200-pixel square whose top-left is the centre minus 100:
                    // centre (540, 2000) puts the window at (440, 1900).
                    mCircleRadius = 100;
                    mSensorWidth = mSensorHeight = mCircleRadius * 2;
                    mSensorX = mSensorCenterX[0] - mCircleRadius;
                    mSensorY = mSensorCenterY[0] - mCircleRadius;
                }

                // The light circle is drawn at (radius, radius) inside the window, which is the
                // middle of the square window.
                mSensorLightAreaView.setCenterPosition(mCircleRadius, mCircleRadius);
                mSensorLightAreaView.setRadius(mCircleRadius);
                mSensorLightAreaView.setColor(cyanConfig.mSensorLightColor);
            }

            mSensorLightColor = cyanConfig.mSensorLightColor;
        }

        Log.d(TAG, "mIsBigSensor =" + mIsBigSensor + ", mSensorLightColor =" + mSensorLightColor);
        Log.d(TAG, "mSensorX =" + mSensorX + ", mSensorY =" + mSensorY);
        Log.d(TAG, "mCircleRadius =" + mCircleRadius);
        Log.d(TAG, "mSensorWidth = " + mSensorWidth + ", mSensorHeight = " + mSensorHeight);
    }

    /**
     * Places one location picture inside the window so its centre lands on the sensor centre (x,
     * y) given in screen pixels. Subtracting mSensorX and mSensorY makes the position
     * window-local, so the window position must already be set. For optical type 3_0 the picture
     * is then shifted by centerOffset according to its rotation.
     */
    private void setCircleImageViewInfo(ImageView imageView, int x, int y, float rotation, int type, int centerOffset, int chipType) {
        float degrees = rotation;
        int pic_def_width = LOCATION_CIRCLE_PIC_WIDTH;
        int locationX = 0;
        int locationY = 0;
        // chip type 3 with an optical 7.x sensor uses a double-width location picture
        if(chipType == Constants.GF_CHIP_DELMAR_T_SE5 && UtilTools.isOptical7_X(type))
            locationX = x - pic_def_width;
        else
            locationX = x - (pic_def_width / 2);
        // Both cases end with x made window-local: centre (600, 2000) and window at (400, 1800)
        // give a 100-pixel-wide picture at x 150.
        if(chipType == Constants.GF_CHIP_DELMAR_T_SE5 && UtilTools.isOptical7_X(type))
            locationX -= mSensorX;
        else
            locationX = x - (pic_def_width / 2) - mSensorX;
        // Moving up by 100, half of the 200-pixel picture height, centres it vertically: the
        // example above gives y 100.
        locationY = y - (pic_def_width) -mSensorY;
        Log.d(TAG, "optical type="+type+",centerOffset="+centerOffset);
        // For optical type 5 the picture is pushed by centerOffset toward the side it faces.
        // Example: 90 degrees with offset 30 moves it 30 px right; 0 or 350 degrees moves it 30 px
        // up.
        if(type == DelmarConstants.DELMAR_OPTICAL_TYPE_3_0){
            // Angles beyond one full turn are reduced first, then negatives are moved into 0..360:
            // -90 becomes 270, which lands in the last band and shifts the picture left.
            if(degrees > 360 || degrees < -360){
                degrees %= 360;
            }
            if(degrees < 0){
                degrees+=360;
            }
            // Each band is 90 degrees wide and centred on a right angle; 45 itself falls in the
            // first band and 135 in the second.
            if(degrees > 315 || degrees <= 45){
                locationY-=centerOffset;
            }else if(degrees > 45 && degrees <= 135){
                locationX+=centerOffset;
            }else if(degrees > 135 && degrees <= 225){
                locationY+=centerOffset;
            }else{
                locationX-=centerOffset;
            }
        }
        int circlePicWidth = LOCATION_CIRCLE_PIC_WIDTH;
        int circlePicHeight = LOCATION_CIRCLE_PIC_HEIGHT;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        imageView.setX(locationX);
        imageView.setY(locationY);

        // Doubling the width keeps the picture centred, because x was taken back by the full 100
        // pixels in this case.
        if(chipType == Constants.GF_CHIP_DELMAR_T_SE5 && UtilTools.isOptical7_X(type)) {
            circlePicWidth = 2 * LOCATION_CIRCLE_PIC_WIDTH;
        }else{
            circlePicWidth = LOCATION_CIRCLE_PIC_WIDTH;
        }
        layoutParams.width = circlePicWidth;
        layoutParams.height = circlePicHeight;
        // Rotation is about the view's pivot, which is its centre by default, so the picture turns
        // in place around the sensor centre.
        imageView.setRotation(degrees);

        Log.d(TAG, "mChipType=" + chipType);
        // The drawable is chosen by chip type alone: SE3 uses the g7 picture, T_SE5 and T_SE2 the
        // g6 picture, and all others the default picture.
        if(chipType == Constants.GF_CHIP_DELMAR_CS_SE3){
            imageView.setImageResource(R.drawable.sensor_location_circle_g7);
        }else if((chipType == Constants.GF_CHIP_DELMAR_T_SE5) || (chipType == Constants.GF_CHIP_DELMAR_T_SE2)){
            imageView.setImageResource(R.drawable.sensor_location_circle_g6);
        } else{
            imageView.setImageResource(R.drawable.sensor_location_circle);
        }

        // CENTER draws the image at its own size, neither scaled nor stretched to the layout size.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(layoutParams);
        Log.d(TAG, "rotation = " + degrees + ", x = " + locationX+ ", y = " + locationY);

    }

    /**
     * Both configs must be non-null or nothing happens. Pictures are placed relative to the
     * current mSensorX and mSensorY, so this should follow the call that sets the window position.
     * When the resolution has changed, every centre is overwritten with the same fixed value in
     * the config's arrays.
     */
    public void setCirclePicInfo(GFDelmarConfig delmarConfig,GFConfig baseConfig) {
        Log.d(TAG, "setCirclePicInfo");
        if (null != delmarConfig&& null != baseConfig) {
            mSensorCenterX = delmarConfig.mSensorCenterX;
            mSensorCenterY = delmarConfig.mSensorCenterY;
            mSensorRotateAngle = delmarConfig.mSensorRotateAngle;
            for (int i = 0; i < delmarConfig.mSensorNum; ++i) {
                Log.d(TAG, "index =" + i + ", X = " + mSensorCenterX[i]);
                Log.d(TAG, "index =" + i + ", Y = " + mSensorCenterY[i]);
                Log.d(TAG, "index =" + i + ", Rotation = " + mSensorRotateAngle[i]);
                if (Util.isResolutionChanged()) {
                    mCircleRadius = 134;
                    mSensorCenterX[i] = 586 + mCircleRadius;
                    mSensorCenterY[i] = 2346 + mCircleRadius;
                }

                setCircleImageViewInfo(mCircle[i], mSensorCenterX[i],mSensorCenterY[i],
                        mSensorRotateAngle[i], delmarConfig.mOpticalType, delmarConfig.mLocationCircleCenterOffset, baseConfig.mChipType);

            }
        }
    }

    /**
     * Same view setup as showSensor(true), but it also reapplies the geometry; for a small sensor
     * the area background is left unchanged.
     */
    public void startProductTest() {
        Log.d(TAG, "startProductTest");
        Log.d(TAG, "  mIsBigSensor=" + mIsBigSensor);
        if (!mSensorViewAdded) {
            mWindowManager.addView(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
            mSensorViewAdded = true;
        }
        mFingerprintAnimator.setVisibility(View.GONE);
        stopAnimation();
        mFindSensorView.setVisibility(View.GONE);
        if (mIsBigSensor) {
            mSensorLightAreaView.setVisibility(View.GONE);
            mSensorAreaLayout.setBackgroundColor(0xFF000000 | mSensorAreaBackgroundColor);
        } else {
            if (mIsLhbm) {
                mSensorLightAreaView.setVisibility(View.INVISIBLE);
            } else {
                mSensorLightAreaView.setVisibility(View.VISIBLE);
            }
        }
        updateSensorArea();
    }

    /**
     * Only hides the light circle; the window stays attached with its current listener.
     */
    public void stopProductTest() {
        Log.d(TAG, "stopProductTest");
        mSensorLightAreaView.setVisibility(View.GONE);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
     * found.
     */
    public int getStatusBarHeight() {
        int resourceId = mContext.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        int height =
                resourceId > 0 ? mContext.getResources().getDimensionPixelSize(resourceId) : 0;
        Log.d(TAG, "status bar height =" + height);
        return height;
    }

    /**
     * Read only by setSensorBG, where under LHBM it decides whether the light circle is drawn for
     * the sensor light type.
     */
    public void setIsChartRubberTest(boolean isChart) {
        mIsChart = isChart;
    }

    /**
     * Under LHBM the small-sensor light circle is made INVISIBLE instead of VISIBLE, except for
     * the chart test in setSensorBG.
     */
    public void setIsLhbm(boolean isLhbm) {
        mIsLhbm = isLhbm;
    }

    /**
     * Sizes the window to a 43 by 53 millimetre area converted to pixels, centred on a fixed
     * point. It writes the window params directly and not the geometry fields, so the next
     * updateSensorArea call restores the saved sensor area.
     */
    public void setFingerSop2Info(boolean isInterpolationHelpView) {
        Log.d(TAG, "setFingerSop2Info");
        // applyDimension in millimetres uses the display's xdpi: at 400 dpi, 43 mm gives 43 * 400
        // / 25.4, about 677 pixels.
        mFingerSop2Width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 43, mContext.getResources().getDisplayMetrics());
        mFingerSop2Height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 53, mContext.getResources().getDisplayMetrics());
        mFingerSop2X = 539 - mFingerSop2Width / 2;
        mFingerSop2Y = 1802 - mFingerSop2Height / 2;
        Log.d(TAG, "mFingerSop2Height =" + mFingerSop2Height + ", mFingerSop2Width =" + mFingerSop2Width);
        mSensorAreaWindowLayoutParams.x = mFingerSop2X;
        mSensorAreaWindowLayoutParams.y = mFingerSop2Y;
        mSensorAreaWindowLayoutParams.width = mFingerSop2Width;
        mSensorAreaWindowLayoutParams.height = mFingerSop2Height;
        ViewGroup.LayoutParams layoutParams = mFingerSOP2AreaView.getLayoutParams();
        layoutParams.height = mFingerSop2Height;
        layoutParams.width = mFingerSop2Width;
        mFingerSOP2AreaView.setBackgroundColor(Color.WHITE);
        mFingerSOP2AreaView.setLayoutParams(layoutParams);
        // The white helper view is shown only when isInterpolationHelpView is true; the window is
        // resized either way.
        mFingerSOP2AreaView.setVisibility(isInterpolationHelpView ? View.VISIBLE : View.GONE);
        mSensorAreaLayoutParams.height = mFingerSop2Height;
        mSensorAreaLayoutParams.width = mFingerSop2Width;
        mSensorAreaLayout.setLayoutParams(mSensorAreaLayoutParams);
        if (mSensorViewAdded) {
            Log.d(TAG, "updateViewLayout");
            mWindowManager.updateViewLayout(mSensorAreaWindowLayout, mSensorAreaWindowLayoutParams);
        }
    }

}

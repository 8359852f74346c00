/*
 * Shows a full-screen overlay window on which the fingerprint collection steps draw their test
 * patterns: a black or white screen, a colored light spot over the sensor, locator circles at
 * sensor centers, or a grayscale image built from raw bytes. Callers first supply geometry through
 * the setters, such as the picture size, the sensor rectangle and the circle and light-spot data
 * from the config. They then call showPicPopWindow with a step constant. Each call reconfigures
 * the views of one inflated layout, then either adds that layout as a window or updates it, as
 * tracked by mPopWindowShowed. Order matters: for multi-sensor configs setCirclePicInfo must run
 * before setCyanPicInfo, and setPicWidthAndHeight must run before any byte-image step.
 */
package com.ralmetro.fingerprint.setting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.setting.RalmetroFingerprintApplication;
import com.ralmetro.fingerprint.setting.R;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The utility for showing collect picture window.
 */

public class PicWindowUtil {
    private String TAG = PicWindowUtil.class.getSimpleName();
    private static final String FILE_NAME = "/sdcard/sensorLocation.bmp";
    private Context mContext;
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mPopWindowLayoutParams;
    /**
     * Single inflated layout holding every pattern view; each step reconfigures it in place, and
     * it is the view added to and removed from the window manager.
     */
    private PopwindowLayout mPopwindowLayout;
    private ImageView mShowSmallBmpView;
    /**
     * True while the layout is attached; showPicPopWindow uses it to choose addView on the first
     * show and updateViewLayout afterwards, and removePicPopWindow clears it.
     */
    private boolean mPopWindowShowed = false;
    private SharedPreferences mSP = null;
    private Bitmap mCircleBitmap = null;
    /**
     * Pixel size of the raw grayscale frame; createPic uses it as the bitmap size, so the byte
     * array must hold at least width times height entries.
     */
    private int mPicHeight;
    private int mPicWidth;
    private int mSensor_X;
    private int mSensor_Y;
    private int mSensor_Width;
    private int mSensor_Height;
    /**
     * ARGB color of the light spot, copied from the config by setCyanPicInfo.
     */
    private int mSensor_Light_Color;
    /**
     * Screen rectangle of the light spot in pixels, derived by setCyanPicInfo; the black and cyan
     * steps move mShowSmallBmpView onto it.
     */
    private int mSensor_Cyan_X;
    private int mSensor_Cyan_Y;
    private int mSensor_Cyan_Width;
    private int mSensor_Cyan_Height;
    /**
     * Only set for single-sensor configs: the radius in pixels converted from the config's
     * millimetre value; the spot is a square twice this wide.
     */
    private int mCyan_Circle_Radius;
    /**
     * When set, the black step shows only a black screen and skips the light spot.
     */
    private boolean mIsCircleTesting = false;
    /**
     * Defaults to true; setCyanPicInfo sets it false when the config has exactly one sensor. It
     * decides whether the spot is a filled rectangle or a drawn circle, and whether one or four
     * locator circles appear.
     */
    private boolean mIsBigSensor = true;
    private TextView mShowHintView;
    /**
     * Read by the circle step and by setCirclePicInfo: when true the circle step shows one
     * sensor_area image in the sensor rectangle, and setCirclePicInfo leaves the center arrays
     * untouched.
     */
    public boolean mIsWholeCirclePic = false;
    /**
     * Sensor center coordinates indexed by sensor, shared by both config setters and
     * setCircleImageViewInfo. They stay null until a config setter assigns them, and the
     * multi-sensor paths read indices 0 to 3.
     */
    private int[] mSensorCenterX;
    private int[] mSensorCenterY;
    /**
     * One locator view per sensor index; the circle step places them with setCircleImageViewInfo.
     */
    private ImageView mSensor0_Circle_View;
    private ImageView mSensor1_Circle_View;
    private ImageView mSensor2_Circle_View;
    private ImageView mSensor3_Circle_View;

    /**
     * Rotation in degrees applied by createPic through Matrix.setRotate; 0 leaves the frame as it
     * is.
     */
    private int mSensorAngle = 0;

    /**
     * Values passed as state to showPicPopWindow. STEP_COLLECT_NONE, STEP_COLLECT_CYAN_2X2 and
     * STEP_COLLECT_CYAN_1X4 match no branch there, so they change no view but still add or update
     * the window.
     */
    public static final int STEP_COLLECT_NONE = 0;              // none
    public static final int STEP_COLLECT_BLACK_PIC = 1;          // black
    public static final int STEP_COLLECT_WHITE_PIC = 2;          // white
    public static final int STEP_COLLECT_VERTICAL_LINE_PIC = 3;
    public static final int STEP_COLLECT_SQUARE_PIC = 4;
    public static final int STEP_COLLECT_CROSS_PIC = 5;         // cross
    public static final int STEP_COLLECT_CIRCLE_PIC = 6;
    public static final int STEP_COLLECT_CYAN_PIC = 7;
    public static final int STEP_COLLECT_VERTICAL_PIC = 8;
    public static final int STEP_COLLECT_VERTICAL_PIC_FIX = 9;
    public static final int STEP_COLLECT_HORIZONTAL_PIC = 10;
    public static final int STEP_COLLECT_HORIZONTAL_PIC_FIX = 11;
    public static final int STEP_COLLECT_CYAN_2X2 = 12; //cyan 2x2
    public static final int STEP_COLLECT_CYAN_1X4 = 13; //cyan 1x4
    /**
     * Size in pixels of the box given to each locator view; setCircleImageViewInfo subtracts half
     * of each value to center the box on a sensor center.
     */
    public static final int LOCATION_CIRCLE_PIC_WIDTH = 100;
    public static final int LOCATION_CIRCLE_PIC_HEIGHT = 200;

    public static final int ANDROID_SDK_8_1 = 27;

    /**
     * Picks the window type from the running API level: 27 and above get TYPE_APPLICATION_PANEL,
     * older releases TYPE_SYSTEM_ALERT. The constructor stores the result once in the layout
     * params.
     */
    public static int getFloatingWindowType() {
        if ((Build.VERSION.SDK_INT >= ANDROID_SDK_8_1)) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    /**
     * Overrides the attached flag directly; the next show then adds or updates based on this value
     * rather than on the real attachment, and the window manager throws if an attached view is
     * added a second time.
     */
    public void setPopWindowShowed(boolean mPopWindowShowed) {
        this.mPopWindowShowed = mPopWindowShowed;
    }

    /**
     * Gets the window manager and the "settings" preferences, inflates the pattern layout, gives
     * all four locator views the same circle drawable and builds full-screen, keep-screen-on,
     * top-left-anchored window params. Nothing is shown until showPicPopWindow.
     */
    public PicWindowUtil(Context context, RalmetroFingerprintApplication application) {
        mContext = context;
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        if (mSP == null) {
            mSP = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        }

        mPopwindowLayout = (PopwindowLayout) LayoutInflater.from(context).inflate(R.layout.popwindowlayout, null);
        // Requests hidden navigation and status bars on the layout so the pattern can cover the
        // whole display.
        mPopwindowLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        mShowSmallBmpView = mPopwindowLayout.findViewById(R.id.showsmallbmp);
        mShowHintView = mPopwindowLayout.findViewById(R.id.showHint);
        mSensor0_Circle_View = mPopwindowLayout.findViewById(R.id.sensor0_circle_area);
        mSensor1_Circle_View = mPopwindowLayout.findViewById(R.id.sensor1_circle_area);
        mSensor2_Circle_View = mPopwindowLayout.findViewById(R.id.sensor2_circle_area);
        mSensor3_Circle_View = mPopwindowLayout.findViewById(R.id.sensor3_circle_area);
        mSensor0_Circle_View.setImageResource(R.drawable.sensor_location_circle);
        mSensor1_Circle_View.setImageResource(R.drawable.sensor_location_circle);
        mSensor2_Circle_View.setImageResource(R.drawable.sensor_location_circle);
        mSensor3_Circle_View.setImageResource(R.drawable.sensor_location_circle);

        // Built once and reused by every addView and updateViewLayout; setWindowBrightness later
        // edits screenBrightness on this same object.
        mPopWindowLayoutParams = new WindowManager.LayoutParams();
        mPopWindowLayoutParams.type = getFloatingWindowType();
        mPopWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mPopWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mPopWindowLayoutParams.format = PixelFormat.RGBA_8888;
        mPopWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mPopWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Applies the touch listener and brightness before delegating, so the addView or
     * updateViewLayout at the end of the three-argument overload picks up the new
     * screenBrightness.
     */
    public void showPicPopWindow(int state, PopwindowLayout.DispatchKeyEventListener listener, byte[] data, int windowBrightness, View.OnTouchListener touchListener) {
        setTouchListener(touchListener);
        setWindowBrightness(windowBrightness);
        showPicPopWindow(state, listener, data);
    }

    /**
     * Reconfigures the shared layout for one step and then shows it. The key listener is replaced
     * on every call. data is read only by the byte-image steps: vertical line, square, cross and
     * the four vertical or horizontal steps.
     */
    public void showPicPopWindow(int state, PopwindowLayout.DispatchKeyEventListener listener, byte[] data) {
        Log.d(TAG, "showPicPopWindow : step =" + state);

        mPopwindowLayout.setDispatchKeyEventListener(listener);
        if (state == STEP_COLLECT_BLACK_PIC) {
            if (!mIsCircleTesting) {
                // Clearing the old image first lets the background color show through on the
                // big-sensor path and drops any earlier grayscale pattern.
                mShowSmallBmpView.setImageBitmap(null);
                mShowSmallBmpView.setVisibility(View.VISIBLE);
                setCircleViewShowing(View.GONE);
                // Big sensors get a solid rectangle in the light color. Single sensors get a 190
                // by 190 circle bitmap that FIT_CENTER scales into the spot rectangle, so a 62 px
                // square shows a 62 px circle.
                if (mIsBigSensor) {
                    mShowSmallBmpView.setBackgroundColor(mSensor_Light_Color);
                } else {
                    Bitmap bitmap = getCircleBitmap(mSensor_Light_Color);
                    mShowSmallBmpView.setImageBitmap(bitmap);
                }
                ViewGroup.LayoutParams cyanLayoutParams = mShowSmallBmpView.getLayoutParams();
                mShowSmallBmpView.setX(mSensor_Cyan_X);
                mShowSmallBmpView.setY(mSensor_Cyan_Y);
                cyanLayoutParams.width = mSensor_Cyan_Width;
                cyanLayoutParams.height = mSensor_Cyan_Height;
                mShowSmallBmpView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mShowSmallBmpView.setLayoutParams(cyanLayoutParams);
                mPopwindowLayout.setBackgroundColor(Color.BLACK);
            } else {
                // During circle testing the spot is hidden and only the black background remains;
                // the locator views keep whatever visibility they had.
                mShowSmallBmpView.setVisibility(View.GONE);
                mPopwindowLayout.setBackgroundColor(Color.BLACK);
            }
        } else if (state == STEP_COLLECT_WHITE_PIC) {
            // The white step hides the spot view only; locator visibility is left as it was.
            mShowSmallBmpView.setVisibility(View.GONE);
            mPopwindowLayout.setBackgroundColor(Color.WHITE);
        } else if (state == STEP_COLLECT_VERTICAL_LINE_PIC) {
            // The byte-image branches change only the image, not the position or size, so the view
            // keeps the placement set by the last step that moved it. Null data gives a null
            // bitmap and an empty view.
            mShowSmallBmpView.setVisibility(View.VISIBLE);
            Bitmap bitmap = createPic(data);
            mShowSmallBmpView.setImageBitmap(bitmap);
        } else if (state == STEP_COLLECT_SQUARE_PIC) {
            mShowSmallBmpView.setVisibility(View.VISIBLE);
            Bitmap bitmap = createPic(data);
            mShowSmallBmpView.setImageBitmap(bitmap);
        } else if (state == STEP_COLLECT_CROSS_PIC) {
            mShowSmallBmpView.setVisibility(View.VISIBLE);
            Bitmap bitmap = createPic(data);
            mShowSmallBmpView.setImageBitmap(bitmap);
        } else if (state == STEP_COLLECT_CIRCLE_PIC) {
            if (mIsBigSensor) {
                if (mIsWholeCirclePic) {
                    // Whole-circle mode shows the sensor_area drawable unscaled (CENTER) in the
                    // sensor rectangle; mSensor_Y is used as given, with no status bar adjustment.
                    mShowSmallBmpView.setVisibility(View.VISIBLE);
                    setCircleViewShowing(View.GONE);
                    mShowSmallBmpView.setImageResource(R.drawable.sensor_area);
                    ViewGroup.LayoutParams layoutParams = mShowSmallBmpView.getLayoutParams();
                    mShowSmallBmpView.setX(mSensor_X);
                    mShowSmallBmpView.setY(mSensor_Y);
                    layoutParams.width = mSensor_Width;
                    layoutParams.height = mSensor_Height;
                    mShowSmallBmpView.setScaleType(ImageView.ScaleType.CENTER);
                    mShowSmallBmpView.setLayoutParams(layoutParams);
                    mPopwindowLayout.setBackgroundColor(Color.BLACK);
                } else {
                    // Each of the four locator views goes to centers 0 to 3, so both center arrays
                    // must hold at least four entries.
                    mShowSmallBmpView.setVisibility(View.GONE);
                    setCircleViewShowing(View.VISIBLE);
                    setCircleImageViewInfo(mSensor0_Circle_View, mSensorCenterX, mSensorCenterY, 0);
                    setCircleImageViewInfo(mSensor1_Circle_View, mSensorCenterX, mSensorCenterY, 1);
                    setCircleImageViewInfo(mSensor2_Circle_View, mSensorCenterX, mSensorCenterY, 2);
                    setCircleImageViewInfo(mSensor3_Circle_View, mSensorCenterX, mSensorCenterY, 3);
                    mPopwindowLayout.setBackgroundColor(Color.BLACK);
                }
            } else {
                // Single-sensor mode hides every locator, then shows only view 0 at center 0.
                mShowSmallBmpView.setVisibility(View.GONE);
                setCircleViewShowing(View.GONE);
                mSensor0_Circle_View.setVisibility(View.VISIBLE);
                setCircleImageViewInfo(mSensor0_Circle_View, mSensorCenterX, mSensorCenterY, 0);
                mPopwindowLayout.setBackgroundColor(Color.BLACK);
            }
        } else if (state == STEP_COLLECT_CYAN_PIC) {
            // Same spot placement as the non-testing black step, but it is shown whatever
            // mIsCircleTesting says.
            mShowSmallBmpView.setImageBitmap(null);
            mShowSmallBmpView.setVisibility(View.VISIBLE);
            setCircleViewShowing(View.GONE);
            if (mIsBigSensor) {
                mShowSmallBmpView.setBackgroundColor(mSensor_Light_Color);
            } else {
                Bitmap bitmap = getCircleBitmap(mSensor_Light_Color);
                mShowSmallBmpView.setImageBitmap(bitmap);
            }
            ViewGroup.LayoutParams cyanLayoutParams = mShowSmallBmpView.getLayoutParams();
            mShowSmallBmpView.setX(mSensor_Cyan_X);
            mShowSmallBmpView.setY(mSensor_Cyan_Y);
            cyanLayoutParams.width = mSensor_Cyan_Width;
            cyanLayoutParams.height = mSensor_Cyan_Height;
            mShowSmallBmpView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mShowSmallBmpView.setLayoutParams(cyanLayoutParams);
            mPopwindowLayout.setBackgroundColor(Color.BLACK);
        } else if (state == STEP_COLLECT_VERTICAL_PIC
                   || state == STEP_COLLECT_VERTICAL_PIC_FIX
                    || state == STEP_COLLECT_HORIZONTAL_PIC
                    || state == STEP_COLLECT_HORIZONTAL_PIC_FIX) {
            mShowSmallBmpView.setVisibility(View.VISIBLE);
            Bitmap bitmap = createPic(data);
            mShowSmallBmpView.setImageBitmap(bitmap);
        }

        // The first call attaches the layout; later calls push the possibly changed params, such
        // as a new brightness.
        if (!mPopWindowShowed) {
            mWindowManager.addView(mPopwindowLayout, mPopWindowLayoutParams);
            mPopWindowShowed = true;
        } else {
            mWindowManager.updateViewLayout(mPopwindowLayout, mPopWindowLayoutParams);
        }
    }

    /**
     * Detaches the layout and clears the touch listener, so a later three-argument show, which
     * sets no listener, does not keep the old one. The window manager throws if the layout is not
     * attached, so callers can check isPopWindowShowed first.
     */
    public void removePicPopWindow() {
        Log.d(TAG, "removePicPopWindow is running");
        mWindowManager.removeView(mPopwindowLayout);
        mPopWindowShowed = false;
        removeTouchListener();
    }

    public boolean isPopWindowShowed() {
        return mPopWindowShowed;
    }

    public void setSensorAngle(int sensorAngle) {
        mSensorAngle = sensorAngle;
    }

    /**
     * Builds an opaque grayscale image from one byte per pixel, row by row, at mPicWidth by
     * mPicHeight, then rotates it by mSensorAngle. Returns null for null data.
     */
    private Bitmap createPic(byte[] data) {
        if (data == null) {
            return null;
        }
        int[] pixels = new int[data.length];

        Log.d(TAG, "length =" + data.length);

        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff maps the signed byte to 0..255; without it a byte such as -128
            // would sign-extend and spill into the alpha and other channels.
            int pix = data[i] & 0xff;
            // The gray value is copied into red, green and blue with full alpha, so 0x80 gives
            // 0xFF808080.
            pixels[i] = 0xFF000000 | (pix << 16) | (pix << 8) | pix;
        }
        Bitmap sensorBitmap = Bitmap.createBitmap(pixels, mPicWidth, mPicHeight,
                Bitmap.Config.ARGB_8888);


        Matrix matrix = new Matrix();
        Log.d(TAG, "set circle angle = " + mSensorAngle);
        matrix.setRotate(mSensorAngle);
        // createBitmap with a matrix sizes the result to the rotated bounds, so 90 or 270 degrees
        // swap width and height; the final true turns on filtering.
        Bitmap rotatedBitmap = Bitmap.createBitmap(sensorBitmap, 0, 0,
                mPicWidth, mPicHeight, matrix, true);

        return rotatedBitmap;
    }

    private void saveBmp(Bitmap bmp) {
        if (bmp == null)
            return;

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytePerPixel = 3;
        int rowSize = width * bytePerPixel + width % 4;
        int imageSize = rowSize * height;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(FILE_NAME);
            // "BM" signature
            writeWord(fos, 0x4D42);
            writeDword(fos, imageSize + 54);
            writeWord(fos, 0);
            writeWord(fos, 0);
            writeDword(fos, 54);
            writeDword(fos, 40);
            writeLong(fos, width);
            writeLong(fos, height);
            writeWord(fos, 1);
            writeWord(fos, 24);
            writeDword(fos, 0);
            writeDword(fos, 0);
            writeLong(fos, 0);
            writeLong(fos, 0);
            writeDword(fos, 0);
            writeDword(fos, 0);

            byte[] bytes = new byte[imageSize];
            int rowIndex = 0;
            int colIndex = 0;
            int rowStart = (height - 1) * rowSize;
            for (int y = 0; y < height; y++) {
                colIndex = 0;
                for (int x = 0; x < width; x++) {
                    int color = bmp.getPixel(x, y);
                    rowIndex = rowStart - y * rowSize + colIndex;
                    bytes[rowIndex] = (byte) Color.blue(color);
                    bytes[rowIndex + 1] = (byte) Color.green(color);
                    bytes[rowIndex + 2] = (byte) Color.red(color);
                    colIndex += 3;
                }
            }
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    protected void writeWord(FileOutputStream stream, int value) throws IOException {
        stream.write(new byte[]{});
    }

    protected void writeDword(FileOutputStream stream, long value) throws IOException {
        stream.write(new byte[]{});
    }

    protected void writeLong(FileOutputStream stream, long value) throws IOException {
        stream.write(new byte[]{});
    }

    private void saveBitmap(Bitmap bitmap) {
        File file = new File("/sdcard/", "sensorLocation.bmp");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.i(TAG, "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the framework's status_bar_height dimension by name and returns 0 when that id is
     * not found. Callers subtract it from screen Y values on phones that UtilTools does not report
     * as full-screen.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, "status bar height =" + result);
        return result;
    }

    /**
     * Maps a 0..255 level to the 0..1 window brightness by multiplying by about 1/255, so 255
     * gives 1.0 and 128 about 0.502. It is only stored in the params and takes effect at the next
     * add or update.
     */
    private void setWindowBrightness(int brightness) {
        Log.d(TAG, "setWindowBrightness brightness = " + brightness);
        float brightnessLevel;

        // scale 0..255 to 0..1
        brightnessLevel = brightness * 0.003921569f;

        // A zero level becomes 0.01, so brightness 0 yields 0.01 rather than 0. A negative input
        // stays negative, which the window manager treats as no brightness override.
        if (brightnessLevel > -0.0000001f && brightnessLevel < 0.0000001f) {
            brightnessLevel = 0.01f;
            Log.d(TAG, "setWindowBrightness brightnessLevel = " + brightnessLevel);
        }
        mPopWindowLayoutParams.screenBrightness = brightnessLevel;
        Log.d(TAG, "setWindowBrightness screenBrightness = " + mPopWindowLayoutParams.screenBrightness);
    }

    private void setTouchListener(View.OnTouchListener listener) {
        if (null != mPopwindowLayout) {
            mPopwindowLayout.setOnTouchListener(listener);
        }
    }

    private void removeTouchListener() {
        if (null != mPopwindowLayout) {
            mPopwindowLayout.setOnTouchListener(null);
        }
    }

    /**
     * Shows the text over the current pattern; it stays visible across steps until
     * hidePressRubberTipHint.
     */
    public void showPressRubberTipHint(String showHint) {
        if (mShowHintView != null) {
            Log.d(TAG, "showPressRubberTipHint : " + showHint);
            mShowHintView.setVisibility(View.VISIBLE);
            mShowHintView.setText(showHint);
        }
    }

    public void hidePressRubberTipHint() {
        if (mShowHintView != null) {
            mShowHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before any byte-image step; createPic uses these values as the bitmap size.
     */
    public void setPicWidthAndHeight(int width, int height) {
        mPicWidth = width;
        mPicHeight = height;
    }

    /**
     * Stores the raw coordinates used by the whole-circle step; the log adds the status bar
     * height, but the stored Y does not include it.
     */
    public void setSensorCoordinate(int sensor_X, int sensor_Y) {
        mSensor_X = sensor_X;
        mSensor_Y = sensor_Y;
        Log.d(TAG, "setSensorCoordinate : mSensor_X = " + mSensor_X + ", mSensor_Y = " + (mSensor_Y + getStatusBarHeight()));
    }

    public void setSensorWidthAndHeight(int sensor_Width, int sensor_Height) {
        mSensor_Width = sensor_Width;
        mSensor_Height = sensor_Height;
        Log.d(TAG, "setSensorWidthAndHeight : mSensor_Width =" + mSensor_Width + ", mSensor_Height =" + mSensor_Height);
    }

    public void hideSmallBmpView(int step) {
        mShowSmallBmpView.setVisibility(View.GONE);
    }

    public void setCircleTesting(boolean isCircleTesting) {
        mIsCircleTesting = isCircleTesting;
        Log.d(TAG, "setCircleTesting : mIsCircleTesting =" + mIsCircleTesting);
    }

    /**
     * Derives the light-spot rectangle and color from the config; a null config leaves every field
     * as it was and only logs. For more than one sensor it reads mSensorCenterX[0] and [3] and
     * mSensorCenterY[0], so setCirclePicInfo must already have loaded at least four centers.
     * Single-sensor configs load the centers here.
     */
    public void setCyanPicInfo(GFDelmarConfig config) {
        if (config != null) {
            if (config.mSensorNum == 1) {
                mIsBigSensor = false;
            } else {
                mIsBigSensor = true;
            }
            if (mIsBigSensor) {
                mSensor_Cyan_Width = config.mBindingSensorWidth;
                mSensor_Cyan_Height = config.mBindingSensorHeight;
                // Centered midway between sensors 0 and 3: centers 300 and 700 with a 200 px width
                // give 300 + 200 - 100 = 400.
                mSensor_Cyan_X = mSensorCenterX[0] + (mSensorCenterX[3] - mSensorCenterX[0]) / 2 - mSensor_Cyan_Width / 2;
                // Centered on sensor 0: center 1800 and height 200, with an 80 px status bar on a
                // non-full-screen phone, give 1800 - 100 - 80 = 1620.
                mSensor_Cyan_Y = UtilTools.isFullScreenPhone() ? mSensorCenterY[0] - mSensor_Cyan_Height / 2 : mSensorCenterY[0] - mSensor_Cyan_Height / 2 - getStatusBarHeight();
            } else {
                mSensorCenterX = config.mSensorCenterX;
                mSensorCenterY = config.mSensorCenterY;
                // COMPLEX_UNIT_MM uses the display's xdpi: a 2 mm radius at 400 xdpi is about 31.5
                // px, truncated to 31, so the spot is 62 px square with X at center 0 minus 31.
                mCyan_Circle_Radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                        config.mLightAreaRadius, mContext.getResources().getDisplayMetrics());
                mSensor_Cyan_Width = mCyan_Circle_Radius * 2;
                mSensor_Cyan_Height = mCyan_Circle_Radius  * 2;
                mSensor_Cyan_X = mSensorCenterX[0] - mCyan_Circle_Radius;
                mSensor_Cyan_Y = UtilTools.isFullScreenPhone() ? mSensorCenterY[0] - mCyan_Circle_Radius : mSensorCenterY[0] - mCyan_Circle_Radius - getStatusBarHeight();
            }
            mSensor_Light_Color = config.mSensorLightColor;
        }
        Log.d(TAG, mIsBigSensor + ", mSensor_Light_Color =" + mSensor_Light_Color);
        Log.d(TAG, "mSensor_Cyan_X =" + mSensor_Cyan_X + ", mSensor_Cyan_Y =" + mSensor_Cyan_Y);
        Log.d(TAG, "mSensor_Cyan_Width = " + mSensor_Cyan_Width + ", mSensor_Cyan_Height = " + mSensor_Cyan_Height);
    }

    /**
     * Loads the sensor centers unless whole-circle mode is on, then logs the first mSensorNum
     * entries, so each array must hold at least that many.
     */
    public void setCirclePicInfo(GFDelmarConfig config) {
        if (!mIsWholeCirclePic && config != null) {
            mSensorCenterX = config.mSensorCenterX;
            mSensorCenterY = config.mSensorCenterY;
            for (int i = 0; i < config.mSensorNum; i++) {
                Log.d(TAG, "index =" + i + mSensorCenterX[i]);
                Log.d(TAG, "index =" + i + mSensorCenterY[i]);
            }
        }
    }

    /**
     * Sets one visibility on all four locator views; the single-sensor circle step shows view 0
     * again afterwards.
     */
    private void setCircleViewShowing(int visibility) {
        mSensor0_Circle_View.setVisibility(visibility);
        mSensor1_Circle_View.setVisibility(visibility);
        mSensor2_Circle_View.setVisibility(visibility);
        mSensor3_Circle_View.setVisibility(visibility);
    }

    /**
     * Decodes a fixed external-storage image; the result is null when the file is missing or
     * cannot be decoded.
     */
    private Bitmap createBitmapByFile() {
        Bitmap bitmap = null;
        try {
            final String LOCATION_CIRCLE_FILE_PATH = "/sdcard/sensor_location_circle.bmp";
            Log.d(TAG, "location circle path:" + LOCATION_CIRCLE_FILE_PATH);
            File file = new File(LOCATION_CIRCLE_FILE_PATH);
            bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Centers a 100 by 200 box on the indexed sensor center: center (540, 1800) gives x 490 and y
     * 1700, then 1620 with an 80 px status bar on a non-full-screen phone. CENTER shows the
     * drawable unscaled in that box.
     */
    private void setCircleImageViewInfo(ImageView imageView, int[] sensorCenterX, int[] sensorCenterY, int sensorIndex) {
        int x;
        int y;
        x = sensorCenterX[sensorIndex] - LOCATION_CIRCLE_PIC_WIDTH / 2;
        y = sensorCenterY[sensorIndex] - LOCATION_CIRCLE_PIC_HEIGHT / 2;

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        imageView.setX(x);
        imageView.setY(UtilTools.isFullScreenPhone() ? y : y - getStatusBarHeight());
        layoutParams.width = LOCATION_CIRCLE_PIC_WIDTH;
        layoutParams.height = LOCATION_CIRCLE_PIC_HEIGHT;
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(layoutParams);
        Log.d(TAG, "sensor_" + sensorIndex + "" + x + "" + (UtilTools.isFullScreenPhone() ? y : y - getStatusBarHeight()));
    }

    /**
     * Collects the integer found after the first colon of each line; a missing file yields an
     * empty list. A line with no colon or with a non-numeric value throws an unchecked exception
     * that these catches do not handle.
     */
    private ArrayList<Integer> readFileInfo() {
        final String CYAN_INFO_FILE_PATH = "/sdcard/cyan_info.txt";
        Log.d(TAG, "cyan info path:" + CYAN_INFO_FILE_PATH);
        ArrayList<Integer> values = new ArrayList<>();
        File file = new File(CYAN_INFO_FILE_PATH);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String str = null;
            while ((str = br.readLine()) != null) {
                values.add(Integer.parseInt(str.split(":")[1]));
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < values.size(); i++) {
            Log.d(TAG, "info[" + i + "] =" + values.get(i));
        }
        return values;
    }

    /**
     * Fills a circle of radius 95 centered at (95, 95), which exactly spans the 190 px transparent
     * square and leaves its corners transparent.
     */
    private Bitmap getCircleBitmap(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(190, 190, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(color);
        canvas.drawCircle(95, 95, 95, paint);
        return bitmap;
    }
}

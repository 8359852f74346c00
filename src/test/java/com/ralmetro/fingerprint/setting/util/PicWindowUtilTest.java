/*
 * Drives PicWindowUtil on a real Activity and inspects what it adds to the activity's window
 * manager through Robolectric's shadow. Each test gives a GFDelmarConfig to setCyanPicInfo or
 * setCirclePicInfo, then calls showPicPopWindow for successive collection steps. It checks that
 * the one full-screen PopwindowLayout is reused and that its views are moved, recoloured or hidden
 * for each step. Key and touch events sent to that window must reach the listeners passed in.
 */
package com.ralmetro.fingerprint.setting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.setting.R;
import com.ralmetro.fingerprint.setting.RalmetroFingerprintApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicWindowUtilTest {
    /**
     * Circle view ids indexed by sensor number, so circle i can be checked against sensor i's
     * centre.
     */
    private static final int[] CIRCLES = {R.id.sensor0_circle_area, R.id.sensor1_circle_area,
            R.id.sensor2_circle_area, R.id.sensor3_circle_area};
    private Activity mActivity;
    private ShadowWindowManagerImpl mWindows;
    private PicWindowUtil mUtil;
    /**
     * Collects every key event the window forwards through mKeyListener, which each
     * showPicPopWindow call is given.
     */
    private final List<KeyEvent> mKeys = new ArrayList<>();
    private final PopwindowLayout.DispatchKeyEventListener mKeyListener = event -> mKeys.add(event);

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its decor view is
        // already registered with the window manager; window() relies on that to tell the decor
        // view from the picture window.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mWindows = Shadow.extract(mActivity.getSystemService(Context.WINDOW_SERVICE));
        mUtil = new PicWindowUtil(mActivity,
                (RalmetroFingerprintApplication) mActivity.getApplication());
    }

    /** The picture window's view, or null when none is added. */
    private PopwindowLayout window() {
        // Runs whatever is posted to the main looper, so window adds and removes queued by
        // PicWindowUtil are applied before the views are listed.
        shadowOf(Looper.getMainLooper()).idle();
        PopwindowLayout found = null;
        for (View view : mWindows.getViews()) {
            if (view != mActivity.getWindow().getDecorView()) {
                // A second non-decor view fails here, so at most one picture window may exist at a
                // time.
                assertNull("one picture window", found);
                found = (PopwindowLayout) view;
            }
        }
        return found;
    }

    private static int background(View view) {
        // Assumes a ColorDrawable background; any other background fails the test with a
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Position comes from getX/getY with zero tolerance, and size from the layout params, which
     * are the values the code under test sets rather than a measured size.
     */
    private static void assertPlaced(View view, int x, int y, int width, int height) {
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(x, view.getX(), 0f);
        assertEquals(y, view.getY(), 0f);
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(height, view.getLayoutParams().height);
    }

    @Test
    public void showsEachCollectionStepInOneFullScreenWindow() {
        GFDelmarConfig config = new GFDelmarConfig();
        config.mSensorLightColor = 0xFF00FFFF;
        config.mSensorCenterX[0] = 500;
        config.mSensorCenterY[0] = 1700;
        mUtil.setCyanPicInfo(config);
        boolean[] touched = {false};
        // Uses the five-argument overload; the touch listener at the end flips touched[0] so the
        // later dispatched press can be verified.
        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_BLACK_PIC, mKeyListener, null, 0,
                (view, event) -> touched[0] = true);

        PopwindowLayout window = window();
        assertTrue(window.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(0.01f, params.screenBrightness, 1e-6f);
        assertEquals(0xFF000000, background(window));
        ImageView small = window.findViewById(R.id.showsmallbmp);
        // the light area's 7.5 mm at 160 dpi: a radius of 47 px
        assertPlaced(small, 500 - 47, 1700 - 47, 94, 94);
        assertTrue(small.getDrawable() instanceof BitmapDrawable);

        // The three-argument overload must not add a new window; assertSame below shows the same
        // layout is reused across steps.
        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_WHITE_PIC, mKeyListener, null);
        assertSame(window, window());
        assertEquals(0xFFFFFFFF, background(window));
        assertEquals(View.GONE, small.getVisibility());

        // Read as a 4×2 grey picture: the pixel at column x, row y comes from data[y * 4 + x], so
        // (3, 0) is 0x40 and (3, 1) is 0x80, repeated in R, G and B at full alpha.
        byte[] data = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80};
        mUtil.setPicWidthAndHeight(4, 2);
        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_VERTICAL_LINE_PIC, mKeyListener, data);
        Bitmap picture = ((BitmapDrawable) small.getDrawable()).getBitmap();
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(4, picture.getWidth());
        assertEquals(0xFF404040, picture.getPixel(3, 0));
        assertEquals(0xFF808080, picture.getPixel(3, 1));
        // With a sensor angle of 90 the same 4×2 data comes out 2 wide and 4 tall, a quarter turn.
        mUtil.setSensorAngle(90);
        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_HORIZONTAL_PIC, mKeyListener, data);
        picture = ((BitmapDrawable) small.getDrawable()).getBitmap();
        assertEquals(2, picture.getWidth());
        assertEquals(4, picture.getHeight());

        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_CIRCLE_PIC, mKeyListener, null);
        // Sensor 0's circle is a 100×200 view centred on (500, 1700), so its top-left is (450,
        // 1600); the second circle stays hidden with this config.
        assertPlaced(window.findViewById(CIRCLES[0]), 500 - 50, 1700 - 100, 100, 200);
        assertEquals(View.GONE, window.findViewById(CIRCLES[1]).getVisibility());

        // assertSame below shows the window passes the very KeyEvent object to mKeyListener,
        // unchanged.
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        window.dispatchKeyEvent(key);
        assertEquals(1, mKeys.size());
        assertSame(key, mKeys.get(0));
        MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        window.dispatchTouchEvent(press);
        assertTrue(touched[0]);

        // After removal only the decor view is left, so window() returns null and
        // isPopWindowShowed reports false.
        mUtil.removePicPopWindow();
        assertNull(window());
        assertFalse(mUtil.isPopWindowShowed());
    }

    @Test
    public void placesTheCyanAreaTheCirclesAndTheHintForSeveralSensors() {
        GFDelmarConfig config = new GFDelmarConfig();
        // Four sensors in two rows of two: x 100 and 300 on the top row, 100 and 700 on the
        // bottom, with a 400×300 binding area.
        config.mSensorNum = 4;
        config.mSensorCenterX = new int[]{100, 300, 100, 700};
        config.mSensorCenterY = new int[]{1500, 1500, 1900, 1900};
        config.mBindingSensorWidth = 400;
        config.mBindingSensorHeight = 300;
        config.mSensorLightColor = 0xFF00FFFF;
        mUtil.setCirclePicInfo(config);
        mUtil.setCyanPicInfo(config);

        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_CYAN_PIC, mKeyListener, null);
        PopwindowLayout window = window();
        ImageView small = window.findViewById(R.id.showsmallbmp);
        // The cyan area is centred on the midpoint of the extreme x values: 100 + 600 / 2 = 400,
        // less half the width 200, gives x 200. Its y is sensor 0's 1500 less half the height 150,
        // which is 1350.
        assertPlaced(small, 100 + (700 - 100) / 2 - 200, 1500 - 150, 400, 300);
        // The small view takes the config's light colour as its background.
        assertEquals(0xFF00FFFF, background(small));

        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_CIRCLE_PIC, mKeyListener, null);
        assertEquals(View.GONE, small.getVisibility());
        // Each circle i is centred on sensor i, with its top-left at the centre minus (50, 100).
        for (int i = 0; i < 4; i++) {
            assertPlaced(window.findViewById(CIRCLES[i]), config.mSensorCenterX[i] - 50,
                    config.mSensorCenterY[i] - 100, 100, 200);
        }

        // With mIsWholeCirclePic set directly, the circle step instead shows the small view as the
        // sensor_area drawable. That view takes the coordinates and size given, and the per-sensor
        // circles are hidden.
        mUtil.mIsWholeCirclePic = true;
        mUtil.setSensorCoordinate(10, 20);
        mUtil.setSensorWidthAndHeight(300, 250);
        mUtil.showPicPopWindow(PicWindowUtil.STEP_COLLECT_CIRCLE_PIC, mKeyListener, null);
        assertPlaced(small, 10, 20, 300, 250);
        assertEquals(R.drawable.sensor_area, shadowOf(small.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, window.findViewById(CIRCLES[0]).getVisibility());

        TextView hint = window.findViewById(R.id.showHint);
        // Showing the hint makes the text view visible with the given text; hiding it sets it to
        // GONE.
        mUtil.showPressRubberTipHint("Press the rubber");
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Press the rubber", hint.getText().toString());
        mUtil.hidePressRubberTipHint();
        assertEquals(View.GONE, hint.getVisibility());
    }
}

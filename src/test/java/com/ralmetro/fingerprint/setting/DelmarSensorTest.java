/*
 * Drives DelmarSensor inside a Robolectric activity and checks the overlay window it adds: its
 * place and size in the window layout params, the views inside it, and what it saves to the
 * "settings" preferences. Each test builds a fresh sensor through newSensor, whose listeners log
 * every reported area as an "x,y wxh" string and every finger press as "down" or "up", so
 * assertions can read the callbacks in order. The helpers find the overlay as the single window
 * view other than the activity's decor view, and they idle the main looper first, so posted adds,
 * removes and touch work have already run. Several expected numbers build on the area the sensor
 * starts with when nothing is saved: 170 by 170 with its corner at 311,934.
 */
package com.ralmetro.fingerprint.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelmarSensorTest {
    private Activity mActivity;
    /**
     * Shadow of the activity's window manager, whose view list is the only way the tests see which
     * windows are attached.
     */
    private ShadowWindowManagerImpl mWindows;
    /**
     * Opened under the same name and mode the sensor reads, so values put here before newSensor
     * act as a saved area.
     */
    private SharedPreferences mSettings;
    /**
     * Filled by the finger listener, one "down" or "up" per callback, in call order.
     */
    private final List<String> mFinger = new ArrayList<>();
    /**
     * Filled by the area listener, which keeps only position and size and drops the lock flag and
     * aspect numbers.
     */
    private final List<String> mAreas = new ArrayList<>();
    /**
     * Order matches the sensor index in the config arrays, so CIRCLES[i] is drawn for
     * mSensorCenterX[i] and mSensorCenterY[i].
     */
    private static final int[] CIRCLES = {R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4};

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mWindows = Shadow.extract(mActivity.getSystemService(Context.WINDOW_SERVICE));
        mSettings = mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private DelmarSensor newSensor() {
        return new DelmarSensor(mActivity,
                (x, y, width, height, lock, aspectWidth, aspectHeight) ->
                        mAreas.add(x + "," + y + " " + width + "x" + height),
                new DelmarSensor.OnFingerTouchListener() {
                    @Override
                    public void onFingerDown() {
                        mFinger.add("down");
                    }

                    @Override
                    public void onFingerUp() {
                        mFinger.add("up");
                    }
                });
    }

    /** The overlay window's view, or null when none is added. */
    private View overlay() {
        // Window adds and removes may be posted, so the looper runs them before the view list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View found = null;
        for (View view : mWindows.getViews()) {
            if (view != mActivity.getWindow().getDecorView()) {
                // More than one extra window fails the test here instead of silently returning one
                // of them.
                assertNull("one overlay window", found);
                found = view;
            }
        }
        return found;
    }

    private WindowManager.LayoutParams window() {
        // Presupposes a shown overlay; with none attached, overlay returns null and this throws.
        return (WindowManager.LayoutParams) overlay().getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all zero; only the action and coordinates
        // matter to the sensor.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // The event goes to the overlay's root view, as a real touch would, so its touch listener
        // sees it.
        overlay().dispatchTouchEvent(event);
        event.recycle();
        // Lets anything the touch posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressAndRelease() {
        // One press and release at a fixed point, which logs "down" then "up" whenever the active
        // mode reports the finger.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
    }

    private int background(int id) {
        // Fails with a ClassCastException if the view's background is not a plain colour, so every
        // caller expects a colour.
        return ((ColorDrawable) overlay().findViewById(id).getBackground()).getColor();
    }

    private int visibility(int id) {
        return overlay().findViewById(id).getVisibility();
    }

    private static GFDelmarConfig sensors(int[] centerX, int[] centerY, float[] angles) {
        // The arrays are stored, not copied, so callers that reuse one array across configs clone
        // it first.
        GFDelmarConfig config = new GFDelmarConfig();
        config.mSensorNum = centerX.length;
        config.mSensorCenterX = centerX;
        config.mSensorCenterY = centerY;
        config.mSensorRotateAngle = angles;
        return config;
    }

    @Test
    public void restoresTheSavedAreaAndShowsAndHidesTheWindow() {
        // Preloaded before the sensor is built, so the constructor is what restores the area.
        mSettings.edit().putInt("sensor_x", 100).putInt("sensor_y", 200).commit();
        DelmarSensor sensor = newSensor();
        assertNull(overlay());

        sensor.showSensor(true);
        // Showing twice must still leave a single overlay, which overlay() checks.
        sensor.showSensor(true);
        assertTrue(overlay().isAttachedToWindow());
        assertEquals(100, window().x);
        assertEquals(200, window().y);
        sensor.showSensor(false);
        assertNull(overlay());

        // setSensorVisible adds and removes the same overlay window as showSensor.
        sensor.setSensorVisible(true);
        assertNotNull(overlay());
        sensor.setSensorVisible(false);
        assertNull(overlay());
    }

    @Test
    public void findSensorDragsTheAreaNeverPastZeroAndSavesItOnRelease() {
        DelmarSensor sensor = newSensor();
        sensor.findSensor();
        assertEquals(View.VISIBLE, visibility(R.id.find_sensor_view));

        // From the default corner 311,934, a move of +10,-20 puts the window at 321,914.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 60, 30);
        assertEquals(321, window().x);
        assertEquals(914, window().y);
        // x 311 - 450 would be negative and is held at 0, while y moves only -10 from 934 to 924;
        // the next move also pulls y below 0, which is held at 0.
        touch(MotionEvent.ACTION_MOVE, -400, 40);
        touch(MotionEvent.ACTION_MOVE, -400, -1000);
        assertEquals(0, window().x);
        assertEquals(0, window().y);
        // Each move reports its area at once, but nothing is saved until the finger is lifted.
        assertEquals(Arrays.asList("321,914 170x170", "0,924 170x170", "0,0 170x170"), mAreas);
        assertFalse(mSettings.contains("sensor_x"));

        // Release stores the last clamped area together with the width and the default aspect
        // width of 10.
        touch(MotionEvent.ACTION_UP, -400, -1000);
        assertEquals(0, mSettings.getInt("sensor_x", -1));
        assertEquals(0, mSettings.getInt("sensor_y", -1));
        assertEquals(170, mSettings.getInt("sensor_width", -1));
        assertEquals(10, mSettings.getInt("aspect_ratio_width", -1));

        sensor.stopFindSensor();
        assertNull(overlay());
    }

    @Test
    public void setSensorAreaAppliesAndSavesTheAreaWithItsRotation() {
        DelmarSensor sensor = newSensor();
        sensor.showSensor(true);
        // Arguments are x, y, width, height, lock flag, aspect width, aspect height and rotation
        // in degrees.
        sensor.setSensorArea(40, 50, 120, 130, true, 4, 3, 90f);

        assertEquals(40, window().x);
        assertEquals(50, window().y);
        assertEquals(120, window().width);
        assertEquals(130, window().height);
        // The rotation goes on the overlay's root view, while the size also goes on the inner
        // sensor_area view.
        assertEquals(90f, overlay().getRotation(), 0f);
        assertEquals(120, overlay().findViewById(R.id.sensor_area).getLayoutParams().width);
        assertEquals(130, mSettings.getInt("sensor_height", -1));
        assertTrue(mSettings.getBoolean("lock_aspect_ratio", false));
        assertEquals(3, mSettings.getInt("aspect_ratio_height", -1));
        assertEquals(90f, mSettings.getFloat("sensor_rotate_angle", -1), 0f);
    }

    @Test
    public void brightnessMapsLevelsOntoTheWindowWithZeroAsOnePercent() {
        DelmarSensor sensor = newSensor();
        sensor.showSensor(true);
        // Levels run from 0 to 255 and become level / 255, so 51 gives 0.2 and 255 gives 1; level
        // 0 is raised to 0.01 rather than left at zero.
        sensor.adjustScreenBrightness(0);
        assertEquals(0.01f, window().screenBrightness, 1e-6f);
        sensor.adjustScreenBrightness(51);
        assertEquals(0.2f, window().screenBrightness, 1e-6f);
        sensor.adjustScreenBrightness(255);
        assertEquals(1f, window().screenBrightness, 1e-6f);

        // With false the window takes the system brightness setting, 102 / 255 = 0.4; with true it
        // goes to full brightness.
        Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        sensor.setScreenBrightness(false);
        assertEquals(0.4f, window().screenBrightness, 1e-6f);
        sensor.setScreenBrightness(true);
        assertEquals(1f, window().screenBrightness, 0f);
    }

    @Test
    public void calibrationAndCaptureModesShowTheOverlayAndReportTheFinger() {
        DelmarSensor sensor = newSensor();
        // Colours are given with alpha 0, and the overlay paints them fully opaque, so 0x00FF0000
        // shows as 0xFFFF0000.
        sensor.setSensorAreaBackgroundColor(0x00FF0000);

        sensor.capture();
        ImageView animator = overlay().findViewById(R.id.fingerprint_animator);
        // In capture mode the animator shows an animated vector picture that hides while the
        // finger is down and comes back on release.
        assertTrue(animator.getDrawable() instanceof AnimatedVectorDrawable);
        assertEquals(View.VISIBLE, animator.getVisibility());
        assertEquals(170, window().width);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(View.GONE, animator.getVisibility());
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.VISIBLE, animator.getVisibility());
        sensor.stopCapture();
        assertNull(overlay());

        sensor.manualCalibrate();
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // In manual calibration only a pressed finger lights the area; release clears it to
        // transparent.
        assertEquals(0xFFFF0000, background(R.id.sensor_area));
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(0, background(R.id.sensor_area));
        sensor.cancelCalibrate();
        assertNull(overlay());

        sensor.preCalibrateDelmar(false);
        // preCalibrateDelmar(false) lights the area at once, without waiting for a touch.
        assertEquals(0xFFFF0000, background(R.id.sensor_area));
        pressAndRelease();
        // After this call the second press and release below should no longer reach the finger
        // listener.
        sensor.cancelCalibrateTouchListener();
        pressAndRelease();
        sensor.showSensor(false);

        sensor.PreRubberCalibrate();
        assertEquals(0xFFFF0000, background(R.id.sensor_area));
        sensor.setSensorAreaBackgroundColor(0x0000FF00);
        // RubberCalibrate picks up the colour set after PreRubberCalibrate, and cancelling
        // repaints with the latest colour again.
        sensor.RubberCalibrate();
        assertEquals(0xFF00FF00, background(R.id.sensor_area));
        pressAndRelease();
        sensor.setSensorAreaBackgroundColor(0x000000FF);
        sensor.cancelRubberCalibrate();
        assertEquals(0xFF0000FF, background(R.id.sensor_area));
        sensor.autoCalibrate(1);
        pressAndRelease();
        // After a press and release in auto calibration the overlay is still attached.
        assertNotNull(overlay());
        sensor.showSensor(false);

        sensor.setSensorAreaBackgroundColor(0x00FF0000);
        // No cyan light config is set on this sensor, and the light area stays hidden in product
        // test.
        sensor.startProductTest();
        assertEquals(0xFFFF0000, background(R.id.sensor_area));
        assertEquals(View.GONE, visibility(R.id.sensor_light_area));
        // Six down-up pairs are dispatched in this test and four are logged, so two of them reach
        // no finger listener.
        assertEquals(Arrays.asList("down", "up", "down", "up", "down", "up", "down", "up"),
                mFinger);
    }

    @Test
    public void cyanLightPlacesOneSensorByItsCentreAndSeveralByTheirAverage() {
        DelmarSensor sensor = newSensor();
        // One sensor centred at 540,1800 with no rotation.
        GFDelmarConfig one = sensors(new int[]{540}, new int[]{1800}, new float[]{0});
        one.mSensorLightColor = 0xFF00FFFF;
        sensor.setCyanPicInfo(one);
        sensor.startProductTest();
        // At the default density the window is 200 by 200 around the centre: 540 - 100 = 440 and
        // 1800 - 100 = 1700.
        assertEquals(440, window().x);
        assertEquals(1700, window().y);
        assertEquals(200, window().width);
        assertEquals(200, window().height);
        View light = overlay().findViewById(R.id.sensor_light_area);
        assertEquals(View.VISIBLE, light.getVisibility());
        Canvas canvas = new Canvas();
        light.draw(canvas);
        // The light is one circle filling its 200 by 200 view, centre 100,100 and radius 100,
        // painted in mSensorLightColor.
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(100f, circle.centerX, 0f);
        assertEquals(100f, circle.centerY, 0f);
        assertEquals(100f, circle.radius, 0f);
        assertEquals(0xFF00FFFF, circle.paint.getColor());
        sensor.stopProductTest();
        assertEquals(View.GONE, light.getVisibility());

        // The same config gives a different place and size once the display qualifiers change, so
        // these come from the display metrics at the time of the call.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        sensor.setCyanPicInfo(one);
        sensor.startProductTest();
        assertEquals(586, window().x);
        assertEquals(2346, window().y);
        assertEquals(268, window().width);

        // Four sensors average to 500,1800; the window is centred there with half sizes 407 / 2 =
        // 203 and 329 / 2 = 164, and in this case the status bar height is also taken off y.
        sensor.setCyanPicInfo(sensors(new int[]{400, 600, 400, 600},
                new int[]{1700, 1700, 1900, 1900}, new float[4]));
        sensor.startProductTest();
        assertEquals(500 - 203, window().x);
        assertEquals(1800 - 164 - sensor.getStatusBarHeight(), window().y);
        assertEquals(407, window().width);
        assertEquals(329, window().height);
    }

    @Test
    public void locationCirclesTakeTheirPlaceAndPictureByChipAndOpticalType() {
        DelmarSensor sensor = newSensor();
        GFDelmarConfig config = sensors(new int[]{400, 600, 400, 600},
                new int[]{1700, 1700, 1900, 1900}, new float[]{0, 10, 20, 30});
        GFConfig base = new GFConfig();
        sensor.showSensor(true);
        // Chip type 259 picks the g7 picture, 2 the g6 one, 3 with optical type 14 the g6 one at
        // double width, and 1 with optical type 14 the plain circle at normal width.
        int[][] cases = {
                // chip type, optical type, picture, width
                {259, 0, R.drawable.sensor_location_circle_g7, 100},
                {2, 0, R.drawable.sensor_location_circle_g6, 100},
                {3, 14, R.drawable.sensor_location_circle_g6, 200},
                {1, 14, R.drawable.sensor_location_circle, 100},
        };
        for (int[] c : cases) {
            base.mChipType = c[0];
            config.mOpticalType = c[1];
            sensor.setCirclePicInfo(config, base);
            for (int i = 0; i < 4; i++) {
                ImageView circle = overlay().findViewById(CIRCLES[i]);
                assertEquals(c[2], shadowOf(circle.getDrawable()).getCreatedFromResId());
                assertEquals(c[3], circle.getLayoutParams().width);
                assertEquals(200, circle.getLayoutParams().height);
                // Circle places are relative to the overlay at 311,934; for circle 0 at width 100,
                // x is 400 - 50 - 311 = 39 and y is 1700 - 100 - 934 = 666.
                assertEquals(config.mSensorCenterX[i] - c[3] / 2 - 311, circle.getX(), 0f);
                assertEquals(config.mSensorCenterY[i] - 100 - 934, circle.getY(), 0f);
                assertEquals(config.mSensorRotateAngle[i], circle.getRotation(), 0f);
            }
        }
    }

    @Test
    public void opticalType5PushesEachCircleTowardTheSideItsAngleFaces() {
        DelmarSensor sensor = newSensor();
        GFConfig base = new GFConfig();
        float[][] angles = {{360, 90, 180, -90}, {45, 135, 225, 315}};
        // up, right, down, left by 30
        int[][] shift = {{0, -30}, {30, 0}, {0, 30}, {-30, 0}};
        for (float[] set : angles) {
            GFDelmarConfig config = sensors(new int[]{400, 600, 400, 600},
                    new int[]{1700, 1700, 1900, 1900}, set.clone());
            config.mOpticalType = 5;
            // Optical type 5 moves each circle 30 pixels toward the side its angle faces; 360 and
            // 45 count as up, 90 and 135 as right, 180 and 225 as down, -90 and 315 as left.
            config.mLocationCircleCenterOffset = 30;
            sensor.setCirclePicInfo(config, base);
            sensor.showSensor(true);
            for (int i = 0; i < 4; i++) {
                ImageView circle = overlay().findViewById(CIRCLES[i]);
                // For circle 1 at angle 90, x is 600 - 50 - 311 + 30 = 269.
                assertEquals(config.mSensorCenterX[i] - 50 - 311 + shift[i][0], circle.getX(), 0f);
                assertEquals(config.mSensorCenterY[i] - 100 - 934 + shift[i][1], circle.getY(), 0f);
            }
        }
        ImageView left = overlay().findViewById(CIRCLES[3]);
        // The shift does not change the circle's own rotation, which stays at the given 315.
        assertEquals(315f, left.getRotation(), 0f);
    }

    @Test
    public void sensorBackgroundsColourAndSop2Area() {
        DelmarSensor sensor = newSensor();
        sensor.setCyanPicInfo(sensors(new int[]{540}, new int[]{1800}, new float[]{0}));
        sensor.setSensorAreaBackgroundColor(0x000000FF);

        // The colour type paints the area with the opaque colour and hides the light area.
        sensor.setSensorBG(DelmarSensor.SENSOR_BACKGROUND_TYPE_COLOR);
        assertNotNull(overlay());
        assertEquals(0xFF0000FF, background(R.id.sensor_area));
        assertEquals(View.GONE, visibility(R.id.sensor_light_area));
        sensor.setSensorBG(DelmarSensor.SENSOR_BACKGROUND_TYPE_IMAGE_BLACK);
        assertEquals(0xFF000000, background(R.id.sensor_area));
        sensor.setSensorBG(DelmarSensor.SENSOR_BACKGROUND_TYPE_SENSOR_LIGHT);
        assertEquals(0, background(R.id.sensor_area));
        assertEquals(View.VISIBLE, visibility(R.id.sensor_light_area));
        // With the LHBM flag on, the light area stays laid out but invisible, unless the chart
        // rubber test flag is also on.
        sensor.setIsLhbm(true);
        sensor.setSensorBG(DelmarSensor.SENSOR_BACKGROUND_TYPE_SENSOR_LIGHT);
        assertEquals(View.INVISIBLE, visibility(R.id.sensor_light_area));
        sensor.setIsChartRubberTest(true);
        sensor.setSensorBG(DelmarSensor.SENSOR_BACKGROUND_TYPE_SENSOR_LIGHT);
        assertEquals(View.VISIBLE, visibility(R.id.sensor_light_area));
        // The circle type shows only the first location circle here, since the cyan config holds
        // one sensor.
        sensor.setSensorBG(DelmarSensor.SENSOR_BACKGROUND_TYPE_IMAGE_CIRCLE);
        assertEquals(View.GONE, visibility(R.id.sensor_light_area));
        assertEquals(View.VISIBLE, visibility(CIRCLES[0]));
        assertEquals(View.GONE, visibility(CIRCLES[1]));

        // Any non-zero colour is made fully opaque, 0x80FF0000 becoming 0xFFFF0000, while zero
        // stays transparent.
        sensor.setSensorBGColor(0x80FF0000);
        assertEquals(0xFFFF0000, background(R.id.sensor_area));
        sensor.setSensorBGColor(0);
        assertEquals(0, background(R.id.sensor_area));

        // The SOP2 area is 43 by 53 millimetres turned into pixels with the display metrics,
        // centred at 539,1802 and filled white.
        sensor.setFingerSop2Info(true);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 43,
                mActivity.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 53,
                mActivity.getResources().getDisplayMetrics());
        assertEquals(539 - width / 2, window().x);
        assertEquals(1802 - height / 2, window().y);
        assertEquals(width, window().width);
        assertEquals(height, window().height);
        assertEquals(View.VISIBLE, visibility(R.id.finger_sop2_area));
        assertEquals(0xFFFFFFFF, background(R.id.finger_sop2_area));
        assertEquals(height, overlay().findViewById(R.id.finger_sop2_area).getLayoutParams().height);
    }
}

package com.ralmetro.fingerprint.sensor;

import static com.ralmetro.fingerprint.FreshApp.statusBarHeight;
import static com.ralmetro.fingerprint.FreshApp.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralmetro.fingerprint.FreshApp;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.lib.R;
import com.ralmetro.fingerprint.sensor.service.SensorControlService;
import com.ralmetro.fingerprint.sensor.widget.EllipseLayout;
import com.ralmetro.fingerprint.service.RalmetroFingerprintBaseManager;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.TestParamEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SensorControlService bound as a client binds it, over the manager, the fingerprint service and
 * the device stand-in. Robolectric's screen is 320 x 470 px at 160 dpi; the device's sensor sits
 * at 160, 300 with a light radius of 5.08 mm, 32 px.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorControlServiceTest {
    /**
     * The toast shown when a press lands outside the accepted part of the light circle;
     * pressWarned and the outside-press test look for this exact text.
     */
    private static final String PRESS_CENTRE = "Press the indicator center, please.";
    private Application mApp;
    private Device mDevice;
    private RalmetroFingerprintManager mManager;
    /**
     * Kept so a test can destroy the service and reach its fields by reflection.
     */
    private ServiceController<SensorControlService> mService;

    @Before
    public void freshProcess() throws Exception {
        // The overrides must be set before FreshApp.start, which registers the device with these
        // settings.
        Properties settings = Device.settings(Device.SETTINGS);
        settings.setProperty("sensor.0.x", "160");
        settings.setProperty("sensor.0.y", "300");
        settings.setProperty("light.radius.mm", "5.08");
        mDevice = FreshApp.start(settings);
        mApp = RuntimeEnvironment.getApplication();
        mManager = RalmetroFingerprintManager.getFingerprintManager(mApp);
    }

    private SensorControlService.SensorBinder bind() throws Exception {
        return bind(new Intent(mApp, SensorControlService.class));
    }

    private SensorControlService.SensorBinder bind(Intent intent) throws Exception {
        mService = Robolectric.buildService(SensorControlService.class, intent).create();
        SensorControlService.SensorBinder binder =
                (SensorControlService.SensorBinder) mService.get().onBind(intent);
        // the command ids of finger down, light stable and finger up lead every transaction
        Parcel data = Parcel.obtain();
        data.writeInt(200001);
        data.writeInt(200002);
        data.writeInt(200003);
        // Rewinds to the first int; without it the read would start past the three written ints
        // and find nothing.
        data.setDataPosition(0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
        data.recycle();
        return binder;
    }

    /** The device's 1006 param 1 for an authentication; the indicator's window once it shows. */
    private View showIndicator() {
        // Room for one int32 entry: a 4-byte token and a 4-byte value.
        byte[] state = new byte[8];
        TestParamEncoder.encodeInt32(state, 0, 310039, 2);
        mDevice.display(1006, 1, state);
        // Waiting for a positive width, not just for one window, makes sure the window has been
        // given its size before callers read its bounds.
        assertTrue(Host.await(() -> windows().size() == 1
                && windows().get(0).getLayoutParams().width > 0, 5000));
        return windows().get(0);
    }

    private void place(int x, int y, float marginMm) {
        // The config is changed in place and written back through the manager; the margin is in
        // millimetres, so 1.27 mm becomes 8 px at 160 dpi.
        GFDelmarConfig config = mManager.getDelmarConfig();
        config.mSensorCenterX[0] = x;
        config.mSensorCenterY[0] = y;
        config.mValidPressMargin = marginMm;
        mManager.setDelmarConfig(config);
    }

    private static String bounds(View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        return params.x + "," + params.y + " " + params.width + "x" + params.height;
    }

    /** Waits for the window to take this place and size. */
    private static void assertWindow(int x, int y, int width, int height, View window) {
        String expected = x + "," + y + " " + width + "x" + height;
        // The wait's result is not checked; the assertEquals that follows fails with the actual
        // bounds if the wait timed out.
        Host.await(() -> expected.equals(bounds(window)), 5000);
        assertEquals(expected, bounds(window));
    }

    private static MotionEvent touch(int action, int x, int y, float pressure) {
        long now = SystemClock.uptimeMillis();
        // Only the pressure varies between calls; the tests with 0, 0.01 and 1 show that the
        // service tells a light touch from a full press by it.
        return MotionEvent.obtain(now, now, action, x, y, pressure, 1f, 0, 1f, 1f, 0, 0);
    }

    /** Runs what every looper, the service's worker among them, holds now. */
    private static void settle() {
        // Each looper is idled once in turn, so work that a later looper posts back to an earlier
        // one stays queued until the next settle.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private List<Integer> commandsSince(int count) {
        // Callers pass the size taken just before the action under test, so setup and showing
        // commands are left out.
        List<Integer> commands = mDevice.commands();
        return commands.subList(count, commands.size());
    }

    @Test
    public void theDeviceShowsTheIndicatorOverTheSensorAndHidesIt() throws Exception {
        SensorControlService.SensorBinder binder = bind();

        View indicator = showIndicator();
        // The 64 px window is centred on the sensor, at 160 - 32 = 128 across; the status bar
        // height comes off y because window positions start below it.
        assertWindow(160 - 32, 300 - 32 - statusBarHeight(), 64, 64, indicator);
        assertEquals(View.VISIBLE, ((ViewGroup) indicator).getChildAt(0).getVisibility());

        // The device's 1006 param 2 hides the window; the second showing checks that the binder's
        // hideIndicator removes it too.
        mDevice.display(1006, 2, null);
        assertTrue(Host.await(() -> windows().isEmpty(), 5000));

        showIndicator();
        binder.hideIndicator();
        assertTrue(Host.await(() -> windows().isEmpty(), 5000));
    }

    @Test
    public void aPressLightsTheSensorAndSendsTheFingerEvents() throws Exception {
        bind();
        View indicator = showIndicator();
        // Counted after the indicator shows, so commandsSince sees only what the press sends.
        int sent = mDevice.commands().size();

        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 170, 290, 0f));
        // A pressure of 0.01 already sends command 15 but brings up no light window yet.
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 170, 290, 0.01f));
        assertTrue(Host.await(() -> mDevice.commands().contains(15), 5000));
        assertEquals(1, windows().size());

        // Taken just before the full press, because the light-stable delay is counted from it.
        long pressed = SystemClock.uptimeMillis();
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 170, 290, 1f));
        assertTrue(Host.await(() -> windows().size() == 2
                && mDevice.commands().contains(200001), 5000));
        assertEquals(View.INVISIBLE, ((ViewGroup) indicator).getChildAt(0).getVisibility());
        // the light window: the indicator grown by the light radius on each side
        View light = windows().get(1);
        // Worked out: x is 160 - 64 = 96, and each side is 64 + 2 x 32 = 128 px.
        int top = 300 - 64 - statusBarHeight();
        assertWindow(160 - 64, top, 128, 128, light);
        // what it draws, as legacy graphics record it: the background colour, the light circle
        Canvas drawn = new Canvas(Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888));
        light.draw(drawn);
        GFDelmarConfig config = mManager.getDelmarConfig();
        String description = shadowOf(drawn).getDescription();
        assertTrue(description, description.contains(
                "draw color " + config.mSensorAreaBackgroundColor));
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(drawn).getDrawnCircle(0);
        // The circle sits at the centre of the 128 px window with the 32 px light radius.
        assertEquals("64.0,64.0 r32.0",
                circle.centerX + "," + circle.centerY + " r" + circle.radius);
        assertEquals(config.mSensorLightColor, circle.paint.getColor());

        HashMap<Integer, Object> down = DelmarTestResultParser.parse(3, mDevice.param(200001));
        assertEquals(1L, down.get(310001)); // the sensors pressed: the first
        // The press point 170, 290 and the 32 px radius travel with the finger-down command.
        assertEquals(170, down.get(310035));
        assertEquals(290, down.get(310036));
        assertEquals(32, down.get(310037));
        assertEquals(0, down.get(200036));
        // light stable follows the config's delay after the press
        long stable = pressed + config.mLightStableDelay;
        // The clock stops 1 ms short of the delay and every looper runs, which shows that 200002
        // is not sent early; one more millisecond then lets it out.
        ShadowSystemClock.advanceBy(Duration.ofMillis(stable - 1 - SystemClock.uptimeMillis()));
        settle();
        assertEquals(List.of(15, 200001), commandsSince(sent));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(Host.await(() -> commandsSince(sent).contains(200002), 5000));

        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 170, 290, 0f));
        // The lift adds 200003 and 16, for five commands in all, and the light window goes,
        // leaving the indicator alone.
        assertTrue(Host.await(() -> commandsSince(sent).size() == 5 && windows().size() == 1,
                5000));
        assertTrue(commandsSince(sent).containsAll(List.of(200003, 16)));
        assertEquals(View.VISIBLE, ((ViewGroup) indicator).getChildAt(0).getVisibility());
    }

    @Test
    public void aPressOutsideTheLightCircleIsToldOffAndSendsNothing() throws Exception {
        bind();
        View indicator = showIndicator();
        int sent = mDevice.commands().size();

        // The press is 32 px right of the centre, on the light circle's edge, and that does not
        // count as inside.
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160 + 32, 300, 0f));
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160 + 32, 300, 1f));
        assertTrue(Host.await(() -> ShadowToast.showedToast(PRESS_CENTRE), 5000));
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160 + 32, 300, 0f));
        // Only 15, 200003 and 16 arrive: no 200001 or 200002.
        assertTrue(Host.await(() -> commandsSince(sent).size() == 3, 5000));
        assertTrue(commandsSince(sent).containsAll(List.of(15, 200003, 16)));
    }

    @Test
    public void pressesDriveAnUntrustedEnrolmentToItsEnd() throws Exception {
        bind();
        List<Integer> remaining = new CopyOnWriteArrayList<>();
        mManager.untrustedEnroll(new CancellationSignal(),
                new RalmetroFingerprintBaseManager.UntrustedEnrollmentCallback() {
                    public void onEnrollmentAcquired(int acquiredInfo) {
                    }

                    public void onEnrollmentHelp(int helpCode, String helpString) {
                    }

                    public void onEnrollmentProgress(int fingerId, int left) {
                        remaining.add(left);
                    }

                    public void onEnrollmentError(int errorCode, String errorString) {
                    }
                });
        // The enrolment itself brings the indicator up; no 1006 message is sent here.
        assertTrue(Host.await(() -> windows().size() == 1, 5000));
        View indicator = windows().get(0);

        // The sample count comes from the same defaults the device was built from.
        int samples = Integer.parseInt(Device.settings(Device.SETTINGS).getProperty(
                "enroll.samples"));
        for (int i = 1; i <= samples; i++) {
            indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 300, 0f));
            indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 300, 1f));
            int pressed = i;
            // Each full press must yield one progress callback before the finger lifts.
            assertTrue(Host.await(() -> remaining.size() == pressed, 5000));
            indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 300, 0f));
            // Lets the lift's work finish, so the next press starts from an idle service.
            settle();
        }
        // The last progress reports none left; the indicator then goes and the enrolment is
        // stored.
        assertEquals(0, (int) remaining.get(samples - 1));
        assertTrue(Host.await(() -> windows().isEmpty(), 5000));
        assertTrue(mManager.hasEnrolledUntrustedFingerprint());
    }

    @Test
    public void lightOnlyShowsTheLightAreaInPlaceOfTheIndicatorAndTakesThePress() throws Exception {
        // The extra is passed as the string "true", not as a boolean.
        bind(new Intent(mApp, SensorControlService.class)
                .putExtra(SensorControlService.EXTRA_SHOW_SENSOR_LIGHT_ONLY, "true"));

        View light = showIndicator();
        // In this mode showIndicator's window is the light area, an EllipseLayout, sized like the
        // light window: 128 px square at 96 across.
        assertTrue(light.findViewById(R.id.sensor_light_area) instanceof EllipseLayout);
        assertWindow(160 - 64, 300 - 64 - statusBarHeight(), 128, 128, light);
        int sent = mDevice.commands().size();
        light.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 300, 0f));
        light.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 300, 1f));
        // HBM opens on the service's thread, the finger down goes out from the press's own
        assertTrue(Host.await(() -> commandsSince(sent).size() == 2, 5000));
        assertTrue(commandsSince(sent).containsAll(List.of(15, 200001)));

        // lifted, the light area waits for the next press until the service goes
        light.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 300, 0f));
        settle();
        assertEquals(List.of(light), windows());
        mService.destroy();
        // No wait is needed here, because destroy has already taken the window down when it
        // returns.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void destroyingTheServiceTakesItsWindowsDownAndStopsListening() throws Exception {
        bind();
        View indicator = showIndicator();
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 300, 0f));
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 300, 1f));
        assertTrue(Host.await(() -> windows().size() == 2, 5000));

        // The worker thread is read before destroy, so the test can check afterwards that it
        // ended.
        Field worker = SensorControlService.class.getDeclaredField("mNonUiThread");
        worker.setAccessible(true);
        Thread thread = (Thread) worker.get(mService.get());
        mService.destroy();
        // Checked at once: both the indicator and the light window are gone when destroy returns.
        assertTrue(windows().isEmpty());
        thread.join(5000);
        assertFalse(thread.isAlive());
        byte[] state = new byte[8];
        TestParamEncoder.encodeInt32(state, 0, 310039, 2);
        mDevice.display(1006, 1, state);
        // A fresh show message must bring no window within a second, since the service no longer
        // listens.
        assertFalse(Host.await(() -> !windows().isEmpty(), 1000));
    }

    /** Presses at x, y and lifts; true when the service said to press the centre. */
    private boolean pressWarned(View indicator, int x, int y) {
        // Clears earlier toasts, so only this press's warning counts.
        ShadowToast.reset();
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y, 0f));
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, 1f));
        // Running the main looper lets any toast the press queued appear before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        boolean warned = ShadowToast.showedToast(PRESS_CENTRE);
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y, 0f));
        // Lifting and settling lets the next press start with no finger down.
        settle();
        return warned;
    }

    @Test
    public void aPressCountsOnlyStrictlyInsideTheLightCircleLessTheMargin() throws Exception {
        // 1.27 mm is 0.05 in, which is 8 px at 160 dpi, so the accepted radius is 32 - 8 = 24 px.
        place(160, 300, 1.27f); // a margin of 8 px
        bind();
        View indicator = showIndicator();

        // 23 px from the centre is inside 24 and accepted; exactly 24 px is warned, on either
        // axis.
        assertFalse(pressWarned(indicator, 160 + 23, 300));
        assertTrue(pressWarned(indicator, 160 + 24, 300));
        assertTrue(pressWarned(indicator, 160, 300 - 24));
    }

    @Test
    public void theIndicatorWindowIsCutAtTheScreenEdges() throws Exception {
        int screenWidth = mApp.getResources().getDisplayMetrics().widthPixels;
        // Screen y includes the status bar while window y starts below it, so the status bar
        // height is added.
        int screenHeight = mApp.getResources().getDisplayMetrics().heightPixels + statusBarHeight();
        int top = statusBarHeight();
        // The sensor sits 10 px from the left and 20 px below the status bar.
        place(10, top + 20, 0f);
        bind();

        View indicator = showIndicator();
        // The 64 px window would start at x = 10 - 32 = -22 and y = -12; both are clipped to 0,
        // leaving 64 - 22 = 42 and 64 - 12 = 52.
        assertWindow(0, 0, 32 + 10, 32 + 20, indicator);

        // Changed after binding: the next showing reads the new config.
        place(screenWidth - 10, screenHeight - 5, 0f);
        showIndicator();
        int y = screenHeight - 5 - 32 - top;
        // At the right edge the width is cut the same way, to 32 + 10.
        assertWindow(screenWidth - 10 - 32, y, 32 + 10, screenHeight - y, indicator);
    }
}

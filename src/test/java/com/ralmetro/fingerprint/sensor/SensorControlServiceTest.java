package com.ralmetro.fingerprint.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.proxy.DaemonManager;
import com.ralmetro.fingerprint.sensor.service.SensorControlService;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.utils.TestParamEncoder;
import com.ralmetro.fingerprint.utils.UtilTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorControlServiceTest {
    private Application mApp;
    private RalmetroFingerprintManager mManager;

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        reset(RalmetroFingerprintManager.class, "mRalmetroFingerprintManager");
        reset(RalmetroFingerprintManager.class, "mIRalmetroFingerprintInterface");
        reset(DaemonManager.class, "sInstance");
        mApp = RuntimeEnvironment.getApplication();
        Host.install(mApp);
        mManager = RalmetroFingerprintManager.getFingerprintManager(mApp);
        assertTrue(Host.await(mManager::isServiceReady, 10000));
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static GFDelmarConfig sensors(float radiusMm, int... centres) {
        GFDelmarConfig config = new GFDelmarConfig();
        config.mSensorNum = centres.length / 2;
        config.mSensorCenterX = new int[config.mSensorNum];
        config.mSensorCenterY = new int[config.mSensorNum];
        config.mSensorRotateAngle = new float[config.mSensorNum];
        for (int i = 0; i < config.mSensorNum; i++) {
            config.mSensorCenterX[i] = centres[2 * i];
            config.mSensorCenterY[i] = centres[2 * i + 1];
        }
        config.mLightAreaRadius = radiusMm;
        return config;
    }

    private SensorControlService.SensorBinder bind() throws Exception {
        Intent intent = new Intent(mApp, SensorControlService.class);
        SensorControlService.SensorBinder binder = (SensorControlService.SensorBinder)
                Robolectric.buildService(SensorControlService.class, intent).create().get()
                        .onBind(intent);
        // the command ids of finger down, light stable and finger up lead every transaction
        Parcel data = Parcel.obtain();
        data.writeInt(200001);
        data.writeInt(200002);
        data.writeInt(200003);
        data.setDataPosition(0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
        data.recycle();
        return binder;
    }

    /** What the device's 1006 param 1 carries, through the callback the service registered. */
    private View showIndicator(SensorControlService.SensorBinder binder) throws Exception {
        byte[] state = new byte[8];
        TestParamEncoder.encodeInt32(state, 0, 310039, 2);
        binder.getSensorCallback().onSensorControlCmd(1, state);
        assertTrue(Host.await(() -> windows().size() == 1, 5000));
        return windows().get(0);
    }

    private int statusBarHeight() {
        int id = mApp.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return mApp.getResources().getDimensionPixelSize(id);
    }

    private void assertWindow(int x, int y, int width, int height, View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(x + "," + y + " " + width + "x" + height, params.x + "," + params.y + " "
                + params.width + "x" + params.height);
    }

    @Test
    public void theIndicatorWindowIsCutAtTheScreenEdges() throws Exception {
        int screenWidth = mApp.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mApp.getResources().getDisplayMetrics().heightPixels + statusBarHeight();
        int radius = (int) UtilTools.millimeterToPixels(mApp, 5f);
        int top = statusBarHeight();
        mManager.setDelmarConfig(sensors(5f, 10, top + 20));
        SensorControlService.SensorBinder binder = bind();

        View indicator = showIndicator(binder);
        assertWindow(0, 0, radius + 10, radius + 20, indicator);

        mManager.setDelmarConfig(sensors(5f, screenWidth - 10, screenHeight - 5));
        showIndicator(binder);
        int y = screenHeight - 5 - radius - top;
        assertWindow(screenWidth - 10 - radius, y, radius + 10, screenHeight - y, indicator);
    }

    private static MotionEvent touch(int action, int x, int y, float pressure) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, pressure, 1f, 0, 1f, 1f, 0, 0);
    }

    /** Presses at x, y and lifts; true when the service said to press the centre. */
    private boolean pressWarned(View indicator, int x, int y) {
        ShadowToast.reset();
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y, 0f));
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, 1f));
        shadowOf(Looper.getMainLooper()).idle();
        boolean warned = ShadowToast.showedToast("Press the indicator center, please.");
        indicator.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y, 0f));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return warned;
    }

    @Test
    public void aPressCountsOnlyStrictlyInsideTheLightCircleLessTheMargin() throws Exception {
        // at 160 dpi: a light radius of 32 px, a margin of 8 px
        GFDelmarConfig config = sensors(5.08f, 160, 300);
        config.mValidPressMargin = 1.27f;
        mManager.setDelmarConfig(config);
        View indicator = showIndicator(bind());

        assertFalse(pressWarned(indicator, 160 + 23, 300));
        assertTrue(pressWarned(indicator, 160 + 24, 300));
        assertTrue(pressWarned(indicator, 160, 300 - 24));
    }
}

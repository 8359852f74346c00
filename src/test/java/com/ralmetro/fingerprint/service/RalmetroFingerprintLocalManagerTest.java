/*
 * Runs RalmetroFingerprintLocalManager against a Device installed through Host with per-test
 * settings. It covers start-up on the permission grant, test commands, enrolment, authentication,
 * removal and enumeration, error routing, the sensor and preview callbacks, and the saved sensor
 * config. Before each test the manager's static configs are reset. Each test then installs the
 * device and calls start, which gets a manager, grants it and waits until it is ready. Session
 * callbacks land in the Events list shared with RalmetroFingerprintManagerTest and are drained by
 * heard. Sensor, preview and test-command callbacks go to a blocking queue that next reads.
 */
package com.ralmetro.fingerprint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.lib.R;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The local manager drives the device stand-in through RalmetroFingerprintJNI, whose native side
 * is ShadowRalmetroFingerprintJNI, and hears the device's messages through its NativeCallBacks.
 */
@RunWith(RobolectricTestRunner.class)
public class RalmetroFingerprintLocalManagerTest {
    private Application mApp;
    private Properties mSettings;
    private Device mDevice;
    /**
     * Text from the sensor, preview and test-command callbacks, which may arrive on other threads;
     * next blocks on it.
     */
    private final BlockingQueue<String> mHeard = new LinkedBlockingQueue<>();
    /**
     * Records the session callbacks as text; heard waits on its list and clears it.
     */
    private final RalmetroFingerprintManagerTest.Events mEvents =
            new RalmetroFingerprintManagerTest.Events();

    /**
     * Runs before each test, so a config loaded by an earlier test cannot carry over into the
     * next.
     */
    @Before
    public void freshProcess() throws Exception {
        // The manager's config is static, shared by its instances for the process.
        setStatic("mConfig", new GFConfig());
        setStatic("mDelmarConfig", new GFDelmarConfig());
        mApp = RuntimeEnvironment.getApplication();
        // A fresh Properties for each test; a test sets its keys on it before installing the
        // device, which reads them.
        mSettings = Device.settings(Device.SETTINGS);
    }

    @Test
    public void startsOnTheGrantWithTheDeviceConfigAndNeverWithout() throws Exception {
        // These two keys reach both the Delmar config and the sensor_info preferences. The other
        // expected values come from the device with its remaining settings.
        mSettings.setProperty("sensor.0.x", "500");
        mSettings.setProperty("light.radius.mm", "4.25");
        mDevice = Host.installDevice(mSettings);
        // This manager never gets setRequestPermissionResult, so it must not become ready within
        // the one second checked below.
        RalmetroFingerprintLocalManager ungranted =
                RalmetroFingerprintLocalManager.getFingerprintManager(mApp);
        RalmetroFingerprintLocalManager manager = start();

        GFConfig config = manager.getConfig();
        assertEquals(0x101, config.mChipType);
        assertEquals(3, config.mChipSeries);
        assertEquals(5, config.mMaxFingers);
        assertEquals(500, manager.getDelmarConfig().mSensorCenterX[0]);
        assertEquals(1810, manager.getDelmarConfig().mSensorCenterY[0]);
        assertEquals(4.25f, manager.getDelmarConfig().mLightAreaRadius, 0f);
        assertEquals(500, sensorInfo().getInt("sensor_center_x0", 0));
        assertEquals(4.25f, sensorInfo().getFloat("light_area_radius", 0), 0f);
        assertFalse(Host.await(ungranted::isServiceReady, 1000));
        // The list is exactly 5 and 25, so the device saw the start-up commands once, and nothing
        // came from the ungranted manager.
        assertEquals(List.of(5, 25), mDevice.commands());
    }

    @Test
    public void testCmdResultReachesTheCallbackParsed() throws Exception {
        // With error.8 at 2, the device answers test command 8 with 2 under key 6000, which the
        // callback reads from the parsed result map.
        mSettings.setProperty("error.8", "2");
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager manager = start();
        manager.registerTestCmdCallback(
                (cmdId, result) -> mHeard.add(cmdId + ": 6000=" + result.get(6000)));

        manager.testCmd(8, null);
        assertEquals("8: 6000=2", next());
    }

    @Test
    public void enrolmentAuthenticationRemovalAndEnumerationAnswerFromTheDevice()
            throws Exception {
        // Two samples an enrolment, so one enrolment needs two presses; acquired.info 1 makes each
        // press report acquired 1.
        mSettings.setProperty("enroll.samples", "2");
        mSettings.setProperty("acquired.info", "1");
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager manager = start();

        // Nothing is enrolled yet, so this press fails the authentication.
        manager.untrustedAuthenticate(new CancellationSignal(), mEvents);
        manager.testCmd(200001, RalmetroFingerprintManagerTest.press());
        assertEquals(List.of("failed"), heard(1));

        manager.untrustedEnroll(new CancellationSignal(), mEvents);
        manager.testCmd(200001, RalmetroFingerprintManagerTest.press());
        manager.testCmd(200001, RalmetroFingerprintManagerTest.press());
        // Finger 1's remaining samples count down 1, then 0, one per press.
        assertEquals(List.of("acquired 1", "progress 1 1", "acquired 1", "progress 1 0"),
                heard(4));

        manager.untrustedAuthenticate(new CancellationSignal(), mEvents);
        manager.testCmd(200001, RalmetroFingerprintManagerTest.press());
        assertEquals(List.of("succeeded 1"), heard(1));

        // Finger 1 is listed with 0 following; after its removal the empty list is reported as the
        // single entry 0 0.
        manager.enumerate(mEvents);
        manager.untrustedRemove(1, mEvents);
        manager.enumerate(mEvents);
        assertEquals(List.of("enumerated 1 0", "removed 1", "enumerated 0 0"), heard(3));
    }

    /**
     * A cancel during a session makes the device send error 5, which goes to the enrolment, else
     * the authentication, else the removal callback; a code without a message goes to none.
     */
    @Test
    public void anErrorGoesToEnrolmentThenAuthenticationThenRemovalWithAMessageOnly()
            throws Exception {
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager manager = start();
        String canceled = mApp.getString(R.string.fingerprint_error_canceled);
        // The removal callback stays set after its removal has answered, and the last case below
        // relies on that.
        manager.untrustedRemove(1, mEvents);
        assertEquals(List.of("removed 1"), heard(1));

        manager.untrustedAuthenticate(new CancellationSignal(), mEvents);
        // Only the authentication callback and the earlier removal callback are set, so the error
        // goes to authentication.
        manager.testCmd(200008, null);
        assertEquals(List.of("authentication error 5 " + canceled), heard(1));
        manager.untrustedEnroll(new CancellationSignal(), mEvents);
        manager.testCmd(200008, null);
        assertEquals(List.of("enrolment error 5 " + canceled), heard(1));
        // Code 6 has no message, so although all three callbacks are set, none receives it.
        manager.errorCallBack(6);
        assertEquals(List.of(), mEvents.mList);

        manager.untrustedAuthenticate(new CancellationSignal(), mEvents);
        // Clearing these two leaves only the removal callback from the first step.
        manager.mUntrustedEnrollmentCallback = null;
        manager.mUntrustedAuthenticationCallback = null;
        manager.testCmd(200008, null);
        assertEquals(List.of("removal error 5 " + canceled), heard(1));
    }

    @Test
    public void sensorAndPreviewControlsReachTheirCallbacks() throws Exception {
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager manager = start();
        manager.registerSensorControlCallback(new IRalmetroFingerprintSensorCallback.Stub() {
            @Override
            public void onSensorControlCmd(int controlType, byte[] data) {
                mHeard.add("sensor " + controlType + " " + data.length);
            }
        });
        manager.registerPreviewControlCallback(new IRalmetroFingerprintPreviewCallback.Stub() {
            @Override
            public void onPreviewControlCmd(int controlType, byte[] data) {
                // Parser type 3 turns the bytes into a key map. Keys 310052 and 310053 are printed
                // as the frame's two sides, and 310051 holds its bytes.
                HashMap<Integer, Object> frame = DelmarTestResultParser.parse(3, data);
                mHeard.add("preview " + controlType + " " + frame.get(310052) + "x"
                        + frame.get(310053) + " " + ((byte[]) frame.get(310051)).length);
            }
        });

        // An authentication shows the indicator (its work state as one entry) until its finger,
        // whose image (stubs/preview.pgm) comes as a preview frame.
        manager.untrustedAuthenticate(new CancellationSignal(), mEvents);
        manager.testCmd(200001, RalmetroFingerprintManagerTest.press());
        // Shown with an 8-byte payload, then a 40 by 56 frame of 40 × 56 = 2240 bytes, then hidden
        // with an empty payload.
        assertEquals("sensor 1 8", next());
        assertEquals("preview 1 40x56 2240", next());
        assertEquals("sensor 2 0", next());
    }

    @Test
    public void setDelmarConfigIsSavedAndLoadedBack() throws Exception {
        // No grant is needed here: setDelmarConfig saves and reads back on a manager that start
        // never touched.
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager manager =
                RalmetroFingerprintLocalManager.getFingerprintManager(mApp);
        GFDelmarConfig config = manager.getDelmarConfig();
        config.mSensorWidth = 200;
        manager.setDelmarConfig(config);
        assertEquals(200, manager.getDelmarConfig().mSensorWidth);
        // The same value is written to the sensor_info preferences, which is where a new process
        // reads it from.
        assertEquals(200, sensorInfo().getInt("sensor_width", 0));

        // A new process loads it from sensor_info at start.
        setStatic("mDelmarConfig", new GFDelmarConfig());
        GFDelmarConfig loaded = start().getDelmarConfig();
        assertEquals(200, loaded.mSensorWidth);
    }

    /** getFingerprintManager, then the grant within the manager's half-second wait. */
    private RalmetroFingerprintLocalManager start() {
        RalmetroFingerprintLocalManager manager =
                RalmetroFingerprintLocalManager.getFingerprintManager(mApp);
        manager.setRequestPermissionResult(true);
        // Host.await gives false if the manager is still not ready after 5000 ms, and the test
        // fails at this point instead of in a later callback.
        assertTrue(Host.await(manager::isServiceReady, 5000));
        return manager;
    }

    private String next() throws InterruptedException {
        // Gives null after 5 s without a message, so a missing callback fails the comparison
        // instead of hanging.
        return mHeard.poll(5, TimeUnit.SECONDS);
    }

    /** Waits for that many session callbacks, then hands them back and starts a new list. */
    private List<String> heard(int count) {
        // At least count: any extra events are handed back too and make the exact list comparisons
        // fail.
        assertTrue(Host.await(() -> mEvents.mList.size() >= count, 5000));
        // The list is copied before it is cleared, so the returned list keeps its entries.
        List<String> heard = List.copyOf(mEvents.mList);
        mEvents.mList.clear();
        return heard;
    }

    private SharedPreferences sensorInfo() {
        // Mode 0 is Context.MODE_PRIVATE; this is the file the manager saves its sensor config to.
        return mApp.getSharedPreferences("sensor_info", 0);
    }

    private static void setStatic(String name, Object value) throws Exception {
        // The fields are static, so set is given null as its target.
        Field field = RalmetroFingerprintLocalManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

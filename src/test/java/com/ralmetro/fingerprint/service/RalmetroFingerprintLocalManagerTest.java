package com.ralmetro.fingerprint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.utils.TestParamEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
    private final BlockingQueue<String> mHeard = new LinkedBlockingQueue<>();

    @Before
    public void freshProcess() throws Exception {
        // The manager's config is static, shared by its instances for the process.
        setStatic("mConfig", new GFConfig());
        setStatic("mDelmarConfig", new GFDelmarConfig());
        mApp = RuntimeEnvironment.getApplication();
        mSettings = Device.settings(Device.SETTINGS);
    }

    @Test
    public void startsOnTheGrantWithTheDeviceConfigAndNeverWithout() throws Exception {
        mSettings.setProperty("sensor.0.x", "500");
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager ungranted =
                RalmetroFingerprintLocalManager.getFingerprintManager(mApp);
        RalmetroFingerprintLocalManager manager = start();

        GFConfig config = manager.getConfig();
        assertEquals(0x101, config.mChipType);
        assertEquals(3, config.mChipSeries);
        assertEquals(5, config.mMaxFingers);
        assertEquals(500, manager.getDelmarConfig().mSensorCenterX[0]);
        assertEquals(1810, manager.getDelmarConfig().mSensorCenterY[0]);
        assertEquals(500, sensorInfo().getInt("sensor_center_x0", 0));
        assertFalse(Host.await(ungranted::isServiceReady, 1000));
        assertEquals(List.of(5, 25), mDevice.commands());
    }

    @Test
    public void testCmdResultReachesTheCallbackParsed() throws Exception {
        mSettings.setProperty("error.8", "2");
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager manager = start();
        manager.registerTestCmdCallback(
                (cmdId, result) -> mHeard.add(cmdId + ": 6000=" + result.get(6000)));

        manager.testCmd(8, null);
        assertEquals("8: 6000=2", next());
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
                mHeard.add("preview " + controlType + " " + data.length);
            }
        });
        byte[] enrolState = new byte[8];
        TestParamEncoder.encodeInt32(enrolState, 0, 310039, 1);

        mDevice.display(1006, 1, enrolState);
        mDevice.display(1007, 2, new byte[0]);
        assertEquals("sensor 1 8", next());
        assertEquals("preview 2 0", next());
    }

    @Test
    public void setDelmarConfigIsSavedAndLoadedBack() throws Exception {
        mDevice = Host.installDevice(mSettings);
        RalmetroFingerprintLocalManager manager =
                RalmetroFingerprintLocalManager.getFingerprintManager(mApp);
        GFDelmarConfig config = manager.getDelmarConfig();
        config.mSensorWidth = 200;
        config.mLightAreaRadius = 9.5f;
        manager.setDelmarConfig(config);
        assertEquals(200, manager.getDelmarConfig().mSensorWidth);
        assertEquals(200, sensorInfo().getInt("sensor_width", 0));

        // A new process loads it from sensor_info at start.
        setStatic("mDelmarConfig", new GFDelmarConfig());
        GFDelmarConfig loaded = start().getDelmarConfig();
        assertEquals(200, loaded.mSensorWidth);
        assertEquals(9.5f, loaded.mLightAreaRadius, 0f);
    }

    /** getFingerprintManager, then the grant within the manager's half-second wait. */
    private RalmetroFingerprintLocalManager start() {
        RalmetroFingerprintLocalManager manager =
                RalmetroFingerprintLocalManager.getFingerprintManager(mApp);
        manager.setRequestPermissionResult(true);
        assertTrue(Host.await(manager::isServiceReady, 5000));
        return manager;
    }

    private String next() throws InterruptedException {
        return mHeard.poll(5, TimeUnit.SECONDS);
    }

    private SharedPreferences sensorInfo() {
        return mApp.getSharedPreferences("sensor_info", 0);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = RalmetroFingerprintLocalManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

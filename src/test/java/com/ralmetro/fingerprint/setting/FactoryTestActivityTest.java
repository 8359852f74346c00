/*
 * Runs FactoryTestActivity against the device installed by Host, whose answers come from the
 * Properties in mSettings, and reads each row's status text through Launcher. Each test first
 * clears the static instances of RalmetroFingerprintManager and DaemonManager by reflection, so
 * binding and the config read happen again for the new activity. open installs the device and the
 * host, sets the activity up and waits until it is ready, and run taps a row, waits for its result
 * and returns the shown status. Assertions on mDevice.commands() check which command codes reached
 * the device and in what order.
 */
package com.ralmetro.fingerprint.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.host.Launcher;
import com.ralmetro.fingerprint.proxy.DaemonManager;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

/**
 * The launcher's rows run their tests through the manager, the service and DaemonManager on the
 * device stand-in, which answers from the settings that each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryTestActivityTest {
    /**
     * Row positions in the activity's list, used as indexes by Launcher.tap and Launcher.status.
     */
    private static final int SPI = 0;
    private static final int RESET_PIN = 1;
    private static final int OTP_FLASH = 2;
    private static final int DUMP = 3;
    private static final int CAPTURE = 4;
    private static final int CALI_STATE = 5;
    /**
     * The dump row only flips this system property between "1" and "0".
     */
    private static final String DUMP_PROPERTY = "persist.vendor.ralmetro.dump_data";

    /**
     * Read by the device for every answer, so a property set mid-test changes the next result.
     */
    private Properties mSettings;
    private Device mDevice;

    @Before
    public void freshProcess() throws Exception {
        // The manager and DaemonManager are process singletons; each test starts a new app.
        clear(RalmetroFingerprintManager.class, "mRalmetroFingerprintManager");
        clear(RalmetroFingerprintManager.class, "mIRalmetroFingerprintInterface");
        clear(DaemonManager.class, "sInstance");
        // Fetched again for each test so values set in one test do not carry into the next.
        mSettings = Device.settings(Device.SETTINGS);
    }

    @Test
    public void opensWithTheSixRowsAndTheDumpStatus() throws Exception {
        SystemProperties.set(DUMP_PROPERTY, "1");
        FactoryTestActivity activity = open().get();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());

        ListView list = activity.findViewById(R.id.aging_test_list);
        String[] names = activity.getResources().getStringArray(R.array.test_item_name);
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.testing_item_name);
            assertEquals(names[i], name.getText().toString());
        }
        // The dump row's status is read from the property when the screen opens, without a tap.
        assertEquals("ON", Launcher.status(activity, DUMP));
    }

    @Test
    public void configReadFillsTheServiceConfigFromTheDevice() throws Exception {
        // Only sensor 0's x is set; every other value checked below is the device's default.
        mSettings.setProperty("sensor.0.x", "500");
        open();
        RalmetroFingerprintManager manager =
                RalmetroFingerprintManager.getFingerprintManager(RuntimeEnvironment.getApplication());

        GFConfig config = manager.getConfig();
        assertEquals(0x101, config.mChipType);
        assertEquals(3, config.mChipSeries);
        assertEquals(5, config.mMaxFingers);
        GFDelmarConfig delmar = manager.getDelmarConfig();
        assertEquals(500, delmar.mSensorCenterX[0]);
        assertEquals(1810, delmar.mSensorCenterY[0]);
        assertEquals(90f, delmar.mSensorRotateAngle[0], 0f);
        assertEquals(3.7f, delmar.mLightAreaRadius, 0f);
        assertEquals(1, delmar.mGHBMFlag);
        assertEquals(66.7f, delmar.mExptimeOfConfig, 0f);
        assertEquals("DELMAR-CS-SE1-0001".length(), delmar.mSensorID_Len);
        // Opening the screen sends exactly these three commands in this order, so no row has run
        // yet.
        assertEquals(List.of(5, 25, 200012), mDevice.commands());
    }

    @Test
    public void spiPassesOnErrorCodeZeroAndFailsOnAnother() throws Exception {
        FactoryTestActivity activity = open().get();
        assertEquals("PASS", run(activity, SPI));

        // A non-zero code under this key makes the SPI row fail.
        mSettings.setProperty("error.8", "2");
        assertEquals("FAIL", run(activity, SPI));
    }

    @Test
    public void otpFlashPassesThenCancelsOnTheDevice() throws Exception {
        FactoryTestActivity activity = open().get();
        assertEquals("PASS", run(activity, OTP_FLASH));
        List<Integer> commands = mDevice.commands();
        // The first command 10 is followed only by 13, so the flash test ends with that command.
        assertEquals(List.of(10, 13), commands.subList(commands.indexOf(10), commands.size()));
    }

    @Test
    public void calibrationIsAvailableOnlyWithBits0And1And4() throws Exception {
        FactoryTestActivity activity = open().get();
        assertEquals("Calibration available", run(activity, CALI_STATE));

        // State 0x03 lacks bit 4, so calibration is unavailable; 0x13 has all three bits, but the
        // error code set before it turns the result into FAIL.
        mSettings.setProperty("cali.state", "0x03");
        assertEquals("Calibration unavailable", run(activity, CALI_STATE));

        mSettings.setProperty("error.30", "1");
        mSettings.setProperty("cali.state", "0x13");
        assertEquals("FAIL", run(activity, CALI_STATE));
    }

    @Test
    public void dumpSwitchTogglesItsPropertyWithoutACommand() throws Exception {
        SystemProperties.set(DUMP_PROPERTY, "0");
        FactoryTestActivity activity = open().get();
        assertEquals("OFF", Launcher.status(activity, DUMP));

        assertEquals("ON", run(activity, DUMP));
        assertEquals("1", SystemProperties.get(DUMP_PROPERTY));
        assertEquals("OFF", run(activity, DUMP));
        assertEquals("0", SystemProperties.get(DUMP_PROPERTY));
        // Still only the startup commands, so toggling the dump row talks to the device not at
        // all.
        assertEquals(List.of(5, 25, 200012), mDevice.commands());
    }

    @Test
    public void aTapWhileTestingIsBusyAndLeavingTheScreenCancels() throws Exception {
        ActivityController<FactoryTestActivity> controller = open();
        FactoryTestActivity activity = controller.get();

        Launcher.tap(activity, SPI);
        // A tap while another row is testing only shows the busy toast; command 9 is never sent,
        // so the reset pin test did not start.
        Launcher.tap(activity, RESET_PIN);
        assertEquals(activity.getString(R.string.test_busy), ShadowToast.getTextOfLatestToast());
        assertTrue(Launcher.awaitResult(activity));
        assertEquals("PASS", Launcher.status(activity, SPI));
        assertEquals("-", Launcher.status(activity, RESET_PIN));
        assertFalse(mDevice.commands().contains(9));

        controller.pause();
        List<Integer> commands = mDevice.commands();
        // Pausing sends 13 after the last 8 and nothing more.
        assertEquals(List.of(8, 13), commands.subList(commands.indexOf(8), commands.size()));

        // Left while capturing, before its result: back on the screen the row shows canceled and
        // the next tap runs its test.
        controller.resume();
        Launcher.tap(activity, CAPTURE);
        assertEquals("testing", Launcher.status(activity, CAPTURE));
        controller.pause().resume();
        assertEquals(activity.getString(R.string.test_canceled), Launcher.status(activity, CAPTURE));
        assertEquals("PASS", run(activity, RESET_PIN));
        assertTrue(mDevice.commands().contains(9));
    }

    @Test
    public void aResultIsJudgedWhenTheServiceCameAfterTheScreenGaveUpWaiting() throws Exception {
        mDevice = Host.installDevice(mSettings);
        Application app = RuntimeEnvironment.getApplication();
        // Built without Host.install, so no service is there to bind when the screen starts.
        FactoryTestActivity activity = Robolectric.buildActivity(FactoryTestActivity.class).setup()
                .get();
        // no service bound: the screen waits five times 100 ms, then reads no config
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // The service comes up for another client of the process.
        Host.install(app);
        // Cleared so the next getFingerprintManager builds a new manager, which binds the service
        // that was just installed.
        clear(RalmetroFingerprintManager.class, "mRalmetroFingerprintManager");
        RalmetroFingerprintManager.getFingerprintManager(app);
        // Waits up to 10000 ms for the last startup command, the sign that the config has been
        // read.
        assertTrue(Host.await(() -> mDevice.commands().contains(200012), 10000));
        assertEquals("PASS", run(activity, SPI));
    }

    private ActivityController<FactoryTestActivity> open() throws Exception {
        mDevice = Host.installDevice(mSettings);
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        ActivityController<FactoryTestActivity> controller =
                Robolectric.buildActivity(FactoryTestActivity.class).setup();
        // Blocks until the screen has read its config from the device, so rows tapped afterwards
        // have a config to use.
        assertTrue(Launcher.awaitReady(controller.get(), mDevice));
        return controller;
    }

    private static String run(FactoryTestActivity activity, int row) {
        Launcher.tap(activity, row);
        assertTrue(Launcher.awaitResult(activity));
        return Launcher.status(activity, row);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target only works for static fields; an instance field would throw
        // here.
        field.set(null, null);
    }
}

/*
 * Drives RalmetroFingerprintManager end to end through the app's service and DaemonManager to a
 * Device installed through Host. The assertions check both the callbacks recorded by Events and
 * the commands the device received. start installs the device and the service, then waits for the
 * config read. Each test then runs sessions and feeds them finger presses as test command 200001.
 * Sessions are kept in step by the sensor indicator: session waits for a new show, and take waits
 * for a named event and drains the list. The last tests call the manager's binder callback, its
 * byte helpers and TestCmdClient directly, without the service, to pin down their mapping rules.
 */
package com.ralmetro.fingerprint.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.Parcel;

import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.lib.R;
import com.ralmetro.fingerprint.proxy.DaemonManager;
import com.ralmetro.fingerprint.proxy.IGFDaemon;
import com.ralmetro.fingerprint.utils.TestParamEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Each of the manager's calls through the real service and DaemonManager to the device stand-in
 * and back to the caller's callbacks; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RalmetroFingerprintManagerTest {
    /**
     * The FIDO tests pass these through unchanged; no assertion reads them back.
     */
    private static final byte[] AAID = "0001#0001".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CHALLENGE = {4, 8, 15, 16, 23, 42};

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * One recorder for every session and registration, so events from all callbacks land in one
     * list in arrival order.
     */
    private final Events mEvents = new Events();
    private Properties mSettings;
    private Device mDevice;
    private RalmetroFingerprintManager mManager;

    /**
     * Nulling the static instances makes getFingerprintManager and DaemonManager build new ones,
     * as in a new process; one test calls this again partway through.
     */
    @Before
    public void freshProcess() throws Exception {
        // The manager and DaemonManager are process singletons; each start is a new app.
        set(RalmetroFingerprintManager.class, null, "mRalmetroFingerprintManager", null);
        set(RalmetroFingerprintManager.class, null, "mIRalmetroFingerprintInterface", null);
        set(DaemonManager.class, null, "sInstance", null);
        // Also resets the settings, so a device installed after this one sees none of the earlier
        // test keys.
        mSettings = Device.settings(Device.SETTINGS);
    }

    @Test
    public void startReadsTheConfigThatSetDelmarConfigChangesAndANewServiceLoads()
            throws Exception {
        // These keys are read back through getDelmarConfig, the sensor_info preferences and a
        // parcel round trip.
        mSettings.setProperty("sensor.0.x", "500");
        mSettings.setProperty("morphotype", "2");
        mSettings.setProperty("cf.mark", "1");
        mSettings.setProperty("cf.mask.type", "3");
        start();
        assertTrue(mManager.isSensorConfigAllLoaded());
        assertTrue(mManager.isGFDaemonConnect());
        assertEquals(3, mManager.getConfig().mChipSeries);
        assertEquals(500, mManager.getDelmarConfig().mSensorCenterX[0]);
        assertEquals(500, mApp.getSharedPreferences("sensor_info", Context.MODE_PRIVATE)
                .getInt("sensor_center_x0", 0));

        // as a client in another process receives it
        Parcel parcel = Parcel.obtain();
        mManager.getDelmarConfig().writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        GFDelmarConfig received = GFDelmarConfig.CREATOR.createFromParcel(parcel);
        assertEquals(500, received.mSensorCenterX[0]);
        assertEquals(2, received.mMorphotype);
        assertEquals(1, received.mCfMark);
        assertEquals(3, received.mCfMaskType);

        GFDelmarConfig config = mManager.getDelmarConfig();
        // 0xff00ff00 is a negative int in Java, so the value must keep its sign bit through set,
        // get and a restart.
        config.mSensorLightColor = 0xff00ff00;
        mManager.setDelmarConfig(config);
        assertEquals(0xff00ff00, mManager.getDelmarConfig().mSensorLightColor);

        // The singletons and settings are reset, so the colour seen after the second start is the
        // saved one, not a device setting.
        freshProcess();
        start();
        assertEquals(0xff00ff00, mManager.getDelmarConfig().mSensorLightColor);
    }

    @Test
    public void enrolmentCountsItsSamplesDownAndKeepsTheFinger() throws Exception {
        // With acquired.info 1, each press reports acquired 1 and also a help message with the
        // partial text.
        mSettings.setProperty("acquired.info", "1");
        start();
        mManager.setEnrollDirName("fp-dir");
        session(() -> mManager.untrustedEnroll(new CancellationSignal(), mEvents));
        // The directory name reaches the device as the parameter of command 200004, encoded as
        // dirParam builds it.
        assertArrayEquals(dirParam("fp-dir"), mDevice.param(200004));

        String partial = mApp.getString(R.string.fingerprint_acquired_partial);
        // Three presses under the default settings: remaining goes 2, 1, 0 for finger 1, and each
        // step is taken up to its progress event.
        for (int remaining = 2; remaining >= 0; remaining--) {
            fingerDown();
            assertEquals(List.of("acquired 1", "help 1 " + partial, "progress 1 " + remaining),
                    take("progress 1 " + remaining));
        }
        assertTrue(mManager.hasEnrolledUntrustedFingerprint());
        assertEquals(1, mManager.getEnrolledUntrustedFingerprint());
    }

    @Test
    public void authenticationMatchesTheEnrolledFingerUnlessDisabled() throws Exception {
        // One sample an enrolment, so enrol needs a single press.
        mSettings.setProperty("enroll.samples", "1");
        start();
        mManager.setEnrollAuthDirName("fp-dir");
        session(() -> mManager.untrustedAuthenticate(new CancellationSignal(), mEvents));
        // The authentication sends its directory name with command 200005.
        assertArrayEquals(dirParam("fp-dir"), mDevice.param(200005));
        // No finger is enrolled yet, so this press does not match.
        fingerDown();
        assertEquals(List.of("failed"), take("failed"));

        enrol();
        session(() -> mManager.untrustedAuthenticate(new CancellationSignal(), mEvents));
        fingerDown();
        assertEquals(List.of("succeeded 1"), take("succeeded 1"));

        // Counted before disabling: the press while disabled must add no device command, so the
        // manager answers error 8 itself.
        int commands = mDevice.commands().size();
        mManager.setAuthEnabled(false);
        fingerDown();
        assertEquals(List.of("authentication error 8 Authentication is diabled!"),
                take("authentication error 8 Authentication is diabled!"));
        assertEquals(commands, mDevice.commands().size());
    }

    /**
     * The device ends the session and answers -1 with error 5, which cannot reach the callback:
     * the manager drops its callback on the main thread as soon as the remote cancel returns,
     * before the main looper can deliver any message, and the service's stopClient has removed
     * the canceled client, so handleError finds none. A later finger down finds no session.
     */
    @Test
    public void cancelEndsTheEnrolmentOrAuthenticationOnTheDevice() throws Exception {
        start();
        // Without this registration the finger down would give no event, and take("test 200001")
        // would time out.
        mManager.registerTestCmdCallback(mEvents);
        CancellationSignal enrolment = new CancellationSignal();
        session(() -> mManager.untrustedEnroll(enrolment, mEvents));
        enrolment.cancel();
        // mHidden counts hides over the whole test, hence 1 here and 2 after the second cancel.
        await(() -> mEvents.mHidden.get() == 1);
        // The cancel reached the device as 200008, straight after the 200004 that started the
        // enrolment.
        assertEquals(List.of(200004, 200008), lastCommands(2));
        fingerDown();
        assertNoSessionAnswered(take("test 200001"));
        assertFalse(mManager.hasEnrolledUntrustedFingerprint());

        CancellationSignal authentication = new CancellationSignal();
        session(() -> mManager.untrustedAuthenticate(authentication, mEvents));
        authentication.cancel();
        await(() -> mEvents.mHidden.get() == 2);
        // The same cancel command follows 200005, the authentication's start.
        assertEquals(List.of(200005, 200008), lastCommands(2));
        fingerDown();
        assertNoSessionAnswered(take("test 200001"));
    }

    @Test
    public void removeAndEnumerateAnswerFromTheEnrolledFingers() throws Exception {
        mSettings.setProperty("enroll.samples", "1");
        start();
        enrol();
        // Two one-press enrolments give fingers 1 and 2, and enumeration lists each with how many
        // follow it.
        enrol();
        mManager.enumerate(mEvents);
        assertEquals(List.of("enumerated 1 1", "enumerated 2 0"), take("enumerated 2 0"));

        mManager.untrustedRemove(1, mEvents);
        assertEquals(List.of("removed 1"), take("removed 1"));
        mManager.untrustedRemove(2, mEvents);
        assertEquals(List.of("removed 2"), take("removed 2"));
        mManager.enumerate(mEvents);
        assertEquals(List.of("enumerated 0 0"), take("enumerated 0 0"));
    }

    @Test
    public void fidoAuthenticationEndsInNoMatchTimeoutOrSuccess() throws Exception {
        mSettings.setProperty("enroll.samples", "1");
        start();
        // Nothing is enrolled, so the press answers 103 with empty data and finger id 0 as four
        // bytes.
        session(() -> mManager.authenticateFido(mEvents, AAID, CHALLENGE, 60000));
        fingerDown();
        assertEquals(List.of("fido 103 0 [0, 0, 0, 0]"), take("fido 103 0 [0, 0, 0, 0]"));
        mManager.stopAuthenticateFido();

        session(() -> mManager.authenticateFido(mEvents, AAID, CHALLENGE, 1000));
        // The 1000 ms timeout runs on the main looper, so advancing Robolectric's clock that far
        // fires it: result 113, no data and a null id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("fido 113 - null"), take("fido 113 - null"));
        mManager.stopAuthenticateFido();

        // Called again before its timeout; neither timer fires after the result.
        enrol();
        // The 1000 ms call is followed at once by a 60000 ms one; the match answers 100 with 32
        // bytes of data for finger 1.
        session(() -> mManager.authenticateFido(mEvents, AAID, CHALLENGE, 1000));
        session(() -> mManager.authenticateFido(mEvents, AAID, CHALLENGE, 60000));
        fingerDown();
        assertEquals(List.of("fido 100 32 [1, 0, 0, 0]"), take("fido 100 32 [1, 0, 0, 0]"));
        // 60000 ms covers both the 1000 ms and the 60000 ms timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertEquals(List.of(), mEvents.mList);
    }

    @Test
    public void fidoStopsOnTheDeviceAndItsQueriesAnswerFromIt() throws Exception {
        mSettings.setProperty("enroll.samples", "1");
        start();
        enrol();
        mManager.registerTestCmdCallback(mEvents);
        session(() -> mManager.authenticateFido(mEvents, AAID, CHALLENGE, 60000));
        // Read after the session shows, so any later rise in the count comes from the stop.
        int hidden = mEvents.mHidden.get();
        mManager.stopAuthenticateFido();
        await(() -> mEvents.mHidden.get() > hidden);
        fingerDown();
        // A device still authenticating would answer 1003, which ends the finger down's client
        // before its test result.
        assertNoSessionAnswered(take("test 200001"));

        // isIdValid takes the finger id as int2bytes: 1 is enrolled and gives 1, while 2 is not
        // and gives 0.
        assertEquals(1, mManager.isIdValid(RalmetroFingerprintManager.int2bytes(1)));
        assertEquals(0, mManager.isIdValid(RalmetroFingerprintManager.int2bytes(2)));
        assertArrayEquals(new int[] {1}, mManager.getIdList());
        byte[] reply = new byte[3];
        // With a 3-byte reply buffer the call returns 3 and fills the buffer with the command's
        // first three bytes.
        assertEquals(3, mManager.invokeFidoCommand(new byte[] {1, 2, 3, 4, 5}, reply));
        assertArrayEquals(new byte[] {1, 2, 3}, reply);
    }

    @Test
    public void dumpGivesTheDevicesCaptureUntilCanceled() throws Exception {
        // With dump at 1, the device sends its capture to the dump callback before the match
        // fails. The map holds 540 and 1810 under the keys the press used for them.
        mSettings.setProperty("dump", "1");
        start();
        CancellationSignal dump = new CancellationSignal();
        mManager.dump(dump, mEvents);
        session(() -> mManager.untrustedAuthenticate(new CancellationSignal(), mEvents));
        fingerDown();
        assertEquals(List.of("dump 1 {310035=540, 310036=1810}", "failed"), take("failed"));

        // After the cancel, the same press gives only the match result.
        dump.cancel();
        session(() -> mManager.untrustedAuthenticate(new CancellationSignal(), mEvents));
        fingerDown();
        assertEquals(List.of("failed"), take("failed"));
    }

    @Test
    public void skinDetectionReachesItsCallbackUntilUnregistered() throws Exception {
        // With skin at 1, the device reports a skin score with its low and high thresholds before
        // the match result.
        mSettings.setProperty("skin", "1");
        start();
        mManager.registerSkinDetectCallback(mEvents);
        session(() -> mManager.untrustedAuthenticate(new CancellationSignal(), mEvents));
        fingerDown();
        assertEquals(List.of("skin 0.82 0.3 0.9", "failed"), take("failed"));

        // After unregistering, the same press gives only the match result.
        mManager.unregisterSkinDetectCallback();
        session(() -> mManager.untrustedAuthenticate(new CancellationSignal(), mEvents));
        fingerDown();
        assertEquals(List.of("failed"), take("failed"));
    }

    @Test
    public void brightnessHbmAndTestSyncSendTheirCommands() throws Exception {
        start();
        // After the start-up commands 5, 25 and 200012, each call adds one command: 19 for the
        // brightness, 15 and 16 for HBM modes 4 and 5, and 23 from testSync.
        mManager.setBrightnessLevel(120);
        mManager.openOrCloseHBMMode(4);
        mManager.openOrCloseHBMMode(5);
        mManager.testSync(23, null);
        // Waits until all seven have arrived before comparing the whole list.
        await(() -> mDevice.commands().size() == 7);
        assertEquals(List.of(5, 25, 200012, 19, 15, 16, 23), mDevice.commands());
        // One int32 entry with key 6057 and value 120 fills 8 bytes, which is exactly what the
        // device recorded with command 19.
        byte[] level = new byte[8];
        TestParamEncoder.encodeInt32(level, 0, 6057, 120);
        assertArrayEquals(level, mDevice.param(19));
    }

    @Test
    public void setSafeClassSetsTheDevicesSafeClass() throws Exception {
        start();
        mManager.setSafeClass(1);
        // Polls the device's mSafeClass until it becomes 1, or fails after await's 10 s.
        await(() -> mManager.getDevice().mSafeClass == 1);
    }

    @Test
    public void fidoResultsMapToSuccessNoMatchAndCanceled() throws Exception {
        // A manager with no service. Its binder callback is read by reflection and called
        // directly, and results are delivered only when the main looper is idled.
        RalmetroFingerprintManager manager = new RalmetroFingerprintManager(mApp);
        set(RalmetroFingerprintManager.class, manager, "mAuthenticateFidoCallback", mEvents);
        IRalmetroFingerprintCallback callback = callback(manager);
        // Finger id 7 with data gives 100, with the id as int2bytes(7).
        callback.onAuthenticateFido(7, new byte[] {9});
        // Finger id 0 gives 103, whatever the data.
        callback.onAuthenticateFido(0, new byte[] {9});
        // Empty or null data gives 102; null data prints as a dash.
        callback.onAuthenticateFido(7, new byte[0]);
        callback.onAuthenticateFido(7, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fido 100 1 [7, 0, 0, 0]", "fido 103 1 [0, 0, 0, 0]",
                "fido 102 0 [7, 0, 0, 0]", "fido 102 - [7, 0, 0, 0]"), mEvents.mList);
    }

    @Test
    public void intsAreFourLittleEndianBytesBothWays() {
        // Least significant byte first: 0x12345678 becomes 78, 56, 34, 12.
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12},
                RalmetroFingerprintManager.int2bytes(0x12345678));
        // -1 and 0x80000000 use the sign bit. 0x00800000 and 0x0000ff80 contain bytes with the top
        // bit set, so the round trip holds only if bytes2int combines each byte unsigned.
        for (int value : new int[] {0x12345678, -1, 0x00800000, 0x80000000, 0x0000ff80}) {
            assertEquals(value, RalmetroFingerprintManager.bytes2int(
                    RalmetroFingerprintManager.int2bytes(value)));
        }
    }

    @Test
    public void anErrorGoesToEnrolmentThenAuthenticationThenRemoval() throws Exception {
        // All three callbacks are set, then cleared one at a time. Each error 5 goes to the first
        // one still set, in the order enrolment, authentication, removal.
        RalmetroFingerprintManager manager = new RalmetroFingerprintManager(mApp);
        manager.mUntrustedEnrollmentCallback = mEvents;
        manager.mUntrustedAuthenticationCallback = mEvents;
        manager.mUntrustedRemovalCallback = mEvents;
        IRalmetroFingerprintCallback callback = callback(manager);
        callback.onError(5);
        shadowOf(Looper.getMainLooper()).idle();
        manager.mUntrustedEnrollmentCallback = null;
        callback.onError(5);
        shadowOf(Looper.getMainLooper()).idle();
        manager.mUntrustedAuthenticationCallback = null;
        callback.onError(5);
        // Code 6 has no message, so it adds no event.
        callback.onError(6);
        shadowOf(Looper.getMainLooper()).idle();

        String canceled = mApp.getString(R.string.fingerprint_error_canceled);
        assertEquals(List.of("enrolment error 5 " + canceled,
                "authentication error 5 " + canceled, "removal error 5 " + canceled),
                mEvents.mList);
    }

    @Test
    public void aStoppedTestCommandCancelsInItsBandOnlyWhenItsClientStopsIt() {
        // A Device not installed through Host; each client below is wired straight to its daemon.
        Device device = new Device(mSettings);
        // Only three commands arrive for eight stops: 8 gives 13, 200004 gives 200008, 300001
        // gives 300004, and 150000 gives none.
        for (int cmd : new int[] {8, 200004, 300001, 150000}) {
            TestCmdClient client = new TestCmdClient(mApp, null, null, 0, true, "test", cmd, null,
                    false) {
                @Override
                public IGFDaemon getRalmetroFingerprintDaemon() {
                    return device.daemon();
                }
            };
            // Each client is stopped once with false and once with true, and the device list
            // proves stop(false) sent nothing.
            client.stop(false);
            client.stop(true);
        }
        assertEquals(List.of(13, 200008, 300004), device.commands());
    }

    /** Registers the device, starts the app's service and waits until it has read its config. */
    private void start() throws Exception {
        mDevice = Host.installDevice(mSettings);
        Host.install(mApp);
        mManager = RalmetroFingerprintManager.getFingerprintManager(mApp);
        // Both readiness and command 200012 are awaited, so the device's list begins with the
        // start-up commands 5, 25 and 200012 when a test reads it.
        await(() -> mManager.isServiceReady() && mDevice.commands().contains(200012));
        // Events must be registered for the sensor indicator, because session counts its shows.
        assertTrue(mManager.registerSensorControlCallback(mEvents));
    }

    /** Starts a session and waits until the device shows the sensor indicator for it. */
    private void session(Runnable start) {
        // mShown only grows, so the count taken before start separates this session's show from
        // earlier ones.
        int shown = mEvents.mShown.get();
        start.run();
        await(() -> mEvents.mShown.get() > shown);
    }

    /** Enrols one finger, the settings having one sample an enrolment. */
    private void enrol() {
        session(() -> mManager.untrustedEnroll(new CancellationSignal(), mEvents));
        fingerDown();
        // Only remaining 0 ends the enrolment. Clearing afterwards keeps its events out of the
        // caller's next take.
        await(() -> mEvents.mList.stream().anyMatch(event -> event.matches("progress \\d+ 0")));
        mEvents.mList.clear();
    }

    private void fingerDown() {
        mManager.testCmd(200001, press());
    }

    /** A press on the sensor's centre, encoded as SensorControlService sends it with 200001. */
    static byte[] press() {
        // Each encode call writes its entry at offset and returns where the next begins, so the
        // array must have room for all five entries.
        byte[] params = new byte[44];
        int offset = TestParamEncoder.encodeInt64(params, 0, 310001, 0x04030201L);
        offset = TestParamEncoder.encodeInt32(params, offset, 310035, 540);
        offset = TestParamEncoder.encodeInt32(params, offset, 310036, 1810);
        offset = TestParamEncoder.encodeInt32(params, offset, 310037, 60);
        TestParamEncoder.encodeInt32(params, offset, 200036, 255);
        return params;
    }

    private static byte[] dirParam(String name) {
        byte[] dir = name.getBytes(StandardCharsets.UTF_8);
        // Sized by testEncodeSizeOfArray, so it can equal byte for byte the parameter the device
        // records with 200004 or 200005.
        byte[] param = new byte[TestParamEncoder.testEncodeSizeOfArray(dir.length)];
        TestParamEncoder.encodeArray(param, 0, 200028, dir, dir.length);
        return param;
    }

    private static void assertNoSessionAnswered(List<String> events) {
        // The pattern covers every session outcome: progress, failed, succeeded, fido and any
        // error. Acquired and help events are allowed, and the list is the failure message.
        assertTrue(events.toString(), events.stream().noneMatch(event -> event.matches(
                "(progress|failed|succeeded|fido|.*error).*")));
    }

    private List<Integer> lastCommands(int count) {
        List<Integer> commands = mDevice.commands();
        // subList throws if fewer than count commands were sent.
        return commands.subList(commands.size() - count, commands.size());
    }

    /** Waits for the event, then hands back the events so far and starts a new list. */
    private List<String> take(String event) {
        // Events that arrive before the awaited one are handed back with it, in order.
        await(() -> mEvents.mList.contains(event));
        // The list is copied before it is cleared, so the returned list keeps its entries.
        List<String> events = List.copyOf(mEvents.mList);
        mEvents.mList.clear();
        return events;
    }

    private static void await(BooleanSupplier condition) {
        // Fails the test if the condition is still false after 10000 ms.
        assertTrue(Host.await(condition, 10000));
    }

    private static IRalmetroFingerprintCallback callback(RalmetroFingerprintManager manager)
            throws Exception {
        // Reads the manager's own binder callback object by reflection, so tests can feed it
        // results as the service would.
        Field field =
                RalmetroFingerprintManager.class.getDeclaredField("mRalmetroFingerprintCallback");
        field.setAccessible(true);
        return (IRalmetroFingerprintCallback) field.get(manager);
    }

    private static void set(Class<?> owner, Object object, String name, Object value)
            throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /** Every callback of the manager as text, in order; the sensor indicator as counts. */
    static final class Events extends IRalmetroFingerprintSensorCallback.Stub implements
            RalmetroFingerprintBaseManager.UntrustedEnrollmentCallback,
            RalmetroFingerprintBaseManager.UntrustedAuthenticationCallback,
            RalmetroFingerprintBaseManager.UntrustedRemovalCallback,
            RalmetroFingerprintBaseManager.EnumerationCallback,
            RalmetroFingerprintBaseManager.SkinDetectCallback,
            RalmetroFingerprintBaseManager.TestCmdCallback,
            RalmetroFingerprintManager.DumpCallback,
            RalmetroFingerprintManager.AuthenticateFidoCallback {
        /**
         * Copy-on-write, so the test thread can scan the list while callbacks add to it from other
         * threads.
         */
        final List<String> mList = new CopyOnWriteArrayList<>();
        /**
         * The indicator is counted rather than listed, so session can wait on it without adding to
         * mList.
         */
        final AtomicInteger mShown = new AtomicInteger();
        final AtomicInteger mHidden = new AtomicInteger();

        /**
         * Type 1 counts as a show and every other type as a hide; the device sends 2 to hide.
         */
        @Override
        public void onSensorControlCmd(int controlType, byte[] data) {
            (controlType == 1 ? mShown : mHidden).incrementAndGet();
        }

        /**
         * Enrolment and authentication print acquired and help the same way, so one expected list
         * fits either session.
         */
        @Override
        public void onEnrollmentAcquired(int acquiredInfo) {
            mList.add("acquired " + acquiredInfo);
        }

        @Override
        public void onEnrollmentHelp(int helpCode, String helpString) {
            mList.add("help " + helpCode + " " + helpString);
        }

        @Override
        public void onEnrollmentProgress(int fingerId, int remaining) {
            mList.add("progress " + fingerId + " " + remaining);
        }

        @Override
        public void onEnrollmentError(int errorCode, String errorString) {
            mList.add("enrolment error " + errorCode + " " + errorString);
        }

        @Override
        public void onAuthenticationAcquired(int acquiredInfo) {
            mList.add("acquired " + acquiredInfo);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, String helpString) {
            mList.add("help " + helpCode + " " + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(int fingerId) {
            mList.add("succeeded " + fingerId);
        }

        @Override
        public void onAuthenticationFailed() {
            mList.add("failed");
        }

        @Override
        public void onAuthenticationError(int errorCode, String errorString) {
            mList.add("authentication error " + errorCode + " " + errorString);
        }

        @Override
        public void onRemovalSucceeded(int fingerId) {
            mList.add("removed " + fingerId);
        }

        @Override
        public void onRemovalError(int errorCode, String errorString) {
            mList.add("removal error " + errorCode + " " + errorString);
        }

        @Override
        public void onEnumerationResult(int fingerId, int remaining) {
            mList.add("enumerated " + fingerId + " " + remaining);
        }

        @Override
        public void onSkinDetect(float score, float lowThreshold, float highThreshold) {
            mList.add("skin " + score + " " + lowThreshold + " " + highThreshold);
        }

        @Override
        public void onTestCmd(int cmdId, HashMap<Integer, Object> result) {
            mList.add("test " + cmdId);
        }

        @Override
        public void onDump(int parserType, HashMap<Integer, Object> info) {
            // A TreeMap sorts the keys, so the printed map reads the same on every run.
            mList.add("dump " + parserType + " " + new TreeMap<>(info));
        }

        /**
         * Null data prints as a dash, and Arrays.toString prints a null id as null.
         */
        @Override
        public void onResult(int result, byte[] data, byte[] id) {
            mList.add("fido " + result + " " + (data == null ? "-" : data.length) + " "
                    + Arrays.toString(id));
        }
    }
}

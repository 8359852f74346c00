/*
 * Stand-in for the fingerprint sensor and its daemon: on a phone a device in another process that
 * registers the two daemon binders which proxy/DaemonManager looks up (IGFDaemon, IGFDaemonFido).
 * It answers from a settings file (stubs/device.properties, documented line by line) and its own
 * state, with no canned result, and sends its messages on its own thread, in order, as the daemon
 * does. Not the app's code; the tests and the start command register it through Host.
 */
package com.ralmetro.fingerprint.device;

import static com.ralmetro.fingerprint.Constants.FINGERPRINT_DATA_TYPE_BMPDATA;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_ACQUIRED;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_AUTHENTICATED;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_AUTHENTICATED_FIDO;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_DUMP_DATA;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_ERROR;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_SKIN_STATUS;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_TEMPLATE_ENROLLING;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_TEMPLATE_ENUMERATING;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_TEMPLATE_REMOVED;
import static com.ralmetro.fingerprint.Constants.GF_FINGERPRINT_TEST_CMD;

import android.content.res.Resources;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.proxy.IGFDaemon;
import com.ralmetro.fingerprint.proxy.IGFDaemonFido;
import com.ralmetro.fingerprint.proxy.IGFDaemonNotify;
import com.ralmetro.fingerprint.utils.DelmarTestResultParser;
import com.ralmetro.fingerprint.utils.TestParamEncoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Device {
    private static final String TAG = "Device";

    /** The settings file that the start command reads unless -Ddevice.settings names another. */
    public static final String SETTINGS = "stubs/device.properties";

    /** Shows (param 1, data 310039 = the session's work state) or hides (2) the indicator. */
    private static final int MSG_SENSOR_DISPLAY = 1006;
    /** Fingerprint error 5, canceled. */
    private static final int ERROR_CANCELED = 5;

    /** The session that a finger down serves: enrolment and authentication are also work states. */
    private static final int IDLE = 0;
    private static final int ENROL = 1;
    private static final int AUTH = 2;
    private static final int FIDO = 3;

    /** The Delmar int config of command 5, each sent only where the settings set it. */
    private static final String[] CONFIG_KEYS = {"optical.type", "circle.center.offset",
            "cali.mode", "lb.mode", "local.hbm", "auto.expo", "pwm.expo"};
    private static final int[] CONFIG_TOKENS = {6091, 6092, 6125, 6208, 6210, 6214, 6215};
    /** GFDelmarConfig copies its sensor id as 64 bytes; the id's own length goes under 6213. */
    private static final int SENSOR_ID_SIZE = 64;

    /** Where the device's messages go: the daemon's notify, or another listener. */
    public interface Listener {
        void onMessage(int msgType, int param, byte[] data);
    }

    private final Properties mSettings;
    private final int mSensorNum;
    /**
     * Sensor centres, rotations and light radius by token: from the settings, then as 24/200012
     * set them.
     */
    private final HashMap<Integer, Object> mSensorConfig = new HashMap<>();
    private final List<Integer> mCommands = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService mThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "fingerprint device");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Listener mListener;
    /** Each command's last parameters, as given. */
    private final Map<Integer, byte[]> mParams = new ConcurrentHashMap<>();
    /** The enrolled finger ids, in enrolment order; the rest of the state is the thread's own. */
    private final List<Integer> mFingers = new CopyOnWriteArrayList<>();
    private int mSession = IDLE;
    private int mNewFinger;
    private int mRemaining;
    private byte[] mAaid;
    private byte[] mChallenge;

    private final IGFDaemon.Stub mDaemon = new IGFDaemon.Stub() {
        @Override
        public void setNotify(IGFDaemonNotify notify) {
            setListener((msgType, param, data) -> {
                try {
                    notify.onDaemonMessage(0, msgType, param, data);
                } catch (RemoteException e) {
                    Log.e(TAG, "notify failed", e);
                }
            });
        }

        @Override
        public int testCmd(long devId, int cmdId, byte[] param) {
            return command(cmdId, param);
        }
    };

    private final IGFDaemonFido.Stub mFido = new IGFDaemonFido.Stub() {
        @Override
        public int authenticateFido(long devId, byte[] aaid, byte[] finalChallenge) {
            mThread.execute(() -> {
                mAaid = aaid;
                mChallenge = finalChallenge;
                start(FIDO);
            });
            return 0;
        }

        @Override
        public int stopAuthenticateFido(long devId) {
            mThread.execute(() -> {
                if (mSession == FIDO) {
                    end();
                }
            });
            return 0;
        }

        @Override
        public int isIdValid(long devId, int fingerId) {
            return mFingers.contains(fingerId) ? 1 : 0;
        }

        @Override
        public int[] getIdList(long devId) {
            return mFingers.stream().mapToInt(Integer::intValue).toArray();
        }

        /** The plain reply: the command's bytes, cut to the reply's length. */
        @Override
        public int invokeFidoCommand(byte[] command, byte[] result) {
            int length = Math.min(command.length, result.length);
            System.arraycopy(command, 0, result, 0, length);
            return length;
        }
    };

    /**
     * The device answers from these settings, read when it answers; the sensor config is read
     * once, as 24 and 200012 change it afterwards.
     */
    public Device(Properties settings) {
        mSettings = settings;
        mSensorNum = integer("sensor.count");
        for (int i = 0; i < mSensorNum; i++) {
            mSensorConfig.put(310002 + 2 * i, integer("sensor." + i + ".x"));
            mSensorConfig.put(310003 + 2 * i, integer("sensor." + i + ".y"));
            mSensorConfig.put(310043 + i, number("sensor." + i + ".rotation"));
        }
        mSensorConfig.put(310038, number("light.radius.mm"));
    }

    public static Properties settings(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        }
        return settings;
    }

    public IGFDaemon.Stub daemon() {
        return mDaemon;
    }

    public IGFDaemonFido.Stub fido() {
        return mFido;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** The parameters last given with a command; null when none were. */
    public byte[] param(int cmdId) {
        return mParams.get(cmdId);
    }

    /** The commands the device was given, in order. */
    public List<Integer> commands() {
        synchronized (mCommands) {
            return new ArrayList<>(mCommands);
        }
    }

    /**
     * Takes a command as the daemon's testCmd does: returns 0 at once and answers afterwards on
     * the device's thread.
     */
    public int command(int cmdId, byte[] param) {
        mCommands.add(cmdId);
        if (param != null) {
            mParams.put(cmdId, param);
        }
        mThread.execute(() -> answer(cmdId, param));
        return 0;
    }

    /**
     * The sensor's display controls, which it sends unasked, in order with its answers: 1006
     * (sensor indicator) or 1007 (preview) with the control type and its entries.
     */
    public void display(int msgType, int controlType, byte[] entries) {
        mThread.execute(() -> send(msgType, controlType, entries));
    }

    private void answer(int cmdId, byte[] param) {
        Entries result = new Entries();
        switch (cmdId) {
            case 5:
                config(result);
                break;
            case 25:
                sensorConfig(result);
                break;
            case 24:
            case 200012:
                keepSensorConfig(param);
                result.int32(6000, error(cmdId));
                break;
            case 30:
                result.int32(6000, error(cmdId)).int32(6116, integer("cali.state"));
                break;
            case 200004:
                mNewFinger = mFingers.stream().reduce(0, Math::max) + 1;
                mRemaining = integer("enroll.samples");
                start(ENROL);
                return;
            case 200005:
                start(AUTH);
                return;
            case 200001:
                fingerDown(param);
                result.int32(6000, error(cmdId));
                break;
            case 200006:
                remove(param);
                return;
            case 200007:
                enumerate();
                return;
            case 13:
            case 200008:
            case 300004:
                if (mSession == ENROL || mSession == AUTH) {
                    send(GF_FINGERPRINT_ERROR, 0, message(GF_FINGERPRINT_ERROR)
                            .int32(200000, ERROR_CANCELED).bytes());
                    end();
                }
                result.int32(6000, error(cmdId));
                break;
            default:
                result.int32(6000, error(cmdId));
                break;
        }
        send(GF_FINGERPRINT_TEST_CMD, cmdId, result.bytes());
        if (cmdId == 26) {
            preview();
        }
    }

    /**
     * The image that the settings name, a binary PGM ("P5", width, height and maximum value, then a
     * byte a pixel), as a preview frame: 1007 param 1 with its pixels, width and height.
     */
    private void preview() {
        String path = mSettings.getProperty("preview.image");
        if (path == null) {
            return;
        }
        try {
            byte[] pgm = Files.readAllBytes(Paths.get(path.trim()));
            int[] header = new int[3];
            int offset = 2;
            for (int i = 0; i < header.length; i++) {
                while (Character.isWhitespace(pgm[offset])) {
                    offset++;
                }
                int start = offset;
                while (!Character.isWhitespace(pgm[offset])) {
                    offset++;
                }
                header[i] = Integer.parseInt(new String(pgm, start, offset - start,
                        StandardCharsets.US_ASCII));
            }
            offset++;
            byte[] pixels = Arrays.copyOfRange(pgm, offset, offset + header[0] * header[1]);
            send(1007, 1, new Entries().array(310051, pixels).int32(310052, header[0])
                    .int32(310053, header[1]).bytes());
        } catch (IOException e) {
            Log.e(TAG, "no preview image " + path, e);
        }
    }

    private void start(int session) {
        mSession = session;
        send(MSG_SENSOR_DISPLAY, 1,
                new Entries().int32(310039, session == ENROL ? ENROL : AUTH).bytes());
    }

    private void end() {
        mSession = IDLE;
        send(MSG_SENSOR_DISPLAY, 2, new byte[0]);
    }

    /**
     * A finger on the sensor (command 200001, SensorControlService's press): the image is dumped
     * where the settings turn that on and goes out as a preview frame, its skin is scored where
     * they turn that on, then the session's result follows.
     */
    private void fingerDown(byte[] param) {
        if (mSession == IDLE) {
            return;
        }
        HashMap<Integer, Object> press = DelmarTestResultParser.parse(Constants.GF_DELMAR, param);
        if (integer("dump") != 0) {
            byte[] entries = new Entries().int32(310035, value(press, 310035))
                    .int32(310036, value(press, 310036)).bytes();
            send(GF_FINGERPRINT_DUMP_DATA, 0, ByteBuffer.allocate(4 + entries.length)
                    .order(ByteOrder.LITTLE_ENDIAN).putInt(FINGERPRINT_DATA_TYPE_BMPDATA)
                    .put(entries).array());
        }
        preview();
        int match = mFingers.isEmpty() ? 0 : mFingers.get(0);
        if (mSession != ENROL && integer("skin") != 0) {
            send(GF_FINGERPRINT_SKIN_STATUS, 0, message(GF_FINGERPRINT_SKIN_STATUS)
                    .int32(200004, match).int32(200005, 0)
                    .float32(310072, number("skin.score")).float32(310073, number("skin.low"))
                    .float32(310074, number("skin.high")).bytes());
        }
        if (mSession == ENROL) {
            send(GF_FINGERPRINT_ACQUIRED, 0, message(GF_FINGERPRINT_ACQUIRED)
                    .int32(200003, integer("acquired.info")).bytes());
            mRemaining--;
            send(GF_FINGERPRINT_TEMPLATE_ENROLLING, 0,
                    message(GF_FINGERPRINT_TEMPLATE_ENROLLING).int32(200004, mNewFinger)
                    .int32(200005, 0).int32(200006, mRemaining).bytes());
            if (mRemaining > 0) {
                return;
            }
            mFingers.add(mNewFinger);
        } else if (mSession == AUTH) {
            send(GF_FINGERPRINT_AUTHENTICATED, 0, message(GF_FINGERPRINT_AUTHENTICATED)
                    .int32(200004, match).int32(200005, 0).bytes());
        } else {
            send(GF_FINGERPRINT_AUTHENTICATED_FIDO, match,
                    match == 0 ? new byte[0] : signature(match));
        }
        end();
    }

    /** An int32 that the parameters gave, 0 when they gave none. */
    private static int value(HashMap<Integer, Object> given, int token) {
        return given == null ? 0 : (Integer) given.getOrDefault(token, 0);
    }

    /** The FIDO signature: SHA-256 over the aaid, the final challenge and the finger id. */
    private byte[] signature(int fingerId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(mAaid);
            digest.update(mChallenge);
            return digest.digest(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(fingerId).array());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Command 200006: drops the finger that its 200004 names. */
    private void remove(byte[] param) {
        int fingerId = value(DelmarTestResultParser.parse(Constants.GF_DELMAR, param), 200004);
        mFingers.remove(Integer.valueOf(fingerId));
        send(GF_FINGERPRINT_TEMPLATE_REMOVED, 0, message(GF_FINGERPRINT_TEMPLATE_REMOVED)
                .int32(200004, fingerId).int32(200005, 0).bytes());
    }

    /** Command 200007: one message a finger, with how many follow it; one with 0 and 0 for none. */
    private void enumerate() {
        List<Integer> fingers = new ArrayList<>(mFingers);
        if (fingers.isEmpty()) {
            fingers.add(0);
        }
        for (int i = 0; i < fingers.size(); i++) {
            send(GF_FINGERPRINT_TEMPLATE_ENUMERATING, 0,
                    message(GF_FINGERPRINT_TEMPLATE_ENUMERATING).int32(200004, fingers.get(i))
                    .int32(200005, 0).int32(200006, fingers.size() - 1 - i).bytes());
        }
    }

    /** A session message's entries start with its type under 200002. */
    private static Entries message(int msgType) {
        return new Entries().int32(200002, msgType);
    }

    /** Command 5: the base parser's tokens first, as parseConfig stops at one it does not know. */
    private void config(Entries result) {
        result.int32(100, error(5))
                .int32(101, integer("chip.type"))
                .int32(102, integer("chip.series"))
                .int32(800, integer("fingers.max"))
                .int32(801, integer("fingers.per.user"));
        for (int i = 0; i < CONFIG_KEYS.length; i++) {
            if (mSettings.containsKey(CONFIG_KEYS[i])) {
                result.int32(CONFIG_TOKENS[i], integer(CONFIG_KEYS[i]));
            }
        }
        if (mSettings.containsKey("exp.time")) {
            result.float32(6209, number("exp.time"));
        }
        if (mSettings.containsKey("sensor.id")) {
            byte[] id = mSettings.getProperty("sensor.id").trim().getBytes(StandardCharsets.UTF_8);
            result.array(6102, Arrays.copyOf(id, SENSOR_ID_SIZE)).int32(6213, id.length);
        }
    }

    private void sensorConfig(Entries result) {
        result.int32(6000, error(25))
                .int32(6106, mSensorNum)
                .int32(6107, integer("morphotype"))
                .int32(6108, integer("cf.mark"))
                .int32(6109, integer("cf.mask.type"));
        for (int i = 0; i < mSensorNum; i++) {
            result.int32(310002 + 2 * i, (Integer) mSensorConfig.get(310002 + 2 * i))
                    .int32(310003 + 2 * i, (Integer) mSensorConfig.get(310003 + 2 * i))
                    .float32(310043 + i, (Float) mSensorConfig.get(310043 + i));
        }
        float radius = (Float) mSensorConfig.get(310038);
        result.float32(310038, radius)
                .int32(310037, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, radius,
                        Resources.getSystem().getDisplayMetrics()))
                .int32(319900, integer("hbm.flag"));
    }

    /** Keeps the sensor values among the parameters (UtilTools.encodeSensorInfo's entries). */
    private void keepSensorConfig(byte[] param) {
        HashMap<Integer, Object> given = DelmarTestResultParser.parse(Constants.GF_DELMAR, param);
        if (given == null) {
            return;
        }
        for (Integer token : mSensorConfig.keySet()) {
            if (given.containsKey(token)) {
                mSensorConfig.put(token, given.get(token));
            }
        }
    }

    private void send(int msgType, int param, byte[] data) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onMessage(msgType, param, data);
        }
    }

    /** The settings' error code for a command, 0 when absent. */
    private int error(int cmdId) {
        return integer("error." + cmdId);
    }

    /** A whole number of the settings, decimal or 0x hex; 0 when absent. */
    private int integer(String key) {
        String value = mSettings.getProperty(key);
        return value == null ? 0 : Integer.decode(value.trim());
    }

    private float number(String key) {
        String value = mSettings.getProperty(key);
        return value == null ? 0f : Float.parseFloat(value.trim());
    }

    /** Entries in the daemon's wire format, one after another. */
    private static final class Entries {
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        Entries int32(int token, int value) {
            byte[] entry = new byte[8];
            TestParamEncoder.encodeInt32(entry, 0, token, value);
            mOut.writeBytes(entry);
            return this;
        }

        Entries float32(int token, float value) {
            byte[] entry = new byte[12];
            TestParamEncoder.encodeFloat(entry, 0, token, value);
            mOut.writeBytes(entry);
            return this;
        }

        Entries array(int token, byte[] value) {
            byte[] entry = new byte[TestParamEncoder.testEncodeSizeOfArray(value.length)];
            TestParamEncoder.encodeArray(entry, 0, token, value, value.length);
            mOut.writeBytes(entry);
            return this;
        }

        byte[] bytes() {
            return mOut.toByteArray();
        }
    }
}

/*
 * Stand-in for the native library libralmetro_fingerprint_jni.so, the Java side of which is
 * service/RalmetroFingerprintJNI: on a phone it drives the fingerprint sensor for
 * RalmetroFingerprintLocalManager without the fingerprint service and reports the sensor's
 * messages through NativeCallBacks. A Robolectric shadow (robolectric.properties) that loads
 * nothing and speaks to the device stand-in that Host registered: commands go to Device.command,
 * the device's messages come back, on its thread, as the callbacks. Not the app's code.
 */
package com.ralmetro.fingerprint.device;

import android.util.Log;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.service.RalmetroFingerprintJNI;
import com.ralmetro.fingerprint.service.RalmetroFingerprintJNI.NativeCallBacks;
import com.ralmetro.fingerprint.utils.TestParamEncoder;
import com.ralmetro.fingerprint.utils.TestResultParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

@Implements(RalmetroFingerprintJNI.class)
public class ShadowRalmetroFingerprintJNI {
    private static final String TAG = "FingerprintJNI";

    private static volatile Device sDevice;

    /** The device that the library drives; Host.installDevice hands each new one over. */
    public static void setDevice(Device device) {
        sDevice = device;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no library to load: the device stand-in is the library's other side
    }

    /** Attaches the callbacks to the device's messages; -1 when there is no device. */
    @Implementation
    protected static int init(NativeCallBacks callBacks) {
        Device device = sDevice;
        if (device == null) {
            return -1;
        }
        device.setListener((msgType, param, data) -> onMessage(callBacks, msgType, param, data));
        return 0;
    }

    @Implementation
    protected static int testCmd(int cmdId, byte[] param) {
        Device device = sDevice;
        return device == null ? -1 : device.command(cmdId, param);
    }

    /** Mode 4 opens HBM (command 15), mode 5 closes it (16); another mode sends nothing. */
    @Implementation
    protected static void openOrCloseHBMMode(int opt) {
        if (opt == 4) {
            testCmd(15, null);
        } else if (opt == 5) {
            testCmd(16, null);
        }
    }

    @Implementation
    protected static void setBrightnessLevel(int brightness) {
        byte[] param = new byte[8];
        TestParamEncoder.encodeInt32(param, 0, 6057, brightness);
        testCmd(19, param);
    }

    private static void onMessage(NativeCallBacks callBacks, int msgType, int param, byte[] data) {
        int length = data == null ? 0 : data.length;
        switch (msgType) {
            case 1001:
                callBacks.testCmdResultCallBack(param, data);
                return;
            case 1006:
                callBacks.sensorDataCallBack(param, data, length);
                return;
            case 1007:
                callBacks.previewDataCallBack(param, data, length);
                return;
            default:
                break;
        }
        HashMap<Integer, Object> entries = TestResultParser.parse(Constants.GF_DELMAR, data);
        if (entries == null) {
            Log.d(TAG, "message " + msgType + " without data ignored");
            return;
        }
        switch (msgType) {
            case -1:
                callBacks.errorCallBack(value(entries, 200000));
                break;
            case 1:
                callBacks.acquiredCallBack(value(entries, 200003));
                break;
            case 3:
                callBacks.enrollResultCallBack(value(entries, 200004), value(entries, 200006));
                break;
            case 4:
                callBacks.removedCallBack(value(entries, 200004));
                break;
            case 5:
                callBacks.authenticatedCallBack(value(entries, 200004));
                break;
            case 6:
                callBacks.enumerationResultCallBack(value(entries, 200004),
                        value(entries, 200006));
                break;
            default:
                Log.d(TAG, "message " + msgType + " has no callback");
                break;
        }
    }

    /** An entry of a message, -1 when absent, as the fingerprint service reads them. */
    private static int value(HashMap<Integer, Object> entries, int token) {
        return (Integer) entries.getOrDefault(token, -1);
    }
}

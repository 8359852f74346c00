package com.ralmetro.fingerprint.service;

/**
 * Java side of the native library libralmetro_fingerprint_jni.so, which drives the sensor for
 * RalmetroFingerprintLocalManager and reports the sensor's messages through NativeCallBacks.
 */
public class RalmetroFingerprintJNI {

    static {
        System.loadLibrary("ralmetro_fingerprint_jni");
    }

    /**
     * What the native library reports, on its own thread: a test command's result, the
     * fingerprint events and the display controls.
     */
    public interface NativeCallBacks {
        void removedCallBack(int fid);

        void errorCallBack(int msg_id);

        void authenticatedCallBack(int fid);

        void acquiredCallBack(int info);

        void enrollResultCallBack(int fid, int remaining);

        void enumerationResultCallBack(int fid, int remaining);

        void testCmdResultCallBack(int cmd_id, byte[] result);

        void previewDataCallBack(int cmd_id, Object result, int len);

        void sensorDataCallBack(int cmd_id, Object result, int len);
    }

    /** Attaches the callbacks and opens the sensor; 0 on success. */
    public static native int init(NativeCallBacks callBacks);

    public static native int testCmd(int cmdId, byte[] param);

    public static native void openOrCloseHBMMode(int opt);

    public static native void setBrightnessLevel(int brightness);
}

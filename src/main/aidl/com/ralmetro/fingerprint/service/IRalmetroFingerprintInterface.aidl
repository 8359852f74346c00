package com.ralmetro.fingerprint.service;

import com.ralmetro.fingerprint.GFConfig;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.GFDevice;
import com.ralmetro.fingerprint.service.IRalmetroFingerprintCallback;
import com.ralmetro.fingerprint.service.IRalmetroFingerprintDumpCallback;
import com.ralmetro.fingerprint.service.IRalmetroFingerprintPreviewCallback;
import com.ralmetro.fingerprint.service.IRalmetroFingerprintSensorCallback;
import com.ralmetro.fingerprint.service.IRalmetroFingerprintSkinCallback;

interface IRalmetroFingerprintInterface {
    void testCmd(IBinder token, int cmd, in byte[] params, int userId,
            IRalmetroFingerprintCallback receiver, String opPackageName);
    int testSync(IBinder token, int cmd, in byte[] params, int userId,
            IRalmetroFingerprintCallback receiver, String opPackageName);
    void setSafeClass(int group, String opPackageName);
    void navigate(int navigationEvent, String opPackageName);
    void stopNavigation(String opPackageName);
    void enableFingerprintModule(boolean enable, String opPackageName);
    void cameraCapture(String opPackageName);
    void stopCameraCapture(String opPackageName);
    void enableFfFeature(boolean enable, String opPackageName);
    void screenOn(String opPackageName);
    void screenOff(String opPackageName);
    GFConfig getConfig(String opPackageName);
    GFDevice getDevice(String opPackageName);
    void dump(IRalmetroFingerprintDumpCallback callback, String opPackageName);
    void cancelDump(String opPackageName);
    void dumpCmd(int cmd, in byte[] param, String opPackageName);
    int authenticateFido(IBinder token, in byte[] aaid, in byte[] finalChallenge,
            IRalmetroFingerprintCallback receiver, int userId, String opPackageName);
    int stopAuthenticateFido(IBinder token, String opPackageName);
    int isIdValid(int gid, String opPackageName);
    int[] getIdList(String opPackageName);
    int invokeFidoCommand(in byte[] fidoCommand, out byte[] commandParam);
    void untrustedEnroll(IBinder token, int userId, IRalmetroFingerprintCallback receiver,
            String opPackageName);
    void cancelUntrustedEnrollment(IBinder token, String opPackageName);
    void untrustedAuthenticate(IBinder token, int userId, IRalmetroFingerprintCallback receiver,
            String opPackageName);
    void cancelUntrustedAuthentication(IBinder token, String opPackageName);
    void untrustedRemove(IBinder token, int userId, int fingerId,
            IRalmetroFingerprintCallback receiver, String opPackageName);
    boolean hasEnrolledUntrustedFingerprint(String opPackageName);
    int getEnrolledUntrustedFingerprint(String opPackageName);
    void registerSensorControlCallback(IRalmetroFingerprintSensorCallback callback);
    void unregisterSensorControlCallback(IRalmetroFingerprintSensorCallback callback);
    void registerPreviewControlCallback(IRalmetroFingerprintPreviewCallback callback);
    void unregisterPreviewControlCallback(IRalmetroFingerprintPreviewCallback callback);
    void registerSkinDetectCallback(IRalmetroFingerprintSkinCallback callback);
    void unregisterSkinDetectCallback();
    GFDelmarConfig getDelmarConfig();
    void setDelmarConfig(in GFDelmarConfig config);
    void setAuthDirName(String authDirName);
    void setEnrollDirName(String enrollDirName);
    String getAuthDirName();
    String getEnrollDirName();
    boolean isSensorConfigAllLoaded();
    boolean isGFDaemonConnect();
}

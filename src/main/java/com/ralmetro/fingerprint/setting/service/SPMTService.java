/*
 * Android service that does no work of its own beyond logging each lifecycle callback and
 * deferring to the base class. Binding is its only use shown: onBind returns a binder whose
 * getService hands back this same instance.
 */
package com.ralmetro.fingerprint.setting.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ralmetro.fingerprint.service.RalmetroFingerprintBaseManager;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.setting.SPMTActivity;

public class SPMTService extends Service {
    private String TAG = "SPMTService";
    private RalmetroFingerprintManager mGFM;
    private RalmetroFingerprintBaseManager.TestCmdCallback mTestCmdCallback;
    private SPMTActivity.CMDTest mCMDTest;

    @Override
    public void onCreate() {
        Log.d(TAG, "SPMTService is created");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "SPMTService is bound");
        // A new binder is made on each bind, yet every one returns this same service.
        return new SPMTBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "SPMTService is started");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "SPMTService is onUnbound");
        // The base implementation returns false, so onRebind is not called when clients bind
        // again.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "SPMTService is destroyed");
        super.onDestroy();
    }

    /**
     * An inner class, so getService can reach the enclosing service; an in-process client casts
     * the IBinder from onBind to this type.
     */
    public class SPMTBinder extends Binder {
        public SPMTService getService() {
            return SPMTService.this;
        }
    }

}

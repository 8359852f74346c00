package com.ralmetro.fingerprint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the fingerprint service in this app's process when the system offers none; the manager
 * binds to it.
 */
public class RalmetroFingerprintLocalService extends Service {
    private RalmetroFingerprintService mService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mService = new RalmetroFingerprintService(this);
        mService.init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mService;
    }
}

/*
 * Stand-in for the part of Android that Robolectric does not play: what the phone's package
 * installer and activity manager do for this app, and the fingerprint daemon's registration of its
 * binders at boot. Not the app's code; the tests and the start command use it.
 */
package com.ralmetro.fingerprint.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.device.ShadowRalmetroFingerprintJNI;
import com.ralmetro.fingerprint.proxy.DaemonManager;
import com.ralmetro.fingerprint.proxy.IGFDaemon;
import com.ralmetro.fingerprint.proxy.IGFDaemonFido;
import com.ralmetro.fingerprint.service.RalmetroFingerprintLocalService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Properties;
import java.util.function.BooleanSupplier;

public final class Host {
    private Host() {
    }

    /**
     * Registers a device with these settings under DaemonManager's two names, as the daemon does
     * at boot. Call before install, whose fingerprint service reads its config from the device at
     * once. The native library's stand-in, ShadowRalmetroFingerprintJNI, drives it too.
     */
    public static Device installDevice(Properties settings) {
        Device device = new Device(settings);
        ShadowServiceManager.addBinderService(DaemonManager.RALMETRO_FINGERPRINT_DAEMON_NAME,
                IGFDaemon.class, device.daemon());
        ShadowServiceManager.addBinderService(DaemonManager.RALMETRO_FINGERPRINT_DAEMON_FIDO_NAME,
                IGFDaemonFido.class, device.fido());
        ShadowRalmetroFingerprintJNI.setDevice(device);
        return device;
    }

    /**
     * Grants the permissions that the manifest asks for, as an install would, and answers
     * bindService for RalmetroFingerprintLocalService with that service's binder.
     */
    public static void install(Application app) throws PackageManager.NameNotFoundException {
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        Intent intent = new Intent(app, RalmetroFingerprintLocalService.class);
        IBinder binder = Robolectric.buildService(RalmetroFingerprintLocalService.class, intent)
                .create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RalmetroFingerprintLocalService.class), binder);
    }

    /**
     * Runs the main looper until the condition holds; false when it does not within the time.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}

package com.ralmetro.fingerprint;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.proxy.DaemonManager;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

/** The overlay tests' start: a fresh app over a device stand-in, and what the screen shows. */
public final class FreshApp {
    private FreshApp() {
    }

    /**
     * Clears the process singletons (the manager, DaemonManager), registers a device with these
     * settings, installs the app and waits until its fingerprint service has read the device's
     * config (5, 25, then 200012 sent).
     */
    public static Device start(Properties settings) throws Exception {
        clear(RalmetroFingerprintManager.class, "mRalmetroFingerprintManager");
        clear(RalmetroFingerprintManager.class, "mIRalmetroFingerprintInterface");
        clear(DaemonManager.class, "sInstance");
        Device device = Host.installDevice(settings);
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        RalmetroFingerprintManager manager = RalmetroFingerprintManager.getFingerprintManager(app);
        assertTrue(Host.await(() -> manager.isServiceReady()
                && device.commands().contains(200012), 10000));
        return device;
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The overlay windows on the screen, in the order they were added. */
    public static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    public static int statusBarHeight() {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return app.getResources().getDimensionPixelSize(id);
    }
}

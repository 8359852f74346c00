/*
 * The start command: registers the device stand-in from its settings file, opens the launcher
 * screen, FactoryTestActivity, under Robolectric, which hosts the app here in place of a phone,
 * and prints the screen's title and rows; then taps the rows named by -Dtaps (1 to 6, in order),
 * printing the rows again after each result. Not a test.
 */
package com.ralmetro.fingerprint.host;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.setting.FactoryTestActivity;
import com.ralmetro.fingerprint.setting.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

public class Launcher {
    /** FactoryTestActivity's TEST_ITEM_STATUS_TESTING. */
    private static final int STATUS_TESTING = 1;

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void open() throws Exception {
            String settings = System.getProperty("device.settings", Device.SETTINGS);
            Device device = Host.installDevice(Device.settings(settings));
            Application app = RuntimeEnvironment.getApplication();
            Host.install(app);
            FactoryTestActivity activity =
                    Robolectric.buildActivity(FactoryTestActivity.class).setup().get();
            if (!awaitReady(activity, device)) {
                throw new IllegalStateException("the fingerprint service did not start");
            }
            System.out.println("device settings: " + settings);
            System.out.println(activity.getTitle());
            print(activity);
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.isBlank()) {
                    continue;
                }
                int row = Integer.parseInt(tap.trim()) - 1;
                System.out.println("tap " + (row + 1) + ", "
                        + app.getResources().getStringArray(R.array.test_item_name)[row] + ":");
                tap(activity, row);
                if (!awaitResult(activity)) {
                    throw new IllegalStateException("no result for row " + (row + 1));
                }
                print(activity);
            }
        }
    }

    /**
     * Waits until the screen can run its tests: the fingerprint service has read its config from
     * the device (5, 25, then 200012 sent) and the activity has read it.
     */
    public static boolean awaitReady(FactoryTestActivity activity, Device device) {
        return Host.await(() -> field(activity, "mDelmarConfig") != null
                && device.commands().contains(200012), 10000);
    }

    /** Waits until no row is testing. */
    public static boolean awaitResult(FactoryTestActivity activity) {
        return Host.await(() -> !((Map<?, ?>) field(activity, "mTestStatus"))
                .containsValue(STATUS_TESTING), 10000);
    }

    /** Taps a row (from 0) as a finger would. */
    public static void tap(FactoryTestActivity activity, int row) {
        ListView list = layout(activity);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /**
     * What a row's status shows: the result text, "testing" while its progress bar turns, or "-"
     * when idle.
     */
    public static String status(FactoryTestActivity activity, int row) {
        View view = layout(activity).getChildAt(row);
        TextView result = view.findViewById(R.id.testing_result);
        ProgressBar progress = view.findViewById(R.id.testing_progress);
        return result.getVisibility() == View.VISIBLE ? result.getText().toString()
                : progress.getVisibility() == View.VISIBLE ? "testing" : "-";
    }

    /** Each row's name and status. */
    static void print(FactoryTestActivity activity) {
        ListView list = layout(activity);
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.testing_item_name);
            screen.append(String.format("%-26s %s%n", name.getText(), status(activity, i)));
        }
        System.out.print(screen);
        System.out.flush();
    }

    private static ListView layout(FactoryTestActivity activity) {
        ListView list = activity.findViewById(R.id.aging_test_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list;
    }

    private static Object field(FactoryTestActivity activity, String name) {
        try {
            Field field = FactoryTestActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

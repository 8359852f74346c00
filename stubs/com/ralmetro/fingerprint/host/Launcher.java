/*
 * The start command: opens the launcher screen, FactoryTestActivity, under Robolectric, which
 * hosts the app here in place of a phone, and prints the screen's rows. Not a test.
 */
package com.ralmetro.fingerprint.host;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.setting.FactoryTestActivity;
import com.ralmetro.fingerprint.setting.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Launcher {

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
            Application app = RuntimeEnvironment.getApplication();
            Host.install(app);
            FactoryTestActivity activity =
                    Robolectric.buildActivity(FactoryTestActivity.class).setup().get();
            RalmetroFingerprintManager manager = RalmetroFingerprintManager.getFingerprintManager(app);
            if (!Host.await(manager::isServiceReady, 10000)) {
                throw new IllegalStateException("the fingerprint service did not start");
            }
            print(activity);
        }
    }

    /**
     * Each row's name and what its status shows: the result text, "testing" while its progress
     * bar turns, or "-" when idle.
     */
    static void print(FactoryTestActivity activity) {
        ListView list = activity.findViewById(R.id.aging_test_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.testing_item_name);
            TextView result = row.findViewById(R.id.testing_result);
            ProgressBar progress = row.findViewById(R.id.testing_progress);
            String status = result.getVisibility() == View.VISIBLE ? result.getText().toString()
                    : progress.getVisibility() == View.VISIBLE ? "testing" : "-";
            screen.append(String.format("%-26s %s%n", name.getText(), status));
        }
        System.out.print(screen);
        System.out.flush();
    }
}

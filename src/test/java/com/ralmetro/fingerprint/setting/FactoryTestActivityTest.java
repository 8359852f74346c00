package com.ralmetro.fingerprint.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemProperties;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FactoryTestActivityTest {

    @Test
    public void opensWithTheSixRowsAndTheDumpStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemProperties.set("persist.vendor.ralmetro.dump_data", "1");
        Host.install(app);

        FactoryTestActivity activity =
                Robolectric.buildActivity(FactoryTestActivity.class).setup().get();
        assertTrue(Host.await(
                RalmetroFingerprintManager.getFingerprintManager(app)::isServiceReady, 10000));

        ListView list = activity.findViewById(R.id.aging_test_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        String[] names = app.getResources().getStringArray(R.array.test_item_name);
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.testing_item_name);
            assertEquals(names[i], name.getText().toString());
        }
        TextView dump = list.getChildAt(3).findViewById(R.id.testing_result);
        assertEquals(View.VISIBLE, dump.getVisibility());
        assertEquals("ON", dump.getText().toString());
    }
}

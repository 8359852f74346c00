/*
 * Checks how the manager turns numeric codes into messages. Standard error and acquired codes read
 * their own string resources. Error codes from 1000 up index the vendor error array at the code
 * minus 1000. Codes without a message give null.
 */
package com.ralmetro.fingerprint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralmetro.fingerprint.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RalmetroFingerprintBaseManagerTest {

    @Test
    public void messagesForStandardAndVendorCodes() {
        Application app = RuntimeEnvironment.getApplication();
        RalmetroFingerprintBaseManager manager = new RalmetroFingerprintManager(app);

        assertEquals(app.getString(R.string.fingerprint_error_canceled), manager.getErrorString(5));
        assertEquals(app.getString(R.string.fingerprint_acquired_too_fast),
                manager.getAcquiredString(5));
        String[] errorVendor = app.getResources().getStringArray(R.array.fingerprint_error_vendor);
        // 1107 minus 1000 picks entry 107. 1000 plus the array length is one past the last entry,
        // so that code gives null.
        assertEquals(errorVendor[107], manager.getErrorString(1107));
        assertNull(manager.getAcquiredString(0));
        assertNull(manager.getErrorString(1000 + errorVendor.length));
        assertNull(manager.getAcquiredString(1005));
    }
}

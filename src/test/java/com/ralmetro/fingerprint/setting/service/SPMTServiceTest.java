/*
 * Checks under Robolectric that binding to SPMTService returns an SPMTService.SPMTBinder. The
 * binder's getService must hand back the very instance that was created, so a client holding the
 * binder reaches the running service.
 */
package com.ralmetro.fingerprint.setting.service;

import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPMTServiceTest {

    @Test
    public void bindingGivesABinderThatHandsBackTheService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPMTService.class);
        SPMTService service = Robolectric.buildService(SPMTService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        assertSame(service, ((SPMTService.SPMTBinder) binder).getService());
    }
}

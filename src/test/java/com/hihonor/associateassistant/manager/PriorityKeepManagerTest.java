/*
 * Checks that PriorityKeepManager, on a device configured as lite, binds the priority-keep service
 * and sends it 0, then sends 1 and unbinds. The application shadow routes a bind of the service's
 * component to the binder of a local HnPriorityKeepService, which records every value it receives.
 */
package com.hihonor.associateassistant.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.systemserver.associateassistant.HnPriorityKeepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PriorityKeepManagerTest {
    @Test
    public void liteDeviceBindsTheKeepServiceWithZeroAndUnbindsWithOne() {
        Application app = RuntimeEnvironment.getApplication();
        // The device's priority-keep service, registered as ProgramStart does.
        HnPriorityKeepService keep = new HnPriorityKeepService();
        // Registers the component with the package manager so the app's lookup of the service
        // finds it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(HnPriorityKeepService.COMPONENT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(
            HnPriorityKeepService.COMPONENT), HnPriorityKeepService.COMPONENT, keep.onBind(null));
        DeviceCollabrationConfig config = DeviceCollabrationConfig.getInstance();
        // The lite flag sits on a shared singleton, so the old value is saved here and restored in
        // finally, and later tests see the device as before.
        int liteDevice = config.getLiteDevice();
        config.setLiteDevice(1);
        try {
            PriorityKeepManager.INSTANT.bindService(app);
            // Binding and the messages that follow complete through main-looper callbacks, so the
            // looper is drained before each check.
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList(0), keep.getReceived());

            PriorityKeepManager.INSTANT.unbindService();
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList(0, 1), keep.getReceived());
            // Exactly one unbound connection shows the manager released the one binding it made,
            // once.
            assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        } finally {
            config.setLiteDevice(liteDevice);
        }
    }
}

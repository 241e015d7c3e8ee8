package com.hihonor.associateassistant.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.hihonor.associateassistant.model.DeviceCollabrationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriorityKeepManagerTest {
    @Test
    public void liteDeviceBindsTheKeepServiceWithZeroAndUnbindsWithOne() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName keep = new ComponentName("com.hihonor.systemserver",
            "com.hihonor.systemserver.associateassistant.HnPriorityKeepService");
        List<Integer> received = new ArrayList<>();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(keep);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(keep), keep,
            service.getBinder());
        DeviceCollabrationConfig config = DeviceCollabrationConfig.getInstance();
        int liteDevice = config.getLiteDevice();
        config.setLiteDevice(1);
        try {
            PriorityKeepManager.INSTANT.bindService(app);
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList(0), received);

            PriorityKeepManager.INSTANT.unbindService();
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList(0, 1), received);
            assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        } finally {
            config.setLiteDevice(liteDevice);
        }
    }
}

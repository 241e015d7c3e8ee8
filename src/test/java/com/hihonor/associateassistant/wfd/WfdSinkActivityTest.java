package com.hihonor.associateassistant.wfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.associateassistant.wfd.client.WfdSinkActivity;
import com.hihonor.associateassistant.wfd.client.view.WfdIntroduceFragment;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WfdSinkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final OnehopAssistantService onehop = new OnehopAssistantService();

    @Before
    public void registerOnehopService() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(OnehopAssistantService.ACTION_NFC_TRIGGER).setPackage(OnehopAssistantService.PACKAGE_NAME),
            OnehopAssistantService.COMPONENT, onehop);
    }

    @Test
    public void sinkScreenSwitchesTheSinkOnWhileOpenAndOffOnDestroy() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);

        ActivityController<WfdSinkActivity> controller = Robolectric.buildActivity(WfdSinkActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content)
            instanceof WfdIntroduceFragment);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning"));
        // Sink on (238), Wi-Fi display on (230), then discovery (228) one second later.
        List<Integer> sent = waitForCommand(228);
        sent.retainAll(Arrays.asList(238, 230, 228));
        assertEquals(Arrays.asList(238, 230, 228), sent);

        controller.destroy();
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning"));
    }

    @Test
    public void withoutNearbyWifiPermissionTheSinkAsksAndSwitchesOnOnceGranted() throws Exception {
        ActivityController<WfdSinkActivity> controller = Robolectric.buildActivity(WfdSinkActivity.class).setup();

        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(76, request.requestCode);
        assertEquals(-1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning", -1));

        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        controller.get().onRequestPermissionsResult(76, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning", -1));
        assertTrue(waitForCommand(230).contains(238));
        controller.destroy();
    }

    private List<Integer> waitForCommand(int command) throws InterruptedException {
        List<Integer> sent = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = onehop.getMessages().stream().map(message -> message.type).collect(Collectors.toList());
            if (sent.contains(command)) {
                break;
            }
            Thread.sleep(10);
        }
        return sent;
    }
}

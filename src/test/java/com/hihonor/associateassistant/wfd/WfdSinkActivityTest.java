package com.hihonor.associateassistant.wfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.associateassistant.wfd.client.WfdSinkActivity;
import com.hihonor.associateassistant.wfd.client.view.WfdIntroduceFragment;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WfdSinkActivityTest {
    @Test
    public void sinkScreenSwitchesTheSinkOnWhileOpenAndOffOnDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnehopAssistantService onehop = new OnehopAssistantService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(OnehopAssistantService.ACTION_NFC_TRIGGER).setPackage(OnehopAssistantService.PACKAGE_NAME),
            OnehopAssistantService.COMPONENT, onehop);
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);

        ActivityController<WfdSinkActivity> controller = Robolectric.buildActivity(WfdSinkActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content)
            instanceof WfdIntroduceFragment);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning"));
        // Sink on (238), Wi-Fi display on (230), then discovery (228) one second later.
        List<Integer> sent = waitForCommand(onehop, 228);
        assertTrue(sent.toString(), sent.indexOf(238) < sent.indexOf(230) && sent.indexOf(230) < sent.indexOf(228));

        controller.destroy();
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning"));
    }

    private static List<Integer> waitForCommand(OnehopAssistantService onehop, int command) throws InterruptedException {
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

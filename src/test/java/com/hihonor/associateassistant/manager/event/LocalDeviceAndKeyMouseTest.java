package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.event.basicmode.KeyMouseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalDeviceAndKeyMouseTest {
    @After
    public void tearDown() {
        KeyMouseManager.getInstance().clearKeyMouseListener();
    }

    @Test
    public void screenOffArmsTheHideAndExitAlarmsAndUserPresentCancelsThem() {
        Bus.start();
        Context context = Environment.getContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void startShareReportsTheStartPointAndShares() {
        int[] event = new int[3];
        KeyMouseManager manager = KeyMouseManager.getInstance();
        manager.setKeyMouseListener((command, x, y) -> {
            event[0] = command;
            event[1] = x;
            event[2] = y;
        });
        manager.startShare(100, 200, 3, "key");
        assertArrayEquals(new int[] {0, 100, 200}, event);
        assertTrue(manager.isSharing());
    }
}

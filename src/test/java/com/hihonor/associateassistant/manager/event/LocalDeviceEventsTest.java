/*
 * Checks that the broadcast handling set up by Bus.start answers the screen going off by
 * scheduling two alarms and the user unlocking by cancelling them, counted through the
 * AlarmManager shadow.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.hihonor.associateassistant.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalDeviceEventsTest {
    @Test
    public void screenOffArmsTheHideAndExitAlarmsAndUserPresentCancelsThem() {
        Bus.start();
        Context context = Environment.getContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcast receivers run on the main looper, so it is drained before each count.
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        // Zero left shows both alarms were cancelled, not just one.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}

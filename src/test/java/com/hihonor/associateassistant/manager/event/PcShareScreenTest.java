/*
 * Checks that a PC request on the EventBus makes the PC screen activity keep the screen on. A real
 * activity is built through Robolectric, the share-screen handler is registered, event 1054 is
 * posted with true, and the test polls the window flags until FLAG_KEEP_SCREEN_ON appears.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.hihonor.associateassistant.manager.event.sharescreen.PadPcShareScreenHandler;
import com.hihonor.associateassistant.pcactivity.PcScreenActivity;
import com.hihonor.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PcShareScreenTest {
    @Test
    public void pcAsksToHoldTheScreenOn() throws Exception {
        PcScreenActivity activity = Robolectric.buildActivity(PcScreenActivity.class).setup().get();
        EventBus.getInstance().register(new PadPcShareScreenHandler());
        assertFalse(keepsScreenOn(activity));

        EventBus.getInstance().post(1054, true);
        // Up to 50 rounds of 10 ms, about half a second, because the EventBus delivers off the
        // test thread.
        for (int i = 0; i < 50 && !keepsScreenOn(activity); i++) {
            Bus.idle();
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(keepsScreenOn(activity));
    }

    private static boolean keepsScreenOn(PcScreenActivity activity) {
        // Masks the keep-screen-on bit out of the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}

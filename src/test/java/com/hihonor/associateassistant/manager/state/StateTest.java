/*
 * Covers three pieces of state: the window-state broadcast, the screenshot animation's hold on
 * phone info changes, and the full-screen entry position. The broadcast test runs first in normal
 * mode and then with Utils.isSdkMode on, and the @After method sets that flag back to false after
 * each test so no other test sees it. The animation test swaps in its own main-looper handler to
 * see which message codes the manager sends and in what order. The full-screen test enters at a
 * point and reads it back from the scene returned on exit.
 */
package com.hihonor.associateassistant.manager.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.utils.CommonUtils;

import com.hihonor.onehopassistantsdk.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateTest {
    @After
    public void restoreSdkMode() {
        Utils.isSdkMode = false;
    }

    @Test
    public void broadcastStateSendsWindowStateExceptInSdkMode() {
        Application app = RuntimeEnvironment.getApplication();
        // broadcastState(2) sends exactly one broadcast with the state as int extra "state". The
        // default of -1 tells a missing extra apart from a real value.
        StateManager.getInstance().broadcastState(2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.hihonor.associateassistant.ASSOCIATE_WINDOW_STATE", sent.get(0).getAction());
        assertEquals(2, sent.get(0).getIntExtra("state", -1));

        shadowOf(app).clearBroadcastIntents();
        Utils.isSdkMode = true;
        // In SDK mode no broadcast is sent, and getState still returns 2, so the stored state is
        // not changed either.
        StateManager.getInstance().broadcastState(3);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(2, StateManager.getInstance().getState());
    }

    @Test
    public void phoneInfoChangeDuringTheScreenshotAnimationWaitsForTheScreenshot() {
        List<Integer> sent = new ArrayList<>();
        ScreenStateChangeAnimManager anim = ScreenStateChangeAnimManager.getInstance();
        // This handler on the main looper records each message's what value, so the test sees
        // which codes the manager sends and in what order.
        anim.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        });
        PhoneInfoLiveData.PhoneInfo info = new PhoneInfoLiveData.PhoneInfo(null);
        // The device mode is set to the info's orientation, so the queued change has the same
        // orientation.
        CommonUtils.setDeviceMode(info.getOrientation());
        anim.showScreenChangeAnim(new RelativeLayout(RuntimeEnvironment.getApplication()), () -> { });

        // A phone info change of the same orientation arrives while the animation plays.
        anim.queuePhoneInfoChange(2, info, info);
        ShadowLooper.idleMainLooper();
        // While the animation runs, only message 6 is sent, and the queued change waits.
        assertEquals(Arrays.asList(6), sent);
        // Cancelling the screenshot releases the held change: message 2 follows 6.
        anim.onScreenShotCancelled(null);
        ShadowLooper.idleMainLooper();
        // Cleared so the singleton keeps no handler from this test.
        anim.setHandler(null);
        assertEquals(Arrays.asList(6, 2), sent);
    }

    @Test
    public void fullScreenExitGivesBackTheEnteredPosition() {
        // Entering at (30, 40) and then exiting returns a scene with the same coordinates.
        FullScreenManager.enterFullScreen(30, 40);
        assertTrue(FullScreenManager.isFullScreen());
        FullScreenManager.ShareScreenScene scene = FullScreenManager.exitFullScreen();
        assertFalse(FullScreenManager.isFullScreen());
        assertEquals(30, scene.getPosX());
        assertEquals(40, scene.getPosY());
    }
}

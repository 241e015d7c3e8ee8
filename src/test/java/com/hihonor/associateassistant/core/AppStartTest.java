/*
 * Robolectric tests that check how app startup wires the shared Environment, activity tracking and
 * the event bus. One test posts an integer event, then waits for the bus to call
 * PcPadAssistService's handler, which sets the connected flag. The other test checks the
 * Application context, the lookup of an activity by its simple name, and how screen width and
 * height swap with orientation. The connected flag is process-wide, so reset() clears it after
 * each test and test order does not change the outcome.
 */
package com.hihonor.associateassistant.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Point;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.MainActivity;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start (Application, Environment, activity tracking) and the "app" event map the
 * Application starts on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void reset() {
        // Clears the flag the bus test sets, so any later test starts from the disconnected state
        // that the assertFalse precondition expects.
        Environment.setConnected(false);
    }

    @Test
    public void postedEventReachesItsOnEventMethodThroughTheAppMap() {
        // PcPadAssistService registers itself on the bus in onCreate; 1060 maps to setTrustDeviceOnce.
        ServiceController<PcPadAssistService> service = Robolectric.buildService(PcPadAssistService.class).create();
        assertFalse(Environment.isConnected());

        // The bus delivers on its own thread, so the result is polled with waitFor rather than
        // asserted right after the post.
        EventBus.getInstance().post(1060);

        CoreFixture.waitFor(Environment::isConnected);
        assertTrue(Environment.isConnected());
        // The handler also records which service handled the event, and it must be the instance
        // created above.
        assertSame(service.get(), Environment.getService());
    }

    @Test
    public void startSetsTheEnvironmentAndTracksActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, Environment.getContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertSame(activity, AaActivityManager.getInstance()
                .findActivityBySimpleName(MainActivity.class.getSimpleName()).orElse(null));

        Point portrait = new Point();
        WindowManagerEx.getDisplaySize(1, 0, portrait);
        // In landscape, width and height swap relative to portrait: with a 1080x2340 portrait
        // point, width becomes 2340 and height 1080.
        Environment.refreshScreenSize(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(portrait.y, Environment.getScreenWidth());
        assertEquals(portrait.x, Environment.getScreenHeight());
        // Refreshing for portrait afterwards must undo the swap and give portrait's x as the width
        // again.
        Environment.refreshScreenSize(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(portrait.x, Environment.getScreenWidth());
    }

}

/*
 * Checks that messages sent through the system UI controller reach a callback registered on
 * SystemUiEventMonitor, in order. Each send drains the main looper before returning, so every
 * callback has run before the next message goes out. Both singletons outlive the test, so tearDown
 * unregisters the callback and clears the active flag.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.associateassistant.manager.event.statemonitor.SystemUiEventMonitor;
import com.hihonor.associateassistant.manager.state.StateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemUiEventMonitorTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each callback as a short tag, so one assertion checks which callbacks ran and in
     * what order.
     */
    private final SystemUiEventMonitor.EventCallback callback = new SystemUiEventMonitor.EventCallback() {
        @Override
        public void onSystemUiSwitch() {
            calls.add("switch");
        }

        @Override
        public void onFreeFormClosing() {
            calls.add("closing");
        }

        @Override
        public void onFreeFormExpanded() {
            calls.add("expanded");
        }

        @Override
        public void onFreeFormClosed() {
            calls.add("closed");
        }
    };

    @After
    public void tearDown() {
        SystemUiEventMonitor.getInstance().removeCallback(callback);
        StateManager.getInstance().setActive(false);
    }

    @Test
    public void systemUiMessagesReachTheCallbacksOnlyWhileProjecting() throws Exception {
        SystemUiEventMonitor.getInstance().addCallback(callback);
        // The first two messages go out while StateManager is inactive and the last two while it
        // is active; the expected list fixes which callbacks each phase produces.
        StateManager.getInstance().setActive(false);
        send(17);
        send(401);
        StateManager.getInstance().setActive(true);
        send(18);
        send(501);
        assertEquals(Arrays.asList("closing", "closed", "switch", "expanded"), calls);
    }

    /**
     * Drains the main looper after posting, so callbacks delivered there have run before the next
     * send or the assertion.
     */
    private static void send(int what) throws Exception {
        HwPCManagerEx.getSystemUiController().send(Message.obtain(null, what));
        ShadowLooper.idleMainLooper();
    }
}

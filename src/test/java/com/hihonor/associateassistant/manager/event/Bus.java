/*
 * Test harness for the app's event bus. start brings up the window control, bus and notification
 * singletons, send posts an event and drains the app's threads, and ui scans the main looper's
 * pending messages for those aimed at the window control handler. idle leaves the main looper
 * alone, so UI messages stay queued for ui to find; await does drain the main looper and can run
 * them. await also sleeps for real, for work done on threads Robolectric does not step.
 */
package com.hihonor.associateassistant.manager.event;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test side of the app's event bus: starts it as FloatWindowService does (window UI), sends events,
 * runs its threads and reads the UI messages left on the window control handler's queue.
 */
final class Bus {
    private Bus() {
    }

    static EventBusManager start() {
        // Window control starts first; ui later compares message targets with this manager's
        // handler.
        WindowControlManager.getInstance().init();
        EventBusManager.getInstance().init();
        AaNotificationManager.getInstance().init(Environment.getContext());
        return EventBusManager.getInstance();
    }

    static void send(AaEvent event) {
        EventBusManager.getInstance().getEventBusUtil().sendEvent(event);
        idle();
    }

    /** Runs the bus thread and every handler thread of the app until they are idle. */
    static void idle() {
        // Three passes also drain work that one thread posts to another and back, such as bus to
        // handler thread to bus; a chain of more hops can stay queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(EventBusManager.getInstance().getEventBusHandler().getLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper is skipped so UI messages stay queued for ui to read.
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** Lets the time pass on the handler threads of the app. */
    static void idleFor(Duration duration) {
        // Advancing the clock makes delayed messages due, and the following idle runs them.
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    /** The first UI message with this code waiting on the UI handler, or null. */
    static Message ui(int what) {
        // The queue's private list is walked through mMessages and next, since no public call
        // shows pending messages without running them.
        Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (Message msg = head; msg != null; msg = ReflectionHelpers.getField(msg, "next")) {
            // The target is matched as well as the code, so another handler's message with the
            // same code does not count.
            if (msg.what == what && msg.getTarget() == WindowControlManager.getInstance().getWindowControlHandler()) {
                return msg;
            }
        }
        return null;
    }

    /** Runs the app's threads and the EventBus threads until the condition holds (at most 2 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 10 ms make the 2 s limit; the sleeps give threads outside the loopers time
        // to work.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more so a condition reached in the last round is still reported as true.
        return condition.getAsBoolean();
    }
}

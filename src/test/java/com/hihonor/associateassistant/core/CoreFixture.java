/*
 * Static helpers shared by the core Robolectric tests. They bind one OnehopAssistantService
 * instance to the OneHop intents and component, and drain the shadow Application's queues of
 * started services and activities. They also idle the main looper until an asynchronous condition
 * holds, and return the app's singletons to their default values. The drain helpers consume what
 * they read, so a later call sees only intents started after the earlier one. The tests call
 * resetApp both before and after each case.
 */
package com.hihonor.associateassistant.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the core tests share: the host's OneHop service, the intents the app started, and putting
 * back the app singletons a test changed.
 */
public final class CoreFixture {
    private CoreFixture() {
    }

    /** Registers the OneHop stand-in as the device's OneHop service, as ProgramStart does. */
    public static OnehopAssistantService registerOnehop() {
        Application app = RuntimeEnvironment.getApplication();
        OnehopAssistantService onehop = new OnehopAssistantService();
        // Every action, and the bare component below, maps to the same instance, so any bind
        // intent the app uses delivers its messages to the one object the test inspects.
        for (String action : new String[] {OnehopAssistantService.ACTION_ASSISTANT,
                OnehopAssistantService.ACTION_NFC_TRIGGER, OnehopAssistantService.ACTION_SYNC_ASSISTANT}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setPackage(OnehopAssistantService.PACKAGE_NAME),
                    OnehopAssistantService.COMPONENT, onehop);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(OnehopAssistantService.COMPONENT, onehop);
        return onehop;
    }

    public static List<Intent> startedServices() {
        List<Intent> result = new ArrayList<>();
        Intent next;
        // Robolectric's queue is consumed as it is read, so this empties it; a caller that needs
        // several checks must keep the returned list.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            result.add(next);
        }
        return result;
    }

    public static Intent startedService(Class<?> type) {
        // Drains every started service, not just the ones up to the match, so later calls in the
        // same test see only services started afterwards; intents without a component are skipped.
        for (Intent intent : startedServices()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    public static Intent startedActivity(Class<?> type) {
        Intent next;
        // Unlike startedService, this stops at the first match and leaves later activities queued,
        // while non-matching activities before the match are dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Idles the main looper until done holds (the app's buses run on their own threads). */
    public static void waitFor(BooleanSupplier done) {
        // Gives up after 3000 ms without failing, and the caller's own assertion then reports the
        // timeout.
        long end = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the main-thread work that other threads posted, which the condition may
            // depend on.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it, then stops waiting
                // early.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A last idle runs anything posted just as the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /** Puts back the process-wide state the app keeps in singletons. */
    public static void resetApp() {
        StateManager state = StateManager.getInstance();
        state.setState(-1);
        state.setActive(false);
        state.setMirroring(false);
        state.setVersion(0);
        state.setAccountInfo(false, false);
        state.setWirelessReady(false);
        state.setPendingRequest(false);
        Utils.resetFlags();
        AndroidScreenShareManager.getInstance().deinit();
        AaActivityManager.getInstance().forEachActivity(activity -> { });
        OnehopAdapter.getInstance().release();
    }
}

/*
 * Stands in for the PC end of the link in Robolectric tests. It makes one OnehopAssistantService
 * instance the target of every bind the adapter can make, starts the OnehopSdkAdapter singleton
 * against it, and lets tests read back what the pad sent. A test creates a peer after any pad-side
 * setup it needs, polls it with awaitMessage or awaitSidebarCommand, and calls release in its
 * teardown. Both await methods poll the same way: up to 100 checks, 20 ms apart, idling the main
 * looper between checks so that work posted there can produce the message.
 */
package com.hihonor.associateassistant.pcactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.onehopassistantsdk.transfer.model.PcSidebarCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The PC's side of the OneHop service for the tests: the pad's OneHop adapter binds to it.
 */
public final class OnehopPeer {
    /**
     * Public so that tests can push messages and raw data into the pad through it, and read
     * getMessages and getRawData back.
     */
    public final OnehopAssistantService service = new OnehopAssistantService();

    public OnehopPeer(Application app) {
        for (String action : new String[] {OnehopAssistantService.ACTION_ASSISTANT,
            OnehopAssistantService.ACTION_NFC_TRIGGER}) {
            // Both bind actions, scoped to the service package, resolve to the same instance, so
            // the adapter reaches this service whichever intent it uses.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setPackage(OnehopAssistantService.PACKAGE_NAME),
                    OnehopAssistantService.COMPONENT, service);
        }
        // Binds made by explicit component name resolve to that same instance too.
        shadowOf(app).setComponentNameAndServiceForBindService(OnehopAssistantService.COMPONENT, service);
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(true, new OnehopConnectListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        // Runs the work queued on the main looper by binding and initialization, so it has
        // happened before the constructor returns.
        ShadowLooper.idleMainLooper();
    }

    /** The first JSON field {@code key} of a message of {@code type} sent to the PC, waiting for it a little. */
    String awaitMessage(int type, String key) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (OnehopAssistantService.Message message : service.getMessages()) {
                if (message.type == type) {
                    // The earliest matching message in the list wins. A missing key makes
                    // JSONObject.getString throw rather than return null.
                    return new JSONObject(message.content).getString(key);
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Null comes back after about two seconds of polling, and an assertEquals against an
        // expected string reports it as a failure.
        return null;
    }

    /** Whether the sidebar command {@code state} reached the PC, waiting for it a little. */
    boolean awaitSidebarCommand(int state) throws InterruptedException {
        PcSidebarCommand command = new PcSidebarCommand();
        command.setState(state);
        // Serializes the expected command through the SIDEBAR_COMMAND creator loader so it can be
        // compared byte for byte with what the service received.
        byte[] body = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.SIDEBAR_COMMAND).get().serialize(command);
        for (int i = 0; i < 100; i++) {
            for (byte[] raw : service.getRawData()) {
                // Skips the first three bytes of each raw packet and compares the rest. Any packet
                // whose remainder matches counts, wherever it falls in the list.
                if (Arrays.equals(body, Arrays.copyOfRange(raw, 3, raw.length))) {
                    return true;
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // False comes only after the whole polling run, so asserting that a command was not sent
        // costs about two seconds.
        return false;
    }

    /**
     * The teardowns call this only when a test created a peer.
     */
    public void release() {
        OnehopSdkAdapter.getInstance().release();
    }
}

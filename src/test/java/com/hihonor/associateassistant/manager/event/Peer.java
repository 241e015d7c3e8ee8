/*
 * Plays the peer device for the event tests. connect routes the app's bind of the OneHop action to
 * a new OnehopAssistantService and starts the SDK adapter; session builds on connect by giving the
 * adapter device info, starting MSDP in a mode and reporting the peer device through the
 * DvManager; end releases the adapter and resets the session. The last service is kept in a static
 * field so helpers can read what the app sent.
 */
package com.hihonor.associateassistant.manager.event;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test side of the peer device: the OneHop service stand-in the app binds to, and the DMSDP
 * session of a mirror or basic mode, played as the device services would.
 */
public final class Peer {
    /**
     * The remote id named in the session's device info and used again as the device of every
     * DvService the tests notify.
     */
    static final String DEVICE = "peer-1";

    /** The OneHop service stand-in of the last connect. */
    static OnehopAssistantService service;

    private Peer() {
    }

    /** Binds the app's OneHop SDK adapter to a OneHop service stand-in. */
    static OnehopAssistantService connect() {
        service = new OnehopAssistantService();
        // The shadow answers a bind of exactly this intent, the OneHop action with its package,
        // with the new service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(OnehopAssistantService.ACTION_ASSISTANT).setPackage(OnehopAssistantService.PACKAGE_NAME),
                OnehopAssistantService.COMPONENT, service);
        OnehopSdkAdapter.getInstance().init();
        // The listener does nothing because the tests check effects on the service, not these
        // callbacks.
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new OnehopConnectListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        // The bind completes through a main-looper callback, so the looper is drained before the
        // service is returned.
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** Sets up the DMSDP session of a mode with the peer, which connects. */
    public static DvManager session(AssistMode mode) {
        connect();
        // The device info names DEVICE as the remote peer, the same id the state and service
        // notifications then use.
        OnehopSdkAdapter.getInstance().refreshDeviceInfo("{\"remoteDeviceId\":\"" + DEVICE
                + "\",\"localDeviceName\":\"Pad\",\"isConnectedByMagicLink\":false}");
        OnehopSdkAdapter.getInstance().initMsdp(mode);
        ShadowLooper.idleMainLooper();
        DvManager dvManager = (DvManager) DvKit.j().k("DvManager");
        dvManager.notifyDeviceState(DEVICE, 101);
        ShadowLooper.idleMainLooper();
        return dvManager;
    }

    public static void end(DvManager dvManager) {
        // The adapter is always released; the session reset is skipped when a test opened none and
        // passes null.
        OnehopSdkAdapter.getInstance().release();
        if (dvManager != null) {
            dvManager.reset();
        }
    }
}

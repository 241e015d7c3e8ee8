/*
 * Tests how connection events and messages from the peer reach the app's handlers and the UI
 * queue. Each test starts the bus through Bus, feeds events directly or through the OneHop service
 * from Peer, drains the threads, then looks up the queued UI message by its code or checks a side
 * effect such as microphone mute or a StateManager field. As the first test shows, code 10005 with
 * 1 switches the business handlers on and 10006 switches them off.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectAndPeerEventsTest {
    @After
    public void tearDown() {
        Peer.end(null);
    }

    @Test
    public void collaborationCodeBringsUpTheBusinessHandlers() {
        Bus.start();
        // As on a fresh start, without the business handlers.
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10006, null);
        AudioManager audio = (AudioManager) Environment.getContext().getSystemService(Context.AUDIO_SERVICE);
        AaEvent mute = new AaEvent(PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_MUTE_MIC, true);
        Bus.send(mute);
        // With only the base handlers the mute event has no handler, so the microphone stays
        // unmuted.
        assertFalse(audio.isMicrophoneMute());

        // Once the business handlers are on, the same mute event is handled.
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.send(mute);
        assertTrue(audio.isMicrophoneMute());

        // Unmuted by hand so the next check passes only if 10006 really removed the handler again.
        audio.setMicrophoneMute(false);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10006, null);
        Bus.send(mute);
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void connectFailAndTimeoutReachTheUi() {
        Bus.start();
        // Fixed first so the outcome does not depend on what an earlier test left in the
        // StateManager singleton.
        StateManager.getInstance().setConnectedByMagicLink(false);
        Bus.send(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_FAIL, "wifiP2pUnsupport4G"));
        // The event carries a specific reason, yet the UI message holds the app's general
        // connect-fail summary.
        assertEquals(Environment.getContext().getString(R.string.cannot_use_reason_summury_connect_fail),
                Bus.ui(87).obj);

        Bus.send(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN));
        // Nothing is queued after 24 s and message 37 is after one more second, so the timeout
        // fires after 24 s and no later than 25 s from the connect begin.
        Bus.idleFor(Duration.ofSeconds(24));
        assertNull(Bus.ui(37));
        Bus.idleFor(Duration.ofSeconds(1));
        assertNotNull(Bus.ui(37));
    }

    @Test
    public void wifiP2pConnectedInTimeStopsTheConnectTimeout() {
        Bus.start();
        StateManager.getInstance().setConnectedByMagicLink(false);
        Bus.send(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN));
        Bus.send(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_WIFIP2P_CONNECT_SUCCESS));
        // A P2P success before the timeout cancels it: even 25 s later, the time at which the
        // previous test sees message 37, none is queued.
        Bus.idleFor(Duration.ofSeconds(25));
        assertNull(Bus.ui(37));
    }

    @Test
    public void phoneAskingToWaitShowsTheWaitForConfirmView() {
        OnehopAssistantService phone = Peer.connect();
        Bus.start();
        // Message type 9 arrives with a JSON body as the phone sends it; the device name comes
        // back as the UI message's object.
        phone.deliverMessage(9, "{\"isNeedWait\":1,\"devName\":\"Ann's phone\"}");
        Bus.idle();
        assertEquals("Ann's phone", Bus.ui(41).obj);
        // Only message 41 is queued; 42 must not appear alongside it.
        assertNull(Bus.ui(42));
        assertEquals(1, StateManager.getInstance().getWaitState());
    }

    @Test
    public void phoneScreenStateAndVoiceSwitchFromThePhoneReachTheUi() {
        OnehopAssistantService phone = Peer.connect();
        Bus.start();
        phone.deliverMessage(11, "{}");
        phone.deliverMessage(172, "1");
        // One idle handles both deliveries, since both are queued before it.
        Bus.idle();
        assertNotNull(Bus.ui(56));
        // assertEquals compares with the Boolean true, so message 67 must carry a Boolean, not the
        // text the phone sent.
        assertEquals(true, Bus.ui(67).obj);
    }

    @Test
    public void phoneCallStateFromThePhoneShowsTheCallView() {
        OnehopAssistantService phone = Peer.connect();
        Bus.start();
        // The handlers are switched on first, as in the mute test, so the call state has a handler
        // when it arrives.
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.idle();
        phone.deliverMessage(30, "{\"mState\":1,\"mPhoneName\":\"Ann\"}");
        Bus.idle();
        // Message 31 carries a PhoneStateNotification built from the mState and mPhoneName fields.
        PhoneStateNotification call = (PhoneStateNotification) Bus.ui(31).obj;
        assertEquals(1, call.getState());
        assertEquals("Ann", call.getName());
    }

    @Test
    public void coAuthSwitchOnWhileDraggingPreshowsTheFace() {
        Bus.start();
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        StateManager.getInstance().setLoading(false);
        StateManager.getInstance().setDragging(true);
        String settings = "{\"coauthServiceState\":1,\"coauthSwitchState\":1,\"faceAuthState\":1}";
        Bus.send(new AaEvent(CoAuthEventHandler.TriggerEventType.MSG_FLAG_AUTH_SETTING, settings));
        Bus.send(new AaEvent(CoAuthEventHandler.TriggerEventType.MSG_FLAG_AUTH_SETTING, settings));
        // Dragging ends only after both events are handled, so message 85 must already be queued
        // from while dragging was on.
        StateManager.getInstance().setDragging(false);
        assertNotNull(Bus.ui(85));
    }
}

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
import com.hihonor.associateassistant.manager.event.oppositedevice.OppositeDeviceEventHandler;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectAndPeerEventsTest {
    @Test
    public void collaborationCodeBringsUpTheBusinessHandlers() {
        Bus.start();
        AudioManager audio = (AudioManager) Environment.getContext().getSystemService(Context.AUDIO_SERVICE);
        AaEvent mute = new AaEvent(PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_MUTE_MIC, true);
        Bus.send(mute);
        assertFalse(audio.isMicrophoneMute());

        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.send(mute);
        assertTrue(audio.isMicrophoneMute());

        audio.setMicrophoneMute(false);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10006, null);
        Bus.send(mute);
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void connectFailAndTimeoutReachTheUi() {
        Bus.start();
        StateManager.getInstance().setConnectedByMagicLink(false);
        Bus.send(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_FAIL, "wifiP2pUnsupport4G"));
        assertEquals(Environment.getContext().getString(R.string.cannot_use_reason_summury_connect_fail),
                Bus.ui(87).obj);

        Bus.send(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN));
        Bus.idleFor(Duration.ofSeconds(24));
        assertNull(Bus.ui(37));
        Bus.idleFor(Duration.ofSeconds(1));
        assertNotNull(Bus.ui(37));
    }

    @Test
    public void phoneScreenStateAndVoiceSwitchReachTheUi() {
        Bus.start();
        Bus.send(new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_PHONE_SCREEN_STATUS, "{}"));
        assertNotNull(Bus.ui(56));
        Bus.send(new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_VOICE_SWITCH, "1"));
        assertEquals(true, Bus.ui(67).obj);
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
        StateManager.getInstance().setDragging(false);
        assertNotNull(Bus.ui(85));
    }
}

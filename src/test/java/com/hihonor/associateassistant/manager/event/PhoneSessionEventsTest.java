package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.model.AssistMode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneSessionEventsTest {
    private DvManager dvManager;

    @After
    public void tearDown() {
        Peer.end(dvManager);
    }

    @Test
    public void typedTextGoesToThePhoneAsJson() throws Exception {
        dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);

        Bus.start();
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.send(new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_MESSAGE, "ab"));

        List<DvManager.SentData> sent = dvManager.getSentData();
        DvManager.SentData text = sent.get(sent.size() - 1);
        assertEquals(8, text.dataType);
        JSONObject json = new JSONObject(new String(text.data, StandardCharsets.UTF_16LE));
        assertEquals("ab", json.getString("content"));
        assertEquals(0, json.getInt("type"));
    }

    @Test
    public void phoneScreenPlayingStartsTheSession() {
        Bus.start();
        StateManager.getInstance().setActive(false);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.idle();
        dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);

        // The phone's display service plays on the pad.
        dvManager.notifyServiceState(new DvService(Peer.DEVICE, 8), 209);
        Bus.idle();
        assertTrue(StateManager.getInstance().isActive());
        assertNotNull(Bus.ui(61));
    }
}

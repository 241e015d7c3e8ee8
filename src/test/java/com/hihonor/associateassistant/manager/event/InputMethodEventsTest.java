package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;

import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.model.AaEvent;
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
public class InputMethodEventsTest {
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
}

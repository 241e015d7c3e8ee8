package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputMethodEventsTest {
    private DvManager dvManager;

    @After
    public void tearDown() {
        OnehopSdkAdapter.getInstance().release();
        if (dvManager != null) {
            dvManager.reset();
        }
    }

    @Test
    public void typedTextGoesToThePhoneAsJson() throws Exception {
        OnehopAssistantService service = new OnehopAssistantService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(OnehopAssistantService.ACTION_ASSISTANT).setPackage(OnehopAssistantService.PACKAGE_NAME),
                OnehopAssistantService.COMPONENT, service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                OnehopAssistantService.COMPONENT, service);
        OnehopSdkAdapter adapter = OnehopSdkAdapter.getInstance();
        adapter.init();
        adapter.initOnehopSdk(false, new OnehopConnectListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        ShadowLooper.idleMainLooper();
        // The phone is reached over Wi-Fi P2P and its mirror session is set up.
        adapter.refreshDeviceInfo("{\"remoteDeviceId\":\"phone-1\",\"localDeviceName\":\"Pad\","
                + "\"isConnectedByMagicLink\":false}");
        adapter.initMsdp(AssistMode.PHONE_PAD_MIRROR);
        ShadowLooper.idleMainLooper();
        dvManager = (DvManager) DvKit.j().k("DvManager");
        dvManager.notifyDeviceState("phone-1", 101);
        ShadowLooper.idleMainLooper();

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

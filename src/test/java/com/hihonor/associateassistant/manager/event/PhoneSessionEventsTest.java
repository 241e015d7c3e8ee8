/*
 * Tests events of a phone-to-pad mirror session: typed text sent to the phone as JSON over DMSDP,
 * the session starting when the phone's screen plays, co-auth connecting once the screen plays
 * after permissive settings, and a phone drag shown on the mirror with a scaled shadow. Peer plays
 * the phone and Bus drives the app's threads; tearDown resets whatever session a test opened.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.graphics.Bitmap;

import com.hihonor.associateassistant.ProgramStart;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.MirrorSurfaceCallback;
import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.ShareScreenInfo;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneSessionEventsTest {
    /**
     * Null when a test opened no session; Peer.end then skips the reset.
     */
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

        // The typed text is the last data sent on the session, as the DvManager records it.
        List<DvManager.SentData> sent = dvManager.getSentData();
        DvManager.SentData text = sent.get(sent.size() - 1);
        assertEquals(8, text.dataType);
        // The payload is JSON encoded as UTF-16LE; decoding it with another charset would not
        // parse.
        JSONObject json = new JSONObject(new String(text.data, StandardCharsets.UTF_16LE));
        assertEquals("ab", json.getString("content"));
        assertEquals(0, json.getInt("type"));
    }

    @Test
    public void phoneScreenPlayingStartsTheSession() {
        Bus.start();
        // Cleared first so the assertion below passes only if the screen play set it.
        StateManager.getInstance().setActive(false);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.idle();
        // The session opens after the bus and its business handlers are running, so its events are
        // handled.
        dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);

        // The phone's display service plays on the pad.
        dvManager.notifyServiceState(new DvService(Peer.DEVICE, 8), 209);
        Bus.idle();
        assertTrue(StateManager.getInstance().isActive());
        assertNotNull(Bus.ui(61));
    }

    @Test
    public void phoneSettingsAllowingCoAuthConnectItOnceTheScreenPlays() throws InterruptedException {
        // The co-auth path runs against these packages, so both are installed as system apps
        // before the bus starts.
        ProgramStart.installSystemApp("android");
        ProgramStart.installSystemApp("com.hihonor.coauthservice");
        Bus.start();
        StateManager.getInstance().setActive(false);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.idle();
        dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);
        // The phone's co-auth settings, all three states 1, arrive as message 25 before the screen
        // plays.
        Peer.service.deliverMessage(25, "{\"coauthServiceState\":1,\"coauthSwitchState\":1,\"faceAuthState\":1}");
        Bus.idle();

        dvManager.notifyServiceState(new DvService(Peer.DEVICE, 8), 209);
        // Co-auth connects on other threads, so the test polls for up to 2 s.
        assertTrue(Bus.await(() -> CoAuthManagerProxy.getInstance().canCoAuth()));
        // The proxy is a singleton; resetting it keeps this state from leaking into later tests.
        CoAuthManagerProxy.getInstance().reset();
    }

    @Test
    public void textDraggedOnThePhoneShowsItsShadowOnTheMirror() {
        OnehopAssistantService service = Peer.connect();
        Bus.start();
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.send(new AaShareScreenEvent(DragDropEventHandler.TriggerEventType.SHARESCREEN_SUCCESS));
        AaShareScreenEvent screen = new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_SCREEN_INFO);
        // Phone 1000 by 2000 shown on a 500 by 1000 screen gives the factor of one half that the
        // shadow later shows.
        screen.setShareScreenInfo(ShareScreenInfo.builder().phoneWidth(1000).phoneHeight(2000)
                .screenWidth(500).screenHeight(1000).build());
        Bus.send(screen);
        List<ClipData> clips = new ArrayList<>();
        List<Bitmap> shadows = new ArrayList<>();
        AaShareScreenEvent mirror =
                new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_FLAG_REGISTER_MIRROR_SURFACE_CALLBACK);
        // Records each clip and bitmap the mirror would draw; every position is refused with
        // false.
        mirror.setMirrorCallback(new MirrorSurfaceCallback() {
            @Override
            public boolean onDragPosition(int absX, int absY) {
                return false;
            }

            @Override
            public void onMirrorSurfaceUpdate(ClipData dragInfo, Bitmap bitmap) {
                clips.add(dragInfo);
                shadows.add(bitmap);
            }
        });
        Bus.send(mirror);

        // The phone drags a text; its shadow is half the size on the mirror.
        service.deliverDragData(174, "{\"cmdCode\":166,\"content\":\"hello\"}", null,
                Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888), null);
        // One drain delivers the drag data to the registered callback before the checks.
        Bus.idle();
        assertEquals("windowscast", clips.get(0).getDescription().getLabel());
        assertEquals("hello", clips.get(0).getItemAt(0).getText());
        // The 100-pixel-wide drag bitmap scaled by 500/1000 gives 50; its height of 40 would
        // become 20.
        assertEquals(50, shadows.get(0).getWidth());
    }
}

/*
 * Checks basic mode with a PC session: init takes over the keyboard and mouse and destroy gives
 * them back. It also checks that KeyMouseManager hands a shared mouse back to the PC once it
 * leaves the pad past an edge. Each test opens a Peer session in PC_PAD_BASIC mode, has the PC
 * offer its service, and runs BasicModeEntry.init. PC messages are serialized with the
 * BASIC_MODE_KEYMOUSE loader and delivered through Peer.service, and what the pad sends back is
 * read from that service's raw data. tearDown destroys basic mode, clears the basic-mode flag and
 * ends the session, in that order.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeEntry;
import com.hihonor.associateassistant.manager.event.basicmode.KeyMouseManager;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseRequest;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseResponse;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasicModeEntryTest {
    /**
     * The current test's session, kept so that tearDown can end it.
     */
    private DvManager dvManager;

    @After
    public void tearDown() {
        BasicModeEntry.getInstance().destroy();
        HwPCManagerEx.setIsInBasicMode(false);
        Peer.end(dvManager);
    }

    @Test
    public void basicModeTakesTheKeyboardAndMouseAndGivesThemBack() {
        dvManager = Peer.session(AssistMode.PC_PAD_BASIC);
        // The PC offers its keyboard and mouse.
        dvManager.notifyServiceState(new DvService(Peer.DEVICE, 16384), 204);
        // Idled so the service-state notice has been handled before init runs.
        ShadowLooper.idleMainLooper();

        // init and destroy each return true. Between them basic mode is on and a mouse event
        // listener is registered at index 0.
        assertTrue(BasicModeEntry.getInstance().init());
        assertTrue(HwPCManagerEx.isInBasicMode());
        assertNotNull(WindowManagerEx.getMouseEventListener(0));

        assertTrue(BasicModeEntry.getInstance().destroy());
        assertFalse(HwPCManagerEx.isInBasicMode());
        assertNull(WindowManagerEx.getMouseEventListener(0));
    }

    @Test
    public void sharedMouseLeavingThePadEdgeHandsBackToThePc() throws Exception {
        startBasicMode();
        List<String> events = new ArrayList<>();
        // Records each callback as "command:x,y", so command 0 at (100, 200) becomes "0:100,200".
        KeyMouseManager.getInstance().setKeyMouseListener((command, x, y) -> events.add(command + ":" + x + "," + y));

        // The PC's mouse enters the pad at (100, 200) from the right edge.
        KeyMouseManager.getInstance().startShare(100, 200, 3, "key");
        // Starting a share reports exactly one event, command 0 at the entry point.
        assertEquals(Arrays.asList("0:100,200"), events);
        assertTrue(KeyMouseManager.getInstance().isSharing());

        // It moves back past the right edge.
        mouseLeavesPastTheRightEdge();
        // Leaving reports command 2 at the entry point (100, 200), not at the moved position, and
        // sharing stops.
        assertEquals("2:100,200", events.get(events.size() - 1));
        assertFalse(KeyMouseManager.getInstance().isSharing());
        // The handback is sent asynchronously, so the test waits for it. It carries direction 3
        // and the key the share started with.
        assertTrue(Bus.await(() -> handback() != null));
        assertEquals(3, handback().getShuttleDirection());
        assertEquals("key", handback().getShuttleValidKey());
    }

    @Test
    public void stopAnswerWithAnotherKeyLeavesTheTimeoutToGiveTheMouseBackToThePad() throws Exception {
        startBasicMode();
        // The PC's mouse enters the pad from the right edge.
        BasicModeKeyMouseRequest start = new BasicModeKeyMouseRequest();
        // msgType 1 from the PC starts a share. Direction 3 and key "1700:pc" are the right edge
        // and this share's key.
        start.setMsgType(1);
        start.setShuttleDirection(3);
        start.setShuttleValidKey("1700:pc");
        fromThePc(start);
        assertTrue(Bus.await(() -> KeyMouseManager.getInstance().isSharing()));
        mouseLeavesPastTheRightEdge();
        assertTrue(Bus.await(() -> handback() != null));

        // The PC answers the handback with the key of an earlier share.
        BasicModeKeyMouseResponse stale = new BasicModeKeyMouseResponse();
        // msgType 4 answers the handback, but its key "1600:pc" is not this share's "1700:pc".
        stale.setMsgType(4);
        stale.setShuttleValidKey("1600:pc");
        fromThePc(stale);
        // Thirty rounds of bus idling, each followed by 10 ms of real time, let the stale answer
        // be handled before the bus clock is moved on.
        for (int i = 0; i < 30; i++) {
            Bus.idle();
            Thread.sleep(10);
        }
        // Moving the bus clock on by 1.1 seconds lets the handback's timeout run. The stale answer
        // was not taken, so the mouse comes back to the pad and sharing is on again.
        Bus.idleFor(Duration.ofMillis(1100));
        assertTrue(Bus.await(() -> KeyMouseManager.getInstance().isSharing()));
    }

    /** Basic mode with the PC, which offers its keyboard and mouse. */
    private void startBasicMode() {
        dvManager = Peer.session(AssistMode.PC_PAD_BASIC);
        dvManager.notifyServiceState(new DvService(Peer.DEVICE, 16384), 204);
        ShadowLooper.idleMainLooper();
        BasicModeEntry.getInstance().init();
    }

    private void mouseLeavesPastTheRightEdge() {
        // A type-3 move of 100000 in x is large enough to pass the right edge from any position,
        // sent as UTF-8 JSON with code 22.
        dvManager.deliverData(22, "{\"type\":3,\"data\":{\"mouse_dx\":100000,\"mouse_dy\":0}}"
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void fromThePc(Parcelable data) {
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.BASIC_MODE_KEYMOUSE).get();
        // The loader's header is added to the serialized body before it is delivered as raw data
        // from the PC.
        Peer.service.deliverRawData(loader.addHeader(loader.serialize(data)));
    }

    /** The handback request (type 3) the PC got, or null. */
    private static BasicModeKeyMouseRequest handback() {
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.BASIC_MODE_KEYMOUSE).get();
        // Loops over a copy, so data recorded while it reads does not change the list being
        // looped.
        for (byte[] data : new ArrayList<>(Peer.service.getRawData())) {
            // Each record is deserialized with argument 3. The first request whose msgType is 3 is
            // returned.
            Parcelable parcel = loader.deserialize(data, data.length, 3);
            if (parcel instanceof BasicModeKeyMouseRequest && ((BasicModeKeyMouseRequest) parcel).getMsgType() == 3) {
                return (BasicModeKeyMouseRequest) parcel;
            }
        }
        return null;
    }
}

/*
 * Drives the app's OneHop adapter against a fake assistant service from CoreFixture. Each test
 * binds through initOnehopSdk with a PhonePadListener. It then either inspects the bind intent and
 * the first message the app sends, or injects a peer message with deliverMessage and waits for its
 * effect. Effects are read back from Robolectric's record of started services and activities, the
 * IMonitor event log, and static state in StateManager and Utils. setUp prepares the event bus,
 * the fake service and the adapter before any bind, and tearDown resets the static flags the tests
 * change so later tests start clean.
 */
package com.hihonor.associateassistant.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.IMonitor;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.ConnectionNewActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.utils.ProductConfigUtils;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's side of the OneHop SDK: binding the device service, PhonePadListener on connect, and
 * the peer's messages reaching the app's event handlers through AaOnehopListener.
 */
@RunWith(RobolectricTestRunner.class)
public class OnehopSdkAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fake assistant service from CoreFixture: it records what the app sends (getMessages) and
     * injects what the peer sends (deliverMessage).
     */
    private OnehopAssistantService onehop;

    @Before
    public void setUp() {
        CoreFixture.resetApp();
        // The activity UI: UI messages go to AaActivityManager, which starts the app's screens.
        Utils.secondaryFlag = true;
        EventBusManager.getInstance().init();
        // Registered before the adapter init and before any bind, so each test's bind reaches this
        // fake.
        onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
    }

    @After
    public void tearDown() {
        // The waiting-for-confirmation test leaves this at 1, so it is set back to 0 here.
        StateManager.getInstance().setWaitState(0);
        CoreFixture.resetApp();
        // The convert-to-sync test sets this static flag to true, and nothing else clears it
        // between tests.
        Utils.isConvertSyncSupported = false;
    }

    private void bind() {
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        // Runs the work the bind posted to the main looper, so the connection callbacks have
        // happened before the test checks anything.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bindCarriesThePadModelAndAMatchedAccountConfirmsOnConnect() throws Exception {
        // Sets the account as matched before binding, so that onConnected goes on to send the
        // confirm choice checked below.
        StateManager.getInstance().setAccountInfo(true, false);
        bind();

        // The first service intent Robolectric recorded is the one the adapter bound with, so its
        // extras show what the bind carries.
        Intent bindIntent = shadowOf(app).getNextStartedService();
        assertEquals(OnehopAssistantService.ACTION_ASSISTANT, bindIntent.getAction());
        assertEquals(ProductConfigUtils.getModelId(), bindIntent.getStringExtra("model_id"));
        assertEquals(ProductConfigUtils.getSubModelId(), bindIntent.getStringExtra("sub_model_id"));
        // PhonePadListener.onConnected: connect begin, then the user's "confirm" to the peer.
        CoreFixture.waitFor(() -> !onehop.getMessages().isEmpty());
        // Index 0, because the confirm choice is the first message the app sends to the peer after
        // connecting.
        OnehopAssistantService.Message choice = onehop.getMessages().get(0);
        assertEquals(194, choice.type);
        assertEquals("confirm", new JSONObject(choice.content).getString("choice"));
    }

    @Test
    public void peerConnectFailOpensTheFailScreenWithTheReason() {
        bind();

        onehop.deliverMessage(3, "{\"failReason\":\"userCancel\"}");

        // One-slot holder: a lambda can only capture effectively final locals, so the wait
        // condition stores the intent it found here.
        Intent[] started = new Intent[1];
        CoreFixture.waitFor(() -> (started[0] = CoreFixture.startedActivity(ConnectionNewActivity.class)) != null);
        // The userCancel reason leads to connection view 3 and the cancel reason string as the
        // shown text.
        assertEquals(3, started[0].getIntExtra("showConnectionView", -1));
        assertEquals(app.getString(R.string.connect_fail_reason_cancel), started[0].getStringExtra("connectionInfo"));
    }

    @Test
    public void peerConnectFailIsReportedToTheFaultMonitorWithItsCode() {
        bind();
        // Counts the events already logged, so the event at this index is the first one this
        // failure produces.
        int sent = IMonitor.getSentEvents().size();

        onehop.deliverMessage(3, "{\"failReason\":\"btConnTimeout\"}");

        CoreFixture.waitFor(() -> IMonitor.getSentEvents().size() > sent);
        IMonitor.EventStream event = IMonitor.getSentEvents().get(sent);
        assertEquals(907701001, event.getEventId());
        // The cast makes the key box as Short rather than Integer; the btConnTimeout reason is
        // expected to be reported with code 2.
        assertEquals(2, event.getParams().get((short) 0));
    }

    @Test
    public void peerConvertToSyncResultMarksItSupportedAndShowsTheAsyncFailScreen() {
        bind();

        onehop.deliverMessage(243, "2");

        Intent[] started = new Intent[1];
        CoreFixture.waitFor(() -> (started[0] = CoreFixture.startedActivity(ConnectionNewActivity.class)) != null);
        assertNotNull(started[0]);
        assertEquals(8, started[0].getIntExtra("showConnectionView", -1));
        // The same message also sets the static flag that tearDown resets.
        assertTrue(Utils.isConvertSyncSupported);
    }

    @Test
    public void peerWaitingForConfirmationOpensTheConfirmScreen() {
        bind();

        onehop.deliverMessage(9, "{\"devName\":\"Phone A\",\"isNeedWait\":1}");

        Intent[] started = new Intent[1];
        CoreFixture.waitFor(() -> (started[0] = CoreFixture.startedActivity(ConnectionNewActivity.class)) != null);
        assertEquals("ACTION_SHOW_CONNECT_CONFIRM_VIEW", started[0].getAction());
        assertEquals("Phone A", started[0].getStringExtra("devName"));
        // isNeedWait 1 in the message puts StateManager into wait state 1.
        assertEquals(1, StateManager.getInstance().getWaitState());
    }
}

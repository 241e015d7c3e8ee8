package com.hihonor.associateassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.core.CoreFixture;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.views.AsynConnectFailView;
import com.hihonor.associateassistant.views.ConnectFailView;
import com.hihonor.associateassistant.views.ConnectView;
import com.hihonor.associateassistant.views.HiplayContinueView;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Locale;

/**
 * J11–J13: the connection screen of the activity UI, as UI messages and the app's services start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionNewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CoreFixture.resetApp();
        ShadowSettings.setCanDrawOverlays(true);
        Utils.secondaryFlag = true;
        EventBusManager.getInstance().init();
    }

    @After
    public void tearDown() {
        StateManager.getInstance().setWaitState(0);
        StateManager.getInstance().setPendingConnect(false);
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(null);
        CoreFixture.resetApp();
    }

    private ActivityController<ConnectionNewActivity> open(Intent intent) {
        intent.setClass(app, ConnectionNewActivity.class);
        ActivityController<ConnectionNewActivity> controller =
                Robolectric.buildActivity(ConnectionNewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void withoutAPendingRequestItFinishesAndAsksTheBusToExit() {
        // Code 10003 ends the process; the bus thread is held so the test sees the request only.
        Handler bus = EventBusManager.getInstance().getEventBusHandler();
        shadowOf(bus.getLooper()).pause();
        try {
            ConnectionNewActivity activity = Robolectric.buildActivity(ConnectionNewActivity.class,
                    new Intent("ACTION_SHOW_CONNECTION_VIEW")).create().get();

            assertTrue(activity.isFinishing());
            assertTrue(bus.hasMessages(10003));
        } finally {
            bus.removeMessages(10003);
            shadowOf(bus.getLooper()).unPause();
        }
    }

    @Test
    public void hiplayModeShowsTheContinueView() {
        StateManager.getInstance().setPendingRequest(true);

        ConnectionNewActivity activity = open(new Intent("ACTION_SHOW_CONNECTION_VIEW")
                .putExtra("showConnectionView", 1).putExtra("devName", "Phone A")).get();

        assertTrue(activity.presenter instanceof HiplayContinueView);
        assertEquals(activity.presenter.getView(),
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void confirmDialogNamesTheDeviceAndAgreeSendsConfirmToThePeer() throws Exception {
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        StateManager.getInstance().setPendingRequest(true);
        StateManager.getInstance().setWaitState(1);

        open(new Intent("ACTION_SHOW_CONNECT_CONFIRM_VIEW").putExtra("devName", "Phone A"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(Locale.ENGLISH, app.getString(R.string.connection_confirm_new), "Phone A"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CoreFixture.waitFor(() -> !onehop.getMessages().isEmpty());
        OnehopAssistantService.Message choice = onehop.getMessages().get(0);
        assertEquals(194, choice.type);
        assertEquals("confirm", new JSONObject(choice.content).getString("choice"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void continueOnThePadsDisconnectScreenShowsTheConnectViewAgain() {
        // A pad's build says so, as ProgramStart sets it.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        StateManager.getInstance().setPendingRequest(true);
        Utils.secondaryFlag = false;
        ConnectionNewActivity activity =
                open(new Intent("ACTION_SHOW_CONNECTION_VIEW").putExtra("showConnectionView", 2)).get();

        activity.findViewById(R.id.connect_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.presenter instanceof ConnectView);
    }

    @Test
    public void failModeShowsTheFailViewOrTheAsyncFailView() {
        StateManager.getInstance().setPendingRequest(true);
        // The async cast was started by a super notification (launch type 1).
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(
                new SuperNotifyInfors("", "Phone A", "com.example.chat", "node-1", "", "", "", -10, 1));
        Intent fail = new Intent("ACTION_SHOW_CONNECTION_VIEW").putExtra("showConnectionView", 3)
                .putExtra("connectionInfo", app.getString(R.string.connect_fail_reason_unknown));

        ConnectionNewActivity async = open(new Intent(fail)).get();
        assertTrue(async.presenter instanceof AsynConnectFailView);

        Utils.secondaryFlag = false;
        ConnectionNewActivity sync = open(new Intent(fail)).get();
        assertTrue(sync.presenter instanceof ConnectFailView);
        assertTrue(StateManager.getInstance().isPendingConnect());
    }
}

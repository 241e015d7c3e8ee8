/*
 * Drives the app's floating overlay windows under Robolectric and checks what each one adds to the
 * shadow window manager, what messages it sends and which events reach the bus. setUp builds a
 * ManagerMsgSender over a main-looper Handler that records plain messages in `sent` as soon as
 * they are sent, whatever their delay. Posted runnables still go to the looper, so countdowns run
 * on ShadowLooper time. Many tests touch singletons such as ConnectStateManager, StateManager,
 * PhoneStateManager and DeviceCollabrationConfig, so they change them inside try/finally and
 * restore them there.
 */
package com.hihonor.associateassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.associateassistant.Environment;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.event.RecordingEventBusUtil;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler.CommandEventType;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ConnectStateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.onehopassistantsdk.model.ShareScreenInfo;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.associateassistant.model.PhoneStateNotification;

import com.hihonor.onehopassistantsdk.bdreport.BigDataReporter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The overlay windows of the window UI, each driven with a message sender whose messages and
 * events are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowsTest {
    /**
     * Copies of the plain messages sent through `sender`, in send order; a delayed message is
     * recorded when it is sent, not when it falls due.
     */
    private final List<Message> sent = new ArrayList<>();

    private final RecordingEventBusUtil eventBus = new RecordingEventBusUtil();

    private Application app;

    private ManagerMsgSender sender;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every sendMessage and post variant of Handler, with or without a delay, ends in
        // sendMessageAtTime, so overriding it catches them all; returning true tells the caller
        // the message was queued.
        Handler recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Posted runnables (countdowns) run; plain messages are only recorded.
                if (msg.getCallback() != null) {
                    return super.sendMessageAtTime(msg, uptimeMillis);
                }
                // Message.obtain(msg) keeps a copy of what, the args and obj, so the record does
                // not depend on the original message afterwards.
                sent.add(Message.obtain(msg));
                return true;
            }
        };
        sender = new ManagerMsgSender(recorder);
        sender.setEventBusUtil(eventBus);
    }

    private List<View> windows() {
        // Every window added through the app's window manager appears here, so the list size tells
        // how many overlays are up and index 0 is the first one added.
        ShadowWindowManagerImpl windowManager = Shadow.extract(Environment.getWindowManager());
        return windowManager.getViews();
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both now; the last argument is the meta state, none.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private List<Integer> whats() {
        List<Integer> whats = new ArrayList<>();
        for (Message msg : sent) {
            whats.add(msg.what);
        }
        return whats;
    }

    @Test
    public void wifiOffForFifteenSecondsShowsTheConnectFailWindow() {
        ConnectStateManager manager = ConnectStateManager.getInstance();
        manager.init();
        try {
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
            // The connect-fail window is due 15 s after Wi-Fi goes off: there is nothing at 14 s
            // and one window once the clock has passed 16 s.
            ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
            assertTrue(windows().isEmpty());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            assertEquals(1, windows().size());
            TextView reason = windows().get(0).findViewById(R.id.connect_fail_reason);
            assertEquals(app.getString(R.string.connect_fail_reason_wifi_exception), reason.getText().toString());
        } finally {
            // deinit removes the window, which the check after the finally block confirms.
            manager.deinit();
        }
        assertTrue(windows().isEmpty());
    }

    @Test
    public void hiplayCountdownQuitsAfterFifteenSecondsInEverySession() {
        // Two rounds of init and deinit check that the 15 s countdown starts again in a new
        // session and is not left spent by the first one.
        for (int session = 0; session < 2; session++) {
            ConnectStateManager manager = ConnectStateManager.getInstance();
            manager.init();
            try {
                manager.showHiplayConnectView("phone-1");
                assertEquals(1, windows().size());
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
                assertEquals("session " + session, 1, windows().size());
                ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
                assertTrue(windows().isEmpty());
                // Timing out starts the cancel-connect service with quit 0; a user cancel in
                // ConnectScreensTest gives 1.
                Intent quit = shadowOf(app).getNextStartedService();
                assertEquals("com.hihonor.associateassistant.ACTION_CANCEL_CONNECT", quit.getAction());
                assertEquals(0, quit.getIntExtra("quit", -1));
            } finally {
                manager.deinit();
            }
        }
    }

    @Test
    public void hiplayFailureShownAgainAfterATimeoutCountsDownFromFifteenAgain() {
        ConnectStateManager manager = ConnectStateManager.getInstance();
        manager.init();
        try {
            manager.showHiplayConnectView("phone-1");
            // 16 s lets the first countdown run out and remove its window.
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            assertTrue(windows().isEmpty());

            manager.showHiplayConnectView("phone-1");
            // Three seconds into the second showing the cancel label must read 15 - 3 = 12, which
            // shows the count restarted from fifteen.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

            assertEquals(1, windows().size());
            TextView cancel = windows().get(0).findViewById(R.id.hiplay_cancel);
            assertEquals(app.getString(R.string.hiplay_cancel_known_new, 12), cancel.getText().toString());
        } finally {
            manager.deinit();
        }
    }

    /** A lite device on 2.4 GHz Wi-Fi, allowed to set the Wi-Fi mode: the dual-band switch is allowed. */
    private void onLiteDeviceWith24GhzWifi() {
        // The lite flag, the permission and a COMPLETED connection at 2412 MHz all live on
        // singletons and shadows that outlive a test, so callers undo the lite flag and the Wi-Fi
        // changes in finally.
        DeviceCollabrationConfig.getInstance().setLiteDevice(1);
        shadowOf(app).grantPermissions("com.hihonor.permission.ASSOCIATE_ASSISTANT_SET_WIFI_MODE");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setFrequency(2412);
        // The shadow Wi-Fi manager reports this WifiInfo as the current connection until something
        // changes it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @Test
    public void turningOffWifiOnTheChannelWindowGoesBackToTheConnectWindow() {
        onLiteDeviceWith24GhzWifi();
        ConnectStateManager manager = ConnectStateManager.getInstance();
        manager.init();
        try {
            manager.showWifiChannelInvalidView(null);
            // Runs what showing the window posted before its views are looked up.
            ShadowLooper.idleMainLooper();
            // On the lite 2.4 GHz setup, turning Wi-Fi off swaps the channel window for the
            // connect window and leaves the reported supplicant state at UNINITIALIZED.
            windows().get(0).findViewById(R.id.turn_off_wifi_connect).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(1, windows().size());
            assertTrue(windows().get(0).findViewById(R.id.connect_cancel).isShown());
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            assertEquals(SupplicantState.UNINITIALIZED, wifi.getConnectionInfo().getSupplicantState());
        } finally {
            // Auto-join and the lite flag are restored so this click's Wi-Fi changes do not reach
            // later tests.
            com.hihonor.associateassistant.manager.devices.WifiManager.getInstance().recoverWifiAutoJoin();
            DeviceCollabrationConfig.getInstance().setLiteDevice(0);
            manager.deinit();
        }
    }

    @Test
    public void continueOnTheHiplayWindowShowsTheConnectingWindow() {
        onLiteDeviceWith24GhzWifi();
        ConnectStateManager manager = ConnectStateManager.getInstance();
        manager.init();
        try {
            manager.showHiplayConnectView("phone-1");
            ShadowLooper.idleMainLooper();
            // Continue swaps the hiplay window for the connecting window; a single window remains.
            windows().get(0).findViewById(R.id.hiplay_continue_connect).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(1, windows().size());
            assertTrue(windows().get(0).findViewById(R.id.image_connecting).isShown());
        } finally {
            // restoreWifi and the lite reset undo this test's changes to shared state.
            com.hihonor.associateassistant.manager.devices.WifiManager.getInstance().restoreWifi();
            DeviceCollabrationConfig.getInstance().setLiteDevice(0);
            manager.deinit();
        }
    }

    @Test
    public void draggingTheShareScreenSendsTheMoveDelta() {
        ShareScreenView shareScreen = new ShareScreenView(app);
        shareScreen.init(sender);
        shareScreen.show();
        View root = windows().get(0);
        // Touches go straight to onTouch with the window root: down at (100, 200) and a move to
        // (110, 205) give a delta of (10, 5), carried in arg1 and arg2.
        shareScreen.onTouch(root, touch(MotionEvent.ACTION_DOWN, 100, 200));
        shareScreen.onTouch(root, touch(MotionEvent.ACTION_MOVE, 110, 205));

        // Only the last message is checked, so whatever show or the down event sent does not
        // matter.
        Message move = sent.get(sent.size() - 1);
        assertEquals(UiMessage.MESSAGE_MOVE_SHARE_SCREEN.getMessageType(), move.what);
        assertEquals(10, move.arg1);
        assertEquals(5, move.arg2);
        shareScreen.release();
    }

    /**
     * The qualifiers give a 1280 x 800 px landscape screen at mdpi, so the positions below are
     * plain pixels.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void portraitShareScreenPushedOffTheRightIsSnappedInsideTheRightMargin() {
        ShareScreenView shareScreen = new ShareScreenView(app);
        shareScreen.init(sender);
        shareScreen.show();
        // The stored position starts 50 px past the right edge (1330 on the 1280 px screen);
        // updateDeviceInfo with a portrait 1080 x 2340 phone then clamps x to the screen width
        // minus the view width, the default margin and the right margin.
        StateManager.getInstance().setPosition(Environment.getScreenWidth() + 50, 100);
        DeviceInfo phone = new DeviceInfo();
        phone.setIntWidth(1080);
        phone.setIntHeight(2340);
        phone.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        shareScreen.updateDeviceInfo(phone);

        assertEquals(Environment.getScreenWidth() - shareScreen.viewWidthPx - DisplayUtils.getDefaultMarginPx()
                - ViewCommonUtil.defaultRightMargin, StateManager.getInstance().getPosX());
        shareScreen.release();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void shareScreenPostsItsGeometryAndPausesProjectionWhenParkedForThirtySeconds() {
        List<Integer> handled = new ArrayList<>();
        // This handler queues messages normally and records them only when they are handled, so
        // delayed messages arrive on the ShadowLooper clock; `sender` would record them at once.
        ManagerMsgSender queued = new ManagerMsgSender(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.what);
            }
        });
        queued.setEventBusUtil(eventBus);
        ShareScreenView shareScreen = new ShareScreenView(app);
        shareScreen.init(queued);
        shareScreen.show();
        DeviceInfo phone = new DeviceInfo();
        phone.setIntWidth(1080);
        phone.setIntHeight(2340);
        phone.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        shareScreen.updateDeviceInfo(phone);

        AaShareScreenEvent last = null;
        // The last MSG_SCREEN_INFO event holds the geometry as it was after updateDeviceInfo.
        for (AaEvent event : eventBus.events) {
            if (event.getMessageType() == DragDropEventHandler.CommandEventType.MSG_SCREEN_INFO) {
                last = (AaShareScreenEvent) event;
            }
        }
        // If no screen-info event was posted, last is still null and this line throws.
        ShareScreenInfo info = last.getShareScreenInfo();
        assertEquals(1080, info.getPhoneWidth());
        assertEquals(2340, info.getPhoneHeight());
        assertEquals(shareScreen.layoutParams.x, info.getPosX());
        // The mirror keeps the phone's aspect, to within one pixel of its width.
        assertEquals(info.getScreenWidth() * 2340.0 / 1080, info.getScreenHeight(), 2340.0 / 1080);

        int pause = UiMessage.MESSAGE_PAUSE_PROJECTION.getMessageType();
        // moveScreenOut parks the window off screen at x = the longest screen side; the pause
        // message is due 30 s later, so it is absent at 29 s and present by 31 s.
        shareScreen.moveScreenOut();
        assertEquals(Environment.getMaxScreenSide(), shareScreen.layoutParams.x);
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(handled.contains(pause));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(handled.contains(pause));
        shareScreen.release();
    }

    @Test
    public void floatBallSnapsToTheEdgeFadesAndOpensOnTap() {
        FloatBallView ball = new FloatBallView(app);
        ball.init(sender);
        ball.showAt(100, 400);
        View button = windows().get(0).findViewById(R.id.packup_bar_control_button);

        // A drag of (40, 30) makes this touch a move, not a tap, so on release the ball is
        // animated to an edge.
        ball.onTouch(button, touch(MotionEvent.ACTION_DOWN, 120, 420));
        ball.onTouch(button, touch(MotionEvent.ACTION_MOVE, 160, 450));
        ball.onTouch(button, touch(MotionEvent.ACTION_UP, 160, 450));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After 1 s the snap is done: x is 0 at the left edge, or the screen width minus the ball
        // width at the right edge.
        int x = ball.layoutParams.x;
        assertTrue("x=" + x, x == 0 || x == Environment.getScreenWidth()
                - ball.layoutParams.width);
        assertEquals(1.0f, windows().get(0).getAlpha(), 0.01f);
        // The window is still opaque at 1 s and has faded to 0.3 alpha by 10 s.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(0.3f, windows().get(0).getAlpha(), 0.01f);

        // Clearing drops the drag's messages so only what the tap sends is compared.
        sent.clear();
        ball.onTouch(button, touch(MotionEvent.ACTION_DOWN, 130, 430));
        // A shift of (2, 1) between down and up still counts as a tap and sends exactly one click
        // message.
        ball.onTouch(button, touch(MotionEvent.ACTION_UP, 132, 431));
        assertEquals(List.of(UiMessage.PACKUP_BAR_CONTROL_BUTTON_CLICK.getMessageType()), whats());
        ball.release();
    }

    /** A phone-state notice as the phone parcels it. */
    static PhoneStateNotification call(int state, String name, String number) {
        // The fields are written in the order the creator reads them, and the position is rewound
        // to 0 so createFromParcel reads from the start.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(number);
        parcel.writeString(name);
        parcel.writeString("");
        parcel.writeInt(state);
        parcel.setDataPosition(0);
        PhoneStateNotification notification = PhoneStateNotification.CREATOR.createFromParcel(parcel);
        // The parcel is recycled once the notice has been built from it.
        parcel.recycle();
        return notification;
    }

    /** Big-data reports are made on the reporter's own thread. */
    private static List<String> reportedCallEvents(int from, int count) throws Exception {
        List<String> calls = new ArrayList<>();
        // Polls every 20 ms for up to about 2 s, rebuilding the list on each pass from index
        // `from` onward, until `count` matching events have arrived; if fewer come, it returns
        // what it found and the caller's assertion fails.
        for (int i = 0; i < 100 && calls.size() < count; i++) {
            Thread.sleep(20);
            calls.clear();
            List<HiViewEx.HiEventEx> reported = HiViewEx.getReportedEvents();
            for (HiViewEx.HiEventEx event : reported.subList(from, reported.size())) {
                if (event.getEventId() == 992140012) {
                    // Each matching event's JSON payload names its call event type.
                    calls.add(new JSONObject(event.getJson()).getString("callEventType"));
                }
            }
        }
        return calls;
    }

    @Test
    public void callBannerShowsTheRingingCallAndMutesAfterAnswer() throws Exception {
        BigDataReporter.init(app);
        // Events reported by earlier tests are skipped by starting from this index.
        int reportedBefore = HiViewEx.getReportedEvents().size();
        TelephoneCallView callView = new TelephoneCallView(app);
        callView.init(sender);
        PhoneStateManager.getInstance().setReady(true);
        try {
            callView.onCallStateChanged(call(1, "Alice", "5550100"), true);
            ShadowLooper.idleMainLooper();
            assertEquals(1, windows().size());
            TextView name = windows().get(0).findViewById(R.id.tv_call_name);
            assertEquals("Alice", name.getText().toString());

            // While ringing, the answer button sends MSG_FLAG_CALL_BY_PHONE; after the state-2
            // notice the same button sends mute commands, true and then false.
            windows().get(0).findViewById(R.id.iv_call_phone).performClick();
            callView.onCallStateChanged(call(2, "Alice", "5550100"), true);
            ShadowLooper.idleMainLooper();
            windows().get(0).findViewById(R.id.iv_call_phone).performClick();
            windows().get(0).findViewById(R.id.iv_call_phone).performClick();
            windows().get(0).findViewById(R.id.iv_hangup_phone).performClick();

            // Each event is flattened to type=payload, so the whole sequence and the mute values
            // compare as one list.
            List<Object> events = new ArrayList<>();
            for (AaEvent event : eventBus.events) {
                events.add(event.getMessageType() + "=" + event.getPayload());
            }
            assertEquals(List.of(CommandEventType.MSG_FLAG_CALL_BY_PHONE + "=null",
                    CommandEventType.MSG_FLAG_MUTE_MIC + "=true",
                    CommandEventType.MSG_FLAG_MUTE_MIC + "=false",
                    CommandEventType.MSG_FLAG_HAND_UP_BY_PHONE + "=null"), events);
            // Muting is reported as a mute and unmuting as an unmute.
            assertEquals(List.of("CALLIN", "CALL_MUTE", "CALL_UNMUTE", "REJECT"), reportedCallEvents(reportedBefore, 4));
        } finally {
            // A state-0 notice and clearing readiness reset the call view and PhoneStateManager
            // after the test.
            callView.onCallStateChanged(call(0, "", ""), true);
            PhoneStateManager.getInstance().setReady(false);
        }
    }

    @Test
    public void navigationBackSendsTheCursorMessageUnlessLoading() {
        NavigationBarView navigationBar = new NavigationBarView(app, null);
        navigationBar.setMessageSender(sender);
        // The bar is driven directly through its views; it is never attached to a window.
        navigationBar.findViewById(R.id.leftButton).performClick();
        assertEquals(1, sent.size());
        assertEquals(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(), sent.get(0).what);
        // obj is compared as a boxed Byte; an Integer 3 would not be equal.
        assertEquals((byte) 3, sent.get(0).obj);

        // While StateManager reports loading the back button sends nothing, so the count stays at
        // 1.
        StateManager.getInstance().setLoading(true);
        try {
            navigationBar.findViewById(R.id.leftButton).performClick();
            assertEquals(1, sent.size());
        } finally {
            StateManager.getInstance().setLoading(false);
        }
    }

    @Test
    public void imeWindowReportsTheKeyboardStateAndClosesOnHome() {
        shadowOf(app).grantPermissions("com.hihonor.android.FloatTasks.readPermission");
        InputMethodView inputMethod = new InputMethodView(app);
        inputMethod.init(sender);
        inputMethod.show();
        assertEquals(1, windows().size());

        // idleMainLooper delivers the broadcast; imeShown false is forwarded as a status message
        // carrying Boolean.FALSE.
        app.sendBroadcast(new Intent("hihonor.action.floattasks.IME_WINDOW_STATE_CHANGED").putExtra("imeShown", false));
        ShadowLooper.idleMainLooper();
        assertEquals(UiMessage.MESSAGE_ON_IME_STATUS_CHANGE.getMessageType(), sent.get(0).what);
        assertEquals(Boolean.FALSE, sent.get(0).obj);

        // A close-system-dialogs broadcast with reason homekey removes the window and sends the
        // cursor message with byte 2, where the back button sends byte 3.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue(windows().isEmpty());
        assertEquals(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(), sent.get(1).what);
        assertEquals((byte) 2, sent.get(1).obj);
    }

    @Test
    public void callChooserRowZeroAnswersOnThePhone() {
        ShareScreenPromptView prompt = new ShareScreenPromptView(app, null);
        prompt.initViews(app, sender);
        prompt.showCallPrompt();
        ListView list = prompt.findViewById(R.id.call_prompt_list_view);
        // performItemClick reaches the list's item listener as a tap on row 0 would; getView
        // supplies that row's view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Row 0 marks the phone ready, sends MSG_FLAG_CALL_BY_PHONE and sends a
        // SHOW_CALL_PROMPT_VIEW message carrying FALSE; readiness is reset at the end.
        assertTrue(PhoneStateManager.getInstance().isReady());
        assertEquals(CommandEventType.MSG_FLAG_CALL_BY_PHONE, eventBus.events.get(0).getMessageType());
        assertEquals(UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(), sent.get(0).what);
        assertEquals(Boolean.FALSE, sent.get(0).obj);
        PhoneStateManager.getInstance().setReady(false);
    }

    @Test
    public void overseasAudioChooserClosesItselfAfterFiveSeconds() {
        ShareScreenPromptView prompt = new ShareScreenPromptView(app, null);
        prompt.initViews(app, sender);
        prompt.showOverseasPrompt();
        // Because `sender` records messages when they are sent, the empty list at 3 s shows that
        // the 5 s close runs as a posted runnable that sends only when it fires.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(sent.isEmpty());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(UiMessage.MESSAGE_OVERSEAS_AUDIO_CHOOSE.getMessageType(), sent.get(0).what);
        assertEquals(Boolean.FALSE, sent.get(0).obj);
    }

    @Test
    public void faceOverlayShowsRunningFailAndSuccessAndPlacesCancelByOrientation() {
        // The share-screen layout is inflated without a parent and handed to the overlay, which
        // works on the face-authentication views inside it.
        RelativeLayout screen = (RelativeLayout) LayoutInflater.from(app).inflate(R.layout.share_screen_layout, null);
        FaceAuthenticationView face = new FaceAuthenticationView(screen, app);
        View overlay = screen.findViewById(R.id.face_authentication_layout);
        TextView message = screen.findViewById(R.id.authenticate_message);

        // Already up: showing it anew would blur the wallpaper, whose manager Robolectric's sdk 35
        // cannot load.
        overlay.setVisibility(View.VISIBLE);
        // Loading is set so that the success case can be seen to clear it.
        StateManager.getInstance().setLoading(true);
        face.showAnimation(FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_TYPE_RUNNING);
        assertEquals(app.getString(R.string.face_authenticate_connecting), message.getText().toString());

        face.showAnimation(FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_FAIL);
        assertEquals(app.getString(R.string.face_authenticate_connect_fail_notify), message.getText().toString());

        View cancel = screen.findViewById(R.id.face_authenticate_cancel);
        // setOrientation sets the cancel button's bottom margin to the landscape or the portrait
        // dimension.
        face.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.face_cancel_land_bottom_margin),
                ((RelativeLayout.LayoutParams) cancel.getLayoutParams()).bottomMargin);
        face.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.face_cancel_portrait_bottom_margin),
                ((RelativeLayout.LayoutParams) cancel.getLayoutParams()).bottomMargin);

        // Success hides the overlay and turns loading off.
        face.showAnimation(FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_SUCCESS);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(StateManager.getInstance().isLoading());
    }

    @Test
    public void emptyViewDetectsFullScreenWhileItsWindowIsUp() throws Exception {
        // Hovering starts false, so the loop below can end early only if EmptyView sets it.
        StateManager.getInstance().setHovering(false);
        EmptyView emptyView = new EmptyView(app);
        // EmptyView adds its window during init and sets hovering off the main looper, so the test
        // sleeps in 20 ms steps for up to about 2 s.
        emptyView.init(sender.getHandler());
        try {
            assertEquals(1, windows().size());
            for (int i = 0; i < 100 && !StateManager.getInstance().isHovering(); i++) {
                Thread.sleep(20);
            }
            assertTrue(StateManager.getInstance().isHovering());
        } finally {
            // release removes the window, which is checked after the finally block.
            emptyView.release();
            StateManager.getInstance().setHovering(false);
        }
        assertTrue(windows().isEmpty());
    }
}

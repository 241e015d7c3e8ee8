/*
 * Drives the floating-window UI end to end: UI messages are wrapped as events and posted through
 * the bus util, the main looper is drained, and assertions look up views inside the windows the
 * shadow window manager holds. Tests that need a live phone call connectPhone, which feeds peer
 * messages to a registered OnehopAssistantService and device and service states to DvManager until
 * the mirror is shown. StateManager, PhoneStateManager and the bus handler are singletons that
 * outlive each test, so startService resets flags and releaseBus empties the bus queue, unpauses
 * it and clears phone state.
 */
package com.hihonor.associateassistant.manager.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hihonor.android.coauth.auth.CoAuth;
import com.hihonor.android.coauth.auth.RemotePasswordManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.ProgramStart;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.core.CoreFixture;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.event.sharescreen.ShareScreenBaseHandler;
import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.CoAuthSettings;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.service.FloatWindowService;
import com.hihonor.associateassistant.utils.MessageType;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.utils.VerifyRemoteTokenUtils;
import com.hihonor.associateassistant.view.ShareScreenBackActivity;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The window UI (no OSD, no async flag): FloatWindowService starts ConnectStateManager,
 * WindowControlManager and the event bus; UI messages reach UiMessage through the bus util. The
 * bus thread is held paused, so what the windows send to the bus is read from its queue and never
 * run (10003/10004 would end the process).
 */
@RunWith(RobolectricTestRunner.class)
public class WindowUiTest {
    /**
     * Phone display info in the JSON shape the peer sends, 1080 by 2340 with orientation 1; one
     * test derives a variant by inserting mNavigationBarState right after the opening brace.
     */
    private static final String PORTRAIT =
        "{\"mIntWidth\":1080,\"mIntHeight\":2340,\"mOrientation\":1,\"mDeviceName\":\"Ann's phone\"}";

    /**
     * Handler of the event bus thread, whose looper stays paused during each test so posted events
     * remain queued for busEvents and hasMessages.
     */
    private Handler bus;

    /**
     * Peer service registered by connectPhone; tests deliver further peer messages through it once
     * connected.
     */
    private OnehopAssistantService onehop;

    /**
     * Stays null unless connectPhone ran; releaseBus uses that to decide whether the adapter and
     * device manager need releasing.
     */
    private DvManager dvManager;

    @Before
    public void startService() {
        // Overlay permission is granted before the service is created, so creation runs with
        // drawing over other apps allowed.
        ShadowSettings.setCanDrawOverlays(true);
        // StateManager is a singleton, so flags left by earlier tests are cleared before the
        // service starts.
        StateManager.getInstance().setPcConnected(false);
        StateManager.getInstance().setPendingConnect(false);
        StateManager.getInstance().setLocked(false);
        StateManager.getInstance().setFloatBallMode(false);
        Robolectric.buildService(FloatWindowService.class).create();
        bus = EventBusManager.getInstance().getEventBusHandler();
        // The bus is paused before the main looper is drained, so startup work posted to the bus
        // is never run.
        shadowOf(bus.getLooper()).pause();
        ShadowLooper.idleMainLooper();
        // Drops whatever startup queued, so busEvents and hasMessages see only events the test
        // itself causes.
        bus.removeCallbacksAndMessages(null);
    }

    @After
    public void releaseBus() {
        // Only connected tests hold the adapter and device manager; releasing and resetting them
        // lets the next test connect afresh.
        if (dvManager != null) {
            OnehopSdkAdapter.getInstance().release();
            dvManager.reset();
        }
        // Queued events must go before unpausing, or they would run as soon as the looper resumes.
        bus.removeCallbacksAndMessages(null);
        shadowOf(bus.getLooper()).unPause();
        PhoneStateManager.getInstance().clearState();
    }

    /**
     * Wraps the message type as a UI event, posts it through the shared bus util, then drains the
     * main looper so the window change is visible to the next assertion.
     */
    private static void ui(MessageType type, Object payload) {
        EventBusManager.getInstance().getEventBusUtil().sendEvent(new AaEvent(UiEventHandler.wrap(type), payload));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the paused bus queue without running it. It walks the MessageQueue's private linked
     * list from mMessages along each message's next field and keeps every obj that is an AaEvent,
     * in queue order, which is the order tests check with get(0) and get(1).
     */
    private List<AaEvent> busEvents() {
        List<AaEvent> events = new ArrayList<>();
        Message head = ReflectionHelpers.getField(bus.getLooper().getQueue(), "mMessages");
        for (Message msg = head; msg != null; msg = ReflectionHelpers.getField(msg, "next")) {
            if (msg.obj instanceof AaEvent) {
                events.add((AaEvent) msg.obj);
            }
        }
        return events;
    }

    /**
     * Searches each root view held by the shadow window manager and returns the first view with
     * that id, or null when no window holds it; tests use null to assert that a view is gone.
     */
    private static View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View found = root.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Null while no fail view is shown, otherwise the reason text it displays.
     */
    private static String failReason() {
        View reason = window(R.id.connect_fail_reason);
        return reason == null ? null : ((TextView) reason).getText().toString();
    }

    @Test
    public void connectFailCancelGoesBackToConnectViewOtherReasonShowsFailView() {
        // A cancel reason keeps the connect view (cancel button present, no reason text); any
        // other reason replaces it with the fail view showing that exact text.
        Context context = RuntimeEnvironment.getApplication();
        ui(UiMessage.MESSAGE_CONNECT_FAIL, context.getString(R.string.connect_fail_reason_cancel));
        assertNotNull(window(R.id.connect_cancel));
        assertNull(failReason());

        ui(UiMessage.MESSAGE_CONNECT_FAIL, "peer refused");
        assertEquals("peer refused", failReason());
        assertNull(window(R.id.connect_cancel));
    }

    @Test
    public void cancelOnConnectViewSendsBus10004() {
        Context context = RuntimeEnvironment.getApplication();
        ui(UiMessage.MESSAGE_CONNECT_FAIL, context.getString(R.string.connect_fail_reason_cancel));
        // Clicking cancel must queue 10004 on the paused bus and close the connect view; the pause
        // keeps the queued event from running.
        window(R.id.connect_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bus.hasMessages(10004));
        assertNull(window(R.id.connect_cancel));
    }

    @Test
    public void trustOnceConfirmsAndBeginsConnect() {
        StateManager.getInstance().setWaitState(2);
        ui(UiMessage.MESSAGE_WAIT_FOR_USR_CONFIRM, "Phone X");
        ShadowDialog.getLatestDialog().findViewById(R.id.trust_dialog_button_trust_once).performClick();
        ShadowLooper.idleMainLooper();
        // Trust-once must queue the confirm result with payload "confirm" first, then the
        // connect-begin trigger, and dismiss the dialog.
        List<AaEvent> events = busEvents();
        assertEquals(ConnectEventHandler.CommandEventType.MSG_FLAG_USR_CONFIRM_RESULT, events.get(0).getMessageType());
        assertEquals("confirm", events.get(0).getPayload());
        assertEquals(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN, events.get(1).getMessageType());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showWindowStartsProjectionHideClickShowsFloatBall() {
        // Showing the window queues a project-operation share-screen event whose share id is
        // "start"; it is read from the queue, not run.
        ui(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW, null);
        AaEvent event = busEvents().get(0);
        assertEquals(ShareScreenBaseHandler.CommandEventType.MSG_MSDP_PROJECT_OPER, event.getMessageType());
        assertEquals("start", ((AaShareScreenEvent) event).getShareId());

        // With float-ball mode on, a hide by click must leave the packup bar control in some
        // window.
        StateManager.getInstance().setFloatBallMode(true);
        ui(UiMessage.MESSAGE_HIDE_FLOAT_WINDOW, WindowControlManager.HideType.CLICK);
        assertNotNull(window(R.id.packup_bar_control_button));
    }

    @Test
    public void exitAndNotifyShowsDisconnectView() {
        // Exit-and-notify must both show the disconnect view and queue 10006 on the bus.
        ui(UiMessage.MESSAGE_EXIT_AND_NOTIFY, null);
        assertNotNull(window(R.id.disconnect_your_phone));
        assertTrue(bus.hasMessages(10006));
    }

    @Test
    public void displaySuccessShowsTheShareScreenWindow() {
        // The surface view already exists after the visible message, but isShown stays false until
        // display success arrives.
        ui(UiMessage.MESSAGE_SURFACE_VIEW_VISIBLE, null);
        assertFalse(window(R.id.surface_view).isShown());
        ui(UiMessage.DISPLAY_SUCCESS, null);
        assertTrue(window(R.id.surface_view).isShown());
    }

    /**
     * Connects without co-auth settings, so message 25 is skipped.
     */
    private void connectPhone(String deviceInfo) {
        connectPhone(null, deviceInfo);
    }

    /** The phone connects as a peer does (OneHop 9, 2, its co-auth settings 25 if any, 7; DMSDP device 101, display 204, 209). */
    private void connectPhone(String coAuthSettings, String deviceInfo) {
        // Resets the app and registers a fresh peer service every time, so no earlier session
        // leaks into this one.
        CoreFixture.resetApp();
        onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        ShadowLooper.idleMainLooper();
        // Messages 9 and 2 are delivered and both loopers drained before any co-auth settings or
        // device info arrive, in the same order a peer sends them.
        onehop.deliverMessage(9, "{\"devName\":\"Ann's phone\",\"isNeedWait\":0}");
        onehop.deliverMessage(2, "{\"remoteDeviceId\":\"phone-1\",\"localDeviceName\":\"Pad\","
            + "\"isConnectedByMagicLink\":false}");
        idleMainAndBus();
        if (coAuthSettings != null) {
            onehop.deliverMessage(25, coAuthSettings);
        }
        // After the device info, the wait drains both loopers until a DvManager is available and
        // holds a connect request; device and service states can only be notified after that.
        onehop.deliverMessage(7, deviceInfo);
        CoreFixture.waitFor(() -> idleMainAndBus() && (dvManager = (DvManager) DvKit.j().k("DvManager")) != null
            && !dvManager.getConnectRequests().isEmpty());
        // Device state 101 for phone-1, then service states 204 and 209 for service type 8; the
        // wait ends once the surface view exists and is shown.
        dvManager.notifyDeviceState("phone-1", 101);
        dvManager.notifyServiceState(new DvService("phone-1", 8), 204);
        dvManager.notifyServiceState(new DvService("phone-1", 8), 209);
        CoreFixture.waitFor(() -> idleMainAndBus() && window(R.id.surface_view) != null
            && window(R.id.surface_view).isShown());
    }

    /**
     * Gives the main looper up to 100 ms and runs the bus looper's queued work despite its pause.
     * Always returns true, so it can lead a waitFor condition joined with &&.
     */
    private boolean idleMainAndBus() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shadowOf(bus.getLooper()).idle();
        return true;
    }

    /** A tap at the centre of view, delivered to the topmost touchable window there. */
    private static void tap(View view) {
        // Centre of the view in screen coordinates, for example a 200 by 100 view at (40, 60)
        // gives (140, 110).
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        // Keeps the last root in the list that is shown, touchable and contains the point, so
        // later windows win over earlier ones. It also rewrites at to the point relative to that
        // root; if no root matches, top stays null.
        View top = null;
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            root.getLocationOnScreen(at);
            boolean touchable = (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
            if (root.isShown() && touchable && new Rect(at[0], at[1], at[0] + root.getWidth(),
                    at[1] + root.getHeight()).contains(x, y)) {
                top = root;
                at = new int[] {x - at[0], y - at[1]};
            }
        }
        // A down then an up at the same instant and spot acts as a tap through the root's normal
        // touch dispatch.
        long now = SystemClock.uptimeMillis();
        top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    @Test
    public void tapOnTheMirrorReachesThePhone() {
        // Taps the centre of the mirror, then waits until the device manager has sent data of type
        // 4.
        connectPhone(PORTRAIT);
        tap(window(R.id.surface_view));
        // Type 4: a touch on the phone's screen.
        CoreFixture.waitFor(() -> dvManager.getSentData().stream().anyMatch(data -> data.dataType == 4));
        assertTrue(dvManager.getSentData().stream().anyMatch(data -> data.dataType == 4));
    }

    @Test
    public void navigationBarOfAPhoneHidingItsOwnIsTappableAndReachesThePhoneOnceTheFaceCheckPasses() {
        // Co-auth setup: two system packages are installed, the settings set service, switch and
        // face auth to 1, and the device info is PORTRAIT with mNavigationBarState 1 inserted.
        ProgramStart.installSystemApp("android");
        ProgramStart.installSystemApp("com.hihonor.coauthservice");
        connectPhone("{\"coauthServiceState\":1,\"coauthSwitchState\":1,\"faceAuthState\":1,\"peerUdid\":\"p\","
            + "\"selfUdid\":\"s\"}", PORTRAIT.replace("{", "{\"mNavigationBarState\":1,"));
        Context context = RuntimeEnvironment.getApplication();
        // Screen off then on must put the UI into loading, and finishing co-auth with 0 must end
        // it before the bar is checked.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        CoreFixture.waitFor(() -> idleMainAndBus() && StateManager.getInstance().isLoading());
        assertTrue(StateManager.getInstance().isLoading());
        CoAuth.getInstance().finishCoAuth(0);
        CoreFixture.waitFor(() -> idleMainAndBus() && !StateManager.getInstance().isLoading());

        View bar = window(R.id.navigation_bar_view);
        assertTrue(bar.isShown() && bar.getHeight() > 0);
        // Counting the sent data first limits the later check to what the three taps produced.
        int sentBefore = dvManager.getSentData().size();
        for (int button : new int[] {R.id.leftButton, R.id.middleButton, R.id.rightButton}) {
            tap(window(button));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Type 10: the navigation bar's Back (0), Home (1) and Tasks (2).
        CoreFixture.waitFor(() -> dvManager.getSentData().size() >= sentBefore + 3);
        List<Integer> keys = new ArrayList<>();
        // Only type 10 entries count, and byte 3 of each holds the key; the expected 0, 1, 2
        // follows the tap order left, middle, right.
        for (DvManager.SentData data : dvManager.getSentData().subList(sentBefore, dvManager.getSentData().size())) {
            if (data.dataType == 10) {
                keys.add((int) data.data[3]);
            }
        }
        // Resetting the proxy before the assertion clears it even when the assertion fails.
        CoAuthManagerProxy.getInstance().reset();
        assertEquals(Arrays.asList(0, 1, 2), keys);
    }

    @Test
    public void phoneNameOutlivesAChannelSwitch() {
        connectPhone(PORTRAIT);
        // Messages 15 and 18 (SWITCH_ACK) must start a channel switch, and a repeated service
        // state 209 must end it.
        onehop.deliverMessage(15, "{}");
        onehop.deliverMessage(18, "SWITCH_ACK");
        CoreFixture.waitFor(() -> idleMainAndBus() && ChannelSwitchState.isSwitching());
        dvManager.notifyServiceState(new DvService("phone-1", 8), 209);
        CoreFixture.waitFor(() -> idleMainAndBus() && !ChannelSwitchState.isSwitching());
        Context context = RuntimeEnvironment.getApplication();
        // After the switch, both the connected notification title and the disconnect view must
        // still carry the phone's name.
        assertEquals(context.getString(R.string.tv_state_connected, "Ann's phone"), shadowOf(shadowOf(
            context.getSystemService(NotificationManager.class)).getNotification(
            NotificationEnum.NOTIFICATION_FLOAT_WINDOW_PHONE_CONNECT_PROMPT.getNotificationId())).getContentTitle());
        ui(UiMessage.MESSAGE_EXIT_AND_NOTIFY, null);
        assertEquals(context.getString(R.string.disconnect_your_phone, "Ann's phone"),
            ((TextView) window(R.id.disconnect_your_phone)).getText().toString());
    }

    @Test
    public void phoneNameOutlivesTheConnectAndShowsOnDisconnect() {
        // A name set through connect info before the mirror is visible must reach the disconnect
        // text.
        ui(UiMessage.MESSAGE_UPDATE_CONNECT_INFO, "Ann's phone");
        ui(UiMessage.MESSAGE_SURFACE_VIEW_VISIBLE, null);
        ui(UiMessage.MESSAGE_EXIT_AND_NOTIFY, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.disconnect_your_phone, "Ann's phone"),
            ((TextView) window(R.id.disconnect_your_phone)).getText().toString());
    }

    @Test
    public void disconnectAfterAFailedConnectThenASuccessShowsDisconnectView() {
        // An earlier failed connect must not keep a later success followed by exit from showing
        // the disconnect view.
        ui(UiMessage.MESSAGE_CONNECT_FAIL, "peer refused");
        ui(UiMessage.MESSAGE_SURFACE_VIEW_VISIBLE, null);
        ui(UiMessage.MESSAGE_EXIT_AND_NOTIFY, null);
        assertNotNull(window(R.id.disconnect_your_phone));
    }

    @Test
    public void phoneFullScreenRequestFillsTheScreenUntilBackEndsTheBackdrop() {
        // Connects with orientation 2 info and records the root's size as a WxH string to compare
        // after exit.
        connectPhone("{\"mIntWidth\":1080,\"mIntHeight\":2340,\"mOrientation\":2}");
        View window = window(R.id.surface_view).getRootView();
        String small = window.getWidth() + "x" + window.getHeight();
        // Message 189 with is_request_full_screen true must start ShareScreenBackActivity;
        // Robolectric only records the intent, so the test builds the activity from it.
        onehop.deliverMessage(189, "{\"is_request_full_screen\":true,\"display_id\":0}");
        Intent[] started = new Intent[1];
        CoreFixture.waitFor(() -> (started[0] = CoreFixture.startedActivity(ShareScreenBackActivity.class)) != null);
        ShareScreenBackActivity backdrop =
            Robolectric.buildActivity(ShareScreenBackActivity.class, started[0]).setup().get();
        assertTrue(FullScreenManager.isFullScreen());
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        // Full screen means the window's left edge is at or before 0 and its right edge reaches
        // the display width.
        assertTrue(at[0] <= 0 && at[0] + window.getWidth() >= window.getResources().getDisplayMetrics().widthPixels);

        // Back on the backdrop must finish it, leave full screen and restore the size recorded
        // before.
        backdrop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(backdrop.isFinishing());
        assertFalse(FullScreenManager.isFullScreen());
        assertEquals(small, window.getWidth() + "x" + window.getHeight());
    }

    @Test
    public void ringingCallShowsCallPanel() {
        // An empty parcel yields a blank notification; only its state is set to 1, which must mark
        // a call and show the hang-up button.
        Parcel parcel = Parcel.obtain();
        PhoneStateNotification state = new PhoneStateNotification(parcel);
        parcel.recycle();
        state.setState(1);
        ui(UiMessage.MESSAGE_SHOW_TELEPHONE_CALLVIEW, state);
        assertTrue(PhoneStateManager.getInstance().isPhoneCall());
        assertNotNull(window(R.id.iv_hangup_phone));
    }

    @Test
    public void gainFocusWithKeyboardShowsInputView() {
        // Gain focus with payload "1" must record a keyboard and show the input box.
        ui(UiMessage.MESSAGE_GAIN_FOCUS, "1");
        assertTrue(Environment.isKeyboardExist());
        assertNotNull(window(R.id.input_method_edit_box));
    }

    @Test
    public void wifiOffFor15SecondsShowsFailViewUnlessItComesBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Wi-Fi going off and coming back before the timeout shows no fail view, even after 16 s.
        context.sendBroadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        ShadowLooper.idleMainLooper();
        context.sendBroadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertNull(failReason());

        context.sendBroadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        // A second outage lasting exactly 15 s must show the Wi-Fi exception reason, so the
        // timeout is at most 15 s.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(context.getString(R.string.connect_fail_reason_wifi_exception), failReason());
    }

    private static Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    @Test
    public void displaySuccessEndsChannelSwitchThenAsksPadChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A local peer service bound by component name, so the messages it receives can be read
        // back by voiceTypes.
        OnehopAssistantService onehop = new OnehopAssistantService();
        shadowOf(app).setComponentNameAndServiceForBindService(OnehopAssistantService.COMPONENT, onehop);
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        ShadowLooper.idleMainLooper();
        // Switching the voice device, updating the switch views with SWITCH_ACK and starting a
        // switch must leave the state inactive.
        ui(UiMessage.MESSAGE_SWITCH_VOICE_DEVICE, true);
        ui(UiMessage.UPDATE_CHANNEL_SWITCH_VIEWS, "SWITCH_ACK");
        ChannelSwitchState.startSwitch();
        assertFalse(StateManager.getInstance().isActive());

        // Display success must end the switch and set active at once, while PAD is absent right
        // away and present after 2 s, so it is sent after a delay.
        ui(UiMessage.DISPLAY_SUCCESS, null);
        assertFalse(ChannelSwitchState.isSwitching());
        assertTrue(StateManager.getInstance().isActive());
        assertFalse(voiceTypes(onehop).contains("PAD"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(voiceTypes(onehop).contains("PAD"));
        OnehopSdkAdapter.getInstance().release();
    }

    /**
     * Collects mVoiceDeviceType from each message of type 171 the service received, in arrival
     * order.
     */
    private static List<String> voiceTypes(OnehopAssistantService onehop) throws Exception {
        List<String> types = new ArrayList<>();
        for (OnehopAssistantService.Message message : onehop.getMessages()) {
            if (message.type == 171) {
                types.add(new JSONObject(message.content).optString("mVoiceDeviceType"));
            }
        }
        return types;
    }

    @Test
    public void faceCoAuthShowsStartedThenSucceeded() {
        Context context = RuntimeEnvironment.getApplication();
        ProgramStart.installSystemApp("android");
        ProgramStart.installSystemApp("com.hihonor.coauthservice");
        StateManager.getInstance().setActive(true);
        // canCoAuth is checked after settings, device info and connectIfEligible have run in that
        // order.
        CoAuthManagerProxy proxy = CoAuthManagerProxy.getInstance();
        proxy.updateSettings(new Gson().fromJson("{coauthServiceState:1,coauthSwitchState:1,faceAuthState:1,"
            + "peerUdid:'peer',selfUdid:'self'}", CoAuthSettings.class));
        proxy.initDeviceInfo(OnehopDeviceInfo.builder().build());
        proxy.connectIfEligible();
        assertTrue(proxy.canCoAuth());

        // After face co-auth starts and finishes with 0, the main queue must hold window-control
        // messages 81 then 82.
        proxy.startCoAuth(CoAuthManagerProxy.AuthType.FACE);
        CoAuth.getInstance().finishCoAuth(0);
        Handler ui = WindowControlManager.getInstance().getWindowControlHandler();
        List<Integer> shown = new ArrayList<>();
        // Same queue walk as busEvents, but on the main looper and filtered to messages whose
        // target is the window-control handler.
        Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (Message msg = head; msg != null; msg = ReflectionHelpers.getField(msg, "next")) {
            if (msg.getTarget() == ui) {
                shown.add(msg.what);
            }
        }
        assertEquals(Arrays.asList(81, 82), shown);
        // Clears the queued messages and resets the proxy so neither carries into later tests.
        ui.removeCallbacksAndMessages(null);
        proxy.reset();
    }

    @Test
    public void remotePasswordTokenIsSavedAndSentRetCode13AsksExit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The adapter's notify info is swapped for these verify calls and put back in finally, so
        // the singleton is left as found.
        SuperNotifyInfors infos = new SuperNotifyInfors(null, "Laptop", null, "n1", null, "PC", "Notes", 0, 0);
        SuperNotifyInfors before = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(infos);
        // Shares the bus util with the service, so the events it sends land in the paused bus
        // queue.
        ManagerMsgSender sender = new ManagerMsgSender(null);
        sender.setEventBusUtil(EventBusManager.getInstance().getEventBusUtil());
        try {
            VerifyRemoteTokenUtils.getInstance().verifyRemotePasswordAuth(context, sender);
            // Answer 0 with a token: the token must be saved to shared preferences and sent on the
            // bus as JSON with a "token" field.
            RemotePasswordManager.getInstance(context).answer(0, "token-1");
            assertEquals("token-1", SharedPreferencesUtils.getVerifyRemoteToken(context));
            AaEvent event = busEvents().get(0);
            assertEquals(ConnectEventHandler.CommandEventType.MSG_ASYN_AUTH_SUCCESS_REQUEST_REMOTE_TOKEN,
                event.getMessageType());
            assertEquals("token-1", new JSONObject((String) event.getPayload()).getString("token"));

            VerifyRemoteTokenUtils.getInstance().verifyRemotePasswordAuth(context, sender);
            // Answer 13 without a token must queue an app exit on the window-control handler;
            // clearing the handler afterwards keeps that exit from running.
            RemotePasswordManager.getInstance(context).answer(13, null);
            Handler ui = WindowControlManager.getInstance().getWindowControlHandler();
            assertTrue(ui.hasMessages(UiMessage.MESSAGE_APP_EXIT.getMessageType()));
            ui.removeCallbacksAndMessages(null);
        } finally {
            OnehopSdkAdapter.getInstance().setSuperNotifyInfos(before);
        }
    }

    @Test
    public void exitDialogCancelKeepsTheApp() {
        // The exit dialog must open, and cancelling it must close it without queuing 10003 on the
        // bus.
        ui(UiMessage.MESSAGE_APP_EXIT, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button ends the process: only the negative one is pressed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(bus.hasMessages(10003));
    }

    @Test
    public void landscapePhoneHidingItsNavigationBarFillsTheMirror() {
        // The phone turns during a session: the mirror is already set up.
        StateManager.getInstance().setActive(true);
        // Binds a fresh peer service and shows the window in an active session, without running
        // connectPhone.
        OnehopAssistantService onehop = new OnehopAssistantService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            OnehopAssistantService.COMPONENT, onehop);
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        ui(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW, null);
        // Drops the events showing the window queued, then sends 10005 with 1 straight to the bus
        // handler.
        bus.removeCallbacksAndMessages(null);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);

        // Landscape info 2340 by 1080 with navigation bar state 1 arrives; every looper is drained
        // three times, since work run on one looper can post to another.
        onehop.deliverMessage(7, "{\"mIntWidth\":2340,\"mIntHeight\":1080,\"mOrientation\":2,\"mNavigationBarState\":1}");
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
        View mirror = window(R.id.surface_view);
        View root = mirror.getRootView();
        assertTrue(mirror.isShown());
        // Filling the mirror means its size equals its root's, compared as WxH strings.
        assertEquals(root.getWidth() + "x" + root.getHeight(), mirror.getWidth() + "x" + mirror.getHeight());
        OnehopSdkAdapter.getInstance().release();
    }
}

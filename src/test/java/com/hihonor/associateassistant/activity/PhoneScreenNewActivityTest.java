/*
 * Exercises PhoneScreenNewActivity through UI messages posted to the window-control handler,
 * events on the event bus, and peer messages or co-auth results that reach the app. Helpers open
 * the screen with a phone's device info and read back the screen info the activity posts through a
 * recording event bus util. Other helpers wait on the looper or on wall-clock time. Tests that
 * need the peer session take a DvManager from Peer.session and filter the data it records by
 * dataType. Lock, projection, full-screen and co-auth state live in singletons, so tearDown
 * returns them to their defaults.
 */
package com.hihonor.associateassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.android.coauth.auth.CoAuth;
import com.hihonor.android.coauth.auth.RemotePasswordManager;
import com.hihonor.associateassistant.ProgramStart;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.core.CoreFixture;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.Peer;
import com.hihonor.associateassistant.manager.event.RecordingEventBusUtil;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.oppositedevice.OppositeDeviceEventHandler;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.utils.JsonUtils;
import com.hihonor.associateassistant.view.CallLockActivity;
import com.hihonor.associateassistant.views.PhoneScreenTest;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.RemoteDeviceScreenState;
import com.hihonor.onehopassistantsdk.model.ShareScreenInfo;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The phone's screen in a window of the activity UI, as the phone's device info, the UI
 * messages and the event bus reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenNewActivityTest {
    /** A phone of 1080 x 2340 in portrait, as its device info arrives. */
    private static final String PHONE = "{\"mIntWidth\":1080,\"mIntHeight\":2340,\"mOrientation\":1,"
            + "\"mNavigationBarState\":1,\"density\":480,\"mDeviceName\":\"Phone A\"}";

    /**
     * Records every event the activity's message sender emits once openWithPhone installs it;
     * screenInfo reads them back.
     */
    private final RecordingEventBusUtil screenEvents = new RecordingEventBusUtil();

    @Before
    public void setUp() {
        CoreFixture.resetApp();
        // Earlier tests may have run on another screen: the app keeps the screen size it saw.
        com.hihonor.associateassistant.Environment.refreshScreenSize(
                android.content.res.Configuration.ORIENTATION_PORTRAIT);
        ShadowSettings.setCanDrawOverlays(true);
        Utils.secondaryFlag = true;
        EventBusManager.getInstance().init();
        // Phone screens of earlier tests were never destroyed and would take the bus events too.
        EventBus.getInstance().unregister(PhoneScreenNewActivity.class);
    }

    @After
    public void tearDown() {
        FullScreenManager.exitFullScreen();
        StateManager.getInstance().setLocked(false);
        StateManager.getInstance().setProjecting(false);
        StateManager.getInstance().setTouchable(true);
        OnehopSdkAdapter.getInstance().setDeviceInfo(null);
        // openWithPhone replaced the sender's bus util with the recorder; putting the real one
        // back stops later tests' events from going to this test's recorder.
        AaActivityManager.getInstance().getMsgSender().setEventBusUtil(EventBusManager.getInstance().getEventBusUtil());
        CoAuthManagerProxy.getInstance().reset();
        CoreFixture.resetApp();
    }

    /**
     * Goes through the real bus util, as a peer's device info would, carrying the 1080 x 2340
     * portrait phone of PHONE.
     */
    private static void sendPhoneInfo() {
        EventBusManager.getInstance().getEventBusUtil().sendEvent(
                new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_PHONE_DEVICE_INFO, PHONE));
    }

    /** The open phone screen after the phone's info came in; its presenter's events are recorded. */
    private PhoneScreenNewActivity openWithPhone() {
        // The recorder goes in before the activity is built, so events sent while it starts are
        // captured too. The wait ends at the first MSG_SCREEN_INFO event.
        AaActivityManager.getInstance().getMsgSender().setEventBusUtil(screenEvents);
        PhoneScreenNewActivity activity =
                Robolectric.buildActivity(PhoneScreenNewActivity.class, new Intent()).setup().get();
        sendPhoneInfo();
        CoreFixture.waitFor(() -> screenInfo() != null);
        return activity;
    }

    private ShareScreenInfo screenInfo() {
        ShareScreenInfo last = null;
        // Keeps the last MSG_SCREEN_INFO event, so a later device-info update wins; null until one
        // arrives, which is what the waits test for.
        for (AaEvent event : screenEvents.events) {
            if (event instanceof AaShareScreenEvent
                    && event.getMessageType() == DragDropEventHandler.CommandEventType.MSG_SCREEN_INFO) {
                last = ((AaShareScreenEvent) event).getShareScreenInfo();
            }
        }
        return last;
    }

    private static void sendUiMessage(int what, Object obj) {
        // Sends to the handler AaActivityManager exposes, then idles the main looper so work
        // posted there runs before the caller asserts.
        Handler ui = AaActivityManager.getInstance().getWindowControlHandler().get();
        ui.obtainMessage(what, obj).sendToTarget();
        ShadowLooper.idleMainLooper();
    }

    private static void sendScreenState(int keyguardStatus) {
        // Message 56 carries a RemoteDeviceScreenState parsed from JSON, with mScreenStatus fixed
        // at 1, and get() unwraps the parse result. The tests pass keyguard status 1 for a locked
        // phone and 0 for an unlocked one.
        sendUiMessage(56, JsonUtils.fromJson("{\"mKeyguardStatus\":" + keyguardStatus + ",\"mScreenStatus\":1}",
                RemoteDeviceScreenState.class).get());
    }

    private static boolean barsVisible(PhoneScreenNewActivity activity) {
        // Reads status-bar visibility from the decor view's root insets; the full-screen test
        // expects it to flip with message 95.
        return activity.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars());
    }

    @Test
    public void deviceInfoOfANewPhoneStartsThePhoneScreen() {
        // No phone screen is open, so the device info alone must start one, with msdpInitKey set
        // true.
        sendPhoneInfo();

        Intent[] started = new Intent[1];
        CoreFixture.waitFor(() -> (started[0] = CoreFixture.startedActivity(PhoneScreenNewActivity.class)) != null);
        assertNotNull(started[0]);
        assertTrue(started[0].getBooleanExtra("msdpInitKey", false));
    }

    @Test
    public void showMessageBringsBackAnOpenPhoneScreenButNeverOpensOne() {
        // Message 23 with no screen open must start nothing. Once one exists, the same message
        // starts it again with FLAG_ACTIVITY_SINGLE_TOP, so an open instance on top receives the
        // intent instead of a new one being made.
        sendUiMessage(23, null);
        assertNull(CoreFixture.startedActivity(PhoneScreenNewActivity.class));

        Robolectric.buildActivity(PhoneScreenNewActivity.class, new Intent()).setup();
        sendUiMessage(23, null);
        Intent started = CoreFixture.startedActivity(PhoneScreenNewActivity.class);
        assertNotNull(started);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void phoneInfoSizesTheMirrorToThePhoneAndPostsItsScreenInfo() {
        PhoneScreenNewActivity activity = openWithPhone();

        ShareScreenInfo info = screenInfo();
        assertEquals(1080, info.getPhoneWidth());
        assertEquals(2340, info.getPhoneHeight());
        // The mirror keeps the phone's aspect ratio with integer division: a screen height of 1170
        // gives 1170 * 1080 / 2340 = 540. The mirror plus its label must also fit in the display
        // height.
        assertEquals(info.getScreenHeight() * 1080 / 2340, info.getScreenWidth());
        assertTrue(info.getScreenHeight() > 0);
        assertTrue(info.getScreenHeight() + info.getLableHeight()
                <= activity.getResources().getDisplayMetrics().heightPixels);
        // The surface view's layout params must equal the computed size, so the posted screen info
        // and the layout agree.
        ViewGroup.LayoutParams surface = activity.findViewById(R.id.surface_view).getLayoutParams();
        assertEquals(info.getScreenWidth(), surface.width);
        assertEquals(info.getScreenHeight(), surface.height);
    }

    @Test
    public void phoneAskingForFullScreenEntersItAndHidesTheBarsThenLeavesIt() {
        PhoneScreenNewActivity activity = openWithPhone();
        assertTrue(barsVisible(activity));

        // Message 95 requests full screen with is_request_full_screen true and leaves it with
        // false; each time the bars change only after a wait.
        sendUiMessage(95, "{\"is_request_full_screen\":true,\"display_id\":0}");
        CoreFixture.waitFor(() -> !barsVisible(activity));
        assertTrue(FullScreenManager.isFullScreen());
        assertFalse(barsVisible(activity));

        sendUiMessage(95, "{\"is_request_full_screen\":false,\"display_id\":0}");
        CoreFixture.waitFor(() -> barsVisible(activity));
        assertFalse(FullScreenManager.isFullScreen());
        assertTrue(barsVisible(activity));
    }

    @Test
    public void emptiedVirtualDisplayGoesFullScreenOnlyWhileProjectingAndForbiddenTouchLeavesIt() {
        openWithPhone();

        // Event 1039 while not projecting must do nothing. With no condition to wait for, settle
        // runs the threads for a while before the check.
        EventBus.getInstance().post(1039);
        settle();
        assertFalse(FullScreenManager.isFullScreen());

        // Once projecting, the same event enters full screen.
        StateManager.getInstance().setProjecting(true);
        EventBus.getInstance().post(1039);
        CoreFixture.waitFor(FullScreenManager::isFullScreen);
        assertTrue(FullScreenManager.isFullScreen());

        // With touch forbidden, event 1045 leaves full screen.
        StateManager.getInstance().setTouchable(false);
        EventBus.getInstance().post(1045);
        CoreFixture.waitFor(() -> !FullScreenManager.isFullScreen());
        assertFalse(FullScreenManager.isFullScreen());
    }

    @Test
    public void eventBusReachesTheScreenUntilItIsDestroyed() {
        ActivityController<PhoneScreenNewActivity> controller =
                Robolectric.buildActivity(PhoneScreenNewActivity.class, new Intent()).setup();
        // The paused view is made visible by hand so that event 1057 setting it GONE can be seen.
        View paused = controller.get().findViewById(R.id.paused_view);
        paused.setVisibility(View.VISIBLE);

        EventBus.getInstance().post(1057);
        CoreFixture.waitFor(() -> paused.getVisibility() == View.GONE);
        assertEquals(View.GONE, paused.getVisibility());

        // After destroy, the view made visible again must stay visible, so the destroyed activity
        // no longer reacts to bus events.
        controller.pause().stop().destroy();
        paused.setVisibility(View.VISIBLE);
        EventBus.getInstance().post(1057);
        settle();
        assertEquals(View.VISIBLE, paused.getVisibility());
    }

    @Test
    public void lockedPhoneGetsTheUnlockButtonWhichSendsThePasswordTokenToThePhone() throws Exception {
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        PhoneScreenNewActivity activity = openWithPhone();
        // The device info set after opening carries mCrossDeviceUnlockCapability 1;
        // Utils.resetFlags runs after it and before the lock state arrives.
        OnehopSdkAdapter.getInstance().setDeviceInfo(JsonUtils.fromJson("{\"mCrossDeviceUnlockCapability\":1,"
                + "\"mDeviceName\":\"Phone A\",\"mLocalNodeId\":\"node-1\"}", DeviceInfo.class).get());
        Utils.resetFlags();
        View unlock = activity.findViewById(R.id.bottom_view_unlock);

        // Keyguard status 1 shows the unlock button, and a click disables it until
        // RemotePasswordManager answers.
        sendScreenState(1);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        assertFalse(unlock.isClickable());
        // Answering with code 0 and a token must lead to a type-245 message carrying that token
        // and a clickable button again.
        RemotePasswordManager.getInstance(activity).answer(0, "token-1");
        CoreFixture.waitFor(() -> onehop.getMessages().stream().anyMatch(message -> message.type == 245));

        OnehopAssistantService.Message token = onehop.getMessages().stream()
                .filter(message -> message.type == 245).findFirst().get();
        assertEquals("token-1", new JSONObject(token.content).getString("token"));
        assertTrue(unlock.isClickable());
        // Status 0 hides the button again.
        sendScreenState(0);
        assertEquals(View.GONE, unlock.getVisibility());
    }

    @Test
    public void ringingCallShowsTheAnswerPromptWhoseChoicesReachThePhone() throws Exception {
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        PhoneScreenNewActivity activity =
                Robolectric.buildActivity(PhoneScreenNewActivity.class, new Intent()).setup().get();
        // The phone's info gives the prompt its orientation; the prompt then lays itself out once.
        sendPhoneInfo();
        View mirror = activity.findViewById(R.id.surface_view);
        CoreFixture.waitFor(() -> mirror.getHeight() > 0);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);

        // Message 30 with mState 1 is a ringing call, and the prompt list appears only after a
        // wait.
        onehop.deliverMessage(30, "{\"mState\":1,\"mPhoneName\":\"Ann\"}");
        CoreFixture.waitFor(() -> activity.findViewById(R.id.call_prompt_list_view) != null);
        ListView rows = activity.findViewById(R.id.call_prompt_list_view);
        assertTrue(rows.isShown());
        // Baseline message count, so only messages caused by the clicks below are checked.
        int sent = onehop.getMessages().size();
        TextView button = activity.findViewById(R.id.call_device_choose_button);
        // The button hangs up, and says so.
        assertEquals("Hang up", button.getText().toString());
        button.performClick();
        CoreFixture.waitFor(() -> onehop.getMessages().size() > sent);
        // Row 1 is clicked with a row view taken from the adapter. The button click and the row
        // click must together produce types 115, 171 and 115 in order, the first with
        // mPhoneBackState 150, and then close the prompt.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        CoreFixture.waitFor(() -> onehop.getMessages().size() >= sent + 3);
        assertEquals(Arrays.asList(115, 171, 115), onehop.getMessages().subList(sent, sent + 3).stream()
                .map(message -> message.type).collect(Collectors.toList()));
        assertEquals(150, new JSONObject(onehop.getMessages().get(sent).content).getInt("mPhoneBackState"));
        assertFalse(rows.isShown());
        // Clears the call state so the next test starts without a call.
        PhoneStateManager.getInstance().clearState();
    }

    @Test
    public void callEndedByThePhoneClosesTheOpenLockScreenCallScreen() {
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        Robolectric.buildActivity(PhoneScreenNewActivity.class, new Intent()).setup();
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Application app = RuntimeEnvironment.getApplication();
        // The keyguard is locked so that the ringing call opens the lock-screen call screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);

        onehop.deliverMessage(30, "{\"mState\":1,\"mPhoneName\":\"Ann\"}");
        // mState 1 starts CallLockActivity. mState 0 makes the app start it again, and that second
        // intent goes to the open instance, which must then finish.
        ActivityController<CallLockActivity> screen = startCallScreen(app, null);
        onehop.deliverMessage(30, "{\"mState\":0}");
        startCallScreen(app, screen);
        assertTrue(screen.get().isFinishing());
        PhoneStateManager.getInstance().clearState();
    }

    /** Starts the call screen the app asks for as the system does: its launch mode may hand the intent to the open one. */
    private static ActivityController<CallLockActivity> startCallScreen(Application app,
            ActivityController<CallLockActivity> open) {
        Intent[] started = new Intent[1];
        CoreFixture.waitFor(() -> {
            Intent next;
            // Pops recorded activity starts until one targets CallLockActivity; the other started
            // intents are consumed and discarded.
            while (started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                started[0] = CallLockActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return started[0] != null;
        });
        // LAUNCH_MULTIPLE is the standard mode. With any other mode and an open screen, the intent
        // is delivered through newIntent, as the system would; otherwise a new activity is built.
        int mode = started[0].resolveActivityInfo(app.getPackageManager(), 0).launchMode;
        if (open != null && mode != ActivityInfo.LAUNCH_MULTIPLE) {
            return open.newIntent(started[0]);
        }
        return Robolectric.buildActivity(CallLockActivity.class, started[0]).setup();
    }

    @Test
    public void distributedFileShowsTheGuideUntilItWasSeen() {
        PhoneScreenNewActivity activity = openWithPhone();
        View guide = activity.findViewById(R.id.distributed_view);
        // commit writes synchronously, so the seen flag is stored before message 94 is handled.
        // With the flag, the guide stays hidden; after the file is cleared, it shows.
        activity.getSharedPreferences("storage", Context.MODE_PRIVATE).edit().putBoolean("distributed_flag", true).commit();

        sendUiMessage(94, null);
        assertEquals(View.GONE, guide.getVisibility());

        activity.getSharedPreferences("storage", Context.MODE_PRIVATE).edit().clear().commit();
        sendUiMessage(94, null);
        assertEquals(View.VISIBLE, guide.getVisibility());
    }

    @Test
    public void keysTypedOnTheMirrorReachThePhoneButNotWhileItIsLocked() {
        // Peer.session gives the DvManager of a PHONE_PAD_MIRROR session; sentBefore excludes
        // whatever was sent while the screen opened.
        DvManager dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);
        PhoneScreenNewActivity activity = openWithPhone();
        int sentBefore = dvManager.getSentData().size();

        // Key A goes out while unlocked; after keyguard status 1, key B must not be sent. Type-5
        // entries are decoded with PhoneScreenTest.keyCode.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        sendScreenState(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));

        List<DvManager.SentData> sent = dvManager.getSentData().subList(sentBefore, dvManager.getSentData().size());
        List<Integer> keys = sent.stream().filter(data -> data.dataType == 5)
                .map(data -> PhoneScreenTest.keyCode(data.data)).collect(Collectors.toList());
        // The session is ended before the assertion, so a failing check still closes it.
        Peer.end(dvManager);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A), keys);
    }

    @Test
    public void tapAndDragOnTheMirrorReachThePhone() {
        DvManager dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);
        PhoneScreenNewActivity activity = openWithPhone();
        View mirror = activity.findViewById(R.id.surface_view);
        int[] at = new int[2];
        mirror.getLocationInWindow(at);
        // Centre of the mirror in window coordinates, which is what dispatch through the decor
        // view expects.
        float x = at[0] + mirror.getWidth() / 2f;
        float y = at[1] + mirror.getHeight() / 2f;
        int sentBefore = dvManager.getSentData().size();

        // As the system delivers them: to the window's decor view.
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Five events: a tap (down, up), then a drag of 60 px right and down, with the move at 50
        // ms and the up at 100 ms. Each must produce one type-4 entry, five in all.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 60, y + 60, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 60, y + 60, 0));

        // Type 4: a touch on the phone's screen, one for each event.
        CoreFixture.waitFor(() -> dvManager.getSentData().subList(sentBefore, dvManager.getSentData().size())
                .stream().filter(data -> data.dataType == 4).count() >= 5);
        long touches = dvManager.getSentData().subList(sentBefore, dvManager.getSentData().size())
                .stream().filter(data -> data.dataType == 4).count();
        Peer.end(dvManager);
        assertEquals(5, touches);
    }

    /**
     * The phone's mirror open with a phone that allows face co-auth; the pad's screen goes off and on,
     * which starts the face check on the phone.
     */
    private PhoneScreenNewActivity faceCheckOverTheMirror() {
        // Installs the same system packages ProgramStart installs, then sends an auth setting with
        // the co-auth service, its switch and face auth all at 1.
        ProgramStart.installSystemApp("android");
        ProgramStart.installSystemApp("com.hihonor.coauthservice");
        EventBusManager.EventBusUtil bus = EventBusManager.getInstance().getEventBusUtil();
        bus.sendToEventBusHandler(10005, 1);
        bus.sendEvent(new AaEvent(CoAuthEventHandler.TriggerEventType.MSG_FLAG_AUTH_SETTING, "{\"coauthServiceState\":1,"
                + "\"coauthSwitchState\":1,\"faceAuthState\":1,\"peerUdid\":\"p\",\"selfUdid\":\"s\"}"));
        PhoneScreenNewActivity activity = openWithPhone();
        // As the phone's screen starts playing on the pad.
        StateManager.getInstance().setActive(true);
        CoAuthManagerProxy.getInstance().connectIfEligible();
        CoreFixture.waitFor(() -> CoAuthManagerProxy.getInstance().canCoAuth());
        Application app = RuntimeEnvironment.getApplication();
        // The screen turns off, then on, as broadcasts. The method returns only after the
        // connecting text is shown.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TextView message = activity.findViewById(R.id.authenticate_message);
        String running = app.getString(R.string.face_authenticate_connecting);
        CoreFixture.waitFor(() -> running.contentEquals(message.getText()));
        assertTrue(message.isShown());
        assertEquals(running, message.getText().toString());
        return activity;
    }

    /** A tap at the centre of view, delivered to the activity's window. */
    private static void tap(PhoneScreenNewActivity activity, View view) {
        // Same centre-of-view arithmetic as the drag test; down and up share one time, so the two
        // events form a tap.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void facePassOnThePhoneHidesTheFaceViewAndTheNavigationBarThenReachesThePhone() {
        DvManager dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);
        PhoneScreenNewActivity activity = faceCheckOverTheMirror();

        // finishCoAuth(0) is a pass: the face layout hides. The three navigation buttons, tapped
        // with 100 ms of looper time between them, must then reach the phone in order.
        CoAuth.getInstance().finishCoAuth(0);
        View face = activity.findViewById(R.id.face_authentication_layout);
        CoreFixture.waitFor(() -> !face.isShown());
        assertFalse(face.isShown());
        int sentBefore = dvManager.getSentData().size();
        for (int button : new int[] {R.id.leftButton, R.id.middleButton, R.id.rightButton}) {
            tap(activity, activity.findViewById(button));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Type 10: the navigation bar's Back (0), Home (1) and Tasks (2).
        CoreFixture.waitFor(() -> dvManager.getSentData().size() >= sentBefore + 3);
        List<Integer> keys = dvManager.getSentData().subList(sentBefore, dvManager.getSentData().size()).stream()
                .filter(data -> data.dataType == 10).map(data -> (int) data.data[3]).collect(Collectors.toList());
        Peer.end(dvManager);
        assertEquals(Arrays.asList(0, 1, 2), keys);
    }

    @Test
    public void faceFailOnThePhoneShowsTheFailure() {
        DvManager dvManager = Peer.session(AssistMode.PHONE_PAD_MIRROR);
        PhoneScreenNewActivity activity = faceCheckOverTheMirror();

        // finishCoAuth(1) must put the connect-fail text into the same message view.
        CoAuth.getInstance().finishCoAuth(1);
        TextView message = activity.findViewById(R.id.authenticate_message);
        String failed = activity.getString(R.string.face_authenticate_connect_fail_notify);
        CoreFixture.waitFor(() -> failed.contentEquals(message.getText()));
        Peer.end(dvManager);
        assertTrue(message.isShown());
        assertEquals(failed, message.getText().toString());
    }

    @Test
    public void landscapePhoneShowingItsNavigationBarKeepsTheMirrorWide() {
        PhoneScreenNewActivity activity = openWithPhone();
        // Re-sends PHONE with width and height swapped and orientation 2 by string replacement;
        // the other fields stay the same.
        EventBusManager.getInstance().getEventBusUtil().sendEvent(new AaEvent(
                OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_PHONE_DEVICE_INFO,
                PHONE.replace("\"mIntWidth\":1080,\"mIntHeight\":2340,\"mOrientation\":1",
                        "\"mIntWidth\":2340,\"mIntHeight\":1080,\"mOrientation\":2")));
        // Waits for the new screen info before checking that the mirror still has a non-zero size;
        // a failure message shows the size.
        CoreFixture.waitFor(() -> screenInfo().getPhoneWidth() == 2340);

        View mirror = activity.findViewById(R.id.surface_view);
        assertTrue(mirror.getWidth() + "x" + mirror.getHeight(), mirror.getWidth() > 0 && mirror.getHeight() > 0);
    }

    /** Lets the event bus threads and the main looper run for a moment, for a post that must do nothing. */
    private static void settle() {
        // Runs for 300 ms of wall-clock time, idling the main looper every 10 ms so other threads
        // get time too. An interrupt restores the flag and ends the wait early.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}

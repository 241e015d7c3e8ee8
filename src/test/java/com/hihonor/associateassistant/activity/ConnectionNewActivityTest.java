/*
 * Drives the connection screen under Robolectric and checks QR pairing both there and in the
 * window UI that FloatWindowService adds to the window manager. Each screen is started by an
 * intent whose action and showConnectionView extra choose which presenter it shows. Each test
 * seeds singleton state before opening the screen: StateManager's pending request and wait state,
 * Utils.secondaryFlag and the OnehopSdkAdapter. setUp and tearDown reset that state around every
 * test. pairByQr takes a lookup from view id to view, so the same steps run against either UI.
 * What the app sends is read back from the OneHop service that CoreFixture registers, polled with
 * CoreFixture.waitFor.
 */
package com.hihonor.associateassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.core.CoreFixture;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ConnectStateManager;
import com.hihonor.associateassistant.service.FloatWindowService;
import com.hihonor.associateassistant.views.AsynConnectFailView;
import com.hihonor.associateassistant.views.ConnectFailView;
import com.hihonor.associateassistant.views.ConnectView;
import com.hihonor.associateassistant.views.HiplayContinueView;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The connection screen of the activity UI, as UI messages and the app's services start it;
 * the QR pairing in both UIs.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionNewActivityTest {
    /**
     * The Robolectric application, used as the context for every intent, string and shadow in
     * these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset runs first, so the overlay permission, secondaryFlag and bus set after it are what
        // each test starts from.
        CoreFixture.resetApp();
        // Makes Settings.canDrawOverlays report true for every test.
        ShadowSettings.setCanDrawOverlays(true);
        // Every test starts with secondaryFlag true. The pad, sync-fail and window UI tests set it
        // to false themselves.
        Utils.secondaryFlag = true;
        // Initialised here so that getEventBusHandler has a handler and looper for the tests and
        // for tearDown.
        EventBusManager.getInstance().init();
    }

    @After
    public void tearDown() {
        // The peer's last messages may still be on the bus: they finish while the app is up, not
        // once the next test has begun.
        ShadowLooper.idleMainLooper();
        shadowOf(EventBusManager.getInstance().getEventBusHandler().getLooper()).idle();
        // These values are changed by single tests (wait state 1, pending connect, a super
        // notification) and are put back here, before the final reset.
        StateManager.getInstance().setWaitState(0);
        StateManager.getInstance().setPendingConnect(false);
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(null);
        CoreFixture.resetApp();
    }

    /**
     * setClass changes the given intent in place. setup() runs create, start and resume, and
     * idling the main looper runs anything posted during start-up before the test looks at the
     * activity.
     */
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
            // Only create() is called, because the check is on what happens there. No pending
            // request was set, which is why the activity finishes at once.
            ConnectionNewActivity activity = Robolectric.buildActivity(ConnectionNewActivity.class,
                    new Intent("ACTION_SHOW_CONNECTION_VIEW")).create().get();

            assertTrue(activity.isFinishing());
            assertTrue(bus.hasMessages(10003));
        } finally {
            // The message is removed before the looper resumes; otherwise it would run then and
            // end the process.
            bus.removeMessages(10003);
            shadowOf(bus.getLooper()).unPause();
        }
    }

    @Test
    public void hiplayModeShowsTheContinueView() {
        // A pending request is what keeps the activity open. Every other test sets it for the same
        // reason.
        StateManager.getInstance().setPendingRequest(true);

        ConnectionNewActivity activity = open(new Intent("ACTION_SHOW_CONNECTION_VIEW")
                .putExtra("showConnectionView", 1).putExtra("devName", "Phone A")).get();

        assertTrue(activity.presenter instanceof HiplayContinueView);
        // The presenter's view must be the first child of the activity's content frame.
        assertEquals(activity.presenter.getView(),
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void confirmDialogNamesTheDeviceAndAgreeSendsConfirmToThePeer() throws Exception {
        // Registered before the adapter is set up, so that messages the app sends are recorded and
        // can be read back with getMessages.
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        StateManager.getInstance().setPendingRequest(true);
        // tearDown sets the wait state back to 0.
        StateManager.getInstance().setWaitState(1);

        open(new Intent("ACTION_SHOW_CONNECT_CONFIRM_VIEW").putExtra("devName", "Phone A"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is connection_confirm_new formatted with the intent's devName, so "Phone
        // A" fills its placeholder.
        assertEquals(String.format(Locale.ENGLISH, app.getString(R.string.connection_confirm_new), "Phone A"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The message arrives asynchronously, so the test polls until the first one is there
        // before reading it.
        CoreFixture.waitFor(() -> !onehop.getMessages().isEmpty());
        OnehopAssistantService.Message choice = onehop.getMessages().get(0);
        // Agree sends type 194 with a JSON body whose choice is "confirm", and the dialog closes.
        assertEquals(194, choice.type);
        assertEquals("confirm", new JSONObject(choice.content).getString("choice"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void continueOnThePadsDisconnectScreenShowsTheConnectViewAgain() {
        // A pad's build says so, as ProgramStart sets it.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        StateManager.getInstance().setPendingRequest(true);
        // Together with the tablet characteristic, a false flag selects the pad screen. There,
        // showConnectionView 2 has the connect_continue button.
        Utils.secondaryFlag = false;
        ConnectionNewActivity activity =
                open(new Intent("ACTION_SHOW_CONNECTION_VIEW").putExtra("showConnectionView", 2)).get();

        activity.findViewById(R.id.connect_continue).performClick();
        // The click's effect is posted, so the main looper is idled before the presenter is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.presenter instanceof ConnectView);
    }

    @Test
    public void failModeShowsTheFailViewOrTheAsyncFailView() {
        StateManager.getInstance().setPendingRequest(true);
        // The async cast was started by a super notification (launch type 1).
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(
                new SuperNotifyInfors("", "Phone A", "com.example.chat", "node-1", "", "", "", -10, 1));
        // This intent is used as a template. new Intent(fail) gives each open a copy, because open
        // calls setClass on the intent it receives.
        Intent fail = new Intent("ACTION_SHOW_CONNECTION_VIEW").putExtra("showConnectionView", 3)
                .putExtra("connectionInfo", app.getString(R.string.connect_fail_reason_unknown));

        // secondaryFlag is still true from setUp and a super notification is set, so mode 3 shows
        // the async fail view.
        ConnectionNewActivity async = open(new Intent(fail)).get();
        assertTrue(async.presenter instanceof AsynConnectFailView);

        Utils.secondaryFlag = false;
        // With the flag false, the same intent shows the plain fail view and marks a connect as
        // pending, which tearDown clears.
        ConnectionNewActivity sync = open(new Intent(fail)).get();
        assertTrue(sync.presenter instanceof ConnectFailView);
        assertTrue(StateManager.getInstance().isPendingConnect());
    }

    /** The key in the QR code the image shows. */
    private static String shownKey(ImageView qr) throws Exception {
        // The drawable must be a BitmapDrawable. All pixels are copied row by row (stride equal to
        // the width) into an ARGB array that RGBLuminanceSource reads.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                bitmap.getWidth(), bitmap.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        return Uri.parse(url).getQueryParameter("random");
    }

    /** Whether the last QR key (message 116) that reached the OneHop service is key. */
    private static boolean lastKeyIs(OnehopAssistantService onehop, String key) {
        // last is overwritten on each type-116 message, so it ends as the newest one's content, or
        // null if none came.
        String last = null;
        for (OnehopAssistantService.Message message : onehop.getMessages()) {
            last = message.type == 116 ? message.content : last;
        }
        // The key must appear in quotes, as a JSON string value. So key "abc" does not match
        // content that holds only "abcd".
        return last != null && last.contains("\"" + key + "\"");
    }

    /**
     * With Bluetooth on, the user (agreeing to the privacy terms if asked) opens the QR code by the
     * connect screen's link; the shown key reaches the OneHop service, and so does the new key a Retry
     * shows once the code expired; then the phone that scanned it connects (9, 2, 7).
     */
    private static void pairByQr(Function<Integer, View> screen) throws Exception {
        // Registered before anything is clicked, so every key message the link causes is captured.
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        // A null lookup means no privacy panel is shown, and that step is skipped.
        if (screen.apply(R.id.privacy_button_agree) != null) {
            screen.apply(R.id.privacy_button_agree).performClick();
            ShadowLooper.idleMainLooper();
        }
        TextView link = (TextView) screen.apply(R.id.message_connect);
        Spanned text = (Spanned) link.getText();
        // The link text is a Spanned; calling onClick on its first ClickableSpan does what a tap
        // on the link would do.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        ImageView qr = (ImageView) screen.apply(R.id.qr_code);
        assertTrue(qr.isShown());
        String key = shownKey(qr);
        // Keys reach the service asynchronously. The assert after the poll fails the test if the
        // poll gave up without a match.
        CoreFixture.waitFor(() -> lastKeyIs(onehop, key));
        assertTrue(lastKeyIs(onehop, key));

        // Advances the main looper's clock by 121 seconds, so the delayed expiry has run before
        // Retry is clicked.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        screen.apply(R.id.qr_code_retry).performClick();
        // The same ImageView is decoded again, so this reads the code Retry put there.
        String retried = shownKey(qr);
        assertNotEquals(key, retried);
        CoreFixture.waitFor(() -> lastKeyIs(onehop, retried));
        assertTrue(lastKeyIs(onehop, retried));

        // The peer's messages in order: a device name with no wait, then the remote device id
        // phone-1, then a 1080 by 2340 screen.
        onehop.deliverMessage(9, "{\"devName\":\"Phone A\",\"isNeedWait\":0}");
        onehop.deliverMessage(2, "{\"remoteDeviceId\":\"phone-1\",\"localDeviceName\":\"Pad\","
                + "\"isConnectedByMagicLink\":false}");
        onehop.deliverMessage(7, "{\"mIntWidth\":1080,\"mIntHeight\":2340,\"mOrientation\":1}");
    }

    private void bluetoothOn() {
        // Bluetooth access is granted first, then the adapter is reported as enabled with a fixed
        // address.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
    }

    @Test
    public void qrPairingSendsTheShownKeyAndThePhoneThatScansItConnects() throws Exception {
        bluetoothOn();
        StateManager.getInstance().setPendingRequest(true);
        ConnectionNewActivity activity = open(new Intent("ACTION_SHOW_CONNECTION_VIEW")).get();

        // activity::findViewById is the lookup, so pairByQr works on the activity's own views.
        pairByQr(activity::findViewById);

        // A one-element array lets the lambda store the intent it found, since lambdas capture
        // only effectively final locals.
        Intent[] started = new Intent[1];
        CoreFixture.waitFor(() -> (started[0] = CoreFixture.startedActivity(PhoneScreenNewActivity.class)) != null);
        assertNotNull(started[0]);
    }

    @Test
    public void qrPairingInTheWindowUiSendsTheShownKeyAndThePhoneThatScansItConnects() throws Exception {
        bluetoothOn();
        Utils.secondaryFlag = false;
        // Creating and starting the service brings up the window UI, whose views live in the
        // window manager rather than in an activity.
        Robolectric.buildService(FloatWindowService.class, new Intent()).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Searches each root view the window manager holds and returns the first match. It returns
        // null when no root has the id, which pairByQr relies on for the privacy panel.
        Function<Integer, View> screen = id -> windows.getViews().stream().<View>map(root -> root.findViewById(id))
                .filter(Objects::nonNull).findFirst().orElse(null);
        // Held in an array so that both the polling lambda and the finally block can reach it. It
        // stays null if the poll never finds one.
        DvManager[] dvManager = new DvManager[1];
        try {
            pairByQr(screen);

            // Polls until the DvManager exists and has at least one connect request.
            CoreFixture.waitFor(() -> (dvManager[0] = (DvManager) DvKit.j().k("DvManager")) != null
                    && !dvManager[0].getConnectRequests().isEmpty());
            assertTrue(screen.apply(R.id.image_connecting).isShown());
            // The first request is checked against phone-1, the remoteDeviceId that message 2
            // carried.
            assertEquals("phone-1", dvManager[0].getConnectRequests().get(0).b());
        } finally {
            // Cleanup sits in finally, so even a failed test leaves ConnectStateManager, the
            // adapter and the DvManager cleared for the next test.
            ConnectStateManager.getInstance().deinit();
            OnehopSdkAdapter.getInstance().release();
            if (dvManager[0] != null) {
                dvManager[0].reset();
            }
        }
    }
}

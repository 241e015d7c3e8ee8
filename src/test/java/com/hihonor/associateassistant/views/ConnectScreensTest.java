/*
 * Shows each connect-flow screen and dialog of the activity UI on a bare Robolectric activity and
 * checks the message codes it sends when shown and when clicked. The recording handler here keeps
 * every message, posted runnables included, at the moment it is sent, so codes appear in send
 * order, delays are not honoured and nothing sent through it ever runs. show() sets the sender
 * before createView and onViewShown, so messages sent while building or showing a screen are
 * captured. Static and shared flags that a test changes are reset in tearDown or in finally.
 */
package com.hihonor.associateassistant.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.onehopassistantsdk.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The connect screens of the activity UI, each shown on an activity with a message sender whose
 * messages are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
    /** Messages sent to the screen's owner, as (what, obj). */
    private final List<Message> sent = new ArrayList<>();

    private Activity activity;

    private ManagerMsgSender sender;

    @Before
    public void setUp() {
        // A plain Activity is enough as host, since each screen supplies its own view through
        // setContentView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Every message is copied and kept instead of queued.
                sent.add(Message.obtain(msg));
                return true;
            }
        };
        sender = new ManagerMsgSender(recorder);
    }

    @After
    public void tearDown() {
        // The disconnect test sets this static flag; clearing it keeps it out of later tests.
        Utils.isContinueConnect = false;
    }

    private <T extends AaView> T show(T screen) {
        // The sender is set first so anything sent from createView or onViewShown is recorded.
        screen.setMsgSender(sender);
        screen.createView(activity.getLayoutInflater(), null);
        activity.setContentView(screen.getView());
        // onViewShown runs after the view is on the activity, as it would when the screen is
        // displayed.
        screen.onViewShown();
        return screen;
    }

    private List<Object> whats() {
        List<Object> whats = new ArrayList<>();
        for (Message msg : sent) {
            whats.add(msg.what);
        }
        return whats;
    }

    private void click(AaView screen, int id) {
        screen.getView().findViewById(id).performClick();
    }

    @Test
    public void connectViewAsksToOpenTheLinkWhenShownAndQuitsOnCancel() {
        ConnectView screen = show(new ConnectView());
        // The connect screen sends 5 as soon as it is shown, and cancel adds 0.
        assertEquals(List.of(5), whats());
        click(screen, R.id.connect_cancel);
        assertEquals(List.of(5, 0), whats());
    }

    private ConnectView showQrWithBluetooth(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth permission, the adapter state and a fixed adapter address are all set
        // before the screen is shown.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        shadowOf(adapter).setAddress("00:11:22:AA:BB:CC");
        ConnectView screen = show(new ConnectView());
        // Clearing drops what the screen sent on show, leaving only what the link click sends.
        sent.clear();
        TextView message = screen.getView().findViewById(R.id.message_connect);
        Spanned text = (Spanned) message.getText();
        // The first clickable span in the connect message is the QR link, and calling onClick on
        // it acts as a tap.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        return screen;
    }

    @Test
    public void qrLinkWithBluetoothOnReportsTheKeyAndShowsTheCode() {
        ConnectView screen = showQrWithBluetooth(true);

        // With Bluetooth on, the first message is 6 carrying a key of 32 hex digits and the last
        // is 19; the QR image is drawn and the cancel button is hidden.
        assertEquals(6, sent.get(0).what);
        assertTrue(((String) sent.get(0).obj).matches("[0-9a-fA-F]{32}"));
        assertEquals(19, sent.get(sent.size() - 1).what);
        ImageView qr = screen.getView().findViewById(R.id.qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
        assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.connect_cancel).getVisibility());
    }

    @Test
    public void qrCodeExpiresAfterTwoMinutesAndCancelWithdrawsTheKey() {
        ConnectView screen = showQrWithBluetooth(true);
        sent.clear();
        // At 121 s, past the code's two-minute life, the only message is a 6 carrying an empty
        // string; the QR fades to alpha 50 and the retry button appears.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertEquals(List.of(6), whats());
        assertEquals("", sent.get(0).obj);
        ImageView qr = screen.getView().findViewById(R.id.qr_code);
        assertEquals(50, qr.getImageAlpha());
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.qr_code_retry).getVisibility());

        sent.clear();
        // Cancel sends a 6 with an empty string again, then 7.
        click(screen, R.id.qr_connect_cancel);
        assertEquals(List.of(6, 7), whats());
        assertEquals("", sent.get(0).obj);
    }

    @Test
    public void qrLinkWithBluetoothOffAsksToOpenIt() {
        ConnectView screen = showQrWithBluetooth(false);
        // With Bluetooth off the link sends 9 and then 19, and no QR code is shown.
        assertEquals(List.of(9, 19), whats());
        assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.qr_code).getVisibility());
    }

    @Test
    public void privacyAgreeSendsTwelveAndCancelQuits() {
        PrivacyView screen = show(new PrivacyView());
        // A pad with mobile data (as Robolectric's) is not offered the "don't ask again" box.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.privacy_checkbox).getVisibility());
        // Agree sends 12 and leaves tip_flag unset in preferences; cancel then sends 0.
        click(screen, R.id.privacy_button_agree);
        assertEquals(List.of(12), whats());
        assertFalse(SharedPreferencesUtils.getSharePreferenceFlag(activity, "tip_flag"));
        click(screen, R.id.privacy_button_cancel);
        assertEquals(List.of(12, 0), whats());
    }

    @Test
    public void connectFailShowsTheFallbackReasonAndKnownSendsThree() {
        // With this second argument the reason line shows the unknown-reason fallback, and the
        // title shows the device name.
        ConnectFailView screen = show(new ConnectFailView("MyPhone", ""));
        TextView reason = screen.getView().findViewById(R.id.connect_fail_reason);
        assertEquals(activity.getString(R.string.connect_fail_reason_unknown), reason.getText().toString());
        TextView title = screen.getView().findViewById(R.id.connect_fail_title);
        assertEquals("MyPhone", title.getText().toString());
        click(screen, R.id.connect_fail_known);
        assertEquals(List.of(3), whats());
    }

    @Test
    public void disconnectContinueSetsTheContinueFlagAndSendsThree() {
        DisconnectView screen = show(new DisconnectView());
        // Continue sets the static Utils.isContinueConnect (reset in tearDown) and sends 3;
        // connect_other then sends 0.
        click(screen, R.id.connect_continue);
        assertTrue(Utils.isContinueConnect);
        click(screen, R.id.connect_other);
        assertEquals(List.of(3, 0), whats());
    }

    @Test
    public void wifiChannelInvalidKnownQuitsAndTurnOffWithoutDualBandGoesBack() {
        WifiChannelInvalidView screen = show(new WifiChannelInvalidView());
        // Known sends 0; without the dual-band setup, turning Wi-Fi off sends 13.
        click(screen, R.id.cannot_use_known);
        click(screen, R.id.turn_off_wifi_connect);
        assertEquals(List.of(0, 13), whats());
    }

    @Test
    public void hiplayCountdownQuitsAfterFifteenSecondsEachTimeItIsShown() {
        for (int round = 0; round < 2; round++) {
            sent.clear();
            HiplayContinueView screen = show(new HiplayContinueView());
            // Each round shows a fresh screen: nothing is sent at 10 s, and by 16 s the 15 s
            // countdown has sent 0 and started the cancel-connect service with quit 0.
            screen.showReason("2");
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertTrue(whats().isEmpty());
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertEquals(List.of(0), whats());
            Intent quit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("com.hihonor.associateassistant.ACTION_CANCEL_CONNECT", quit.getAction());
            assertEquals(0, quit.getIntExtra("quit", -1));
            // onDestroy ends this screen before the next round shows a new one.
            screen.onDestroy();
        }
    }

    @Test
    public void hiplayCancelTellsThePcAssistantTheUserQuit() {
        HiplayContinueView screen = show(new HiplayContinueView());
        screen.showReason("2");
        // A user cancel sends 0 and starts the service with quit 1, where a timeout gives 0.
        click(screen, R.id.hiplay_cancel);
        assertEquals(List.of(0), whats());
        Intent quit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1, quit.getIntExtra("quit", -1));
        // The countdown is stopped: no timeout quit follows.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(List.of(0), whats());
    }

    @Test
    public void asynLoadingInflatesWithItsTitleBar() {
        AsynLoadingView screen = show(new AsynLoadingView(activity));
        assertNotNull(screen.getView().findViewById(R.id.title_bar_view));
        assertNotNull(screen.getView().findViewById(R.id.animate_super_notify_loading));
    }

    @Test
    public void asynConnectFailContinueReconnects() {
        // With popups allowed, continue sends 21 and connect_other sends 0.
        StateManager.getInstance().setAllowPopup(true);
        AsynConnectFailView screen = show(new AsynConnectFailView(activity));
        click(screen, R.id.connect_continue);
        click(screen, R.id.connect_other);
        assertEquals(List.of(21, 0), whats());
    }

    @Test
    public void asynConnectFailWithoutPopupsOffersNoContinueAndQuits() {
        StateManager.getInstance().setAllowPopup(false);
        // With popups off and version 0, the screen hides continue and sends 0 by itself when
        // shown.
        StateManager.getInstance().setVersion(0);
        try {
            AsynConnectFailView screen = show(new AsynConnectFailView(activity));
            assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.connect_continue).getVisibility());
            assertEquals(List.of(0), whats());
        } finally {
            // Popups are allowed again for later tests.
            StateManager.getInstance().setAllowPopup(true);
        }
    }

    @Test
    public void trustDialogButtonsReachTheirCallbacks() {
        List<String> calls = new ArrayList<>();
        TrustDialog dialog = new TrustDialog(activity, "Trust MyPhone?");
        dialog.setClickListener(new TrustDialog.ClickListenerInterface() {
            @Override
            public void onTrustAlways(DialogInterface d) {
                calls.add("always");
            }

            @Override
            public void onTrustOnce(DialogInterface d) {
                calls.add("once");
            }

            @Override
            public void onNoTrust(DialogInterface d) {
                calls.add("no");
            }
        });
        dialog.show();
        TextView title = dialog.findViewById(R.id.trust_dialog_title);
        assertEquals("Trust MyPhone?", title.getText().toString());
        // The buttons are pressed in a different order from the one the callbacks are declared in,
        // so the list shows that each button reached its own callback.
        dialog.findViewById(R.id.trust_dialog_button_trust_once).performClick();
        dialog.findViewById(R.id.trust_dialog_button_no_trust).performClick();
        dialog.findViewById(R.id.trust_dialog_button_trust_always).performClick();
        assertEquals(List.of("once", "no", "always"), calls);
    }

    @Test
    public void fullScreenTipsKnowConfirmsAndRemembersTheCheckbox() {
        List<DialogInterface> confirmed = new ArrayList<>();
        FullScreenTipsDialog dialog = new FullScreenTipsDialog(activity, 0);
        // The listener receives the dialog interface, and the method reference records it.
        dialog.setClickListener(confirmed::add);
        dialog.show();
        // Ticking the checkbox before pressing know makes full_screen_tips_flag saved as true.
        dialog.findViewById(R.id.full_screen_tips_checkbox).performClick();
        dialog.findViewById(R.id.full_screen_tips_know_button).performClick();
        assertEquals(List.of(dialog), confirmed);
        assertTrue(SharedPreferencesUtils.getSharePreferenceFlag(activity, "full_screen_tips_flag"));
    }
}

/*
 * Exercises the pad's PC-connection dialogs in Robolectric. It covers the trust dialog answering
 * the PC by click or by timeout, ConnectionManager opening that dialog at most once and closing it
 * on deinit, and the basic-mode keyboard guide storing its do-not-prompt flag. Tests that need the
 * PC end call connectPeer, which creates the assist service before the OnehopPeer. Every activity
 * opened through open is recorded so that tearDown can destroy it. tearDown also clears the
 * connected flag and releases the peer, so later tests start disconnected.
 */
package com.hihonor.associateassistant.pcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PcDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OnehopPeer peer;
    /**
     * Holds every controller built by open, so tearDown destroys each activity even when a test
     * opens several.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist when the
        // test looks them up.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The pad's assist service runs and is bound to the OneHop service, as after a PC connects. */
    private void connectPeer() {
        // The service is only created, never bound or started; tearDown undoes its event-bus
        // registration.
        Robolectric.buildService(PcPadAssistService.class).create();
        peer = new OnehopPeer(app);
    }

    @After
    public void tearDown() {
        controllers.forEach(ActivityController::destroy);
        // A left-behind assist service would exit the app on a later disconnect event.
        EventBus.getInstance().unregister(PcPadAssistService.class);
        // The connected flag is static state on Environment. The trust-once test sets it, so it is
        // cleared for the tests that follow.
        Environment.setConnected(false);
        // peer stays null in the tests that never call connectPeer.
        if (peer != null) {
            peer.release();
        }
    }

    @Test
    public void trustOnceIsSentToThePcAndMarksTheLinkConnected() throws Exception {
        connectPeer();
        TrustDialogActivity dialog = open(TrustDialogActivity.class,
                new Intent(app, TrustDialogActivity.class).putExtra("title", "Trust PC-7?"));
        assertEquals("Trust PC-7?", ((TextView) dialog.findViewById(R.id.trust_dialog_title)).getText().toString());

        dialog.findViewById(R.id.trust_dialog_button_trust_once).performClick();

        // awaitMessage polls for the type-194 message the click sent, and its choice field must
        // read confirm.
        assertEquals("confirm", peer.awaitMessage(194, "choice"));
        assertTrue(Environment.isConnected());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void unansweredTrustDialogCancelsAfterFifteenSeconds() throws Exception {
        connectPeer();
        TrustDialogActivity dialog = open(TrustDialogActivity.class, new Intent(app, TrustDialogActivity.class));

        // Fourteen seconds of main-looper time is still short of the fifteen named by the test, so
        // the dialog stays open. The next two seconds cross that limit.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(dialog.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("cancel", peer.awaitMessage(194, "choice"));
        assertTrue(dialog.isFinishing());
        // A timed-out dialog answers cancel and leaves the link not connected.
        assertFalse(Environment.isConnected());
    }

    @Test
    public void trustDialogIsOpenedOnceAndClosedOnDeinit() {
        // No peer is needed: ConnectionManager only starts the activity, and the shadow records
        // the intent for the test to open.
        ConnectionManager.getInstance().showTrustDialog();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TrustDialogActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("title").length() > 0);
        TrustDialogActivity dialog = open(TrustDialogActivity.class, started);

        // The first intent was already taken from the shadow. A second call while the dialog is
        // open must start nothing, so the next started activity is null.
        ConnectionManager.getInstance().showTrustDialog();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // deinit must finish the dialog that is still open.
        ConnectionManager.getInstance().deinit();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void basicModeKeyboardGuideCanBeSilencedForGood() {
        BasicModeGuideDialogActivity guide = open(BasicModeGuideDialogActivity.class,
                new Intent(app, BasicModeGuideDialogActivity.class));

        guide.findViewById(R.id.basic_mode_guide_button_do_not_prompt).performClick();

        assertTrue(guide.isFinishing());
        // The flag is read back from shared preferences, where the silencing is kept beyond this
        // activity.
        assertTrue(SharedPreferencesUtils.getSharePreferenceFlag(app, "basic_mode_keyboard_guide_do_not_prompt_flag"));
    }
}

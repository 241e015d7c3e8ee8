/*
 * Robolectric tests for MirrorSurfaceView. The first test hosts the view in a minimal presenter
 * activity whose ManagerMsgSender posts to a shared recording bus, then checks the cursor message
 * produced by a touch. The second test connects DvKit and presses keys on a standalone view. It
 * then reads the DvManager's sent-data log and decodes each entry's bytes back into a KeyEvent
 * with keyCode. The static EVENTS outlives single tests, so each test that reads it has to clear
 * it first.
 */
package com.hihonor.associateassistant.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.associateassistant.activity.BasePresenterActivity;
import com.hihonor.associateassistant.manager.event.RecordingEventBusUtil;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.dmsdpsdk.dvagent.IDvKitConnectCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The mirrored phone surface of the activity UI: touches and keys go to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenTest {
    /**
     * Static so that MirrorHost, which Robolectric builds by reflection, can reach it from
     * onPrepare. It is shared across tests, which is why a test must clear it before use.
     */
    private static final RecordingEventBusUtil EVENTS = new RecordingEventBusUtil();

    /** A presenter activity showing only the mirror surface, with its events recorded. */
    public static class MirrorHost extends BasePresenterActivity<AaView> {
        @Override
        protected Class<? extends AaView> getPresenterClass() {
            return MirrorPresenter.class;
        }

        @Override
        protected void onPrepare() {
            // The sender is created with null and then handed the recording bus, so whatever the
            // mirror sends through msgSender can be read back from EVENTS.
            msgSender = new ManagerMsgSender(null);
            msgSender.setEventBusUtil(EVENTS);
        }
    }

    public static class MirrorPresenter extends BaseView {
        @Override
        public void createView(LayoutInflater inflater, ViewGroup container) {
            // This view is the presenter's whole content, which is why the test reads child 0 of
            // android.R.id.content to reach it.
            view = new MirrorSurfaceView(inflater.getContext(), null);
        }
    }

    @Test
    public void fingerDownOnTheMirrorPutsTheCursorToTheTouch() {
        // The list is static and keeps entries from earlier tests, so without this the size check
        // below would count them too.
        EVENTS.events.clear();
        MirrorHost host = Robolectric.buildActivity(MirrorHost.class).setup().get();
        View mirror = host.getWindow().getDecorView().findViewById(android.R.id.content);
        mirror = ((ViewGroup) mirror).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Both events use the same times. The finger goes down at (40, 60) and moves 5 pixels
        // right to (45, 60), with meta state 0.
        mirror.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        mirror.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 45, 60, 0));

        // Down plus move must yield exactly one posted message, not one per event.
        assertEquals(1, EVENTS.events.size());
        AaEvent cursor = EVENTS.events.get(0);
        assertEquals(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(),
                cursor.getMessageType().getMessageType());
        // The payload is compared as a Byte. An int literal would box to Integer and never equal
        // it.
        assertEquals((byte) 3, cursor.getPayload());
    }

    @Test
    public void keysGoToThePhoneUnlessThePadIsLocked() {
        // The callback ignores connect results. Idling the main looper afterwards runs whatever
        // the connect posted, so the manager lookup below sees a connected kit.
        DvKit.j().h(RuntimeEnvironment.getApplication(), new IDvKitConnectCallback() {
            @Override
            public void a(int result) {
            }

            @Override
            public void onDisconnect() {
            }
        });
        ShadowLooper.idleMainLooper();
        DvManager dvManager = (DvManager) DvKit.j().k("DvManager");
        // The sent-data log is not cleared between tests, so only the entries added after this
        // size count.
        int sentBefore = dvManager.getSentData().size();
        MirrorSurfaceView mirror = new MirrorSurfaceView(RuntimeEnvironment.getApplication(), null);
        try {
            // onKeyDown for A returns false, yet the A key must still reach the phone as the first
            // sent entry.
            assertFalse(mirror.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
            assertTrue(mirror.onKeyUp(KeyEvent.KEYCODE_MEDIA_NEXT,
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
            // With the pad locked, B must not be sent: the size-two check below proves it was
            // dropped. The finally block clears the lock and calls i() so later tests start
            // unlocked.
            StateManager.getInstance().setLocked(true);
            mirror.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        } finally {
            StateManager.getInstance().setLocked(false);
            DvKit.j().i();
        }

        List<DvManager.SentData> sent = dvManager.getSentData().subList(sentBefore, dvManager.getSentData().size());
        // Exactly two entries, both with dataType 5: A from the key-down and MEDIA_NEXT from the
        // key-up, and nothing for the locked B.
        assertEquals(List.of(5, 5), sent.stream().map(data -> data.dataType).collect(Collectors.toList()));
        assertEquals(KeyEvent.KEYCODE_A, keyCode(sent.get(0).data));
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keyCode(sent.get(1).data));
    }

    /**
     * Rebuilds a KeyEvent from raw parcel bytes. unmarshall leaves the read position at the end,
     * so setDataPosition(0) is needed before CREATOR reads. The parcel is recycled before
     * returning. The bytes must hold exactly one parceled KeyEvent.
     */
    public static int keyCode(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        KeyEvent event = KeyEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return event.getKeyCode();
    }
}

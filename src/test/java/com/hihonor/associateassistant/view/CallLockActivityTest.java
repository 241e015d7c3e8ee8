/*
 * Drives CallLockActivity under Robolectric, giving it phone-state notices in the
 * "CallLockInformation" extra, first at launch and then through a new intent to the running
 * activity. Before each test the window manager singleton is initialised and given a recording
 * event bus, so the commands the activity sends on button presses land in eventBus.events.
 * Teardown undoes both singletons, so later tests start from a clean state.
 */
package com.hihonor.associateassistant.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.event.RecordingEventBusUtil;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler.CommandEventType;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The call screen over the keyguard, started as WindowControlManager starts it, with the call in
 * its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLockActivityTest {
    private final RecordingEventBusUtil eventBus = new RecordingEventBusUtil();

    @Before
    public void setUp() {
        WindowControlManager.getInstance().init();
        // Registered after init so the activity's commands reach the recording bus; deinit in
        // tearDown undoes it.
        WindowControlManager.getInstance().registerEventBusHandler(eventBus);
    }

    @After
    public void tearDown() {
        WindowControlManager.getInstance().deinit();
        // Resets the phone-call flag on the shared PhoneStateManager so it does not carry into
        // other tests.
        PhoneStateManager.getInstance().setPhoneCall(false);
    }

    @Test
    public void ringingCallIsShownAndHangUpIsSentToThePhone() {
        // The notice has an empty name, so the caller line is expected to show the number instead.
        Intent intent = new Intent().putExtra("CallLockInformation", FloatingWindowsTest.call(1, "", "5550100"));
        ActivityController<CallLockActivity> controller =
                Robolectric.buildActivity(CallLockActivity.class, intent).setup();
        CallLockActivity activity = controller.get();

        TextView caller = activity.findViewById(R.id.tv_lock_phone_name);
        assertEquals("5550100", caller.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_call_phone).getVisibility());

        // The hang-up button's command is the first event recorded on the bus.
        activity.findViewById(R.id.iv_hangup_phone).performClick();
        assertEquals(CommandEventType.MSG_FLAG_HAND_UP_BY_PHONE, eventBus.events.get(0).getMessageType());

        // A state-2 notice delivered to the running activity switches it to the in-call layout:
        // the answer button goes away and the location line becomes a timer starting at 00:00.
        controller.newIntent(new Intent().putExtra("CallLockInformation", FloatingWindowsTest.call(2, "", "5550100")));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_call_phone).getVisibility());
        TextView timer = activity.findViewById(R.id.tv_lock_phone_location);
        assertEquals("00:00", timer.getText().toString());
        // Drives the activity through pause and stop so its lifecycle ends inside the test.
        controller.pause().stop();
    }
}

/*
 * Tests the lifecycle and routing of EventBusManager: init answers base events, deinit stops it
 * answering, UI-wrapped events bypass the handlers, and a channel switch hides a disconnect.
 * Environment's dimmed flag and ChannelSwitchState are global, so tearDown resets both for the
 * next test.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.model.AaEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusManagerTest {
    @After
    public void tearDown() {
        ChannelSwitchState.endSwitch();
        Environment.setDimmed(false);
    }

    @Test
    public void initAnswersOnBaseHandlersAndDeinitTearsDown() {
        EventBusManager bus = Bus.start();
        assertFalse(bus.isDeinited());
        Bus.send(new AaEvent(ExceptionEventHandler.TriggerEventType.MSG_FLAG_MSDP_DISCONNECTED));
        assertNotNull(Bus.ui(54));

        bus.deinit();
        assertTrue(bus.isDeinited());
        // Cleared just before the send, so a true reading afterwards could only come from the
        // deinited bus.
        Environment.setDimmed(false);
        Bus.send(new AaEvent(AbilityEventHandler.TriggerEventType.MSG_FLAG_SUPPORT_SWITCH_PHONE_DEVICE, "true"));
        assertFalse(Environment.isDimmed());
    }

    @Test
    public void uiWrappedEventGoesStraightToTheUiHandler() {
        Bus.start();
        // sendEvent is called directly with no idle, yet the message is found, so a wrapped event
        // is queued on the UI handler without passing the bus thread.
        EventBusManager.getInstance().getEventBusUtil().sendEvent(new AaEvent(UiEventHandler.wrap(
                com.hihonor.associateassistant.manager.windows.UiMessage.MESSAGE_CONNECTING_TIMEOUT), "x"));
        assertTrue(Bus.ui(37) != null && "x".equals(Bus.ui(37).obj));
    }

    @Test
    public void abilityFlagSetsEnvironment() {
        Bus.start();
        Bus.send(new AaEvent(AbilityEventHandler.TriggerEventType.MSG_FLAG_SUPPORT_SWITCH_PHONE_DEVICE, "true"));
        assertTrue(Environment.isDimmed());
    }

    @Test
    public void disconnectDuringChannelSwitchIsNotShown() {
        Bus.start();
        ChannelSwitchState.startSwitch();
        Bus.send(new AaEvent(ExceptionEventHandler.TriggerEventType.MSG_FLAG_MSDP_DISCONNECTED));
        // During a switch the disconnect that the first test sees as message 54 queues nothing.
        assertNull(Bus.ui(54));
    }
}

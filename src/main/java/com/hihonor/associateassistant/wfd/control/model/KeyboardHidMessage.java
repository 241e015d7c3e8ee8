package com.hihonor.associateassistant.wfd.control.model;

import android.view.KeyEvent;

import com.hihonor.associateassistant.wfd.control.constant.HidConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns key events into boot keyboard reports (8 bytes: modifier bits, reserved byte, up to six
 * pressed key usages) wrapped in 18-byte UIBC HIDC messages, the layout WfdSidebarManger sends.
 * Key codes without a usage (HidManager lets 210 and 745 through) only refresh the current state.
 */
public class KeyboardHidMessage {
    private static final int REPORT_LENGTH = 8;
    private static final int MAX_KEYS = 6;
    private static final int FIRST_MODIFIER_USAGE = 0xE0;

    private KeyEvent event;
    private int modifiers;
    private final List<Integer> pressedKeys = new ArrayList<>();
    private byte[] message;

    /**
     * Set the key event to encode.
     *
     * @param event key event
     */
    public void setEvent(KeyEvent event) {
        this.event = event;
    }

    /**
     * Apply the event to the set of held modifiers and keys.
     */
    public void updateState() {
        int keyCode = event.getKeyCode();
        byte[] usageTable = HidConstant.KEYCODE_TO_HID_USAGE;
        if (keyCode < 0 || keyCode >= usageTable.length || usageTable[keyCode] == -1) {
            return;
        }
        int usage = usageTable[keyCode] & 0xFF;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (usage >= FIRST_MODIFIER_USAGE) {
            int bit = 1 << (usage - FIRST_MODIFIER_USAGE);
            modifiers = down ? (modifiers | bit) : (modifiers & ~bit);
            return;
        }
        if (!down) {
            pressedKeys.remove(Integer.valueOf(usage));
        } else if (!pressedKeys.contains(usage) && pressedKeys.size() < MAX_KEYS) {
            pressedKeys.add(usage);
        }
    }

    /**
     * Build the message from the current state.
     */
    public void buildMessage() {
        byte[] report = new byte[REPORT_LENGTH];
        report[0] = (byte) modifiers;
        for (int i = 0; i < pressedKeys.size(); i++) {
            report[2 + i] = (byte) (int) pressedKeys.get(i);
        }
        message = HidConstant.buildMessage(HidConstant.HID_TYPE_KEYBOARD, HidConstant.USAGE_REPORT, report);
    }

    /**
     * Messages built by the last buildMessage.
     *
     * @return the messages to send
     */
    public Iterable<byte[]> getReports() {
        if (message == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(message);
    }

    /**
     * Whether a modifier key is held.
     *
     * @return true while a modifier is held
     */
    public boolean isModifierActive() {
        return modifiers != 0;
    }
}

/*
 * Singleton that holds phone-side flags shared across the app, plus a stack of PhoneInformation
 * entries. The flags are plain fields with no synchronization or change notification, so a reader
 * sees whatever the last setter wrote. Two static helpers read or remove the entry at a given
 * depth from the top of any Stack. They pop entries into a temporary stack and then push them
 * back.
 */
package com.hihonor.associateassistant.manager.state;

import com.hihonor.associateassistant.model.PhoneInformation;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.Optional;
import java.util.Stack;

public class PhoneStateManager {
    private static final String TAG = PhoneStateManager.class.getSimpleName();

    private static PhoneStateManager instance;
    private boolean screenLocked;
    private boolean phoneCall;
    private boolean projecting;
    private boolean multiWindow;
    /**
     * Starts as true and clearState resets it to true, while the other flags reset to false.
     */
    private boolean ready = true;

    private boolean freeForm;

    private boolean expanded;

    private boolean keyguardShown;

    private boolean dragging;

    /**
     * getCallStack and setCallStack pass this stack by reference, so callers share it and can
     * change it directly.
     */
    private Stack<PhoneInformation> callStack = new Stack<>();

    private PhoneStateManager() {
    }

    public static synchronized PhoneStateManager getInstance() {
        if (instance == null) {
            instance = new PhoneStateManager();
        }
        return instance;
    }

    /**
     * Index counts from 1 at the top. Example: with A, B, C and C on top, index 2 moves C into
     * temp, peeks B, pushes C back and returns B. Zero, a negative index, an index past the bottom
     * or a null stack returns an empty Optional. The stack is changed during the call and restored
     * before returning, so no other thread may use it meanwhile.
     */
    public static <T> Optional<T> peekCallStack(Stack<T> callStack, int index) {
        if (index <= 0) {
            AaLog.debug(TAG, "removeBottomOfCallStack index error");
            return Optional.empty();
        }

        if (callStack == null) {
            AaLog.debug(TAG, "callStack is null in indexOfCallStack");
            return Optional.empty();
        }

        Stack<T> temp = new Stack<>();
        T viewParentItem = null;

        // If the stack runs out first, it is left empty and the peek below is skipped.
        while (!callStack.empty() && index > 1) {
            temp.push(callStack.pop());
            index--;
        }

        if (!callStack.empty()) {
            viewParentItem = callStack.peek();
        }

        while (!temp.empty()) {
            callStack.push(temp.pop());
        }

        return Optional.ofNullable(viewParentItem);
    }

    /**
     * Uses the same depth as peekCallStack. Example: with A, B, C and C on top, index 3 moves C
     * and B into temp, pops A, then restores B and C, with C on top. An out-of-range index changes
     * nothing.
     */
    public static <T> void removeCallStackEntry(Stack<T> callStack, int index) {
        if (index <= 0) {
            AaLog.debug(TAG, "removeBottomOfCallStack index error");
            return;
        }

        if (callStack == null) {
            AaLog.debug(TAG, "callStack is null in removeCallStack");
            return;
        }

        Stack<T> temp = new Stack<>();

        while (!callStack.empty() && index > 1) {
            temp.push(callStack.pop());
            index--;
        }
        if (!callStack.empty()) {
            callStack.pop();
        }
        while (!temp.empty()) {
            callStack.push(temp.pop());
        }
    }

    /**
     * Resets every flag except dragging. It empties the call stack in place, so anyone holding it
     * from getCallStack sees it empty.
     */
    public void clearState() {
        screenLocked = false;
        phoneCall = false;
        projecting = false;
        multiWindow = false;
        ready = true;
        freeForm = false;
        expanded = false;
        keyguardShown = false;
        if (callStack != null) {
            callStack.clear();
        }
    }

    public Stack<PhoneInformation> getCallStack() {
        return callStack;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isFreeForm() {
        return freeForm;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isKeyguardShown() {
        return keyguardShown;
    }

    /**
     * Returns a boxed value that is never null, since it wraps a primitive field.
     */
    public Boolean getMultiWindow() {
        return multiWindow;
    }

    public boolean isProjecting() {
        return projecting;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isPhoneCall() {
        return phoneCall;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setFreeForm(boolean freeForm) {
        this.freeForm = freeForm;
    }

    public void setDragging(boolean isDragging) {
        this.dragging = isDragging;
    }

    public void setMultiWindow(boolean multiWindow) {
        this.multiWindow = multiWindow;
    }

    public void setKeyguardShown(boolean keyguardShown) {
        this.keyguardShown = keyguardShown;
    }

    public void setProjecting(boolean projecting) {
        this.projecting = projecting;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setPhoneCall(boolean phoneCall) {
        AaLog.info(TAG, "setIsPhoneCall: {}", phoneCall);
        this.phoneCall = phoneCall;
    }

    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }

    /**
     * Accepts null; clearState checks for null, but getCallStack would then return null.
     */
    public void setCallStack(Stack<PhoneInformation> callStack) {
        this.callStack = callStack;
    }
}

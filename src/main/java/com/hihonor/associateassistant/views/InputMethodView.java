/*
 * Makes a transparent edit box that takes text input for a remote focus and places it where that
 * input is needed. Touches are recorded by recordTouchPoint until updatePosition sets
 * positionLocked, which pins the box to an explicit position; onRemoteFocusGain and resetInput
 * clear the lock. On remote focus gain the box becomes focusable unless the secure state is set,
 * gets a multi-line text input type, and the soft keyboard is shown when Environment reports a
 * keyboard. A broadcast receiver registered at construction handles close-system-dialogs and
 * screen-off; unregisterInnerReceiver must be called to release it.
 */
package com.hihonor.associateassistant.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.BasePresenterActivity;
import com.hihonor.associateassistant.activity.UiMessage;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.associateassistant.view.InputMethodEditText;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * InputMethod View
 */
public class InputMethodView extends LinearLayout {
    private static final String TAG = InputMethodView.class.getSimpleName();

    /**
     * Replaced by a freshly inflated box in onRemoteFocusGain, so other code should not hold on to
     * the old instance.
     */
    private InputMethodEditText mEditBox;
    /**
     * Pixel offset from a dimension resource, added to every y passed to updatePosition.
     */
    private int mDeviation;
    /**
     * Set to null once unregistered, so a second unregisterInnerReceiver call does nothing.
     */
    private InnerReceiver receiver;
    private Context context;
    /**
     * whether the focus window is frozen.
     */
    private boolean focusWindowFrozen = false;
    /**
     * When true, onRemoteFocusGain leaves the edit box unfocusable, so no text can be typed.
     */
    private boolean secure;

    /**
     * Set by updatePosition and cleared by onRemoteFocusGain and resetInput; while it is set,
     * recordTouchPoint ignores touches.
     */
    private AtomicBoolean positionLocked = new AtomicBoolean(false);
    /**
     * Last touch position, used by onRemoteFocusGain to place the view before any updatePosition
     * call arrives.
     */
    private Point lastTouchPoint = new Point();

    public InputMethodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        initView(context);
    }

    /**
     * Inflates the layout into this view and starts the box unfocusable so the keyboard stays
     * hidden until remote focus arrives. It also registers the receiver, which stays registered
     * until unregisterInnerReceiver.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LinearLayout.inflate(context, R.layout.input_method_view, this);
        mEditBox = view.findViewById(R.id.input_method_edit_box);
        mEditBox.setFocusable(false);
        mEditBox.setFocusableInTouchMode(false);
        mDeviation = getResources().getDimensionPixelSize(R.dimen.input_method_deviation);
        receiver = new InnerReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        AaLog.debug(TAG, "init InputMethodView");
    }

    /**
     * Handles the two actions in the filter independently; an intent matches at most one of the
     * branches.
     */
    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent == null) {
                AaLog.error(TAG, "intent is null");
                return;
            } else {
                action = intent.getAction();
            }

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = SafetyIntentUtils.getSafeStringExtra(intent, "reason");
                // Only the home-key and recent-apps reasons dispatch the cursor-process UI event,
                // with a byte payload of 2; a missing reason or any other reason is ignored.
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                    BasePresenterActivity.dispatchEvent(getContext(),
                        new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS),
                            Byte.valueOf((byte) 2)));
                }
            }

            // When the screen turns off with unsent text in the box, that text is sent so it is
            // not lost.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && !mEditBox.getLastText().isEmpty()) {
                sendLastText(mEditBox.getLastText());
            }
        }
    }

    /**
     * Empty text sends nothing; the event payload is read again from the edit box's last text.
     */
    private void sendLastText(String text) {
        if (!text.isEmpty()) {
            AaEvent aaEvent = new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_MESSAGE,
                mEditBox.getLastText());
            mEditBox.sendEvent(aaEvent);
        }
    }

    /**
     * The instanceof check makes this do nothing when the service is missing or of an unexpected
     * type.
     */
    private void showInputMethod() {
        Object service = getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service instanceof InputMethodManager) {
            InputMethodManager inputMethodManager = (InputMethodManager) service;
            AaLog.debug(TAG, "show soft input");
            inputMethodManager.showSoftInput(mEditBox, 0);
        }
    }

    /**
     * hide inputMethod.
     */
    public void hideInputMethod() {
        // Makes the box unfocusable before hiding, so a touch cannot bring the keyboard back until
        // onRemoteFocusGain runs again.
        mEditBox.setFocusable(false);
        mEditBox.setFocusableInTouchMode(false);
        Object service = getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service instanceof InputMethodManager) {
            InputMethodManager inputMethodManager = (InputMethodManager) service;
            AaLog.info(TAG, "hide soft input");
            inputMethodManager.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
        }
    }

    /**
     * get currently if window focus is frozen
     *
     * @return true focus is frozen, false focus is not frozen
     */
    public boolean isFocusWindowFrozen() {
        return focusWindowFrozen;
    }

    public void unregisterInnerReceiver() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void onRemoteFocusGain() {
        // When the box already has focus, only the keyboard is shown again; the position and
        // focusability are left as they are.
        if (mEditBox.hasFocus()) {
            AaLog.debug(TAG, "already get focus");

            if (Environment.isKeyboardExist()) {
                showInputMethod();
            }
            return;
        }

        // Discards the current children and inflates the layout again, so mEditBox points to a new
        // box; the lines below set up its focusability and input type again.
        if (getChildCount() > 0) {
            removeAllViews();
            View view = LinearLayout.inflate(context, R.layout.input_method_view, this);
            mEditBox = view.findViewById(R.id.input_method_edit_box);
            AaLog.debug(TAG, "onRemoteFocusGain update mEditBox");
        }

        // Unlocks the position so later touches are recorded again.
        positionLocked.set(false);
        // Focusability follows the secure state: a secure window keeps the box unfocusable even
        // though requestFocus is called.
        mEditBox.setFocusable(!this.secure);
        mEditBox.setFocusableInTouchMode(!this.secure);
        mEditBox.requestFocus();
        // Moves the view to the last recorded touch, which updatePosition can later override.
        setX(lastTouchPoint.x);
        setY(lastTouchPoint.y);
        // resetInput sets TYPE_NULL, and an input type is set here only in that case, so the
        // keyboard offers text entry.
        if (mEditBox.getInputType() == InputType.TYPE_NULL) {
            mEditBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        if (Environment.isKeyboardExist()) {
            showInputMethod();
        }
    }

    /**
     * Reset input view.
     */
    public void resetInput() {
        // Undoes onRemoteFocusGain: it clears text, focus and input type, unlocks the position and
        // hides the keyboard.
        positionLocked.set(false);
        mEditBox.clearFocus();
        mEditBox.setFocusable(false);
        mEditBox.setFocusableInTouchMode(false);
        mEditBox.setText("");
        mEditBox.setInputType(InputType.TYPE_NULL);
        hideInputMethod();
    }

    /**
     * record current touch point
     *
     * @param ev current event point
     */
    public void recordTouchPoint(MotionEvent ev) {
        // A null event or a locked position leaves the stored point unchanged.
        if (positionLocked.get() || ev == null) {
            return;
        }

        // Float coordinates are truncated toward zero, so 12.9 becomes 12.
        lastTouchPoint.set((int) ev.getX(), (int) ev.getY());
    }

    /**
     * update layout position
     *
     * @param x x position
     * @param y y position
     */
    public void updatePosition(int x, int y) {
        // Locks the position so touches after this call do not move the next focus placement.
        positionLocked.set(true);

        int oldX = (int) getX();
        int oldY = (int) getY();
        // Example: a deviation of 10 and y of 100 give 110, and in full screen without projection
        // the full-screen offsets are added to both axes.
        int totalY = mDeviation + y;
        if (FullScreenManager.isFullScreen() && !StateManager.getInstance().isProjecting()) {
            x = x + FullScreenManager.getPosX();
            totalY = totalY + FullScreenManager.getPosY();
        }

        // when input box position is the same as previous, force update
        if (oldX == x && oldY == totalY) {
            // Example: with the view at (50, 110) and a new target of (50, 110), y becomes 111 so
            // setY really changes.
            totalY += 1;
        }
        setX(x);
        setY(totalY);
        invalidate();
        AaLog.debug(TAG, "update x {}, y {}", x, totalY);
    }

    /**
     * update secure state
     *
     * @param secure secure state
     * @param msgFlag flag
     */
    public void updateSecureState(boolean secure, int msgFlag) {
        // Only a message flag of -1 applies the state; any other flag leaves secure and the box
        // unchanged.
        if (msgFlag == -1) {
            this.secure = secure;
            mEditBox.setFocusable(!secure);
            mEditBox.setFocusableInTouchMode(!secure);
            mEditBox.setSecureState(secure);

            AaLog.info(TAG, "when showing secure view this editText can not edit");
        }
    }

    /**
     * set whether the focus window is frozen.
     *
     * @param focusWindowFrozen focus frozen
     */
    public void setFocusWindowFrozen(boolean focusWindowFrozen) {
        this.focusWindowFrozen = focusWindowFrozen;
    }
}

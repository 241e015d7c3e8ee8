/*
 * Hosts InputMethodEditText in a floating window and manages where that window sits and when it
 * closes. init sets window flags, inflates the layout into a RootView and registers a receiver for
 * system-dialog-close and screen-off broadcasts. Position comes from the last raw touch until
 * updatePosition marks the window positioned and computes x and y from full-screen or StateManager
 * bounds. The window hides on an outside touch beyond StateManager's rectangle, on Back key-up and
 * on a home or recents close broadcast. Each of these also sends a cursor-process message with
 * data 2. show and hide register and unregister the IME status listener, and secure mode turns off
 * edit-box focus.
 */
package com.hihonor.associateassistant.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.devices.ImeStatusMonitor;
import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class InputMethodView extends BaseView implements View.OnTouchListener {
    private  static final  String TAG = InputMethodView.class.getSimpleName();
    private InputMethodEditText editText;
    private RootView rootView = null;
    private LinearLayout inputLayout;
    private boolean focused = true;
    /**
     * Reset to false by show and hide, set true by updatePosition. While true, recordTouchPosition
     * leaves lastTouchPoint alone, so a computed position is not replaced by a later touch.
     */
    private AtomicBoolean positioned = new AtomicBoolean(false);
    /**
     * Raw screen coordinates of the last recorded touch, used as the window origin in
     * updateLayoutParams.
     */
    private Point lastTouchPoint = new Point();
    /**
     * labelHeight and deviation are pixel sizes read from resources in init. updatePosition adds
     * deviation in both modes and labelHeight only outside full screen.
     */
    private int labelHeight;
    private int deviation;
    private ImeStatusMonitor imeStatusMonitor = new ImeStatusMonitor();
    /**
     * Forwards IME visibility to onImeStatusChanged; registered in show and removed in hide.
     */
    private ImeStatusMonitor.ImeStatusListener imeStatusListener = isShown -> {
        onImeStatusChanged(isShown);
    };

    /**
     * Set only by setSecureMode with type -1; show reads it to decide whether the edit box may
     * take focus.
     */
    private boolean secureShowing;

    public InputMethodView(Context context) {
        this(context, null);
    }

    public InputMethodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMethodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
    }

    @Override
    public void init(ManagerMsgSender managerMsgSender) {
        super.init(managerMsgSender);
        // FLAG_WATCH_OUTSIDE_TOUCH makes ACTION_OUTSIDE reach onTouch, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the window pass to windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        rootView = new RootView(context);
        // inflate with a non-null root returns that root, so view is the RootView itself, and the
        // touch listener below is set on it.
        View view = LayoutInflater.from(context).inflate(R.layout.input_method_view, rootView);
        // On failure init stops here, leaving inputLayout, editText, the dimensions and the
        // receiver unset.
        if (!(view instanceof LinearLayout)) {
            AaLog.error(TAG, "init input method view fail");
            return;
        }
        inputLayout = (LinearLayout) view;
        inputLayout.setOnTouchListener(this);
        editText = (InputMethodEditText) inputLayout.findViewById(R.id.input_method_edit_box);
        labelHeight = context.getResources().getDimensionPixelSize(R.dimen.label_layout_height);
        deviation = context.getResources().getDimensionPixelSize(R.dimen.input_method_deviation);
        InnerRecevier inner_recevier = new InnerRecevier();
        IntentFilter close_filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        close_filter.addAction(Intent.ACTION_SCREEN_OFF);
        // A new receiver is registered on every call to init.
        context.registerReceiver(inner_recevier, close_filter, Context.RECEIVER_EXPORTED);
        AaLog.debug(TAG, "init InputMethodView");
    }

    public boolean getFocusState() {
        return focused;
    }

    public void setFocusState(boolean state) {
        focused = state;
    }

    private void onImeStatusChanged(boolean show) {
        AaLog.info(TAG, "ime shown : {}" , show);
        sendMessageWithData(UiMessage.MESSAGE_ON_IME_STATUS_CHANGE.getMessageType(), show);
    }

    @Override
    protected void updateLayoutParams() {
        super.updateLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = lastTouchPoint.x;
        layoutParams.y = lastTouchPoint.y;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == null || motionEvent == null) {
            AaLog.error(TAG, "view is null or motionEvent is null");
            return false;
        }
        AaLog.debug(TAG, "the touch event is:{}", motionEvent);
        float rawXFloat = motionEvent.getRawX();
        float rawYFloat = motionEvent.getRawY();
        // The view's left and top offsets are added to the raw coordinates before the bounds test.
        int rawXInt = Float.valueOf(rawXFloat).intValue() + view.getLeft();
        int rawYInt = Float.valueOf(rawYFloat).intValue() + view.getTop();
        int posX = StateManager.getInstance().getPosX();
        int posY = StateManager.getInstance().getPosY();
        int right = StateManager.getInstance().getWidth() + posX;
        int bottom = StateManager.getInstance().getHeight() + posY;
        // Example: pos (100,200) and size 800x600 give (100,200)-(900,800). An outside touch at
        // (950,300) hides the window, while one at (500,300) is ignored.
        Rect rect = new Rect(posX, posY, right, bottom);
        if ((motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) && !rect.contains(rawXInt, rawYInt)) {
            hide();
            sendMessageWithData(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(), (byte) 2);
            return false;
        }
        // Always false, so the touch is never consumed here.
        return false;
    }

    @Override
    public void initContentView() {
    }

    @Override
    public void createContentView() {
        contentView = inputLayout;
    }

    @Override
    public void show() {
        super.show();
        // Cleared so that touches recorded after showing can again set the origin, until
        // updatePosition runs.
        positioned.set(false);
        // The edit box can take focus only when secure mode is off.
        editText.setFocusable(!secureShowing);
        editText.setFocusableInTouchMode(!secureShowing);
        editText.requestFocus();
        imeStatusMonitor.registerListener(context, imeStatusListener);
    }

    @Override
    public void hide() {
        positioned.set(false);
        imeStatusMonitor.unregisterListener();
        super.hide();
    }

    /**
     * Compares against the shorter screen side. Example: y 900, height 200 and a 100 px navigation
     * bar give 1200, which is below a 1080 side, so the result is true.
     */
    public boolean isBelowScreen(int height) {
        int navigationBarHeight = 0;
        if (AaMagicCommonUtil.isNavigationBarShown()) {
            navigationBarHeight = AaMagicCommonUtil.getNavigationBarHeight();
        }
        int bottoms = layoutParams.y + height + navigationBarHeight;
        return  bottoms > Environment.getMinScreenSide();
    }

    public void hideSoftInput() {
        // Does nothing when not showing. Otherwise it drops focusability first, then asks the
        // input method manager to hide the keyboard for the edit box's window.
        if (!showing) {
            return;
        }
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService instanceof InputMethodManager) {
            InputMethodManager inputMethodService = (InputMethodManager) systemService;
            inputMethodService.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isInputVisible(){
        return showing;
    }

    /**
     * send pending text
     *
     * @param text text
     */
    private void sendPendingText(String text) {
        // Only the emptiness of text is checked; the message body is read again from
        // editText.getLastText(). The screen-off receiver passes that same value as text.
        if (!text.isEmpty()) {
            AaEvent event = new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_MESSAGE,
                    editText.getLastText());
            editText.sendEvent(event);
        }
    }

    /**
     * record touch position
     *
     * @param motionEvent motionEvent
     */
    public void recordTouchPosition(MotionEvent motionEvent) {
        // Touches are ignored once updatePosition has placed the window, and null events are
        // ignored too.
        if (!positioned.get() && motionEvent != null) {
            lastTouchPoint.set((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
        }
    }

    /**
     * update position
     *
     * @param leaveUseableHeight vertical offset added to the window position
     * @param offset horizontal offset added to the window position
     */
    public void updatePosition(int leaveUseableHeight, int offset) {
        positioned.set(true);
        int lastPosX = layoutParams.x;
        int lastPosY = layoutParams.y;
        // Example outside full screen: posX 100, margin 16 and offset 0 give x 116; posY 200 + 16
        // + labelHeight 48 + deviation 10 + leaveUseableHeight 0 give y 274.
        if (FullScreenManager.isFullScreen()) {
            layoutParams.x = FullScreenManager.getPosX() + DisplayUtils.getDefaultMarginPx() + offset;
            layoutParams.y = FullScreenManager.getPosY() + DisplayUtils.getDefaultMarginPx() + deviation + leaveUseableHeight;
        } else {
            layoutParams.x = StateManager.getInstance().getPosX() + DisplayUtils.getDefaultMarginPx() + offset;
            layoutParams.y = StateManager.getInstance().getPosY() + DisplayUtils.getDefaultMarginPx() + labelHeight + deviation + leaveUseableHeight;
        }
        // If the computed position equals the previous one, y is nudged down 1 px so that the
        // layout passed to updateWindowLayout still differs.
        if (lastPosX == layoutParams.x && lastPosY == layoutParams.y) {
            layoutParams.y = layoutParams.y + 1;
        }
        updateWindowLayout();
    }

    /**
     * set secure mode
     *
     * @param state state
     * @param type type
     */
    public void setSecureMode(boolean state, int type) {
        // Only type -1 has any effect; other types are ignored. The state also reaches the edit
        // box so that text forwarding stops.
        if (type == -1) {
            secureShowing = state;
            editText.setFocusable(!state);
            editText.setFocusableInTouchMode(!state);
            editText.setSecureState(state);
            AaLog.info(TAG, "when showing secure view this editText can not edit");
        }
    }

    /**
     * Shifts the window relative to its current position rather than recomputing it.
     */
    public void moveWindowBy(int deltaX, int deltaY) {
        layoutParams.x += deltaX;
        layoutParams.y += deltaY;
        updateWindowLayout();
    }

        class RootView extends LinearLayout {
        RootView(Context context) {
            super(context);
        }
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event == null) {
                AaLog.error(TAG, "event is null on dispatchKeyEvent");
                return false;
            }
            // Back key-up hides the window and reports it, and the key is still dispatched
            // normally afterwards.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                hide();
                sendMessageWithData(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(), (byte) 2);
            }
            return super.dispatchKeyEvent(event);
        }
    }

    class InnerRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                AaLog.error(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = SafetyIntentUtils.getSafeStringExtra(intent, "reason");
                // Only the "homekey" and "recentapps" reasons close the window, and only while it
                // is showing.
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                    if (showing) {
                        hide();
                        sendMessageWithData(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(), (byte) 2);
                    }
                }
            }
            // On screen off, pending composing text is sent as a message; lastText itself is not
            // cleared here.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!editText.getLastText().isEmpty()) {
                    sendPendingText(editText.getLastText());
                }
            }
        }
    }
}

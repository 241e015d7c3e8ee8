/*
 * Drives a floating call bar overlay that mirrors a phone call's state. Numeric call states arrive
 * through onCallStateChanged and are dispatched to one handler per state. Each handler updates the
 * call stack shared through PhoneStateManager, then redraws the name, number, duration and button
 * icons. A java.util.Timer ticks the elapsed call time once a second and posts the formatted text
 * back to the UI thread. Taps on the bar become events and UI messages sent through the base view,
 * or open a two-row dialog that sends the answer choice to one device through OnehopSdkAdapter.
 * init must run before any other method, because the view fields are assigned only there.
 */
package com.hihonor.associateassistant.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import androidx.core.graphics.drawable.DrawableCompat;

import com.hihonor.android.widget.ImageView;
import com.hihonor.android.widget.ListView;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler.CommandEventType;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.PhoneInformation;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PhoneCallReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * telephone call view
 */
public class TelephoneCallView extends BaseView {
    private static final String logTag = TelephoneCallView.class.getSimpleName();

    /**
     * Local mirror of the mute state. toggleMute flips it, setIsMute and applyMuteType set it from
     * outside, and resetCallState sets it back to false. updateMuteIcon reads it to pick the
     * microphone icon.
     */
    private boolean isMuted = false;
    /**
     * One-shot flag set through setIsNeededToInitCallView. setCallViewVisible runs refreshCallView
     * once while it is true and then clears it.
     */
    private boolean neededToInitCallView;
    private View callView;
    private LinearLayout numNameLayout;
    private HwTextView phoneNumText;
    private HwTextView callNameText;
    private HwTextView callStateText;
    private ImageView hangUpButton;
    private ImageView callPhoneButton;
    /**
     * Null whenever no duration is ticking; cancelDurationTimer and startDurationTimer keep that
     * rule.
     */
    private Timer durationTimer;
    private AlertDialog answerPhoneDialog;
    /**
     * The only answer dialog created in this class. It is kept so that removeAnswerDialogs and the
     * item click handler can dismiss it.
     */
    private AlertDialog answerPhoneWithoutButtonDialog;
    private ListView answerPhoneListView;
    /**
     * Seconds shown in the state row. startDurationTimer seeds it, each Timer tick increments it
     * on the Timer thread, and resetCallState reports it and sets it back to zero.
     */
    private long callDurationSeconds;
    /**
     * Empty means muting is done locally, through MSG_FLAG_MUTE_MIC and an icon swap. A non-empty
     * value switches toggleMute to the in-phone mute event instead.
     */
    private String muteType = "";
    /**
     * Last number and name shown by updateCallDisplay or switchToTopCall. handleOffHookCall and
     * handleCallRinging read them back, and resetCallState clears both.
     */
    private String displayNumber;
    private String displayName;

    public TelephoneCallView(Context context) {
        super(context);
    }

    /**
     * Outgoing call path, also taken by handleOffHookCall when no call was flagged yet. The
     * phone-call flag is set first because showCallView refuses to attach the overlay while it is
     * false, and updateLayoutWidth needs the overlay attached. The bar is attached but kept
     * hidden, switched to the long width, and shows the fixed call text in the name row instead of
     * a number.
     */
    private void handleCallOut() {
        AaLog.debug(logTag, "call out");
        PhoneStateManager.getInstance().setPhoneCall(true);
        if (!PhoneStateManager.getInstance().isKeyguardShown() && Environment.isDimmed()) {
            // The call prompt is shown only on a dimmed display with no keyguard up.
            sendMessageWithData(UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(), true);
        }
        showCallView(false);
        updateMuteIcon();
        updateLayoutWidth(true);
        phoneNumText.setVisibility(View.GONE);
        callNameText.setVisibility(View.VISIBLE);
        callNameText.setText(R.string.telephone_call_view_text);
    }

    /**
     * Handles an incoming call.
     *
     * @param phoneStateNotification call information
     */
    private void handleCallIn(PhoneStateNotification phoneStateNotification) {
        String number = phoneStateNotification.getNumber();
        String name = phoneStateNotification.getName();
        String location = phoneStateNotification.getLocation();
        // Shows the new caller when the screen is unlocked, or when it is locked and no call is
        // tracked yet. A locked screen with a call already tracked keeps the current call on
        // screen.
        if (PhoneStateManager.getInstance().getCallStack().empty()
                && PhoneStateManager.getInstance().isScreenLocked()
                || !PhoneStateManager.getInstance().isScreenLocked()) {
            updateCallDisplay(name, number, location);
            hangUpButton.setImageResource(R.drawable.ic_hang_up_phone);
            callPhoneButton.setImageResource(R.drawable.ic_phone_called);
        }
        // Exception to the rule above: when exactly one locked-screen call is tracked and flagged
        // connected, the new caller replaces it on screen and its duration stops ticking.
        if (PhoneStateManager.getInstance().getCallStack().size() == 1
                && PhoneStateManager.getInstance().isScreenLocked()
                && PhoneStateManager.getInstance().getCallStack().peek().isConnected()) {
            cancelDurationTimer();
            updateCallDisplay(name, number, location);
            hangUpButton.setImageResource(R.drawable.ic_hang_up_phone);
            callPhoneButton.setImageResource(R.drawable.ic_phone_called);
        }
        // Only locked-screen calls that have a number are tracked. The timestamp stays 0 until
        // handleOffCallWithinCapacity stamps the answer time. A null name is stored as an empty
        // string.
        if (!TextUtils.isEmpty(number) && PhoneStateManager.getInstance().isScreenLocked()) {
            PhoneInformation phoneInformation = new PhoneInformation();
            phoneInformation.setDetails(TextUtils.isEmpty(name) ? "" : name, number, location);
            phoneInformation.setTimestamp(0L);
            PhoneStateManager.getInstance().getCallStack().push(phoneInformation);
        }
        // Marks a call as ringing in. handleOffHookCall, handleHangUpRing and resetCallState clear
        // this flag, while handleHangUpForeground, refreshCallView and onClick branch on it.
        PhoneStateManager.getInstance().setProjecting(true);
        BigDataReportUtil.reportPhoneCallEvent(PhoneCallReportEntry.CallEventEnum.CALLIN);
    }

    private void cancelDurationTimer() {
        // Nulling the field after cancel lets startDurationTimer and later calls see that no timer
        // runs. With no timer, the method does nothing.
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
    }

    /**
     * Picks the phone-locked or pad-locked wording from StateManager's lock state. It fills in the
     * caller's name, or the number when the name is empty, using the display locale.
     */
    private String buildHoldPromptText(String number, String name) {
        String displayName = TextUtils.isEmpty(name) ? number : name;
        if (StateManager.getInstance().isLocked()) {
            return String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    getResources().getString(R.string.promt_call_hold_when_phone_locked),
                    displayName);
        } else {
            return String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    getResources().getString(R.string.promt_call_hold_when_pad_locked),
                    displayName);
        }
    }

    /**
     * Handles a call state change.
     *
     * @param phoneStateNotification the phone state notification
     * @param isShow true is show, false isnot show
     */
    public void onCallStateChanged(PhoneStateNotification phoneStateNotification, boolean isShow) {
        // A null notification is logged and dropped, so dispatchCallState can read it without a
        // check.
        if (phoneStateNotification == null) {
            AaLog.error(logTag, "the call notification information is null");
            return;
        }
        dispatchCallState(phoneStateNotification, isShow);
    }

    private void dispatchCallState(PhoneStateNotification phoneStateNotification, boolean isShow) {
        int phoneState = phoneStateNotification.getState();
        AaLog.info(logTag, "state: {}", phoneState);
        // Each listed numeric state maps to exactly one handler. Any other value, such as 3 or 5,
        // only logs a warning.
        switch (phoneState) {
            case 0:
                resetCallState();
                break;
            case 1:
                handleCallRinging(phoneStateNotification, isShow);
                break;
            case 2:
                handleOffHookCall();
                break;
            case 9:
                handleHold();
                break;
            case 10:
                handleUnhold();
                break;
            case 4:
                handleHoldSwitch();
                break;
            case 8:
                handleHangUpRing();
                break;
            case 7:
                handleHangUpForeground();
                break;
            case 6:
                handleHangUpHold();
                break;
            default:
                AaLog.warn(logTag, "unknown call state" + phoneState);
                break;
        }
    }

    /**
     * cancel waiting call
     */
    private void handleHangUpRing() {
        AaLog.debug(logTag, "hangUpRing");
        // Removes the entry at position 1 through PhoneStateManager. If a call remains, the bar
        // falls back to the top call with its duration resumed from the stored timestamp. For
        // example, a call answered 90 s ago restarts the counter at 90, so the first tick shows
        // 01:31.
        PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 1);
        removeAnswerDialogs();
        PhoneStateManager.getInstance().setProjecting(false);
        sendMessage(UiMessage.MESSAGE_REMOVE_MULTI_CALL_PROMPT.getMessageType());
        if (!PhoneStateManager.getInstance().getCallStack().empty()) {
            PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().peek();
            cancelDurationTimer();
            updateCallDisplay(topInformation.getName(), topInformation.getNumber(), "");
            startDurationTimer((System.currentTimeMillis() - topInformation.getTimestamp()) / 1000);
            updateMuteIcon();
        }
    }

    /**
     * cancel foreground call
     */
    private void handleHangUpForeground() {
        AaLog.debug(logTag, "hangupFore");
        // While a call is still projected, the entry at position 2 is removed and the ringing
        // call's icons come back. Otherwise the entry at position 1 is removed and the bar moves
        // to whatever call is now on top.
        if (PhoneStateManager.getInstance().isProjecting()) {
            PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 2);
            restoreCallIcons();
        } else {
            PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 1);
            handleHoldDown();
        }
    }

    /**
     * Removes the bottom entry of the call stack when the held call is hung up.
     */
    private void handleHangUpHold() {
        AaLog.debug(logTag, "hangupHold");
        // Passes the current stack size as the position argument. If exactly one call is left
        // afterwards and a call is still projected, the bar redraws for that call.
        PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(),
                PhoneStateManager.getInstance().getCallStack().size());
        if (PhoneStateManager.getInstance().getCallStack().size() == 1
                && PhoneStateManager.getInstance().isProjecting()) {
            restoreCallIcons();
        }
    }

    /**
     * Marks the only call on the stack when it is put on hold.
     */
    private void handleHold() {
        AaLog.debug(logTag, "hold");
        // The pop-and-push replaces the single entry in place after flagging it connected. This
        // applies only with exactly one tracked call on a locked screen; handleCallIn and
        // refreshCallView read the flag later.
        if (PhoneStateManager.getInstance().getCallStack().size() == 1
                && PhoneStateManager.getInstance().isScreenLocked()) {
            PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().pop();
            topInformation.setConnected(true);
            PhoneStateManager.getInstance().getCallStack().push(topInformation);
        }
    }

    /**
     * Shows the new top call with its running duration when a locked-screen call remains, and
     * always removes the multi-call prompt.
     */
    private void handleHoldDown() {
        AaLog.debug(logTag, "holdDown");
        if (!PhoneStateManager.getInstance().getCallStack().empty()
                && PhoneStateManager.getInstance().isScreenLocked()) {
            switchToTopCall();
        }
        sendMessage(UiMessage.MESSAGE_REMOVE_MULTI_CALL_PROMPT.getMessageType());
    }

    /**
     * Swaps the two topmost calls when the held call is switched.
     */
    private void handleHoldSwitch() {
        AaLog.debug(logTag, "holdSwitch");
        // Rebuilds the stack as a fresh two-entry stack. The old top, flagged connected, goes in
        // first and the old second, flagged not connected, goes on top, so the two swap places.
        // Entries deeper than two are not copied into the new stack.
        if (PhoneStateManager.getInstance().isScreenLocked()) {
            Stack<PhoneInformation> informationStack = new Stack<>();
            if (!PhoneStateManager.getInstance().getCallStack().empty()) {
                PhoneInformation lastInformation = PhoneStateManager.getInstance().getCallStack().pop();
                lastInformation.setConnected(true);
                informationStack.push(lastInformation);
            } else {
                // Both early returns leave before setCallStack runs, so the shared stack is never
                // replaced with fewer than two entries.
                AaLog.error(logTag, "phoneInformationStack is empty");
                return;
            }
            if (!PhoneStateManager.getInstance().getCallStack().empty()) {
                PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().pop();
                topInformation.setConnected(false);
                informationStack.push(topInformation);
            } else {
                AaLog.error(logTag, "phoneInformationStack size is one");
                return;
            }
            PhoneStateManager.getInstance().setCallStack(informationStack);
            switchToTopCall();
        }
    }

    /**
     * Fills one of two layouts. With no name, the number and state rows are set, each only when
     * non-empty, so a null state keeps the previous text. With a name, only the name row shows and
     * the number and state rows are hidden. This is why callers pass a name in the number slot
     * when the duration row must stay visible beside it.
     */
    private void updateCallDisplay(String callName, String callNumber, String callState) {
        if (TextUtils.isEmpty(callName)) {
            if (!TextUtils.isEmpty(callNumber)) {
                phoneNumText.setText(callNumber);
                phoneNumText.setVisibility(View.VISIBLE);
                displayNumber = callNumber;
            }
            if (!TextUtils.isEmpty(callState)) {
                // For this region or user-type check, the state row stays visible but blank.
                if (CommonUtils.isTaiwanCountry() || AaMagicCommonUtil.isSpecialUserType()) {
                    callState = "";
                }
                callStateText.setText(callState);
                callStateText.setVisibility(View.VISIBLE);
            }
            callNameText.setVisibility(View.GONE);
        } else {
            callNameText.setText(callName);
            callNameText.setVisibility(View.VISIBLE);
            displayName = callName;
            phoneNumText.setVisibility(View.GONE);
            callStateText.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-empty stack, which every caller checks first. It caches the top call's name
     * and number and restarts the timer from that call's stored timestamp. It passes a null state
     * so the duration row keeps its current text until the next tick.
     */
    private void switchToTopCall() {
        displayName = PhoneStateManager.getInstance().getCallStack().peek().getName();
        displayNumber = PhoneStateManager.getInstance().getCallStack().peek().getNumber();
        startDurationTimer(
                (System.currentTimeMillis()
                        - PhoneStateManager.getInstance().getCallStack().peek().getTimestamp())
                        / 1000);
        updateCallDisplay(displayName, displayNumber, null);
    }

    /**
     * Brings a ringing call back on screen: it stops the duration and shows the top call, with its
     * location in the state row when the call has no name. It then sets the hang-up and answer
     * icons.
     */
    private void restoreCallIcons() {
        if (!PhoneStateManager.getInstance().getCallStack().empty()) {
            PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().peek();
            cancelDurationTimer();
            updateCallDisplay(topInformation.getName(), topInformation.getNumber(),
                    topInformation.getLocation());
        }
        hangUpButton.setImageResource(R.drawable.ic_hang_up_phone);
        callPhoneButton.setImageResource(R.drawable.ic_phone_called);
    }

    /**
     * Sets two widths together: the overlay window width in the inherited layoutParams field, and
     * the name-and-number box width through its own params. The inner local shadows the field only
     * inside each branch, so updateViewLayout below receives the window params. WindowManager
     * throws if callView is not attached, which is why callers run showCallView first.
     */
    private void updateLayoutWidth(boolean isNameEmpty) {
        if (isNameEmpty) {
            layoutParams.width = context.getResources()
                    .getDimensionPixelSize(R.dimen.call_phone_layout_width_long);
            ViewGroup.LayoutParams layoutParams = numNameLayout.getLayoutParams();
            layoutParams.width = context.getResources()
                    .getDimensionPixelSize(R.dimen.call_phone_number_width_long);
            numNameLayout.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = context.getResources()
                    .getDimensionPixelSize(R.dimen.call_phone_layout_width_normal);
            ViewGroup.LayoutParams layoutParams = numNameLayout.getLayoutParams();
            layoutParams.width = context.getResources()
                    .getDimensionPixelSize(R.dimen.call_phone_number_width_normal);
            numNameLayout.setLayoutParams(layoutParams);
        }
        numNameLayout.requestLayout();
        windowManager.updateViewLayout(callView, layoutParams);
    }

    @Override
    protected void initContentView() {
        hangUpButton.setOnClickListener(this);
        callPhoneButton.setOnClickListener(this);
        numNameLayout.setOnClickListener(this);
    }

    private void handleOffHookCall() {
        // Off-hook with no flagged call means the call was placed from here. It is handled as an
        // outgoing call, and none of the answer bookkeeping below runs.
        if (!PhoneStateManager.getInstance().isPhoneCall()) {
            AaLog.debug(logTag, "call out when not supporting multi call");
            handleCallOut();
            return;
        }
        AaLog.debug(logTag, "offHookCall");
        // With locked-screen calls tracked and more than two entries, the entry at position 3 is
        // dropped first; then the top call is treated as the answered one.
        if (PhoneStateManager.getInstance().isScreenLocked()
                && !PhoneStateManager.getInstance().getCallStack().empty()) {
            if (PhoneStateManager.getInstance().getCallStack().size() > 2) {
                handleOffCallBeyondCapacity();
            } else {
                handleOffCallWithinCapacity();
            }
        } else {
            // Moves the cached name into the number slot so updateCallDisplay takes the no-name
            // branch and keeps the state row for the duration. Passing a null state keeps that
            // row's current text.
            if (!TextUtils.isEmpty(displayName)) {
                displayNumber = displayName;
                displayName = null;
            }
            updateCallDisplay(displayName, displayNumber, null);
        }
        // An answered call always counts from zero here, so one second later the row reads 00:01.
        startDurationTimer(0);
        updateMuteIcon();
        sendMessage(UiMessage.MESSAGE_REMOVE_MULTI_CALL_PROMPT.getMessageType());
        // Sends the hide form of the call prompt message unless the view is expanded.
        if (!PhoneStateManager.getInstance().isExpanded()) {
            sendMessageWithData(UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(), false);
        }
        // Once a call is answered nothing is projected any more, so any dialog asking where to
        // answer is dismissed.
        PhoneStateManager.getInstance().setProjecting(false);
        removeAnswerDialogs();
    }

    private void handleOffCallBeyondCapacity() {
        AaLog.debug(logTag, "offCallBeyondCapacity");
        // Removes the entry at position 3 through PhoneStateManager, then continues as the normal
        // answer case.
        PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 3);
        handleOffCallWithinCapacity();
    }

    /**
     * Needs a non-empty stack, which handleOffHookCall checks. The answered top entry is popped,
     * the call below it is flagged connected in place, and the top is pushed back stamped with the
     * current time so later timers resume from the moment of answer. A named caller is shown
     * through the number slot so that 00:00 appears beside the name.
     */
    private void handleOffCallWithinCapacity() {
        AaLog.debug(logTag, "offCallWithinCapacity");
        PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().pop();
        if (!PhoneStateManager.getInstance().getCallStack().empty()) {
            PhoneInformation underInformation = PhoneStateManager.getInstance().getCallStack().pop();
            underInformation.setConnected(true);
            PhoneStateManager.getInstance().getCallStack().push(underInformation);
        }
        if (!TextUtils.isEmpty(topInformation.getName())) {
            updateCallDisplay(null, topInformation.getName(), "00:00");
        } else {
            updateCallDisplay(topInformation.getName(), topInformation.getNumber(), "00:00");
        }
        topInformation.setTimestamp(System.currentTimeMillis());
        PhoneStateManager.getInstance().getCallStack().push(topInformation);
    }

    private void handleCallRinging(PhoneStateNotification phoneStateNotification, boolean isShow) {
        AaLog.debug(logTag, "CALL_STATE_RINGING...");
        // The call is flagged before showCallView so the overlay can attach. It is then sized by
        // the cached name from the previous display; that name is null after resetCallState, which
        // gives the long width.
        PhoneStateManager.getInstance().setPhoneCall(true);
        showCallView(isShow);
        updateLayoutWidth(TextUtils.isEmpty(displayName));
        // A locked screen with a call already tracked means a second call is waiting: the float
        // window opens and a hold prompt naming the new caller is sent. Otherwise the call prompt
        // is shown only when neither the lock nor the keyguard is up.
        if (PhoneStateManager.getInstance().isScreenLocked()
                && !PhoneStateManager.getInstance().getCallStack().empty()) {
            sendMessage(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW.getMessageType());
            handleCallIn(phoneStateNotification);
            String msg = buildHoldPromptText(phoneStateNotification.getNumber(),
                    phoneStateNotification.getName());
            sendMessageWithData(UiMessage.MESSAGE_SET_MULTI_CALL_PROMPT_TEXT.getMessageType(), msg);
        } else {
            handleCallIn(phoneStateNotification);
            if (!(StateManager.getInstance().isLocked()
                    || PhoneStateManager.getInstance().isKeyguardShown())) {
                sendMessageWithData(UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(), true);
            }
        }
    }

    private void handleAnswerCall() {
        // While dragging, the chooser dialog opens with phone type 0, so a choice sends
        // ANSWER_CALL; otherwise the call prompt view is shown.
        if (StateManager.getInstance().isDragging()) {
            showAnswerPhoneWithoutButton(0);
        } else {
            sendMessageWithData(UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(), true);
        }
    }

    private void refreshCallView() {
        // Redraws from the shared stack when the bar is first shown. With a projected
        // locked-screen call and one entry, the ringing call is shown with answer icons. With more
        // entries, the entry returned for position 2 decides: if it is connected, the top call is
        // shown with answer icons; if not, that entry is shown with its running duration.
        if (PhoneStateManager.getInstance().isProjecting()
                && PhoneStateManager.getInstance().isScreenLocked()
                && !PhoneStateManager.getInstance().getCallStack().empty()) {
            if (PhoneStateManager.getInstance().getCallStack().size() == 1) {
                PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().peek();
                updateCallDisplay(topInformation.getName(), topInformation.getNumber(),
                        topInformation.getLocation());
                hangUpButton.setImageResource(R.drawable.ic_hang_up_phone);
                callPhoneButton.setImageResource(R.drawable.ic_phone_called);
                updateLayoutWidth(TextUtils.isEmpty(topInformation.getName()));
            } else {
                Optional<PhoneInformation> information = PhoneStateManager
                        .peekCallStack(PhoneStateManager.getInstance().getCallStack(), 2);
                // An empty Optional leaves the bar as it is.
                if (!information.isPresent()) {
                    return;
                }
                if (information.get().isConnected()) {
                    PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().peek();
                    updateCallDisplay(topInformation.getName(), topInformation.getNumber(),
                            topInformation.getLocation());
                    hangUpButton.setImageResource(R.drawable.ic_hang_up_phone);
                    callPhoneButton.setImageResource(R.drawable.ic_phone_called);
                    updateLayoutWidth(TextUtils.isEmpty(topInformation.getName()));
                } else {
                    PhoneInformation twoInformation = information.get();
                    updateCallDisplay(twoInformation.getName(), twoInformation.getNumber(),
                            twoInformation.getLocation());
                    updateMuteIcon();
                    updateLayoutWidth(TextUtils.isEmpty(twoInformation.getName()));
                    startDurationTimer(
                            (System.currentTimeMillis() - twoInformation.getTimestamp()) / 1000);
                }
            }
        } else if (!PhoneStateManager.getInstance().getCallStack().empty()) {
            PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().peek();
            updateCallDisplay(topInformation.getName(), topInformation.getNumber(),
                    topInformation.getLocation());
            updateMuteIcon();
            updateLayoutWidth(TextUtils.isEmpty(topInformation.getName()));
            startDurationTimer((System.currentTimeMillis() - topInformation.getTimestamp()) / 1000);
        }
    }

    /**
     * Builds the two rows for the SimpleAdapter; the keys text and radioButton must match the
     * from-array in showAnswerPhoneWithoutButton. Only the first row can start checked: when no
     * call is projected, the bar is not visible, the display is dimmed and the request did not
     * come from a side button.
     */
    private List<Map<String, Object>> buildAnswerPhoneItems(boolean isFromSideButton) {
        Boolean radioButtonChecked = false;
        Map<String, Object> firstItem = new HashMap<>(10);
        firstItem.put("text", getResources().getString(R.string.answer_phone_dialog_item1));
        if (!PhoneStateManager.getInstance().isProjecting()
                && callView.getVisibility() != View.VISIBLE && Environment.isDimmed() && !isFromSideButton) {
            firstItem.put("radioButton", Boolean.TRUE);
        } else {
            firstItem.put("radioButton", radioButtonChecked);
        }
        Map<String, Object> secondItem = new HashMap<>(10);
        secondItem.put("text", getResources().getString(R.string.answer_phone_dialog_item2));
        secondItem.put("radioButton", radioButtonChecked);
        List<Map<String, Object>> items = new ArrayList<>(10);
        items.add(firstItem);
        items.add(secondItem);
        return items;
    }

    private void startDurationTimer(long duration) {
        // Seeds the counter with seconds already elapsed. The first tick runs one second later and
        // adds one, so a seed of 0 first shows 00:01.
        callDurationSeconds = duration;
        if (durationTimer != null) {
            durationTimer.cancel();
        }
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                callDurationSeconds++;
                // Worked example: 3725 s gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5,
                // shown as 1:02:05. 75 s gives hour 0, so it is shown as 01:15 with no hour field.
                long hour = callDurationSeconds / 3600;
                long minute = (callDurationSeconds - hour * 3600) / 60;
                long second = callDurationSeconds - hour * 3600 - minute * 60;
                String timeDuration;
                if (hour > 0) {
                    timeDuration = String.format(Locale.getDefault(Locale.Category.DISPLAY), "%d:%02d:%02d", hour, minute, second);
                } else {
                    timeDuration = String.format(
                            Locale.getDefault(Locale.Category.DISPLAY),
                            "%02d:%02d",
                            minute,
                            second);
                }
                // Runs on the Timer thread, so the text is set on the UI thread.
                callStateText.post(() -> callStateText.setText(timeDuration));
            }
        };
        // The earlier cancel stops the old timer; this call also nulls the field before the new
        // Timer replaces it.
        cancelDurationTimer();
        durationTimer = new Timer();
        try {
            durationTimer.schedule(task, 1000, 1000);
        } catch (IllegalStateException e) {
            AaLog.error(logTag, "Timer already cancelled : IllegalStateException");
        }
    }

    private void setCallViewVisible(boolean isShow) {
        // Runs on the UI thread, posted from showCallView. The one-shot refresh happens only the
        // first time the bar is shown after setIsNeededToInitCallView(true).
        AaLog.info(logTag, "showTelephoneView isShow {}", isShow);
        callView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (neededToInitCallView) {
            refreshCallView();
            neededToInitCallView = false;
        }
    }

    public void resetCallState() {
        AaLog.debug(logTag, " mWindowManager.removeView");
        // The timer is cancelled first so no further ticks are scheduled before the duration is
        // read for the report.
        cancelDurationTimer();
        // The duration is reported only while a call is flagged. The flag is cleared further down,
        // so a second reset does not report again.
        if (PhoneStateManager.getInstance().isPhoneCall()) {
            PhoneCallReportEntry phoneCallReportEntry = new PhoneCallReportEntry();
            phoneCallReportEntry.setCallEventType(PhoneCallReportEntry.CallEventEnum.CALL_TIME.name());
            phoneCallReportEntry.setTime(callDurationSeconds);
            BigDataReportUtil.reportPhoneCallEntry(phoneCallReportEntry);
        }
        sendEvent(new AaEvent(CommandEventType.MSG_FLAG_SWITCH_RINGING_MODE,
                String.valueOf(2)));
        sendMessage(UiMessage.MESSAGE_REMOVE_MULTI_CALL_PROMPT.getMessageType());
        sendMessageWithData(UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(), false);
        // The stack is emptied only while the screen is locked; on an unlocked screen its entries
        // stay.
        while (!PhoneStateManager.getInstance().getCallStack().empty()
                && PhoneStateManager.getInstance().isScreenLocked()) {
            PhoneStateManager.getInstance().getCallStack().pop();
        }
        // The attached check guards removeView, because WindowManager throws for a view it does
        // not hold.
        if (callView.isAttachedToWindow()) {
            AaLog.info(logTag, "remove call view");
            windowManager.removeView(callView);
        }
        removeAnswerDialogs();
        displayName = null;
        displayNumber = null;
        PhoneStateManager.getInstance().setPhoneCall(false);
        PhoneStateManager.getInstance().setProjecting(false);
        PhoneStateManager.getInstance().setExpanded(false);
        callDurationSeconds = 0;
        isMuted = false;
    }

    public boolean isCallViewShowing() {
        // The null check covers calls made before init.
        return callView != null && callView.isAttachedToWindow()
                && callView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void init(ManagerMsgSender managerMsgSender) {
        super.init(managerMsgSender);
        // Inflated with no parent because showCallView adds the view straight to the
        // WindowManager.
        callView = LayoutInflater.from(context).inflate(R.layout.call_tim_layout, null);
        numNameLayout = callView.findViewById(R.id.num_name_layout);
        phoneNumText = callView.findViewById(R.id.tv_phone_num);
        callStateText = callView.findViewById(R.id.tv_call_state);
        callNameText = callView.findViewById(R.id.tv_call_name);
        hangUpButton = callView.findViewById(R.id.iv_hangup_phone);
        callPhoneButton = callView.findViewById(R.id.iv_call_phone);
        // Auto-mirroring flips the call button's drawable in right-to-left layouts.
        DrawableCompat.setAutoMirrored(callPhoneButton.getDrawable(), true);
        // 552: not focusable, not touch modal, no layout limits
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                552, PixelFormat.TRANSLUCENT);
        // Places the window top-centre, pushed down by the configured distance. It starts at the
        // normal width, which updateLayoutWidth later swaps.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.width = context.getResources()
                .getDimensionPixelSize(R.dimen.call_phone_layout_width_normal);
        layoutParams.height = context.getResources()
                .getDimensionPixelSize(R.dimen.call_phone_layout_height);
        layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.call_phone_layout_to_top);
        // Listener wiring has to follow the findViewById calls above.
        initContentView();
    }

    @Override
    protected void createContentView() {
        // Hands the bar already inflated in init to the base class as its content view.
        contentView = callView;
    }

    public String getMuteType() {
        return muteType;
    }

    public void removeAnswerDialogs() {
        // Each dialog is dismissed and nulled so the next show builds a fresh one. Null fields are
        // skipped, so calling this with no dialog open does nothing.
        if (answerPhoneDialog != null) {
            AaLog.debug(logTag, "removeAnswerPhoneDialog");
            answerPhoneDialog.dismiss();
            answerPhoneDialog = null;
        }
        if (answerPhoneWithoutButtonDialog != null) {
            AaLog.debug(logTag, "removeAnswerPhoneDialogWithoutButton");
            answerPhoneWithoutButtonDialog.dismiss();
            answerPhoneWithoutButtonDialog = null;
        }
    }

    /**
     * showAnswerPhoneWithoutButton
     *
     * @param phoneType phoneType
     */
    public void showAnswerPhoneWithoutButton(int phoneType) {
        AaLog.debug(logTag, "showAnswerPhoneWithoutButton...");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 33947691);
        Context dialogContext = builder.getContext();
        View answerView = LayoutInflater.from(dialogContext).inflate(R.layout.answer_phone_without_hangup, null);
        builder.setView(answerView);
        if (answerPhoneWithoutButtonDialog == null) {
            answerPhoneWithoutButtonDialog = builder.create();
        }
        CommonUtils.setDialogHwFlags(answerPhoneWithoutButtonDialog);
        answerPhoneWithoutButtonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        answerPhoneWithoutButtonDialog.getWindow().setGravity(Gravity.CENTER);
        answerPhoneWithoutButtonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        // The dialog is shown before its list is filled. A tap on an item dismisses it and nulls
        // the field.
        answerPhoneWithoutButtonDialog.show();
        answerPhoneWithoutButtonDialog.setCanceledOnTouchOutside(false);
        answerPhoneListView = answerView.findViewById(R.id.answer_phone_listView);
        List<Map<String, Object>> itemList = buildAnswerPhoneItems(false);
        SimpleAdapter simpleAdapter = new SimpleAdapter(context, itemList, R.layout.answer_phone_list_item,
                new String[]{"text", "radioButton"},
                new int[]{R.id.answer_phone_list_item_tv, R.id.answer_phone_list_item_rb});
        answerPhoneListView.setAdapter(simpleAdapter);
        answerPhoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                AaLog.debug(logTag, "choose {}", position);
                // A null item view only logs, and the dialog stays open.
                if (itemView != null) {
                    HwRadioButton newRadioButton = itemView.findViewById(R.id.answer_phone_list_item_rb);
                    newRadioButton.setChecked(true);
                    if (callPhoneButton != null) {
                        sendCallByDevice(position, phoneType);
                    }
                    if (answerPhoneWithoutButtonDialog != null) {
                        answerPhoneWithoutButtonDialog.dismiss();
                        answerPhoneWithoutButtonDialog = null;
                    }
                } else {
                    AaLog.error(logTag, "item in answerPhoneWithoutButton is null");
                }
            }
        });
    }

    private void sendCallByDevice(int position, int phoneType) {
        // Sends the command to one device: phone type 0 sends ANSWER_CALL and any other type sends
        // CALLING. Ready is cleared first and set again only for the PHONE target. After a PAD
        // choice, updateMuteIcon therefore draws the faded mic, and onClick stops toggling mute
        // until ready is set elsewhere.
        AaLog.debug(logTag, "phoneType is: {}", phoneType);
        PhoneStateManager.getInstance().setReady(false);
        String message = phoneType == 0 ? "ANSWER_CALL" : "CALLING";
        if (position == 0) {
            OnehopSdkAdapter.getInstance().sendCommonMessage("PHONE", message);
            sendEvent(new AaEvent(CommandEventType.MSG_FLAG_CALL_BY_PHONE));
            PhoneStateManager.getInstance().setReady(true);
        } else {
            OnehopSdkAdapter.getInstance().sendCommonMessage("PAD", message);
            sendEvent(new AaEvent(CommandEventType.MSG_FLAG_CALL_BY_PHONE));
        }
    }

    public void setIsNeededToInitCallView(boolean isNeed) {
        neededToInitCallView = isNeed;
    }

    /**
     * show telephone callView
     *
     * @param isShow visible or gone
     */
    public void showCallView(boolean isShow) {
        // A view already in a window only gets its visibility updated. A view with a stale parent
        // but no window is removed first. With no flagged call, the method returns before adding,
        // so the visibility change is never posted.
        if (!callView.isAttachedToWindow()) {
            if (callView.getParent() != null) {
                AaLog.error(logTag, "mCallView is added need remove");
                windowManager.removeView(callView);
            }
            if (!PhoneStateManager.getInstance().isPhoneCall()) {
                AaLog.info(logTag, "no call and need not to show telephone view");
                return;
            }
            windowManager.addView(callView, layoutParams);
        }
        // View.post on a view still attaching queues the runnable until it is attached, so
        // visibility and the one-shot refresh run on the UI thread afterwards.
        callView.post(() -> setCallViewVisible(isShow));
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            AaLog.error(logTag, "view is null onClick");
            return;
        }
        switch (view.getId()) {
            case R.id.iv_hangup_phone:
                AaLog.info(logTag, "iv_hangup_phone");
                // The reject is reported on every tap, but the hang-up event is sent only while
                // the bar is attached.
                BigDataReportUtil.reportPhoneCallEvent(PhoneCallReportEntry.CallEventEnum.REJECT);
                if (callView.isAttachedToWindow()) {
                    sendEvent(new AaEvent(CommandEventType.MSG_FLAG_HAND_UP_BY_PHONE));
                }
                break;
            case R.id.iv_call_phone:
                AaLog.info(logTag, "iv_call_phone");
                // With a projected call, this button answers. Under the keyguard it answers on the
                // phone and sets expanded and ready; on a dimmed screen handleAnswerCall decides;
                // otherwise the phone answers directly. Without a projected call, the same button
                // toggles mute, but only when ready.
                if (PhoneStateManager.getInstance().isProjecting() && callView.isAttachedToWindow()) {
                    AaLog.debug(logTag, "iv_call_phone do");
                    if (PhoneStateManager.getInstance().isKeyguardShown()) {
                        sendEvent(new AaEvent(CommandEventType.MSG_FLAG_CALL_BY_PHONE));
                        PhoneStateManager.getInstance().setExpanded(true);
                        PhoneStateManager.getInstance().setReady(true);
                    } else {
                        if (Environment.isDimmed()) {
                            handleAnswerCall();
                        } else {
                            sendEvent(new AaEvent(CommandEventType.MSG_FLAG_CALL_BY_PHONE));
                        }
                    }
                } else {
                    if (PhoneStateManager.getInstance().isReady()) {
                        toggleMute();
                    }
                }
                break;
            case R.id.num_name_layout:
                AaLog.info(logTag, "num_name_layout click");
                sendMessage(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW.getMessageType());
                BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.PHONE_CALL_VIEW_CLICK);
                // The bar is hidden while the float window opens, unless the device is locked or
                // in full screen.
                if (!StateManager.getInstance().isLocked() && !FullScreenManager.isFullScreen()) {
                    showCallView(false);
                }
                break;
            default:
                break;
        }
        // The base class sees every click, including ids not handled here.
        super.onClick(view);
    }

    private void toggleMute() {
        // Two mute paths, chosen by muteType. A non-empty type sends the in-phone mute event with
        // 2 to mute and 1 to unmute, and leaves the icon unchanged. An empty type swaps the icon
        // here and sends MSG_FLAG_MUTE_MIC with a boolean. Either path flips isMuted and reports
        // the change.
        if (!TextUtils.isEmpty(muteType)) {
            if (!isMuted) {
                AaLog.info(logTag, "muteCall");
                sendEvent(new AaEvent(CommandEventType.MSG_FLAG_MUTE_MIC_IN_PHONE, "2"));
                BigDataReportUtil.reportPhoneCallEvent(PhoneCallReportEntry.CallEventEnum.CALL_MUTE);
                isMuted = true;
            } else {
                AaLog.info(logTag, "unmute Call");
                sendEvent(new AaEvent(CommandEventType.MSG_FLAG_MUTE_MIC_IN_PHONE, "1"));
                BigDataReportUtil.reportPhoneCallEvent(PhoneCallReportEntry.CallEventEnum.CALL_UNMUTE);
                isMuted = false;
            }
        } else {
            if (!isMuted) {
                AaLog.info(logTag, "muteCall");
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mic_mute, null);
                // mutate() gives this button its own drawable state, so alpha changes made in
                // updateMuteIcon do not affect other users of the same resource.
                drawable = drawable.mutate();
                callPhoneButton.setImageDrawable(drawable);
                sendEvent(new AaEvent(CommandEventType.MSG_FLAG_MUTE_MIC, true));
                BigDataReportUtil.reportPhoneCallEvent(PhoneCallReportEntry.CallEventEnum.CALL_MUTE);
                isMuted = true;
            } else {
                AaLog.info(logTag, "unmute Call");
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mic_unmute, null);
                drawable = drawable.mutate();
                callPhoneButton.setImageDrawable(drawable);
                sendEvent(new AaEvent(CommandEventType.MSG_FLAG_MUTE_MIC, false));
                BigDataReportUtil.reportPhoneCallEvent(PhoneCallReportEntry.CallEventEnum.CALL_UNMUTE);
                isMuted = false;
            }
        }
    }

    public void setIsMute(boolean isMuted) {
        // Only updates the flag; the icon changes on the next updateMuteIcon.
        this.isMuted = isMuted;
    }

    private void handleUnhold() {
        AaLog.debug(logTag, "unhold");
        // Counterpart of handleHold: it flags the single locked-screen call as not connected and
        // replaces it in place.
        if (PhoneStateManager.getInstance().getCallStack().size() == 1
                && PhoneStateManager.getInstance().isScreenLocked()) {
            PhoneInformation topInformation = PhoneStateManager.getInstance().getCallStack().pop();
            topInformation.setConnected(false);
            PhoneStateManager.getInstance().getCallStack().push(topInformation);
        }
    }

    public void setMuteType(String muteType) {
        // Only stores the type; applyMuteType also syncs isMuted and the icon.
        this.muteType = muteType;
    }

    public void applyMuteType(String muteType) {
        setMuteType(muteType);
        // The type string 1 counts as muted; any other value, null included, counts as unmuted.
        isMuted = TextUtils.equals(muteType, "1");
        updateMuteIcon();
    }

    /**
     * updateMuteIcon
     */
    public void updateMuteIcon() {
        // Only a dimmed display shows the live mute state; otherwise the unmuted icon is always
        // drawn at full opacity.
        if (Environment.isDimmed()) {
            hangUpButton.setImageResource(R.drawable.ic_hang_up_phone);
            // When not ready, the unmuted icon is drawn at alpha 76 out of 255, so it looks faded
            // while onClick ignores mute taps.
            if (!PhoneStateManager.getInstance().isReady()) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mic_unmute, null);
                drawable = drawable.mutate();
                drawable.setAlpha(76);
                callPhoneButton.setImageDrawable(drawable.mutate());
            } else {
                if (!isMuted) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mic_unmute, null);
                    drawable = drawable.mutate();
                    callPhoneButton.setImageDrawable(drawable);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mic_mute, null);
                    drawable = drawable.mutate();
                    callPhoneButton.setImageDrawable(drawable);
                }
            }
        } else {
            hangUpButton.setImageResource(R.drawable.ic_hang_up_phone);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_mic_unmute, null);
            drawable = drawable.mutate();
            callPhoneButton.setImageDrawable(drawable.mutate());
        }
    }
}

/*
 * Shows a call panel over the lock screen and keeps its name line, location or duration line,
 * answer button and hold prompt in step with call-state notifications. Each notification arrives
 * as the "CallLockInformation" parcelable extra, from the launching intent once the window is
 * attached or from onNewIntent. updateLockCallView then picks a handler by its integer state. The
 * handlers push, pop or reorder PhoneInformation entries in the call stack shared through
 * PhoneStateManager, and read or set its screen-locked and projecting flags. A Timer counts whole
 * seconds from a starting value. onResume redraws from the stack, and onStop stops the timer and
 * reopens PhoneScreenNewActivity.
 */
package com.hihonor.associateassistant.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.hihonor.android.immersion.ImmersionStyle;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.activity.PhoneScreenNewActivity;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.model.PhoneInformation;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;
import java.util.Optional;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Call Lock Screen
 */
public class CallLockActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CallLockActivity.class.getSimpleName();

    /**
     * Ticks the call duration; null whenever no count is running. Because a cancelled Timer cannot
     * be scheduled again, startCallTimer always makes a new one.
     */
    private Timer callTimer;

    /**
     * Seconds shown by the duration text. startCallTimer sets it, the timer thread adds one per
     * tick, switchToCall reads it to backdate a timestamp, and hangUpCall resets it to 0.
     */
    private long elapsedSeconds;

    private ImageView callPhoneIcon;

    private ImageView hangupPhoneIcon;

    private HwTextView phoneNameView;

    private HwTextView phoneLocationView;

    private RelativeLayout lockButtonLayout;

    /**
     * Chosen in initViews by AssociateAssistantApplication.isSupportOsd. The sendUiMessage helpers
     * check it for null before use.
     */
    private ManagerMsgSender msgSender;

    private LinearLayout callPromptLayout;

    private HwTextView callPromptView;

    /**
     * Only a successful keyguard dismissal asks for the float window. Cancel and error are just
     * logged.
     */
    private KeyguardManager.KeyguardDismissCallback dismissCallback = new KeyguardManager.KeyguardDismissCallback() {
        @Override
        public void onDismissCancelled() {
            AaLog.info(TAG, "onDismissCancelled");
            super.onDismissCancelled();
        }

        @Override
        public void onDismissError() {
            AaLog.error(TAG, "onDismissError");
            super.onDismissError();
        }

        @Override
        public void onDismissSucceeded() {
            AaLog.info(TAG, "onDismissSucceeded");
            super.onDismissSucceeded();
            sendUiMessage(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW.getMessageType());
        }
    };

    /**
     * Acts only when exactly one entry is stacked and the screen is locked. It pops that entry,
     * clears its connected flag and pushes it back, so the stack order is unchanged. holdCall is
     * the counterpart and sets the flag.
     */
    private void unholdCall() {
        AaLog.debug(TAG, "unhold");
        if (PhoneStateManager.getInstance().getCallStack().size() == 1 && PhoneStateManager.getInstance()
                .isScreenLocked()) {
            PhoneInformation phoneInformation = PhoneStateManager.getInstance().getCallStack().pop();
            phoneInformation.setConnected(false);
            PhoneStateManager.getInstance().getCallStack().push(phoneInformation);
        }
    }

    /**
     * When a name is given, it goes on the name line and the number moves to the front of the
     * location line. Example: name "Ann", number "123", location "X" gives "Ann" and "123 X". With
     * no name, the number alone goes on the name line. If both are empty, the name line is left as
     * it was.
     */
    private void updateCallInfo(String name, String number, String location) {
        StringBuffer locationBuffer = new StringBuffer(16);
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(number)) {
                phoneNameView.setText(number);
            }
        } else {
            if (!TextUtils.isEmpty(number)) {
                locationBuffer.append(number);
                locationBuffer.append(" ");
            }
            phoneNameView.setText(name);
        }
        if (!TextUtils.isEmpty(location)) {
            locationBuffer.append(location);
        }

        // An empty buffer leaves the location line untouched, so earlier text such as the timer
        // stays. Otherwise the line is blanked when isTaiwanCountry or isSpecialUserType holds.
        if (!TextUtils.isEmpty(locationBuffer.toString())) {
            phoneLocationView.setText(
                    (CommonUtils.isTaiwanCountry() || AaMagicCommonUtil.isSpecialUserType()) ? ""
                            : locationBuffer.toString());
        }
    }

    /**
     * Needs a non-empty stack, because Stack.peek throws EmptyStackException. It shows the top
     * entry as a running call with no answer button. A null location means only the number can
     * reach the location line.
     */
    private void showHeldCallInfo() {
        PhoneInformation heldInfo = PhoneStateManager.getInstance().getCallStack().peek();
        // The timer resumes from the entry's age in whole seconds. An entry stamped 90,500 ms ago
        // starts at 90, so the first tick shows 01:31.
        startCallTimer((System.currentTimeMillis() - heldInfo.getTimestamp()) / 1000);
        callPhoneIcon.setVisibility(View.GONE);
        updateCallInfo(heldInfo.getName(), heldInfo.getNumber(), null);
    }

    /**
     * Stops the duration count and shows the top entry's details, including its location, with the
     * answer button visible. The stack must not be empty.
     */
    private void showActiveCall() {
        PhoneInformation activeInfo = PhoneStateManager.getInstance().getCallStack().peek();
        cancelCallTimer();
        updateCallInfo(activeInfo.getName(), activeInfo.getNumber(), activeInfo.getLocation());
        callPhoneIcon.setVisibility(View.VISIBLE);
    }

    /**
     * States 0, 1 and 2 are TelephonyManager's ringing, off-hook and idle constants. Each other
     * number is matched exactly as written to one handler. Any value not listed is only logged.
     */
    private void updateLockCallView(PhoneStateNotification callLockInformation) {
        AaLog.info(TAG, "updateLockCallView");
        if (callLockInformation == null) {
            AaLog.error(TAG, "updateLockCallView notification information is null");
            return;
        }
        int state = callLockInformation.getState();
        AaLog.info(TAG, "state {}", state);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            showRingingCall(callLockInformation);
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            offHookCall();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            hangUpCall();
        } else if (state == 6) {
            hangUpHeldCall();
        } else if (state == 7) {
            hangUpForegroundCall();
        } else if (state == 8) {
            hangUpRingingCall();
        } else if (state == 4) {
            switchHoldCall();
        } else if (state == 5) {
            showOutgoingCall();
        } else if (state == 9) {
            holdCall();
        } else if (state == 10) {
            unholdCall();
        } else {
            AaLog.debug(TAG, "unknown call state {}", state);
        }
    }

    /**
     * Run again after a configuration change so the dimension resources of the new configuration
     * apply. Building RelativeLayout.LayoutParams from existing params carries over only width and
     * height. That is why the centre and bottom-align rules are added again here.
     */
    private void adjustLayoutParams() {
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                phoneNameView.getLayoutParams());
        nameParams.setMargins(0,
                getResources().getDimensionPixelSize(R.dimen.lock_call_view_name_margin_top), 0, 0);
        nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        phoneNameView.setLayoutParams(nameParams);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                lockButtonLayout.getLayoutParams());
        params.setMargins(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.lock_call_view_icon_margin_bottom));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lockButtonLayout.setLayoutParams(params);
        lockButtonLayout.setPadding(
                getResources().getDimensionPixelSize(R.dimen.lock_call_view_icon_margin_start_end),
                0, getResources().getDimensionPixelSize(R.dimen.lock_call_view_icon_margin_start_end), 0);
    }

    /**
     * Replaces the name line with a fixed resource string and hides the answer button. It asks for
     * the phone sound to be switched on.
     */
    private void showOutgoingCall() {
        AaLog.debug(TAG, "callOut");
        callPhoneIcon.setVisibility(View.GONE);
        phoneNameView.setText(getResources().getString(R.string.telephone_call_view_text));
        sendUiMessageWithData(UiMessage.SWITCH_PHONE_SOUND.getMessageType(), true);
    }

    /**
     * The local name takes getNumber() and number takes getName(), and every call below uses them
     * in those positions. The four checks run in order, so a later one overwrites the views set by
     * an earlier one. All of them test the stack before the ringing entry is pushed at the end.
     * The method then sets the phone-call and projecting flags. The hang-up, off-hook and refresh
     * paths branch on the projecting flag.
     */
    private void showRingingCall(PhoneStateNotification callLockInformation) {
        AaLog.debug(TAG, "ringing");
        String name = callLockInformation.getNumber();
        String number = callLockInformation.getName();
        String location = callLockInformation.getLocation();

        // Because && binds tighter than ||, this reads as "(stack empty and locked) or not
        // locked". The incoming details are shown directly unless a locked screen already has
        // calls.
        if (PhoneStateManager.getInstance().getCallStack().empty() && PhoneStateManager.getInstance()
                .isScreenLocked() || !PhoneStateManager.getInstance().isScreenLocked()) {
            updateCallInfo(name, number, location);
            callPhoneIcon.setVisibility(View.VISIBLE);
        }
        // A call is already stacked while locked. The incoming call shows only in the hold prompt,
        // and the panel keeps the stacked call's details and its timer.
        if (PhoneStateManager.getInstance().isScreenLocked() && !PhoneStateManager.getInstance().getCallStack()
                .empty()) {
            showHoldPrompt(name, number);
            PhoneInformation heldPhoneInformation = PhoneStateManager.getInstance().getCallStack().peek();
            updateCallInfo(heldPhoneInformation.getName(), heldPhoneInformation.getNumber(), "");
            startCallTimer(
                    (System.currentTimeMillis() - heldPhoneInformation.getTimestamp()) / 1000);
            callPhoneIcon.setVisibility(View.GONE);
        }
        // A single stacked call whose connected flag is set gives way to the incoming details,
        // with the timer stopped and the answer button shown.
        if (PhoneStateManager.getInstance().getCallStack().size() == 1 && PhoneStateManager.getInstance()
                .isScreenLocked() && PhoneStateManager.getInstance().getCallStack().peek().isConnected()) {
            cancelCallTimer();
            updateCallInfo(number, name, location);
            callPhoneIcon.setVisibility(View.VISIBLE);
        }
        // Pushed last so the checks above saw the stack as it was before this ring. The entry is
        // stored only while locked and only when the local name is non-empty.
        if (!TextUtils.isEmpty(name) && PhoneStateManager.getInstance().isScreenLocked()) {
            PhoneInformation phoneInformation = new PhoneInformation();
            phoneInformation.setDetails(TextUtils.isEmpty(number) ? "" : number, name,
                    location);
            PhoneStateManager.getInstance().getCallStack().push(phoneInformation);
        }
        PhoneStateManager.getInstance().setPhoneCall(true);
        PhoneStateManager.getInstance().setProjecting(true);
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    private void cancelCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

    /**
     * Drains the stack only while the screen stays locked, because the lock is checked on each
     * pass. It then tears the panel down, clears the call flags and finishes the activity.
     */
    private void hangUpCall() {
        AaLog.debug(TAG, "hangUpCall");
        while (!PhoneStateManager.getInstance().getCallStack().empty() && PhoneStateManager.getInstance()
                .isScreenLocked()) {
            PhoneStateManager.getInstance().getCallStack().pop();
        }
        cancelCallTimer();
        sendUiMessage(UiMessage.MESSAGE_HANG_UP_AND_REMOVE_VIEW.getMessageType());
        elapsedSeconds = 0;
        PhoneStateManager.getInstance().setPhoneCall(false);
        PhoneStateManager.getInstance().setExpanded(false);
        callPromptLayout.setVisibility(View.GONE);
        ActivityUtils.finishActivity(this);
    }

    /**
     * Passes position 2 to removeCallStackEntry while projecting and position 1 otherwise. Then it
     * shows the remaining top call either as active or, through showHoldDown, as held.
     */
    private void hangUpForegroundCall() {
        AaLog.debug(TAG, "hangupFore");
        if (PhoneStateManager.getInstance().isProjecting()) {
            PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 2);
            if (!PhoneStateManager.getInstance().getCallStack().empty()) {
                showActiveCall();
            }
        } else {
            PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 1);
            showHoldDown();
        }
    }

    /**
     * Passes the current stack size as the position to remove. The active layout is redrawn only
     * when one entry remains and the projecting flag is still set.
     */
    private void hangUpHeldCall() {
        AaLog.debug(TAG, "hangupHold");
        PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(),
                PhoneStateManager.getInstance().getCallStack().size());
        if (PhoneStateManager.getInstance().getCallStack().size() == 1 && PhoneStateManager.getInstance()
                .isProjecting() && !PhoneStateManager.getInstance().getCallStack().empty()) {
            showActiveCall();
        }
    }

    /**
     * Removes position 1, turns the sound off, hides the prompt and clears projecting. If a call
     * remains, it shows that call as running, with its timer rebuilt from the call's timestamp.
     */
    private void hangUpRingingCall() {
        AaLog.debug(TAG, "hangUpRing");
        PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 1);
        sendUiMessageWithData(UiMessage.SWITCH_PHONE_SOUND.getMessageType(), false);
        callPromptLayout.setVisibility(View.GONE);
        PhoneStateManager.getInstance().setProjecting(false);
        if (!PhoneStateManager.getInstance().getCallStack().empty()) {
            PhoneInformation phoneInformation =
                    PhoneStateManager.getInstance().getCallStack().peek();
            cancelCallTimer();
            updateCallInfo(phoneInformation.getName(), phoneInformation.getNumber(), "");

            startCallTimer(
                    (System.currentTimeMillis() - phoneInformation.getTimestamp()) / 1000);
            callPhoneIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same shape as unholdCall. With one entry on a locked screen, the top entry's connected flag
     * is set in place.
     */
    private void holdCall() {
        AaLog.debug(TAG, "hold");
        if (PhoneStateManager.getInstance().getCallStack().size() == 1 && PhoneStateManager.getInstance()
                .isScreenLocked()) {
            PhoneInformation phoneInformation = PhoneStateManager.getInstance().getCallStack().pop();
            phoneInformation.setConnected(true);
            PhoneStateManager.getInstance().getCallStack().push(phoneInformation);
        }
    }

    /**
     * Shows the top entry as a held, running call only when the stack is non-empty and the screen
     * is locked.
     */
    private void showHoldDown() {
        AaLog.debug(TAG, "hold down");
        if (!PhoneStateManager.getInstance().getCallStack().empty() && PhoneStateManager
                .getInstance().isScreenLocked()) {
            showHeldCallInfo();
        }
    }

    /**
     * Only on a locked screen. The top two entries are popped into a new stack, so their order
     * flips. Example: with A below B, B is pushed first and marked connected, then A is pushed
     * above it and marked not connected. The new stack is installed and A is shown with its timer.
     */
    private void switchHoldCall() {
        AaLog.debug(TAG, "holdSwitch");
        if (PhoneStateManager.getInstance().isScreenLocked()) {
            Stack<PhoneInformation> phoneInformationStack = new Stack<>();
            if (!PhoneStateManager.getInstance().getCallStack().empty()) {
                PhoneInformation toHold =
                        PhoneStateManager.getInstance().getCallStack().pop();
                toHold.setConnected(true);
                phoneInformationStack.push(toHold);
            }
            if (!PhoneStateManager.getInstance().getCallStack().empty()) {
                PhoneInformation active = PhoneStateManager.getInstance().getCallStack().pop();
                active.setConnected(false);
                phoneInformationStack.push(active);
            }
            PhoneStateManager.getInstance().setCallStack(phoneInformationStack);
            showHeldCallInfo();
        }
    }

    /**
     * Must run after setContentView, or findViewById finds nothing. The answer icon's drawable is
     * set to mirror itself in right-to-left layouts.
     */
    private void initViews() {
        hangupPhoneIcon = findViewById(R.id.iv_hangup_phone);
        callPhoneIcon = findViewById(R.id.iv_call_phone);
        Drawable callPhoneDrawable = callPhoneIcon.getDrawable();
        DrawableCompat.setAutoMirrored(callPhoneDrawable, true);
        phoneNameView = findViewById(R.id.tv_lock_phone_name);
        phoneLocationView = findViewById(R.id.tv_lock_phone_location);
        lockButtonLayout = findViewById(R.id.lock_button_layout);
        callPromptLayout = findViewById(R.id.ll_call_prompt);
        callPromptView = findViewById(R.id.tv_call_prompt);
        callPhoneIcon.setOnClickListener(this);
        hangupPhoneIcon.setOnClickListener(this);
        callPromptLayout.setOnClickListener(this);
        if (!AssociateAssistantApplication.isSupportOsd) {
            msgSender = WindowControlManager.getInstance().getMessageSender();
        } else {
            msgSender = AaActivityManager.getInstance().getMsgSender();
        }
    }

    /**
     * Redraws from the stack alone, because notifications that arrived while paused left no view
     * state behind. Positions 1 and 2 are read through peekCallStack. While projecting with
     * several calls, position 2's connected flag decides which entry is shown. When set, position
     * 1 is shown with the answer button. Otherwise position 2 is shown with its timer. The prompt
     * is shown in both cases.
     */
    private void refreshCallState() {
        if (PhoneStateManager.getInstance().isProjecting()
                && PhoneStateManager.getInstance().isScreenLocked()) {
            if (PhoneStateManager.getInstance().getCallStack().size() == 1) {
                Optional<PhoneInformation> optional = PhoneStateManager
                        .peekCallStack(PhoneStateManager.getInstance().getCallStack(), 1);
                if (optional.isPresent()) {
                    PhoneInformation phoneInformation = optional.get();
                    updateCallInfo(phoneInformation.getName(), phoneInformation.getNumber(),
                            phoneInformation.getLocation());
                }
            } else {
                if (!PhoneStateManager.getInstance().getCallStack().empty()) {
                    Optional<PhoneInformation> optional = PhoneStateManager
                            .peekCallStack(PhoneStateManager.getInstance().getCallStack(), 2);
                    if (!optional.isPresent()) {
                        return;
                    }
                    PhoneInformation phoneInformation = optional.get();
                    if (phoneInformation.isConnected()) {
                        Optional<PhoneInformation> phoneInformationOptional = PhoneStateManager.peekCallStack(
                                PhoneStateManager.getInstance().getCallStack(), 1);
                        PhoneInformation callLockInfo = phoneInformationOptional.get();

                        updateCallInfo(callLockInfo.getName(), callLockInfo.getNumber(), callLockInfo.getLocation());
                        callPhoneIcon.setVisibility(View.VISIBLE);
                    } else {
                        updateCallInfo(phoneInformation.getName(), phoneInformation.getNumber(), "");
                        startCallTimer(
                                (System.currentTimeMillis() - phoneInformation.getTimestamp()) / 1000);
                    }
                    callPromptLayout.setVisibility(View.VISIBLE);
                } else {
                    AaLog.error(TAG, "PhoneInformationStack is null when ringing");
                }
            }
        } else if (!PhoneStateManager.getInstance().isProjecting() &&
                PhoneStateManager.getInstance().isScreenLocked()) {
            if (!PhoneStateManager.getInstance().getCallStack().empty()) {
                Optional<PhoneInformation> optional = PhoneStateManager
                        .peekCallStack(PhoneStateManager.getInstance().getCallStack(), 1);
                PhoneInformation phoneInformation = optional.get();

                updateCallInfo(phoneInformation.getName(), phoneInformation.getNumber(), "");
                startCallTimer(
                        (System.currentTimeMillis() - phoneInformation.getTimestamp()) / 1000);
            }
        } else {
            AaLog.debug(TAG, "Multi call is not support when window focus changed");
        }
    }

    /**
     * The text is reset to 00:00 at once, because the first tick fires only after one second. The
     * count starts from 0. On a locked screen with stacked calls, entries beyond two are trimmed
     * before the top call is reordered. Finally the sound goes off, the prompt hides and
     * projecting is cleared.
     */
    private void offHookCall() {
        AaLog.debug(TAG, "offHookCall");
        callPhoneIcon.setVisibility(View.GONE);
        phoneLocationView.setText("00:00");
        startCallTimer(0);
        if (!PhoneStateManager.getInstance().getCallStack().isEmpty()
                && PhoneStateManager.getInstance().isScreenLocked()) {
            if (PhoneStateManager.getInstance().getCallStack().size() > 2) {
                removeExcessCalls();
            } else {
                switchToCall();
            }
        }

        sendUiMessageWithData(UiMessage.SWITCH_PHONE_SOUND.getMessageType(), false);
        callPromptLayout.setVisibility(View.GONE);
        PhoneStateManager.getInstance().setProjecting(false);
    }

    /**
     * Drops position 3 through removeCallStackEntry before reordering the remaining top entries.
     */
    private void removeExcessCalls() {
        PhoneStateManager.removeCallStackEntry(PhoneStateManager.getInstance().getCallStack(), 3);
        switchToCall();
    }

    /**
     * Needs a non-empty stack, which offHookCall checks first. The top entry is popped and any
     * entry under it is marked connected in place. The top entry is then backdated by the current
     * count and put back on top. Right after startCallTimer(0), the count is 0, so its timestamp
     * becomes now.
     */
    private void switchToCall() {
        PhoneInformation activeInformation = PhoneStateManager.getInstance().getCallStack().pop();
        if (!PhoneStateManager.getInstance().getCallStack().empty()) {
            PhoneInformation holdInformation = PhoneStateManager.getInstance().getCallStack().pop();
            holdInformation.setConnected(true);
            PhoneStateManager.getInstance().getCallStack().push(holdInformation);
        }
        // elapsedSeconds is in seconds while the timestamp is in milliseconds.
        activeInformation.setTimestamp(System.currentTimeMillis() - elapsedSeconds * 1000);
        PhoneStateManager.getInstance().getCallStack().push(activeInformation);
        updateCallInfo(activeInformation.getName(), activeInformation.getNumber(), "");
        callPromptLayout.setVisibility(View.GONE);
    }

    /**
     * Messages are dropped with a log when no sender was set up.
     */
    private void sendUiMessage(int msg) {
        if (msgSender == null) {
            AaLog.error(TAG, "mMsgUtil is null");
            return;
        }
        msgSender.sendEmptyMessage(msg);
    }

    /**
     * Same null guard as sendUiMessage, but also passes a payload such as the sound on/off flag.
     */
    private <T> void sendUiMessageWithData(int msg, T obj) {
        if (msgSender == null) {
            AaLog.error(TAG, "mMsgUtil is null");
            return;
        }
        msgSender.sendMessage(msg, obj);
    }

    /**
     * Only a PhoneStateNotification extra reaches updateLockCallView. A missing intent or another
     * type is only logged.
     */
    private void handleCallIntent(Intent intent) {
        if (intent != null) {
            Parcelable information = SafetyIntentUtils.getSafeParcelableExtra(intent, "CallLockInformation");
            if (information instanceof PhoneStateNotification) {
                updateLockCallView((PhoneStateNotification) information);
            } else {
                AaLog.error(TAG, "information is not PhoneStateNotification");
            }
        } else {
            AaLog.error(TAG, "intent is null");
        }
    }

    /**
     * Falls back to the name when the number is empty. StateManager.isLocked chooses between the
     * two resource templates. The text is formatted with Locale.ENGLISH and the prompt is shown.
     * Tapping the prompt dismisses the keyguard in onClick.
     */
    private void showHoldPrompt(String name, String number) {
        if (TextUtils.isEmpty(number)) {
            number = name;
        }
        String textString = StateManager.getInstance().isLocked()
                ? getResources().getString(R.string.promt_call_hold_when_phone_locked)
                : getResources().getString(R.string.promt_call_hold_when_pad_locked);
        String callHoldPromptString = String.format(Locale.ENGLISH, textString, number);
        callPromptView.setText(callHoldPromptString);
        callPromptLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The flags let the window show over the keyguard, turn the screen on, keep it on and ignore
     * cheek presses. Both system bars take the given colour. One system-UI bit is set when
     * ImmersionStyle's suggestion for that colour is 0 and cleared otherwise. Content is then laid
     * out under the status and navigation bars.
     */
    private void applyWindowStyle(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        int suggestForgroundColorStyle = ImmersionStyle.getSuggestionForgroundColorStyle(
                window.getStatusBarColor());
        uiOptions = (suggestForgroundColorStyle == 0) ? (uiOptions | 8192)
                : (uiOptions & (~8192));
        window.getDecorView().setSystemUiVisibility(
                uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Seeds the count and replaces any running timer. Each tick adds one before formatting.
     * Example: from 3725, the tick gives 3726, which is 1 h, 2 min and 6 s, shown as "1:02:06".
     * Under an hour, 125 shows "02:05". Ticks run on the Timer's own thread, so the text is posted
     * to the UI thread.
     */
    private void startCallTimer(long elapsed) {
        elapsedSeconds = elapsed;
        cancelCallTimer();
        callTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                final long hours = elapsedSeconds / 3600;
                final long minutes = (elapsedSeconds - hours * 3600) / 60;
                final long seconds = elapsedSeconds - hours * 3600 - minutes * 60;
                final String timeText = (hours > 0)
                        ? String.format(Locale.getDefault(Locale.Category.DISPLAY), "%d:%02d:%02d", hours, minutes,
                        seconds)
                        : String.format(Locale.getDefault(Locale.Category.DISPLAY), "%02d:%02d", minutes, seconds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phoneLocationView.setText(timeText);
                    }
                });
            }
        };
        // Timer.schedule throws IllegalStateException on a cancelled timer. That case is only
        // logged, and no ticks run.
        try {
            callTimer.schedule(timerTask, 1000, 1000);
        } catch (IllegalStateException timerCancel) {
            AaLog.error(TAG, "Timer is cancelled : IllegalStateException");
        }
    }

    /**
     * The launching intent is handled here, after onCreate has built the views the handlers write
     * to.
     */
    @Override
    public void onAttachedToWindow() {
        AaLog.info(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        handleCallIntent(getIntent());
    }

    /**
     * The answer button posts the answer event when the keyguard is shown and also sets the
     * expanded and ready flags. When the display is dimmed, it only switches the sound on.
     * Otherwise it posts the answer event alone. The prompt asks to dismiss the keyguard and
     * finishes at once. The float window waits for the dismiss callback.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            AaLog.error(TAG, "view is null");
            return;
        }
        if (view.getId() == R.id.iv_call_phone) {
            AaLog.debug(TAG, "call phone when screen locked");
            if (PhoneStateManager.getInstance().isKeyguardShown()) {
                AaEvent mFlagEvent = new AaEvent(
                        PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_ANSWER_AUDIO_PHONE);
                msgSender.postEvent(mFlagEvent);
                PhoneStateManager.getInstance().setExpanded(true);
                PhoneStateManager.getInstance().setReady(true);
            } else if (Environment.isDimmed()) {
                sendUiMessageWithData(UiMessage.SWITCH_PHONE_SOUND.getMessageType(), true);
            } else {
                AaEvent mFlagEvent = new AaEvent(
                        PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_ANSWER_AUDIO_PHONE);
                msgSender.postEvent(mFlagEvent);
            }
        } else if (view.getId() == R.id.iv_hangup_phone) {
            AaLog.debug(TAG, "hang up when screen locked");
            AaEvent mFlagEvent = new AaEvent(
                    PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_HAND_UP_BY_PHONE);
            msgSender.postEvent(mFlagEvent);
        } else if (view.getId() == R.id.ll_call_prompt) {
            AaLog.debug(TAG, "user present");
            Environment.requestDismissKeyguard(this, dismissCallback);
            ActivityUtils.finishActivity(this);
        } else {
            AaLog.info(TAG, "view getId is not in it");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutParams();
    }

    /**
     * The content view must be set before initViews looks up the views. The window then gets
     * transparent bars.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_lock);
        initViews();
        applyWindowStyle(Color.TRANSPARENT);
    }

    /**
     * Later notifications reach the running panel here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AaLog.info(TAG, "onNewIntent");
        handleCallIntent(intent);
    }

    /**
     * Redraws from the shared call stack each time the panel comes back to the front.
     */
    @Override
    protected void onResume() {
        AaLog.info(TAG, "onResume");
        super.onResume();
        refreshCallState();
    }

    /**
     * Leaving the screen stops the count and sends the prompt-removal, sound-off and view-reset
     * messages. It then opens PhoneScreenNewActivity in free-form mode with isMoveTaskToBack set,
     * hides the prompt and cancels the ringing notification.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AaLog.info(TAG, "onStop");
        cancelCallTimer();
        sendUiMessage(UiMessage.MESSAGE_REMOVE_MULTI_CALL_PROMPT.getMessageType());
        sendUiMessageWithData(UiMessage.SWITCH_PHONE_SOUND.getMessageType(), false);
        sendUiMessage(UiMessage.MESSAGE_INIT_CALL_VIEW.getMessageType());
        Intent intent = new Intent();
        intent.putExtra("isMoveTaskToBack", true);
        ActivityUtils.startFreeFormActivityWithBounds(AaActivityManager.getInstance().getActivityContext(),
                intent, PhoneScreenNewActivity.class, null);
        callPromptLayout.setVisibility(View.GONE);
        AaNotificationManager.getInstance().cancelNotification(NotificationEnum.NOTIFICATION_VOIP_RINGING
                .getNotificationId());
    }
}

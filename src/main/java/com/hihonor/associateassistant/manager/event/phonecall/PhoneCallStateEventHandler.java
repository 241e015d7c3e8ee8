/*
 * Turns call reports that arrive on the event bus as JSON strings into call-view updates, audio
 * routing messages, usage reports and notifications, and forwards call commands through
 * OnehopSdkAdapter. The two message enums bind message numbers to private methods: each constant
 * checks the handler and payload type, then calls one method on the handler. Precise call reports
 * are compared with the previous background, foreground and ringing states kept in three fields to
 * derive a transition code, so those fields may only be overwritten after the code is computed.
 * initialize() must run first: it sets the context and AudioManager used by the mute, ringer-mode
 * and release paths, and registers the ringer-mode receiver that release() unregisters.
 */
package com.hihonor.associateassistant.manager.event.phonecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.notification.NotificationUtil;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.HiLogAuthUtils;
import com.hihonor.associateassistant.utils.JsonUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PhoneCallReportEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base constructor receives every constant of both enums. The three call-state fields hold the
 * last precise triple reported, and each transition check reads them as the "before" side.
 */
public class PhoneCallStateEventHandler extends EventHandler implements EventHandlerInterface {
    private static final String LOG_TAG = "PhoneCallStateEventHandler";
    /**
     * Set in initialize(). setMicrophoneMute2, switchRingingMode, registerRingerReceiver and
     * release all need it set.
     */
    private Context context;
    /**
     * These three fields hold the previous precise states from the last
     * MSG_FLAG_PRECISE_CALL_STATE report. They start as NOT_VALID, which isCallActive counts as
     * active, and are reset to NOT_VALID after a transition code of 4.
     */
    private int backgroundCallState;
    private int foregroundCallState;
    private int ringingCallState;
    /**
     * Stays null when the service lookup in initialize() fails; switchRingingMode and the receiver
     * then only log.
     */
    private AudioManager audioManager;
    /**
     * True only while this handler has silenced the ringer for the game do-not-disturb case, so a
     * later content "2" command restores normal mode only if this handler did the silencing.
     */
    private boolean isRingerModeChangedByDnd = false;
    private BroadcastReceiver ringerModeReceiver;

    public PhoneCallStateEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        super(eventBusUtil, CommandEventType.values(), TriggerEventType.values());
        backgroundCallState = PreciseState.NOT_VALID.getValue();
        foregroundCallState = PreciseState.NOT_VALID.getValue();
        ringingCallState = PreciseState.NOT_VALID.getValue();

        // The receiver clears the flag once the ringer leaves silent mode by some other change, so
        // a later content "2" command will not force normal mode over it.
        ringerModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // audioManager is checked here because it stays null if initialize() could not
                // obtain it.
                if (intent == null || intent.getAction() == null || audioManager == null) {
                    AaLog.error(LOG_TAG, "intent ,intent.getAction() or mAudioManager is null");
                    return;
                }

                // The filter also delivers ACTION_CLOSE_SYSTEM_DIALOGS, which fails this check and
                // is ignored.
                if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                    // Clears the flag only when the mode is no longer silent, so the silent switch
                    // made by this handler does not clear it.
                    if (isRingerModeChangedByDnd && audioManager.getRingerMode()
                        != AudioManager.RINGER_MODE_SILENT) {
                        isRingerModeChangedByDnd = false;
                    }
                }
            }
        };
    }

    /**
     * Returns empty for a null message; otherwise the result is whatever JsonUtils.fromJson yields
     * for PhoneStateNotification.
     */
    private Optional<PhoneStateNotification> parsePhoneStateNotification(
            String message) {
        if (message == null) {
            AaLog.error(LOG_TAG, "receive message is null");
            return Optional.empty();
        }

        return JsonUtils
                .fromJson(message, PhoneStateNotification.class);
    }

    // Derives a transition code from the previous and the new precise call states; -1 when none matches.
    private int computePreciseState(int backgroundCallStateNew, int foregroundCallStateNew, int ringingCallStateNew) {
        // The checks run in a fixed order and the first match wins. For example, old (IDLE, IDLE,
        // INCOMING) to new (IDLE, ACTIVE, IDLE) is caught by isCallAnswered and gives -1, before
        // isCallHungUpFromActive, which would also match, can return 2.
        int preciseState;
        if (isCallAnswered(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew)) {
            // An answered incoming call gets the same -1 as no match, so reportCallBigData reports
            // nothing for it.
            preciseState = -1;
        } else if (isHangUpWhenBackgroundEnds(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew)) {
            // Example: old (HOLDING, ACTIVE, IDLE) to new (IDLE, ACTIVE, IDLE) is a background end
            // and gives 6.
            preciseState = 6;
        } else if (isHangUpWhenForegroundEnds(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew)) {
            // Example: old (IDLE, ACTIVE, IDLE) to new (IDLE, IDLE, IDLE) gives 7. The background
            // check failed first because an old IDLE background is not active.
            preciseState = 7;
        } else if (isRingingCallEnded(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew)) {
            // Example: old (IDLE, IDLE, INCOMING) to new (IDLE, IDLE, IDLE) gives 8.
            preciseState = 8;
        } else {
            // computeHoldingState returns only 2, 4 or -1, and its 2 and 4 pass straight through
            // as the code.
            int holdingState = computeHoldingState(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew);
            if (holdingState == 2) {
                preciseState = 2;
            } else if (holdingState == 4) {
                preciseState = 4;
            } else if (isDialingStarted(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew)) {
                // Dialing depends only on the new triple, so each repeated report of (IDLE,
                // DIALING, IDLE) yields 5 again.
                preciseState = 5;

            } else if (isCallHungUpFromActive(foregroundCallStateNew, ringingCallStateNew)) {
                // Reached only when the background or foreground also changed. With both
                // unchanged, isRingingCallEnded has already returned 8 for the same drop in the
                // ringing state.
                preciseState = 2;

            } else if (isUnholdTransition(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew)) {
                // Example: old (IDLE, ACTIVE, IDLE) to new (HOLDING, IDLE, IDLE) gives 9.
                // isHangUpWhenForegroundEnds did not fire because the background went from
                // inactive to active.
                preciseState = 9;
            } else if (isHeldCallResumed(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew)) {
                // Example: old (HOLDING, IDLE, IDLE) to new (IDLE, ACTIVE, IDLE) gives 10.
                preciseState = 10;
            } else {
                preciseState = -1;
            }
        }
        return preciseState;
    }

    /**
     * With headSetDevice 0, sends "PAD" only when displayId and virtualDisplayId are both 0 and
     * the state is not expanded, otherwise "PHONE". Values 1 or 3 send "PAD", 2 sends "PHONE", and
     * any other value only logs. Example: headSetDevice 0 with displayId 3 sends "PHONE".
     */
    private void routeAudioToDevice(int displayId, int headSetDevice, int virtualDisplayId) {
        AaLog.info(LOG_TAG, "displayId: {}, headSetDevice: {}", displayId, headSetDevice);
        if (headSetDevice == 0) {
            if (displayId == 0 &&
                    !PhoneStateManager.getInstance().isExpanded() &&
                    virtualDisplayId == 0) {
                AaLog.info(LOG_TAG, "no head set and offHook by phone");
                OnehopSdkAdapter.getInstance().sendCommonMessage("PAD", "");
            } else {
                AaLog.info(LOG_TAG, "no head set and offHook by pad");
                OnehopSdkAdapter.getInstance().sendCommonMessage("PHONE", "");
            }
        } else if (headSetDevice == 1 ||
                headSetDevice == 3) {
            AaLog.info(LOG_TAG, "phone connected to head set");
            OnehopSdkAdapter.getInstance().sendCommonMessage("PAD", "");
        } else if (headSetDevice == 2) {
            AaLog.info(LOG_TAG, "pad connected to head set");
            OnehopSdkAdapter.getInstance().sendCommonMessage("PHONE", "");
        } else {
            AaLog.error(LOG_TAG, "invalid head set device");
        }

        // Every branch reaches this line, an invalid headset value included, so the expanded flag
        // is cleared after each routing attempt.
        PhoneStateManager.getInstance().setExpanded(false);
    }

    /**
     * Looks up AudioManager again instead of using the field. It needs the context from
     * initialize() and does nothing if the service is not an AudioManager.
     */
    private void setMicrophoneMute2(boolean on) {
        String serviceAudio = Context.AUDIO_SERVICE;
        Object object = context.getSystemService(serviceAudio);
        if (object instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) object;
            audioManager.setMicrophoneMute(on);
        }
    }

    /**
     * An unparseable or null message does nothing. A parsed one always reaches the call view, and
     * the rest runs only while the keyguard is shown.
     */
    private void handlePhoneState(String message) {
        int state;
        Optional<PhoneStateNotification> phoneStateNotification = parsePhoneStateNotification(message);
        if (phoneStateNotification.isPresent()) {
            PhoneStateNotification notification = phoneStateNotification.get();
            state = notification.getState();
            AaLog.debug(LOG_TAG, "handlePhoneState: {}", state);

            // Sent before the keyguard check, so the call view is updated whether or not the
            // keyguard is shown.
            eventBusUtil.sendEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SHOW_TELEPHONE_CALLVIEW), notification));

            // Everything below, dismissing the VoIP ringing notification included, is skipped when
            // the keyguard is not shown.
            if (!PhoneStateManager.getInstance().isKeyguardShown()) {
                return;
            }

            try {
                // The raw message is parsed a second time for fields that are read here but not
                // through PhoneStateNotification. Each missing field defaults to 0.
                JSONObject system = new JSONObject(message);
                int displayId = system.optInt("mDisplayID", 0);
                int headSetDevice = system.optInt("mHeadSetDevice", 0);
                int virtualDisplayId = system.optInt("mVirtualDisplayId", 0);
                // For state 1 or 2 this sets dragging to the opposite of isSwitchToPad, and the
                // state-0 branch compares the two later.
                updateCallState(state);

                // State 2 routes call audio and reports the answer; a non-zero displayId counts as
                // answered by the pad.
                if (state == 2) {
                    routeAudioToDevice(displayId, headSetDevice, virtualDisplayId);
                    BigDataReportUtil.reportPhoneCallEvent(displayId != 0
                            ? PhoneCallReportEntry.CallEventEnum.ANSWER_BY_PAD
                            : PhoneCallReportEntry.CallEventEnum.ANSWER_BY_PHONE);
                }
                if (state == 0) {
                    // updateCallState leaves the two flags different, so they are equal here only
                    // if one changed since the last state 1 or 2. Before any such state, they are
                    // equal when isSwitchToPad is true, because initialize() sets dragging to
                    // true.
                    boolean isPhoneToPad = (PhoneStateManager.getInstance().isDragging() ==
                            AaNotificationManager.getInstance().isSwitchToPad());
                    // Sent only during a phone call; dragging true picks "PHONE", false picks
                    // "PAD".
                    if (isPhoneToPad && PhoneStateManager.getInstance().isPhoneCall()) {
                        String deviceType = PhoneStateManager.getInstance().isDragging() ? "PHONE" :
                                "PAD";
                        OnehopSdkAdapter.getInstance().sendCommonMessage(deviceType, "");
                    }
                }

                // Every call state handled under the keyguard clears the VoIP ringing
                // notification, even when the JSON fields were missing.
                dismissVoipRinging();
            } catch (JSONException exception) {
                AaLog.error(LOG_TAG, "handlePhoneState get JSONException");
            }
        }
    }

    /**
     * All three state fields are required. A missing or non-integer one makes getInt throw
     * JSONException, which is logged and leaves the stored states unchanged because
     * updatePreciseCallState has not run yet.
     */
    private void handlePreciseCallState(String message) {
        int backgroundCallStateNew;
        int foregroundCallStateNew;
        int ringingCallStateNew;
        try {
            JSONObject precisePhoneState = new JSONObject(message);
            backgroundCallStateNew = precisePhoneState.getInt("mBackgroundCallState");
            foregroundCallStateNew = precisePhoneState.getInt("mForegroundCallState");
            ringingCallStateNew = precisePhoneState.getInt("mRingingCallState");
            int displayId = precisePhoneState.optInt("mDisplayID", 0);
            int preciseState = updatePreciseCallState(backgroundCallStateNew,
                    foregroundCallStateNew, ringingCallStateNew);

            AaLog.info(LOG_TAG, "handlePreciseCallState: {}", preciseState);
            // Only codes 5 to 8 produce a usage report, yet every code, -1 included, is still sent
            // to the call view.
            reportCallBigData(displayId, preciseState);

            // The notification carries just the derived transition code, not the three raw states.
            PhoneStateNotification phoneState = new PhoneStateNotification();
            phoneState.setState(preciseState);
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SHOW_TELEPHONE_CALLVIEW), phoneState));
        } catch (JSONException exception) {
            AaLog.error(LOG_TAG, "handlePreciseCallState get JSONException");
        }
    }

    private void handleVoipStateChange(String message) {
        int actionType;
        try {
            JSONObject jsonObject = new JSONObject(message);
            AaLog.info(LOG_TAG, "handleVoipStateChange: {}", jsonObject);
            // A missing mVoIPState becomes 0, which handleVoipAction treats as an invalid action.
            actionType = jsonObject.optInt("mVoIPState", 0);
            handleVoipAction(actionType);
        } catch (JSONException exception) {
            AaLog.error(LOG_TAG, "handleVoipStateChange get JSONException");
        }
    }

    /**
     * This helper, answerAudioOnPhone and callByPhone each send a fixed argument pair through
     * sendResolutionChange and change no state here.
     */
    private void hangUpByPhone() {
        OnehopSdkAdapter.getInstance().sendResolutionChange(150, 0);
    }

    /**
     * The foreground went from active to inactive, the background kept the same active-or-inactive
     * status, and the ringing value is exactly unchanged.
     */
    private boolean isHangUpWhenForegroundEnds(int backgroundCallStateNew, int foregroundCallStateNew,
                                               int ringingCallStateNew) {
        boolean foregroundCallEndEvent = isCallActive(foregroundCallState) && !isCallActive(foregroundCallStateNew) &&
                isSameCallState(backgroundCallStateNew, backgroundCallState);
        return foregroundCallEndEvent
                && ringingCallStateNew == ringingCallState;
    }

    /**
     * Mirrors the foreground check: the background dropped from active to inactive, the foreground
     * kept its active-or-inactive status, and the ringing value is exactly unchanged.
     */
    private boolean isHangUpWhenBackgroundEnds(int backgroundCallStateNew, int foregroundCallStateNew,
                                               int ringingCallStateNew) {
        boolean backgroundCallEndEvent = isCallActive(backgroundCallState) && !isCallActive(backgroundCallStateNew) &&
                isSameCallState(foregroundCallStateNew, foregroundCallState);
        return backgroundCallEndEvent
                && ringingCallStateNew == ringingCallState;
    }

    /**
     * Unlike the two hang-up checks, background and foreground must equal their previous values
     * exactly, not just match in active status.
     */
    private boolean isRingingCallEnded(int backgroundCallStateNew, int foregroundCallStateNew,
                                       int ringingCallStateNew) {
        boolean ringingCallEndEvent = isCallActive(ringingCallState) && !isCallActive(ringingCallStateNew) &&
                backgroundCallStateNew == backgroundCallState &&
                foregroundCallStateNew == foregroundCallState;
        return ringingCallEndEvent;
    }

    /**
     * Matches new (HOLDING, IDLE, IDLE) after old (IDLE, ACTIVE, IDLE). The previous states are
     * only read when the new triple already matches.
     */
    private boolean isUnholdTransition(int bgState, int fgState, int ringingState) {
        boolean isUnholdTransition =
                bgState == PreciseState.HOLDING.getValue() &&
                        fgState == PreciseState.IDLE.getValue() &&
                        ringingState == PreciseState.IDLE.getValue();
        if (isUnholdTransition) {
            isUnholdTransition = isUnholdTransition &&
                    backgroundCallState == PreciseState.IDLE.getValue() &&
                    foregroundCallState == PreciseState.ACTIVE.getValue() &&
                    ringingCallState == PreciseState.IDLE.getValue();
        }
        return isUnholdTransition;
    }

    /**
     * Returns 2 for new (HOLDING, ACTIVE, IDLE) after old (HOLDING, IDLE, WAITING). Returns 4 when
     * background and foreground are active both before and after, with ringing IDLE both times,
     * and -1 otherwise. Example: old (HOLDING, ACTIVE, IDLE) to new (ACTIVE, HOLDING, IDLE) gives
     * 4.
     */
    private int computeHoldingState(int backgroundCallStateNew,
                                    int foregroundCallStateNew, int ringingCallStateNew) {

        boolean holdEvent = backgroundCallStateNew == PreciseState.HOLDING.getValue() &&
                foregroundCallStateNew == PreciseState.ACTIVE.getValue() &&
                ringingCallStateNew == PreciseState.IDLE.getValue();
        if (holdEvent) {
            holdEvent = holdEvent &&
                    backgroundCallState == PreciseState.HOLDING.getValue() &&
                    foregroundCallState == PreciseState.IDLE.getValue() &&
                    ringingCallState == PreciseState.WAITING.getValue();
            if (holdEvent) {
                return 2;
            }
        }
        // Any state but IDLE and DISCONNECTING counts as active, so DISCONNECTED or NOT_VALID
        // values in either call slot also satisfy this check.
        boolean unholdEvent = isCallActive(backgroundCallStateNew) && isCallActive(foregroundCallStateNew) &&
                ringingCallStateNew == PreciseState.IDLE.getValue();

        if (unholdEvent) {
            unholdEvent = unholdEvent && isCallActive(backgroundCallState) &&
                    isCallActive(foregroundCallState) &&
                    ringingCallState == PreciseState.IDLE.getValue();
        }

        if (unholdEvent) {
            return 4;
        }

        return -1;
    }

    /**
     * Everything except IDLE and DISCONNECTING counts as active, including NOT_VALID,
     * DISCONNECTED, HOLDING and the ringing states.
     */
    private boolean isCallActive(int state) {
        return state != PreciseState.IDLE.getValue() && state != PreciseState.DISCONNECTING.getValue();
    }

    /**
     * True when both are active or both are inactive; the exact values may differ, so HOLDING and
     * ACTIVE count as the same.
     */
    private boolean isSameCallState(int callState1, int callState2) {
        return (isCallActive(callState1) && isCallActive(callState2)) ||
                (!isCallActive(callState1) && !isCallActive(callState2));
    }

    /**
     * Matches only the move from old (IDLE, IDLE, INCOMING) to new (IDLE, ACTIVE, IDLE); an
     * incoming call answered while another call was held does not match.
     */
    private boolean isCallAnswered(int bgState, int fgState, int ringingState) {
        boolean callAnswered = bgState == PreciseState.IDLE.getValue() && fgState == PreciseState.ACTIVE.getValue()
                && ringingState == PreciseState.IDLE.getValue();
        if (callAnswered) {
            return callAnswered && backgroundCallState == PreciseState.IDLE.getValue() &&
                    foregroundCallState == PreciseState.IDLE.getValue() &&
                    ringingCallState == PreciseState.INCOMING.getValue();
        }
        return false;
    }

    private void answerAudioOnPhone() {
        OnehopSdkAdapter.getInstance().sendResolutionChange(151, 1);
    }

    private void callByPhone() {
        OnehopSdkAdapter.getInstance().sendResolutionChange(151, 0);
    }

    /**
     * Ignores the previous states entirely.
     */
    private boolean isDialingStarted(int bgState, int fgState, int ringingState) {
        return bgState == PreciseState.IDLE.getValue() && fgState == PreciseState.DIALING.getValue()
                && ringingState == PreciseState.IDLE.getValue();
    }

    /**
     * Needs a previous ringing state of INCOMING or WAITING that is now IDLE, with an ACTIVE
     * foreground and neither previous call slot DISCONNECTING.
     */
    private boolean isCallHungUpFromActive(int fgState, int ringingState) {
        boolean isCallTerminated = false;
        boolean hangUpFromActive = fgState == PreciseState.ACTIVE.getValue() &&
                ringingState == PreciseState.IDLE.getValue() &&
                (ringingCallState == PreciseState.INCOMING.getValue() ||
                        ringingCallState == PreciseState.WAITING.getValue());
        if (hangUpFromActive) {
            hangUpFromActive = hangUpFromActive &&
                    backgroundCallState != PreciseState.DISCONNECTING.getValue() &&
                    foregroundCallState != PreciseState.DISCONNECTING.getValue();
            isCallTerminated = hangUpFromActive;
        }
        return isCallTerminated;
    }

    /**
     * displayId 0 counts as the phone and any other value as the pad. Codes 5, 6, 7 and 8 are
     * reported, and every other code is only logged.
     */
    private void reportCallBigData(int displayId, int callState) {
        boolean isCallFromPad = (displayId != 0);
        if (callState == 5) {
            PhoneCallReportEntry.CallEventEnum event = isCallFromPad ?
                    PhoneCallReportEntry.CallEventEnum.CALL_OUT_BY_PAD
                    : PhoneCallReportEntry.CallEventEnum.CALL_OUT_BY_PHONE;
            BigDataReportUtil.reportPhoneCallEvent(event);
        } else if (callState == 6 ||
                callState == 7 ||
                callState == 8) {
            PhoneCallReportEntry.CallEventEnum event = isCallFromPad ?
                    PhoneCallReportEntry.CallEventEnum.HANG_UP_BY_PAD
                    : PhoneCallReportEntry.CallEventEnum.HANG_UP_BY_PHONE;
            BigDataReportUtil.reportPhoneCallEvent(event);
        } else {
            AaLog.debug(LOG_TAG, "not need callBigDataReport callState : {}", callState);
        }
    }

    /**
     * Matches old (HOLDING, IDLE, IDLE) to new (IDLE, ACTIVE, IDLE), where a held call becomes the
     * only active one.
     */
    private boolean isHeldCallResumed(int bgStateNew, int fgStateNew, int ringingStateNew) {
        boolean heldCallResumed = bgStateNew == PreciseState.IDLE.getValue() &&
                fgStateNew == PreciseState.ACTIVE.getValue() &&
                ringingStateNew == PreciseState.IDLE.getValue();
        if (heldCallResumed) {
            heldCallResumed = heldCallResumed &&
                    backgroundCallState == PreciseState.HOLDING.getValue() &&
                    foregroundCallState == PreciseState.IDLE.getValue() &&
                    ringingCallState == PreciseState.IDLE.getValue();
        }
        return heldCallResumed;
    }

    /**
     * Acts only while the keyguard is locked; otherwise every action, unknown ones included, is
     * dropped without logging.
     */
    private void handleVoipAction(int actionType) {
        if (!Environment.isKeyguardLocked()) {
            return;
        }
        switch (actionType) {
            case 1:
                dismissVoipRinging();
                break;
            case 2:
                // The handoff notification is shown only while the ringing notification is still
                // active, so a handoff after the ringing was dismissed does nothing.
                if (NotificationUtil.getActiveNotificationIds()
                        .contains(NotificationEnum.NOTIFICATION_VOIP_RINGING.getNotificationId())) {
                    AaNotificationManager.getInstance()
                            .notifyNotification(NotificationEnum.NOTIFICATION_VOIP_HANDOFF.getCode());
                }
                break;
            case 3:
                Environment.wakeLockScreen(0L, "AssociateAssistant:mVoipCall");
                AaNotificationManager.getInstance()
                        .notifyNotification(NotificationEnum.NOTIFICATION_VOIP_RINGING.getCode());
                break;
            default:
                AaLog.info(LOG_TAG, "invalid actionType: {}", actionType);
                break;
        }
    }

    private void dismissVoipRinging() {
        AaNotificationManager.getInstance().cancelNotification(
                NotificationEnum.NOTIFICATION_VOIP_RINGING.getNotificationId());
    }

    /**
     * Only states 1 and 2 change the dragging flag, setting it to the opposite of isSwitchToPad;
     * any other state leaves it as it was.
     */
    private void updateCallState(int state) {
        if (state == 2
                || state == 1) {
            if (AaNotificationManager.getInstance().isSwitchToPad()) {
                PhoneStateManager.getInstance().setDragging(false);
            } else {
                PhoneStateManager.getInstance().setDragging(true);
            }
        }
    }

    /**
     * The code is computed before the fields are overwritten, because every predicate reads the
     * fields as the previous states; reversing the order would compare the new triple with itself.
     */
    private int updatePreciseCallState(int backgroundCallStateNew, int foregroundCallStateNew, int ringingCallStateNew) {
        int preciseState = computePreciseState(backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew);
        AaLog.debug(LOG_TAG, "preciseState:{}, backgroundCallState:{}, foregroundCallState:{}, ringingCallState:{}",
                preciseState, backgroundCallStateNew, foregroundCallStateNew, ringingCallStateNew);

        backgroundCallState = backgroundCallStateNew;
        foregroundCallState = foregroundCallStateNew;
        ringingCallState = ringingCallStateNew;
        // After code 4 the stored states become NOT_VALID, so an identical follow-up report cannot
        // give 4 again, since that check needs a previous ringing state of IDLE.
        if (preciseState == 4) {
            backgroundCallState = PreciseState.NOT_VALID.getValue();
            foregroundCallState = PreciseState.NOT_VALID.getValue();
            ringingCallState = PreciseState.NOT_VALID.getValue();
        }
        return preciseState;
    }

    /**
     * The receiver is registered as exported and also gets ACTION_CLOSE_SYSTEM_DIALOGS, which
     * onReceive ignores. release() is where it is unregistered.
     */
    private void registerRingerReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        context.registerReceiver(ringerModeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Passes the payload string unchanged as a projection request.
     */
    private void sendMicMuteInPhone(String muteDevice) {
        OnehopSdkAdapter.getInstance().sendProjectionRequest(muteDevice);
    }

    /**
     * Content "0" silences the ringer only when game_dnd_mode is 1, the ringer is NORMAL and
     * StateManager reports hovering. Content "2" restores NORMAL only if this handler did the
     * silencing, and any other case is just logged.
     */
    private void switchRingingMode(String content) {
        if (audioManager == null) {
            AaLog.error(LOG_TAG, "mAudioManager is null");
        } else {
            int enableDoNotDisturbMode =
                    Settings.Secure.getInt(context.getContentResolver(), "game_dnd_mode", 0);
            if (String.valueOf(0).equals(content)
                    && enableDoNotDisturbMode == 1
                    && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                    && StateManager.getInstance().isHovering()) {
                setRingerModeReflect(AudioManager.RINGER_MODE_SILENT);
                isRingerModeChangedByDnd = true;
            } else if (String.valueOf(2).equals(content) && isRingerModeChangedByDnd) {
                // The flag is cleared before NORMAL is restored, so the ringer-mode broadcast that
                // follows finds nothing left to clear.
                isRingerModeChangedByDnd = false;
                setRingerModeReflect(AudioManager.RINGER_MODE_NORMAL);
            } else {
                AaLog.info(LOG_TAG, "content :{},mIsChangeMode {}", content, isRingerModeChangedByDnd);
            }
        }
    }

    // setRingerModeInternal is a hidden AudioManager API, so it is called through reflection.
    private void setRingerModeReflect(int ringerMode) {
        // Every reflection failure is logged and swallowed, so the ringer mode simply stays as it
        // was.
        try {
            Method method = AudioManager.class.getMethod("setRingerModeInternal", int.class);
            method.invoke(audioManager, ringerMode);
        } catch (NoSuchMethodException e) {
            AaLog.error(LOG_TAG, "setRingerMode get NoSuchMethodException:setRingerModeInternal");
        } catch (IllegalAccessException e) {
            AaLog.error(LOG_TAG, "setRingerMode get IllegalAccessException: invoke input type error");
        } catch (IllegalArgumentException e) {
            AaLog.error(LOG_TAG, "setRingerMode get IllegalArgumentException:invoke parameter type error");
        } catch (InvocationTargetException e) {
            AaLog.error(LOG_TAG, "setRingerMode get InvocationTargetException");
        }
    }

    /**
     * Needs the context and the registration made in initialize(); this is the only place the
     * receiver is unregistered.
     */
    @Override
    public void release() {
        context.unregisterReceiver(ringerModeReceiver);
    }

    /**
     * Must run before any event is handled. It also sets dragging to true, which is the value
     * handlePhoneState compares with isSwitchToPad until a state 1 or 2 arrives.
     */
    @Override
    public void initialize() {
        context = Environment.getContext();

        String serviceAudio = Context.AUDIO_SERVICE;
        Object object = context.getSystemService(serviceAudio);
        if (object instanceof AudioManager) {
            audioManager = (AudioManager) object;
        } else {
            AaLog.error(LOG_TAG, "get audioManager fail!");
        }

        PhoneStateManager.getInstance().setDragging(true);
        registerRingerReceiver();
    }

    /**
     * Delegates to the base dispatcher, which was given every CommandEventType and
     * TriggerEventType constant in the constructor.
     */
    @Override
    public boolean handleEvent(AaEvent event) {
        return super.dispatchEvent(event);
    }

    /**
     * Bridges the base processor to the typed handleEvent below; for a handler of any other class
     * it returns false without processing.
     */
    private interface EventProcess extends EventHandler.EventProcessor {
        @Override
        default boolean process(EventHandler thisEvent, AaEvent event) {
            if (thisEvent instanceof PhoneCallStateEventHandler) {
                return handleEvent((PhoneCallStateEventHandler) thisEvent, event);
            }
            return false;
        }

        boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event);
    }

    /**
     * Command messages 1 to 6. Each constant returns false when the handler is null or the payload
     * has the wrong type, and true once it has called the handler, whatever that call did.
     */
    public enum CommandEventType implements EventHandler.CommandMessage, EventProcess {
        MSG_FLAG_HAND_UP_BY_PHONE(1) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                if (eventHandler != null) {
                    eventHandler.hangUpByPhone();
                    return true;
                }
                return false;
            }
        },

        MSG_FLAG_CALL_BY_PHONE(2) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                if (eventHandler != null) {
                    eventHandler.callByPhone();
                    return true;
                }
                return false;
            }
        },

        MSG_FLAG_SWITCH_RINGING_MODE(3) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                // The payload string is the content code that switchRingingMode compares with "0"
                // and "2".
                if (eventHandler != null && event != null && event.getPayload() instanceof String) {
                    eventHandler.switchRingingMode((String) event.getPayload());
                    return true;
                }
                return false;
            }
        },

        MSG_FLAG_MUTE_MIC(4) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                // The Boolean payload becomes the mute flag passed to
                // AudioManager.setMicrophoneMute.
                if (eventHandler != null && event != null && event.getPayload() instanceof Boolean) {
                    eventHandler.setMicrophoneMute2((Boolean) event.getPayload());
                    return true;
                }
                return false;
            }
        },

        MSG_FLAG_ANSWER_AUDIO_PHONE(5) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                if (eventHandler != null) {
                    eventHandler.answerAudioOnPhone();
                    return true;
                }
                return false;
            }
        },

        MSG_FLAG_MUTE_MIC_IN_PHONE(6) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                if (eventHandler != null && event != null && event.getPayload() instanceof String) {
                    eventHandler.sendMicMuteInPhone((String) event.getPayload());
                    return true;
                }
                return false;
            }
        };

        /**
         * The message number returned by getMessageType; these numbers overlap with
         * TriggerEventType, which also starts at 1.
         */
        private int type;

        CommandEventType(int msgType) {
            type = msgType;
        }

        @Override
        public int getMessageType() {
            return type;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_PHONE_STATE_INFO.getId();
        }

    }

    /**
     * Trigger messages carry a JSON string payload; a null or non-string payload returns false
     * without parsing.
     */
    public enum TriggerEventType implements EventHandler.TriggerMessage, EventProcess {
        MSG_FLAG_UPDATE_PHONE_CALL_STATE(1) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                if (eventHandler != null && event != null && event.getPayload() instanceof String) {
                    HiLogAuthUtils.printAuthLog("PhoneCallStateEventHandler.handlePhoneState", "读取电话本数据...");
                    eventHandler.handlePhoneState((String) event.getPayload());
                    return true;
                }
                return false;
            }
        },

        /**
         * The payload needs mBackgroundCallState, mForegroundCallState and mRingingCallState, with
         * mDisplayID optional.
         */
        MSG_FLAG_PRECISE_CALL_STATE(2) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                if (eventHandler != null && event != null && event.getPayload() instanceof String) {
                    eventHandler.handlePreciseCallState((String) event.getPayload());
                    return true;
                }
                return false;
            }
        },

        /**
         * The payload's mVoIPState value selects the action: 1 dismisses the ringing notification,
         * 2 shows the handoff notification and 3 wakes the screen and rings.
         */
        MSG_FLAG_VOIP_STATE_CHANGE(3) {
            @Override
            public boolean handleEvent(PhoneCallStateEventHandler eventHandler, AaEvent event) {
                if (eventHandler != null && event != null && event.getPayload() instanceof String) {
                    eventHandler.handleVoipStateChange((String) event.getPayload());
                    return true;
                }
                return false;
            }
        };

        private int type;

        TriggerEventType(int msgType) {
            type = msgType;
        }

        @Override
        public int getMessageType() {
            return type;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_PHONE_STATE_INFO.getId();
        }
    }

    /**
     * Integer codes for one call slot, compared with the values in the precise-state JSON.
     * NOT_VALID is only used here as the starting and reset value of the stored states.
     */
    public enum PreciseState {
        NOT_VALID(-1),
        IDLE(0),
        ACTIVE(1),
        HOLDING(2),
        DIALING(3),
        ALERTING(4),
        INCOMING(5),
        WAITING(6),
        DISCONNECTED(7),
        DISCONNECTING(8);

        private int value;

        PreciseState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

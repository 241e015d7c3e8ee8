package com.hihonor.associateassistant.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.view.CallLockActivity;
import com.hihonor.associateassistant.view.TelephoneCallView;

/**
 * The phone call view of the activity UI: the call overlay (TelephoneCallView) while the pad is
 * unlocked, the call lock screen (CallLockActivity) while it is locked. Its UI messages go to the
 * activity manager's UI handler, like those of the call lock screen.
 */
public class CallViewManager {
    private static final String TAG = "CallViewManager";

    private final ManagerMsgSender msgSender = AaActivityManager.getInstance().getMsgSender();

    private TelephoneCallView telephoneCallView;

    /**
     * Whether the call view is shown, set when the call sound moves to or from the phone.
     */
    private boolean callViewShown;

    private CallViewManager() {
    }

    private static class LazyHolder {
        private static final CallViewManager INSTANCE = new CallViewManager();
    }

    public static CallViewManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 注册EventBus句柄
     *
     * @param eventBusUtil EventBusUtil
     */
    public void registerEventBusHandler(EventBusManager.EventBusUtil eventBusUtil) {
        if (eventBusUtil == null) {
            AaLog.error(TAG, "registerEventBusHandler util null!");
            return;
        }
        msgSender.setEventBusUtil(eventBusUtil);
    }

    private TelephoneCallView getCallView() {
        if (telephoneCallView == null) {
            telephoneCallView = new TelephoneCallView(Environment.getContext());
            telephoneCallView.init(msgSender);
        }
        return telephoneCallView;
    }

    /**
     * Shows a call state: on the call lock screen while the pad is locked, else on the call view.
     * State -1 shows nothing.
     *
     * @param phoneStateNotification the call state
     */
    public void showCallView(PhoneStateNotification phoneStateNotification) {
        if (phoneStateNotification == null) {
            AaLog.error(TAG, "phoneStateNotification is null");
            return;
        }
        if (phoneStateNotification.getState() == -1) {
            return;
        }
        if (Environment.isKeyguardLocked()) {
            showCallLock(phoneStateNotification);
            return;
        }
        getCallView().onCallStateChanged(phoneStateNotification, callViewShown);
    }

    private void showCallLock(PhoneStateNotification phoneStateNotification) {
        Context context = Environment.getContext();
        Intent intent = new Intent(context, CallLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CallLockInformation", phoneStateNotification);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AaLog.error(TAG, "CallLockActivity is not found");
        }
    }

    /**
     * Shows or hides the call view.
     *
     * @param isShown whether the call view is shown
     */
    public void setCallViewShown(Boolean isShown) {
        callViewShown = isShown;
        if (telephoneCallView != null) {
            telephoneCallView.showCallView(callViewShown);
        }
    }

    /**
     * Rebuilds the call view from the call stack.
     */
    public void refreshCallView() {
        if (telephoneCallView == null) {
            AaLog.debug(TAG, "call view is null in refreshCallView");
            return;
        }
        telephoneCallView.setIsNeededToInitCallView(true);
        telephoneCallView.showCallView(callViewShown);
    }

    /**
     * Shows the call view again, rebuilt, after the call lock screen is left; nothing shows without
     * a call.
     */
    public void resumeCallView() {
        if (telephoneCallView == null) {
            AaLog.debug(TAG, "call view is null in resumeCallView");
            return;
        }
        telephoneCallView.setIsNeededToInitCallView(true);
        telephoneCallView.showCallView(true);
    }

    /**
     * Ends the call on the call view and removes it.
     */
    public void destroyCallView() {
        if (telephoneCallView == null) {
            AaLog.debug(TAG, "call view is null in destroyCallView");
            return;
        }
        telephoneCallView.resetCallState();
    }

    /**
     * Applies the mute state ("1" muted) the phone reports.
     *
     * @param muteType the mute type
     */
    public void setMuteType(String muteType) {
        if (telephoneCallView != null) {
            telephoneCallView.applyMuteType(muteType);
        }
    }

    /**
     * Ends the call view and releases it when the app exits.
     */
    public void exitCallView() {
        if (telephoneCallView == null) {
            return;
        }
        telephoneCallView.resetCallState();
        telephoneCallView.release();
        telephoneCallView = null;
        callViewShown = false;
    }
}

/*
 * Handles intents that carry a command for the PC–pad assist service. It reads cmd, cmdReason,
 * remotePairState and related flags via SafetyIntentUtils and records them in SdkEnvironment,
 * PcStateManager and Environment, then dispatches by ProcessCmd. START sets the SDK mode, may
 * clear basic-mode state, sets state 6, starts PcPadAssistService in the foreground and stores
 * session details on OnehopSdkAdapter. STOP reports the disconnect, stops the service and
 * broadcasts state 2.
 */
package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeEntry;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.pcactivity.PcStateManager;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.ProcessCmd;
import com.hihonor.onehopassistantsdk.model.StartReason;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.utils.EnumUtil;

import java.util.Optional;

public class ShowPcExtScreenHandler extends BaseIntentHandler {
    private static final String TAG = ShowPcExtScreenHandler.class.getSimpleName();

    /**
     * Each constructed instance registers itself with the EventBus singleton.
     */
    public ShowPcExtScreenHandler() {
        EventBus.getInstance().register(this);
    }

    @Override
    public void handle(Intent intent, Activity activity) {
        if (intent == null || activity == null) {
            AaLog.error(TAG, "Intent is null or activity is null!");
            return;
        }

        // Connection info and the other flag are reset for every intent, so values from an earlier
        // session do not linger. Only cmd 0 with a non-empty winSessionName sets them again.
        SdkEnvironment.getInstance().setConnectionInfo("");
        SdkEnvironment.getInstance().setOtherFlag(false);
        int cmdIntValue = SafetyIntentUtils.getSafeIntExtra(intent, "cmd", -1);
        int cmdReason = SafetyIntentUtils.getSafeIntExtra(intent, "cmdReason", -1);
        int remotePairState = SafetyIntentUtils.getSafeIntExtra(intent, "remotePairState", -1);
        // A cmdReason with no matching StartReason id leaves PcStateManager's earlier start reason
        // unchanged.
        Optional<StartReason> startReasonOptional = EnumUtil.findById(StartReason.class, cmdReason);
        startReasonOptional.ifPresent(startReason -> {
            PcStateManager.getInstance().setStartReason(startReasonOptional.get());
        });
        // -1 is the default for a missing cmd. By this point the SdkEnvironment reset and start
        // reason have already been applied.
        if (cmdIntValue == -1) {
            AaLog.error(TAG, "command from onehop is invalid!");
            return;
        }

        boolean isUseMagicLink = SafetyIntentUtils.getSafeBooleanExtra(intent,
                "isusingmagiclink", false);
        AaLog.info(TAG, "isUseMagicLink: " + isUseMagicLink);
        SdkEnvironment.getInstance().setExtraFlag(isUseMagicLink);

        boolean isFloatWindowShown = SafetyIntentUtils.getSafeBooleanExtra(intent,
                "issupportmodeswitchonbar", false);
        Environment.setFloatWindowShown(isFloatWindowShown);
        AaLog.info(TAG, "isSupportModeSwitch:" + Environment.isFloatWindowShown());
        Optional<ProcessCmd> processCmdOptional = EnumUtil.findById(ProcessCmd.class, cmdIntValue);

        // The mode stays PC_PAD_UNKNOWN unless cmd is 0 and winSessionName is non-empty. In that
        // case a mode extra equal to PC_PAD_MIRROR's id gives mirror, and any other value,
        // including the missing default -1, gives extend.
        AssistMode assistMode = AssistMode.PC_PAD_UNKNOWN;
        String winSessionName = SafetyIntentUtils.getSafeStringExtra(intent,
                "winSessionName");
        AaLog.info(TAG, "winSessionName:" + winSessionName);
        if (cmdIntValue == 0 && !TextUtils.isEmpty(winSessionName)) {
            SdkEnvironment.getInstance().setConnectionInfo(winSessionName);
            SdkEnvironment.getInstance().setOtherFlag(true);
            int assistModeIntValue = SafetyIntentUtils.getSafeIntExtra(intent,
                    "mode", -1);
            if (assistModeIntValue == AssistMode.PC_PAD_MIRROR.getId()) {
                assistMode = AssistMode.PC_PAD_MIRROR;
            } else {
                assistMode = AssistMode.PC_PAD_EXTEND;
            }
        }
        final AssistMode finalAssistMode = assistMode;
        // A cmd value with no matching ProcessCmd is dropped without dispatching.
        processCmdOptional.ifPresent(processCmd ->
            dispatchCommand(processCmdOptional, finalAssistMode, isUseMagicLink, cmdReason,
                    intent, activity, cmdIntValue, remotePairState, processCmd));
    }

    /**
     * START always sets the current mode. It clears basic-mode state only for a normal start
     * reason without magic link, and then starts the service. STOP reports, stops the service and
     * returns; any other command does nothing.
     */
    private void dispatchCommand(Optional<ProcessCmd> processCmdOptional, AssistMode assistMode,
            boolean isUseMagicLink, int cmdReason, Intent intent, Activity activity, int cmdIntValue,
            int remotePairState, ProcessCmd processCmd) {
        AaLog.info(TAG, "command: {}", processCmdOptional.get().toString());
        switch (processCmd) {
            case START:
                SdkEnvironment.getInstance().setCurrentMode(assistMode);
                if (isUseMagicLink || cmdReason != StartReason.NORMAL.getId()) {
                    break;
                }
                AaLog.info(TAG, "Doing basic mode state clear when start service");
                BasicModeEntry.getInstance().clear();
                break;
            case STOP:
                BigDataReportUtil.endPcPadDisconnectReport(
                        PcPadDisconnectReportEntry.DisconnectCauseEnum.ONEHOP_EXIT);
                stopPcPadService(activity, cmdIntValue);
                return;
            default:
                return;
        }
        handleStartService(intent, activity, cmdIntValue, cmdReason, remotePairState);
    }

    /**
     * State 6 is set before the service is started. If a BadParcelableException is thrown while
     * reading extras, the remaining values keep their defaults of false, false, -1 and "". The
     * trigger type is read outside the try block.
     */
    private void handleStartService(Intent intent, Activity activity, int cmdIntValue, int cmdReason,
            int remotePairState) {
        AaLog.info(TAG, "handleStartService.");
        StateManager.getInstance().setState(6);
        startPcPadService(activity, cmdIntValue, cmdReason, remotePairState);
        boolean isUsingMagicLink = false;
        boolean isBasicMode = false;
        int accountType = -1;
        String name = "";
        try {
            isUsingMagicLink = SafetyIntentUtils.getSafeBooleanExtra(intent,
                    "isusingmagiclink", false);
            isBasicMode = SafetyIntentUtils.getSafeBooleanExtra(intent, "connectType",
                    false);
            accountType = SafetyIntentUtils.getSafeIntExtra(intent, "accountType", -1);
            name = SafetyIntentUtils.getSafeStringExtra(intent, "btname");
        } catch (BadParcelableException error) {
            AaLog.error(TAG, "getEtra error!");
        }
        BigDataReportUtil.startPcPadConnectReport(isBasicMode, accountType,
                SafetyIntentUtils.getSafeIntExtra(intent, "cmd_trigger_type", -1), isUsingMagicLink);
        OnehopSdkAdapter.getInstance().setWinSessionName(name);
        OnehopSdkAdapter.getInstance().setBasicMode(isBasicMode);
    }

    /**
     * Passes cmd, cmdReason and remotePairState to the service; the extras class loader is set to
     * this class's loader.
     */
    void startPcPadService(Activity activity, int cmdIntValue, int cmdReason, int remotePairState) {
        AaLog.info(TAG, "Going to start service.");
        Intent intent = new Intent(activity.getApplicationContext(), PcPadAssistService.class);
        intent.setExtrasClassLoader(getClass().getClassLoader());
        intent.putExtra("cmd", cmdIntValue);
        intent.putExtra("cmdReason", cmdReason);
        intent.putExtra("remotePairState", remotePairState);
        activity.startForegroundService(intent);
    }

    /**
     * After the service is stopped, state 2 is broadcast through StateManager.
     */
    void stopPcPadService(Activity activity, int cmdIntValue) {
        AaLog.info(TAG, "Going to stop service.");
        Intent intent = new Intent(activity.getApplicationContext(), PcPadAssistService.class);
        intent.setExtrasClassLoader(getClass().getClassLoader());
        intent.putExtra("cmd", cmdIntValue);
        activity.stopService(intent);
        StateManager.getInstance().broadcastState(2);
    }
}

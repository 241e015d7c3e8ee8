/*
 * Turns SDK events into report entries and queues each one, tagged with an event code, on a single
 * shared Android Handler for asynchronous delivery. Some reports are one-shot: an entry is built,
 * filled and posted in one call. Others span a session held in static fields. A create or start
 * call opens the entry and stamps a start time, setters add details, and an end call computes
 * elapsed time and posts the entry, which is then cleared, replaced with a blank one or kept for
 * reuse. The connect flow opens the disconnect and phone-pad reports, and the PC-pad connect flow
 * opens the PC-pad disconnect report. With a null handler nothing is posted, but session state
 * still changes.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import android.os.Handler;
import android.text.TextUtils;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReporter.EventEnum;
import com.hihonor.onehopassistantsdk.bdreport.ConnectReportEntry.ConnectTypeEnum;
import com.hihonor.onehopassistantsdk.bdreport.DisconnectReportEntry.DisconnectCauseEnum;
import com.hihonor.onehopassistantsdk.bdreport.InputTypeReportEntry.InputTypeEventEnum;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry.ActionEnum;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry.ActionTypeEnum;
import com.hihonor.onehopassistantsdk.bdreport.TrustSelectReportEntry.BusinessTypeEnum;
import com.hihonor.onehopassistantsdk.bdreport.TrustSelectReportEntry.TrustChoiceEnum;
import com.hihonor.onehopassistantsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every report path ends in handler.obtainMessage(code, entry).sendToTarget(), so the entry object
 * is read later on the handler's thread, not during the call that posts it.
 */
public class BigDataReportUtil {
    private static final String TAG = "BigDataReportUtil";

    /**
     * The voice switch, control key, mouse crossing and PC graphics tablet entries are created on
     * first use and then reused: each call overwrites their fields and posts the same instance
     * again.
     */
    private static VoiceSwitchReportEntry voiceSwitchReportEntry;

    /**
     * Created by startDisconnectReport once a connect succeeds, and posted then set to null by
     * reportDisconnect.
     */
    private static DisconnectReportEntry disconnectReportEntry;

    /**
     * Created by createConnectReport and filled over the connect and display steps. Once
     * reportConnectResult posts it, a blank instance takes its place.
     */
    private static ConnectReportEntry connectReportEntry;

    /**
     * Created by createPhonePadConnectReport and set to null after
     * reportPhonePadConnectEntranceType posts it. Until the next create, its setters log a warning
     * and do nothing.
     */
    private static PhonePadConnectReportEntry phonePadConnectReportEntry;

    /**
     * Live only between createRemoteUnlockReport and endUnlockRemoteReport.
     */
    private static RemoteUnlockReportEntry remoteUnlockReportEntry;

    private static ControlKeyReportEntry controlKeyReportEntry;

    private static MouseCrossingEntry mouseCrossingEntry;

    /**
     * Created lazily by startPcPadConnectReport and never cleared here, so later sessions reuse
     * and overwrite the same instance.
     */
    private static PcPadConnectReportEntry pcPadConnectReportEntry;

    /**
     * Shares its start time and start mode with the PC-pad connect entry. It is created in
     * startPcPadConnectReport and never cleared here.
     */
    private static PcPadDisconnectReportEntry pcPadDisconnectReportEntry;

    private static PcGraphicsTabletControlKeyReportEntry pcGraphicsTabletControlKeyReportEntry;

    private static PcGraphicsTabletEntranceTypeReportEntry pcGraphicsTabletEntranceTypeReportEntry;

    private static PcGraphicsTabletUseDataReportEntry pcGraphicsTabletUseDataReportEntry;

    /**
     * Read once at class initialization and never reassigned. If BigDataReporter has no handler at
     * that moment, every later report from this class is dropped.
     */
    private static Handler handler = BigDataReporter.getHandler();

    /**
     * One-shot suppression flag for reportWifiChannelInvalid; false means the next unchanged
     * report is skipped.
     */
    private static boolean wifiChannelInvalidSendable = true;

    /**
     * Static-only helper; it cannot be instantiated.
     */
    private BigDataReportUtil() {
    }

    /**
     * The crossing type is written to the shared entry only when a handler exists, so the entry's
     * field stays stale otherwise.
     */
    public static void reportMouseCrossing(String mouseCrossingType) {
        if (mouseCrossingEntry == null) {
            mouseCrossingEntry = new MouseCrossingEntry();
        }
        if (handler != null) {
            mouseCrossingEntry.setMouseCrossingType(mouseCrossingType);
            handler.obtainMessage(EventEnum.EVENT_MOUSE_KEYBOARD_CROSSING.getCode(), mouseCrossingEntry)
                    .sendToTarget();
        }
    }

    /**
     * Posts the caller's entry as is; a null entry is logged and dropped.
     */
    public static void reportNotification(NotificationReportEntry notificationReportEntry) {
        if (notificationReportEntry == null) {
            OhLog.logWarning(TAG, "notificationReportEntry is null");
            return;
        }
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_NOTIFICATION.getCode(), notificationReportEntry).sendToTarget();
        }
    }

    /**
     * Parses a JSON string in which missing fields fall back to optString's empty string and a
     * display id of 0. The dedup key joins package name and display id with no separator, so
     * package "a.b" on display 12 gives "a.b12". Each pair is posted at most once while its key
     * stays in OsdAppUseDataReportEntry.getAppUseData(). Malformed JSON is logged and nothing else
     * happens.
     */
    public static synchronized void reportOsdAppUseData(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String appUseDataPackageName = jsonObject.optString("appUseDataPackageName");
            int displayId = jsonObject.optInt("appUseDataDisplayId", 0);
            String displayIdAndPackageName = appUseDataPackageName + displayId;
            OhLog.logInfo(TAG, "app switch. sendOsdAppUseDataReport, packageName: "
                    + normalizeBrandName(appUseDataPackageName) + ", displayId: " + displayId);
            // Runs for every parsed message, including duplicates that are not posted.
            Utils.setStoredValue(displayId);

            if (!OsdAppUseDataReportEntry.getAppUseData().contains(displayIdAndPackageName)) {
                if (handler != null) {
                    OsdAppUseDataReportEntry reportEntry = new OsdAppUseDataReportEntry();
                    reportEntry.setPackageName(appUseDataPackageName);
                    reportEntry.setDisplayId(displayId);
                    handler.obtainMessage(EventEnum.EVENT_OSD_APP_USE_DATA.getCode(), reportEntry).sendToTarget();
                    // The key is recorded only after posting, so without a handler nothing is
                    // marked as seen.
                    OsdAppUseDataReportEntry.getAppUseData().add(displayIdAndPackageName);
                }
            }
        } catch (JSONException e) {
            OhLog.logError(TAG, "sendOsdAppUseDataReport get JSONException");
        }
    }

    /**
     * Helper for endPcPadConnectReport: it stamps the result onto the entry, which already carries
     * its timing, and posts it without clearing it.
     */
    private static synchronized void reportPcPadConnectResult(int result) {
        if (pcPadConnectReportEntry == null) {
            OhLog.logError(TAG, "sPcPadConnectReportEntry is null");
            return;
        }

        pcPadConnectReportEntry.setResult(result);
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_PC_PAD_CONNECT.getCode(), pcPadConnectReportEntry).sendToTarget();
        }
    }

    /**
     * Records the cause by its enum name and posts; the entry is not cleared.
     */
    private static synchronized void reportPcPadDisconnect(PcPadDisconnectReportEntry.DisconnectCauseEnum disconnectCause) {
        if (pcPadDisconnectReportEntry == null) {
            OhLog.logError(TAG, "sPcPadDisconnectReportEntry is null");
            return;
        }

        pcPadDisconnectReportEntry.setDisconnectCause(disconnectCause.name());
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_PC_PAD_DISCONNECT.getCode(), pcPadDisconnectReportEntry).sendToTarget();
        }
    }

    /**
     * Closes the phone-pad session. The result is 0 when called from endDisplaySuccessReport and 1
     * from reportPhonePadConnectFailure. consumeTime is end minus start, so a start of 1000 and an
     * end of 1450 give 450 ms.
     */
    private static synchronized void reportPhonePadConnectEntranceType(int result) {
        if (phonePadConnectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null, result:" + result);
            return;
        }

        phonePadConnectReportEntry.setEndTime(System.currentTimeMillis());
        phonePadConnectReportEntry.setResult(result);
        // isAsync is 0 when Utils.isEitherFlagSet() returns true and 1 otherwise.
        phonePadConnectReportEntry.setIsAsync(Utils.isEitherFlagSet() ? 0 : 1);

        phonePadConnectReportEntry.setConsumeTime(phonePadConnectReportEntry.getEndTime() - phonePadConnectReportEntry.getStartTime());

        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_PHONE_PAD_CONNECT_ENTRANCE_TYPE.getCode(), phonePadConnectReportEntry).sendToTarget();
        }
        // Cleared even when there is no handler, so the session ends either way.
        phonePadConnectReportEntry = null;
    }

    public static void reportScreenInfo(ScreenInfoReportEntry screenInfoReportEntry) {
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_SCREEN_INFO.getCode(), screenInfoReportEntry).sendToTarget();
        }
    }

    /**
     * Builds a fresh entry per call from the two enum names and the current time; reportScreenShow
     * and hideScreen both route through here.
     */
    private static void reportScreenOperation(ActionEnum actionEnum, ActionTypeEnum actionTypeEnum) {
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_SCREEN_OPERATION.getCode(), ScreenOperReportEntry.builder()
                    .action(actionEnum.name())
                    .actionType(actionTypeEnum.name())
                    .time(System.currentTimeMillis())
                    .build()
            ).sendToTarget();
        }
    }

    /**
     * A status of true becomes screenLockedStatus 1 and false becomes 0, via booleanToByte.
     */
    public static void reportScreenStatus(boolean status) {
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_SCREEN_STATUS.getCode(), ScreenStatusReportEntry.builder()
                    .screenLockedStatus(BigDataReportUtil.booleanToByte(status))
                    .time(System.currentTimeMillis())
                    .build()
            ).sendToTarget();
        }
    }

    public static void reportScreenShow(ActionTypeEnum actionTypeEnum) {
        reportScreenOperation(ActionEnum.SHOW, actionTypeEnum);
    }

    /**
     * isPC selects PAD_PC and otherwise PAD_PHONE. The choice code is mapped through
     * TrustChoiceEnum.fromValue and stored by name. Nothing is built without a handler.
     */
    public static void reportTrustSelection(String trustChoiceCode, boolean isPC) {
        if (handler != null) {
            TrustSelectReportEntry trustSelectReportEntry = new TrustSelectReportEntry();
            if (isPC) {
                trustSelectReportEntry.setBusinessType(BusinessTypeEnum.PAD_PC.name());
            } else {
                trustSelectReportEntry.setBusinessType(BusinessTypeEnum.PAD_PHONE.name());
            }
            trustSelectReportEntry.setChoice(TrustChoiceEnum.fromValue(trustChoiceCode).name());
            trustSelectReportEntry.setTime(System.currentTimeMillis());

            handler.obtainMessage(EventEnum.EVENT_TRUST_SELECTION.getCode(), trustSelectReportEntry).sendToTarget();
        }
    }

    /**
     * ctrlCode is mapped through VoiceSwitchEnum.fromCtrlCode and stored by name on the reused
     * entry, together with the current time.
     */
    public static void reportVoiceSwitch(int ctrlCode) {
        if (voiceSwitchReportEntry == null) {
            voiceSwitchReportEntry = new VoiceSwitchReportEntry();
        }
        if (handler != null) {
            voiceSwitchReportEntry.setTime(System.currentTimeMillis());
            voiceSwitchReportEntry.setVoiceSwitch(VoiceSwitchReportEntry.VoiceSwitchEnum.fromCtrlCode(ctrlCode).name());
            handler.obtainMessage(EventEnum.EVENT_VOICE_SWITCH.getCode(), voiceSwitchReportEntry).sendToTarget();
        }
    }

    // A report sent with changed == true suppresses the next unchanged report once.
    public static void reportWifiChannelInvalid(WifiChannelInvalidEntry wifiChannelInvalidEntry, boolean changed) {
        // Calls with changed set to true, false, false give post, skip, post. Two true calls in a
        // row both post and leave the flag false. The flag updates even when there is no handler.
        if (changed) {
            OhLog.logInfo(TAG, "sendWifiChannelInvalidReport - send report this time and prevent next time!");
            wifiChannelInvalidSendable = false;
        } else {
            if (!wifiChannelInvalidSendable) {
                wifiChannelInvalidSendable = true;
                OhLog.logInfo(TAG, "sendWifiChannelInvalidReport - prevent WifiChannelInvalidChannel report this time!");
                return;
            }
            OhLog.logInfo(TAG, "sendWifiChannelInvalidReport - send report normal!");
        }
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_WIFI_CHANNEL_INVALID.getCode(), wifiChannelInvalidEntry).sendToTarget();
        }
    }

    /**
     * Each wifi display method builds a fresh entry from its arguments only when a handler exists,
     * and posts it under its own event code.
     */
    public static void reportWifiDisplayAbnormalDisconnect(String reason) {
        if (handler != null) {
            WifiDisplayAbnormalDisconnectReportEntry wifiDisplayAbnormalDisconnectReportEntry = new WifiDisplayAbnormalDisconnectReportEntry();
            wifiDisplayAbnormalDisconnectReportEntry.setAbnormalDisconnectReason(reason);
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_ABNORMAL_DISCONNECT_TYPE.getCode(), wifiDisplayAbnormalDisconnectReportEntry).sendToTarget();
        }
    }

    public static void reportWifiDisplayConnectFailure(String reason) {
        if (handler != null) {
            WifiDisplayConnectFailureReportEntry wifiDisplayConnectFailureReportEntry = new WifiDisplayConnectFailureReportEntry();
            wifiDisplayConnectFailureReportEntry.setConnectFailReason(reason);
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_CONNECT_FAILURE_TYPE.getCode(), wifiDisplayConnectFailureReportEntry).sendToTarget();
        }
    }

    public static void reportWifiDisplayConnectSuccess(long connectedTime) {
        if (handler != null) {
            WifiDisplayConnectSuccessReportEntry wifiDisplayConnectSuccessReportEntry = new WifiDisplayConnectSuccessReportEntry();
            wifiDisplayConnectSuccessReportEntry.setConnectedTime(connectedTime);
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_CONNECT_SUCCESS_TYPE.getCode(), wifiDisplayConnectSuccessReportEntry).sendToTarget();
        }
    }

    /**
     * The duration is supplied by the caller and is not computed from the two timestamps.
     */
    public static void reportWifiDisplayConnectedDuration(long startConnectTime, long disconnectTime, long doubleIPAddressConnectDuration) {
        if (handler != null) {
            WifiDisplayConnectedDurationReportEntry wifiDisplayConnectedDurationReportEntry = new WifiDisplayConnectedDurationReportEntry();
            wifiDisplayConnectedDurationReportEntry.setConnectTime(startConnectTime);
            wifiDisplayConnectedDurationReportEntry.setDisconnectTime(disconnectTime);
            wifiDisplayConnectedDurationReportEntry.setConnectDuration(doubleIPAddressConnectDuration);
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_CONNECTED_DURATION_TYPE.getCode(), wifiDisplayConnectedDurationReportEntry).sendToTarget();
        }
    }

    /**
     * A null entry is dropped silently, without the log line that other pass-through methods
     * write.
     */
    public static void reportWifiDisplayUibcSlidebar(WifiDisplayUibcSlidebarReportEntry wifiDisplayUibcSlidebarReportEntry) {
        if (handler != null && wifiDisplayUibcSlidebarReportEntry != null) {
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_UIBC_SLIDEBAR_CLICK_COUNT.getCode(), wifiDisplayUibcSlidebarReportEntry).sendToTarget();
        }
    }

    public static void reportWifiDisplayStartConnect(long startConnectTime) {
        if (handler != null) {
            WifiDisplayStartConnectReportEntry wifiDisplayStartConnectReportEntry = new WifiDisplayStartConnectReportEntry();
            wifiDisplayStartConnectReportEntry.setStartConnectTime(startConnectTime);
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_START_CONNECT_TYPE.getCode(), wifiDisplayStartConnectReportEntry).sendToTarget();
        }
    }

    public static void reportWifiDisplayTurnOn(String switchStatus) {
        if (handler != null) {
            WifiDisplayTurnOnReportEntry wifiDisplayTurnOnReportEntry = new WifiDisplayTurnOnReportEntry();
            wifiDisplayTurnOnReportEntry.setSwitchStatus(switchStatus);
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_TURN_ON_TYPE.getCode(), wifiDisplayTurnOnReportEntry).sendToTarget();
        }
    }

    public static void reportWifiDisplayUibcMultiUsage(WifiDisplayUibcMultiUsageReportEntry wifiDisplayUibcMultiUsageReportEntry) {
        if (handler != null && wifiDisplayUibcMultiUsageReportEntry != null) {
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_UIBC_MULTI_USAGE.getCode(), wifiDisplayUibcMultiUsageReportEntry).sendToTarget();
        }
    }

    public static void reportWifiDisplayUibcSwitch(int uibcSwitchState) {
        if (handler != null) {
            WifiDisplayUibcSwitchReportEntry wifiDisplayUibcSwitchReportEntry = new WifiDisplayUibcSwitchReportEntry();
            wifiDisplayUibcSwitchReportEntry.setUibcSwitchState(uibcSwitchState);
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_UIBC_SWITCH.getCode(), wifiDisplayUibcSwitchReportEntry).sendToTarget();
        }
    }

    public static void reportWifiDisplayUibcUsage(WifiDisplayUibcUsageReportEntry wifiDisplayUibcUsageReportEntry) {
        if (handler != null && wifiDisplayUibcUsageReportEntry != null) {
            handler.obtainMessage(EventEnum.EVENT_WIFI_DISPLAY_UIBC_USAGE.getCode(), wifiDisplayUibcUsageReportEntry).sendToTarget();
        }
    }

    /**
     * isHwAuth takes precedence: (true, true) gives 1, (false, true) gives 2 and (false, false)
     * gives 0. The value is computed and logged before the entry check, so it is lost when no
     * connect session is open.
     */
    public static void setAuthResult(boolean isHwAuth, boolean isFidoAuth) {
        int authResult = 0;
        if (isHwAuth) {
            authResult = 1;
        } else if (isFidoAuth) {
            authResult = 2;
        }
        OhLog.logInfo(TAG, "setAuthResult :" + authResult);
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "setAuthResult: sConnectReportEntry is null");
            return;
        }

        connectReportEntry.setHwAuthRst(authResult);
    }

    /**
     * Writes the mode into both PC-pad entries; if the connect entry is missing, neither is
     * touched. switchPcPadMode calls this while already holding the class lock, which Java's
     * reentrant monitors allow.
     */
    public static synchronized void setStartMode(String startMode) {
        if (pcPadConnectReportEntry == null) {
            OhLog.logError(TAG, "sPcPadConnectReportEntry is null");
            return;
        }

        pcPadConnectReportEntry.setStartMode(startMode);
        setPcPadDisconnectStartMode(startMode);
    }

    /**
     * consumeTime is end minus start, so a start of 2000 and an end of 2600 give 600, and the
     * entry is then posted via reportPcPadConnectResult. If switchPcPadMode ran in between, the
     * duration counts from the last switch.
     */
    public static synchronized void endPcPadConnectReport(int result) {
        if (pcPadConnectReportEntry == null) {
            OhLog.logError(TAG, "sPcPadConnectReportEntry is null when send report");
            return;
        }

        pcPadConnectReportEntry.setEndTime(System.currentTimeMillis());
        pcPadConnectReportEntry.setConsumeTime(pcPadConnectReportEntry.getEndTime() - pcPadConnectReportEntry.getStartTime());
        reportPcPadConnectResult(result);
    }

    /**
     * Marks the connect step as failed with result 1 and posts at once with prjResult 1.
     * reportConnectResult then swaps in a blank entry, so a later display call finds that blank
     * entry rather than null.
     */
    public static void endConnectFailedReport(String errMsg) {
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null in endConnectFailedReport");
            return;
        }

        connectReportEntry.setEndTime(System.currentTimeMillis());
        connectReportEntry.setConsumeTime(connectReportEntry.getEndTime() - connectReportEntry.getStartTime());
        connectReportEntry.setErrMsg(errMsg);
        connectReportEntry.setResult(1);

        reportConnectResult(1);
    }

    /**
     * An existing entry is reused, so fields not set here keep values from an earlier session. The
     * connect type is USB when isUSBConnectMode is true, else MAGIC_LINK when isMagicLinkTrigger
     * is true, else ONE_HOP. In USB mode the magic link flag is ignored.
     */
    public static synchronized void startPcPadConnectReport(boolean isUSBConnectMode, int accountState, int triggerMode, boolean isMagicLinkTrigger) {
        if (pcPadConnectReportEntry == null) {
            pcPadConnectReportEntry = new PcPadConnectReportEntry();
        }

        pcPadConnectReportEntry.setStartTime(System.currentTimeMillis());
        if (isUSBConnectMode) {
            pcPadConnectReportEntry.setConnectType(PcPadConnectReportEntry.ConnectTypeEnum.USB.name());
        } else {
            String connectType = PcPadConnectReportEntry.ConnectTypeEnum.ONE_HOP.name();
            if (isMagicLinkTrigger) {
                connectType = PcPadConnectReportEntry.ConnectTypeEnum.MAGIC_LINK.name();
            }
            pcPadConnectReportEntry.setConnectType(connectType);
        }

        // accountState is mapped through AccountTypeEnum.fromTypeCode and stored by name.
        pcPadConnectReportEntry.setAccountType(PcPadConnectReportEntry.AccountTypeEnum.fromTypeCode(accountState).name());
        pcPadConnectReportEntry.setTriggerType(triggerMode);
        // The disconnect entry receives the same start timestamp, so both PC-pad reports measure
        // from one instant.
        startPcPadDisconnectReport(pcPadConnectReportEntry.getStartTime());
    }

    /**
     * Records success with result 0 but does not post. The entry waits for endDisplaySuccessReport
     * or endDisplayFailedReport, which add the display time. A disconnect session is opened here,
     * so reportDisconnect measures from this point.
     */
    public static void endConnectSuccessReport() {
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null in endConnectSuccessReport");
            return;
        }

        connectReportEntry.setEndTime(System.currentTimeMillis());
        connectReportEntry.setConsumeTime(connectReportEntry.getEndTime() - connectReportEntry.getStartTime());
        connectReportEntry.setResult(0);

        startDisconnectReport();
    }

    /**
     * Stamps the exit time, then posts with the given cause, whose name() is read, so the cause
     * must not be null.
     */
    public static synchronized void endPcPadDisconnectReport(PcPadDisconnectReportEntry.DisconnectCauseEnum disconnectCause) {
        if (pcPadDisconnectReportEntry == null) {
            OhLog.logError(TAG, "sPcPadDisconnectReportEntry is null when send report");
            return;
        }

        pcPadDisconnectReportEntry.setExitTime(System.currentTimeMillis());
        reportPcPadDisconnect(disconnectCause);
    }

    /**
     * Posts the pending entry with prjResult 1; its result field keeps whatever the connect step
     * set.
     */
    public static void endDisplayFailedReport() {
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null in endDisplayFailedReport");
            return;
        }

        connectReportEntry.setDisplayTime(System.currentTimeMillis());

        reportConnectResult(1);
    }

    /**
     * Called only from setStartMode. A missing disconnect entry is logged, but the connect entry
     * has already been updated by then.
     */
    private static void setPcPadDisconnectStartMode(String startMode) {
        if (pcPadDisconnectReportEntry == null) {
            OhLog.logError(TAG, "sPcPadDisconnectReportEntry is null");
            return;
        }

        pcPadDisconnectReportEntry.setStartMode(startMode);
    }

    /**
     * Posts the connect entry with prjResult 0, then closes the phone-pad session with result 0.
     * That second post happens only if createPhonePadConnectReport was called earlier.
     */
    public static void endDisplaySuccessReport() {
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null in endDisplaySuccessReport");
            return;
        }

        connectReportEntry.setDisplayTime(System.currentTimeMillis());

        reportConnectResult(0);

        reportPhonePadConnectEntranceType(0);
    }

    /**
     * Restarts the connect timing from now, then updates the start mode on both entries. The
     * disconnect entry's start time is left unchanged.
     */
    public static synchronized void switchPcPadMode(String startMode) {
        if (pcPadConnectReportEntry == null) {
            OhLog.logError(TAG, "sPcPadConnectReportEntry is null when switch mode");
            return;
        }

        pcPadConnectReportEntry.setStartTime(System.currentTimeMillis());
        setStartMode(startMode);
    }

    /**
     * consumeTime is now minus the creation time, so a creation at 5000 and an end at 5300 give
     * 300. The entry is cleared after posting, so each unlock needs a fresh
     * createRemoteUnlockReport.
     */
    public static void endUnlockRemoteReport(int result, int errCode) {
        if (remoteUnlockReportEntry == null) {
            OhLog.logWarning(TAG, "sRemoteUnlockReportEntry is null in endUnlockRemoteReport");
            return;
        }

        remoteUnlockReportEntry.setConsumeTime(System.currentTimeMillis() - remoteUnlockReportEntry.getStartTime());
        remoteUnlockReportEntry.setResult(result);
        remoteUnlockReportEntry.setErrCode(errCode);

        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_UNLOCK_REMOTE_ENTRANCE_TYPE.getCode(), remoteUnlockReportEntry).sendToTarget();
        }
        remoteUnlockReportEntry = null;
    }

    /**
     * Writes only into an open connect session; this includes the blank entry left after a post.
     */
    public static synchronized void setRemoteDeviceName(String remoteDeviceName) {
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null in setRemoteDeviceName");
            return;
        }
        connectReportEntry.setRemoteDeviceName(remoteDeviceName);
    }

    /**
     * Returns null or empty input unchanged; otherwise every occurrence of one fixed substring is
     * replaced by another. The pattern has no regex metacharacters, so replaceAll acts as a
     * literal replacement. It is used here to rewrite package names before logging.
     */
    public static String normalizeBrandName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        return packageName.replaceAll("hihonor", "honor");
    }

    /**
     * A null type is rejected, so the "Phone" default set at creation remains.
     */
    public static void setPhonePadRemoteDeviceType(String remoteDeviceType) {
        if (phonePadConnectReportEntry == null || remoteDeviceType == null) {
            OhLog.logWarning(TAG, "sPhonePadConnectReportEntry is null or remoteDeviceType:" + remoteDeviceType);
            return;
        }
        phonePadConnectReportEntry.setRemoteDeviceType(remoteDeviceType);
    }

    /**
     * Replaces any existing disconnect entry, discarding one that was never posted.
     */
    private static synchronized void startDisconnectReport() {
        disconnectReportEntry = new DisconnectReportEntry();
        disconnectReportEntry.setStartTime(System.currentTimeMillis());
    }

    public static void setUnlockRemoteAuthTokenResult(int authTokenResult) {
        if (remoteUnlockReportEntry == null) {
            OhLog.logWarning(TAG, "sRemoteUnlockReportEntry is null in setUnlockRemoteAuthTokenResult");
            return;
        }

        remoteUnlockReportEntry.setAuthTokenResult(authTokenResult);
    }

    /**
     * Creates the entry lazily and overwrites only its start time; other fields from a previous
     * session stay.
     */
    private static void startPcPadDisconnectReport(long startTime) {
        if (pcPadDisconnectReportEntry == null) {
            pcPadDisconnectReportEntry = new PcPadDisconnectReportEntry();
        }

        pcPadDisconnectReportEntry.setStartTime(startTime);
    }

    /**
     * Replaces any previous phone-pad session. The remote type defaults to "Phone" until
     * setPhonePadRemoteDeviceType changes it.
     */
    public static void createPhonePadConnectReport() {
        phonePadConnectReportEntry = new PhonePadConnectReportEntry();
        phonePadConnectReportEntry.setLocalDeviceType(Utils.getDeviceType());
        phonePadConnectReportEntry.setRemoteDeviceType("Phone");
    }

    /**
     * Shares EVENT_CONNECT with the connect session report but carries an AppPreConnectEntry
     * holding only the action name and the time.
     */
    public static void reportAppPreConnect(AppPreConnectEntry.ActionEnum action) {
        if (action == null) {
            OhLog.logWarning(TAG, "action is null");
            return;
        }

        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_CONNECT.getCode(), AppPreConnectEntry.builder()
                    .action(action.name())
                    .time(System.currentTimeMillis())
                    .build()
            ).sendToTarget();
        }
    }

    /**
     * Starts a connect session and discards any previous entry. Only the app start time is set
     * here; the connect start time is set later in startConnectReportWithType.
     */
    public static void createConnectReport() {
        connectReportEntry = new ConnectReportEntry();
        connectReportEntry.setStartAppTime(System.currentTimeMillis());
    }

    public static void reportPhoneCallEvent(PhoneCallReportEntry.CallEventEnum callEvent) {
        if (callEvent == null) {
            OhLog.logWarning(TAG, "PhoneCallReportEntry.CallEventEnum is null");
            return;
        }

        if (handler != null) {
            PhoneCallReportEntry phoneCallReportEntry = new PhoneCallReportEntry();
            phoneCallReportEntry.setCallEventType(callEvent.name());
            phoneCallReportEntry.setTime(System.currentTimeMillis());
            handler.obtainMessage(EventEnum.EVENT_PHONE_CALL.getCode(), phoneCallReportEntry).sendToTarget();
        }

    }

    /**
     * A non-numeric or null type falls back to the UNKNOWN code, so "abc" is logged and stored as
     * UNKNOWN, while "3" is passed to ConnectTypeEnum.fromCode(3).
     */
    public static synchronized void startConnectReportWithType(String connectType) {
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null in startConnectReport");
            return;
        }
        int connectTypeCode = ConnectTypeEnum.UNKNOWN.getCode();
        try {
            connectTypeCode = Integer.parseInt(connectType);
        } catch (NumberFormatException e) {
            OhLog.logError(TAG, "get connect type failed with NumberFormatException, connectType:" + connectType);
        }
        connectReportEntry.setStartTime(System.currentTimeMillis());
        connectReportEntry.setConnectType(ConnectTypeEnum.fromCode(connectTypeCode).name());
    }

    /**
     * Uses the same event code as reportPhoneCallEvent, but the caller supplies the whole entry.
     */
    public static void reportPhoneCallEntry(PhoneCallReportEntry phoneCallReportEntry) {
        if (phoneCallReportEntry == null) {
            OhLog.logError(TAG, "PhoneCallReportEntry.CallEventEnum is null");
            return;
        }
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_PHONE_CALL.getCode(), phoneCallReportEntry).sendToTarget();
        }
    }

    /**
     * Requires createPhonePadConnectReport first. It sets the start time that
     * reportPhonePadConnectEntranceType later subtracts.
     */
    public static synchronized void startPhonePadConnectReport(String connectType) {
        if (phonePadConnectReportEntry == null) {
            OhLog.logWarning(TAG, "sPhonePadConnectReportEntry is null in startConnectReport");
            return;
        }
        phonePadConnectReportEntry.setStartTime(System.currentTimeMillis());
        phonePadConnectReportEntry.setConnectType(connectType);
    }

    /**
     * Expects JSON with cameraId, appName and an integer cameraState. A missing key or bad type
     * raises JSONException, which is logged, and the entry stays null so nothing is posted.
     */
    public static void reportCameraChange(String cameraChangeContext) {
        if (cameraChangeContext == null) {
            OhLog.logError(TAG, "notification is null.");
            return;
        }

        OhLog.logInfo(TAG, "sendCameraChangeReport : " + cameraChangeContext);
        CameraChangeReportEntry cameraChangeReportEntry = null;

        try {
            JSONObject json = new JSONObject(cameraChangeContext);
            cameraChangeReportEntry = CameraChangeReportEntry.builder()
                    .camera(json.getString("cameraId"))
                    .action(json.getInt("cameraState"))
                    .application(json.getString("appName"))
                    .time(System.currentTimeMillis())
                    .build();
        } catch (JSONException e) {
            OhLog.logError(TAG, "json parse error");
        }

        if (handler != null && cameraChangeReportEntry != null) {
            handler.obtainMessage(EventEnum.EVENT_CAMERA_CHANGE.getCode(), cameraChangeReportEntry).sendToTarget();
        }
    }

    /**
     * Replaces any earlier unlock session and starts its clock.
     */
    public static synchronized void createRemoteUnlockReport() {
        remoteUnlockReportEntry = new RemoteUnlockReportEntry();
        remoteUnlockReportEntry.setStartTime(System.currentTimeMillis());
    }

    public static void reportCoAuthAbility(CoAuthAbilityReportEntry coAuthAbilityReportEntry) {
        if (coAuthAbilityReportEntry == null) {
            OhLog.logError(TAG, "abilityReportEntry is null");
            return;
        }

        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_COATUH_ABILITY.getCode(), coAuthAbilityReportEntry).sendToTarget();
        }
    }

    public static void reportCoAuth(CoAuthReportEntry coAuthReportEntry) {
        if (coAuthReportEntry == null) {
            OhLog.logWarning(TAG, "CoAuthContext is null");
            return;
        }

        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_COAUTH.getCode(), coAuthReportEntry).sendToTarget();
        }
    }

    public static void reportCoAuthSetting(CoAuthSettingReportEntry coAuthSettingReportEntry) {
        if (coAuthSettingReportEntry == null) {
            OhLog.logError(TAG, "coAuthSettingReportEntry is null");
            return;
        }

        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_COATUH_SETTING.getCode(), coAuthSettingReportEntry).sendToTarget();
        }
    }

    /**
     * Stores the failure reason and closes the phone-pad session with result 1, which posts the
     * entry and clears it.
     */
    public static void reportPhonePadConnectFailure(int reason) {
        if (phonePadConnectReportEntry == null) {
            OhLog.logWarning(TAG, "sPhonePadConnectReportEntry is null in sendConnectFailReport");
            return;
        }

        phonePadConnectReportEntry.setFailReason(reason);

        reportPhonePadConnectEntranceType(1);
    }

    /**
     * Shared by the display paths and the connect-failure path. After posting, a blank entry
     * replaces the old one instead of null, so later setters write into it without warnings.
     */
    private static synchronized void reportConnectResult(int result) {
        if (connectReportEntry == null) {
            OhLog.logWarning(TAG, "sConnectReportEntry is null, result:" + result);
            return;
        }

        connectReportEntry.setPrjResult(result);

        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_CONNECT.getCode(), connectReportEntry).sendToTarget();
        }
        connectReportEntry = new ConnectReportEntry();
    }

    /**
     * Follows the same reuse pattern as reportVoiceSwitch: the code is mapped through
     * ControlKeyEnum.fromTypeCode and stored by name.
     */
    public static void reportControlKey(int controlKeyCode) {
        if (controlKeyReportEntry == null) {
            controlKeyReportEntry = new ControlKeyReportEntry();
        }
        if (handler != null) {
            controlKeyReportEntry.setTime(System.currentTimeMillis());
            controlKeyReportEntry.setControlKey(ControlKeyReportEntry.ControlKeyEnum.fromTypeCode(controlKeyCode).name());
            handler.obtainMessage(EventEnum.EVENT_CONTROL_KEY.getCode(), controlKeyReportEntry).sendToTarget();
        }
    }

    /**
     * If no disconnect session is open, for example because no connect succeeded, one is started
     * on the spot, so its start and end times are nearly equal. The entry is cleared whether or
     * not it was posted.
     */
    public static synchronized void reportDisconnect(DisconnectCauseEnum disconnectCause) {
        if (disconnectCause == null) {
            OhLog.logError(TAG, "causeEnum is null.");
            return;
        }

        if (disconnectReportEntry == null) {
            OhLog.logError(TAG, "not project success.");

            startDisconnectReport();
        }

        if (handler != null) {
            disconnectReportEntry.setEndTime(System.currentTimeMillis());
            disconnectReportEntry.setDisconnectCause(disconnectCause.name());
            handler.obtainMessage(EventEnum.EVENT_DISCONNECT.getCode(), disconnectReportEntry).sendToTarget();
        }
        disconnectReportEntry = null;
    }

    /**
     * Builds a fresh entry per call with the extension type fixed to "text", even when there is no
     * handler.
     */
    public static void reportDragDrop(int dragDirection) {
        DragDropReportEntry dragDropReportEntry = new DragDropReportEntry();
        dragDropReportEntry.setDragDirection(dragDirection);
        dragDropReportEntry.setExtensionType("text");
        if (handler != null) {
            handler.obtainMessage(EventEnum.EVENT_DRAG_DROP.getCode(), dragDropReportEntry).sendToTarget();
        }
    }

    /**
     * The three PC graphics tablet methods share one pattern: lazily create a reused entry, set
     * its fields only when a handler exists, then post it.
     */
    public static void reportPcGraphicsTabletControlKey(String controlKeyType) {
        if (pcGraphicsTabletControlKeyReportEntry == null) {
            pcGraphicsTabletControlKeyReportEntry = new PcGraphicsTabletControlKeyReportEntry();
        }
        if (handler != null) {
            pcGraphicsTabletControlKeyReportEntry.setControlKey(controlKeyType);
            handler.obtainMessage(EventEnum.EVENT_PC_GRAPHICS_TABLET_CONTROL_KEY.getCode(), pcGraphicsTabletControlKeyReportEntry).sendToTarget();
        }
    }

    public static void reportPcGraphicsTabletEntranceType(String entranceType) {
        if (pcGraphicsTabletEntranceTypeReportEntry == null) {
            pcGraphicsTabletEntranceTypeReportEntry = new PcGraphicsTabletEntranceTypeReportEntry();
        }
        if (handler != null) {
            pcGraphicsTabletEntranceTypeReportEntry.setEntranceType(entranceType);
            handler.obtainMessage(EventEnum.EVENT_PC_GRAPHICS_TABLET_ENTRANCE_TYPE.getCode(), pcGraphicsTabletEntranceTypeReportEntry).sendToTarget();
        }
    }

    public static void reportPcGraphicsTabletUseData(boolean drawBoardDrawn, long drawBoardSustainedTime) {
        if (pcGraphicsTabletUseDataReportEntry == null) {
            pcGraphicsTabletUseDataReportEntry = new PcGraphicsTabletUseDataReportEntry();
        }
        if (handler != null) {
            pcGraphicsTabletUseDataReportEntry.setDrawBoard(drawBoardDrawn);
            pcGraphicsTabletUseDataReportEntry.setDrawBoardSustainedTime(drawBoardSustainedTime);
            handler.obtainMessage(EventEnum.EVENT_PC_GRAPHICS_TABLET_USE_DATA.getCode(), pcGraphicsTabletUseDataReportEntry).sendToTarget();
        }
    }

    public static void hideScreen(ActionTypeEnum actionTypeEnum) {
        reportScreenOperation(ActionEnum.HIDE, actionTypeEnum);
    }

    /**
     * isUsingKeyboard is stored as a byte, 1 or 0, via booleanToByte.
     */
    public static void reportInputMethod(String packageName, boolean isUsingKeyboard) {
        if (handler != null) {
            InputMethodReportEntry inputMethodReportEntry = new InputMethodReportEntry();
            inputMethodReportEntry.setInputCaller(packageName);
            inputMethodReportEntry.setUsingKeyboard(BigDataReportUtil.booleanToByte(isUsingKeyboard));
            handler.obtainMessage(EventEnum.EVENT_INPUT_METHOD.getCode(), inputMethodReportEntry).sendToTarget();
        }
    }

    /**
     * typeCode is mapped through InputTypeEventEnum.fromTypeCode and stored by name, together with
     * the current time.
     */
    public static void reportInputType(int typeCode) {
        if (handler != null) {
            InputTypeReportEntry inputTypeReportEntry = new InputTypeReportEntry();
            inputTypeReportEntry.setInputType(InputTypeEventEnum.fromTypeCode(typeCode).name());
            inputTypeReportEntry.setTime(System.currentTimeMillis());

            handler.obtainMessage(EventEnum.EVENT_INPUT_TYPE.getCode(), inputTypeReportEntry).sendToTarget();
        }
    }

    /**
     * Maps true to 1 and false to 0; the screen status and input method reports use it for their
     * byte flags.
     */
    public static byte booleanToByte(boolean booleanValue) {
        return (byte) (booleanValue ? 1 : 0);
    }
}

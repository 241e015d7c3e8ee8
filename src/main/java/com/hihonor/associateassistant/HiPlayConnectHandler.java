/*
 * Turns a HiPlay connecting intent into the start of FloatWindowService in the foreground, copying
 * the connection extras the service reads. Along the way it updates shared state: the wait state
 * and magic-link flag in StateManager, the reported remote device type, the model name in
 * Environment, and the saved window-session info. When the intent marks async cast mode V2,
 * handleGetAsynInfors also records the launch details in OnehopSdkAdapter,
 * TransferCenterAsyncManager and DragWindowManager.
 */
package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.service.FloatWindowService;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PhonePadConnectReportEntry;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.utils.Utils;

/**
 * Handles the HiPlay connecting intent
 */
public class HiPlayConnectHandler extends BaseIntentHandler {
    private static final String TAG = "HiPlayConnectHandler";

    private void handleGetAsynInfors(Intent intent) {
        // Async is switched off first, so the early return below leaves it off and only launch
        // type 2 turns it back on.
        Utils.secondaryFlag = true;
        TransferCenterAsyncManager asyncManager = TransferCenterAsyncManager.getInstance();
        asyncManager.setAsyncEnabled(false);
        int launchType = SafetyIntentUtils.getSafeIntExtra(intent,"launchType", 2);
        SuperNotifyInfors s = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
        AaLog.info(TAG, "handleGetAsynInfors  launchType:{}", launchType);
        if (s != null) {
            // Skips a repeated launch of the same non-default type. Example: stored linkType 3 and
            // incoming launchType 3 returns here with the stored infos unchanged; launchType 2
            // never returns early.
            if (s.linkType == launchType && launchType != 2) {
                return;
            }
        }
        String authToken = SafetyIntentUtils.getSafeStringExtra(intent,"authToken");
        // A non-empty windowSessionName switches the extra keys used below, for example devName
        // and remoteDeviceId instead of deviceName and nodeId.
        boolean isWindowSession = !TextUtils.isEmpty(SafetyIntentUtils.getSafeStringExtra(intent,"windowSessionName"));
        String devName = SafetyIntentUtils.getSafeStringExtra(intent,isWindowSession ? "devName" : "deviceName");
        String remoteDeviceId = SafetyIntentUtils.getSafeStringExtra(
            intent,isWindowSession ? "remoteDeviceId" : "nodeId");
        String pkgName = SafetyIntentUtils.getSafeStringExtra(intent,"pkgName");
        String sbnKey = SafetyIntentUtils.getSafeStringExtra(intent,"sbnKey");
        String deviceType = SafetyIntentUtils.getSafeStringExtra(intent,"deviceType");
        String appName = SafetyIntentUtils.getSafeStringExtra(intent,"appName");
        int clickId = SafetyIntentUtils.getSafeIntExtra(intent,"clickId", -10);
        switch (launchType) {
            case 2:
                asyncManager.setAsyncEnabled(true);
                // Peer orientation defaults to 1 and peer height and width to 0 when the extras
                // are absent.
                asyncManager.setOrientation(intent.getIntExtra(isWindowSession ? "mOrientation" : "orientation", 1));
                asyncManager.setPeerScreenHeight(intent.getIntExtra(isWindowSession ? "mIntHeight" : "screenHeight", 0));
                asyncManager.setPeerScreenWidth(intent.getIntExtra(isWindowSession ? "mIntWidth" : "screenWidth", 0));
                break;

            case 3:
                if (isWindowSession) {
                    // Only a window session marks a drag-window launch; posX and posY default to
                    // 0, which isDragWindowActive accepts as a valid position.
                    DragWindowManager.getInstance().setLaunchFromDragWindow(true);
                    DragWindowManager.getInstance().setLeft(intent.getIntExtra("posX", 0));
                    DragWindowManager.getInstance().setTop(intent.getIntExtra("posY", 0));
                }
                break;
            default:
                // do nothing
        }
        BigDataReportUtil.setPhonePadRemoteDeviceType(deviceType);
        // Every call that gets past the repeat check replaces the stored infos with a new object
        // built from the extras read above.
        SuperNotifyInfors inofrs = new SuperNotifyInfors(authToken, devName, pkgName, remoteDeviceId, sbnKey,
            deviceType, appName, clickId, launchType);
        AaLog.info(TAG, "handleGetAsynInfors infors : " + inofrs.toString());
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(inofrs);
    }

    @Override
    public void handle(Intent intent, Activity context) {
        if (context == null) {
            AaLog.error(TAG, "activity is null on handle");
            return;
        }
        AaLog.debug(TAG, "HiPlay connected, show connect info.");
        // Defaults used when the intent is null, so the service still starts with an empty name,
        // false flags and user type 0.
        String deviceName = "";
        boolean authResult = false;
        boolean asyncAccountTrusted = false;
        int userType = 0;
        if (intent != null) {
            deviceName = SafetyIntentUtils.getSafeStringExtra(intent,"devName");
            authResult = SafetyIntentUtils.getSafeBooleanExtra(intent,"auth_result", false);
            asyncAccountTrusted = SafetyIntentUtils.getSafeBooleanExtra(intent,"asyncAccountTrusted", false);
            userType = SafetyIntentUtils.getSafeIntExtra(intent,"userType", 0);
            StateManager.getInstance().setWaitState(SafetyIntentUtils.getSafeIntExtra(intent,"wait_state", 0));
            BigDataReportUtil.setPhonePadRemoteDeviceType(SafetyIntentUtils.getSafeStringExtra(intent,"deviceType"));
            Environment.setModelName(SafetyIntentUtils.getSafeStringExtra(intent,"modelName"));
        }
        // Outside async V2 mode the secondary flag is cleared, undoing a true left by an earlier
        // async launch.
        if (SafetyIntentUtils.getSafeBooleanExtra(intent,"isAsynCastModeV2", false)) {
            handleGetAsynInfors(intent);
        } else {
            Utils.secondaryFlag = false;
        }
        StateManager.getInstance().setConnectedByMagicLink(SafetyIntentUtils.getSafeBooleanExtra(intent,"isConnectedByMagicLink", false));
        Intent intent1 = new Intent(context.getApplicationContext(), FloatWindowService.class);
        // Uses this class's loader so the extras can be unpacked on the receiving side.
        intent1.setExtrasClassLoader(getClass().getClassLoader());
        intent1.putExtra("isKeepBtSilent", true);
        intent1.putExtra("devName", deviceName);
        intent1.putExtra("auth_result", authResult);
        intent1.putExtra("asyncAccountTrusted", asyncAccountTrusted);
        intent1.putExtra("userType", userType);
        AndroidScreenShareManager.getInstance().saveAAWindowSessionInfo(intent);
        // new Handler() binds to the calling thread's looper, so the service start runs after
        // handle returns, once that looper processes the message.
        new Handler().post(() -> context.startForegroundService(intent1));
        BigDataReportUtil.startPhonePadConnectReport(
            String.valueOf(PhonePadConnectReportEntry.ConnectTypeEnum.HIPLAY));
    }
}

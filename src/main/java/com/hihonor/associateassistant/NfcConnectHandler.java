package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.hihonor.associateassistant.service.FloatWindowService;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PhonePadConnectReportEntry;

/**
 * Handles a connection started by an NFC tap of the phone: the collaboration service starts and
 * shows the connect view for the tapped device, with Bluetooth not kept silent.
 */
public class NfcConnectHandler extends BaseIntentHandler {
    private static final String TAG = "NfcConnectHandler";

    @Override
    public void handle(Intent intent, Activity activity) {
        if (activity == null) {
            AaLog.error(TAG, "activity is null on handle");
            return;
        }
        String deviceName = SafetyIntentUtils.getSafeStringExtra(intent, "devName");
        AaLog.info(TAG, "NFC connect, show connect view");
        Intent serviceIntent = new Intent(activity.getApplicationContext(), FloatWindowService.class);
        serviceIntent.putExtra("isKeepBtSilent", false);
        serviceIntent.putExtra("devName", deviceName);
        new Handler().post(() -> activity.startForegroundService(serviceIntent));
        BigDataReportUtil.startPhonePadConnectReport(
                String.valueOf(PhonePadConnectReportEntry.ConnectTypeEnum.NFC));
    }
}

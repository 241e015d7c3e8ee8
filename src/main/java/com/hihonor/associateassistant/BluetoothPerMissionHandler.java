/*
 * Serves intents whose extra "action_bluetooth_type" selects one Bluetooth step: switching the
 * adapter on, showing the QR connect view, or refreshing or launching the connection screen.
 * hasPermission and requestPermission check and request BLUETOOTH_CONNECT, and handle reads the
 * extra and dispatches through one switch.
 */
package com.hihonor.associateassistant;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.activity.ConnectionNewActivity;
import com.hihonor.associateassistant.activity.UiMessage;
import com.hihonor.associateassistant.manager.windows.ConnectStateManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.HiLogAuthUtils;

/**
 * Handles Bluetooth related permission and enabling requests
 */
public class BluetoothPerMissionHandler implements IntentHandler {
    private static final String TAG = "BluetoothPerMissionHandler";
    
    /**
     * Calls enable only while the default adapter reports disabled, so an adapter that is already
     * on is left untouched and no auth log line is written.
     */
    private void openBluetooth() {
        AaLog.debug(TAG, "openBluetooth");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            HiLogAuthUtils.printAuthLog("BluetoothpPerMissionHandler.openBluetooth", "开启无线外围接口:蓝牙");
            adapter.enable();
        }
    }

    @Override
    public boolean hasPermission(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT);
        AaLog.debug(TAG, "permission is: {}", permission);
        // Only PERMISSION_DENIED counts as missing; any other result, in practice
        // PERMISSION_GRANTED, returns true.
        if (permission == PackageManager.PERMISSION_DENIED) {
            return false;
        }
        AaLog.warn(TAG, "already opened  bluetooth permission.");
        return true;
    }

    @Override
    public void requestPermission(Activity activity) {
        // Request code 1 is what the activity's permission-result callback receives for this
        // request.
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.BLUETOOTH_CONNECT }, 1);
    }

    @Override
    public void handle(Intent intent, Activity activity) {
        if (activity == null) {
            AaLog.error(TAG, "activity is null on handle");
            return;
        }
        // A missing extra falls back to 0, so an intent without it takes the enable-Bluetooth
        // branch.
        int requestCodeType = intent.getIntExtra("action_bluetooth_type", 0);
        AaLog.info(TAG, "handle requestCodeType : " + requestCodeType);
        switch (requestCodeType) {
            case 0:
                openBluetooth();
                break;
            case 1:
                ConnectStateManager.getInstance().showQrConnectView();
                break;
            case 2:
                // When a connection activity is already present it is refreshed in place;
                // otherwise the incoming intent itself is rewritten to ACTION_SHOW_QRVIEW and
                // reused to launch ConnectionNewActivity as a free-form window.
                if (UiMessage.findConnectionActivity().isPresent()) {
                    UiMessage.findConnectionActivity().ifPresent(ConnectionNewActivity::refreshConnectView);
                } else {
                    intent.setAction("ACTION_SHOW_QRVIEW");
                    AaActivityManager activityManager = AaActivityManager.getInstance();

                    // 二维码界面未拉起时，主动拉起界面
                    ActivityUtils.startFreeFormActivity(activityManager.getActivityContext(), intent, ConnectionNewActivity.class);
                }
                break;
            default:
                break;
        }
    }
}

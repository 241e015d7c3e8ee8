/*
 * A single main-looper handler is shared by WfdManager and WifiP2pDeviceManager, so their messages
 * reach the introduction fragment on the UI thread. onCreate puts the fragment in place, registers
 * the activity by class name, and gives both managers the handler. Only after that does it switch
 * the sink on. onDestroy switches the sink off and unregisters with the same name. After a
 * disconnect, the handler switches the sink back on.
 */
package com.hihonor.associateassistant.wfd.client;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.associateassistant.wfd.client.view.WfdIntroduceFragment;

/**
 * The Wi-Fi display sink screen: shows the introduction, makes the pad a Wi-Fi display sink while
 * it is open and switches the sink off when it is destroyed. The connecting animation runs from the
 * start of a connect (207) until the session ends (1008). Without the nearby Wi-Fi devices
 * permission switching on asks for it (request code 76) and is tried again once it is granted.
 */
public class WfdSinkActivity extends FragmentActivity {
    private static final String TAG = WfdSinkActivity.class.getSimpleName();

    private static final int REQUEST_CODE_NEARBY_WIFI = 76;

    private static final int MSG_CALLBACK_START_CONNECTED = 207;

    private static final int MSG_WFD_DISCONNECTED = 1008;

    private WfdManager wfdManager;

    private WifiP2pDeviceManager p2pDeviceManager;

    private WfdIntroduceFragment introduceFragment;

    private final Handler wfdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            AaLog.info(TAG, "wfdHandler received: " + msg.what);
            // Messages arriving after destruction are dropped, so the fragment and the managers
            // are not touched then.
            if (WfdSinkActivity.this.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_CALLBACK_START_CONNECTED:
                    introduceFragment.showAnimation();
                    break;
                case MSG_WFD_DISCONNECTED:
                    introduceFragment.hideAnimation();
                    // The ended session switched the sink off; the pad stays a sink while open.
                    p2pDeviceManager.switchWfd(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AaLog.info(TAG, "onCreate");
        introduceFragment = new WfdIntroduceFragment();
        // The fragment exists before any manager holds the handler, so introduceFragment is
        // already set when messages arrive.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, introduceFragment).commit();
        wfdManager = WfdManager.getInstance(getApplicationContext());
        // The class name is the key; onDestroy unregisters with the same name.
        wfdManager.registerActivity(getClass().getName());
        wfdManager.init(this);
        wfdManager.setWfdHandler(wfdHandler);
        p2pDeviceManager = WifiP2pDeviceManager.getInstance(getApplicationContext());
        p2pDeviceManager.setHandler(wfdHandler);
        // Switched on only after both managers hold the handler, so their messages can reach this
        // activity.
        p2pDeviceManager.switchWfd(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AaLog.info(TAG, "onRequestPermissionsResult requestCode: " + requestCode);
        // grantResults can be empty when the request was interrupted, hence the length check. A
        // denial does nothing here.
        if (requestCode == REQUEST_CODE_NEARBY_WIFI && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            p2pDeviceManager.switchWfd(true);
        }
    }

    @Override
    protected void onDestroy() {
        AaLog.info(TAG, "onDestroy");
        // The sink is switched off before the activity unregisters from WfdManager.
        p2pDeviceManager.switchWfd(false);
        wfdManager.unRegisterActivity(getClass().getName());
        super.onDestroy();
    }
}

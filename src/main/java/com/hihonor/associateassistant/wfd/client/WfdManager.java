/*
 * Coordinates a Wi-Fi Display sink session from the client side as a singleton. At construction it
 * chooses the MTK or QCOM backend by platform type. It forwards surface, play, pause, HID and
 * lifecycle calls to that backend. WfdManagerHandler routes the codes the backend posts on to the
 * player, UIBC and wfd handlers. startConnect arms a 15-second timeout (1007) that code 1004
 * cancels; on the timeout or on 1008 the session is torn down through onWfdDisconnect. Registered
 * activity names are tracked, and removing the last one releases backend resources. init and the
 * handler setters must run before a connect, since those paths use their fields without null
 * checks.
 */
package com.hihonor.associateassistant.wfd.client;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.associateassistant.wfd.constants.Constants;
import com.hihonor.associateassistant.wfd.control.HidManager;
import com.hihonor.associateassistant.wfd.utils.WfdUtil;

import java.util.HashSet;
import java.util.Optional;

/**
 * A singleton class to control all the Wfd operations from client side
 */
public class WfdManager {
    private static final String TAG = WfdManager.class.getSimpleName();

    private static volatile WfdManager instance;

    /**
     * Static and set in init; used only when code 2000 arrives.
     */
    private static HidManager hidManager;

    private WifiP2pDeviceManager wifiP2pDeviceManager;

    /**
     * Set by the constructor, which runs once, so the backend is chosen once per process.
     */
    private static IWfdPlatform platform;

    /**
     * Names held in a set, so registering the same name twice counts once.
     */
    private HashSet<String> registeredActivities = new HashSet<>();

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; that thread must have a Looper.
     */
    private WfdManagerHandler managerHandler;

    private Handler uibcHandler;

    private Handler playerHandler;

    private Handler wfdHandler;

    /**
     * Written by setConnected and passed to switchWfd when the source disconnects.
     */
    private volatile boolean connected;

    private Activity activity;

    /**
     * 0 until init sets the R1_SINK ordinal.
     */
    private int sinkMode = 0;

    private WfdManager(Context context) {
        AaLog.info(TAG, "New wfdManager");
        platform = resolvePlatform(context);
        managerHandler = new WfdManagerHandler();
    }

    private void releaseResources() {
        platform.unInit();
        AaNotificationManager.getInstance().clearNotifications();
    }

    private IWfdPlatform resolvePlatform(Context context) {
        // An unknown platform type is logged and falls back to the QCOM backend.
        switch (WfdUtil.getPlatformType(context)) {
            case "MTK":
                return MtkWfdManager.getInstance();
            case "QCOM":
                return QcomWfdManager.getInstance();
            default:
                AaLog.error(TAG, "Wfd sink solution is null!");
                return QcomWfdManager.getInstance();
        }
    }

    /**
     * Singleton getInstance
     *
     * @param context context
     * @return WfdManager
     */
    public static WfdManager getInstance(Context context) {
        // The context is used only on the first call; later calls ignore it.
        if (instance == null) {
            synchronized (WfdManager.class) {
                if (instance == null) {
                    instance = new WfdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * applySurfaceProperties
     *
     * @param bundle bundle
     * @return int
     */
    public int applySurfaceProperties(Bundle bundle) {
        return platform.setSurfacePropEx(bundle);
    }

    /**
     * setSurface
     *
     * @param surface surface
     */
    public void setSurface(Surface surface) {
        platform.setSurface(surface);
    }

    /**
     * setUibcHandler
     *
     * @param handler handler
     */
    public void setUibcHandler(Handler handler) {
        uibcHandler = handler;
    }

    /**
     * setPlayerHandler
     *
     * @param handler handler
     */
    public void setPlayerHandler(Handler handler) {
        playerHandler = handler;
    }

    /**
     * bindService
     */
    public void bindService() {
        platform.startBindService();
    }

    /**
     * startConnect
     *
     * @param wifiP2pDevice wifiP2pDevice
     */
    public void startConnect(WifiP2pDevice wifiP2pDevice) {
        platform.startNativeConnect(wifiP2pDevice);
        // Removing any pending 1007 first makes a repeated connect restart the 15000 ms window
        // instead of queuing a second timeout.
        managerHandler.removeMessages(1007);
        managerHandler.sendEmptyMessageDelayed(1007, 15000);
    }

    /**
     * teardownOperation
     */
    public void teardownOperation() {
        platform.teardownWfdOperation();
    }

    /**
     * unRegisterActivity
     *
     * @param activityName activityName
     */
    public void unRegisterActivity(String activityName) {
        if (registeredActivities == null) {
            AaLog.error(TAG, "unRegisterActivity : RegisterActivitySet is null!");
            return;
        }
        registeredActivities.remove(activityName);
        AaLog.info(TAG, "Remove " + activityName + ", residual registered Activity: " + registeredActivities);
        // Removing a name that was never registered from an empty set also triggers the release.
        if (registeredActivities.isEmpty()) {
            releaseResources();
        }
    }

    /**
     * checkNearbyWifiPermission
     *
     * @return boolean
     */
    public boolean checkNearbyWifiPermission() {
        // Returns true only when every listed permission is granted; otherwise it requests them
        // with request code 76 and returns false. Needs the activity from init.
        String[] permissions = { Manifest.permission.NEARBY_WIFI_DEVICES };
        boolean status = false;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                status = true;
                break;
            }
        }
        if (status) {
            activity.requestPermissions(permissions, 76);
        }
        return !status;
    }

    /**
     * clearUp
     */
    public void clearUp() {
        platform.clearUpOperation();
    }

    /**
     * deInit
     */
    public void deInit() {
        platform.deInit();
    }

    /**
     * isServiceBound
     *
     * @return boolean
     */
    public boolean isServiceBound() {
        return platform.getServiceAlreadyBound();
    }

    /**
     * getStatus
     *
     * @return int
     */
    public int getStatus() {
        return platform.getStatus();
    }

    /**
     * getUibcStatus
     *
     * @return boolean
     */
    public boolean getUibcStatus() {
        return platform.getUIBCStatus();
    }

    public int getSinkMode(){
        return sinkMode;
    }

    /**
     * init
     *
     * @param activity activity
     */
    public void init(Activity activity) {
        this.activity = activity;
        // Always R1 here, so the R2 flag passed to the backend in init is false.
        sinkMode = Constants.WfdSinkMode.R1_SINK.ordinal();
        platform.init(this.activity, sinkMode);
        // Lets the backend's notify methods post codes to WfdManagerHandler.
        platform.setWfdManagerHandler(managerHandler);
        AaNotificationManager.getInstance().init(this.activity.getApplicationContext());
        hidManager = HidManager.getInstance(this.activity);
        wifiP2pDeviceManager = WifiP2pDeviceManager.getInstance(this.activity);
    }

    /**
     * isSessionStackEmpty
     *
     * @return boolean
     */
    public boolean isSessionStackEmpty() {
        return platform.isSessionStackEmpty();
    }

    /**
     * onWfdConnected
     */
    public void onWfdConnected() {
        // The notification is posted before the null check, so it appears even if init never set
        // the device manager.
        AaNotificationManager.getInstance().notifyNotification(NotificationEnum.NOTIFICATION_WFD_SESSION_CONNECTED
                .getCode());
        if (wifiP2pDeviceManager == null) {
            AaLog.error(TAG, "WifiP2pDeviceManager is null!");
            return;
        }
        wifiP2pDeviceManager.stopAdapter();
        wifiP2pDeviceManager
                .setWfdDeviceType(false, Constants.WfdDeviceType.PRIMARY_SINK.ordinal(),
                        (sinkMode == Constants.WfdSinkMode.R2_SINK.ordinal()));
    }

    /**
     * onWfdDisconnect
     *
     * @param disconnectType1 disconnectType
     */
    public void onWfdDisconnect(int disconnectType1) {
        AaLog.info(TAG, "onWfdDisconnect : disconnectType " + disconnectType1);
        if (wifiP2pDeviceManager == null) {
            AaLog.error(TAG, "onWfdDisconnect : WifiP2pDeviceManager is null!");
            return;
        }
        // An int outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException before the
        // switch is reached.
        Constants.DisconnectType disconnectType = Constants.DisconnectType.values()[disconnectType1];
        switch (disconnectType) {
            case DISCONNECT_FROM_SOURCE:
                // clear related resource
                clearUp();
                teardownOperation();
                wifiP2pDeviceManager.switchWfd(connected);
                break;
            case DISCONNECT_FROM_SINK:
                teardownOperation();
                break;
            case DISCONNECT_BEFORE_CONNECTED:
                // clear related resource
                deInit();
                teardownOperation();
                break;
            default:
                AaLog.debug(TAG, "onWfdDisconnect unrecognized disconnectType: " + disconnectType1);
        }
        // Runs for every disconnect type after the switch.
        wifiP2pDeviceManager.cancelP2pConnect();
        // finish preview
        Optional<Activity> findActivity = AaActivityManager.getInstance().findActivity(WfdSurfaceActivity.class);
        findActivity.ifPresent(Activity::finishAndRemoveTask);
        AaNotificationManager.getInstance().cancelNotification(
                NotificationEnum.NOTIFICATION_WFD_SESSION_CONNECTED.getNotificationId());
    }

    /**
     * pause
     */
    public void pause() {
        platform.pause();
    }

    /**
     * play
     */
    public void play() {
        platform.play();
    }

    /**
     * registerActivity
     *
     * @param activityName activityName
     */
    public void registerActivity(String activityName) {
        registeredActivities.add(activityName);
    }

    /**
     * sendHidEvent
     *
     * @param event event
     */
    public void sendHidEvent(byte[] event) {
        platform.sendHidEventByte(event);
    }

    /**
     * setConnected
     *
     * @param connected flag connect
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * setWfdHandler
     *
     * @param handler handler
     */
    public void setWfdHandler(Handler handler) {
        wfdHandler = handler;
    }

    /**
     * Translates backend codes into actions on this class; most codes are forwarded unchanged to
     * playerHandler.
     */
    class WfdManagerHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            AaLog.info(TAG, "WfdManagerHandler received: " + msg.what);
            switch (msg.what) {
                case 1001:
                    onWfdConnected();
                    break;
                case 1007:
                    // Connect timeout: wfdHandler and playerHandler must have been set by then, as
                    // they are used without checks.
                    onWfdDisconnect(Constants.DisconnectType.DISCONNECT_BEFORE_CONNECTED.ordinal());
                    wfdHandler.obtainMessage(1008).sendToTarget();
                    playerHandler.obtainMessage(1007).sendToTarget();
                    break;
                case 1008:
                    onWfdDisconnect(Constants.DisconnectType.DISCONNECT_FROM_SOURCE.ordinal());
                    wfdHandler.obtainMessage(1008).sendToTarget();
                    playerHandler.obtainMessage(1008).sendToTarget();
                    break;
                case 1005:
                    playerHandler.obtainMessage(1005).sendToTarget();
                    break;
                case 1006:
                    playerHandler.obtainMessage(1006).sendToTarget();
                    break;
                case 1004:
                    // The session reached play, so the pending 15-second timeout is cancelled.
                    managerHandler.removeMessages(1007);
                    playerHandler.obtainMessage(1004).sendToTarget();
                    break;
                case 1011:
                    playerHandler.obtainMessage(1011).sendToTarget();
                    break;
                case 1012:
                    playerHandler.obtainMessage(1012).sendToTarget();
                    break;
                case 1010:
                    final Bundle bundle = msg.getData();
                    if (bundle == null) {
                        AaLog.error(TAG, "START_CONNECT_UIBC_SOCKET: bundle is null");
                        break;
                    }
                    // A new Message is built because msg is still being dispatched and cannot be
                    // sent again.
                    Message connectMsg = Message.obtain();
                    connectMsg.setData(bundle);
                    connectMsg.what = 1010;
                    uibcHandler.sendMessage(connectMsg);
                    break;
                case 2000:
                    // Code 2000 only switches HidManager to custom HID; nothing here turns it off
                    // again.
                    hidManager.setCustomHid(true);
                    break;
                default:
                    break;
            }
        }
    }
}

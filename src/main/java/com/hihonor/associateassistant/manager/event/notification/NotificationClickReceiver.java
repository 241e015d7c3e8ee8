/*
 * Handles a click broadcast for a mirrored notification. It reads the notification key, wraps it
 * in a RemoteNotificationInfo of type 3 and sets the window mode to 1 while projecting or 0
 * otherwise. It sends that through OnehopSdkAdapter, then shows the float window. Finally it gives
 * RemoteNotificationManager the package and id of the click and reports it with type 3 and the
 * post time.
 */
package com.hihonor.associateassistant.manager.event.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;

/**
 * 描述 消息点击接收类 处理消息点击事件
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before any extras are read, so a null intent sends nothing to the remote side.
        if (intent == null) {
            AaLog.error(TAG, "intent");
            return;
        }
        AaLog.info(TAG, "receive NotificationClick");
        String key = SafetyIntentUtils.getSafeStringExtra(intent, "NOTIFICATION_KEY");
        RemoteNotificationInfo remoteNotificationInfo = new RemoteNotificationInfo();
        remoteNotificationInfo.setKey(key);
        remoteNotificationInfo.setType(3);
        remoteNotificationInfo.setWindowMode(StateManager.getInstance().isProjecting() ? 1 : 0);
        OnehopSdkAdapter.getInstance().sendNotificationClick(remoteNotificationInfo);
        RemoteNotificationManager.getInstance().showFloatWindow();
        // A missing extra falls back to 0 for the id and 0L for the post time.
        int notificationId = SafetyIntentUtils.getSafeIntExtra(intent, "NOTIFICATION_ID", 0);
        long postTime = SafetyIntentUtils.getSafeLongExtra(intent, "NOTIFICATION_POST_TIME", 0L);
        String packageName = SafetyIntentUtils.getSafeStringExtra(intent, "NOTIFICATION_PACKAGE_NAME");
        RemoteNotificationManager remoteNotifyManager = RemoteNotificationManager.getInstance();
        if (remoteNotifyManager != null) {
            remoteNotifyManager.onNotificationClicked(packageName, notificationId);
            // Uses the same type code 3 as the click info sent above.
            remoteNotifyManager.reportNotification(packageName, 3, postTime);
        }
    }
}

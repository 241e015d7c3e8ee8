/*
 * Keeps one shared instance that owns the system NotificationManager and posts this app's own
 * local notifications, which are picked by a type code. init must run first. It stores the
 * context, fetches the manager, passes the manager to RemoteNotificationManager and creates every
 * channel. Until init succeeds, notifyNotification only logs an error. Each post records its
 * system id in NotificationUtil's shared active-id set, and a summary notification follows once
 * that set holds more than one id. The instance also tracks the connected device name and a
 * pad-switch flag, which initNotification computes once until resetInitFlag clears the latch.
 */
package com.hihonor.associateassistant.manager.event.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.model.NotificationChannelEnum;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

/**
 * 消息管理类，用于创建并显示目标设备的消息
 */
public class AaNotificationManager {
    private static final String TAG = AaNotificationManager.class.getSimpleName();

    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls still share a
     * single instance.
     */
    private static AaNotificationManager instance;

    /**
     * Starts empty and returns to empty in clearNotifications; a null DeviceInfo in
     * updateDeviceInfo leaves it unchanged.
     */
    private String deviceName = "";

    private NotificationManager notificationManager;

    private Context context;

    private boolean switchToPad = false;

    /**
     * Latch for initNotification: while true, switchToPad is only changed by notifySwitchToPad.
     */
    private boolean notificationInitialized = false;

    private AaNotificationManager() {
    }

    /**
     * 获取消息管理类单实例
     *
     * @return 消息管理类实例
     */
    public static synchronized AaNotificationManager getInstance() {
        if (instance == null) {
            instance = new AaNotificationManager();
        }
        return instance;
    }

    /**
     * 创建消息通知channel
     */
    private synchronized void createChannels() {
        AaLog.debug(TAG, "createChannel");
        for (NotificationChannelEnum channel : NotificationChannelEnum.values()) {
            channel.createChannel(context).ifPresent(this::createChannel);
        }
    }

    private void createChannel(NotificationChannel channel) {
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 通知栏发送通知消息
     *
     * @param id            通知消息ID
     * @param notification  通知消息对象
     */
    private void postNotification(int id, Notification notification) {
        // The type code is mapped through NotificationEnum.fromCode to the system id, and that
        // mapped id goes into the active set. Because it is a set, posting the same type twice
        // counts once toward the summary threshold.
        notificationManager.notify(NotificationEnum.fromCode(id).getNotificationId(), notification);
        NotificationUtil.getActiveNotificationIds()
                .add(NotificationEnum.fromCode(id).getNotificationId());
    }

    /**
     * 通知栏取消通知消息
     *
     * @param id 通知消息id
     */
    public void cancelNotification(int id) {
        if (notificationManager != null) {
            notificationManager.cancel(id);
            // Passing an int to Set<Integer>.remove autoboxes it, so this removes the matching
            // element rather than anything by position.
            NotificationUtil.getActiveNotificationIds().remove(id);
        }
    }

    /**
     * 清除通知消息
     */
    public void clearNotifications() {
        // Only empties the tracked id set and the device name; it makes no call to the system
        // manager.
        NotificationUtil.getActiveNotificationIds().clear();
        deviceName = "";
    }

    /**
     * 获取当前连接设备的名称
     *
     * @return 返回当前连接设备的名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 更新最新的设备信息
     *
     * @param deviceInfo 最新的设备信息
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            AaLog.error(TAG, "deviceInfo is null");
            return;
        }
        deviceName = deviceInfo.getDeviceName();
    }

    public boolean isSwitchToPad() {
        return switchToPad;
    }

    /**
     * 初始化消息通知管理类
     *
     * @param contexts context
     */
    public void init(Context contexts) {
        if (contexts == null) {
            AaLog.error(TAG, "context is null on init");
            return;
        }
        context = contexts;
        Object object = context.getSystemService(Context.NOTIFICATION_SERVICE);
        // instanceof is also false for null, so a missing service clears the manager and stops
        // before channels are created.
        if (!(object instanceof NotificationManager)) {
            notificationManager = null;
            AaLog.error(TAG, "get notification Service failed");
            return;
        }
        notificationManager = (NotificationManager) object;
        // RemoteNotificationManager gets the same manager before the channels exist, within this
        // same call.
        RemoteNotificationManager.getInstance().init(context, notificationManager);
        createChannels();
    }

    /**
     * 初始化消息逻辑
     */
    public void initNotification() {
        if (notificationInitialized) {
            AaLog.info(TAG, "isInitNotification: {}", notificationInitialized);
            return;
        }
        // Counts as tablet mode when the display is on and allowed, or when the phone is in
        // freeform.
        boolean isTablet = (Environment.isDisplayOn() && Environment.isAllowed())
                || PhoneStateManager.getInstance().isFreeForm();
        switchToPad = isTablet;
        notificationInitialized = true;
        AaLog.info(TAG, "isSwitchToPad: {}", switchToPad);
    }

    /**
     * 判断当前是否处于平板投屏状态
     *
     * @return 是否处于平板投屏状态
     */
    public boolean isPadScreenShare() {
        // The checks are ordered: a non-empty connection info means true, an existing window
        // session means false, and otherwise the result depends on whether the MSDP device's type
        // equals 7.
        if (!TextUtils.isEmpty(SdkEnvironment.getInstance().getConnectionInfo())) {
            return true;
        }
        if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
            return false;
        }
        return OnehopSdkAdapter.getInstance().getMsdpDevice().isPresent()
                && OnehopSdkAdapter.getInstance().getMsdpDevice().get().getDeviceType() == 7;
    }

    /**
     * 通知栏展示通知消息
     *
     * @param type 通知消息类型
     */
    public void notifyNotification(int type) {
        if (notificationManager != null) {
            AaLog.debug(TAG, "notifyNotification");
            NotificationEnum.fromCode(type).createNotification(context)
                    .ifPresent(notification -> postNotification(type,  notification));
            // Runs after every successful call, even when createNotification returned nothing, so
            // the summary tracks the current size of the set.
            NotificationUtil.postSummaryNotification(context, notificationManager);
        } else {
            AaLog.error(TAG, "mNotificationManager is null");
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void resetInitFlag() {
        notificationInitialized = false;
    }

    public void notifySwitchToPad(boolean isSwitch, int id) {
        // The flag is set before the notification of type id is posted.
        switchToPad = isSwitch;
        notifyNotification(id);
    }
}

/*
 * Static helpers for the notification code. Holds the shared set of active local notification ids
 * that AaNotificationManager adds to and removes from and reads for the summary. Converts between
 * RemoteNotificationInfo and its JSON form: parseNotification reads the fields, icons and package
 * name, while toJsonString writes the same fields plus windowMode and windowSessionName, which
 * parseNotification doesn't read back. Icons travel as Base64 strings.
 */
package com.hihonor.associateassistant.manager.event.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息工具类
 */
public class NotificationUtil {
    /**
     * A plain HashSet handed out by reference; callers mutate it directly and nothing here
     * synchronizes access.
     */
    private static Set<Integer> activeNotificationIds = new HashSet<>();

    private NotificationUtil() {
    }

    public static Set<Integer> getActiveNotificationIds() {
        return activeNotificationIds;
    }

    /**
     * 解析远端通知
     *
     * @param notificationData 收到的消息json String
     * @return 解析后的消息通知信息
     */
    public static Optional<RemoteNotificationInfo> parseNotification(String notificationData) {
        RemoteNotificationInfo remoteNotificationInfo = new RemoteNotificationInfo();
        try {
            // A malformed string throws JSONException, which is logged and turned into an empty
            // Optional.
            JSONObject jsonObject = new JSONObject(notificationData);
            // Missing keys give defaults rather than errors: "" for strings, 0 for numbers, false
            // for booleans. A missing id therefore becomes 0, which NotificationFilter treats as a
            // first missed call.
            remoteNotificationInfo.setAppName(jsonObject.optString("appName"));
            remoteNotificationInfo.setDeviceName(jsonObject.optString("deviceName"));
            remoteNotificationInfo.setAutoCancel(jsonObject.optBoolean("autoCancel"));
            remoteNotificationInfo.setId(jsonObject.optInt("id"));
            remoteNotificationInfo.setKey(jsonObject.optString("key"));
            remoteNotificationInfo.setPostTime(jsonObject.optLong("postTime"));
            remoteNotificationInfo.setTitle(jsonObject.optString("title"));
            remoteNotificationInfo.setContent(jsonObject.optString("content"));
            remoteNotificationInfo.setType(jsonObject.optInt("type"));
            remoteNotificationInfo.setPackageName(jsonObject.optString("packageName"));
            String smallIconBase64 = jsonObject.optString("smallIcon");
            // An absent or empty icon string leaves the icon null, so its getter returns an empty
            // Optional.
            if (!TextUtils.isEmpty(smallIconBase64)) {
                byte[] smallIcon = Base64.decode(smallIconBase64, Base64.DEFAULT);
                remoteNotificationInfo.setSmallIcon(smallIcon);
            }
            String largeIconBase64 = jsonObject.optString("largeIcon");
            if (!TextUtils.isEmpty(largeIconBase64)) {
                byte[] largeIcon = Base64.decode(largeIconBase64, Base64.DEFAULT);
                remoteNotificationInfo.setLargeIcon(largeIcon);
            }
            return Optional.of(remoteNotificationInfo);
        } catch (JSONException e) {
            AaLog.error("NotificationUtil", "jsonStringToNotification parse error");
        }
        return Optional.empty();
    }

    /**
     * 发布消息的摘要信息
     *
     * @param context context
     * @param notificationManager notificationManager
     */
    public static void postSummaryNotification(Context context, NotificationManager notificationManager) {
        // Posted only from two tracked ids upward: for example, after the first post the set holds
        // 1 id and no summary is posted, and after a second distinct type it holds 2 and the
        // summary is posted. It is never cancelled here.
        if (activeNotificationIds.size() > 1) {
            NotificationEnum.NOTIFICATION_SUMMARY.createNotification(context).ifPresent(notification ->
                    notificationManager.notify(NotificationEnum.NOTIFICATION_SUMMARY.getNotificationId(), notification));
        }
    }

    public static Optional<String> toJsonString(RemoteNotificationInfo remoteNotificationInfo) {
        if (remoteNotificationInfo == null) {
            AaLog.error("NotificationUtil", "remoteNotificationInfo is null");
            return Optional.empty();
        }
        // The getters return copies, so encoding never touches the stored arrays.
        Optional<byte[]> smallIconOptional = remoteNotificationInfo.getSmallIcon();
        Optional<byte[]> largeIconOptional = remoteNotificationInfo.getLargeIcon();
        String smallIconBase64 = null;
        String largeIconBase64 = null;
        if (smallIconOptional.isPresent()) {
            smallIconBase64 = Base64.encodeToString(smallIconOptional.get(), Base64.DEFAULT);
        }
        if (largeIconOptional.isPresent()) {
            largeIconBase64 = Base64.encodeToString(largeIconOptional.get(), Base64.DEFAULT);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appName", remoteNotificationInfo.getAppName());
            jsonObject.put("deviceName", remoteNotificationInfo.getDeviceName());
            jsonObject.put("autoCancel", remoteNotificationInfo.isAutoCancel());
            jsonObject.put("id", remoteNotificationInfo.getId());
            jsonObject.put("key", remoteNotificationInfo.getKey());
            jsonObject.put("postTime", remoteNotificationInfo.getPostTime());
            jsonObject.put("title", remoteNotificationInfo.getTitle());
            jsonObject.put("content", remoteNotificationInfo.getContent());
            // JSONObject.put with a null value removes the key, so absent icons are simply left
            // out, and parseNotification then skips decoding them.
            jsonObject.put("smallIcon", smallIconBase64);
            jsonObject.put("largeIcon", largeIconBase64);
            jsonObject.put("type", remoteNotificationInfo.getType());
            jsonObject.put("packageName", remoteNotificationInfo.getPackageName());
            jsonObject.put("windowMode", remoteNotificationInfo.getWindowMode());
            // Read from AndroidScreenShareManager when serializing, not stored in the info object.
            jsonObject.put("windowSessionName", AndroidScreenShareManager.getInstance().getWindowSessionName());
            return Optional.of(jsonObject.toString());
        } catch (JSONException e) {
            AaLog.error("NotificationUtil", "NotificationInfo parse json error");
        }
        return Optional.empty();
    }
}

/*
 * Decides whether a notification from the connected device should be shown, by package-name
 * whitelist. loadWhitelist first tries ParsingXmlPropertyUtil.loadPackageNames by file name. If
 * that fails or leaves the set empty, it parses a bundled XML resource, using the oversea variant
 * when the display is on. shouldNotify rejects empty package names or keys and anything not
 * whitelisted. Missed-call notifications from the three contacts packages are held back when their
 * id is 0 and their title is remembered. The next such notification with a non-zero id carries
 * that title as its app name, so the result depends on call order.
 */
package com.hihonor.associateassistant.manager.event.notification;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaUtil;
import com.hihonor.onehopassistantsdk.utils.ParsingXmlPropertyUtil;

import java.util.HashSet;

/**
 * 消息过滤类，支持对连接设备的消息白名单过滤
 */
public class NotificationFilter {
    /**
     * Loads only add to this set and nothing here clears it.
     */
    private HashSet<String> whitelist = new HashSet<>();

    /**
     * Set by an id 0 missed call and consumed and nulled by the next non-zero one.
     */
    private String pendingMissedCallTitle;

    private void loadWhitelistFromXml(Context context, String whitelistName) {
        // The resource fallback runs when the named file can't be loaded or yields no entries;
        // with a null context the set stays as it is.
        if (!ParsingXmlPropertyUtil.loadPackageNames(whitelistName, whitelist) || whitelist.isEmpty()) {
            if (context == null) {
                AaLog.warn("NotificationFilter", "context is null");
                return;
            }
            int id = R.xml.multiscreen_notification_whitelist;
            if (Environment.isDisplayOn()) {
                id = R.xml.multiscreen_notification_oversea_whitelist;
            }
            XmlResourceParser xml = null;
            // The finally block closes the parser even if parsing throws.
            try {
                xml =context.getResources().getXml(id);
                if (!ParsingXmlPropertyUtil.parsePackageNames(xml, whitelist)) {
                    AaLog.warn("NotificationFilter", "read local xml failed");
                }
            } finally {
                if(xml != null) {
                    xml.close();
                }
            }
        }
    }

    private boolean checkFilter(HashSet<String> whitelist, RemoteNotificationInfo remoteNotificationInfo) {
        String packageName = remoteNotificationInfo.getPackageName();
        String key = remoteNotificationInfo.getKey();
        int id = remoteNotificationInfo.getId();
        AaLog.info("NotificationFilter", "checkFilter packageName: "
                + AaUtil.normalizeBrandName(packageName));
        // Both must be present; an empty whitelist also rejects everything.
        if (TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(key)) {
            return false;
        } else if (whitelist.isEmpty()) {
            AaLog.warn("NotificationFilter", "positive list is empty");
            return false;
        } else {
            if (whitelist.contains(packageName)) {
                // For example, key "...MissedCallNotifier..." from com.hihonor.contacts with id 0
                // stores its title and returns false. A later one with id 5 gets that title as app
                // name, clears it and returns true; if no id 0 came first, the app name becomes
                // null.
                if (key.contains("MissedCallNotifier")) {
                    boolean isDialer = "com.android.contacts".equals(packageName)
                            || "com.hihonor.contacts".equals(packageName)
                            || "com.google.android.contacts".equals(packageName);
                    if (isDialer) {
                        if (id == 0) {
                            AaLog.debug("NotificationFilter", "first miss call, don't notify");
                            pendingMissedCallTitle = remoteNotificationInfo.getTitle();
                            // first missed call, don't need notify
                            return false;
                        } else {
                            remoteNotificationInfo.setAppName(pendingMissedCallTitle);
                            pendingMissedCallTitle = null;
                            AaLog.debug("NotificationFilter", "miss call, notify missed call");
                            return true;
                        }
                    }
                }
                // Reached by any other whitelisted notification, including missed-call keys from
                // packages outside the three contacts packages.
                AaLog.debug("NotificationFilter", "This notification needs notify.");
                return true;
            }
            // Message is not whitelisted.
            return false;
        }
    }

    /**
     * 加载消息白名单
     */
    public void loadWhitelist(Context context) {
        loadWhitelistFromXml(context, "multiscreen_notification_whitelist.xml");
    }

    /**
     * 判断是否为通话相关消息
     *
     * @param remoteNotificationInfo 消息通知信息
     * @return 是否为通话相关消息
     */
    public boolean isDialerNotification(RemoteNotificationInfo remoteNotificationInfo) {
        // Doesn't use the whitelist; it only compares against two package names.
        return "com.android.incallui".equals(remoteNotificationInfo.getPackageName())
                || "com.google.android.dialer".equals(remoteNotificationInfo.getPackageName());
    }

    public boolean shouldNotify(RemoteNotificationInfo remoteNotificationInfo) {
        return checkFilter(whitelist, remoteNotificationInfo);
    }
}

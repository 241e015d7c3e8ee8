/*
 * Mirrors notifications that arrive as strings from a remote device as local notifications, and
 * reports local dismissals back to that device. parseNotification decodes each message through
 * NotificationUtil: type 2 goes through notifyIfAllowed and the filter into sendNotification, and
 * type 1 cancels by id. Posted ids are tracked in two sparse arrays and NotificationUtil's active
 * id set, all under sLock. A reflectively registered listener queues local removals to a
 * background handler, which clears tracking and sends the key back through OnehopSdkAdapter. init
 * must run before enableNotificationListener and parseNotification, because both rely on the
 * context, manager and filter it stores.
 */
package com.hihonor.associateassistant.manager.event.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.SparseArray;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.AaUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.NotificationReportEntry;
import com.hihonor.onehopassistantsdk.utils.ParsingXmlPropertyUtil;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Optional;

/**
 * Notification manager
 *
 */
public class RemoteNotificationManager {
    private static final String TAG = "OnehopNotificationManager";

    /**
     * Created lazily by getInstance, which synchronizes on the class, not on sLock.
     */
    private static RemoteNotificationManager sInstance;

    /**
     * Guards mNotificationTitles, mNotificationPackages and NotificationUtil's active id set,
     * which the caller's thread and the handler thread both change.
     */
    private static final Object sLock = new Object();

    /**
     * Null until init runs, or when the handler thread gave no looper; each caller checks for null
     * and logs or falls back.
     */
    private RemoteNotificationManagerHandler mHandler;

    private Context mContext;

    private NotificationManager mNotificationManager;

    /**
     * Main channel, "onehop_notification_channelid"; built only on API 26 and above, so it stays
     * null on older releases and createChannel skips it.
     */
    private NotificationChannel mNotificationChannel;

    /**
     * Low-importance channel used only for the package-specific case in selectChannelId.
     */
    private NotificationChannel mOthersNotificationChannel;

    // key is notification ID int, value is the notification key string
    private SparseArray<String> mNotificationTitles = new SparseArray<String>();

    // key is notification ID int value is packageName string
    private SparseArray<String> mNotificationPackages = new SparseArray<String>();

    /**
     * Entries have the form "packageName_id", as built by isOngoingNotification; filled once by
     * loadOngoingNotificationList.
     */
    private HashSet<String> mOngoingNotificationKeys = new HashSet<String>();

    private NotificationFilter mNotificationFilter;

    /**
     * Set by enableNotificationListener; showFloatWindow does nothing on this path while it is
     * null.
     */
    private EventBusManager.EventBusUtil mEventBusHandler;

    private static final int MSG_REMOVE_NOTICE_BY_PAD_CLICK = 1;

    private static final int MSG_REMOVE_NOTICE_BY_PAD_REMOVE = 2;

    private static final int MSG_INIT_PACKAGE_LIST = 3;

    /**
     * Overwritten on every post, so it holds only the large icon of the last notification built.
     */
    private Bitmap mLargeIconBitmap = null;

    /**
     * Only the removal callback is overridden; the record is handed to the handler thread, so map
     * access and reporting run there and not in the listener callback.
     */
    private final NotificationListenerService mNotificationListener = new NotificationListenerService() {
        @Override
        public void onNotificationRemoved(StatusBarNotification sbn) {
            if (sbn == null) {
                AaLog.error(TAG, "onNotificationRemoved sbn is null!");
                return;
            }
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.what = MSG_REMOVE_NOTICE_BY_PAD_REMOVE;
                message.obj = sbn;
                mHandler.sendMessage(message);
            } else {
                AaLog.error(TAG, "sendMessage to mHandler: REMOVED_NOTICE_BY_PAD_REMOVE get null!");
            }
        }
    };

    /**
     * Decodes the icon bytes carried with the remote notification and returns the same builder;
     * null arguments return it unchanged. If the large-icon bytes do not decode, no large icon is
     * set. A small icon is always set, because the platform needs one to post.
     */
    private Notification.Builder setNotificationIcon(Notification.Builder notificationBuilder,
        RemoteNotificationInfo remoteNotificationInfo) {
        if (remoteNotificationInfo == null || notificationBuilder == null) {
            AaLog.error(TAG, "remoteNotificationInfo is null, set icon failed");
            return notificationBuilder;
        }
        Optional<byte[]> largeIcon = remoteNotificationInfo.getLargeIcon();
        if (largeIcon.isPresent()) {
            mLargeIconBitmap = BitmapFactory.decodeByteArray(largeIcon.get(), 0 , largeIcon.get().length);
            if (mLargeIconBitmap != null) {
                notificationBuilder.setLargeIcon(mLargeIconBitmap);
            }
        } else {
            mLargeIconBitmap = null;
        }

        // Decoding runs only when small-icon bytes are present; undecodable bytes also give null
        // and lead to the fallback below.
        Bitmap smallIconBitmap = (Bitmap) remoteNotificationInfo.getSmallIcon()
            .map(icon -> BitmapFactory.decodeByteArray(icon, 0, icon.length))
            .orElse(null);
        if (smallIconBitmap != null) {
            notificationBuilder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));
        } else {
            // The fallback drawable depends on whether AaMagicCommonUtil reports the state as
            // active.
            notificationBuilder.setSmallIcon(AaMagicCommonUtil.isStateActive()
                ? R.drawable.screen_sharing : R.drawable.notification_icon);
        }
        return notificationBuilder;
    }

    /**
     * Wakes up the screen of the device if it is not interactive
     */
    private void wakeScreenIfNeeded() {
        // Acquire the power manager service
        Object powerManagerService = mContext.getSystemService(Context.POWER_SERVICE);
        // instanceof also rejects a null service, so a missing PowerManager just skips the
        // wake-up.
        if (!(powerManagerService instanceof PowerManager)) {
            return;
        }

        PowerManager powerManager = (PowerManager) powerManagerService;
        // Check the screen status
        if (!powerManager.isInteractive()) {
            // Wake up the screen
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            // Acquired and released at once: ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire
            // time, and after that the normal screen timeout applies because no lock is held.
            wakeLock.acquire(0L);
            wakeLock.release();
        }
    }

    /**
     * Calls the hidden unregisterAsSystemService through reflection. Each reflection failure is
     * only logged, so deinit still finishes when the method is missing or refused.
     */
    private void unregisterNotificationListener() {
        AaLog.info(TAG, "unregisterNotificationListener...");
        try {
            mNotificationListener.getClass().getMethod("unregisterAsSystemService")
                .invoke(mNotificationListener);
        } catch (SecurityException secEx) {
            AaLog.error(TAG, "unregisterNotificationListener SecurityException");
        } catch (NoSuchMethodException noSuchEx) {
            AaLog.error(TAG, "unregisterNotificationListener NoSuchMethodException");
        } catch (IllegalAccessException illegalEx) {
            AaLog.error(TAG, "unregisterNotificationListener IllegalAccessException");
        } catch (InvocationTargetException targetEx) {
            AaLog.error(TAG, "unregisterNotificationListener InvocationTargetException");
        } catch (IllegalArgumentException junIllegalEx) {
            AaLog.error(TAG, "unregisterNotificationListener IllegalArgumentException");
        }
    }

    /**
     * Builds and posts one local notification, using the remote id as the local notification id,
     * so a later post with the same id replaces it. Nothing is posted when no channel is chosen,
     * which happens only for a null package name. Tracking is recorded only the first time an id
     * is seen.
     */
    private void sendNotification(RemoteNotificationInfo remoteNotificationInfo) {
        if (mNotificationManager == null) {
            AaLog.error(TAG, "mNotificationManager is null.");
            return;
        }
        long postTime = remoteNotificationInfo.getPostTime();
        int id = remoteNotificationInfo.getId();
        String key = remoteNotificationInfo.getKey();
        String packageName = remoteNotificationInfo.getPackageName();
        AaLog.info(TAG, "packageName: " + packageName);
        // Built before the channel check, so a PendingIntent exists even when nothing is posted.
        PendingIntent clickPendingIntent = createClickPendingIntent(key, packageName, id, postTime);
        Optional<String> notifyChannelId = selectChannelId(packageName, id);
        if (notifyChannelId.isPresent()) {
            String channelId = notifyChannelId.get();
            // Ongoing entries alert only once, cannot be swiped away, and are kept out of the
            // group below.
            boolean isOnGoing = isOngoingNotification(packageName, id);
            String isOnGoingString = ", isOnGoing : " + isOnGoing;
            AaLog.debug(TAG, "notifyChannelId is {}", channelId + isOnGoingString);

            Notification.Builder builder =
                new Notification.Builder(mContext, channelId).setContentIntent(clickPendingIntent)
                    .setAutoCancel(false)
                    .setWhen(postTime)
                    .setSubText(remoteNotificationInfo.getAppName())
                    .setContentTitle(remoteNotificationInfo.getTitle())
                    .setContentText(
                        CommonUtils.isContentHidden() || AaMagicCommonUtil.isHideNotificationContent()
                            ? "" : remoteNotificationInfo .getContent())
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setOnlyAlertOnce(isOnGoing)
                    .setOngoing(isOnGoing)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN);
            // Non-ongoing notifications share the "AA_Group" group, which postSummaryNotification
            // is called for after each post.
            if (!isOnGoing) {
                builder.setGroup("AA_Group");
            }
            // Compares the app name, not the package name, with this string; for every other app,
            // the extra carries the ongoing flag under this key.
            if (!"com.android.incallui".equals(remoteNotificationInfo.getAppName())) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hw_disable_ntf_delete_menu", isOnGoing);
                builder.addExtras(bundle);
            }

            setNotificationIcon(builder, remoteNotificationInfo);
            Notification notification = builder.build();
            String msg = "sendNotification... getAppName: {}";
            AaLog.debug(TAG, msg, remoteNotificationInfo.getAppName());
            // Posted before the tracking check, so a repeated id still refreshes the visible
            // notification.
            mNotificationManager.notify(id, notification);
            synchronized (sLock) {
                // Example: a first post of id 7 with key "k" stores 7→"k" and the package and
                // wakes the screen if the notification is ongoing. A second post of id 7 finds "k"
                // and changes only the shown notification. An empty key is never recorded as
                // tracked.
                if (TextUtils.isEmpty(mNotificationTitles.get(id))) {
                    if (isOnGoing) {
                        wakeScreenIfNeeded();
                    }
                    mNotificationTitles.put(id, key);
                    mNotificationPackages.put(id, packageName);
                    NotificationUtil.getActiveNotificationIds().add(id);
                }
            }
            // Called after every post, including updates, so the summary follows the current set
            // of active ids.
            NotificationUtil.postSummaryNotification(mContext, mNotificationManager);
        } else {
            AaLog.error(TAG, "mOthersNotificationChannel or mNotificationChannel is null");
        }
    }

    /**
     * Only builds the channel objects; they are registered lazily by createChannel each time
     * selectChannelId picks one. Channel names come from string resources, and a null Resources
     * leaves both fields unset.
     */
    private void createNotificationChannels() {
        Resources res = mContext.getResources();
        if (res == null) {
            AaLog.error(TAG, "createNotificationChannel get null Resources.");
            return;
        }
        String mainChannelName = res.getString(R.string.notification_channel_name);
        String mOtherChannelName = res.getString(R.string.notification_channel_others);
        if (getSdkVersion() >= Build.VERSION_CODES.O) {
            // The main channel gets IMPORTANCE_NONE when Environment.isDisplayOn returns true, and
            // IMPORTANCE_HIGH otherwise.
            if (Environment.isDisplayOn()) {
                String msg = "createNotificationChannel is Oversea";
                AaLog.debug(TAG, msg);
                mNotificationChannel = new NotificationChannel("onehop_notification_channelid", mainChannelName,
                    NotificationManager.IMPORTANCE_NONE);
            } else {
                mNotificationChannel = new NotificationChannel("onehop_notification_channelid", mainChannelName,
                    NotificationManager.IMPORTANCE_HIGH);
            }
            mOthersNotificationChannel =
                new NotificationChannel("others_notification_channelid", mOtherChannelName, NotificationManager
                    .IMPORTANCE_LOW);
        }
    }

    /**
     * The notification id is used as the request code, so each id has its own PendingIntent.
     * FLAG_CANCEL_CURRENT replaces an earlier one for the same id, so the extras always carry the
     * latest key and post time. The intent goes to NotificationClickReceiver.
     */
    private PendingIntent createClickPendingIntent(String key, String packageName, int id, long time) {
        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
        intent.putExtra("NOTIFICATION_KEY", key);
        intent.putExtra("NOTIFICATION_PACKAGE_NAME", packageName);
        intent.putExtra("NOTIFICATION_ID", id);
        intent.putExtra("NOTIFICATION_POST_TIME", time);
        return PendingIntent.getBroadcast(mContext, id, intent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Get the RemoteNotificationManager instance
     *
     * @return the RemoteNotificationManager instance
     */
    public static synchronized RemoteNotificationManager getInstance() {
        // Not thread-confined; all callers share this single instance and its state.
        if (sInstance == null) {
            sInstance = new RemoteNotificationManager();
        }
        return sInstance;
    }

    private int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Runs on every send; the platform accepts repeated creation of a channel with the same id. A
     * null channel, as on releases below API 26, is skipped with a log.
     */
    private void createChannel(NotificationManager notificationManager, NotificationChannel notificationChannel) {
        AaLog.debug(TAG, "handleNotificationChannel");
        if (notificationChannel == null) {
            AaLog.error(TAG, "notificationChannel is null");
            return;
        }
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * getLooper waits until the new thread has prepared its looper and returns null only if the
     * thread is no longer alive; then mHandler stays null and later work runs without it or is
     * dropped.
     */
    private void startHandlerThread() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Looper looper = thread.getLooper();
        if (looper != null) {
            mHandler = new RemoteNotificationManagerHandler(thread.getLooper());
        } else {
            AaLog.error(TAG, "handlerThread get null looper");
        }
    }

    /**
     * First tries the file "ongoing_notification_list.xml" through ParsingXmlPropertyUtil. If that
     * fails or yields an empty set, it parses the bundled R.xml resource into the same set. The
     * parser is closed in finally even if parsing throws.
     */
    private void loadOngoingNotificationList() {
        if (!ParsingXmlPropertyUtil.loadPackageNames("ongoing_notification_list.xml", mOngoingNotificationKeys)
            || mOngoingNotificationKeys.isEmpty()) {
            XmlResourceParser parser = null;
            try {
                Resources mResources = mContext.getResources();
                parser = mResources.getXml(R.xml.ongoing_notification_list);
                if (!ParsingXmlPropertyUtil.parsePackageNames(parser, mOngoingNotificationKeys)) {
                    AaLog.warn(TAG, "read local xml failed");
                }
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }
    }

    /**
     * Builds "packageName_notificationId", e.g. "pkg" and 12 give "pkg_12", and checks it against
     * the loaded set. A null package name is appended as "null", so it matches nothing unless such
     * an entry exists.
     */
    private boolean isOngoingNotification(String packageName, int notificationId) {
        String key = new StringBuilder(200).append(packageName).append("_").append(notificationId).toString();
        return mOngoingNotificationKeys.contains(key);
    }

    /**
     * Loads the ongoing set and then the filter's whitelist; mNotificationFilter must already
     * exist, which init ensures by creating it before this is queued.
     */
    private void initPackageList() {
        AaLog.info(TAG, "init package list");
        loadOngoingNotificationList();
        mNotificationFilter.loadWhitelist(mContext);
    }

    /**
     * Runs on the handler thread when there is one; otherwise it runs synchronously on the
     * caller's thread.
     */
    private void initPackageListAsync() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_INIT_PACKAGE_LIST);
        } else {
            initPackageList();
        }
    }

    /**
     * Registers the listener through the hidden registerAsSystemService via reflection, naming
     * this app's package and this class's canonical name as the component. Failures are only
     * logged, and then no removal callbacks arrive.
     */
    private void registerNotificationListener() {
        AaLog.info(TAG, "registerNotificationListener...");

        if (mContext == null) {
            AaLog.error(TAG, "registerNotification mContext is null!");
            return;
        }
        try {
            mNotificationListener.getClass()
                .getMethod("registerAsSystemService", Context.class, ComponentName.class, int.class)
                .invoke(mNotificationListener, mContext, new ComponentName(mContext.getPackageName(),
                    getClass().getCanonicalName()), -1);
        } catch (SecurityException secEx) {
            AaLog.error(TAG, "registerNotification SecurityException");
        } catch (NoSuchMethodException noSuchEx) {
            AaLog.error(TAG, "registerNotification NoSuchMethodException");
        } catch (IllegalAccessException illegalEx) {
            AaLog.error(TAG, "registerNotification IllegalAccessException");
        } catch (InvocationTargetException targetEx) {
            AaLog.error(TAG, "registerNotification InvocationTargetException");
        } catch (IllegalArgumentException junIllegalEx) {
            AaLog.error(TAG, "registerNotification IllegalArgumentException");
        }
    }

    /**
     * Used both for remote removals (type 1) and for local clicks. Ids with no tracked key are
     * treated as already gone and are not cancelled. Tracking is cleared before cancel, so the
     * listener callback that follows finds no key and sends nothing back to the remote side.
     */
    private void removeNotificationById(int id) {
        AaLog.debug(TAG, "removeNotificationById");
        synchronized (sLock) {
            if (TextUtils.isEmpty(mNotificationTitles.get(id))) {
                AaLog.info(TAG, "removeNotificationById the notification has been removed.");
                return;
            }

            mNotificationTitles.remove(id);
            mNotificationPackages.remove(id);
            NotificationUtil.getActiveNotificationIds().remove(id);
        }
        if (mNotificationManager != null) {
            // Cancel runs outside the lock, since it calls into the platform.
            mNotificationManager.cancel(id);
        }
    }

    /**
     * Handles a notification removed on this device: only when StateManager is active, only for
     * the main channel, and only for ids still tracked. It reports a removal, clears tracking and
     * sends the key back with type 1 through sendNotificationClick.
     */
    private void removeNotificationByPadRemove(StatusBarNotification sbn) {
        AaLog.info(TAG, "removeNotificationByPadRemove...");

        if (!StateManager.getInstance().isActive()) {
            return;
        }
        Notification mNotification = sbn.getNotification();
        if (mNotification == null) {
            AaLog.error(TAG, "notification is null!!!");
            return;
        }

        String notifyChannelId = mNotification.getChannelId();
        // Notifications on the others channel pass this check too, so their local dismissal is
        // never sent back.
        if (notifyChannelId == null || !notifyChannelId.equals("onehop_notification_channelid")) {
            return;
        }

        int id = sbn.getId();
        String key;
        synchronized (sLock) {
            key = mNotificationTitles.get(id);
            if (TextUtils.isEmpty(key)) {
                return;
            }
            String packageName = mNotificationPackages.get(id);
            long postTimeNotification = sbn.getPostTime();
            // A missing package or zero post time skips only the report; tracking is still cleared
            // and the key is still sent.
            if (packageName == null || packageName.isEmpty() || postTimeNotification == 0) {
                AaLog.error(TAG, "Skip bigdata report becase of notificationinfo is error!");
            } else {
                reportNotification(packageName, 1, postTimeNotification);
            }

            mNotificationPackages.remove(id);
            mNotificationTitles.remove(id);
            NotificationUtil.getActiveNotificationIds().remove(id);
        }

        // Built outside the lock from the key copied out while the lock was held.
        RemoteNotificationInfo remoteNotificationInfo = new RemoteNotificationInfo();
        remoteNotificationInfo.setType(1);
        remoteNotificationInfo.setKey(key);
        OnehopSdkAdapter.getInstance().sendNotificationClick(remoteNotificationInfo);
    }

    /**
     * Picks the channel id and registers that channel first. A null package returns empty, and
     * sendNotification then posts nothing.
     */
    private Optional<String> selectChannelId(String notifyPackageName, int notifyId) {
        String msg = "notifyPackageName is {}, notifyId is {}";
        AaLog.debug(TAG, msg, AaUtil.normalizeBrandName(notifyPackageName), notifyId);

        String channelId;
        if (notifyPackageName == null) {
            AaLog.error(TAG, "notification packageName is null");
            return Optional.empty();
        }
        // For this one package, the others channel is used when message notifications are disabled
        // in StateManager, unless the id is 1390; every other case uses the main channel.
        if (notifyPackageName.equals("com.hihonor.mms")) {
            if (!StateManager.getInstance().isMessageNotifyEnabled() && notifyId != 1390) {
                createChannel(mNotificationManager, mOthersNotificationChannel);
                channelId = "others_notification_channelid";
            } else {
                createChannel(mNotificationManager, mNotificationChannel);
                channelId = "onehop_notification_channelid";
            }
            return Optional.of(channelId);
        }
        createChannel(mNotificationManager, mNotificationChannel);
        return Optional.of("onehop_notification_channelid");
    }

    /**
     * Suppressed only when the floating window is visible, the app is in the foreground and
     * posting is not forced; otherwise the filter decides. A notification that passes both filter
     * checks is posted and then reported with type 2.
     */
    private void notifyIfAllowed(RemoteNotificationInfo remoteNotificationInfo) {
        AaLog.debug(TAG, "sendNotify");
        if (!StateManager.getInstance().isFloatingVisible() || Environment.isNotificationForced()
            || !StateManager.getInstance().isForeground()) {
            if (remoteNotificationInfo != null && mNotificationManager != null) {
                String packageName;
                if (!mNotificationFilter.shouldNotify(remoteNotificationInfo)) {
                    AaLog.info(TAG, "This Notification needn't Notify!");
                } else if (mNotificationFilter.isDialerNotification(remoteNotificationInfo)) {
                    AaLog.info(TAG, "This Notification is in call ui Notify," + "needn't notify!");
                } else {
                    sendNotification(remoteNotificationInfo);
                    packageName = remoteNotificationInfo.getPackageName();
                    if (packageName != null) {
                        reportNotification(remoteNotificationInfo.getPackageName(), 2,
                            remoteNotificationInfo.getPostTime());
                    } else {
                        AaLog.error(TAG, "sendNotificationReport of notify the app package name is null");
                    }
                }
            } else {
                AaLog.error(TAG, "sendNotify error!");
            }
        } else {
            AaLog.info(TAG, "Float window is show,do not notify...");
        }
    }

    /**
     * Called when a notification is clicked
     *
     * @param packageName is the package name
     * @param notificaionId is the notification ID
     */
    public void onNotificationClicked(String packageName, int notificaionId) {
        // Ongoing entries stay after a click; others are removed by the handler thread after 50
        // ms.
        if (isOngoingNotification(packageName, notificaionId)) {
            return;
        }
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = MSG_REMOVE_NOTICE_BY_PAD_CLICK;
            // Autoboxed to Integer, which the handler checks for before unboxing.
            message.obj = notificaionId;
            mHandler.sendMessageDelayed(message, 50);
        } else {
            AaLog.error(TAG, "sendMessage to mHandler: REMOVED_NOTICE_BY_PAD_CLICK get null!");
        }
    }

    /**
     * Shows the float window
     */
    public void showFloatWindow() {
        // When Utils.isEitherFlagSet returns true, the activity is started directly; otherwise the
        // request goes through the event bus as a UI message.
        if (Utils.isEitherFlagSet()) {
            ActivityUtils.startFloatActivity();
        } else {
            if (mEventBusHandler == null) {
                AaLog.debug(TAG, "mEventBusHandler is null in showShareScreenWindow");
                return;
            }
            mEventBusHandler.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW)));
        }
    }

    /**
     * This method is used to deinit notification manager
     *
     */
    public void deinit() {
        // Clears tracking before cancelAll, so removal callbacks for these cancels find no key and
        // send nothing to the remote side; the listener is unregistered last.
        AaLog.debug(TAG, "deinit...");
        synchronized (sLock) {
            mNotificationTitles.clear();
            mNotificationPackages.clear();
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        unregisterNotificationListener();
    }

    /**
     * This method is used to enable notification listener
     *
     * @param eventBusUtil the event bus util
     */
    public void enableNotificationListener(EventBusManager.EventBusUtil eventBusUtil) {
        // Needs init to have run, since channel creation reads resources from mContext. The event
        // bus is stored last, so showFloatWindow can reach it only after registration is
        // attempted.
        AaLog.debug(TAG, "enableNotificationListener...");
        createNotificationChannels();
        registerNotificationListener();
        mEventBusHandler = eventBusUtil;
    }

    /**
     * This method is used to init the notification manager
     *
     * @param context is the context
     * @param notificationManager is the Notification Manager
     */
    public void init(Context context, NotificationManager notificationManager) {
        // Order matters: context and manager first, then the handler thread so
        // initPackageListAsync can queue to it, and the filter before that message, because
        // initPackageList calls into it.
        AaLog.info(TAG, "init...");
        mContext = context;
        mNotificationManager = notificationManager;
        startHandlerThread();
        mNotificationFilter = new NotificationFilter();
        initPackageListAsync();
    }

    /**
     * This method is used to parse the string to remote notification
     *
     * @param source is string
     */
    public void parseNotification(String source) {
        // NotificationUtil decodes the string; an empty result is dropped without a log. Type 2
        // posts and type 1 removes by id; any other type is only logged.
        AaLog.debug(TAG, "parseNotification");
        if (source == null || source.isEmpty()) {
            AaLog.error(TAG, "message from source is null or empty");
            return;
        }
        Optional<RemoteNotificationInfo> remoteNotificationInfo = NotificationUtil.parseNotification(source);
        if (remoteNotificationInfo.isPresent()) {
            RemoteNotificationInfo notificationInfo = remoteNotificationInfo.get();
            int type = notificationInfo.getType();
            AaLog.debug(TAG, "parseNotification: type is {}", type);
            if (type == 2) {
                notifyIfAllowed(notificationInfo);
            } else if (type == 1) {
                removeNotificationById(notificationInfo.getId());
            } else {
                AaLog.debug(TAG, "unknown type :" + type);
            }
        }
    }

    /**
     * This method is used to report the notification big data information
     *
     * @param packageName is notification package name
     * @param type is NOTIFY or REMOVE notification
     * @param notifyTime is notification time
     */
    public void reportNotification(String packageName, int type, long notifyTime) {
        // In this class, type 1 is used for a removal and 2 for a post;
        // NotifyTypeEnum.fromTypeCode turns the code into the name stored in the entry.
        NotificationReportEntry entry = new NotificationReportEntry();
        entry.setNotifyApp(packageName);
        entry.setNotifyType(NotificationReportEntry.NotifyTypeEnum.fromTypeCode(type).name());
        entry.setTime(notifyTime);
        BigDataReportUtil.reportNotification(entry);
    }

    /**
     * Runs on the HandlerThread looper, so listener removals, delayed click removals and package
     * list loading run one at a time on that thread.
     */
    private class RemoteNotificationManagerHandler extends Handler {
        RemoteNotificationManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            String msgWhat = "RemoteNotificationManagerHandler: msg.what is " + "{}";
            AaLog.debug(TAG, msgWhat, msg.what);
            switch (msg.what) {
                case MSG_REMOVE_NOTICE_BY_PAD_CLICK:
                    // The instanceof checks drop messages whose payload is not of the expected
                    // type.
                    if (obj instanceof Integer) {
                        removeNotificationById((int) msg.obj);
                    }
                    break;
                case MSG_REMOVE_NOTICE_BY_PAD_REMOVE:
                    if (obj instanceof StatusBarNotification) {
                        removeNotificationByPadRemove((StatusBarNotification) msg.obj);
                    }
                    break;
                case MSG_INIT_PACKAGE_LIST:
                    initPackageList();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Puts a launcher shortcut for the app on the home screen. addShortcut picks the path by API
 * level. Below Android O it checks the launcher's favorites provider for an entry with the same
 * title, then broadcasts the legacy install-shortcut intent. From O on it asks ShortcutManager to
 * pin the shortcut and passes a PendingIntent aimed at CallBackReceiver. ShortCutCreateRequest
 * carries the id, icon, launch intent and activity both paths use; the visible label always comes
 * from the app-name string resource.
 */
package com.hihonor.associateassistant.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.associateassistant.R;

/**
 * Desktop shortcut operation utility class
 *
 */
public class ShortCutHelper {
    private ShortCutHelper() {
    }

    private static void addShortcutWithPinRequest(Activity activity, ShortCutCreateRequest request) {
        // Repeated guard so the ShortcutManager and ShortcutInfo APIs, which need O, are never
        // reached on older releases even if this method is called directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        // A launcher that cannot pin shortcuts leaves nothing to do; no broadcast fallback is
        // tried on this path.
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            AaLog.warn("ShortCutHelper", "addShortCutWhenSdkLargeThanTwentySix: donnot support create shortcut");
            return;
        }
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity, request.getShortcutId()).setShortLabel(
            activity.getString(R.string.wifi_display_app_name))
            .setLongLabel(activity.getString(R.string.wifi_display_app_name))
            .setIcon(Icon.createWithBitmap(request.getBitmap()))
            .setIntent(request.getIntent())
            .setActivity(request.getComponentName())
            .build();
        // Request code 0 with an explicit intent means repeat calls reuse one PendingIntent,
        // refreshed by FLAG_UPDATE_CURRENT. The system fires it only after the pin is accepted.
        final PendingIntent successCallback = PendingIntent.getBroadcast(activity, 0,
            new Intent(activity, CallBackReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (successCallback == null) {
            AaLog.error("ShortCutHelper", "successCallback is null!");
            return;
        }
        // Only shows the system pin dialog; whether the shortcut is added is decided by the user
        // and the launcher.
        manager.requestPinShortcut(shortcutInfo, successCallback.getIntentSender());
    }

    private static void addShortcutWithBroadcast(Activity activity, ShortCutCreateRequest request) {
        // The duplicate check matches the launcher entry's title against the app name, not the
        // shortcut id.
        if (isShortcutExist(activity, activity.getString(R.string.wifi_display_app_name))) {
            AaLog.warn("ShortCutHelper", "shortcut already exist.");
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ID, request.getShortcutId());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.wifi_display_app_name));
        // Also asks the launcher not to add a second copy of the shortcut.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, request.getBitmap());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, request.getIntent());
        shortcut.putExtra(Intent.EXTRA_COMPONENT_NAME, request.getComponentName());
        activity.sendBroadcast(shortcut);
    }

    /**
     * add shortcut wrapper
     *
     * @param activity activity for pop pin shortcut
     * @param request ShortCutCreateRequest
     */
    public static void addShortcut(Activity activity, ShortCutCreateRequest request) {
        // Android O is API level 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            addShortcutWithBroadcast(activity, request);
        } else {
            addShortcutWithPinRequest(activity, request);
        }
    }

    private static String getLauncherFavoritesUri() {
        String uri;
        if (Build.VERSION.SDK_INT < 8) {
            uri = "com.android.launcher.settings";
        } else if (Build.VERSION.SDK_INT <= 19) {
            uri = "com.android.launcher2.settings";
        } else {
            uri = "com.android.launcher3.settings";
        }
        return "content://" + uri + "/favorites?notify=true";
    }

    private static boolean isShortcutExist(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        boolean isExist = false;
        String launcherFavoritesUri = getLauncherFavoritesUri();
        ContentResolver resolver = context.getContentResolver();
        if (TextUtils.isEmpty(launcherFavoritesUri)) {
            return false;
        }
        // Matches the trimmed name against the title column; any matching row counts as existing.
        Cursor cursor = resolver.query(Uri.parse(launcherFavoritesUri), new String[] {"title", "iconResource"},
            "title=?", new String[] {name.trim()}, null);
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }
        // The cursor is closed whether or not a match was found.
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }

    /**
     * Immutable holder of the four values a shortcut needs; the constructor stores the references
     * it gets without copying them.
     */
    public static class ShortCutCreateRequest {
        /**
         * shortcut id
         */
        private final String shortcutId;

        /**
         * shortcut icon
         */
        private final Bitmap bitmap;

        /**
         * shortcut intent
         */
        private final Intent intent;

        /**
         * shortcut bind component name
         */
        private final ComponentName componentName;

        public ShortCutCreateRequest(@NonNull String shortcutId, @NonNull Bitmap bitmap,
            @NonNull Intent intent, @NonNull ComponentName componentName) {
            this.shortcutId = shortcutId;
            this.bitmap = bitmap;
            this.intent = intent;
            this.componentName = componentName;
        }

        public ComponentName getComponentName() {
            return componentName;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getShortcutId() {
            return shortcutId;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    /**
     * Target of the pin-success PendingIntent; it only logs that the shortcut was created.
     */
    static class CallBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AaLog.info("ShortCutHelper", "onReceive: callback method for create shortcut");
        }
    }
}

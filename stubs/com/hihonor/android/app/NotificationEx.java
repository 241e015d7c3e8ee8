/*
 * Stand-in for the device framework's notification extensions. The app name a notification shows
 * is put in its substitute app name extra.
 */
package com.hihonor.android.app;

import android.app.Notification;

public final class NotificationEx {
    private NotificationEx() {
    }

    public static final class Builder {
        private Builder() {
        }

        public static void setAppName(Notification.Builder builder, String appName) {
            builder.getExtras().putString(Notification.EXTRA_SUBSTITUTE_APP_NAME, appName);
        }
    }
}

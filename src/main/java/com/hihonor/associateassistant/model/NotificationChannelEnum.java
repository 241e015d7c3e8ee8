/*
 * Each constant builds one Android NotificationChannel. Its id is the constant's description
 * string, its name is a string resource, and its importance and light settings are fixed per
 * constant. createChannel returns an empty Optional when no Context is given, and
 * REMOTE_DEVICE_PC_STATE also returns empty when PC/pad support is off, so callers must handle the
 * empty case before registering a channel.
 */
package com.hihonor.associateassistant.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.R;

import java.util.Optional;

public enum NotificationChannelEnum {
    /**
     * Low importance with lights disabled. The light color is set anyway, which has no visible
     * effect while lights are off.
     */
    WINDOW_SERVICE_CHANNEL("FloatWinService channel") {
        @Override
        public Optional<NotificationChannel> createChannel(Context context) {
            if (context == null) {
                return Optional.empty();
            }

            // The description doubles as the channel id, and Android identifies channels by id.
            // Editing the description string therefore yields a different channel instead of
            // changing this one.
            NotificationChannel channel = new NotificationChannel(getDescription(),
                context.getResources().getString(R.string.startup_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW);

            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            return Optional.of(channel);
        }
    },

    /**
     * High importance with lights enabled, unlike the low-importance window channel above.
     */
    REMOTE_DEVICE_SECURITY_CHANNEL("Remote device Security channel") {
        @Override
        public Optional<NotificationChannel> createChannel(Context context) {
            if (context == null) {
                return Optional.empty();
            }

            NotificationChannel channel = new NotificationChannel(getDescription(),
                context.getResources().getString(R.string.security_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            return Optional.of(channel);
        }
    },

    REMOTE_DEVICE_PC_STATE("Remote device pc channel") {
        @Override
        public Optional<NotificationChannel> createChannel(Context context) {
            // The static isSupportPcPad flag is read on every call, so the result follows the
            // flag's value at that moment.
            if (context == null || !AssociateAssistantApplication.isSupportPcPad) {
                return Optional.empty();
            }
            NotificationChannel channel = new NotificationChannel(getDescription(),
                context.getResources().getString(R.string.pc_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            return Optional.of(channel);
        }
    };

    /**
     * Each constant overrides this to set its own name, importance and lights.
     */
    public abstract Optional<NotificationChannel> createChannel(Context context);

    public String getDescription() {
        return description;
    }

    /**
     * This text is used both as the description and as the channel id passed to
     * NotificationChannel.
     */
    private final String description;

    NotificationChannelEnum(String description) {
        this.description = description;
    }
}

/*
 * Builds every Android notification the assistant shows, with one enum constant per kind. Each
 * constant carries a lookup code, a notification id and a channel id, and overrides
 * buildNotification. Callers pick a constant directly or map an integer with fromCode, then call
 * createNotification, which returns empty for a null context and otherwise delegates to that
 * constant's builder. Most builders start from createBaseBuilder for the shared icon, category,
 * group, app name and extras. They then add a title, a tap intent and buttons chosen from current
 * state in StateManager, AaNotificationManager, SdkEnvironment and the flag helpers. Buttons go
 * either to NotificationActionService through createServiceAction or to the teardown receiver
 * through createBroadcastAction.
 */
package com.hihonor.associateassistant.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import com.hihonor.android.app.NotificationEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.MainActivity;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.ConnectionNewActivity;
import com.hihonor.associateassistant.activity.PhoneScreenNewActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.pcactivity.PcScreenActivity;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.wfd.client.WfdSessionTeardownReceiver;
import com.hihonor.associateassistant.wfd.client.WfdSurfaceActivity;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.util.Optional;

/**
 * Constant codes run from -1 to 16 and are all distinct, so fromCode finds at most one match.
 * Notification ids are not distinct: ten prompts share 10001, and both VoIP entries share 10012.
 */
public enum NotificationEnum {
    // 默认通知
    NOTIFICATION_UNKNOWN(-1, 10000, "") {
        @Override
        protected Notification buildNotification(Context context) {
            // Fallback that fromCode returns for unmatched codes. It carries only the base
            // builder's icon, group and app name, with no title, text or tap intent.
            return createBaseBuilder(context, getChannelId()).build();
        }
    },
    // 服务启动(APP START)
    NOTIFICATION_APP_START_PROMPT(
            1,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            Intent activityintent = new Intent(context, ConnectionNewActivity.class);
            // SINGLE_TOP reuses ConnectionNewActivity when it is already on top of its task,
            // instead of stacking another copy.
            activityintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent per matching intent and request code and
            // replaces its extras on rebuild. FLAG_IMMUTABLE is required for apps targeting
            // Android 12 or later. Every PendingIntent in this enum uses the same pair of flags.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            activityintent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // FOREGROUND_SERVICE_IMMEDIATE asks the system to show the notification at once when
            // it backs a foreground service, rather than after the default delay.
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setForegroundServiceBehavior(
                                    Notification.FOREGROUND_SERVICE_IMMEDIATE);
            // Overrides the icon chosen by createBaseBuilder. When either SDK flag is set or the
            // link came through magic link, the screen-sharing icon is used; otherwise the plain
            // icon is used, whatever isStateActive says.
            if (Utils.isEitherFlagSet()
                    || StateManager.getInstance().isConnectedByMagicLink()) {
                builder.setSmallIcon(R.drawable.screen_sharing);
            } else {
                builder.setSmallIcon(R.drawable.notification_icon);
            }
            // Title follows isStateActive: multi_screen_collaboration when active, otherwise
            // app_name_new.
            return builder.setContentTitle(
                            AaMagicCommonUtil.isStateActive()
                                    ? context.getString(R.string.multi_screen_collaboration)
                                    : context.getString(R.string.app_name_new))
                    .setContentIntent(contentIntent)
                    .build();
        }
    },
    // 服务启动(PC ASSISTANT START)
    NOTIFICATION_PC_ASSISTANT_START_PROMPT(
            2,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            PendingIntent contentIntent;
            AssistMode mode = SdkEnvironment.getInstance().getCurrentMode();
            // For null, PC_PAD_BASIC and PC_PAD_UNKNOWN, a tap sends COLLAPSEPANEL to
            // NotificationActionService; any other mode opens PcScreenActivity. Example: with mode
            // PC_PAD_UNKNOWN this prompt collapses the panel, while the connect prompt below opens
            // PcScreenActivity for the same mode.
            if (mode == null || mode == AssistMode.PC_PAD_BASIC || mode == AssistMode.PC_PAD_UNKNOWN) {
                Intent serviceIntent = createComponentIntent("com.hihonor.associateassistant",
                        "com.hihonor.associateassistant.service.NotificationActionService");
                // Setting the action lets the service receive COLLAPSEPANEL. It also keeps this
                // PendingIntent apart from the DISCONNECT and MEDIA_SWITCH ones that target the
                // same service component.
                serviceIntent.setAction("COLLAPSEPANEL");
                contentIntent =
                        PendingIntent.getService(
                                context,
                                0,
                                serviceIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                Intent notifyIntent = new Intent(context, PcScreenActivity.class);
                contentIntent =
                        PendingIntent.getActivity(
                                context,
                                0,
                                notifyIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            // The small icon is not overridden here, so it follows isStateActive from
            // createBaseBuilder. No foreground-service behavior is set either.
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setContentTitle(context.getString(R.string.multi_screen_collaboration))
                            .setContentIntent(contentIntent);
            return builder.build();
        }
    },
    // 悬浮窗启动提示
    NOTIFICATION_FLOAT_WINDOW_START_PROMPT(
            3,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            Intent serviceintent = new Intent(context, MainActivity.class);
            // MainActivity is opened with the ASSOCIATE_WINDOW_EXPAND action set, so its intent
            // handling can tell this tap apart from other launches.
            serviceintent.setAction("com.hihonor.associateassistant.ASSOCIATE_WINDOW_EXPAND");
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceintent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Uses the same foreground behavior and title rule as the app-start prompt. Unlike
            // that prompt, the small icon stays as createBaseBuilder chose it from isStateActive.
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setForegroundServiceBehavior(
                                    Notification.FOREGROUND_SERVICE_IMMEDIATE);
            return builder.setContentTitle(
                            AaMagicCommonUtil.isStateActive()
                                    ? context.getString(R.string.multi_screen_collaboration)
                                    : context.getString(R.string.app_name_new))
                    .setContentIntent(contentIntent)
                    .build();
        }
    },
    // 远端设备操作管控通知
    NOTIFICATION_REMOTE_DEVICE_SCREEN_STATE(
            4,
            10004,
            NotificationChannelEnum.REMOTE_DEVICE_SECURITY_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            // Over magic link the text names the connected device from AaNotificationManager;
            // otherwise it is a generic operation message with no name.
            String visibleText =
                    StateManager.getInstance().isConnectedByMagicLink()
                            ? context.getString(
                                    R.string.notification_operation_content_new,
                                    getConnectedDeviceName())
                            : context.getString(R.string.notification_operation_content);
            // Built directly rather than through createBaseBuilder, so it lacks the extras bundle
            // the base adds. It repeats the base icon rule, category, group and alert behavior
            // itself. It has no tap intent, is auto-cancel, and times out after 60000 ms (60 s).
            Notification.Builder builder =
                    new Notification.Builder(
                                    context,
                                    getChannelId())
                            .setSmallIcon(
                                    AaMagicCommonUtil.isStateActive()
                                            ? R.drawable.screen_sharing
                                            : R.drawable.notification_icon)
                            .setCategory("service")
                            .setGroup("AA_Group")
                            .setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN)
                            .setShowWhen(true)
                            .setContentTitle(visibleText)
                            .setAutoCancel(true)
                            .setTimeoutAfter(60000L);
            // App name follows isStateActive, as in createBaseBuilder. The string is read from
            // Environment.getContext(), not from the passed context.
            NotificationEx.Builder.setAppName(
                    builder,
                    Environment.getContext()
                            .getString(
                                    AaMagicCommonUtil.isStateActive()
                                            ? R.string.multi_screen_collaboration
                                            : R.string.app_name_new));
            return builder.build();
        }
    },
    // PC 连接提示
    NOTIFICATION_PC_ASSISTANT_CONNECT_PROMPT(
            5,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            PendingIntent contentIntent;
            AssistMode mode = SdkEnvironment.getInstance().getCurrentMode();
            // Unlike the start prompt, only null and PC_PAD_BASIC collapse the panel.
            // PC_PAD_UNKNOWN and every other mode open PcScreenActivity.
            if (mode == null || mode == AssistMode.PC_PAD_BASIC) {
                Intent serviceIntent = createComponentIntent("com.hihonor.associateassistant",
                        "com.hihonor.associateassistant.service.NotificationActionService");
                serviceIntent.setAction("COLLAPSEPANEL");
                // Request code 1 keeps this PendingIntent separate from the start prompt's code-0
                // PendingIntent for the same COLLAPSEPANEL intent. As a result,
                // FLAG_UPDATE_CURRENT on one leaves the other untouched.
                contentIntent =
                        PendingIntent.getService(
                                context,
                                1,
                                serviceIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                Intent serviceIntent = new Intent(context, PcScreenActivity.class);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                contentIntent =
                        PendingIntent.getActivity(
                                context,
                                1,
                                serviceIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            // Device name comes from the Onehop session, not from AaNotificationManager.
            String deviceName = OnehopSdkAdapter.getInstance().getWinSessionName();
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setContentTitle(
                                    context.getString(R.string.tv_state_connected, deviceName))
                            .setContentText(
                                    context.getString(R.string.notification_prompt_info_new))
                            .setContentIntent(contentIntent);
            // isSwitchToPad true gives "PAD" and false gives "PC"; the string is only compared
            // below.
            String mediaTypeName =
                    AaNotificationManager.getInstance().isSwitchToPad()
                            ? "PAD"
                            : "PC";
            // Chooses the MEDIA_SWITCH label. For "PC" it is the pad-to-PC label. For "PAD", a
            // foldable device gets the PC-to-phone label and any other device the PC-to-pad label.
            // Example: isSwitchToPad true on a non-foldable device picks
            // info_msg_action_switch_media_pc2pad.
            int cutActionStrId;
            if (mediaTypeName.equals("PC")) {
                cutActionStrId = R.string.info_msg_action_switch_media_pad2pc;
            } else {
                if (HwFoldScreenManagerEx.isFoldable()) {
                    cutActionStrId = R.string.info_msg_action_switch_meida_pc2phone;
                } else {
                    cutActionStrId = R.string.info_msg_action_switch_media_pc2pad;
                }
            }
            // Adds DISCONNECT and then MEDIA_SWITCH, so the buttons appear in that order. Both use
            // request code 0 but differ by action, so they get two distinct PendingIntents. This
            // setContentText runs after the earlier one, so the text shown is
            // notification_prompt_info_pc.
            builder.addAction(
                            createServiceAction(
                                    context,
                                    "DISCONNECT",
                                    context.getResources().getString(R.string.ensure_new),
                                    0))
                    .setLargeIcon(
                            Icon.createWithResource(
                                    context,
                                    R.drawable
                                            .pc_notification_image))
                    .setContentText(context.getString(R.string.notification_prompt_info_pc))
                    .addAction(
                            createServiceAction(
                                    context,
                                    "MEDIA_SWITCH",
                                    context.getResources().getString(cutActionStrId),
                                    0));
            return builder.build();
        }
    },
    // 全流程Activity PHONE 连接提示
    NOTIFICATION_ACTIVITY_PHONE_CONNECT_PROMPT(
            6,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            // A tap opens PhoneScreenNewActivity, reusing it when it is on top.
            Intent serviceIntent = new Intent(context, PhoneScreenNewActivity.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String deviceName = getConnectedDeviceName();
            boolean isConnectedByMagicLink = StateManager.getInstance().isConnectedByMagicLink();
            // Text is chosen in priority order. If either flag is set, it is the async message
            // with this device's own name from CommonUtils. Otherwise a magic link gives the sink
            // message with the connected device name. Otherwise it is the generic message.
            String contentText =
                    Utils.isEitherFlagSet()
                            ? context.getString(
                                    R.string.notification_prompt_info_for_async, CommonUtils.getDeviceName(context))
                            : isConnectedByMagicLink
                                    ? context.getString(
                                            R.string.notification_prompt_info_new_on_sink,
                                            deviceName)
                                    : context.getString(R.string.notification_prompt_info_new);
            // BigTextStyle lets the chosen text run past one line when the notification is
            // expanded.
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(contentText);
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setContentTitle(
                                    context.getString(R.string.tv_state_connected, deviceName))
                            .setStyle(bigTextStyle)
                            .setContentIntent(contentIntent);
            // isSwitchToPad decides which side the switch button names. A label of 0 means no
            // switch button.
            boolean isAudioSwitch = AaNotificationManager.getInstance().isSwitchToPad();
            int actionLabelId = 0;
            // A label is picked only when the screen is dimmed or a flag is set. A magic link
            // picks the local-device or remote-device labels; otherwise the pad or phone labels
            // are used.
            if (Environment.isDimmed() || Utils.isEitherFlagSet()) {
                if (isConnectedByMagicLink) {
                    actionLabelId =
                            isAudioSwitch
                                    ? R.string.info_msg_action_switch_meida_local_device
                                    : R.string.info_msg_action_switch_meida_remote_device;
                } else {
                    actionLabelId =
                            isAudioSwitch
                                    ? R.string.info_msg_action_switch_meida_pad
                                    : R.string.info_msg_action_switch_meida_phone;
                }
            }
            // The disconnect button sends DISCONNECT_PAD, not the DISCONNECT action the PC prompts
            // use.
            builder.addAction(
                            createServiceAction(
                                    context,
                                    "DISCONNECT_PAD",
                                    context.getResources().getString(R.string.ensure_new),
                                    0))
                    .setLargeIcon(
                            Icon.createWithResource(
                                    context,
                                    R.drawable.phone_notification_image));

            // Combined with the check above, the switch button is added only when the screen is
            // dimmed and neither flag is set. Example: dimmed, no flag, magic link and
            // isSwitchToPad false add info_msg_action_switch_meida_remote_device. With a flag set,
            // no button is added even though a label was picked.
            if (actionLabelId != 0 && !Utils.isEitherFlagSet()) {
                builder.addAction(
                        createServiceAction(
                                context,
                                "MEDIA_SWITCH",
                                context.getResources().getString(actionLabelId),
                                0));
            }
            // Same icon override as the app-start prompt.
            if (Utils.isEitherFlagSet() || StateManager.getInstance().isConnectedByMagicLink()) {
                builder.setSmallIcon(R.drawable.screen_sharing);
            } else {
                builder.setSmallIcon(R.drawable.notification_icon);
            }
            return builder.build();
        }
    },
    // 悬浮窗场景下 PHONE 连接提示
    NOTIFICATION_FLOAT_WINDOW_PHONE_CONNECT_PROMPT(
            7,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            // As in the float-window start prompt, a tap expands the floating window through
            // MainActivity. Auto-cancel dismisses the notification after the tap.
            Intent serviceIntent = new Intent(context, MainActivity.class);
            serviceIntent.setAction("com.hihonor.associateassistant.ASSOCIATE_WINDOW_EXPAND");
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String deviceName = getConnectedDeviceName();
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setContentTitle(
                                    context.getString(R.string.tv_state_connected, deviceName))
                            .setContentText(
                                    context.getString(
                                            R.string.notification_prompt_info_new))
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .addAction(
                                    createServiceAction(
                                            context,
                                            "DISCONNECT_PAD",
                                            context.getResources().getString(R.string.ensure_new),
                                            0))
                            .setLargeIcon(
                                    Icon.createWithResource(
                                            context,
                                            R.drawable.phone_notification_image));
            // The switch button appears only while dimmed, with no magic-link or flag variants.
            // isSwitchToPad true gives the pad label and false the phone label.
            if (Environment.isDimmed()) {
                String mediaTypeName =
                        AaNotificationManager.getInstance().isSwitchToPad()
                                ? "PAD"
                                : "PHONE";
                int actionLabelId =
                        mediaTypeName.equals("PHONE")
                                ? R.string.info_msg_action_switch_meida_phone
                                : R.string.info_msg_action_switch_meida_pad;
                builder.addAction(
                        createServiceAction(
                                context,
                                "MEDIA_SWITCH",
                                context.getResources().getString(actionLabelId),
                                0));
            }
            if (Utils.isEitherFlagSet() || StateManager.getInstance().isConnectedByMagicLink()) {
                builder.setSmallIcon(R.drawable.screen_sharing);
            } else {
                builder.setSmallIcon(R.drawable.notification_icon);
            }
            return builder.build();
        }
    },
    // PC 断开提示
    NOTIFICATION_PC_ASSISTANT_DISCONNECT_PROMPT(
            8,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            // The title uses tv_state_connected with the Onehop session name. The tap sends
            // COLLAPSEPANEL with request code 0, which matches the start prompt's basic-mode
            // PendingIntent, so the two share it.
            String deviceName = OnehopSdkAdapter.getInstance().getWinSessionName();
            Intent serviceIntent = createComponentIntent("com.hihonor.associateassistant",
                    "com.hihonor.associateassistant.service.NotificationActionService");
            serviceIntent.setAction("COLLAPSEPANEL");
            PendingIntent contentIntent =
                    PendingIntent.getService(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setLargeIcon(
                                    Icon.createWithResource(
                                            context,
                                            R.drawable
                                                    .pc_notification_image))
                            .setContentTitle(
                                    context.getString(R.string.tv_state_connected, deviceName))
                            .setContentText(context.getString(R.string.notification_prompt_info_pc))
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);
            // A single DISCONNECT button, with no media switch.
            builder.addAction(
                    createServiceAction(
                            context,
                            "DISCONNECT",
                            context.getResources().getString(R.string.ensure_new),
                            0));

            return builder.build();
        }
    },
    // 手机端断开连接提示
    NOTIFICATION_PHONE_ASSISTANT_DISCONNECT_PROMPT(
            9,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            Intent serviceIntent = new Intent(context, ConnectionNewActivity.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String deviceName = getConnectedDeviceName();
            // While a PC is connected the content intent is null, so a tap opens nothing;
            // otherwise it opens ConnectionNewActivity.
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setContentTitle(
                                    context.getString(
                                            R.string.disconnect_your_phone, deviceName))
                            .setContentIntent(
                                    StateManager.getInstance().isPcConnected()
                                            ? null
                                            : contentIntent);
            // Same icon override as the app-start prompt. The float-window variant below leaves
            // the icon to createBaseBuilder.
            if (Utils.isEitherFlagSet() || StateManager.getInstance().isConnectedByMagicLink()) {
                builder.setSmallIcon(R.drawable.screen_sharing);
            } else {
                builder.setSmallIcon(R.drawable.notification_icon);
            }
            return builder.build();
        }
    },
    // 手机端断开连接提示(悬浮窗模式)
    NOTIFICATION_FLOAT_WINDOW_DISCONNECT_PROMPT(
            10,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            Intent serviceIntent = new Intent(context, MainActivity.class);
            // MainActivity receives SHOW_DISCONNECTVIEW. As with the phone variant, there is no
            // tap intent while a PC is connected.
            serviceIntent.setAction("com.hihonor.associateassistant.SHOW_DISCONNECTVIEW");
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String deviceName = getConnectedDeviceName();
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setContentTitle(
                                    context.getString(
                                            R.string.disconnect_your_phone, deviceName))
                            .setContentIntent(
                                    StateManager.getInstance().isPcConnected()
                                            ? null
                                            : contentIntent);
            return builder.build();
        }
    },
    // pc锁屏后在手机端通知栏弹窗提醒
    NOTIFICATION_PC_LOCKED_PROMPT(
            11,
            10011,
            NotificationChannelEnum.REMOTE_DEVICE_PC_STATE.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            // The title is the session name followed directly by pc_locked_tips, so any separator
            // must come from the string resource. There is no tap intent, and it uses its own id
            // 10011.
            String deviceName = OnehopSdkAdapter.getInstance().getWinSessionName();
            return createBaseBuilder(context, getChannelId())
                    .setContentTitle(deviceName + context.getString(R.string.pc_locked_tips))
                    .build();
        }
    },
    NOTIFICATION_VOIP_RINGING(
            12,
            10012,
            NotificationChannelEnum.REMOTE_DEVICE_SECURITY_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            Intent serviceIntent = new Intent(context, PhoneScreenNewActivity.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Ringing and handoff share id 10012 and differ only in title. Both open
            // PhoneScreenNewActivity and auto-cancel on tap.
            return createBaseBuilder(context, getChannelId())
                    .setContentTitle(context.getString(R.string.voip_ringing))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
        }
    },
    NOTIFICATION_VOIP_HANDOFF(
            13,
            10012,
            NotificationChannelEnum.REMOTE_DEVICE_SECURITY_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            Intent serviceIntent = new Intent(context, PhoneScreenNewActivity.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Same layout as ringing, with the voip_handoff title.
            return createBaseBuilder(context, getChannelId())
                    .setContentTitle(context.getString(R.string.voip_handoff))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
        }
    },
    NOTIFICATION_SUMMARY(
            14,
            10014,
            NotificationChannelEnum.REMOTE_DEVICE_SECURITY_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            // Group summary for AA_Group, the group every constant here joins.
            // GROUP_ALERT_CHILDREN keeps the summary silent and lets the children alert. Because
            // it is built without createBaseBuilder, it has no category, extras or setShowWhen.
            Notification.Builder builder =
                    new Notification.Builder(
                                    context,
                                    getChannelId())
                            .setGroup("AA_Group")
                            .setGroupSummary(true)
                            .setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN)
                            .setSmallIcon(
                                    AaMagicCommonUtil.isStateActive()
                                            ? R.drawable.screen_sharing
                                            : R.drawable.notification_icon);
            NotificationEx.Builder.setAppName(
                    builder,
                    Environment.getContext()
                            .getString(
                                    AaMagicCommonUtil.isStateActive()
                                            ? R.string.multi_screen_collaboration
                                            : R.string.app_name_new));
            return builder.build();
        }
    },

    // pc 音频切换失败提示
    NOTIFICATION_PC_ASSISTANT_AUDIOSWITCH_FAILED(
            15,
            10001,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            String deviceName = OnehopSdkAdapter.getInstance().getWinSessionName();
            Intent serviceIntent = new Intent(context, PcScreenActivity.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Same layout and DISCONNECT button as the PC disconnect prompt, but the tap opens
            // PcScreenActivity with request code 1. That matches the PC connect prompt's
            // PcScreenActivity intent and request code, so the two share one PendingIntent.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            1,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setLargeIcon(
                                    Icon.createWithResource(
                                            context,
                                            R.drawable
                                                    .pc_notification_image))
                            .setContentTitle(
                                    context.getString(R.string.tv_state_connected, deviceName))
                            .setContentText(context.getString(R.string.notification_prompt_info_pc))
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);
            builder.addAction(
                    createServiceAction(
                            context,
                            "DISCONNECT",
                            context.getResources().getString(R.string.ensure_new),
                            0));
            return builder.build();
        }
    },
    // pc wfd session连接提示
    NOTIFICATION_WFD_SESSION_CONNECTED(
            16,
            10003,
            NotificationChannelEnum.WINDOW_SERVICE_CHANNEL.getDescription()) {
        @Override
        protected Notification buildNotification(Context context) {
            // The peer name comes from the Wi-Fi P2P manager, not from the Onehop session.
            String deviceName =
                    WifiP2pDeviceManager.getInstance(context).getConnectedPeerName();
            Intent serviceIntent = new Intent(context, WfdSurfaceActivity.class);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // setAutoCancel(false) keeps the notification after a tap, unlike the prompts here
            // that auto-cancel.
            Notification.Builder builder =
                    createBaseBuilder(context, getChannelId())
                            .setLargeIcon(
                                    Icon.createWithResource(
                                            context,
                                            R.drawable
                                                    .pc_notification_image))
                            .setContentTitle(
                                    context.getString(R.string.tv_state_connected, deviceName))
                            .setContentText(
                                    context.getString(R.string.wireless_expand_image_desc))
                            .setAutoCancel(false)
                            .setContentIntent(contentIntent);
            // Called again after createBaseBuilder's call, this time with the wireless display app
            // name.
            NotificationEx.Builder.setAppName(
                    builder, Environment.getContext().getString(R.string.wifi_display_app_name));

            // The only button broadcasts to WfdSessionTeardownReceiver instead of starting
            // NotificationActionService.
            builder.addAction(
                    createBroadcastAction(
                            context, context.getResources().getString(R.string.ensure_new), 0));
            return builder.build();
        }
    };

    /**
     * Makes a button whose PendingIntent starts NotificationActionService with actionName as the
     * intent action. Every caller passes request code 0, so the action alone keeps buttons apart,
     * and two calls with the same actionName share one PendingIntent. The button has no icon.
     */
    private static Notification.Action createServiceAction(
            Context context, String actionName, String text, int intentRequestCode) {
        Intent filterIntent = createComponentIntent("com.hihonor.associateassistant",
                "com.hihonor.associateassistant.service.NotificationActionService");
        filterIntent.setAction(actionName);
        PendingIntent contentIntent =
                PendingIntent.getService(
                        context,
                        intentRequestCode,
                        filterIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Action.Builder builder =
                new Notification.Action.Builder(null, text, contentIntent);
        Notification.Action action = builder.build();
        return action;
    }

    /**
     * Makes a button that sends an explicit broadcast to WfdSessionTeardownReceiver. The intent
     * has no action, so calls with the same request code share one PendingIntent.
     */
    private static Notification.Action createBroadcastAction(
            Context context, String text, int intentRequestCode) {
        PendingIntent teardownPintent =
                PendingIntent.getBroadcast(
                        context,
                        intentRequestCode,
                        new Intent(context, WfdSessionTeardownReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Action action =
                new Notification.Action.Builder(null, text, teardownPintent).build();
        return action;
    }

    /**
     * Common start for most constants. The icon and app name follow isStateActive at build time,
     * each notification joins AA_Group with GROUP_ALERT_CHILDREN, and its timestamp is shown.
     * Callers may override the icon afterwards, and the last setSmallIcon wins.
     */
    private static Notification.Builder createBaseBuilder(Context context, String channelId) {
        Notification.Builder builder =
                new Notification.Builder(context, channelId)
                        .setSmallIcon(
                                AaMagicCommonUtil.isStateActive()
                                        ? R.drawable.screen_sharing
                                        : R.drawable.notification_icon)
                        .setCategory("service")
                        .setGroup("AA_Group")
                        .setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN)
                        .setShowWhen(true);
        NotificationEx.Builder.setAppName(
                builder,
                Environment.getContext()
                        .getString(
                                AaMagicCommonUtil.isStateActive()
                                        ? R.string.multi_screen_collaboration
                                        : R.string.app_name_new));

        // Sets the boolean extra hw_disable_ntf_delete_menu to true. addExtras merges it into
        // whatever extras the builder already holds.
        Bundle extras = new Bundle();
        extras.putBoolean("hw_disable_ntf_delete_menu", true);
        builder.addExtras(extras);

        return builder;
    }

    /**
     * Builds an explicit intent from package and class name strings, so the target class needs no
     * import here.
     */
    private static Intent createComponentIntent(String packageName, String className) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        return intent;
    }

    /**
     * Name used by the phone-side prompts; the PC prompts take the Onehop session name instead.
     */
    private static String getConnectedDeviceName() {
        return AaNotificationManager.getInstance().getDeviceName();
    }

    /**
     * Linear scan over values(); codes are distinct, so the first match is the only one. Example:
     * fromCode(5) returns NOTIFICATION_PC_ASSISTANT_CONNECT_PROMPT. fromCode(99) and fromCode(-1)
     * both return NOTIFICATION_UNKNOWN.
     */
    public static NotificationEnum fromCode(int code) {
        for (NotificationEnum note : values()) {
            if (note.code == code) {
                return note;
            }
        }
        return NOTIFICATION_UNKNOWN;
    }

    /**
     * Integer key matched by fromCode, separate from notificationId.
     */
    private final int code;
    /**
     * Id for posting. Several constants share the same value.
     */
    private final int notificationId;
    /**
     * Holds the channel enum's description string, which Notification.Builder receives as the
     * channel id. On Android 8 and later, a channel must exist under that id for the notification
     * to appear.
     */
    private final String channelId;

    NotificationEnum(int code, int notificationId, String descId) {
        this.code = code;
        this.notificationId = notificationId;
        this.channelId = descId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getCode() {
        return code;
    }

    /**
     * Each constant reads current state on every call. A built notification reflects state only as
     * of that moment and must be rebuilt to change.
     */
    protected abstract Notification buildNotification(Context context);

    /**
     * A null context yields Optional.empty() without building; otherwise the result is always
     * present.
     */
    public Optional<Notification> createNotification(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        return Optional.of(buildNotification(context));
    }
}

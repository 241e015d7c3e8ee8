/*
 * Handles taps on notification action buttons by mapping the start intent's action string to a
 * command sent through the SDK adapter or one of two event buses. MEDIA_SWITCH toggles the audio
 * route based on AaNotificationManager flags, and the other three actions post fixed event codes
 * or an app-exit UI event. Binding returns a plain Binder with no interface, so the service is
 * driven only through start requests, and every start returns START_NOT_STICKY.
 */
package com.hihonor.associateassistant.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.activity.UiMessage;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;

/**
 * 通知Action的点击事件
 *
 */
public class NotificationActionService extends Service {
    private static final String logTag = NotificationActionService.class.getSimpleName();

    /**
     * Static, so it holds the instance that getInstance returned when this class was first loaded.
     */
    private static AaNotificationManager notificationManager = AaNotificationManager.getInstance();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Binder binder = new Binder();
        AaLog.info(logTag, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        AaLog.info(logTag, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AaLog.info(logTag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AaLog.info(logTag, "onStartCommand");
        if (intent == null) {
            AaLog.error(logTag, "onStartCommand intent is null");
            return Service.START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (action == null) {
            AaLog.error(logTag, "onStartCommand : action is null");
            return Service.START_NOT_STICKY;
        }
        AaLog.info(logTag, "onStartCommand action is {}", action);
        int ctrlCode;
        switch (action) {
            case "MEDIA_SWITCH":
                // In pad screen share, ctrlCode is 1 when isSwitchToPad is true and 0 otherwise,
                // and is both sent and reported; outside screen share, "PHONE" is sent when
                // isSwitchToPad is true and "PAD" when false. Example: screen share on,
                // isSwitchToPad false gives requestAudioSwitch(0).
                AaLog.debug(logTag, "get click, IsSwitchToPad:{}", notificationManager.isSwitchToPad());
                if (notificationManager.isPadScreenShare()) {
                    ctrlCode = notificationManager.isSwitchToPad() ? 1 : 0;
                    AaLog.info(logTag, "audioswitch. send msg to pc, ctrlCode:{}", ctrlCode);
                    OnehopSdkAdapter.getInstance().requestAudioSwitch(ctrlCode);
                    BigDataReportUtil.reportVoiceSwitch(ctrlCode);
                } else {
                    if (notificationManager.isSwitchToPad()) {
                        OnehopSdkAdapter.getInstance().sendCommonMessage("PHONE", "");
                    } else {
                        OnehopSdkAdapter.getInstance().sendCommonMessage("PAD", "");
                    }
                }
                break;
            case "COLLAPSEPANEL":
                // Posts to the EventBus library singleton, unlike DISCONNECT_PAD, which goes
                // through EventBusManager.
                EventBus.getInstance().post(1037);
                break;
            case "DISCONNECT_PAD":
                // Uses UiMessage from the activity package, not the windows-package UiMessage used
                // by FloatWindowService.
                EventBusManager.getInstance().getEventBusUtil().sendEvent(new AaEvent(
                        UiEventHandler.wrap(UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM)));
                break;
            case "DISCONNECT":
                EventBus.getInstance().post(1030, true);
                break;
            default:
                AaLog.warn(logTag, "invalid action");
                break;
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AaLog.info(logTag, "onUnbind");
        return super.onUnbind(intent);
    }
}

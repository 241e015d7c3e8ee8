/*
 * Handles pad-to-phone screen sharing on top of ShareScreenBaseHandler: it adds one command,
 * switch-channel confirm, to the base commands and supplies the share callback that the base
 * initialize registers with the SDK adapter. The callback turns SDK start, failure and stop
 * reports into events sent through eventBusUtil and the EventBus singleton. initialize must run
 * after this constructor, because the callback field is set only here.
 */
package com.hihonor.associateassistant.manager.event.sharescreen;

import com.hihonor.associateassistant.activity.UiMessage;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.notification.NotificationEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;

/**
 * 平板与手机投屏事件处理类
 */
public class PadPhoneShareScreenHandler extends ShareScreenBaseHandler {

    public PadPhoneShareScreenHandler(EventBusManager.EventBusUtil eventBusUtil) {
        super(eventBusUtil);
        // The base constructor registered the base command set; this adds the subclass set, so
        // both can be dispatched.
        registerMessages(CommandEventType.values(), null);
        // Assigned after super returns; the base initialize reads this field, so calling it before
        // construction finishes would register null.
        shareScreenCallback = new PadPhoneShareScreenCallback();
        AaLog.info("ShareScreenEventHandler", "create mShareScreenCallback end");
    }

    public enum CommandEventType implements EventHandler.CommandMessage, ShareScreenBaseHandler.EventProcess {
        /**
         * Uses id 3, distinct from the base ids 1 and 2; it acknowledges with 16 only when the
         * handler is this subclass and returns false otherwise.
         */
        MSG_SWITCH_CHANNEL_CONFIRM(3) {
            @Override
            public boolean processShareScreenEvent(ShareScreenBaseHandler handler, AaShareScreenEvent event) {
                if (handler instanceof PadPhoneShareScreenHandler) {
                    handler.adapter.switchChannelAck(16);
                    return true;
                } else {
                    return false;
                }
            }
        };

        private int commandId;

        CommandEventType(int commandId) {
            this.commandId = commandId;
        }

        @Override
        public int getDelay() {
            // Returns the share-screen handler id, the same value the base enum returns.
            return EventBusManager.EventHandlerId.EVENT_TYPE_SHARESCREEN.getId();
        }

        @Override
        public int getMessageType() {
            return commandId;
        }
    }

    /**
     * 实际应用到的分享屏幕回调类
     */
    private class PadPhoneShareScreenCallback implements ShareScreenCallback {
        @Override
        public void onShareStarted() {
            AaLog.info("ShareScreenEventHandler", "onDisplayServicePlaying:" + !StateManager.getInstance().isActive());
            // Only the first start while inactive connects co-auth, sends the success, drag-drop,
            // notification-listener and connection-notification events, broadcasts state 0, marks
            // the state active and reports the first projection.
            if (!StateManager.getInstance().isActive()) {
                // 连接成功，拉起对应的界面
                CoAuthManagerProxy.getInstance().connectIfEligible();
                eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.DISPLAY_SUCCESS)));
                eventBusUtil.sendEvent(
                    new AaShareScreenEvent(DragDropEventHandler.TriggerEventType.SHARESCREEN_SUCCESS));
                eventBusUtil.sendEvent(
                    new AaShareScreenEvent(NotificationEventHandler.TriggerEventType.INIT_REMOTE_NOTIFICATION_LISTENER));
                // 更新连接通知
                eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_UPDATE_CONNECTION_NOTIFICATION)));
                StateManager.getInstance().broadcastState(0);
                StateManager.getInstance().setActive(true);

                //上报投屏开始
                BigDataReportUtil.endDisplaySuccessReport();
                BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.FIRST_PROJECTION);
            }

            long refreshDelayTime;
            // The wait is 800 ms when the remote device info has changed and 200 ms otherwise, and
            // event 1057 is posted on every start, first or later.
            if (CommonUtils.isDeviceInfoChanged(OnehopSdkAdapter.getInstance().getRemoteDeviceInfo())) {
                refreshDelayTime = 800L;
            } else {
                refreshDelayTime = 200L;
            }
            // 按设备信息选择延迟时间后发送事件
            EventBus.getInstance().postDelayed(1057, refreshDelayTime);
        }

        @Override
        public void onShareFailed(String deviceInfo) {
            AaLog.info("ShareScreenEventHandler", "refreshDeviceInfo, deviceInfo : " + deviceInfo);
            // The adapter handles the device info first, then the same string is sent with the
            // refresh UI event.
            OnehopSdkAdapter.getInstance().handleDeviceInfo(deviceInfo);
            eventBusUtil.sendEvent(
                new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_REFRESH_DEVICE_INFO), deviceInfo));
        }

        @Override
        public void onShareStopped() {
            AaLog.debug("ShareScreenEventHandler", "initSurfaceView is callback from MsdpAdapter");
            // Each stop sends the init-surface-view UI event.
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_INIT_SURFACEVIEW)));
        }
    }
}

/*
 * Listens for the Onehop service connection and, once it connects, pushes connect events onto the
 * app's event bus if StateManager reports a matched account. A disconnect is only logged.
 */
package com.hihonor.associateassistant.adapter;

import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;

/**
 * onehop 服务器连接状态监听类。
 *
 */
public class PhonePadListener implements OnehopConnectListener {
    private static final String TAG = PhonePadListener.class.getSimpleName();
    private EventBusManager.EventBusUtil eventBusUtil;

    /**
     * The bus is fetched lazily on first use and cached; if it is still null, the event is dropped
     * after an error log.
     */
    private void sendEvent(AaEvent event) {
        if (null == this.eventBusUtil) {
            AaLog.debug(TAG, "mEventBusUtil is null");
            this.eventBusUtil = EventBusManager.getInstance().getEventBusUtil();
        }
        if (null != this.eventBusUtil) {
            eventBusUtil.sendEvent(event);
        } else {
            AaLog.error(TAG, "sendMessage to mEventBusHandler: obtainMessage get null");
        }
    }

    /**
     * 记录 Onehop binder 断开。
     */
    @Override
    public void onDisconnected() {
        AaLog.info(TAG, "Onehop binder died...");
    }

    /**
     * Onehop 初始化完成。
     */
    @Override
    public void onConnected() {
        // 账号匹配时开始连接并发送用户确认结果
        StateManager stateManager = StateManager.getInstance();
        // When the account is not matched, no events are sent and only the log line below is
        // written.
        if (stateManager.isAccountMatched()) {
            // The begin event goes out before the confirmation result, and both pass through the
            // same bus in that order.
            sendEvent(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN, null));
            sendEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_USR_CONFIRM_RESULT, "confirm"));
        }
        AaLog.info(TAG, "init OnehopAdapter done");
    }
}

package com.hihonor.associateassistant.manager.windows;

import android.os.Handler;
import android.os.Message;

import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.Optional;

/**
 * Manager Msg Util, for notification etc
 *
 */
public class ManagerMsgSender {
    private EventBusManager.EventBusUtil eventBusUtil;
    private Handler handler;

    /**
     * 使用managerHandler发送命令消息构造函数
     *
     * @param handler
     *            handler
     */
    public ManagerMsgSender(Handler handler) {
        // The handler may be null; then every send or remove only logs an error, and
        // removeAllMessages does nothing.
        this.handler = handler;
    }

    /**
     * Post event message
     *
     * @param event
     *            AaEvent instance
     */
    public void postEvent(AaEvent event) {
        // Events sent before setEventBusUtil are logged and dropped, not queued.
        if (eventBusUtil != null) {
            eventBusUtil.sendEvent(event);
        } else {
            AaLog.error("ManagerMsgUtil", "eventProcess error! event bus null.");
        }
    }

    /**
     * get eventBus Util instance.
     *
     * @return Optional of the eventBus util, empty when not set.
     */
    public Optional<EventBusManager.EventBusUtil> getEventBusUtil() {
        if (eventBusUtil == null) {
            AaLog.error("ManagerMsgUtil", "get eventBusUtil error!");
        }
        // An empty Optional is returned while no event bus util is set, and an error is logged.
        return Optional.ofNullable(eventBusUtil);
    }

    /**
     * get Handler instance
     *
     * @return handler, may be null
     * @deprecated use other msg sending methods instead.
     */
    @Deprecated
    public Handler getHandler() {
        if (handler == null) {
            AaLog.error("ManagerMsgUtil", "get managerHandler error");
        }
        return handler;
    }

    /**
     * set eventBusUtil.
     *
     * @param eventBusUtil
     *            Util
     */
    public void setEventBusUtil(EventBusManager.EventBusUtil eventBusUtil) {
        this.eventBusUtil = eventBusUtil;
    }

    /**
     * 移除所有Handler消息
     */
    public void removeAllMessages() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * remove certain message sent to handler. @param msgId message id
     */
    public void removeMessage(int msgId) {
        if (handler != null) {
            handler.removeMessages(msgId);
        } else {
            AaLog.error("ManagerMsgUtil", "removeHandlerMsg mHandler is null: msgId " + msgId);
        }
    }

    /**
     * Send empty message to handler @param msgId message id
     */
    public void sendEmptyMessage(int msgId) {
        if (handler != null) {
            handler.sendEmptyMessage(msgId);
        } else {
            AaLog.error("ManagerMsgUtil", "sendMessageToHandler: obtainMessage get null: msgId " + msgId);
        }
    }

    /**
     * obtain message from handler, and send it @param msgId message id @param msgObj message object to send
     */
    public <T> void sendMessage(int msgId, T msgObj) {
        if (handler != null) {
            // The message comes from the handler's pool, so it targets this handler and should not
            // be reused after sending.
            Message msg = handler.obtainMessage();
            msg.what = msgId;
            msg.obj = msgObj;
            handler.sendMessage(msg);
        } else {
            AaLog.error("ManagerMsgUtil", "sendMessageToHandler: obtainMessage get null: msgId " + msgId);
        }
    }

    /**
     * obtain message from handler, and send it with delay @param msgId message id @param msgObj message object to send
     * @param delay delay time in millisecond
     */
    public <T> void sendMessageDelayed(int msgId, T msgObj, long delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = msgId;
            msg.obj = msgObj;
            // The delay is counted from now on the handler's uptime clock.
            handler.sendMessageDelayed(msg, delay);
        } else {
            AaLog.error("ManagerMsgUtil", "sendMessageToHandlerDelayed mHandler is null: msgId " + msgId);
        }
    }
}

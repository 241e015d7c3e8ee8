/*
 * Immutable description of one handler: the receiver class, the method name, whether it runs on
 * the main thread, and a timeout in milliseconds where 0 or less schedules none.
 */
package com.hihonor.eventbus;

public class EventProcessUnit {
    private final Class<?> receiverClass;
    private final String methodName;
    private final boolean uiEvent;
    private final long timeout;

    /**
     *
     * @param receiverClass 事件消息接收类
     * @param methodName 接收方法名
     * @param uiEvent 是否在主线程运行
     * @param timeout 超时时间
     */
    public EventProcessUnit(Class<?> receiverClass, String methodName, boolean uiEvent,
        long timeout) {
        this.receiverClass = receiverClass;
        this.methodName = methodName;
        this.uiEvent = uiEvent;
        this.timeout = timeout;
    }

    public Class<?> getReceiverClass() {
        return receiverClass;
    }

    public String getMethodName() {
        return methodName;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isUiEvent() {
        return uiEvent;
    }
}

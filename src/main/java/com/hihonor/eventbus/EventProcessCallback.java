package com.hihonor.eventbus;

/**
 * All three methods run on the bus's result thread, not the poster's thread.
 */
public interface EventProcessCallback {
    /**
     * 事件处理异常回调,处理方法抛出EventBusException
     * @param eventBusException eventBusException
     */
    default void onError(EventBusException eventBusException) {}

    /**
     * 事件处理成功回调,处理完数据后回调
     * @param obj obj
     */
    void onSuccess(Object obj);

    /**
     * 事件处理异常回调,处理超时
     */
    default void onTimeout() {}
}

package com.hihonor.onehopassistantsdk.utils;

import android.os.Message;

/**
 * 异步任务接口
 */
public interface AsyncWork {
    /**
     * 异步任务
     *
     * @param msg 传递的消息
     */
    void handleMessage(Message msg);
}

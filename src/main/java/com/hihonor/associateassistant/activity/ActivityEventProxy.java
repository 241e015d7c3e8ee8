package com.hihonor.associateassistant.activity;

import com.hihonor.associateassistant.model.AaEvent;

/**
 * 定义用于处理事件的接口
 */
public interface ActivityEventProxy {
    /**
     * 处理event
     * @param event 事件本体
     */
    void handleEvent(AaEvent event);

}

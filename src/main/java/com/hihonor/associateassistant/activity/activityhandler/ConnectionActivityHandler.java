package com.hihonor.associateassistant.activity.activityhandler;

/**
 * 连接页面的活动处理器
 *
 */
public class ConnectionActivityHandler extends ActivityHandler {
}

package com.hihonor.associateassistant.activity.activityhandler;

/**
 * 偶联页面的活动处理器
 *
 */
public class PhoneScreenActivityHandler extends ActivityHandler {
}

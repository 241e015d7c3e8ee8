/*
 * Keeps one Activity reference per handler and, on notifyPresenter, passes the EventBusUtil to
 * that Activity for registration when it is a BasePresenterActivity; any other Activity type
 * ignores the call.
 */
package com.hihonor.associateassistant.activity.activityhandler;

import android.app.Activity;

import com.hihonor.associateassistant.activity.BasePresenterActivity;
import com.hihonor.associateassistant.manager.event.EventBusManager;

/**
 * Activity 处理基类
 *
 */
public class ActivityHandler {
    protected Activity activity;

    /**
     * 设置Activity
     *
     * @param activity 活动
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 清除Activity
     *
     * @param activity 活动
     */
    public void clearActivity(Activity activity) {
        // The argument is ignored, so any call clears the stored reference, even one naming a
        // different Activity than the one set.
        this.activity = null;
    }

    /**
     * 通知Presenter
     *
     * @param eventBusUtil AA总线框架，本方法提供通知Presenter
     */
    public void notifyPresenter(EventBusManager.EventBusUtil eventBusUtil) {
        // A null activity, before setActivity or after clearActivity, fails the instanceof check,
        // so nothing is registered.
        if (this.activity instanceof BasePresenterActivity) {
            BasePresenterActivity basePresenterActivity = (BasePresenterActivity) this.activity;
            basePresenterActivity.registerEventBusHandler(eventBusUtil);
        }
    }
}

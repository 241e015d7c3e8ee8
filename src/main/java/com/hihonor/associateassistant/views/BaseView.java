/*
 * Base for AaView screens: it holds the View that subclasses create and getView returns, stores
 * the message sender, and reports not full screen unless overridden.
 */
package com.hihonor.associateassistant.views;

import android.view.View;

import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;

public abstract class BaseView implements AaView {
    protected View view;

    protected ManagerMsgSender msgSender;

    @Override
    public void setMsgSender(ManagerMsgSender msgSender) {
        this.msgSender = msgSender;
    }

    /**
     * view
     *
     * @return View  view
     */
    @Override
    public View getView() {
        return view;
    }

    /**
     * 是否为全屏状态
     *
     * @return boolean boolean
     */
    public boolean isFullScreen() {
        return false;
    }
}

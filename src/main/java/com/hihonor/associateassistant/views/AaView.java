/*
 * Contract for a screen component: createView builds the View that getView returns, while the
 * message sender, shown and destroy hooks are optional and default to no-ops.
 */
package com.hihonor.associateassistant.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;

public interface AaView {
    /**
     * 创建View
     *
     * @param inflater 布局加载器
     * @param container 父容器
     */
    void createView(LayoutInflater inflater, @Nullable ViewGroup container);

    default void setMsgSender(ManagerMsgSender msgSender) {}

    default void onViewShown() {}

    /**
     * getView
     *
     * @return View  返回View
     */
    View getView();

    default void onDestroy() {}
}

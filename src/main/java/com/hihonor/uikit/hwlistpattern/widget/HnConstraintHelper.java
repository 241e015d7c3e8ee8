package com.hihonor.uikit.hwlistpattern.widget;

import android.content.Context;
import android.view.View;

/**
 * ConstraintLayout设置布局相关参数接口，提供约束布局的相关操作。
 */
public interface HnConstraintHelper {

    /**
     * 获取xml中挂载布局的context。
     *
     * @return Context context
     */
    Context getHostContext();

    /**
     * 通过视图id获取对应视图。
     *
     * @param viewHolderId 通过viewHolder保存的视图id
     * @return View 视图
     */
    View findHelperView(int viewHolderId);

    /**
     * 获取左侧icon布局的宽或高。
     *
     * @param isWidth 是否为宽
     * @return int 布局的宽或高
     */
    int getLayoutDimension(boolean isWidth);
}

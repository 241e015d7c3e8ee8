/*
 * Sidebar of shortcut buttons for the graphics-tablet screen, in a portrait or a landscape layout.
 * Every inflate rebinds the nine buttons to this view, and its onClick forwards the clicked view
 * to the PcGTSidebarManger singleton. The sidebar direction is also kept in that singleton, so
 * every instance of this view shares it.
 */
package com.hihonor.associateassistant.graphicstablet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.R;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;

public class PcGTSideBarView extends RelativeLayout implements View.OnClickListener {
    /**
     * Always holds the PcGTSidebarManger singleton; it is reassigned on each inflate but never to
     * a different object.
     */
    private PcGTSidebarManger sidebarManager;

    public PcGTSideBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcGTSideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // 初始化竖屏显示
        super(context, attrs, defStyleAttr);
        // Starts in the portrait layout, mode 0.
        inflateSidebar(context, 0);
    }

    private HwImageButton findAndBindButton(int buttonId) {
        // The result is dereferenced without a null check, so each of the nine ids has to exist in
        // both sidebar layouts.
        HwImageButton button = (HwImageButton) findViewById(buttonId);
        button.setOnClickListener(this);
        return button;
    }

    // mode: 0 竖屏, 1 横屏
    private void inflateSidebar(Context context, int mode) {
        // Removing the old children first means the buttons bound below belong only to the newly
        // inflated layout.
        removeAllViews();
        switch (mode) {
            case 0:
                RelativeLayout.inflate(context, R.layout.pc_graphics_tablet_sidebar, this);
                break;
            case 1:
                RelativeLayout.inflate(context, R.layout.pc_graphics_tablet_sidebar_land, this);
                break;
            // An unknown mode inflates nothing, so the button lookups below would find no view;
            // this class passes only 0 and 1.
            default:
                break;
        }

        sidebarManager = PcGTSidebarManger.getInstance();
        findAndBindButton(R.id.button_home);
        findAndBindButton(R.id.button_multi_task);
        findAndBindButton(R.id.button_save);
        findAndBindButton(R.id.button_undo);
        findAndBindButton(R.id.button_redo);
        findAndBindButton(R.id.button_PgUp);
        findAndBindButton(R.id.button_PgDn);
        findAndBindButton(R.id.button_tip);
        findAndBindButton(R.id.button_shut_down);
    }

    /**
     * Switching orientation rebuilds the whole sidebar and makes it visible even if it was hidden.
     */
    public void showLandSidebar() {
        inflateSidebar(getContext(), 1);
        this.setVisibility(VISIBLE);
        this.invalidate();
    }

    public void showPortraitSidebar() {
        inflateSidebar(getContext(), 0);
        this.setVisibility(VISIBLE);
        this.invalidate();
    }

    /**
     * 获取当前bar的方向
     *
     * @return 当前bar的布局方向
     */
    public int getShowSidebarDirection() {
        return sidebarManager.getSidebarDirection();
    }

    @Override
    public void onClick(View view) {
        // Every button click is handled by the manager, which chooses the action by view id.
        sidebarManager.onClick(view);
    }

    /**
     * 设置当前bar的方向
     *
     * @param sidebarDirection 控制台方向
     */
    public void setShowSidebarDirection(int sidebarDirection) {
        sidebarManager.setSidebarDirection(sidebarDirection);
    }
}

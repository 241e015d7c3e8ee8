/*
 * A side bar guide whose layout is rebuilt for the side bar's edge and the current assist mode.
 * setSidebarGuide reads the mode from SdkEnvironment and the start reason from PcStateManager.
 * showGuide then rebuilds the children through updateGuideLayout and makes the view visible. Each
 * rebuild finds the views again, rewires the close and help buttons, and runs refreshSwitchMode,
 * which shows the switch-mode controls only while a float window is shown. Pressing close or help
 * hides the view and clears the guide-shown state in PcScreenManager.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.pcactivity.PcScreenManager;
import com.hihonor.associateassistant.pcactivity.PcStateManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.StartReason;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 侧边栏新手引导类
 */

public class SideBarGuideView extends RelativeLayout {
    private static final String logTag = SideBarGuideView.class.getSimpleName();
    private HwTextView guideCloseView;
    private HwTextView switchModeText;
    private View helpButton;
    private HwImageButton switchModeImageButton;
    private RelativeLayout landGuideLayout;
    private RelativeLayout switchModeLayout;
    private RelativeLayout switchModeContainer;
    private RelativeLayout switchModeTextLayout;

    public SideBarGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Builds an initial guide for location 1 in mirror mode, so the view has content before
        // setSidebarGuide supplies the real location.
        updateGuideLayout(context, 1, AssistMode.PC_PAD_MIRROR);
    }

    /**
     * Location codes 4 and 3 inflate the bottom and top land layouts and capture
     * rl_sidebar_guide_land for setLandPadding. Codes 2 and 1 inflate the right and left layouts.
     * A mode other than mirror or extend leaves the view empty. An unknown location also inflates
     * nothing, so every lookup below returns null and no listener is attached.
     */
    private void updateGuideLayout(Context context, int sideBarLocation, AssistMode mode) {
        removeAllViews();
        if (mode != AssistMode.PC_PAD_MIRROR && mode != AssistMode.PC_PAD_EXTEND) {
            AaLog.error(logTag, "not mirror or extend mode");
            return;
        }

        switch (sideBarLocation) {
            case 4:
                inflate(context, R.layout.pc_bottom_sidebar_guide_layout_land, this);
                landGuideLayout = (RelativeLayout) findViewById(R.id.rl_sidebar_guide_land);
                break;
            case 3:
                inflate(context, R.layout.pc_top_sidebar_guide_layout_land, this);
                landGuideLayout = (RelativeLayout) findViewById(R.id.rl_sidebar_guide_land);
                break;
            case 2:
                inflate(context, R.layout.pc_sidebar_guide_right_layout, this);
                break;
            case 1:
                inflate(context, R.layout.pc_sidebar_guide_left_layout, this);
                break;
            default:
                break;
        }
        // The lookups run after inflation and may find nothing, since not every layout holds every
        // view. Each later use checks for null first.
        guideCloseView = (HwTextView) findViewById(R.id.guide_close);
        switchModeContainer = (RelativeLayout) findViewById(R.id.rl_switch_mode);
        switchModeLayout = (RelativeLayout) findViewById(R.id.switch_mode);
        switchModeTextLayout = (RelativeLayout) findViewById(R.id.rl_switch_mode_text);
        switchModeImageButton = (HwImageButton) findViewById(R.id.button_switch_mode);
        switchModeText = (HwTextView) findViewById(R.id.switch_mode_txt);
        helpButton = (View) findViewById(R.id.button_help);

        if (guideCloseView != null) {
            guideCloseView.setOnClickListener(v -> {
                onCloseClicked(v);
            });
        }

        if (helpButton != null) {
            helpButton.setOnClickListener(v -> {
                onHelpClicked(v);
            });
        }

        refreshSwitchMode();
    }

    private void onCloseClicked(View view) {
        PcScreenManager.getInstance().setGuideViewShown(false);
        setVisibility(GONE);
    }

    private void onHelpClicked(View view) {
        PcScreenManager.getInstance().setGuideViewShown(false);
        setVisibility(GONE);
    }

    /**
     * A null context skips the rebuild and leaves visibility unchanged.
     */
    private void showGuide(Context context, int sideBarState, AssistMode mode) {
        if (context == null) {
            return;
        }

        updateGuideLayout(context, sideBarState, mode);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * 设置视图padding
     *
     * @param sideBarLocation 侧边栏位置
     * @param paddingBottom   padding大小，顶部侧边栏用于顶部，底部侧边栏用于底部
     */
    public void setLandPadding(int sideBarLocation, int paddingBottom) {
        // Padding applies only to location 4, on the bottom edge, or location 3, on the top edge;
        // other locations leave it as it is. A land layout must have been inflated first,
        // otherwise the method logs and returns.
        if (landGuideLayout == null) {
            AaLog.error(logTag, "mGuideLandLayout is null");
            return;
        }

        switch (sideBarLocation) {
            case 4:
                landGuideLayout.setPadding(0, 0, 0, paddingBottom);
                break;
            case 3:
                landGuideLayout.setPadding(0, paddingBottom, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新切换模式视图
     */
    public void refreshSwitchMode() {
        // Does nothing until a layout containing button_switch_mode has been inflated. The icon
        // and text offer the opposite mode: mirror mode shows the extend icon and text, and any
        // other mode shows the mirror ones.
        if (switchModeImageButton != null) {
            if (!Environment.isFloatWindowShown()) {
                switchModeImageButton.setVisibility(View.GONE);
                if (switchModeContainer != null) {
                    switchModeContainer.setVisibility(View.GONE);
                }
                if (switchModeLayout != null) {
                    switchModeLayout.setVisibility(View.GONE);
                }
                if (switchModeTextLayout != null) {
                    switchModeTextLayout.setVisibility(View.GONE);
                }
            } else {
                switchModeImageButton.setVisibility(View.VISIBLE);
                if (switchModeContainer != null) {
                    switchModeContainer.setVisibility(View.VISIBLE);
                }
                if (switchModeLayout != null) {
                    switchModeLayout.setVisibility(View.VISIBLE);
                }
                if (switchModeTextLayout != null) {
                    switchModeTextLayout.setVisibility(View.VISIBLE);
                }
                if (SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_MIRROR) {
                    switchModeImageButton.setImageResource(R.drawable.ic_extend);
                    if (switchModeText != null) {
                        switchModeText.setText(R.string.sidebar_guide_switch_extend_text);
                    }
                } else {
                    switchModeImageButton.setImageResource(R.drawable.ic_mirror);
                    if (switchModeText != null) {
                        switchModeText.setText(R.string.sidebar_guide_switch_mirror_text);
                    }
                }
            }
        }
    }

    /**
     * 设置侧边栏新手指导
     *
     * @param location 侧边栏位置
     */
    public void setSidebarGuide(int location) {
        // Both values must be present. The start reason is only logged, while the mode decides in
        // updateGuideLayout whether any guide is built.
        AssistMode mode = SdkEnvironment.getInstance().getCurrentMode();
        StartReason startReason = PcStateManager.getInstance().getStartReason();
        if (startReason == null || mode == null) {
            AaLog.error(SideBarGuideView.logTag, "startReason or mode is null");
            return;
        }

        AaLog.info(SideBarGuideView.logTag, "setSidebarGuide side = {}, startReason = {} ",
                location, startReason.getId());
        showGuide(getContext(), location, mode);
    }
}

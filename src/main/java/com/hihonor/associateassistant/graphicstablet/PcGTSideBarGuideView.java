/*
 * Overlay that shows a guide for the graphics-tablet sidebar on one of four sides. Each call to
 * showGuideLayout discards the current children, inflates the layout for the requested side and
 * rebinds the close and tip buttons, both of which just hide the overlay. It starts with the left
 * layout. setSidebarGuide swaps the layout and makes it visible, and setGuidePadding shifts the
 * landscape variants.
 */
package com.hihonor.associateassistant.graphicstablet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class PcGTSideBarGuideView extends RelativeLayout {
    private static final String TAG = PcGTSideBarGuideView.class.getSimpleName();
    private HwTextView closeButton; // Close button on guide view.
    private View tipButton;
    /**
     * Assigned only when a top or bottom landscape layout is inflated, and null until then, which
     * setGuidePadding checks for.
     */
    private RelativeLayout landGuideLayout;

    public PcGTSideBarGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcGTSideBarGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts on the left-side guide, direction 1.
        showGuideLayout(context, 1);
    }

    // showDirection: 1 左侧, 2 右侧, 3 横屏顶部, 4 横屏底部
    private void showGuideLayout(Context context, int showDirection) {
        // Old children are removed first so that only one guide layout is attached at a time.
        removeAllViews();
        switch (showDirection) {
            case 1:
                RelativeLayout.inflate(context, R.layout.pc_graphics_tablet_sidebar_guide_left_layout, this);
                break;
            case 2:
                RelativeLayout.inflate(context, R.layout.pc_graphics_tablet_sidebar_guide_right_layout, this);
                break;
            case 4:
                RelativeLayout.inflate(context, R.layout.pc_graphics_tablet_bottom_sidebar_guide_layout_land, this);
                landGuideLayout = (RelativeLayout) findViewById(R.id.rl_sidebar_guide_land);
                break;
            case 3:
                RelativeLayout.inflate(context, R.layout.pc_graphics_tablet_top_sidebar_guide_layout_land, this);
                landGuideLayout = (RelativeLayout) findViewById(R.id.rl_sidebar_guide_land);
                break;
            // For an unknown direction nothing is inflated, the button lookups below return null
            // and the overlay is left empty.
            default:
                // Do nothing.
                break;
        }
        // Buttons are looked up again after each inflate because the previous ones were removed
        // with the old layout.
        closeButton = (HwTextView) findViewById(R.id.guide_close);
        tipButton = findViewById(R.id.button_tip);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClicked);
        }
        if (tipButton != null) {
            tipButton.setOnClickListener(this::onTipClicked);
        }
    }

    private void onCloseClicked(View view) {
        // Closing only hides the overlay; setSidebarGuide makes it visible again.
        this.setVisibility(GONE);
    }

    private void onTipClicked(View view) {
        this.setVisibility(GONE);
    }

    private void showSidebarGuide(Context context, int direction) {
        // A null context leaves the current layout and visibility unchanged.
        if (context == null) {
            return;
        }
        // update sidebar direction.
        showGuideLayout(context, direction);
        this.setVisibility(VISIBLE);
        this.invalidate();
    }

    /**
     * 更新横屏时bar提示图的位置
     *
     * @param direction 提示图方向，上(3)或者下(4)
     * @param padding 上或者下padding
     */
    public void setGuidePadding(int direction, int padding) {
        // Before any landscape layout has been shown, the call only logs an error.
        if (landGuideLayout == null) {
            AaLog.error(TAG, "mGuideLandLayout is null");
            return;
        }
        switch (direction) {
            case 4:
                // setPadding replaces all four sides, so the other three become 0; for example,
                // direction 4 with padding 40 gives a bottom padding of 40 and no top padding.
                landGuideLayout.setPadding(0, 0, 0, padding);
                break;
            case 3:
                landGuideLayout.setPadding(0, padding, 0, 0);
                break;
            // Directions other than 3 and 4 leave the padding as it was.
            default:
                break;
        }
    }

    public void setSidebarGuide(int direction) {
        showSidebarGuide(getContext(), direction);
    }
}

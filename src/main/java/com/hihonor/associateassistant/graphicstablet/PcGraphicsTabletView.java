/*
 * Builds the drawing-board screen. createView inflates the layout and finds the stylus view, its
 * parent, the sidebar and the guide, and it also reads the notch height. onPcInfoChanged sizes the
 * stylus view from the screen size minus the sidebar and notch. It then places the sidebar and the
 * stylus parent for the chosen sidebar direction, and afterwards hands the board's on-screen
 * rectangle to the USB manager. calculateViewSize sets sidebarDirection, sidebarHeight and
 * centerOffset, and updateLayout and updateSidebarGuide read them, so it must run before both.
 * setScreenRotation must be called before onPcInfoChanged for the width and height axes to be
 * chosen correctly.
 */
package com.hihonor.associateassistant.graphicstablet;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.views.AaViewModelView;

/**
 * Pc graphics tablet view
 */
public class PcGraphicsTabletView implements AaViewModelView {

    private static final String TAG = "PcGraphicsTabletView";

    // sidebar directions as delivered by the pc info
    private static final int SIDEBAR_HIDE = 0;

    private static final int SIDEBAR_LEFT = 1;

    private static final int SIDEBAR_RIGHT = 2;

    private static final int SIDEBAR_TOP = 3;

    private static final int SIDEBAR_BOTTOM = 4;

    private View contentView;

    private PcGTUsbManager usbManager;

    private RelativeLayout rootLayout;

    // interaction area
    private PcStylusView stylusView;

    // interaction area parent view
    private FrameLayout stylusViewParent;

    // side bar guide
    private PcGTSideBarGuideView sideBarGuideView;

    /**
     * Stays at the left value until calculateViewSize copies the direction from the pc info.
     */
    private int sidebarDirection = SIDEBAR_LEFT;

    private PcGTSideBarView sideBarView;

    /**
     * Read once in createView; it is 0 on devices that are not foldable.
     */
    private int notchHeight = 0;

    // half of the remaining height around the drawing board, at least the sidebar height
    private int centerOffset = 0;

    // sidebar height
    private int sidebarHeight = 0;

    /**
     * Compared only with ORIENTATION_PORTRAIT, so any other value takes the landscape path.
     */
    private int screenRotation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * The four edge rules that addAlignRule clears before it anchors the sidebar to a single edge.
     */
    private static final int[] ALIGN_PARENT_RULES = {
        RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP,
        RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM
    };

    /**
     * Carries the stylus width and height from calculateViewSize to applyViewSize.
     */
    private static class ViewSizeInfo {
        private int width;
        private int height;

        ViewSizeInfo(int width, int height, int tabletWidth, int tabletHeight) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Edits the live layout params of the stylus parent and the sidebar in place, then writes both
     * back. The casts assume that both views sit directly inside the root RelativeLayout.
     */
    private void updateLayout() {
        RelativeLayout.LayoutParams stylusLayoutParam =
                (RelativeLayout.LayoutParams) stylusViewParent.getLayoutParams();
        RelativeLayout.LayoutParams sidebarLayoutParam =
                (RelativeLayout.LayoutParams) sideBarView.getLayoutParams();
        switch (sidebarDirection) {
            case SIDEBAR_LEFT:
            case SIDEBAR_RIGHT:
                sideBarView.showPortraitSidebar();
                if (sidebarDirection == SIDEBAR_LEFT) {
                    layoutSidebarLeft(stylusLayoutParam, sidebarLayoutParam);
                } else {
                    layoutSidebarRight(stylusLayoutParam, sidebarLayoutParam);
                }
                break;
            case SIDEBAR_HIDE:
                hideSidebar(stylusLayoutParam);
                break;
            case SIDEBAR_TOP:
            case SIDEBAR_BOTTOM:
                sideBarView.showLandSidebar();
                // This margin centres the sidebar within the strip left by centerOffset. For
                // example, centerOffset 80 and sidebarHeight 80 give (80 - 80) / 2 = 0, so the
                // sidebar sits flush against the edge.
                int topMargin = (centerOffset - sidebarHeight) / 2;
                if (sidebarDirection == SIDEBAR_TOP) {
                    sidebarLayoutParam.topMargin = topMargin;
                    layoutSidebarTop(stylusLayoutParam, sidebarLayoutParam);
                } else {
                    sidebarLayoutParam.bottomMargin = topMargin;
                    layoutSidebarBottom(stylusLayoutParam, sidebarLayoutParam);
                }
                break;
            default:
                break;
        }

        stylusViewParent.setLayoutParams(stylusLayoutParam);
        sideBarView.setLayoutParams(sidebarLayoutParam);
        // The sidebar receives the direction only when it differs from the one it already shows.
        if (sideBarView.getShowSidebarDirection() != sidebarDirection) {
            sideBarView.setShowSidebarDirection(sidebarDirection);
        }
    }

    /**
     * When the strip is deeper than the sidebar, the board needs no margin. Otherwise a bottom
     * margin of the sidebar height keeps the board from overlapping the sidebar.
     */
    private void layoutSidebarBottom(RelativeLayout.LayoutParams stylusLayoutParam,
        RelativeLayout.LayoutParams sidebarLayoutParam) {
        if (centerOffset > sidebarHeight) {
            stylusLayoutParam.setMargins(0, 0, 0, 0);
        } else {
            stylusLayoutParam.setMargins(0, 0, 0, contentView.getResources()
                .getDimensionPixelSize(R.dimen.pc_sidebar_height_dimen));
        }

        addAlignRule(sidebarLayoutParam, RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Derives the board size from the screen dimensions. The axes are swapped in landscape, the
     * sidebar is taken off the width or the height depending on its side, and the notch is then
     * taken off as well. As a side effect, it stores the direction, the sidebar height and
     * centerOffset for the layout steps that follow.
     */
    private ViewSizeInfo calculateViewSize(@NonNull PcInfoLiveData.PcInfo pcInfo) {
        int sidebarWidth = contentView.getResources().getDimensionPixelSize(R.dimen.pc_sidebar_width_dimen);
        sidebarHeight = contentView.getResources().getDimensionPixelSize(R.dimen.pc_sidebar_height_dimen);
        sidebarDirection = pcInfo.getSidebar();
        AaLog.info(TAG, "calculateViewSize, mShowSidebar:{}", sidebarDirection);
        // A hidden sidebar removes nothing from the size, and it also drops the lower bound of
        // centerOffset to 0.
        if (sidebarDirection == SIDEBAR_HIDE) {
            sidebarHeight = 0;
            sidebarWidth = 0;
        }
        int width;
        int height;
        int fullHeight;
        // fullHeight is the usable height before the sidebar is subtracted. In portrait it already
        // excludes the notch. In landscape, the two Environment dimensions are swapped, so width
        // is taken from getScreenHeight.
        if (screenRotation == Configuration.ORIENTATION_PORTRAIT) {
            width = Environment.getScreenWidth();
            height = Environment.getScreenHeight();
            fullHeight = height - notchHeight;
        } else {
            width = Environment.getScreenHeight();
            height = Environment.getScreenWidth();
            fullHeight = height;
        }
        if (sidebarDirection == SIDEBAR_LEFT || sidebarDirection == SIDEBAR_RIGHT) {
            width -= sidebarWidth;
        } else if (sidebarDirection == SIDEBAR_TOP || sidebarDirection == SIDEBAR_BOTTOM) {
            height -= sidebarHeight;
        }
        AaLog.info(TAG, "calculateViewSize, notchH:{}", notchHeight);
        // In portrait the notch reduces the height, and in landscape it reduces the width.
        if (screenRotation == Configuration.ORIENTATION_PORTRAIT) {
            height -= notchHeight;
        } else {
            width -= notchHeight;
        }
        // Example in landscape: height 1200 with a top sidebar of 80 gives height 1120 and
        // fullHeight 1200. (1200 - 1120) / 2 = 40, and max(40, 80) = 80.
        centerOffset = Math.max((fullHeight - height) / 2, sidebarHeight);
        AaLog.info(TAG, "width:{},height:{};graphicsTabletWidth:{},graphicsTabletHeight:{}",
            width, height, width, height);
        return new ViewSizeInfo(width, height, width, height);
    }

    /**
     * On foldables this uses the second entry of the notch size array; on other devices it returns
     * 0.
     */
    private int getNotchHeight() {
        return HwFoldScreenManagerEx.isFoldable() ? HwNotchSizeUtil.getNotchSize()[1] : 0;
    }

    /**
     * Hiding the sidebar also removes every margin, so the board can fill the space the sidebar
     * leaves.
     */
    private void hideSidebar(RelativeLayout.LayoutParams stylusLayoutParam) {
        sideBarView.setVisibility(View.GONE);
        stylusLayoutParam.setMargins(0, 0, 0, 0);
    }

    /**
     * Uses global visible bounds in screen coordinates, which are only correct once the board has
     * been laid out; this is why callers go through postUpdateStylusRect.
     */
    private void updateStylusRect() {
        Rect boardBounds = new Rect();
        stylusView.getGlobalVisibleRect(boardBounds);
        usbManager.setBoardBounds(boardBounds);
    }

    private void layoutSidebarLeft(RelativeLayout.LayoutParams stylusLayoutParam,
        RelativeLayout.LayoutParams sidebarLayoutParam) {
        int sidebarWidth = contentView.getResources().getDimensionPixelSize(R.dimen.pc_sidebar_width_dimen);
        stylusLayoutParam.setMargins(sidebarWidth, 0, 0, 0);
        addAlignRule(sidebarLayoutParam, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    private void layoutSidebarRight(RelativeLayout.LayoutParams stylusLayoutParam,
        RelativeLayout.LayoutParams sidebarLayoutParam) {
        int sidebarWidth = contentView.getResources().getDimensionPixelSize(R.dimen.pc_sidebar_width_dimen);
        stylusLayoutParam.setMargins(0, 0, sidebarWidth, 0);
        addAlignRule(sidebarLayoutParam, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * Removes the other three edge rules so that a rule left over from an earlier direction cannot
     * pin the sidebar to two edges. The value -1 passed to addRule is RelativeLayout.TRUE.
     */
    private void addAlignRule(@NonNull RelativeLayout.LayoutParams sidebarLayoutParam, int anchor) {
        for (int rule : ALIGN_PARENT_RULES) {
            if (anchor != rule) {
                sidebarLayoutParam.removeRule(rule);
            }
        }
        sidebarLayoutParam.addRule(anchor, -1);
    }

    /**
     * Mirrors layoutSidebarBottom, except that the reserved margin goes on top.
     */
    private void layoutSidebarTop(RelativeLayout.LayoutParams stylusLayoutParam,
        RelativeLayout.LayoutParams sidebarLayoutParam) {
        if (centerOffset > sidebarHeight) {
            stylusLayoutParam.setMargins(0, 0, 0, 0);
        } else {
            stylusLayoutParam.setMargins(0, contentView.getResources().
                getDimensionPixelSize(R.dimen.pc_sidebar_height_dimen), 0, 0);
        }
        addAlignRule(sidebarLayoutParam, RelativeLayout.ALIGN_PARENT_TOP);
    }

    /**
     * Copies the computed width and height into new FrameLayout params. The board hugs the start
     * edge for a left sidebar and the end edge for a right sidebar, both centred vertically. A top
     * or bottom sidebar, a hidden sidebar or any other value centres the board.
     */
    private FrameLayout.LayoutParams buildStylusLayoutParams(ViewGroup.LayoutParams stylusLayoutParam) {
        FrameLayout.LayoutParams frameLayoutParam;
        switch (sidebarDirection) {
            case SIDEBAR_LEFT:
                frameLayoutParam = new FrameLayout.LayoutParams(
                    stylusLayoutParam.width,
                    stylusLayoutParam.height,
                    Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case SIDEBAR_RIGHT:
                frameLayoutParam = new FrameLayout.LayoutParams(
                    stylusLayoutParam.width,
                    stylusLayoutParam.height,
                    Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            case SIDEBAR_TOP:
            case SIDEBAR_BOTTOM:
            default:
                frameLayoutParam = new FrameLayout.LayoutParams(
                    stylusLayoutParam.width,
                    stylusLayoutParam.height,
                    Gravity.CENTER);
                break;
        }
        return frameLayoutParam;
    }

    /**
     * The first setLayoutParams applies the size to whatever params type the parent uses. Only
     * when the parent is a FrameLayout are those params replaced with ones that also carry
     * gravity.
     */
    private void applyViewSize(ViewSizeInfo viewSizeInfo) {
        ViewGroup.LayoutParams stylusLayoutParam = stylusView.getLayoutParams();
        int width = viewSizeInfo.getWidth();
        int height = viewSizeInfo.getHeight();
        stylusLayoutParam.width = width;
        stylusLayoutParam.height = height;
        stylusView.setLayoutParams(stylusLayoutParam);
        // Gravity is set only for FrameLayout params; other params types keep just the new size.
        if (stylusLayoutParam instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParam = buildStylusLayoutParams(stylusLayoutParam);
            stylusView.setLayoutParams(frameLayoutParam);
        }
    }

    @Override
    public Class<PcGTViewModel> getViewModelClass() {
        return PcGTViewModel.class;
    }

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * A null inflater returns early and leaves every view field null. onPcInfoChanged checks
     * stylusView for this case.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init PcScreenView");
        // Inflating with a null root means the root view's own layout params are not resolved
        // against the container; the cast that follows assumes the root is a RelativeLayout.
        contentView = inflater.inflate(R.layout.pc_graphics_tablet_layout, null);
        usbManager = PcGTUsbManager.getInstance(Environment.getContext());
        rootLayout = (RelativeLayout) contentView;
        stylusView = contentView.findViewById(R.id.stylus_view);
        sideBarView = rootLayout.findViewById(R.id.side_bar_view);
        stylusViewParent = rootLayout.findViewById(R.id.stylus_view_parent);
        sideBarGuideView = rootLayout.findViewById(R.id.side_bar_guide_view);
        rootLayout.requestLayout();
        notchHeight = getNotchHeight();
    }

    /**
     * hide side bar guide
     */
    public void hideSideBarGuide() {
        if (sideBarGuideView != null) {
            sideBarGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * Update view when pc info changed
     *
     * @param pcInfo pc connection info
     */
    public void onPcInfoChanged(final PcInfoLiveData.PcInfo pcInfo) {
        if (pcInfo == null) {
            AaLog.error(TAG, "pc info is null");
            return;
        }
        if (stylusView == null) {
            AaLog.error(TAG, "Stylus view is null");
            return;
        }
        AaLog.info(TAG, "onPcInfoChange");
        // Info with a zero or negative size is rejected before any field changes, so the previous
        // layout stays as it was.
        if (pcInfo.getHeight() <= 0 || pcInfo.getWidth() <= 0) {
            AaLog.error(TAG, "invalid info :{}", pcInfo);
            return;
        }
        applyViewSize(calculateViewSize(pcInfo));
        updateLayout();
        postUpdateStylusRect();
        hideSideBarGuide();
    }

    /**
     * restore USB related information
     */
    public void resetUsbRect() {
        // Passing null clears the bounds that were previously given to the USB manager.
        usbManager.setBoardBounds(null);
    }

    /**
     * Defers reading the bounds to a later message on the stylus view's queue, instead of reading
     * them straight after the layout params change.
     */
    public void postUpdateStylusRect() {
        stylusView.post(() -> updateStylusRect());
    }

    /**
     * set screen rotation degree
     *
     * @param screenRotation screen rotation
     */
    public void setScreenRotation(int screenRotation) {
        // Despite the name, the value is treated as an orientation constant rather than in
        // degrees.
        this.screenRotation = screenRotation;
    }

    /**
     * Uses the same margin formula as updateLayout so that the guide lines up with the sidebar. It
     * depends on calculateViewSize having run first.
     */
    public void updateSidebarGuide() {
        sideBarGuideView.setSidebarGuide(sidebarDirection);
        if (sidebarDirection == SIDEBAR_TOP
            || sidebarDirection == SIDEBAR_BOTTOM) {
            int topMargin = (centerOffset - sidebarHeight) / 2;
            sideBarGuideView.setGuidePadding(sidebarDirection, topMargin);
        }
    }
}

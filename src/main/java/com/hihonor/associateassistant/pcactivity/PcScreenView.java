/*
 * Builds and runs the Android view that shows a mirrored PC screen. It inflates the layout,
 * forwards pointer scroll and hover events to OnehopSdkAdapter, sizes the mirror surface (and, on
 * a pad, the partial-refresh view) to fit the PC resolution, and shows or hides overlays such as
 * the lock screen, paused snapshot, disconnect view, loading view and guides. createView must run
 * first, because it sets mContext, mRootLayout and the child views that most other methods use
 * without a null check. The main path is onPcInfoChange. calculateViewSize derives the sizes and
 * updates mShowSite, mBarHeight and mDiffHeight, the apply methods push those sizes to the views,
 * and PcScreenManager is then told the result. The side-bar dialog is created lazily through
 * SiderBarHelper, and its dismiss listener feeds a newly chosen side back into mShowSite, the
 * activity, EventBus and PcScreenManager.
 */
package com.hihonor.associateassistant.pcactivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.pcactivity.livedata.PcViewModel;
import com.hihonor.associateassistant.pcactivity.utils.SiderBarHelper;
import com.hihonor.associateassistant.pcactivity.view.BlurImageView;
import com.hihonor.associateassistant.pcactivity.view.DisConnectView;
import com.hihonor.associateassistant.pcactivity.view.FloatWindowLoadingView;
import com.hihonor.associateassistant.pcactivity.view.GuidanceView;
import com.hihonor.associateassistant.pcactivity.view.LockScreenView;
import com.hihonor.associateassistant.pcactivity.view.SideBarGuideView;
import com.hihonor.associateassistant.pcactivity.view.SideBarView;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.associateassistant.views.AaViewModelView;
import com.hihonor.associateassistant.views.MirrorSurfaceView;
import com.hihonor.associateassistant.views.partialrefreash.PartialRefreshDrawView;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;

import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * use to handle pc screen view event such as finger point.
 */
public class PcScreenView implements AaViewModelView, View.OnGenericMotionListener,
        View.OnHoverListener, View.OnClickListener {
    private static final String TAG = PcScreenView.class.getSimpleName();

    private FloatWindowLoadingView floatWindowLoadingView;

    private DisConnectView disConnectView;

    private GuidanceView guidanceView;

    private Context mContext;

    private FrameLayout mSurfaceViewParent;

    private SideBarView mSideBarView;

    private SideBarGuideView mSideBarGuideView;

    private MirrorSurfaceView mirrorSurfaceView;

    private PartialRefreshDrawView partialRefreshView;

    private String mWindowSessionName;

    private RelativeLayout mRootView;

    private LockScreenView mLockScreenView;

    private ImageView mPausedImageView;

    /**
     * Side the side bar sits on. 0 keeps both side-bar buttons hidden, 1 shows the left one, and
     * any other value shows the right one. showSideBarButtons rewrites 3 to 1 and 4 to 2. The
     * value comes from PcInfo.getSidebar in calculateViewSize and from the helper when the dialog
     * is dismissed.
     */
    private int mShowSite = 1;

    /**
     * Set through setScreenType. In calculateViewSize it picks which physical screen side counts
     * as width, and whether the notch is cut from the height (portrait) or the width (landscape).
     */
    private int mScreenType = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Read once in createView; it is zero unless the device is foldable.
     */
    private int mNotchHeight = 0;

    /**
     * Half of the vertical space left around the scaled view, never below mBarHeight.
     * dismissGuidance uses it to pad the side-bar guide.
     */
    private int mDiffHeight = 0;

    /**
     * Reset to 0 at the start of every calculateViewSize run. It is then passed to the side bar's
     * position and used as the floor for mDiffHeight.
     */
    private int mBarHeight = 0;

    /**
     * PC width seen by the last updateSite call. It starts at 0, so the first positive width
     * counts as a change.
     */
    private int mPcScreenSite = 0;

    /**
     * Passed to CommonUtils.isSpecialActionCode. When that returns true, the view is treated as
     * freeform: it is sized from the activity stack bounds and placed top-centred below the
     * freeform bar.
     */
    private int mWindowMode = 1;

    /**
     * Both buttons are looked up and wired to this listener on the first showSideBarButtons call.
     */
    private BlurImageView mLeftSideBarButton;

    private BlurImageView mRightSideBarButton;

    /**
     * Created on the first showSiderBar call whose root context is an Activity. It is null before
     * that, which is why the lock-screen methods check it.
     */
    private SiderBarHelper siderBarHelper;
    /**
     * True while the side-bar dialog is up. It blocks a second show and stops hover from
     * re-triggering the dialog; showSiderBar(false) and the dismiss listener clear it.
     */
    private boolean isSiderBarShowing;

    /**
     * Records whether the latest show came from hover (true) or a click (false); the value is
     * passed to the helper before each show.
     */
    private boolean mIsTriggeredByHover;

    /**
     * Set by setSideBarEnabled and handed to the helper on every show.
     */
    private boolean isSiderBarEnable;

    private View mRootLayout;

    /**
     * get pc screen view model.
     *
     * @return pc screen view model.
     */
    @Override
    public Class<PcViewModel> getViewModelClass() {
        return PcViewModel.class;
    }

    /**
     * get pc screen view.
     *
     * @return rootLayout get main screen layout.
     */
    @Override
    public View getView() {
        return mRootLayout;
    }

    /**
     * init pc screen views for normal pc.
     *
     * @param inflater layout inflater.
     * @param container parent view group.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        // Returning here leaves every view field null, so onPcInfoChange's surface null check
        // makes it return early afterwards.
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init PcScreenView");
        mContext = Environment.getContext();
        // Inflated without a parent; the host attaches the view through getView.
        mRootLayout = inflater.inflate(R.layout.pc_screen_layout, null);
        mRootView = (RelativeLayout) mRootLayout;
        mirrorSurfaceView = (MirrorSurfaceView) mRootLayout.findViewById(R.id.surface_view);
        partialRefreshView = (PartialRefreshDrawView) mRootLayout.findViewById(R.id.partial_refresh_view);
        mSideBarView = (SideBarView) mRootLayout.findViewById(R.id.side_bar_view);
        mSurfaceViewParent = (FrameLayout) mRootLayout.findViewById(R.id.surface_view_parent);
        mSideBarGuideView = (SideBarGuideView) mRootLayout.findViewById(R.id.side_bar_guide_view);
        disConnectView = (DisConnectView) mRootLayout.findViewById(R.id.disconnect_pad_with_pc);
        mLockScreenView = mRootLayout.findViewById(R.id.lock_screen_view);
        mPausedImageView = (ImageView) mRootLayout.findViewById(R.id.paused_view);
        guidanceView = (GuidanceView) mRootLayout.findViewById(R.id.guidance_view);
        floatWindowLoadingView = (FloatWindowLoadingView) mRootLayout.findViewById(R.id.float_window_loading);
        mRootLayout.setOnGenericMotionListener(this);
        // On a pad the partial-refresh view is brought in front of the surface below, so hover is
        // listened for on it. Elsewhere hover is listened for on the surface itself.
        if (Environment.isPad()) {
            partialRefreshView.setOnHoverListener(this);
        } else {
            mirrorSurfaceView.setOnHoverListener(this);
        }
        mRootLayout.requestLayout();
        if (mirrorSurfaceView.getHolder() != null) {
            // Puts the surface above its window and gives it a transparent pixel format, so pixels
            // the stream leaves undrawn do not hide what lies behind.
            mirrorSurfaceView.setZOrderOnTop(true);
            mirrorSurfaceView.setZOrderMediaOverlay(true);
            mirrorSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        if (Environment.isPad()) {
            partialRefreshView.bringToFront();
            // The view is wrapped in a WeakReference, so this registration alone does not keep it
            // reachable.
            EventBus.getInstance().register(new WeakReference<>(partialRefreshView));
        }
        mNotchHeight = getNotchHeight();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A click on either button opens the dialog and clears the hover flag, so the helper knows
        // the user opened it explicitly.
        if (viewId == R.id.left_side_bar_btn || viewId == R.id.right_side_bar_btn) {
            mIsTriggeredByHover = false;
            AaLog.info(TAG, "onClick side_bar_btn in showSiderBar true.");
            showSiderBar(true);
        }
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        if (event == null) {
            AaLog.error(TAG, "event is null");
            return false;
        }
        // Only scroll actions from pointer-class sources, such as a mouse or touchpad, are sent to
        // the PC. Returning false leaves the event unconsumed.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                && event.getAction() == MotionEvent.ACTION_SCROLL) {
            OnehopSdkAdapter.getInstance().sendTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        if (motionEvent == null) {
            AaLog.error(TAG, "motionEvent is null");
            return false;
        }
        final int eventAction = motionEvent.getActionMasked();
        if (eventAction == MotionEvent.ACTION_HOVER_MOVE || eventAction == MotionEvent.ACTION_HOVER_ENTER
                || eventAction == MotionEvent.ACTION_HOVER_EXIT) {
            // Hover over the mirror area is sent to the PC. Hover over a side-bar button opens the
            // dialog only while it is not already showing.
            if (view.getId() == R.id.surface_view || view.getId() == R.id.partial_refresh_view) {
                OnehopSdkAdapter.getInstance().sendTouchEvent(motionEvent);
            } else if (view.getId() == R.id.left_side_bar_btn || view.getId() == R.id.right_side_bar_btn) {
                if (isSiderBarShowing == false) {
                    mIsTriggeredByHover = true;
                    AaLog.info(TAG, "onHover side_bar_btn in showSiderBar true.");
                    showSiderBar(true);
                }
            }
        }
        return false;
    }

    /**
     * get partialRefreshView .
     *
     * @return PartialRefreshDrawView
     */
    public PartialRefreshDrawView getPartialRefreshDrawView() {
        return partialRefreshView;
    }

    public MirrorSurfaceView getMirrorSurfaceView() {
        return mirrorSurfaceView;
    }

    public void hideFloatWindowLoading() {
        if (floatWindowLoadingView != null) {
            floatWindowLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * hide lock screen for video and disconnect if the pc.
     */
    public void hideLockScreen() {
        if (mLockScreenView != null) {
            // The background is recycled before hiding, because showLockScreen sets a new bitmap
            // drawable each time. When the helper exists, the buttons come back and the dialog is
            // dismissed.
            DisplayUtils.recycleViewBackground(mLockScreenView);
            mLockScreenView.setVisibility(View.GONE);

            if (siderBarHelper != null) {
                showSideBarButtons(true);
                AaLog.info(TAG, "hideLockScreen in showSiderBar false.");
                showSiderBar(false);
            }
        }
    }

    /**
     * hide paused view for video and disconnect if the pc.
     */
    public void hidePausedView() {
        AaLog.info(TAG, "hidePausedView");
        mPausedImageView.setVisibility(View.GONE);
    }

    /**
     * hide side bar guide for video and disconnect if the pc.
     */
    public void hideSideBarGuide() {
        if (mSideBarGuideView != null) {
            // The guide-shown flag in PcScreenManager is cleared only while the main guidance view
            // is not visible, so a visible guidance keeps it set.
            if (guidanceView.getVisibility() != View.VISIBLE) {
                PcScreenManager.getInstance().setGuideViewShown(false);
            }
            mSideBarGuideView.setVisibility(View.GONE);
        }
    }

    private void showSiderBar(boolean isShow) {
        if (mContext == null) {
            AaLog.error(TAG, "showSiderBarDialog in, mContext is null.");
            return;
        }
        // A repeated show is ignored, but a dismiss request always goes through.
        if (isSiderBarShowing && isShow) {
            AaLog.error(TAG, "showSiderBarDialog in, already shown.");
            return;
        }
        if (siderBarHelper == null && mRootView.getContext() instanceof Activity) {
            Activity activity = (Activity) mRootView.getContext();
            siderBarHelper = new SiderBarHelper(activity);
            siderBarHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isSiderBarShowing = false;
                    int selfSite = siderBarHelper.getShowSite();
                    AaLog.info(TAG, "siderBarHelper onDismiss, mShowSidebar:"
                            + mShowSite + ",selfSite:" + selfSite);
                    // Runs on every dismiss. If the side bar is not hidden and the user picked a
                    // different side in the dialog, the new side is stored and pushed to
                    // PcScreenActivity. Code 101 is then posted under event id 100001 and
                    // reported, and PcScreenManager gets the new direction.
                    if (mShowSite != 0 && selfSite != mShowSite) {
                        mShowSite = selfSite;
                        Optional<PcScreenActivity> optional = getPcScreenActivity();
                        if (optional.isPresent()) {
                            optional.get().updateSidebar(mShowSite);
                        }
                        AaLog.info(TAG, "sendControlKeyReport SITCH_SIDE_COMMAND_KEY to site:" + mShowSite);
                        EventBus.getInstance().post(100001, 101);
                        BigDataReportUtil.reportControlKey(101);
                        PcScreenManager.getInstance().setSidebarDirection(mShowSite);
                    }

                    // The buttons come back after any dismiss, whether or not the side changed.
                    showSideBarButtons(true);
                }
            });
        }
        AaLog.info(TAG, "showSiderbar in,isShow:" + isShow + ",mShowSite:" + mShowSite);
        if (isShow) {
            // The helper gets the current freeform, side, hover and enable state before each show.
            // The buttons are hidden while the dialog is visible.
            isSiderBarShowing = true;
            siderBarHelper.onPcInfoChange(isFreeform(), mShowSite, mIsTriggeredByHover, isSiderBarEnable);
            siderBarHelper.show();
            showSideBarButtons(false);
        } else {
            isSiderBarShowing = false;
            siderBarHelper.dismiss();
        }
    }

    /**
     * handle pc info change.
     *
     * @param pcInfo the new pc info.
     */
    protected void onPcInfoChange(PcInfoLiveData.PcInfo pcInfo) {
        if (pcInfo == null) {
            AaLog.error(TAG, "pc info is null");
            return;
        }
        if (mirrorSurfaceView == null || partialRefreshView == null) {
            AaLog.error(TAG, "surface view is null");
            return;
        }

        AaLog.info(TAG, "onPcInfoChange");
        // Both PC dimensions must be positive because calculateViewSize divides by them.
        if (pcInfo.getHeight() <= 0 || pcInfo.getWidth() <= 0) {
            AaLog.error(TAG, "invalid info :{}", pcInfo);
            return;
        }
        // The order matters. calculateViewSize updates mShowSite and the heights that later steps
        // read. applySurfaceLayout sets the surface params that applySurfaceSize then copies to
        // the partial-refresh view.
        ViewSizeInfo viewSizeInfo = calculateViewSize(pcInfo);
        applySurfaceLayout(viewSizeInfo);
        applySurfaceSize(viewSizeInfo);
        adjustSurfaceLayout();
        hideSideBarGuide();
        showSideBarButtons(true);
        // An open dialog is closed through the helper after a size change.
        if (siderBarHelper != null && siderBarHelper.isShowing()) {
            AaLog.info(TAG, "onPcInfoChange in showSiderBar false.");
            siderBarHelper.showSiderBar(false);
        }
        PcScreenManager.getInstance().setSidebarDirection(mShowSite);
        // PcScreenManager receives the notch height and the final on-screen width and height, not
        // the PC resolution.
        PcScreenManager.getInstance().onPcInfoChange(mNotchHeight, viewSizeInfo.getWidth(),
                viewSizeInfo.getHeight());
    }

    private void adjustSurfaceLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceViewParent.getLayoutParams();
        RelativeLayout.LayoutParams sidebarLp = (RelativeLayout.LayoutParams) mSideBarView.getLayoutParams();
        // In PC cast mode the root gets a bottom margin equal to the dock height. It uses
        // FrameLayout params, so the root's parent is expected to be a FrameLayout.
        if (HwPCUtilsEx.isPcCastMode()) {
            FrameLayout.LayoutParams castLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            castLp.setMargins(0, 0, 0, ViewCommonUtil.pcModeDockHeight);

            mRootLayout.setLayoutParams(castLp);
        }
        // hideSideBar receives the surface parent's params, so it is the surface area's margins
        // that are zeroed. The side bar's own params are reapplied unchanged.
        hideSideBar(lp);
        mSurfaceViewParent.setLayoutParams(lp);
        mSideBarView.setLayoutParams(sidebarLp);
        mSideBarView.updateModeButton();
        // if site not HIDE_SIDEBAR, need to refresh sider bar
        if (mSideBarView.getShowSidebarDirection() != 0) {
            mSideBarView.refreshSidebar();
            mSideBarView.setShowSidebarDirection(0);
        }
    }

    private ViewSizeInfo calculateViewSize(PcInfoLiveData.PcInfo pcInfo) {
        int viewWidth;
        int viewHeight;
        int surfaceViewWidth;
        int surfaceViewHeight;
        // The side from PcInfo replaces mShowSite, and PcStateManager's side-bar state is reset to
        // the enum entry with id 0, if one exists.
        mShowSite = pcInfo.getSidebar();
        PcStateManager.getInstance().setSideBarStateByValue(0);
        AaLog.info(TAG, "calculateViewSize, mShowSidebar:{}", mShowSite);
        mBarHeight = 0;
        if (mSideBarView != null) {
            mSideBarView.updatePosition(mBarHeight, 0);
        }
        int screenWidth;
        int screenHeight;
        // available height before the cast bar and the notch are cut off
        int originHeight;
        // Freeform: the area is the activity stack bounds, or an empty Rect when the context is
        // not an Activity or no bounds exist, minus the freeform top and bottom bars. Portrait
        // uses the short side as width and takes the notch out of originHeight. Landscape swaps
        // the sides and leaves originHeight whole.
        if (CommonUtils.isSpecialActionCode(mWindowMode)) {
            mBarHeight = 0;
            Rect rect = new Rect();
            if (mRootView.getContext() instanceof Activity) {
                Optional<Rect> optionalRect = ActivityUtils.getActivityStackBounds((Activity) mRootView.getContext());
                if (optionalRect.isPresent()) {
                    rect = optionalRect.get();
                }
            }
            int freeFormBarHeight = CommonUtils.getPcFreeFormBarHeight();
            int bottomBarHeight = CommonUtils.getFreeFormBottomBarHeight(mRootView.getContext());
            screenWidth = rect.width();
            screenHeight = rect.height() - freeFormBarHeight - bottomBarHeight;
            AaLog.info(TAG, "calculateViewSize, width:{}, height:{}", screenWidth, screenHeight);
            originHeight = screenHeight;
        } else if (mScreenType == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Environment.getMinScreenSide();
            screenHeight = Environment.getMaxScreenSide();
            originHeight = screenHeight - mNotchHeight;
        } else {
            screenWidth = Environment.getMaxScreenSide();
            screenHeight = Environment.getMinScreenSide();
            originHeight = screenHeight;
        }
        // The cast dock is taken from screenHeight only. originHeight, which feeds mDiffHeight,
        // keeps it.
        if (HwPCUtilsEx.isPcCastMode()) {
            screenHeight -= ViewCommonUtil.pcModeDockHeight;
        }
        AaLog.info(TAG, "calculateViewSize, notchH:{}", mNotchHeight);
        int pcWidth = pcInfo.getWidth();
        int pcHeight = pcInfo.getHeight();
        if (CommonUtils.isSpecialActionCode(mWindowMode)) {
            // Freeform fills the whole area without cutting the notch or scaling, and uses the
            // light background.
            AaLog.info(TAG, "calculateViewSize, do not cut notch and resize in free from");
            viewWidth = screenWidth;
            viewHeight = screenHeight;
            surfaceViewWidth = pcWidth;
            surfaceViewHeight = pcHeight;
            mRootLayout.setBackgroundColor(mContext.getColor(R.color.magic_color_bg));
        } else {
            // The notch is removed from the side it sits on: the height in portrait, the width in
            // landscape.
            if (mScreenType == Configuration.ORIENTATION_PORTRAIT) {
                screenHeight = screenHeight - mNotchHeight;
            } else {
                screenWidth -= mNotchHeight;
            }
            // Aspect fit done by cross-multiplying instead of dividing. For a 2400x1080 screen and
            // a 1920x1080 PC, 1080*1920=2073600 is at most 2400*1080=2592000, so the height limits
            // the view. Assuming one dp is 3 px, viewHeight is 1077 and viewWidth is
            // 1077*1920/1080=1914 after integer truncation. For a 2000x1200 screen,
            // 1200*1920=2304000 exceeds 2160000, so viewWidth is 2000 and viewHeight is
            // 2160000/1920=1125.
            int widthScaledByPcHeight = screenWidth * pcHeight;
            if (screenHeight * pcWidth <= widthScaledByPcHeight) {
                // In the height-bound case one dp is shaved off the height before the width is
                // derived from it.
                viewHeight = screenHeight - CommonUtils.dpToPx(mContext, 1.0F);
                viewWidth = viewHeight * pcWidth / pcHeight;
            } else {
                viewWidth = screenWidth;
                viewHeight = widthScaledByPcHeight / pcWidth;
            }
            surfaceViewWidth = pcWidth;
            surfaceViewHeight = pcHeight;
            mRootLayout.setBackgroundColor(mContext.getColor(R.color.magic_color_bg_dark));
        }
        // Example: originHeight 1080 and viewHeight 1077 give (3)/2=1, and max with mBarHeight 0
        // keeps 1.
        mDiffHeight = Math.max((originHeight - viewHeight) / 2, mBarHeight);
        AaLog.info(TAG, "width:{},height:{};pcWidth:{},pcHeight:{}", viewWidth, viewHeight, pcWidth, pcHeight);
        return new ViewSizeInfo(viewWidth, viewHeight, surfaceViewWidth, surfaceViewHeight);
    }

    /**
     * The same params object is first given to both the surface and the paused image. Under
     * FrameLayout params, both then share one new centred params object. The surface is told both
     * the display size and the PC size.
     */
    private void applySurfaceLayout(ViewSizeInfo viewSizeInfo) {
        ViewGroup.LayoutParams params = mirrorSurfaceView.getLayoutParams();
        int width = viewSizeInfo.getWidth();
        int height = viewSizeInfo.getHeight();
        int preWidth = params.width;
        int preHeight = params.height;
        params.width = width;
        params.height = height;

        mirrorSurfaceView.setLayoutParams(params);
        mPausedImageView.setLayoutParams(params);
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams bodyLayout = createCenteredLayoutParams(params);
            mirrorSurfaceView.setLayoutParams(bodyLayout);
            mPausedImageView.setLayoutParams(bodyLayout);
        }

        int pcScreenWidth = viewSizeInfo.getPcWidth();
        int pcScreenHeight = viewSizeInfo.getPcHeight();
        mirrorSurfaceView.updateSurfaceSize(params.width, params.height, pcScreenWidth, pcScreenHeight);

        // updateSite runs only when the display size is the same as before, which covers a PC
        // resolution change that keeps the same fitted size.
        if (preWidth == width && preHeight == height) {
            updateSite(pcScreenWidth);
        }
    }

    private void applySurfaceSize(ViewSizeInfo viewSizeInfo) {
        // Only on a pad does the partial-refresh view mirror the surface's size and placement, get
        // the window and video sizes, and rebuild its renderer. Elsewhere it is removed from
        // layout.
        if (Environment.isPad()) {
            ViewGroup.LayoutParams params = mirrorSurfaceView.getLayoutParams();
            partialRefreshView.setLayoutParams(params);
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams bodyLayout = createCenteredLayoutParams(params);
                partialRefreshView.setLayoutParams(bodyLayout);
            }

            partialRefreshView.setWindowWidth(viewSizeInfo.getWidth());
            partialRefreshView.setWindowHeight(viewSizeInfo.getHeight());
            partialRefreshView.setVideoWidth(viewSizeInfo.getPcWidth());
            partialRefreshView.setVideoHeight(viewSizeInfo.getPcHeight());
            partialRefreshView.initRenderer();
        } else {
            partialRefreshView.setVisibility(View.GONE);
        }
    }

    private FrameLayout.LayoutParams createCenteredLayoutParams(ViewGroup.LayoutParams params) {
        FrameLayout.LayoutParams bodyLayout;
        // Freeform places the view top-centred, pushed down by the freeform bar height. Otherwise
        // it is centred both ways in its parent.
        if (CommonUtils.isSpecialActionCode(mWindowMode)) {
            bodyLayout = new FrameLayout.LayoutParams(params.width, params.height,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            bodyLayout.topMargin = CommonUtils.getPcFreeFormBarHeight();
        } else {
            bodyLayout = new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER);
        }
        return bodyLayout;
    }

    private void updateSite(int width) {
        // When the PC width changed, the display is refreshed if there is no session name, or the
        // named session is closed if there is one. The width is recorded either way.
        if (mPcScreenSite != width) {
            if (TextUtils.isEmpty(mWindowSessionName)) {
                OnehopSdkAdapter.getInstance().refreshDisplay();
            } else {
                OnehopSdkAdapter.getInstance().closeAdapterSession(mWindowSessionName);
            }
        }
        mPcScreenSite = width;
    }

    private void hideSideBar(RelativeLayout.LayoutParams sidebarLp) {
        // The side bar is always hidden here and the passed margins are zeroed.
        mSideBarView.setVisibility(View.GONE);
        sidebarLp.setMargins(0, 0, 0, 0);
    }

    public void setScreenType(int screenType) {
        mScreenType = screenType;
    }

    public void showRootLayout() {
        mRootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * set alpha value to main screen layout for animation.
     *
     * @param alphaValue alpha value.
     */
    public void setScreenLayoutAlpha(float alphaValue) {
        AaLog.info(TAG, "setScreenLayoutAlpha alphaValue : {}", alphaValue);
        if (mRootLayout != null) {
            mRootLayout.setAlpha(alphaValue);
        }
    }

    public void setSideBarEnabled(boolean enable) {
        this.isSiderBarEnable = enable;
        if (siderBarHelper != null) {
            siderBarHelper.setSwitchSoundEnabled(enable);
        }
    }

    private int getNotchHeight() {
        int diffHeight = 0;
        // Only foldable devices report a notch, and the second element of the returned size is
        // taken as its height.
        if (HwFoldScreenManagerEx.isFoldable()) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            diffHeight = notchSize[1];
        }
        return diffHeight;
    }

    public void setWindowMode(int windowMode) {
        this.mWindowMode = windowMode;
    }

    public void setWindowSessionName(String windowSessionName) {
        AaLog.info(TAG, "setWindowSessionName, mWindowSessionName: " + windowSessionName);
        // The name is also forwarded to the partial-refresh view. Whether it is empty decides what
        // updateSite does.
        mWindowSessionName = windowSessionName;
        if (partialRefreshView != null) {
            partialRefreshView.setWindowSessionName(windowSessionName);
        }
    }

    /**
     * show view for pc disconnect with the phone.
     */
    public void showDisconnectView() {
        if (disConnectView != null) {
            // The lock screen is hidden first. showLockScreen does nothing while the disconnect
            // view is visible, so the lock screen cannot come back over it.
            hideLockScreen();
            disConnectView.setVisibility(View.VISIBLE);
        }
    }

    public void showFloatWindowLoading() {
        if (floatWindowLoadingView != null) {
            floatWindowLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show lock screen for pc.
     */
    public void showLockScreen() {
        if (mLockScreenView != null && disConnectView != null
                && disConnectView.getVisibility() == View.GONE) {
            Context context = Environment.getContext();
            if (context != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // The background is the wallpaper blurred to the display size, or the lock_bg
                // drawable when no blurred bitmap is available. The side-bar buttons are hidden,
                // any dialog is dismissed, and the paused snapshot is removed.
                Optional<Bitmap> bitmapOptional = DisplayUtils.getWallpaperBlurBitmap(displayMetrics.widthPixels,
                        displayMetrics.heightPixels, context);
                if (bitmapOptional.isPresent()) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmapOptional.get());
                    mLockScreenView.setBackground(drawable);
                } else {
                    mLockScreenView.setBackground(context.getResources().
                            getDrawable(R.drawable.lock_bg, context.getTheme()));
                }
                mLockScreenView.setVisibility(View.VISIBLE);

                if (siderBarHelper != null) {
                    showSideBarButtons(false);
                    AaLog.info(TAG, "showLockScreen in showSiderBar false.");
                    showSiderBar(false);
                }
                hidePausedView();
            } else {
                AaLog.error(TAG, "ApplicationContext is null");
            }
        }
    }

    /**
     * show paused view for pc.
     */
    public void showPausedView() {
        Handler handler = mirrorSurfaceView.getHandler();
        // The surface must be attached (getHandler is non-null) and have a positive size. The
        // current frame is then copied into an ARGB_8888 bitmap asynchronously, and the result is
        // delivered on that handler.
        if (handler == null || mirrorSurfaceView.getHolder() == null
                || mirrorSurfaceView.getWidth() <= 0 || mirrorSurfaceView.getHeight() <= 0) {
            AaLog.error(TAG, "showPausedView is abnormal,return");
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(mirrorSurfaceView.getWidth(), mirrorSurfaceView.getHeight(),
                Bitmap.Config.ARGB_8888);
        try {
            PixelCopy.request(mirrorSurfaceView, bitmap, copyresult -> onPausedBitmapCopied(bitmap, copyresult),
                    handler);
        } catch (IllegalArgumentException e) {
            AaLog.logException(TAG, "showPausedView IllegalArgumentException", e);
        }

    }

    private void onPausedBitmapCopied(Bitmap bitmap, int copyresult) {
        // Only a successful copy replaces and shows the paused image; a failure leaves it
        // unchanged.
        if (copyresult == PixelCopy.SUCCESS) {
            mPausedImageView.setImageBitmap(bitmap);

            mPausedImageView.setVisibility(View.VISIBLE);
            AaLog.info(TAG, "copy background success");
        } else {
            AaLog.error(TAG, "copy failed, {}", copyresult);
        }
    }

    private boolean isFreeform() {
        return CommonUtils.isSpecialActionCode(mWindowMode);
    }

    public void showSideBarButtons(boolean isShow) {
        // Both buttons are found and given click and hover listeners on the first call. Both start
        // INVISIBLE rather than GONE, so they keep their layout space.
        if (mLeftSideBarButton == null || mRightSideBarButton == null) {
            mLeftSideBarButton = (BlurImageView) mRootView.findViewById(R.id.left_side_bar_btn);
            mRightSideBarButton = (BlurImageView) mRootView.findViewById(R.id.right_side_bar_btn);
            mLeftSideBarButton.setOnClickListener(this);
            mRightSideBarButton.setOnClickListener(this);
            mLeftSideBarButton.setOnHoverListener(this);
            mRightSideBarButton.setOnHoverListener(this);
        }

        AaLog.info(TAG, "showSideBarBtn in,isShow:" + isShow + ",mShowSite:" + mShowSite);
        mLeftSideBarButton.setVisibility(View.INVISIBLE);
        mRightSideBarButton.setVisibility(View.INVISIBLE);
        if (mShowSite == 0) {
            AaLog.info(TAG, "showSideBarBtn in,in HIDE_SIDEBAR and return.");
            return;
        }

        // The rewrite of 3 to 1 and 4 to 2 is stored in mShowSite itself, so later checks for 3 or
        // 4, as in dismissGuidance, no longer match after this method runs.
        if (mShowSite == 3) {
            mShowSite = 1;
        }
        if (mShowSite == 4) {
            mShowSite = 2;
        }

        // With isShow true, side 1 shows the left button and any other non-zero side shows the
        // right one. With isShow false, both stay invisible.
        if (isShow) {
            if (mShowSite == 1) {
                mLeftSideBarButton.setVisibility(View.VISIBLE);
            } else {
                mRightSideBarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private static Optional<PcScreenActivity> getPcScreenActivity() {
        // The activity is looked up by its simple name. The result is empty when no activity is
        // found or the one found is not a PcScreenActivity.
        Activity appCompatActivity = (Activity) AaActivityManager.getInstance()
                .findActivityBySimpleName(PcScreenActivity.class.getSimpleName()).orElse(null);
        if (appCompatActivity instanceof PcScreenActivity) {
            return Optional.of((PcScreenActivity) appCompatActivity);
        } else {
            return Optional.empty();
        }
    }

    /**
     * dismiss guidance.
     */
    public void dismissGuidance() {
        if (guidanceView.getVisibility() == View.VISIBLE) {
            guidanceView.setVisibility(View.GONE);
        }
        // The guide-shown flag is cleared whether or not guidance was visible, and the side-bar
        // guide is reset to 0.
        PcScreenManager.getInstance().setGuideViewShown(false);
        mSideBarGuideView.setSidebarGuide(0);
        if (mShowSite == 3 || mShowSite == 4) {
            // Example: mDiffHeight 40 and mBarHeight 0 give vertical padding (40-0)/2=20.
            int vertical = (mDiffHeight - mBarHeight) / 2;
            mSideBarGuideView.setLandPadding(mShowSite, vertical);
        }
    }

    /**
     * Holds the fitted on-screen width and height in pixels together with the PC source resolution
     * (pcWidth, pcHeight) for one layout pass.
     */
    private static class ViewSizeInfo {
        private int width;

        private int height;

        private int pcWidth;

        private int pcHeight;

        ViewSizeInfo(int width, int height, int pcWidth, int pcHeight) {
            this.width = width;
            this.height = height;
            this.pcWidth = pcWidth;
            this.pcHeight = pcHeight;
        }

        public int getHeight() {
            return height;
        }

        public int getPcHeight() {
            return pcHeight;
        }

        public int getPcWidth() {
            return pcWidth;
        }

        public int getWidth() {
            return width;
        }
    }
}

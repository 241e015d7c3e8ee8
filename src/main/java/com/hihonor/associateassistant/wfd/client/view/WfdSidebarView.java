/*
 * Hosts a floating, draggable bar of action buttons inside a full-screen transparent dialog.
 * show() sets the content, and initSideBar looks up the views, binds the touch, click and hover
 * listeners, loads the slide animations and reads the task bounds; then showSideBar(true) docks
 * the bar on the side held in showSite. Dragging moves the bar inside its parent layout and
 * updates showSite from the bar's centre. Releasing it near an edge, clicking the close button or
 * backdrop, pressing any key, or hovering off it slides it out, and the end of that slide
 * dismisses the whole dialog. Button clicks are counted and forwarded to the shared
 * WfdSidebarManger instance.
 */
package com.hihonor.associateassistant.wfd.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.pcactivity.PcScreenManager;
import com.hihonor.associateassistant.pcactivity.view.BlurLinearLayout;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.wfd.client.WfdSidebarManger;

/**
 * WfdSidebarView
 */
public class WfdSidebarView extends Dialog {
    private static final String TAG = WfdSidebarView.class.getSimpleName();
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private int sidebarWidth;
    private int sidebarHeight;
    private Window window;
    private WfdSidebarManger manager;
    private FrameLayout sidebarLayout;
    private BlurLinearLayout sidebarView;
    private Animation slideInLeftAnim;
    private Animation slideOutLeftAnim;
    private Animation slideInRightAnim;
    private Animation slideOutRightAnim;
    /**
     * Click tallies for this instance, incremented in MyOnBtnClickListener and read through the
     * getters; each new view starts them at zero.
     */
    private int backToHomeCount;
    private int annotationCount;
    private int switchWindowCount;
    private int disconnectCount;
    private WindowManager.LayoutParams windowParams;
    private int edgeMargin = 0;
    // 1: sidebar on the left side, 2: sidebar on the right side
    private int showSite = 2;
    /**
     * Hover only hides the sidebar while this is true. It is set when the pointer hovers over the
     * sidebar; any drag or button click clears it.
     */
    private boolean hoverHidePending = false;
    /**
     * Holds the last argument given to showSideBar; onKeyDown and the close click check it so they
     * only start a hide while the bar is shown.
     */
    private boolean isShowing = false;
    private Activity activity;

    /**
     * the constructor of WfdSidebarView
     * @param context the context
     */
    public WfdSidebarView(Context context) {
        super(context);
        this.context = context;
        manager = WfdSidebarManger.getInstance(context);

        // Only an Activity context lets refreshSize read the task bounds; with any other context,
        // activity stays null and refreshSize returns early.
        if (this.context instanceof Activity) {
            this.activity = (Activity) this.context;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getWindow();
        // Full screen, a transparent background, zero padding, hidden navigation and zero dim make
        // the dialog an invisible overlay, so only the bar itself is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.dimAmount = 0.00f;
        window.setAttributes(windowParams);
        // Hands this instance to the shared manager during construction, before show() is ever
        // called.
        manager.setSidebarView(this);
    }

    /**
     * Both helpers work in window coordinates, so the bottom and right edges of the bar and of its
     * parent layout can be compared directly while dragging.
     */
    private int getViewBottom(View view) {
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        return pos[1] + view.getHeight();
    }

    private int getViewRight(View view) {
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        return pos[0] + view.getWidth();
    }

    /**
     * The screen size comes from the activity's stack bounds, not from the display, so a free-form
     * window yields its own size; the bar size read here is replaced on every drag move by the
     * view's current size.
     */
    private void refreshSize() {
        if (activity == null || context == null) {
            AaLog.debug(TAG, "getWidthInFreeWindow in, mContext is null.");
            return;
        }
        sidebarView.postInvalidate();
        sidebarLayout.postInvalidate();
        float scale = PcScreenManager.getInstance().getTaskScale();
        Rect rect = ActivityManagerEx.getActivityStackBounds(activity);
        screenWidth = rect.width();
        screenHeight = rect.height();
        // 6 dp in pixels (for example, 18 px at density 3.0) is the gap kept from each edge, and
        // also the tolerance used for hover tests and edge snapping.
        edgeMargin = CommonUtils.dpToPx(context, 6.0F);
        sidebarWidth = sidebarView.getWidth();
        sidebarHeight = sidebarView.getHeight();
        AaLog.error(TAG,
                "getWidthInFreeWindow in, taskScale:"
                        + scale
                        + ",screenWidth:"
                        + screenWidth
                        + ",screenHeight:"
                        + screenHeight);
    }

    /**
     * Must run after setContentView, since every lookup here reads the wfd_sidebar layout;
     * bindListeners and refreshSize depend on the two fields set first.
     */
    private void initSideBar() {
        sidebarLayout = findViewById(R.id.wfd_sidebar_layout);
        sidebarView = findViewById(R.id.wfd_sidebar);
        sidebarView.setViewBlurEnable(true);
        sidebarView.setOnTouchListener(new MyOnTouchListener());
        bindListeners();
        loadAnimations();
        refreshSize();
        AaLog.error(TAG, "initSideBar in showSideBar true.");
    }

    /**
     * The event's own x and y are compared with the view's window location, with the box widened
     * by edgeMargin on every side; for example, a view at left 100 with width 200 and margin 18
     * accepts x from 82 to 318.
     */
    private boolean isTouchInView(View view, MotionEvent event) {
        int[] pos = new int[2];
        int left;
        int top;
        view.getLocationInWindow(pos);
        left = pos[0];
        top = pos[1];

        return !(event.getX() < left - edgeMargin
                || event.getX() > left + view.getWidth() + edgeMargin
                || event.getY() < top - edgeMargin
                || event.getY() > top + view.getHeight() + edgeMargin);
    }

    private void loadAnimations() {
        slideInLeftAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        slideInRightAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        slideOutLeftAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
    }

    private void bindListeners() {
        MyOnHoverListener myOnHoverListener = new MyOnHoverListener();
        sidebarLayout.setOnHoverListener(myOnHoverListener);
        MyOnBtnClickListener myOnBtnClickListener = new MyOnBtnClickListener();
        findViewById(R.id.close_wfd_sidebar).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_sidebar_layout).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_back_to_home_layout).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_back_to_home_img).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_back_to_home_text).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_switch_window_layout).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_switch_window_img).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_switch_window_text).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_global_annotation_layout).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_global_annotation_img).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_global_annotation_text).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_disconnect_layout).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_disconnect_img).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.wfd_disconnect_text).setOnClickListener(myOnBtnClickListener);
    }

    /**
     * The show path makes the view visible before starting the slide-in, on the side given by
     * showSite.
     */
    private void startSlideAnimation(View view, boolean isShow) {
        if (isShow) {
            view.setVisibility(View.VISIBLE);
            if (this.showSite == 1) {
                view.startAnimation(slideInLeftAnim);
            } else {
                view.startAnimation(slideInRightAnim);
            }
        } else {
            ExitAnimationListener exitAnimationListener = new ExitAnimationListener(view);
            // A view that is already not visible is left alone, so a repeated hide request starts
            // no second exit animation and no second dismiss.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }

            if (this.showSite == 1) {
                view.startAnimation(slideOutLeftAnim);
                // The listener's onAnimationEnd sets the view to GONE and dismisses the dialog, so
                // a finished slide-out closes the whole sidebar dialog.
                slideOutLeftAnim.setAnimationListener(exitAnimationListener);
            } else if (this.showSite == 2) {
                view.startAnimation(slideOutRightAnim);
                slideOutRightAnim.setAnimationListener(exitAnimationListener);
            } else {
                view.setVisibility(View.GONE);
                AaLog.error(TAG, "startAnimation in dismiss.");
                dismiss();
            }
        }
    }

    /**
     * showSidebar
     * @param isShow is show
     */
    public void showSideBar(boolean isShow) {
        if (context == null) {
            AaLog.debug(TAG, "showSideBar in,mContext is null.");
            return;
        }

        // sidebarView is only assigned by initSideBar, so calls made before show() stop here.
        if (sidebarView == null) {
            AaLog.debug(TAG, "showSideBar in,movable_sidebar is null.");
            return;
        }

        AaLog.error(TAG, "showSideBar in,isShow:" + isShow + ",mShowSite:" + showSite);
        if (isShow) {
            // Gravity plus a single edgeMargin docks the bar, centred vertically, against the side
            // in showSite; for example, showSite 2 gives END gravity with rightMargin equal to
            // edgeMargin.
            FrameLayout.LayoutParams frameLayoutParams =
                    (FrameLayout.LayoutParams) sidebarView.getLayoutParams();
            if (this.showSite == 1) {
                frameLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                frameLayoutParams.leftMargin = edgeMargin;
            } else {
                frameLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                frameLayoutParams.rightMargin = edgeMargin;
            }
            sidebarView.setLayoutParams(frameLayoutParams);
            sidebarView.postInvalidate();
        }
        // The whole parent layout slides, not just the bar, so the exit animation hides all of the
        // dialog's content before the dismiss.
        startSlideAnimation(sidebarLayout, isShow);
        // Becomes false as soon as a hide starts, before the exit animation has finished.
        this.isShowing = isShow;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Any key, not only Back, starts the slide-out; the event still goes on to the Dialog's
        // own handling afterwards.
        if (isShowing) {
            showSideBar(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        AaLog.error(TAG, "WfdSidebarView show");
        // The content is set after super.show(), and initSideBar must follow setContentView
        // because it looks up views from that layout; showSideBar(true) needs the sidebarView that
        // initSideBar assigns.
        super.show();
        setContentView(R.layout.wfd_sidebar);
        initSideBar();
        showSideBar(true);
    }

    /**
     * These getters expose the click tallies and the current side; showSite reflects the last drag
     * move or edge snap.
     */
    public int getBackToHomeCount() {
        return backToHomeCount;
    }

    public int getDisconnectCount() {
        return disconnectCount;
    }

    public int getAnnotationCount() {
        return annotationCount;
    }

    public int getShowSite() {
        return showSite;
    }

    public int getSwitchWindowCount() {
        return switchWindowCount;
    }

    /**
     * Uses raw screen coordinates so the deltas are not affected by the bar moving under the
     * finger, and returns true so every touch on the bar is consumed.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int upX;
            int deltaX;
            int deltaY;
            int nextTop;
            int sidebarLayoutBottom;
            int viewBottom;
            int sidebarLayoutRight;
            int viewRight;
            int boxWidth;
            boolean isHideFlag;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is kept for the tap-or-drag test at ACTION_UP, and the last
                    // point is the reference for each incremental move.
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    sidebarWidth = view.getWidth();
                    sidebarHeight = view.getHeight();
                    deltaX = (int) event.getRawX() - lastX;
                    deltaY = (int) event.getRawY() - lastY;
                    // The new position is the view's current layout position plus the change since
                    // the previous event, not an offset from the down point.
                    startLeft = view.getLeft() + deltaX;
                    nextTop = view.getTop() + deltaY;
                    // Top is clamped first to the free-form title bar height, then to 0 in case
                    // that height is negative.
                    if (nextTop < CommonUtils.getPcFreeFormBarHeight()) {
                        nextTop = CommonUtils.getPcFreeFormBarHeight();
                    }

                    if (nextTop < 0) {
                        nextTop = 0;
                    }

                    sidebarLayoutBottom = getViewBottom(sidebarLayout);
                    viewBottom = getViewBottom(view);
                    // Uses the bar's bottom before this move is applied: once it reaches the
                    // layout's bottom, nextTop is pulled up by the overshoot; for example, a
                    // layout bottom of 1000 and a view bottom of 1010 reduce nextTop by 10.
                    if (viewBottom >= sidebarLayoutBottom) {
                        nextTop += sidebarLayoutBottom - viewBottom;
                    }

                    if (startLeft < edgeMargin) {
                        startLeft = edgeMargin;
                    }

                    // The right limit is the layout's right edge minus edgeMargin, and the same
                    // overshoot correction is applied to startLeft.
                    sidebarLayoutRight = getViewRight(sidebarLayout) - edgeMargin;
                    viewRight = getViewRight(view);
                    if (viewRight >= sidebarLayoutRight) {
                        startLeft += sidebarLayoutRight - viewRight;
                    }

                    // New params with an explicit size and margins carry no gravity, so from here
                    // on only leftMargin and topMargin position the bar.
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(sidebarWidth, sidebarHeight);
                    frameLayoutParams.leftMargin = startLeft;
                    frameLayoutParams.topMargin = nextTop;
                    view.setLayoutParams(frameLayoutParams);
                    view.postInvalidate();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    // The side is chosen by comparing the bar's centre with half the screen width;
                    // for example, screenWidth 1000, startLeft 300 and width 200 give a centre of
                    // 400, which is less than 500, so showSite becomes 1.
                    boxWidth = startLeft + sidebarWidth / 2;
                    if (screenWidth / 2 > boxWidth) {
                        showSite = 1;
                    } else {
                        showSite = 2;
                    }
                    // Dragging disarms hover hiding, so the pointer leaving the bar during a drag
                    // does not close it.
                    hoverHidePending = false;
                    break;

                case MotionEvent.ACTION_UP:
                    upX = (int) event.getRawX();
                    int upY = (int) event.getRawY();
                    // only a real drag (not a tap) may hide the sidebar at the screen edge
                    if (Math.abs(upX - downX) > 6
                            || Math.abs(upY - downY) > 6) {
                        // Uses the startLeft kept from the last ACTION_MOVE, so the snap test
                        // reflects where the drag left the bar.
                        int viewRight2 = getViewRight(sidebarLayout);
                        // Near right means the gap between the bar's right edge and the layout's
                        // right edge is at most edgeMargin; for example, a layout right of 1080,
                        // width 120 and startLeft 945 give 15, which is within an 18 px margin.
                        boolean isNearRight = viewRight2 - sidebarWidth - startLeft <= edgeMargin;
                        boolean isNearLeft = startLeft <= edgeMargin;
                        isHideFlag = isNearLeft || isNearRight;
                        if (isHideFlag) {
                            // When both sides qualify, left wins; showSite then tells
                            // startSlideAnimation which way to slide out.
                            if (startLeft <= edgeMargin) {
                                showSite = 1;
                            } else {
                                showSite = 2;
                            }
                            AaLog.error(TAG, "ACTION_UP in showSideBar false.");
                            showSideBar(false);
                        }
                    }
                    break;

                default:
                    break;
            }
            return true;
        }

        /**
         * Gesture coordinates live on this listener instance; startLeft carries over from the last
         * ACTION_MOVE and is the value that ACTION_UP tests.
         */
        private int downX;

        private int downY;

        private int lastX;

        private int lastY;

        private int startLeft;
    }

    /**
     * A new instance is created for each hide request and bound to the view being hidden, so the
     * end of its animation hides that view and dismisses the dialog.
     */
    private class ExitAnimationListener implements Animation.AnimationListener {
        private View view;
        private ExitAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
            AaLog.error(TAG, "onAnimationEnd in dismiss.");
            dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private class MyOnBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Any click disarms hover hiding, so moving the pointer off the bar after pressing a
            // button does not close it.
            hoverHidePending = false;
            switch (view.getId()) {
                case R.id.wfd_back_to_home_img:
                case R.id.wfd_back_to_home_text:
                case R.id.wfd_back_to_home_layout:
                    backToHomeCount++;
                    manager.backToHome();
                    break;

                case R.id.wfd_disconnect_img:
                case R.id.wfd_disconnect_text:
                case R.id.wfd_disconnect_layout:
                    disconnectCount++;
                    manager.showDisconnectDialog();
                    break;

                case R.id.wfd_global_annotation_img:
                case R.id.wfd_global_annotation_layout:
                case R.id.wfd_global_annotation_text:
                    annotationCount++;
                    manager.startGlobalAnnotation();
                    break;

                case R.id.close_wfd_sidebar:
                // sidebarLayout is the parent around the bar, and the bar's touch listener
                // consumes touches on the bar itself, so this case covers clicks on the
                // surrounding area.
                case R.id.wfd_sidebar_layout:
                    AaLog.error(TAG, "onClick in close_side showSideBar false.");
                    if (isShowing) {
                        showSideBar(false);
                    }
                    break;

                case R.id.wfd_switch_window_img:
                case R.id.wfd_switch_window_layout:
                case R.id.wfd_switch_window_text:
                    switchWindowCount++;
                    manager.switchWindow();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Attached to sidebarLayout. Hovering over the bar, widened by edgeMargin, arms hiding; the
     * first hover event outside the bar but inside the layout while armed hides the bar and
     * disarms. Returning false leaves the hover event unconsumed.
     */
    private class MyOnHoverListener implements View.OnHoverListener {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            if (!isTouchInView(sidebarView, event)) {
                if (hoverHidePending && isTouchInView(sidebarLayout, event)) {
                    AaLog.error(TAG, "onHover in other viewArea showSideBar false.");
                    showSideBar(false);
                    hoverHidePending = false;
                }
            } else {
                hoverHidePending = true;
            }
            return false;
        }
    }
}

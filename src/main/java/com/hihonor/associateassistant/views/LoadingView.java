/*
 * Shows a loading screen with a frame animation, a title bar and a navigation bar whose left
 * buttons are disabled and greyed. When launched from a drag window whose peer is in landscape,
 * the background switches to the landscape resource. startAnimation starts the animation only if
 * super-notify info is available and it is not already running. stopAnimation clears that state,
 * and detaching from the window stops the animation.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.DragWindowManager;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.view.NavigationBarView;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;

public class LoadingView extends RelativeLayout {
    private static final String TAG = "views." + LoadingView.class.getSimpleName();
    private NavigationBarView navigationBar;
    private ImageView loadingImage;
    /**
     * Taken from the loading image's background, so the layout must give that image an
     * animation-list background for the cast to hold.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Keeps startAnimation from restarting a running animation; stopAnimation resets it.
     */
    private boolean animationRunning;
    private View rootView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both portrait and landscape left buttons are disabled, since either may be the one shown.
     */
    private void initButtons() {
        navigationBar = rootView.findViewById(R.id.navigation_bar_view);
        ImageButton leftButton = (HwImageButton) navigationBar.findViewById(R.id.leftButton);
        ImageButton leftButtonLand = (HwImageButton) navigationBar.findViewById(R.id.leftButtonLand);
        leftButton.setEnabled(false);
        leftButtonLand.setEnabled(false);
        leftButton.setImageResource(R.drawable.ic_nation_grey);
        leftButtonLand.setImageResource(R.drawable.ic_nation_grey);
        // In back-button-only mode the middle and right areas are hidden in both orientations.
        if (Utils.isBackButtonOnly) {
            findViewById(R.id.middle_rl).setVisibility(View.GONE);
            findViewById(R.id.right_rl).setVisibility(View.GONE);
            findViewById(R.id.right_rl_land).setVisibility(View.GONE);
            findViewById(R.id.middle_rl_land).setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        AsynTitleBarView titleBar = rootView.findViewById(R.id.title_bar_view);
    }

    private void initView(Context context) {
        Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (service instanceof LayoutInflater) {
            rootView = ((LayoutInflater) service).inflate(R.layout.activity_asyn_loading, this);
            // The landscape background is used only when both conditions hold; a portrait peer or
            // a normal launch keeps the layout's own background.
            if (DragWindowManager.getInstance().isLaunchFromDragWindow() &&
                    DragWindowManager.getInstance().getPeerOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                AaLog.info(TAG, "initView: set landscape background.");
                rootView.findViewById(R.id.background_view).setBackgroundResource(R.drawable.bg_rolland_super_landscape);
            }
        }
        loadingImage = (ImageView) rootView.findViewById(R.id.animate_super_notify_loading);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        initTitleBar();
        initButtons();
    }

    /**
     * Clears the running flag so the next startAnimation call can start the animation again.
     */
    public void stopAnimation() {
        AaLog.info(TAG, "onDestroy");
        loadingAnimation.stop();
        this.animationRunning = false;
    }

    public void startAnimation() {
        AaLog.info(TAG, "onViewShowed");
        SuperNotifyInfors superNotifyInfors = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
        // With no super-notify info the method returns before starting, so the animation does not
        // run and the flag stays false.
        if (superNotifyInfors == null) {
            AaLog.warn(TAG, "onViewShowed superNotifyInfors is null");
            return;
        }

        String deviceName = superNotifyInfors.deviceName;

        // 防止在加载动画执行期间多次执行动画
        if (!animationRunning) {
            loadingAnimation.start();
            this.animationRunning = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching always stops the animation, so it does not keep running for a view that is no
        // longer shown.
        super.onDetachedFromWindow();
        AaLog.info(TAG, "onDetachedFromWindow");

        // 停止动画
        stopAnimation();

    }

}

/*
 * Shows the "connecting" panel with a looping frame animation taken from connecting_animate. init
 * inflates the layout and records the available height and window width. show starts the animation
 * and release stops it. The animating2 flag makes both calls idempotent: a second show does not
 * restart the animation and a second stop does nothing.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.FrameAnimation;
import com.hihonor.associateassistant.utils.ViewCommonUtil;

/**
 * connecting view
 *
 */
public class ConnectingView extends BaseView {
    private static final String TAG = ConnectingView.class.getSimpleName();

    private LinearLayout rootLayout;

    private ImageView connectingImageView;

    private FrameAnimation animation = null;

    private View rootView;

    /**
     * True from a successful startAnimation until stopAnimation.
     */
    private boolean animating2;

    public ConnectingView(Context context) {
        this(context, null);
    }

    /**
     * If the root is not a LinearLayout, both rootLayout and connectingImageView stay null.
     */
    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.phone_screen_connecting, null);
        if (!(rootView instanceof LinearLayout)) {
            AaLog.error(TAG, "initConnectingLayout fail");
            return;
        }
        rootLayout = (LinearLayout) rootView;
        connectingImageView = rootLayout.findViewById(R.id.image_connecting);
    }

    @Override
    protected void initContentView() {
        if (rootLayout != null) {
            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnTouchListener(this);
        }
    }

    public void startAnimation() {
        if (animating2) {
            return;
        }
        AaLog.debug(TAG, "connecting animate start");
        // Clears any view animation on the image before a fresh FrameAnimation is built. A new one
        // is built on every start after a stop.
        connectingImageView.clearAnimation();
        animation = new FrameAnimation(connectingImageView,
                CommonUtils.getAnimationResIds(R.array.connecting_animate), 33, true);
        animation.start();
        animating2 = true;
    }

    public void stopAnimation() {
        if (!animating2) {
            return;
        }
        AaLog.debug(TAG, "connecting animate stop");
        // Guards against a null animation even while the flag is set; the flag is cleared either
        // way.
        if (animation != null) {
            animation.stop();
        }
        animating2 = false;
    }

    @Override
    public void init(ManagerMsgSender msgSender) {
        super.init(msgSender);
        initLayout();
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
    }

    @Override
    public void createContentView() {
        contentView = rootLayout;
    }

    @Override
    public void release() {
        stopAnimation();
        super.release();
    }

    /**
     * The base show runs first so the panel is visible before the frames begin; repeated shows
     * keep the running animation.
     */
    @Override
    public void show() {
        super.show();
        startAnimation();
    }

    public ConnectingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }
}

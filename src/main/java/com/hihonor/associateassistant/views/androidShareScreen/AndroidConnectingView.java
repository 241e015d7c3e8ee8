/*
 * Shows a looping frame-by-frame connecting animation in an inflated layout and ties its playback
 * to the view's lifecycle. Attaching to a window or becoming visible starts it. Detaching,
 * destroy(), or becoming gone or invisible stops it. The isAnimating flag is the shared state that
 * turns repeated start or stop calls into no-ops, so overlapping triggers such as attach followed
 * by setVisibility(VISIBLE) still play only one animation.
 */
package com.hihonor.associateassistant.views.androidShareScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.FrameAnimation;

public class AndroidConnectingView extends RelativeLayout {

    private static final String TAG = AndroidConnectingView.class.getSimpleName();

    /**
     * True from a successful startAnimation until the next stopAnimation; both methods check it so
     * that each stays idempotent.
     */
    private boolean isAnimating;

    private View connectingView;
    private ImageView connectingImage;
    private FrameAnimation frameAnimation = null;

    public AndroidConnectingView(Context context) {
        this(context, null);
    }

    public AndroidConnectingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidConnectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initView(context);
    }

    private void initView(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }

        // Passing this as the root attaches the inflated layout to this view, and inflate then
        // returns this view itself, so the click flag below applies to the whole component.
        connectingView = inflater.inflate(R.layout.phone_screen_connecting_osd, this);
        connectingImage = connectingView.findViewById(R.id.image_connecting);
        connectingView.setClickable(false);
    }

    private void startAnimation() {
        if (isAnimating) {
            AaLog.info(TAG, "animate already playing");
            return;
        }
        isAnimating = true;
        AaLog.debug(TAG, "connecting animate start");
        // Removes any view animation on the image before the frame sequence replaces its content.
        // A fresh FrameAnimation is built on every start because stop discards the old one.
        connectingImage.clearAnimation();
        frameAnimation = new FrameAnimation(connectingImage,
                CommonUtils.getAnimationResIds(R.array.connecting_animate), 33, true);
        frameAnimation.start();
    }

    private void stopAnimation() {
        if (!isAnimating) {
            AaLog.info(TAG, "animate already stop");
            return;
        }
        AaLog.debug(TAG, "connecting animate stop");
        isAnimating = false;
        // Dropping the reference after stopping means the next start cannot reuse a stopped
        // instance.
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
    }

    public void destroy() {
        AaLog.info(TAG, "onDestroy");
        stopAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AaLog.debug(TAG, "onAttachedToWindow");
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AaLog.debug(TAG, "onDetachedFromWindow");
        destroy();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                stopAnimation();
                break;
            case View.VISIBLE:
                startAnimation();
                break;
            default:
                break;
        }
    }
}

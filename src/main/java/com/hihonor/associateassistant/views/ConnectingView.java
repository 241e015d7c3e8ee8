/*
 * Shows a full-screen connecting screen whose image runs a frame animation from the
 * connecting_animate array. onViewShown starts the animation and onDestroy stops it before the
 * base cleanup. The animating flag keeps repeated starts from building a second FrameAnimation and
 * makes a stop without a start harmless.
 */
package com.hihonor.associateassistant.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.FrameAnimation;

public class ConnectingView extends BaseView {
    private static final String TAG = "views." + ConnectingView.class.getSimpleName();

    private ImageView connectingImage;

    private boolean animating;

    private FrameAnimation animation = null;

    @Override
    public void onViewShown() {
        super.onViewShown();
        startAnimation();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init ConnectingView");
        view = inflater.inflate(R.layout.phone_screen_connecting_osd, null);
        connectingImage = view.findViewById(R.id.image_connecting);
        // To block default tap down/up function
        view.setClickable(true);
    }

    @Override
    public void onDestroy() {
        stopAnimation();
        super.onDestroy();
    }

    public void startAnimation() {
        if (animating) {
            return;
        }
        AaLog.debug(TAG, "connecting animate start");
        // Clearing first removes any view animation still attached to the image before the new
        // frame animation takes over.
        connectingImage.clearAnimation();
        animation = new FrameAnimation(connectingImage,
                CommonUtils.getAnimationResIds(R.array.connecting_animate), 33, true);
        animation.start();
        animating = true;
    }

    public void stopAnimation() {
        if (!animating) {
            return;
        }
        AaLog.debug(TAG, "connecting animate stop");
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        animating = false;
    }

    /**
     * Always reports this screen as full screen to whatever queries isFullScreen.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }
}

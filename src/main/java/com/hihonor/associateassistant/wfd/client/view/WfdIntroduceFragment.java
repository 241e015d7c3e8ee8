/*
 * Shows an introduction image that can be swapped for a looping Lottie connection animation, with
 * both views sized to a third of the default display's real height. onCreateView inflates the
 * layout, loads the animation asset, registers the fragment as the animation's listener and sets
 * both heights, and onConfigurationChanged repeats that sizing. showAnimation and hideAnimation
 * switch which view is visible, and they need onCreateView to have assigned the view fields first.
 */
package com.hihonor.associateassistant.wfd.client.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * Wfd Introduce Fragment
 */
public class WfdIntroduceFragment extends Fragment implements Animator.AnimatorListener {
    private static final String TAG = WfdIntroduceFragment.class.getSimpleName();
    private HwImageView imageView;
    private LottieAnimationView animationView;

    /**
     * display real metrics
     */
    @Nullable
    public DisplayMetrics getDisplayRealMetrics() {
        // With no attached context there is no system service to ask, so null is returned and
        // callers must handle it.
        if (getContext() == null) {
            AaLog.debug(TAG, "getDisplayRealMetrics context is null.");
            return null;
        }

        Object displayService = getContext().getSystemService(Context.DISPLAY_SERVICE);
        if (!(displayService instanceof DisplayManager)) {
            return null;
        }

        DisplayManager displayManager = (DisplayManager) displayService;
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display == null) {
            return null;
        }

        // getRealMetrics reports the full physical size of the display, without subtracting areas
        // taken by system decorations.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics;
    }

    /**
     * get the height of screen
     */
    public int getScreenHeight() {
        DisplayMetrics metrics = getDisplayRealMetrics();
        if (metrics == null) {
            AaLog.debug(TAG, "getDisplayMetrics failed!");
            // Integer.MIN_VALUE is returned as the marker for unavailable metrics.
            return Integer.MIN_VALUE;
        }
        AaLog.error(TAG, "heightPixels : " + metrics.heightPixels);
        return metrics.heightPixels;
    }

    public void showAnimation() {
        // Plays the animation in place of the static image; hideAnimation does the reverse and
        // cancels playback so the endless loop stops.
        animationView.playAnimation();
        imageView.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);
    }

    public void hideAnimation() {
        animationView.cancelAnimation();
        imageView.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Logged once per playback start, because repeats of the infinite loop go to
        // onAnimationRepeat instead.
        AaLog.info(TAG, "animation " + animationView.getDuration());
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        AaLog.info(TAG, "animation cancel");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can change the real height, so both views are resized to a third
        // of it; for example, 2400 px gives 800 px each.
        imageView.getLayoutParams().height = getScreenHeight() / 3;
        animationView.getLayoutParams().height = getScreenHeight() / 3;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
        @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.wfd_introduce_fragment, viewGroup, false);
        imageView = view.findViewById(R.id.image);
        animationView = view.findViewById(R.id.anime);
        animationView.setAnimation("wifi_display_connecting.json");
        animationView.addAnimatorListener(this);
        // A repeat count of -1 means infinite, so the animation loops until hideAnimation cancels
        // it.
        animationView.setRepeatCount(-1);
        imageView.getLayoutParams().height = getScreenHeight() / 3;
        animationView.getLayoutParams().height = getScreenHeight() / 3;
        return view;
    }
}

/*
 * Animates this container's layout height between a collapsed value and its full measured height,
 * using ValueAnimators that rewrite LayoutParams.height on every frame. collapse() and expand()
 * each cancel any animation still running before starting their own, so a new request takes over
 * instead of fighting the old one. isAnimating() lets callers ignore requests while either run is
 * in progress.
 */
package com.hihonor.uikit.hwcardview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Animated container for expand and collapse card.
 *
 */
public class HnCardAnimLinearLayout extends LinearLayout {

    private ValueAnimator collapseAnimator;

    private ValueAnimator expandAnimator;

    /**
     * Height expand() starts from; it stays 0 unless assigned.
     */
    private int restingHeight;

    private int collapsedHeight;

    /**
     * Durations in milliseconds: expanding (350) runs longer than collapsing (250).
     */
    private long collapseDuration = 250;
    private long expandDuration = 350;

    public HnCardAnimLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnCardAnimLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HnCardAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * cancel() also delivers onAnimationEnd, so the cancelled run's end listener writes its own
     * target height into the params before the new animation is built.
     */
    private void cancelAnimations() {
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
    }

    /**
     * Collapse this container to {@link #collapsedHeight}.
     */
    @SuppressWarnings("checkstyle:AnonInnerLength")
    public void collapse() {
        cancelAnimations();
        // getHeight() is the height from the last layout pass, so a collapse started mid-expand
        // begins from where the view is currently drawn.
        final int measuredHeight = getHeight();

        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        final Interpolator interpolator = new LinearOutSlowInInterpolator();
        collapseAnimator = ValueAnimator.ofInt(measuredHeight, collapsedHeight);
        collapseAnimator.setDuration(collapseDuration);
        collapseAnimator.setInterpolator(interpolator);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated height and reapplies the params, which
                // requests a new layout.
                layoutParams.height = (int)animation.getAnimatedValue();
                HnCardAnimLinearLayout.this.setLayoutParams(layoutParams);
            }
        });
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Writing the exact target at the end leaves the height at collapsedHeight even
                // when the run was cancelled part way.
                layoutParams.height = collapsedHeight;
                HnCardAnimLinearLayout.this.setLayoutParams(layoutParams);
            }
        });
        collapseAnimator.start();
    }

    /**
     * Expand this container to its measured height.
     * Starts from {@link #restingHeight}.
     */
    @SuppressWarnings("checkstyle:AnonInnerLength")
    public void expand() {
        cancelAnimations();
        // Made visible before measuring so the container takes part in layout while it grows.
        setVisibility(VISIBLE);

        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)getParent();
            // Measures at the parent's exact width with an unspecified height to learn the full
            // content height, e.g. three 120 px rows give finalHeight 360; without a ViewGroup
            // parent the previous measured height is used.
            int measureSpecW = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY);
            int measureSpecH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(measureSpecW, measureSpecH);
        }
        final int finalHeight = getMeasuredHeight();

        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        final Interpolator interpolator = new LinearOutSlowInInterpolator();
        // Starts from restingHeight rather than the current height, so every expand grows from
        // that value.
        expandAnimator = ValueAnimator.ofInt(restingHeight, finalHeight);
        expandAnimator.setDuration(expandDuration);
        expandAnimator.setInterpolator(interpolator);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int)animation.getAnimatedValue();
                HnCardAnimLinearLayout.this.setLayoutParams(layoutParams);
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                layoutParams.height = finalHeight;
                HnCardAnimLinearLayout.this.setLayoutParams(layoutParams);
            }
        });
        expandAnimator.start();
    }

    /**
     * @return True if is collapsing or expanding.
     */
    public boolean isAnimating() {
        // True while either animator is running.
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            return true;
        }
        if (expandAnimator != null && expandAnimator.isRunning()) {
            return true;
        }
        return false;
    }
}

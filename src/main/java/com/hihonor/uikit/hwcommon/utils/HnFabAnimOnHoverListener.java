/*
 * Hover listener for a clickable view that scales it to about 1.1 times its size and shifts it
 * toward the pointer by up to 4 dp, then scales and centres it back. Each hover event stores the
 * view and its context, computes the pointer offset, and sends the action to zoom-in, follow,
 * reset or delayed-return logic. The state shared by these paths is three AnimatorSet fields plus
 * the zoomed flag, and each path cancels whichever conflicting set is running before it starts its
 * own. A zoom listener, if set, gets the progress as a fraction derived from the view's actual
 * scale.
 */
package com.hihonor.uikit.hwcommon.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * 悬停响应动画接口类
 *
 */
public class HnFabAnimOnHoverListener implements View.OnHoverListener {
    /**
     * 动画监听接口
     */
    public interface OnZoomAnimatorListener {
        /**
         * 悬停响应放大动画监听接口
         *
         * @param percent 放大到目标大小的百分比 range:[0, 1]
         */
        void onZoomIn(float percent);

        /**
         * 悬停响应缩小动画监听接口
         *
         * @param percent 缩小到原始大小的百分比 range:[0, 1]
         */
        void onZoomOut(float percent);
    }

    private static final float DEFAULT_OFFSET_X = 0.0f;

    private static final float DEFAULT_OFFSET_Y = 0.0f;

    /**
     * Scale gain of about 0.1; the zoomed scale is 1 plus this value, and the listener fractions
     * divide by it.
     */
    private static final float SCALING_RATIO = 1.1f - 1.0f;

    private static final int MAX_TRANSLATION_DP = 4;

    /**
     * Milliseconds of return animation per dp of translation.
     */
    private static final int DEFAULT_TRANSLATION_ANIM_SPEED = 50;

    private static final int DEFAULT_HOVER_ANIM_DURATION = 250;

    private OnZoomAnimatorListener zoomListener; //悬停动画监听器。

    private AnimatorSet zoomInSet; //放大动画。

    private AnimatorSet zoomOutSet; //缩小动画。

    private AnimatorSet returnSet; //悬停响应回弹动画。

    private View view;

    private Context context;

    private TimeInterpolator interpolator;

    private int duration;

    /**
     * Set true as soon as a zoom-in starts and false when a reset or return starts, not when those
     * animations finish.
     */
    private boolean zoomed;

    private float offsetX;

    private float offsetY;

    /**
     * Read from system settings only on HOVER_ENTER and reused for the moves that follow.
     */
    private boolean cursorAnimationEnabled;

    private int dpToPx(float dp) {
        if (context == null) {
            return 0;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: with density 2.75, 4 dp is 11.5 and gives 11 px, and 1 dp is
        // 3.25 and gives 3 px.
        return (int) (dp >= 0 ? (dp * scale + 0.5f) : (dp * scale - 0.5f));
    }

    @NonNull
    private AnimatorSet createResetTranslationAnimator() {
        ObjectAnimator translationXAnimator =
                ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
        ObjectAnimator translationYAnimator =
                ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);

        AnimatorSet translationAnimatorSet = new AnimatorSet();
        translationAnimatorSet.playTogether(translationXAnimator, translationYAnimator);
        return translationAnimatorSet;
    }

    private boolean isOutsideView(@NonNull MotionEvent event) {
        // A missing view or context also counts as outside, so onHover stops before using them.
        return view == null || context == null || event.getX() < 0 || event.getY() < 0
                || event.getX() > view.getWidth() || event.getY() > view.getHeight();
    }

    @NonNull
    private AnimatorSet createZoomInAnimator() {
        // Starts from the current scale, so a zoom-in that interrupts a zoom-out continues from
        // where the view is.
        final ObjectAnimator scaleXAnimator =
                ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1 + SCALING_RATIO);
        final ObjectAnimator scaleYAnimator =
                ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1 + SCALING_RATIO);
        // Only the X animator drives translation and the listener, which is enough because X and Y
        // run together with the same timing.
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @RequiresApi(api = Build.VERSION_CODES.Q)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                HnFabAnimOnHoverListener.this.view
                        .setTranslationX(offsetX * animation.getAnimatedFraction());
                HnFabAnimOnHoverListener.this.view
                        .setTranslationY(offsetY * animation.getAnimatedFraction());
                if (zoomListener != null) {
                    // Progress comes from the real scale rather than the animated fraction: a
                    // scale of 1.05 reports 0.5, clamped to the range 0 to 1.
                    float fraction = Math.max(Math.min(
                            (HnFabAnimOnHoverListener.this.view.getScaleX() - 1) / SCALING_RATIO,
                            1.0f), 0);
                    zoomListener.onZoomIn(fraction);
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel, so a cancelled zoom-in still snaps to the
                // full scale.
                HnFabAnimOnHoverListener.this.view.setScaleX(1 + SCALING_RATIO);
                HnFabAnimOnHoverListener.this.view.setScaleY(1 + SCALING_RATIO);
            }
        });
        return animatorSet;
    }

    @NonNull
    private AnimatorSet createZoomOutAnimator() {
        final ObjectAnimator scaleXAnimator =
                ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1);
        final ObjectAnimator scaleYAnimator =
                ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1);
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (zoomListener != null) {
                    // A scale of 1.08 reports (1.1 - 1.08) / 0.1 = 0.2 of the way back.
                    float fraction = Math.max(Math.min(
                            (1 + SCALING_RATIO - HnFabAnimOnHoverListener.this.view.getScaleX())
                                    / SCALING_RATIO, 1.0f), 0);
                    zoomListener.onZoomOut(fraction);
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to exactly 1 so rounding in the float animation leaves no residue.
                HnFabAnimOnHoverListener.this.view.setScaleX(1);
                HnFabAnimOnHoverListener.this.view.setScaleY(1);
            }
        });
        return animatorSet;
    }

    private boolean isCursorAnimationEnabled() {
        return Settings.Global.getInt(context.getContentResolver(), "cursor_animation", 1) == 1;
    }

    private void applyHoverMove() {
        if (view == null || context == null) {
            return;
        }
        // 放大动画执行中，不打断放大动画继续执行
        if (zoomInSet != null && zoomInSet.isRunning()) {
            return;
        }

        // 终止缩小动画
        if (zoomOutSet != null && zoomOutSet.isRunning()) {
            // Cancelling snaps the scale to 1, and zoomed is already false, so the next move event
            // starts a fresh zoom-in.
            zoomOutSet.cancel();
            return;
        }

        // 如果有悬停响应的回弹动画，终止回弹动画
        if (returnSet != null && returnSet.isRunning()) {
            returnSet.cancel();
        }

        if (!zoomed) {
            // 目标View未放大时执行放大动画。
            playZoomInAnimation();
        } else {
            // Once zoomed, translation follows the pointer directly without animation.
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
            view.invalidate();
        }
    }

    private void playReturnAnimation() {
        if (view == null || context == null) {
            return;
        }
        // 平移回弹
        AnimatorSet translationAnimatorSet = createResetTranslationAnimator();
        float translationDistance = Math.max(Math.abs(view.getTranslationX()),
                Math.abs(view.getTranslationY()));
        // Duration scales with distance: 8.25 px at 3 px per dp is 2.75 dp, times 50 gives 137 ms.
        translationAnimatorSet.setDuration(
                (int) (translationDistance / dpToPx(1) * DEFAULT_TRANSLATION_ANIM_SPEED));
        translationAnimatorSet.setInterpolator(interpolator);

        // 缩小回弹
        AnimatorSet returnAnimatorSet = createZoomOutAnimator();
        // The scale-down waits 3000 ms, while the translation reset starts at once.
        returnAnimatorSet.setDuration(200);
        returnAnimatorSet.setInterpolator(interpolator);
        // 延迟3000ms停顿，再做回弹动画
        returnAnimatorSet.setStartDelay(3000);

        // 组成回弹动画集
        returnSet = new AnimatorSet();
        returnSet.playTogether(translationAnimatorSet, returnAnimatorSet);
        returnSet.start();
        zoomed = false;
    }

    /**
     * 设置放大的动画执行时间。
     *
     * @param duration 放大动画时间。
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 播放放大动画。
     */
    public void playZoomInAnimation() {
        if (view == null || context == null) {
            return;
        }
        // A running zoom-in is not restarted, which keeps repeated calls from resetting its
        // progress.
        if (zoomInSet != null && zoomInSet.isRunning()) {
            return;
        }

        if (zoomOutSet != null && zoomOutSet.isRunning()) {
            zoomOutSet.cancel();
        }

        if (returnSet != null && returnSet.isRunning()) {
            returnSet.cancel();
        }

        zoomInSet = createZoomInAnimator();
        zoomInSet.setDuration(duration);
        zoomInSet.setInterpolator(interpolator);
        zoomInSet.start();
        zoomed = true;
    }

    /**
     * 播放重置动画。
     */
    public void playResetAnimation() {
        if (view == null || context == null) {
            return;
        }

        // A running reset is left alone so repeated exit events do not restart it.
        if (zoomOutSet != null && zoomOutSet.isRunning()) {
            return;
        }

        // 如果有悬停相应放大动画，终止放大动画
        if (zoomInSet != null && zoomInSet.isRunning()) {
            zoomInSet.cancel();
        }

        // 如果有悬停响应的回弹动画，终止回弹动画
        if (returnSet != null && returnSet.isRunning()) {
            returnSet.cancel();
        }

        AnimatorSet returnAnimatorSet = new AnimatorSet();

        AnimatorSet zoomOutAnimatorSet = createZoomOutAnimator();
        AnimatorSet resetTransAnimatorSet = createResetTranslationAnimator();
        returnAnimatorSet.playTogether(zoomOutAnimatorSet, resetTransAnimatorSet);

        // The stored zoom-out set combines scaling and translation, so cancelling it stops both.
        zoomOutSet = returnAnimatorSet;
        zoomOutSet.setDuration(duration);
        zoomOutSet.setInterpolator(interpolator);
        zoomOutSet.start();
        zoomed = false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean onHover(View v, MotionEvent event) {
        if (v == null) {
            return false;
        }
        // View and context are taken from every event, before the checks below.
        view = v;
        context = v.getContext();

        if (event == null || !v.isEnabled() || !v.isClickable()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            cursorAnimationEnabled = isCursorAnimationEnabled();
        }

        // Exit and other actions skip the bounds check, so a reset still runs when the pointer has
        // left the view.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            if (isOutsideView(event)) {
                Log.w("HnFabAnimOnHoverListener", "hover event is out view.");
                return false;
            }
        }

        final float maxTranslation = dpToPx(MAX_TRANSLATION_DP);
        // Maps the pointer to a range from -1 to 1 across the view, times the maximum shift and
        // the current scale: width 100, x 75, 11 px and scale 1.1 give 11 × 0.5 × 1.1 = 6.05 px.
        float offsetX = maxTranslation * (2 * event.getX() / view.getWidth() - 1) * view.getScaleX();
        float offsetY = maxTranslation * (2 * event.getY() / view.getHeight() - 1) * view.getScaleY();

        this.offsetX = cursorAnimationEnabled ? offsetX : DEFAULT_OFFSET_X;
        this.offsetY = cursorAnimationEnabled ? offsetY : DEFAULT_OFFSET_Y;

        // Resets the duration on every event, which overrides any earlier setDuration call.
        setDuration(DEFAULT_HOVER_ANIM_DURATION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                playZoomInAnimation();
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                applyHoverMove();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                playResetAnimation();
                break;
            case 65:
                playReturnAnimation();
                break;

            default:
                break;
        }
        // Always returns false, so the event is never consumed and other hover handling still
        // runs.
        return false;
    }
}

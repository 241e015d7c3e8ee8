/*
 * Holds a target layout for the floating capsule window and animates the live views toward it. The
 * target covers window position and size, content size, text scroll, content scale and two alpha
 * values. Callers fill it in with the setters, then call startAnimation. That call drives a single
 * 0-to-1 ValueAnimator whose update listener moves every property not skipped from its value at
 * the start, and pushes the window params to the WindowManager on each frame. When the animator
 * ends, applyFinalState writes the target values directly, and it can also be called alone to jump
 * there. The animator field is replaced by each new animation, so cancelAnimation and endAnimation
 * act only on the latest one.
 */
package com.hihonor.uikit.hnfloatingcapsule.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.hihonor.uikit.hnfloatingcapsule.widget.HnFloatingCapsule;

/**
 * 记录动画的结束状态的类
 *
 */
public class CapsuleState {
    /**
     * Target window x and y despite the names; the animation moves windowParams toward them and
     * applyFinalState writes them.
     */
    private float startX;
    private float startY;
    private int targetWidth;
    private int targetHeight;
    /**
     * Until the setters change them, the defaults leave the content matching its parent's width
     * and wrapping its height, with no scroll, no scale and full opacity.
     */
    private int contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int contentScrollX = 0;
    private float contentScale = 1.0f;
    private float textAlpha = 1.0f;
    private float alpha = 1.0f;
    /**
     * Recreated on every startAnimation call that is not already at the target; it stays null
     * until the first such call.
     */
    private ValueAnimator animator;

    /**
     * One tag for each property the update listener can write; applyProperty switches on it.
     */
    private enum AnimatedProperty {
        X_FLAG, Y_FLAG, WIDTH_FLAG, HEIGHT_FLAG,
        ALPHA_FLAG, CONTENT_WIDTH_FLAG, CONTENT_HEIGHT_FLAG,
        CONTENT_SCROLL_X_FLAG,
        CONTENT_SCALE,
        TEXT_ALPHA
    }

    /**
     * 从当前状态动画过渡到记录的状态
     *
     */
    public void startAnimation(final HnFloatingCapsule capsule, final AnimationProperties properties) {
        final ViewGroup contentViewGroup = capsule.getParentView();
        // Returns without any callback when the capsule is not in a window-managed parent, or when
        // its first child is not laid out in a LinearLayout, since the animation casts and writes
        // both kinds of params.
        if (!(contentViewGroup.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        final WindowManager.LayoutParams windowParams =
                (WindowManager.LayoutParams) contentViewGroup.getLayoutParams();
        final View contentView = contentViewGroup.getChildAt(0);
        if (!(contentView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        final LinearLayout.LayoutParams contentLayoutParam =
                (LinearLayout.LayoutParams) contentView.getLayoutParams();
        final View textView = capsule.getContentTextView();
        int startScrollX = textView == null ? 0 : textView.getScrollX();
        // When everything already matches, no animator is built, and the listener's onAnimationEnd
        // receives null instead of an Animator.
        if (isAtTargetState(capsule, contentLayoutParam.height, contentLayoutParam.width, startScrollX)) {
            runEndCallback(properties);
            return;
        }
        createPositionAnimator(capsule, contentViewGroup, contentLayoutParam, windowParams, properties);
        if (properties.getListener() != null) {
            animator.addListener(properties.getListener());
        }
        // For ball animations, setParamsNoSystemTranslationAnim is called with true here and with
        // false again in the end listener below.
        if (properties.isBallAnimation()) {
            capsule.setParamsNoSystemTranslationAnim(windowParams, true);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps every property to the target at the end, including those the skip flags
                // kept out of the frame updates.
                applyFinalState(capsule);
                if (properties.isBallAnimation()) {
                    capsule.setParamsNoSystemTranslationAnim(windowParams, false);
                }
            }
        });
        animator.setDuration(properties.getDuration());
        animator.setInterpolator(properties.getInterpolator());
        animator.start();
    }

    private boolean isAtTargetState(HnFloatingCapsule capsule, int startHeight, int startWidth,
                int startScroll) {
        final ViewGroup contentViewGroup = capsule.getParentView();
        final WindowManager.LayoutParams windowParams =
                (WindowManager.LayoutParams) contentViewGroup.getLayoutParams();
        final View textView = capsule.getContentTextView();
        float startAlpha = textView == null ? contentViewGroup.getAlpha() : textView.getAlpha();
        float currentTextAlpha = capsule.getTitleAlpha();

        // A difference below Float.MIN_VALUE, the smallest positive float, can only be zero, so
        // each check is exact equality. All four groups must match, including the scale read from
        // the first child.
        boolean isAtTargetX = Math.abs(startX - windowParams.x) < Float.MIN_VALUE
                && Math.abs(startY - windowParams.y) < Float.MIN_VALUE
                && windowParams.width == targetWidth
                && windowParams.height == targetHeight;

        boolean isAtTargetContentSize = startHeight == contentHeight
                && startWidth == contentWidth
                && Math.abs(startScroll - contentScrollX) < Float.MIN_VALUE
                && Math.abs(contentViewGroup.getChildAt(0).getScaleX() - contentScale) < Float.MIN_VALUE;

        boolean isAtTargetAlpha = Math.abs(startAlpha - alpha) < Float.MIN_VALUE;

        boolean isAtTargetTextAlpha = Math.abs(currentTextAlpha - textAlpha) < Float.MIN_VALUE;

        return isAtTargetX && isAtTargetContentSize && isAtTargetAlpha && isAtTargetTextAlpha;
    }

    private void createPositionAnimator(final HnFloatingCapsule capsule,
                                        final ViewGroup contentViewGroup,
                                        final LinearLayout.LayoutParams contentLayoutParam,
                                        final WindowManager.LayoutParams windowParams,
                                        final AnimationProperties properties) {
        final WindowManager windowManager = capsule.getWindowManager();
        final View contentView = contentViewGroup.getChildAt(0);
        final View textView = capsule.getContentTextView();

        final float startX = windowParams.x;
        final float startY = windowParams.y;
        // Layout params may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2), so the larger of the
        // param and the measured size gives a real pixel start. For example, width -2 with a
        // measured 180 starts at 180.
        final float startWindowWidth = Math.max(windowParams.width, contentViewGroup.getMeasuredWidth());
        final float startWindowHeight = Math.max(windowParams.height, contentViewGroup.getMeasuredHeight());
        final float startAlpha = textView == null ? contentViewGroup.getAlpha() : textView.getAlpha();
        final float startContentWidth = Math.max(contentLayoutParam.width, contentView.getMeasuredWidth());
        final float startContentHeight = Math.max(contentLayoutParam.height, contentView.getMeasuredHeight());
        final float startScrollX = textView == null ? 0 : textView.getScrollX();
        final float startContentScale = contentView.getScaleX();
        final float startTextAlpha = capsule.getTitleAlpha();

        // Animates only a fraction; the update listener turns it into each property's value.
        animator = ValueAnimator.ofFloat(0F, 1F);
        // 窗口宽度参与动画时，先把内部文字的宽度扩大到不小于目标宽度减去内边距

        if (textView != null && !properties.isSkipWidth()) {
            ViewGroup.LayoutParams contentDescLayoutParam =
                    textView.getLayoutParams();
            // Example: targetWidth 400 with 16 padding on each side gives 368. That replaces a
            // smaller or WRAP_CONTENT width but never shrinks a wider one. This step is skipped
            // when the width is not animated.
            int diff = targetWidth
                    - (contentView.getPaddingStart()
                    + contentView.getPaddingEnd());
            if (diff > contentDescLayoutParam.width) {
                contentDescLayoutParam.width = diff;
            }
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // The local startX and startY shadow the fields, so CapsuleState.this names the
                // target. Each value is start + (target - start) * fraction; for example, start
                // 100 and target 300 at fraction 0.25 give 150.
                applyProperty(startX + (CapsuleState.this.startX - startX) * fraction,
                        AnimatedProperty.X_FLAG, capsule, properties.isSkipX());
                applyProperty(startY + (CapsuleState.this.startY - startY) * fraction,
                        AnimatedProperty.Y_FLAG, capsule, properties.isSkipY());
                applyProperty(startWindowWidth + (targetWidth - startWindowWidth) * fraction,
                        AnimatedProperty.WIDTH_FLAG, capsule, properties.isSkipWidth());
                applyProperty(startWindowHeight + (targetHeight - startWindowHeight) * fraction,
                        AnimatedProperty.HEIGHT_FLAG, capsule, properties.isSkipHeight());
                applyProperty(startAlpha + (alpha - startAlpha) * fraction,
                        AnimatedProperty.ALPHA_FLAG, capsule, properties.isSkipAlpha());
                applyProperty(startContentWidth + (contentWidth - startContentWidth) * fraction,
                        AnimatedProperty.CONTENT_WIDTH_FLAG, capsule, properties.isSkipContentWidth());
                applyProperty(startContentHeight + (contentHeight - startContentHeight) * fraction,
                        AnimatedProperty.CONTENT_HEIGHT_FLAG, capsule, properties.isSkipContentHeight());
                applyProperty(startScrollX + (contentScrollX - startScrollX) * fraction,
                        AnimatedProperty.CONTENT_SCROLL_X_FLAG, capsule, properties.isSkipContentScrollX());
                applyProperty(startContentScale + (contentScale - startContentScale) * fraction,
                        AnimatedProperty.CONTENT_SCALE, capsule, properties.isSkipContentScale());
                applyProperty(startTextAlpha + (textAlpha - startTextAlpha) * fraction,
                        AnimatedProperty.TEXT_ALPHA, capsule, properties.isSkipTextAlpha());
                // applyProperty only edits the params object. This call makes the window manager
                // use them, and it is skipped once the view has left the window.
                if (contentViewGroup.isAttachedToWindow()) {
                    windowManager.updateViewLayout(contentViewGroup, windowParams);
                }
            }
        });
    }

    private void applyProperty(float value, AnimatedProperty property,
                               HnFloatingCapsule capsule, boolean isSkip) {
        ViewGroup contentViewGroup = capsule.getParentView();
        // Frames that arrive after the view is detached, or after its child is gone, change
        // nothing.
        if (contentViewGroup == null || !contentViewGroup.isAttachedToWindow()) {
            return;
        }
        WindowManager.LayoutParams windowParams =
                (WindowManager.LayoutParams) contentViewGroup.getLayoutParams();
        View contentView = contentViewGroup.getChildAt(0);
        if (isSkip || contentView == null) {
            return;
        }
        View textView = capsule.getContentTextView();
        LinearLayout.LayoutParams contentLayoutParam =
                (LinearLayout.LayoutParams) contentView.getLayoutParams();
        switch (property) {
            case ALPHA_FLAG:
                // Alpha goes to the text view when there is one, otherwise to the whole window
                // content, which matches how the start alpha was read.
                if (textView != null) {
                    textView.setAlpha(value);
                } else {
                    contentViewGroup.setAlpha(value);
                }
                break;
            case X_FLAG:
                windowParams.x = (int) value;
                break;
            case Y_FLAG:
                windowParams.y = (int) value;
                break;
            case HEIGHT_FLAG:
                windowParams.height = (int) value;
                break;
            case WIDTH_FLAG:
                windowParams.width = (int) value;
                break;
            case CONTENT_WIDTH_FLAG:
                contentLayoutParam.width = (int) value;
                break;
            case CONTENT_HEIGHT_FLAG:
                contentLayoutParam.height = (int) value;
                break;
            case CONTENT_SCROLL_X_FLAG:
                if (textView != null) {
                    textView.setScrollX((int) value);
                }
                break;
            case CONTENT_SCALE:
                // Scaling about x 0 keeps the left edge fixed while the content grows or shrinks;
                // the blur corner radius is scaled by the same factor.
                contentView.setPivotX(0);
                contentView.setScaleX(value);
                contentView.setScaleY(value);
                capsule.setBlurCornerRadiusScale(value);
                break;
            case TEXT_ALPHA:
                capsule.setTextAlpha(value);
                break;
            default:
                break;
        }
    }

    /**
     * The listener must accept a null Animator, since this path has no animator to pass.
     */
    private void runEndCallback(AnimationProperties properties) {
        if (properties.getListener() != null) {
            properties.getListener().onAnimationEnd(null);
        }
    }

    /**
     * 直接应用记录的最终状态
     *
     */
    public void applyFinalState(HnFloatingCapsule capsule) {
        ViewGroup contentViewGroup = capsule.getParentView();
        if (contentViewGroup == null) {
            return;
        }
        WindowManager.LayoutParams windowParams =
                (WindowManager.LayoutParams) contentViewGroup.getLayoutParams();
        View contentView = contentViewGroup.getChildAt(0);
        if (contentView == null) {
            return;
        }
        windowParams.x = (int) startX;
        windowParams.y = (int) startY;
        windowParams.width = targetWidth;
        // Height takes targetHeight only when the target width equals it, for example 120 by 120;
        // otherwise the window wraps its content. The content height is always set to WRAP_CONTENT
        // here, not to contentHeight.
        if (windowParams.width == targetHeight) {
            windowParams.height = targetHeight;
        } else {
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams contentLayoutParam =
                (LinearLayout.LayoutParams) contentView.getLayoutParams();
        contentLayoutParam.width = contentWidth;
        contentLayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        View textView = capsule.getContentTextView();
        // Scroll, text alpha and content scale are applied only when there is a text view. Without
        // one, the alpha goes to the whole parent and the scale is left unchanged.
        if (textView != null) {
            ViewGroup.LayoutParams contentDescLayoutParam = textView.getLayoutParams();
            int diff = targetWidth - (contentView.getPaddingStart() + contentView.getPaddingEnd());
            if (diff > contentDescLayoutParam.width) {
                contentDescLayoutParam.width = diff;
            }
            textView.setScrollX(contentScrollX);
            textView.setAlpha(alpha);
            contentView.setScaleX(contentScale);
            contentView.setScaleY(contentScale);
        } else {
            contentViewGroup.setAlpha(alpha);
        }
        capsule.setTextAlpha(textAlpha);
        WindowManager windowManager = capsule.getWindowManager();
        // Pushes the edited params to the window; without a window manager the params change but
        // are not applied.
        if (windowManager != null) {
            windowManager.updateViewLayout(contentViewGroup, windowParams);
        }
    }

    /**
     * 获取X轴方向的目标位置
     */
    public float getStartX() {
        return startX;
    }

    /**
     * 获取Y轴方向的目标位置
     */
    public float getStartY() {
        return startY;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    /**
     * 取消动画停止在当前的位置
     *
     */
    public void cancelAnimation() {
        // Only a running animator is touched; one that has finished or was never created is left
        // alone.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * 结束动画直接跳到结束位置
     *
     */
    public void endAnimation() {
        if (animator != null && animator.isRunning()) {
            // end() runs the end listeners, so applyFinalState still runs; the update listeners
            // are removed afterwards.
            animator.end();
            animator.removeAllUpdateListeners();
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Only the frame updates read this value; applyFinalState always sets the content height to
     * WRAP_CONTENT.
     */
    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    /**
     * 1.0 means unscaled; applyFinalState applies this only when a text view is present.
     */
    public void setContentScale(float scale) {
        this.contentScale = scale;
    }

    /**
     * 设置文本控件的横向滚动位置
     */
    public void setContentScrollX(int scrollX) {
        this.contentScrollX = scrollX;
    }

    /**
     * 设置内容布局的宽
     */
    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    /**
     * 设置X轴方向的目标位置
     */
    public void setStartX(float startX) {
        this.startX = startX;
    }

    /**
     * 设置Y轴方向的目标位置
     */
    public void setStartY(float startY) {
        this.startY = startY;
    }

    /**
     * 设置目标高度
     */
    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    /**
     * 设置文本的透明度
     */
    public void setTextAlpha(float textAlpha) {
        this.textAlpha = textAlpha;
    }

    /**
     * 设置目标宽度
     */
    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }
}

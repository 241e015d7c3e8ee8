/*
 * Extends RadioGroup with a sliding indicator drawable, drawn in onDraw between indicatorLeft and
 * indicatorRight, that animates from the previously checked child to the newly checked one, plus
 * optional text color transitions, an optional linked HwViewPager and a blur-based immersive
 * background. Check changes reach onCheckedChanged once setOnCheckedChangeListener has registered
 * the group as its own listener; it forwards to the caller's listener and then either jumps or
 * animates the indicator. onLayout keeps the indicator aligned to the checked child while no
 * animation runs, recomputes vertical insets and rebuilds the id-to-index map that drives the
 * pager and the immersive views. Indicator bounds of -1 mean no position is known, which
 * suppresses both drawing and animation.
 */
package com.hihonor.uikit.hwradiobutton.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hweffect.engine.HnShadow;
import com.hihonor.uikit.hwradiobutton.R;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * HnRadioGroup类，继承RadioGroup，实现OnCheckedChangeListener监听
 * 主要功能实现单选按钮组文本颜色变化，点击区域移动有动画效果，沉浸式特效开关
 */
public class HnRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
    /**
     * TAG,组建名称
     */
    private static final String TAG = "HnRadioGroup";
    private Drawable buttonBackground;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private HwViewPager viewPager;
    private HnBlurSwitch dayBlurSwitch;
    private HnBlurSwitch nightBlurSwitch;
    /**
     * Maps each direct child's view id to its child index; rebuilt in onLayout when childIdsDirty
     * is set, and read by scrollViewPagerTo and configureBlurSwitch.
     */
    private HashMap<Integer, Integer> childIndexById = new HashMap<>();
    private AnimatorSet animatorSet;
    private boolean immersiveEnabled;
    private boolean animationEnabled;
    private int currentCheckedId;
    /**
     * Last nonzero alpha of the group's background, restored when the immersive effect is turned
     * off.
     */
    private int savedBackgroundAlpha;
    private int animatorDuration;
    /**
     * Vertical insets for the indicator drawable: the group's padding plus the checked child's
     * margins, both computed in onLayout.
     */
    private int topPadding;
    private int bottomPadding;
    private ValueAnimator indicatorAnimator;
    /**
     * Current horizontal indicator bounds in this view's coordinates; -1 marks an unknown
     * position.
     */
    private int indicatorLeft;
    private int indicatorRight;
    private Interpolator indicatorInterpolator;
    private Interpolator colorInterpolator;
    private HnShadow shadow;
    private boolean childIdsDirty;

    /**
     * The only constructor; instances are expected to come from a subclass that supplies its own
     * setup.
     */
    protected HnRadioGroup(Context context) {
        super(context);
    }

    /**
     * findViewById searches all descendants, so a view that is found but is not a direct child
     * still yields -1, as does an unknown id.
     */
    private int findChildIndexById(int targetId) {
        final View targetView = findViewById(targetId);
        if (targetView == null) {
            return -1;
        }

        int radioButtonNum = getChildCount();
        for (int i = 0; i < radioButtonNum; i++) {
            if (targetView == getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Snaps the indicator to the checked child without animation. A child that is missing or not
     * yet measured (width 0) gives -1 bounds, which hides the indicator until a later layout
     * supplies real coordinates.
     */
    private void updateIndicatorToChecked() {
        if (!animationEnabled) {
            return;
        }

        int newIndicatorLeft = -1;
        int newIndicatorRight = -1;
        View radioButton = super.findViewById(currentCheckedId);
        if (radioButton != null && radioButton.getWidth() > 0) {
            newIndicatorLeft = radioButton.getLeft();
            newIndicatorRight = radioButton.getRight();
        }
        setIndicatorBounds(newIndicatorLeft, newIndicatorRight);
    }

    /**
     * Both indexes are looked up before currentCheckedId is overwritten, so currentIndex refers to
     * the previously checked child; swapping these steps would make the animation start and end at
     * the same child. Any running set is cancelled first so two sets never drive the indicator at
     * once.
     */
    private void animateToCheckedId(int checkedId, int animationDuration) {
        if (!animationEnabled) {
            return;
        }

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // An id that is not in this group leaves the checked id unchanged and only re-aligns the
        // indicator.
        if (super.findViewById(checkedId) == null) {
            updateIndicatorToChecked();
            return;
        }

        int currentIndex = findChildIndexById(currentCheckedId);
        int targetIndex = findChildIndexById(checkedId);
        currentCheckedId = checkedId;
        scrollViewPagerTo(checkedId);
        animateCheckedChange(currentIndex, targetIndex, animationDuration);
    }

    /**
     * Animates only when a start position is known and differs from the target's bounds; otherwise
     * nothing is started, not even the color transitions. The indicator animator runs 0 to 1 over
     * the given duration, while the color animators, added only in immersive mode, run 150 ms
     * alongside it in one AnimatorSet kept in animatorSet so later calls can cancel it.
     */
    private void animateCheckedChange(final int current, final int target, int duration) {
        if (target < 0 || target >= getChildCount() || current < 0 || current >= this.getChildCount()) {
            HnLogger.warning(TAG, "target or current is IndexOutOfBoundsException: target is "
                    + target + ", current is " + current + ", size is "
                    + getChildCount());
            return;
        }
        if (!(getChildAt(target) instanceof TextView) || !(getChildAt(current) instanceof TextView)) {
            HnLogger.warning(TAG, "radioButton is null or is not TextView");
            return;
        }

        TextView currentView = (TextView) getChildAt(current);
        final TextView targetView = (TextView) getChildAt(target);
        final int left = targetView.getLeft();
        final int right = targetView.getRight();
        final int startLeft = indicatorLeft;
        final int startRight = indicatorRight;
        ValueAnimator[] animatorGroup = new ValueAnimator[]{};
        // Example: indicator at 0..100 with the target child at 100..200 starts an animation; an
        // indicator already at 100..200, or at -1, starts none.
        if (startLeft != -1 && (startLeft != left || startRight != right)) {
            indicatorAnimator = new ValueAnimator();
            indicatorAnimator.setInterpolator(indicatorInterpolator);
            indicatorAnimator.setDuration(duration);
            indicatorAnimator.setFloatValues(0.0F, 1.0F);
            indicatorAnimator.addUpdateListener(animator
                    -> onIndicatorAnimationUpdate(startLeft, left, startRight, right, animator));
            animatorGroup = Arrays.copyOf(animatorGroup, 1);
            animatorGroup[0] = indicatorAnimator;

            if (immersiveEnabled) {
                int primaryTextColor = getResources().getColor(R.color.magic_text_primary_inverse);
                int secondaryTextColor = getResources().getColor(R.color.magic_color_text_secondary);
                // 设置前一个按钮灰色文字的动画
                ValueAnimator prevAnimator = ValueAnimator.ofArgb(primaryTextColor, secondaryTextColor);
                prevAnimator.setInterpolator(colorInterpolator);
                prevAnimator.setDuration(150L);
                TextView finalCurrentView = currentView;
                final int finalPrimaryTextColor = secondaryTextColor;
                prevAnimator.addUpdateListener(animator -> applyPrevTextColor(finalCurrentView, animator));
                prevAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finalCurrentView.setTextColor(finalPrimaryTextColor);
                    }
                });

                // 设置后一个灰色文字的动画
                currentView = targetView;
                ValueAnimator currentAnimator = ValueAnimator.ofArgb(secondaryTextColor, primaryTextColor);
                currentAnimator.setInterpolator(indicatorInterpolator);
                currentAnimator.setDuration(150L);
                TextView finalCurrentView1 = currentView;
                final int finalPrimaryTextColor1 = primaryTextColor;
                currentAnimator.addUpdateListener(animator -> applyCurrentTextColor(finalCurrentView1, animator));
                currentAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finalCurrentView1.setTextColor(finalPrimaryTextColor1);
                    }
                });

                // Grows the array from one to three entries so the two color animators play
                // together with the indicator animator at index 0.
                animatorGroup = Arrays.copyOf(animatorGroup, 3);
                animatorGroup[1] = prevAnimator;
                animatorGroup[2] = currentAnimator;
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorGroup);
                animatorSet.start();
            } else {
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorGroup);
                animatorSet.start();
            }
        }
    }


    /**
     * Interpolates both edges by the animated fraction; the left edge is truncated and the right
     * edge rounded. Example: start 0..100, target 100..200, fraction 0.505 gives left 50 (50.5
     * truncated) and right 151 (50.5 rounded).
     */
    private void onIndicatorAnimationUpdate(int startLeft, int targetLeft, int startRight, int targetRight,
                                            ValueAnimator animator) {
        if (animator == null) {
            HnLogger.warning(TAG, "Object animator in animateIndicatorToPosition should not be null.");
            return;
        }
        float progress = animator.getAnimatedFraction();
        setIndicatorBounds((int) ((float) startLeft + (float) (targetLeft - startLeft) * progress),
                startRight + Math.round((float) (targetRight - startRight) * progress));
    }

    /**
     * Applies the fading color to the previously checked child on each frame; the animated value
     * is the ARGB int produced by ofArgb.
     */
    private static void applyPrevTextColor(TextView textView, ValueAnimator prevAnimator) {
        if (prevAnimator == null) {
            HnLogger.warning(TAG, "Object prevAnimator in getAnimatedValue should not be null.");
            return;
        }
        int prevTextColor = (Integer) prevAnimator.getAnimatedValue();
        textView.setTextColor(prevTextColor);
    }

    private static void applyCurrentTextColor(TextView textView, ValueAnimator currentAnimator) {
        if (currentAnimator == null) {
            HnLogger.warning(TAG, "Object currentAnimator in getAnimatedValue should not be null.");
            return;
        }
        int currentTextColor = (Integer) currentAnimator.getAnimatedValue();
        textView.setTextColor(currentTextColor);
    }

    /**
     * Redraws only when an edge actually changes, so repeated layout passes with the same checked
     * child cause no extra frames.
     */
    private void setIndicatorBounds(int left, int right) {
        if (left != indicatorLeft || right != indicatorRight) {
            indicatorLeft = left;
            indicatorRight = right;
            postInvalidateOnAnimation();
        }
    }

    /**
     * The blur rectangle is this group's bounds in its parent's coordinates, rounded by the corner
     * radius from resources; every id in childIndexById whose view is still found is then marked
     * with the current immersive flag.
     */
    private void configureBlurSwitch(HnBlurSwitch blurSwitch) {
        Context context = getContext();
        int parentLeft = getLeft();
        int parentTop = getTop();
        int parentRight = getRight();
        int parentBottom = getBottom();
        Resources resources = context.getResources();
        float blurSwitchRadius = resources.getDimension(R.dimen.hwradiobutton_corner_radius);
        blurSwitch.setBlurRect(parentLeft, parentTop, parentRight, parentBottom, blurSwitchRadius);
        blurSwitch.setBlurEnabled(true);
        blurSwitch.setImmersiveEnabled(immersiveEnabled);
        Iterator<Integer> iter = childIndexById.keySet().iterator();
        while (iter.hasNext()) {
            int childId = (int) iter.next();
            View child = findViewById(childId);
            if (child != null) {
                blurSwitch.setViewImmersive(child, immersiveEnabled);
            }

        }
    }

    /**
     * Selects the pager page whose index equals the child index of the given id; with no pager, or
     * an id absent from childIndexById, the pager is untouched.
     */
    private void scrollViewPagerTo(int radioButtonId) {
        if (viewPager == null) {
            return;
        }
        Integer childIndex = childIndexById.get(radioButtonId);
        if (childIndex == null) {
            return;
        }
        viewPager.setCurrentItem(childIndex);
    }

    /**
     * Jumps to the new checked id without animation, cancelling any running set so it cannot move
     * the indicator afterwards.
     */
    private void setCurrentCheckedId(int checkedId) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        currentCheckedId = checkedId;
        updateIndicatorToChecked();
    }

    /**
     * getButtonBackground
     *
     * @return Drawable
     */
    public Drawable getButtonBackground() {
        return this.buttonBackground;
    }

    /**
     * setButtonBackground
     *
     * @param buttonBackground buttonBackground
     */
    public void setButtonBackground(Drawable buttonBackground) {
        this.buttonBackground = buttonBackground;
        invalidate();
    }

    /**
     * setOnCheckedChangeListener
     *
     * @param listener OnCheckedChangeListener
     */
    @Override
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        // Registering this group as the superclass listener routes check changes into
        // onCheckedChanged, which calls the stored listener before updating the indicator.
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(this);
    }


    /**
     * setAnimatorDuration
     *
     * @param duration duration
     */
    public void setAnimatorDuration(int duration) {
        // Used only for the indicator animation; the text color transitions keep their fixed 150
        // ms.
        this.animatorDuration = duration;
    }

    /**
     * onDraw
     *
     * @param canvas canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(TAG, "Parameter canvas of draw should not be null.");
            return;
        }
        // The shadow is drawn even when the indicator animation is disabled.
        if (shadow != null && shadow.isShadowEnabled()) {
            shadow.drawShadow(canvas);
        }
        if (!animationEnabled) {
            HnLogger.info(TAG, "no need animation");
            return;
        }
        if (buttonBackground == null) {
            HnLogger.error(TAG, "radiobutton animator background is null");
            return;
        }
        // Skips the -1 unknown position as well as empty or inverted bounds.
        if (indicatorLeft < 0 || indicatorRight <= indicatorLeft) {
            return;
        }
        buttonBackground.setBounds(indicatorLeft, bottomPadding, indicatorRight, getHeight() - topPadding);
        buttonBackground.draw(canvas);
    }

    /**
     * onCheckedChanged
     *
     * @param group     RadioGroup
     * @param checkedId checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup reports -1 when the check is cleared; that is ignored without notifying the
        // listener, and the indicator stays where it was.
        if (checkedId == -1) {
            HnLogger.warning(TAG, "checkedId == INIT_DATA return");
            return;
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(group, checkedId);
        }
        // With no previous checked id there is no start position, so the indicator is placed
        // directly instead of animated.
        if (currentCheckedId == -1) {
            setCurrentCheckedId(checkedId);
            return;
        }
        animateToCheckedId(checkedId, animatorDuration);
    }

    /**
     * onLayout
     *
     * @param changed changed
     * @param left    left
     * @param top     top
     * @param right   right
     * @param bottom  bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-aligning while an animation runs would make the indicator jump to its end position
        // mid-animation.
        if (animatorSet == null || !animatorSet.isRunning()) {
            updateIndicatorToChecked();
        }
        bottomPadding = getPaddingBottom();
        topPadding = getPaddingTop();
        if (currentCheckedId != -1) {
            View checkedView = super.findViewById(currentCheckedId);
            if (checkedView != null && checkedView.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) checkedView.getLayoutParams();
                bottomPadding += params.bottomMargin;
                topPadding += params.topMargin;
            }
        }

        // After the map is rebuilt the pager is moved to the checked child and the immersive
        // effect is reapplied so the blur switch marks the current children.
        if (childIdsDirty) {
            childIndexById.clear();
            for (int i = 0; i < getChildCount(); i++) {
                View child = this.getChildAt(i);
                childIndexById.put(child.getId(), i);
            }
            scrollViewPagerTo(this.getCheckedRadioButtonId());
            childIdsDirty = false;
            setImmersiveEffect(immersiveEnabled);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shadow != null && shadow.isShadowEnabled()) {
            // Zero and unchanged sizes are skipped, so the shadow and blur rectangle are refreshed
            // only on a real resize.
            if (w == 0 || h == 0 || w == oldw && h == oldh) {
                return;
            }

            shadow.updateSize(w, h);
            setImmersiveEffect(immersiveEnabled);
        }
    }

    /**
     * setImmersiveEffect
     *
     * @param isImmersiveEffectEnabled isImmersiveEffectEnabled
     */
    public void setImmersiveEffect(boolean isImmersiveEffectEnabled) {
        // Enabling on a device without blur support returns before any state changes; disabling
        // always proceeds.
        if (isImmersiveEffectEnabled && !HnBlurSwitch.isBlurSupported(getContext())) {
            HnLogger.warning(TAG, "setImmersiveEffect, not support device");
            return;
        }

        // Alpha is saved only when nonzero, so a repeated enable, after the first one set it to 0,
        // does not overwrite the value to restore. Example: alpha 200, enable gives 0, enable
        // again keeps 200 saved, disable restores 200.
        if (getBackground() != null) {
            if (getBackground().getAlpha() != 0) {
                savedBackgroundAlpha = getBackground().getAlpha();
            }
            getBackground().setAlpha(isImmersiveEffectEnabled ? 0 : savedBackgroundAlpha);
        }
        this.immersiveEnabled = isImmersiveEffectEnabled;
        Resources resources = getContext().getResources();
        int uiMode = resources.getConfiguration().uiMode;
        // Separate blur switches serve night and day UI modes; each is created once on first use
        // with automatic updates off, then reconfigured on every call.
        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            if (nightBlurSwitch == null) {
                nightBlurSwitch = new HnBlurSwitch(getContext(), this, 105);
                nightBlurSwitch.setAutoUpdate(false);
            }
            configureBlurSwitch(nightBlurSwitch);
        } else {
            if (dayBlurSwitch == null) {
                this.dayBlurSwitch = new HnBlurSwitch(getContext(), this, 101);
                this.dayBlurSwitch.setAutoUpdate(false);
            }
            configureBlurSwitch(dayBlurSwitch);
        }
    }

    /**
     * setViewPagerFragment
     *
     * @param viewPager viewPager
     */
    public void setViewPagerFragment(HwViewPager viewPager) {
        // Swiping is turned off, so the pager's page follows the checked button through
        // scrollViewPagerTo.
        if (viewPager != null) {
            viewPager.setScrollable(false);
        }

        this.viewPager = viewPager;
    }
}

/*
 * A vertical capsule that folds and unfolds by animating its own layout height between one item
 * height and the height of all non-GONE children, while fading item2 to item5 and turning the
 * expand button between 0 and 180 degrees. Child views are looked up in a posted task; after that
 * a click on the hot area toggles the capsule, and collapse() lets outside code fold it. The
 * animating flag is set when an animation starts and cleared when it ends, and while it is set
 * every toggle is ignored. expandState changes only when an animation ends.
 */
package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.uikit.hwcommon.widget.Collapsable;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hnfloatingcapsulepattern.R;

/**
 * Capsule collapse layout
 *
 */
public class CapsuleCollapseLayout extends CapsuleBackgroundLayout implements Collapsable {
    /**
     * 收起状态标记
     */
    private static final int COLLAPSED = 0;

    /**
     * 展开状态标记
     */
    private static final int EXPANDED = 1;

    /**
     * 动画时长
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * Animator 变量
     */
    private ValueAnimator expandAnimator;

    /**
     * Animator 变量
     */
    private ValueAnimator collapseAnimator;

    /**
     * ImageView 变量
     */
    private HwImageView expandButton;

    /**
     * 胶囊Item
     */
    private View item2;

    /**
     * 胶囊Item
     */
    private View item3;

    /**
     * 胶囊Item
     */
    private View item4;

    /**
     * 胶囊Item
     */
    private View item5;

    /**
     * 展开收起热区
     */
    private View expandHotArea;

    /**
     * 状态标记
     */
    private int expandState = COLLAPSED;

    /**
     * 动画状态
     */
    private boolean animating = false;

    /**
     * 单个Item高度
     */
    private int itemHeight = 0;

    /**
     * CapsuleCollapseLayout
     *
     * @param context context
     * @param attrs attrs
     */
    public CapsuleCollapseLayout(Context context, @Nullable AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so both constructors read itemHeight and post initViews.
        this(context, attrs, 0);
    }

    /**
     * CapsuleCollapseLayout
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public CapsuleCollapseLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        // itemHeight is read once and is both the collapsed height and the per-child unit of the
        // expanded height.
        itemHeight = (int) res.getDimension(R.dimen.capsule_big_height);
        // Posting defers the lookup until the children inflated from XML are attached; until it
        // runs, the item fields are null and no click listener exists.
        post(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });
    }

    /**
     * The animator and its listeners are built only on the first call and then reused, so
     * listeners are never added twice; only the start and end values are reset on each call.
     */
    private void startCollapseAnimation() {
        if (collapseAnimator == null) {
            collapseAnimator = new ValueAnimator();
            collapseAnimator.setInterpolator(new FastOutSlowInInterpolator());
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes a pixel height into the layout params and then calls
                    // requestLayout. rate is elapsed play time over 250 ms, which is linear and
                    // not the interpolated fraction. At 125 ms, rate is 0.5, the button is at 90
                    // degrees and the items are at alpha 0.5.
                    getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    // 0 ~ 1
                    float rate = animation.getCurrentPlayTime() / (float) ANIMATION_DURATION;
                    // 180 ~ 0
                    expandButton.setRotation(180 * (1 - rate));
                    item2.setAlpha(1 - rate);
                    item3.setAlpha(1 - rate);
                    item4.setAlpha(1 - rate);
                    item5.setAlpha(1 - rate);
                    requestLayout();
                }
            });
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The state flips only here, so isExpanded still reports true while the
                    // collapse is running.
                    expandState = COLLAPSED;
                    animating = false;
                    // Snaps the button to exactly 0, because the last frame's rate may not land on
                    // 1.
                    expandButton.setRotation(0f);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }
            });
            collapseAnimator.setDuration(ANIMATION_DURATION);
        }
        // The end points are recomputed on every call from the current visible children, so
        // visibility changes made between toggles are picked up.
        collapseAnimator.setIntValues(getExpandHeight(), getCollapseHeight());
        // Guards against restarting a running animator; the click handler also checks animating.
        if (!collapseAnimator.isRunning()) {
            collapseAnimator.start();
        }
    }

    /**
     * Mirrors the collapse path, running from the collapsed height to the expanded height with
     * alpha and rotation going up.
     */
    private void startExpandAnimation() {
        if (expandAnimator == null) {
            expandAnimator = new ValueAnimator();
            expandAnimator.setInterpolator(new FastOutSlowInInterpolator());
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    // 0 ~ 1
                    float rate = animation.getCurrentPlayTime() / (float) ANIMATION_DURATION;
                    // 0 ~ 180
                    expandButton.setRotation(180 * rate);
                    item2.setAlpha(rate);
                    item3.setAlpha(rate);
                    item4.setAlpha(rate);
                    item5.setAlpha(rate);
                    requestLayout();
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    expandState = EXPANDED;
                    animating = false;
                    // The end state snaps to full values, then the height goes back to
                    // WRAP_CONTENT so later content changes size the view naturally instead of
                    // keeping the fixed pixel height.
                    expandButton.setRotation(180);
                    item2.setAlpha(1f);
                    item3.setAlpha(1f);
                    item4.setAlpha(1f);
                    item5.setAlpha(1f);
                    getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    requestLayout();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }
            });
            expandAnimator.setDuration(ANIMATION_DURATION);
        }
        expandAnimator.setIntValues(getCollapseHeight(), getExpandHeight());
        if (!expandAnimator.isRunning()) {
            expandAnimator.start();
        }
    }

    private int getCollapseHeight() {
        return itemHeight;
    }

    private int getExpandHeight() {
        // With itemHeight 48 px and five visible children, the expanded height is 240 px.
        return getVisibleChildCount() * itemHeight;
    }

    private int getVisibleChildCount() {
        int result = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Only GONE children are skipped; INVISIBLE children still count toward the height.
            if (getChildAt(i).getVisibility() != View.GONE) {
                result++;
            }
        }
        return result;
    }

    private void initViews() {
        expandHotArea = findViewById(R.id.expand_hot_area);
        expandButton = findViewById(R.id.expand_btn);
        item2 = findViewById(R.id.capsule_item_2);
        item3 = findViewById(R.id.capsule_item_3);
        item4 = findViewById(R.id.capsule_item_4);
        item5 = findViewById(R.id.capsule_item_5);

        // Without a hot area no click listener is set, and collapse() can only fold, so the
        // capsule then never expands.
        if (expandHotArea != null) {
            expandHotArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (animating) {
                        return;
                    }
                    if (expandState == EXPANDED) {
                        startCollapseAnimation();
                    } else {
                        startExpandAnimation();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the capsule is already collapsed or an animation is running.
     */
    @Override
    public void collapse() {
        if (animating) {
            return;
        }
        if (expandState == EXPANDED) {
            startCollapseAnimation();
        }
    }

    @Override
    public boolean isExpanded() {
        return expandState == EXPANDED;
    }
}

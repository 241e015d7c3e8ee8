/*
 * Builds, but does not start, the property animations for the drag-to-delete target of the
 * floating capsule. These are the delete button growing, the bin lid tilting toward the side the
 * dragged ball comes from, the background circles fading in and out, and the final delete
 * sequence. Callers first turn a touch point into a lid state with getBucketState, then pass that
 * state to playLidAnimation, and call playDeleteAnimation when the ball is dropped. The lidState
 * field carries the last state from one playLidAnimation call to the next, so a side change can
 * swing the lid back before reopening it. Both play methods end any animator still running in the
 * view's tag before they build new ones.
 */
package com.hihonor.uikit.hnfloatingcapsule.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnfloatingcapsule.view.CapsuleDeleteBigCircleView;
import com.hihonor.uikit.hnfloatingcapsule.view.CapsuleDeleteSmallCircleView;
import com.hihonor.uikit.hnfloatingcapsule.view.CapsuleDeleteView;
import com.hihonor.uikit.hnfloatingwindow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球拖动删除功能-删除按钮动画管理类
 */
public class CapsuleDeleteAnimatorManager {
    /**
     * Multiplier that sets how tall the hit rectangle reaches above its bottom edge: it scales
     * deleteY in isTouchInBucket and the delete width in getBucketRect, so deleteY 10 gives a
     * 30-pixel band.
     */
    private static final int WIDTH_FACTOR = 3;
    private static final int DURATION_100 = 100;
    private static final int DURATION_150 = 150;
    private static final int DURATION_200 = 200;
    private static final int DURATION_450 = 450;
    private static final int DURATION_550 = 550;
    private static final float CIRCLE_SCALE = 1.0f;
    private static final float GREATER_SCALE_0 = 1.2f;
    private static final float GREATER_SCALE_1 = 1.3f;
    /**
     * Lid angles in degrees: 30 and 50 tilt the lid for a LEFT opening, -30 and -50 for a RIGHT
     * opening, and 0 is closed.
     */
    private static final int ROTATION_0 = 0;
    private static final int ROTATION_1 = 30;
    private static final int ROTATION_2 = 50;
    private static final int ROTATION_3 = -30;
    private static final int ROTATION_4 = -50;
    /**
     * Lid pivot in pixels inside the lid view: 20 down from its top, and 8 in from whichever edge
     * the lid hinges on for the current side.
     */
    private static final float ROTATION_PIVOT_Y = 20;
    private static final float ROTATION_PIVOT_X = 8;
    private Interpolator alphaInterpolator;
    private Interpolator scaleInterpolator;
    private Interpolator fastOutLinearInterpolator;
    /**
     * Side the lid was last sent to by playLidAnimation; the next request is compared with it to
     * decide whether the lid must first swing back to 0.
     */
    private BucketLidState lidState = BucketLidState.CLOSE;


    /**
     * 删除按钮动画类型
     */
    public enum DeleteAnimatorType {
        /**
         * 删除按钮出现
         */
        DELETE_VIEW_APPEAR,
        /**
         * 删除按钮消失
         */
        DELETE_VIEW_GONE
    }

    /**
     * 垃圾桶盖的状态
     */
    public enum BucketLidState {
        /**
         * 向左打开
         */
        LEFT,
        /**
         * 向右打开
         */
        RIGHT,
        /**
         * 关闭
         */
        CLOSE
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CapsuleDeleteAnimatorManager(Context context) {
        // 透明度动画插值器
        alphaInterpolator = AnimationUtils.loadInterpolator(context,
            R.anim.hncapsule_cubic_bezier_interpolator_type_33_33);
        // 缩放动画插值器
        scaleInterpolator = AnimationUtils.loadInterpolator(context,
            R.anim.hncapsule_cubic_bezier_interpolator_type_20_80);
        // 快出线性插值器
        fastOutLinearInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_linear_in);
    }

    /**
     * 创建button和小球渐渐缩小Animator
     *
     * @param shrinkView 缩小的view
     * @return Animator 缩小动画
     */
    private Animator createFadeShrinkAnimator(View shrinkView) {
        // Shrinks the view to a quarter of its size while it fades out. The alpha waits 100 ms so
        // the shrink is visible before the view disappears. The scale animators get no duration of
        // their own, so they take whatever the enclosing set applies.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(shrinkView, View.ALPHA, 0);
        animatorAlpha.setStartDelay(100L);
        animatorAlpha.setDuration(100L);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(shrinkView, "scaleX", 0.25f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(shrinkView, "scaleY", 0.25f);
        animatorSet.playTogether(animatorAlpha, animatorX, animatorY);
        return animatorSet;
    }

    /**
     * 创建垃圾桶盖打开的Animator
     *
     * @param bucketLidState 垃圾桶盖的状态
     * @param deleteView 删除View的ViewGroup
     * @return Animator 垃圾桶盖打开动画
     */
    private Animator createLidAnimator(BucketLidState bucketLidState, CapsuleDeleteView deleteView) {
        // 用于打开垃圾桶盖的动画
        ObjectAnimator lidAnimatorOpen = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, 0);
        // 用于关闭垃圾桶盖的动画
        ObjectAnimator lidAnimatorClose = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, 0);
        // LEFT hinges the lid near its right edge and tilts it from 30 to 50 degrees, then back to
        // 0. RIGHT mirrors this around a pivot near the left edge with negative angles. CLOSE
        // keeps the two placeholder animators, which only rotate to 0 around the current pivot.
        switch (bucketLidState) {
            case LEFT:
                deleteView.getBucketLid().setPivotX(deleteView.getBucketLid().getWidth() - ROTATION_PIVOT_X);
                deleteView.getBucketLid().setPivotY(ROTATION_PIVOT_Y);
                lidAnimatorOpen = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, ROTATION_1,
                    ROTATION_2);
                lidAnimatorClose = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, ROTATION_2,
                    ROTATION_0);
                break;
            case RIGHT:
                deleteView.getBucketLid().setPivotX(ROTATION_PIVOT_X);
                deleteView.getBucketLid().setPivotY(ROTATION_PIVOT_Y);
                lidAnimatorOpen = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, ROTATION_3,
                    ROTATION_4);
                lidAnimatorClose = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, ROTATION_4,
                    ROTATION_0);
                break;
            default:
                break;
        }
        lidAnimatorOpen.setInterpolator(scaleInterpolator);
        lidAnimatorOpen.setDuration(DURATION_200 >> 1);
        lidAnimatorClose.setInterpolator(scaleInterpolator);
        lidAnimatorClose.setDuration(DURATION_200 >> 1);
        AnimatorSet animatorSet = new AnimatorSet();
        // setDuration on a set is applied to every child, so each half runs 450 ms instead of the
        // 100 ms set above. The open half still finishes before the close half starts.
        animatorSet.setDuration(DURATION_450);
        animatorSet.play(lidAnimatorOpen).before(lidAnimatorClose);
        return animatorSet;
    }

    /**
     * 创建删除按钮放大动画
     *
     * @param deleteView 删除View的ViewGroup
     * @return Animator 动画
     */
    private Animator createDeleteViewPulseAnimator(CapsuleDeleteView deleteView) {
        // 删除按钮从1.2倍放大到1.3倍
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleX", GREATER_SCALE_0,
            GREATER_SCALE_1);
        scaleUpX.setInterpolator(scaleInterpolator);
        scaleUpX.setDuration(DURATION_200 >> 1);
        // 删除按钮从1.2倍放大到1.3倍
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleY", GREATER_SCALE_0,
            GREATER_SCALE_1);
        scaleUpY.setInterpolator(scaleInterpolator);
        scaleUpY.setDuration(DURATION_200 >> 1);
        // 恢复删除按钮大小
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleX", GREATER_SCALE_1,
            CIRCLE_SCALE);
        scaleDownX.setInterpolator(scaleInterpolator);
        scaleDownX.setDuration(DURATION_200);
        // 恢复删除按钮大小
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleY", GREATER_SCALE_1,
            CIRCLE_SCALE);
        scaleDownY.setInterpolator(scaleInterpolator);
        scaleDownY.setDuration(DURATION_200);
        AnimatorSet animatorSet = new AnimatorSet();
        // The Y animator pairs with X in each phase, and the X animators carry the ordering: grow
        // from 1.2 to 1.3, then shrink from 1.3 to 1.0. The 450 ms set duration replaces the 100
        // and 200 ms given to each child.
        animatorSet.play(scaleUpX).with(scaleUpY);
        animatorSet.play(scaleUpX).before(scaleDownX);
        // 放大后恢复删除按钮大小
        animatorSet.play(scaleDownX).with(scaleDownY);
        animatorSet.setDuration(DURATION_450);
        return animatorSet;
    }

    /**
     * 创建小球变半透明
     *
     * @param deleteView 删除View的实例
     * @param bucketLidState 垃圾桶状态
     * @return Animator 动画
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private Animator createBackgroundAnimator(CapsuleDeleteView deleteView, BucketLidState bucketLidState) {
        // Opening states scale the button to 1.2 and raise both circles' alpha to 255. CLOSE
        // scales it back to 1.0 and fades the circles to 0. Each animator has only an end value,
        // so it starts from whatever the view shows now, and a new call takes over from an
        // interrupted one without a jump.
        CapsuleDeleteBigCircleView bigCircleView = deleteView.getBigBackground();
        CapsuleDeleteSmallCircleView smallCircleView = deleteView.getSmallBackground();
        // 放大删除按钮到1.2倍
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleX", GREATER_SCALE_0);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleY", GREATER_SCALE_0);
        ObjectAnimator alphaAnimatorBig = ObjectAnimator.ofInt(bigCircleView, bigCircleView.getAlphaAnimProp(), 255);
        ObjectAnimator alphaAnimatorSmall = ObjectAnimator.ofInt(smallCircleView, smallCircleView.getAlphaAnimProp(),
            255);
        if (bucketLidState == BucketLidState.CLOSE) {
            // 恢复删除按钮大小
            scaleUpX = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleX", CIRCLE_SCALE);
            scaleUpY = ObjectAnimator.ofFloat(deleteView.getDeleteView(), "scaleY", CIRCLE_SCALE);
            alphaAnimatorBig = ObjectAnimator.ofInt(bigCircleView, bigCircleView.getAlphaAnimProp(), 0);
            alphaAnimatorSmall = ObjectAnimator.ofInt(smallCircleView, smallCircleView.getAlphaAnimProp(), 0);
        }
        scaleUpX.setInterpolator(scaleInterpolator);
        scaleUpX.setDuration(DURATION_200);
        scaleUpY.setInterpolator(scaleInterpolator);
        scaleUpY.setDuration(DURATION_200);
        alphaAnimatorBig.setInterpolator(alphaInterpolator);
        // The circles change in 50 ms (100 >> 1), much faster than the 200 ms scale.
        alphaAnimatorBig.setDuration(DURATION_100 >> 1);
        alphaAnimatorSmall.setInterpolator(alphaInterpolator);
        alphaAnimatorSmall.setDuration(DURATION_100 >> 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleUpX, scaleUpY, alphaAnimatorBig, alphaAnimatorSmall);
        return animatorSet;
    }

    /**
     * 判断Touch事件是否在垃圾桶范围内
     *
     * @param x motionEvent横坐标
     * @param y motionEvent纵坐标
     * @param deleteWidth 删除按钮的宽度
     * @param deleteHeight 删除按钮的高度
     * @param deleteY 删除按钮Y轴的位置
     * @return boolean true在范围内，false不再范围内
     */
    private boolean isTouchInBucket(float x, float y, int deleteWidth, int deleteHeight, int deleteY) {
        // Both sides widen by at least deleteY from the horizontal centre. Example: width 100,
        // deleteY 10 gives max(15, 10) = 15, so 50 - 15 = 35 and 50 + 15 = 65.
        float leftLimit = (deleteWidth >> 1) - Math.max((deleteWidth >> 1) * 0.3f, deleteY);
        float rightLimit = (deleteWidth >> 1) + Math.max((deleteWidth >> 1) * 0.3f, deleteY);
        // Rect.contains excludes the right and bottom edges. Example: deleteHeight 200 and deleteY
        // 10 accept rows 170 to 199, so y 200 is outside.
        Rect rect = new Rect((int) leftLimit, deleteHeight - deleteY * WIDTH_FACTOR, (int) rightLimit, deleteHeight);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 创建复原Lid的Animator
     *
     * @param deleteView 删除View的ViewGroup
     * @param lastState 上一次lid的状态
     * @return Animator 动画
     */
    private ObjectAnimator createLidResetAnimator(CapsuleDeleteView deleteView, final BucketLidState lastState) {
        // Swings the lid back to 0 around its current pivot, and only afterwards moves the pivot
        // to the hinge of lastState, so the next rotation turns around the new side. Changing the
        // pivot while the lid is still rotated would shift where it is drawn. No duration is set,
        // so the ValueAnimator default of 300 ms applies unless a parent set overrides it.
        ObjectAnimator lidAnimatorClose = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, 0);
        lidAnimatorClose.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (lastState == BucketLidState.LEFT) {
                    deleteView.getBucketLid().setPivotX(deleteView.getBucketLid().getWidth() - ROTATION_PIVOT_X);
                } else {
                    deleteView.getBucketLid().setPivotX(ROTATION_PIVOT_X);
                }
                deleteView.getBucketLid().setPivotY(ROTATION_PIVOT_Y);
                super.onAnimationEnd(animation);
            }
        });
        return lidAnimatorClose;
    }

    /**
     * 创建垃圾桶打开的Animator
     *
     * @param deleteView 删除View的ViewGroup
     * @param bucketLidState 垃圾桶状态
     * @return Animator 动画
     */
    private ObjectAnimator createLidRotateAnimator(CapsuleDeleteView deleteView, BucketLidState bucketLidState) {
        // Returns null for CLOSE. playLidAnimation calls this every time but uses the result only
        // on a side switch, where the state is always LEFT or RIGHT.
        ObjectAnimator lidAnimatorOpen = null;
        switch (bucketLidState) {
            case LEFT:
                lidAnimatorOpen = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, ROTATION_1);
                break;
            case RIGHT:
                lidAnimatorOpen = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, ROTATION_3);
                break;
            default:
                break;
        }
        return lidAnimatorOpen;
    }

    /**
     * 播放Lid的动画
     *
     * @param deleteView 删除View的ViewGroup
     * @param bucketLidState 垃圾桶状态
     * @return Animator 动画
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public Animator playLidAnimation(CapsuleDeleteView deleteView, BucketLidState bucketLidState) {
        // Ends an animator still running from an earlier call, rather than cancelling it, so its
        // views land on its end values before the new animators read their start values.
        if (deleteView.getTag() != null && deleteView.getTag() instanceof Animator) {
            Animator lastAnim = (Animator)deleteView.getTag();
            if (lastAnim.isRunning()) {
                lastAnim.end();
            }
        }
        BucketLidState lastState = lidState;
        ObjectAnimator lidResetAnimator = null;
        int rotation = ROTATION_0;
        ObjectAnimator lidAnimatorOpen = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION, 0);
        if ((lastState == BucketLidState.LEFT && bucketLidState == BucketLidState.RIGHT) || (lastState == BucketLidState.RIGHT && bucketLidState == BucketLidState.LEFT)) {
            // 从一侧切换到另一侧时先复原桶盖，再向新的一侧打开
            lidResetAnimator = createLidResetAnimator(deleteView, bucketLidState);
        } else {
            // Same side, or to or from CLOSE: set the pivot for the target side and rotate
            // straight to 30 (LEFT), -30 (RIGHT) or 0 (CLOSE). Closing keeps the hinge of the side
            // the lid was open to, so LEFT to CLOSE turns back around the pivot near the right
            // edge.
            if (bucketLidState == BucketLidState.LEFT) {
                deleteView.getBucketLid().setPivotX(deleteView.getBucketLid().getWidth() - ROTATION_PIVOT_X);
                rotation = ROTATION_1;
            } else if (bucketLidState == BucketLidState.RIGHT) {
                deleteView.getBucketLid().setPivotX(ROTATION_PIVOT_X);
                rotation = ROTATION_3;
            } else {
                deleteView.getBucketLid().setPivotX((lastState == BucketLidState.LEFT ?
                    deleteView.getBucketLid().getWidth() - ROTATION_PIVOT_X : ROTATION_PIVOT_X));
            }
            deleteView.getBucketLid().setPivotY(ROTATION_PIVOT_Y);
            lidAnimatorOpen = ObjectAnimator.ofFloat(deleteView.getBucketLid(), View.ROTATION,
                rotation);
        }
        // Recorded before any animator starts, so the next call compares against the requested
        // state even if this animation is ended early.
        lidState = bucketLidState;
        lidAnimatorOpen.setInterpolator(scaleInterpolator);
        lidAnimatorOpen.setDuration(DURATION_150);
        AnimatorSet adjustAnim = new AnimatorSet();
        ObjectAnimator lidAnimatorClose = createLidRotateAnimator(deleteView, bucketLidState);
        Animator bigCircleViewAnimator = createBackgroundAnimator(deleteView, bucketLidState);
        // Without a side switch, the 150 ms lid rotation and the background run together. With a
        // switch, the reset and the background run first, then the lid opens toward the new side.
        if (lidResetAnimator == null) {
            adjustAnim.play(lidAnimatorOpen).with(bigCircleViewAnimator);
        } else {
            adjustAnim.play(lidResetAnimator).with(bigCircleViewAnimator).before(lidAnimatorClose);
        }
        // Stored on the view so the next play call can end it; the caller still has to start the
        // returned set.
        deleteView.setTag(adjustAnim);
        return adjustAnim;
    }

    /**
     * 播放删除动画
     *
     * @param deleteView 删除View的VIEW
     * @param smallCircleView 平板小球的View
     * @param isLeftSide 是否在左边
     * @return AnimatorSet 删除动画
     */
    public AnimatorSet playDeleteAnimation(CapsuleDeleteView deleteView, View smallCircleView, boolean isLeftSide) {
        if (deleteView.getTag() != null && deleteView.getTag() instanceof Animator) {
            Animator lastAnim = (Animator)deleteView.getTag();
            if (lastAnim.isRunning()) {
                lastAnim.end();
            }
        }
        // Timeline before the outer 550 ms duration is pushed down to the four children: the ball
        // shrinks from 0, the pulse and the lid start at 100 ms, and the whole delete view fades
        // out from 400 ms (100 << 2). That duration does not change the start delays.
        BucketLidState state = isLeftSide ? BucketLidState.LEFT : BucketLidState.RIGHT;
        Animator scaleAnim = createDeleteViewPulseAnimator(deleteView); // 删除按钮放大动画
        scaleAnim.setStartDelay(DURATION_100);
        scaleAnim.setDuration(DURATION_450);
        Animator openLidAnim = createLidAnimator(state, deleteView);
        openLidAnim.setStartDelay(DURATION_100);
        openLidAnim.setDuration(DURATION_450);
        ObjectAnimator closePanel = ObjectAnimator.ofFloat(deleteView, View.ALPHA,1.0f, 0.0f);
        closePanel.setStartDelay(DURATION_100 << 2);
        closePanel.setDuration(DURATION_100);

        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(createFadeShrinkAnimator(smallCircleView)); // 小球渐渐缩小
        animatorList.add(scaleAnim); // 删除按钮放大动画
        animatorList.add(closePanel); // delete view消失动画
        animatorList.add(openLidAnim); // 删除按钮打开动画
        AnimatorSet deleteAnimation = new AnimatorSet();
        deleteAnimation.playTogether(animatorList);
        deleteAnimation.setDuration(DURATION_550); //动画总时长
        deleteView.setTag(deleteView);
        return deleteAnimation;
    }

    /**
     * 创建delete view出现的动画
     *
     * @return Animator
     */
    public Animator createAppearAnimator(CapsuleDeleteView deleteView) {
        // Fades the delete view in over 100 ms. The start value is given explicitly, so the fade
        // always begins at 0 even if the view is partly visible.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(deleteView, View.ALPHA, 0, 1f);
        alphaAnimator.setInterpolator(alphaInterpolator);
        alphaAnimator.setDuration(100);
        return alphaAnimator;
    }

    /**
     * Gives callers the fast-out-linear-in interpolator loaded once in the constructor; nothing in
     * this class uses it itself.
     */
    public Interpolator getFastOutLinearInterpolator() {
        return fastOutLinearInterpolator;
    }

    /**
     * 获取垃圾桶盖的状态
     *
     * @param event 触摸点横坐标
     * @param offset 触摸点纵坐标
     * @param buttonWidth 按钮宽
     * @param buttonHeight 按钮高
     * @param deleteY 按钮y位置
     * @return BucketLidState
     */
    public BucketLidState getBucketState(float event, float offset, int buttonWidth, int buttonHeight, int deleteY) {
        // Any point outside the hit rectangle closes the lid. Inside it, the half of the button
        // that x falls in picks the side. Example: width 100 with x 40 gives LEFT, and x 50 or
        // more gives RIGHT.
        if (!isTouchInBucket(event, offset, buttonWidth, buttonHeight, deleteY)) {
            return BucketLidState.CLOSE;
        }
        BucketLidState state = event < (buttonWidth >> 1) ? BucketLidState.LEFT : BucketLidState.RIGHT;
        return state;
    }

    /**
     * 获取垃圾桶的区域
     *
     * @param width div宽度
     * @param lidWidth 垃圾盖宽度
     * @param deletewidth 删除按钮的宽
     * @return Rect
     */
    public Rect getBucketRect(int width, int lidWidth, int deletewidth) {
        // Subtraction binds tighter than the shift, so the left edge is (width - deletewidth) / 2.
        // With width 300 and deletewidth 100, the rectangle spans x 100 to 200 and y from lidWidth
        // - 300 to lidWidth.
        Rect rect = new Rect(width - deletewidth >> 1, lidWidth - deletewidth * WIDTH_FACTOR, (width + deletewidth) >> 1,
            lidWidth);
        return rect;
    }

    /**
     * After this, the next playLidAnimation treats the lid as closed and never starts with a
     * side-switch reset.
     */
    public void resetState() {
        // 初始化lid状态为关闭状态
        lidState = BucketLidState.CLOSE;
    }
}

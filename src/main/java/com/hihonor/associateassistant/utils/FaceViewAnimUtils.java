/*
 * Helpers for FaceView animations that start, stop and poll drawables implementing Animatable2,
 * and attach end listeners. startAnimatable starts the drawable and, through addEndListener,
 * registers a one-shot callback that forwards the end to a FaceDectectAnimListener.
 * setAnimationListenerAndImage handles view Animations instead and swaps the FaceView's image when
 * one ends. Drawables that are not Animatable2 are ignored rather than rejected.
 */
package com.hihonor.associateassistant.utils;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.view.FaceView;

import java.util.Optional;

/**
 * FaceView 动画工具类
 */
public class FaceViewAnimUtils {
    /**
     * 动画播放结束的回调接口
     */
    public interface FaceDectectAnimListener {
        /**
         * 动画播放结束的回调接口
         */
        void onAnimationFinished();
    }

    private FaceViewAnimUtils() {
    }

    /**
     * Called right after start(), so the end reported is that of the run just begun. A null
     * listener registers nothing.
     */
    private static void addEndListener(Animatable2 animatable, FaceDectectAnimListener listener) {
        if (listener != null) {
            animatable.registerAnimationCallback(
                    new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            // Unregistering inside the callback makes it fire once. Without it,
                            // each start would add another callback and the listener would be
                            // called once per registration.
                            super.onAnimationEnd(drawable);
                            listener.onAnimationFinished();
                            animatable.unregisterAnimationCallback(this);
                        }
                    }
            );
        }

    }

    /**
     * 判断当前的动画资源是否还在播放
     *
     * @param drawable 动画资源
     * @return true 动画正在播放，false 动画没有播放
     */
    public static boolean isAnimationRunning(Drawable drawable) {
        boolean result = false;
        // Also returns false for null or for drawables that are not Animatable2.
        if (drawable instanceof Animatable2) {
            Animatable2 animatable = (Animatable2) drawable;
            result = animatable.isRunning();
        }
        return result;
    }

    /**
     * 给view添加动画播放结束的回调函数，结束时设置图片
     *
     * @param animation 动画
     * @param listener  回调函数
     * @param faceView  faceView
     * @param drawable  drawable
     */
    public static void setAnimationListenerAndImage(Animation animation,
                                                    FaceDectectAnimListener listener,
                                                    FaceView faceView, Drawable drawable) {
        if (animation == null) {
            return;
        }
        // An Animation holds a single listener, so this replaces any listener set earlier.
        animation.setAnimationListener(new Animation.AnimationListener() {
            /**
             * 动画在开始状态的时候被调用
             * @param animation 开始的动画
             */
            @Override
            public void onAnimationStart(Animation animation) {
                AaLog.info("FaceViewAnimUtils", "onAnimationStart");
            }

            /**
             * 当动画停止时调用，也就是动画完成时调用
             * @param animation 完成的动画
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener runs before the image swap, so at that moment the view still shows
                // the old drawable.
                if (listener != null) {
                    listener.onAnimationFinished();
                }
                ((ImageView) faceView).setImageDrawable(drawable);
            }

            /**
             * 当动画重复播放时调用，如果没有设置重复播放的话，该接口不会被调用
             * @param animation 重复播放的动画
             */
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 开始动画
     *
     * @param drawable 动画
     * @param listener 回调函数
     * @return 实现了Animatable2接口的动画
     */
    public static Optional<Animatable2> startAnimatable(Drawable drawable, FaceDectectAnimListener listener) {
        // instanceof also covers null, which returns empty without starting anything.
        if (drawable instanceof Animatable2) {
            Animatable2 animatable = (Animatable2) drawable;
            animatable.start();
            addEndListener(animatable, listener);
            return Optional.of(animatable);
        }
        return Optional.empty();
    }

    /**
     * 停止动画
     *
     * @param drawable 动画
     */
    public static void stopAnimatable(Drawable drawable) {
        if (drawable instanceof Animatable2) {
            Animatable2 animatable2 = (Animatable2) drawable;
            // Only a running animation is stopped; an idle one is left untouched.
            if (animatable2.isRunning()) {
                animatable2.stop();
            }
        }
    }
}

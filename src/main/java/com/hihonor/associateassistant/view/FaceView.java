/*
 * An ImageView that shows one of three face-authentication visuals (idle, detecting or detected),
 * chosen by a state constant, with drawables from the blue, white or blurred-white set chosen by a
 * color constant. initDrawables loads the drawables and a shake animation for the current color
 * and wires their listeners; setColor reruns it. setState ignores requests while an animation is
 * running. In the detecting state the animatable drawable plays, its finish starts the shake, and
 * the end of the shake restores the idle image. reset stops the detected drawable, the detecting
 * drawable and the shake.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.FaceViewAnimUtils;

/**
 * FaceView
 *
 */
public class FaceView extends ImageView {

    private static final String TAG = "FaceView";

    // 蓝色
    public static final int FACE_BLUE_COLOR = 10;

    // 白色
    public static final int FACE_WRITE_COLOR = 11;

    // 虚化白色
    public static final int FACE_WRITE_COLOR_BLUR = 12;

    // 探测成功动画
    public static final int FACE_DETECTED_ANIM = 1;

    // 探测中动画
    public static final int FACE_DETECTING_ANIM = 2;

    // idle动画
    public static final int FACE_IDLE_ANIM = 3;

    /**
     * color
     */
    private int color;

    /**
     * idleDrawable
     */
    private Drawable idleDrawable;

    /**
     * detectingDrawable
     */
    private Drawable detectingDrawable;

    /**
     * detectedDrawable
     */
    private CustomFaceDetectedDrawable detectedDrawable;

    /**
     * animListener
     */
    private FaceViewAnimUtils.FaceDectectAnimListener detectAnimListener;

    /**
     * shakeAnimation
     */
    private Animation shakeAnimation;

    /**
     * animationListener
     */
    private Animation.AnimationListener animationListener;

    /**
     * initialization
     */
    public FaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initialization
     */
    public FaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Blue is the default until setColor is called; it must be set before initDrawables reads
        // it.
        color = FACE_BLUE_COLOR;
        initDrawables();
    }

    private void initDrawables() {
        setClickable(true);
        // color is only ever one of the three constants (the constructor sets blue, and setColor
        // accepts nothing else), so exactly one branch in each group assigns a drawable.
        if (color == FACE_BLUE_COLOR) {
            idleDrawable = getContext().getDrawable(R.drawable.ic_face_idle_blue);
        }
        if (color == FACE_WRITE_COLOR) {
            idleDrawable = getContext().getDrawable(R.drawable.ic_face_idle);
        }
        if (color == FACE_WRITE_COLOR_BLUR) {
            idleDrawable = getContext().getDrawable(R.drawable.ic_face_idle_blur);
        }
        // The idle image is shown at once, so every setColor call also resets the displayed image
        // to idle.
        setImageDrawable(idleDrawable);
        detectedDrawable = new CustomFaceDetectedDrawable(getContext(), color);
        if (color == FACE_BLUE_COLOR) {
            detectingDrawable = getContext().getDrawable(R.drawable.ic_face_detecting_blue);
        }
        if (color == FACE_WRITE_COLOR) {
            detectingDrawable = getContext().getDrawable(R.drawable.ic_face_detecting);
        }
        if (color == FACE_WRITE_COLOR_BLUR) {
            detectingDrawable = getContext().getDrawable(R.drawable.ic_face_detecting_blur);
        }

        // The shake is chained after the detecting drawable through detectAnimListener, and it
        // reports its end through animationListener.
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ic_face_shake_anim);
        detectAnimListener = new FaceViewAnimUtils.FaceDectectAnimListener() {
            /**
             * onAnimationFinished
             */
            @Override
            public void onAnimationFinished() {
                // Runs the shake on this view as soon as the detecting drawable's animation
                // finishes.
                startAnimation(shakeAnimation);
            }
        };

        animationListener = new Animation.AnimationListener() {
            /**
             * onAnimationStart
             */
            @Override
            public void onAnimationStart(Animation animation) {
            }

            /**
             * onAnimationEnd
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shake ends, the view falls back to the idle image.
                setImageDrawable(idleDrawable);
            }

            /**
             * onAnimationRepeat
             */
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        if (shakeAnimation != null) {
            shakeAnimation.setAnimationListener(animationListener);
        }
    }

    /**
     * reset
     */
    public void reset() {
        // Each source is stopped independently; the shake is cancelled only if it has started and
        // has not yet ended.
        if (detectedDrawable != null) {
            detectedDrawable.stopFaceAnimation();
        }
        if (detectingDrawable != null) {
            FaceViewAnimUtils.stopAnimatable(detectingDrawable);
        }
        if (shakeAnimation != null && shakeAnimation.hasStarted() && !shakeAnimation.hasEnded()) {
            shakeAnimation.cancel();
        }
    }

    /**
     * isAnimating
     */
    public boolean isAnimating() {
        boolean animatable = detectedDrawable != null && detectedDrawable.isFaceAnimating();
        // && binds tighter than ||, so the result is true when the detected drawable is animating,
        // or when the shake has started and not ended.
        return animatable || shakeAnimation.hasStarted() && !shakeAnimation.hasEnded();
    }

    /**
     * setState
     *
     * @param stateValue state Value
     * @param listener anim listener
     */
    public void setState(int stateValue, FaceViewAnimUtils.FaceDectectAnimListener listener) {
        // Requests made while animating are dropped, so callers reset first to force a change, as
        // FaceAuthenticationView.showAnimation does.
        if (isAnimating()) {
            return;
        }
        switch (stateValue) {
            case FACE_IDLE_ANIM:
                // 如果正在idle动画 / 超时动画 则保持当前状态
                if (getDrawable() != idleDrawable) {
                    setImageDrawable(idleDrawable);
                }
                break;
            case FACE_DETECTING_ANIM:
                if (getDrawable() != detectingDrawable) {
                    setImageDrawable(detectingDrawable);
                }
                // Starts the detecting drawable with the internal listener that triggers the
                // shake, then passes the caller's listener, this view and the idle drawable to
                // FaceViewAnimUtils together with the shake animation.
                FaceViewAnimUtils.startAnimatable(detectingDrawable, detectAnimListener);
                FaceViewAnimUtils.setAnimationListenerAndImage(shakeAnimation, listener, this, idleDrawable);
                break;
            case FACE_DETECTED_ANIM:
                if (getDrawable() != detectedDrawable) {
                    setImageDrawable(detectedDrawable);
                }
                // The caller's listener is handed directly to the detected drawable's animation.
                detectedDrawable.startFaceAnimation(listener);
                break;
            // Unknown state values are ignored.
            default:
                break;
        }
    }

    /**
     * setColor
     *
     * @param colorValue color
     */
    public void setColor(int colorValue) {
        // An unknown value keeps the previous color, but the drawables are still reloaded and the
        // idle image shown again.
        if (colorValue == FACE_BLUE_COLOR || colorValue == FACE_WRITE_COLOR
            || colorValue == FACE_WRITE_COLOR_BLUR) {
            color = colorValue;
        }
        // The log prints the stored color after validation, not the requested value.
        AaLog.info(TAG, "set face color {}, (blue: 10 write: 11 write_blur)", color);
        initDrawables();
    }
}

/*
 * Plays a sequence of drawable resources on an ImageView by posting one delayed Runnable per frame
 * on the view. Each frame schedules the next, wrapping to frame 0 when looping, and reports start,
 * loop and end to an AnimationListener. stop() sets a flag that the next posted Runnable checks
 * before showing anything.
 */
package com.hihonor.associateassistant.utils;

import com.hihonor.android.widget.ImageView;

/**
 * Use for frame animation in association assistant
 *
 */
public class FrameAnimation {
    private static final String tag = FrameAnimation.class.getSimpleName();

    private int[] frameResources;
    private int[] frameDurations;
    private ImageView imageView;

    private AnimationListener listener;
    /**
     * Index of the final frame, fixed at construction. Reaching it triggers either a loop or the
     * end callback.
     */
    private int lastIndex;
    private boolean stopped;
    private boolean loop;
    /**
     * Records the index whose Runnable found playback stopped.
     */
    private int stoppedIndex;
    /**
     * Delay applied to every frame when non-zero; at zero the per-frame durations array supplies
     * the delay.
     */
    private int fixedDuration = 0;

    /**
     * Constructor
     *
     * @param imageView             动画播放的imageView
     * @param frameResources        动画所包含的每一帧
     * @param fixedDurationInTenMin 每一帧的固定时长(ms)
     * @param loop                  动画是否循环播放
     */
    public FrameAnimation(ImageView imageView, int[] frameResources, int fixedDurationInTenMin,
                          boolean loop) {
        init(imageView, frameResources, loop);
        this.fixedDuration = fixedDurationInTenMin;
    }

    private void init(ImageView imageView, int[] frameResources, boolean loop) {
        this.imageView = imageView;
        // Cloned so later changes to the caller's array do not alter the frames; a null array
        // throws here.
        this.frameResources = frameResources.clone();
        lastIndex = frameResources.length - 1;
        this.loop = loop;
    }

    private void playFrame(int index) {
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A stop takes effect at the next frame boundary, because a Runnable already
                // posted still runs and returns here.
                if (stopped || index < 0) {
                    stoppedIndex = index;
                    return;
                }
                // Fires each time frame 0 is reached, which includes the start of every loop.
                if (index == 0 && listener != null) {
                    listener.onAnimationStart();
                }
                if (frameResources == null || index >= frameResources.length) {
                    AaLog.warn(tag, "animate play return because index is incorrect");
                    return;
                }
                imageView.setImageResource(frameResources[index]);
                // With three frames and loop set, the order is frame 0, 1, 2, then
                // onAnimationLoop, then frame 0 again after one more delay.
                if (index == lastIndex) {
                    if (loop) {
                        if (listener != null) {
                            listener.onAnimationLoop();
                        }
                        playFrame(0);
                    } else {
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    }
                } else {
                    playFrame(index + 1);
                }
            }
        }, fixedDuration == 0 ? frameDurations[index] : fixedDuration);
    }

    /**
     * start the frame animation
     */
    public void start() {
        playFrame(0);
    }

    /**
     * stop the frame animation
     */
    public void stop() {
        // stopped is never reset, so an instance cannot be restarted after stop().
        stopped = true;
        imageView.clearAnimation();
    }

    /**
     * the listener use for frame animation
     */
    public interface AnimationListener {
        /**
         * listener for animation start
         */
        void onAnimationStart();

        /**
         * listener for animation end
         */
        void onAnimationEnd();

        /**
         * listener for animation loop
         */
        void onAnimationLoop();
    }
}

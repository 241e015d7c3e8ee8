/*
 * Holds the settings of one capsule animation: a duration and interpolator fixed at construction,
 * an optional listener, and boolean flags. The isSkip methods turn the enable flags into which
 * state properties an animation leaves unchanged. Translate controls both X and Y, alpha controls
 * both the capsule and the text alpha, and the four size checks always return false.
 */
package com.hihonor.uikit.hnfloatingcapsule.anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;

public class AnimationProperties {
    private long duration;
    private TimeInterpolator interpolator;
    private AnimatorListenerAdapter listener;
    /**
     * snapToEdge, delayStart and resetOnEnd have getters but no setters, so outside this class
     * they can only ever read false.
     */
    private boolean snapToEdge = false;
    private boolean delayStart = false;
    private boolean resetOnEnd = false;
    private boolean fadeOut = false;
    private boolean flingEnd = false;
    private boolean disappearing = false;
    /**
     * The four enable flags start true, so a fresh instance animates every property until a setter
     * turns one off.
     */
    private boolean scaleEnabled = true;
    private boolean alphaEnabled = true;
    private boolean slideEnabled = true;
    private boolean translateEnabled = true;
    private boolean ballAnimation = false;

    /**
     * The listener stays null until setListener is called, so anything reading getListener must
     * allow for null.
     */
    public AnimationProperties(long duration, TimeInterpolator interpolator) {
        // The duration comes from the caller unchanged; the manager passes an int read from the
        // animation scene, widened to long here.
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public void setListener(AnimatorListenerAdapter listener) {
        this.listener = listener;
    }

    public long getDuration() {
        return duration;
    }

    public AnimatorListenerAdapter getListener() {
        return listener;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public boolean isSnapToEdge() {
        return snapToEdge;
    }

    public boolean isAlphaEnabled() {
        return alphaEnabled;
    }

    public void setAlphaEnabled(boolean alphaEnabled) {
        this.alphaEnabled = alphaEnabled;
    }

    public boolean isTranslateEnabled() {
        return translateEnabled;
    }

    public void setTranslateEnabled(boolean translateEnabled) {
        this.translateEnabled = translateEnabled;
    }

    public boolean isSlideEnabled() {
        return slideEnabled;
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isFlingEnd() {
        return flingEnd;
    }

    public void setFlingEnd(boolean flingEnd) {
        this.flingEnd = flingEnd;
    }

    public boolean isDisappearing() {
        return disappearing;
    }

    public void setDisappearing(boolean disappearing) {
        this.disappearing = disappearing;
    }

    public boolean isFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    public boolean isDelayStart() {
        return delayStart;
    }

    public boolean isResetOnEnd() {
        return resetOnEnd;
    }

    public void setBallAnimation(boolean ballAnimation) {
        this.ballAnimation = ballAnimation;
    }

    public boolean isBallAnimation() {
        return ballAnimation;
    }

    // Which state properties an animation leaves alone: translation moves the window, slide scrolls
    // the text, scale scales the content, and alpha fades the capsule. Sizes always animate.
    public boolean isSkipX() {
        return !translateEnabled;
    }

    /**
     * Y shares the translate flag with X, so turning translation off freezes both coordinates
     * together.
     */
    public boolean isSkipY() {
        return !translateEnabled;
    }

    public boolean isSkipWidth() {
        return false;
    }

    public boolean isSkipHeight() {
        return false;
    }

    public boolean isSkipAlpha() {
        // Capsule alpha and text alpha share one flag, so disabling alpha freezes both fades at
        // once.
        return !alphaEnabled;
    }

    public boolean isSkipContentWidth() {
        return false;
    }

    public boolean isSkipContentHeight() {
        return false;
    }

    public boolean isSkipContentScrollX() {
        // Slide maps only to the content scroll offset; the window position is governed by the
        // translate flag instead.
        return !slideEnabled;
    }

    public boolean isSkipContentScale() {
        return !scaleEnabled;
    }

    public boolean isSkipTextAlpha() {
        return !alphaEnabled;
    }
}

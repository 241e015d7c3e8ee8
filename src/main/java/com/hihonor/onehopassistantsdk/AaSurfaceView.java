/*
 * A SurfaceView that stores video and window dimensions and works out a scaled video size with the
 * same aspect ratio as the source. setVideoResolution and setDynamicResolution reduce the source
 * ratio to lowest terms and step it up until the short side reaches a capped target. They then
 * hand the result to the overridable onResolutionSet hook and record the unscaled size as the real
 * width and height. The video width and height setters also copy their values into static fields
 * on Utils, so those fields hold whatever any instance set last. The window sizes and the layout
 * listener are only stored here for other code to read back.
 */
package com.hihonor.onehopassistantsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.hihonor.onehopassistantsdk.utils.Utils;

public class AaSurfaceView extends SurfaceView {
    private int videoHeight;

    private int videoWidth;

    private int winHeight;

    private int winWidth;

    private int videoRealWidth;

    private int videoRealHeight;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public AaSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AaSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoResolution(int width, int height) {
        // Uses a 1080 target for the short side; as setDynamicResolution shows, the result can
        // still land slightly above it.
        setDynamicResolution(width, height, 1080);
    }

    /**
     * The cap is compared against the short side, not the long one, and the computed size is
     * passed only to onResolutionSet, never stored in a field. Both sides must be positive: a zero
     * short side makes the modulo below throw ArithmeticException.
     */
    public void setDynamicResolution(int width, int height, int maxVideoLongSide) {
        int tempMaxVideoLongSide = maxVideoLongSide;
        // the requested size is capped at 1080
        if (tempMaxVideoLongSide >= 1080) {
            tempMaxVideoLongSide = 1080;
        }
        int videoLongSide = Math.max(width, height);
        int videoShortSide = Math.min(width, height);
        int tempWidth = videoLongSide;
        int tempHeight = videoShortSide;
        // greatest common divisor of the long and the short side ends up in tempHeight
        for (;;) {
            int k = tempWidth % tempHeight;
            if (k == 0) {
                break;
            }
            tempWidth = tempHeight;
            tempHeight = k;
        }
        // Reduced ratio, 16 and 9 for 2400x1350; since both sides were divided by their common
        // divisor, the two factors share no common factor.
        int maxFactor = videoLongSide / tempHeight;
        int minFactor = videoShortSide / tempHeight;
        int resultMinSize = minFactor;
        int resultMaxSize = maxFactor;
        Float prepare = Float.valueOf(videoShortSide * 1.0f);
        // The target becomes the smaller of the cap and the real short side: for 2400x1350 it
        // stays 1080, and for 1280x720 it drops to 720.
        if (prepare.intValue() <= tempMaxVideoLongSide) {
            tempMaxVideoLongSide = prepare.intValue();
        }
        // Stops at the first multiple reaching the target; for 2400x1350 that is 9x120 = 1080 and
        // 16x120 = 1920.
        while (resultMinSize < tempMaxVideoLongSide) {
            resultMinSize += minFactor;
            resultMaxSize += maxFactor;
        }
        // Both sides are k times coprime factors, so an odd side means k is odd, and one more step
        // makes both even. With a 9:7 ratio and a 1080 target the loop ends at 1395x1085, and this
        // step gives 1404x1092, which is above the cap.
        if (resultMaxSize % 2 != 0 || resultMinSize % 2 != 0) {
            resultMaxSize += maxFactor;
            resultMinSize += minFactor;
        }
        // The scaled size is kept only if it is no larger than the real short side; 1000x3, for
        // example, rounds up to 2000x6 and is dropped, so the original sides are passed on.
        if (resultMinSize <= videoShortSide) {
            videoShortSide = resultMinSize;
            videoLongSide = resultMaxSize;
        }
        OhLog.logInfo("AaSurfaceView", "setDisplayResolution dynamic, maxResult(videoLongSide):"
                + videoLongSide + " minResult(videoShortSide): " + videoShortSide
                + " maxFactor: " + maxFactor
                + " minFactor: " + minFactor
                + " videoRealWidth:" + width
                + " videoRealHeight:" + height);

        // The real size is stored only after the hook has run, so an override reading
        // getVideoRealWidth still sees the previous call's values.
        onResolutionSet(width, height, videoShortSide, videoLongSide);

        setVideoRealWidth(width);
        setVideoRealHeight(height);
    }

    /**
     * Empty by default; receives the unscaled width and height plus the computed sides, short side
     * first.
     */
    public void onResolutionSet(int realWidth, int realHeight, int videoShortSide, int videoLongSide) {
    }

    public ViewTreeObserver.OnGlobalLayoutListener getLayoutListener() {
        return this.layoutListener;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int getVideoRealHeight() {
        return this.videoRealHeight;
    }

    public int getVideoRealWidth() {
        return this.videoRealWidth;
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getWinHeight() {
        return this.winHeight;
    }

    public int getWinWidth() {
        return this.winWidth;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        OhLog.logInfo("AaSurfaceView", "onAttachedToWindow...");
    }

    protected void onDetachedFromWindow() {
        OhLog.logInfo("AaSurfaceView", "onDetachedFromWindow...");
        super.onDetachedFromWindow();
    }

    public void setLayoutListener(ViewTreeObserver.OnGlobalLayoutListener paramListener) {
        this.layoutListener = paramListener;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        // Shared through a static field, so the last instance to call this decides the value for
        // everyone.
        Utils.cachedVideoHeight = videoHeight;
    }

    public void setVideoRealHeight(int videoRealHeight) {
        this.videoRealHeight = videoRealHeight;
    }

    public void setVideoRealWidth(int videoRealWidth) {
        this.videoRealWidth = videoRealWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        // Mirrors setVideoHeight: the static copy on Utils is overwritten on every call.
        Utils.cachedVideoWidth = videoWidth;
    }

    public void setWinHeight(int winHeight) {
        this.winHeight = winHeight;
    }

    public void setWinWidth(int winWidth) {
        this.winWidth = winWidth;
    }
}

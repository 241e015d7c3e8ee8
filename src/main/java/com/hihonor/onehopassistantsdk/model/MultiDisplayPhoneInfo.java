/*
 * Process-wide singleton that holds a display mode, an enabled flag and three ResolutionParam
 * slots. updateResolutionParams fills one slot by stepping the real video size through
 * aspect-preserving multiples until the shorter side reaches the window's shorter side, capped at
 * 1080, and then evening out both sides. Slot 2 reads slot 1's height, so slot 1 should be updated
 * first.
 */
package com.hihonor.onehopassistantsdk.model;

import com.hihonor.onehopassistantsdk.OhLog;

/**
 * the class of MultiDisplayPhoneInfo
 *
 */
public class MultiDisplayPhoneInfo {
    /**
     * logTag
     */
    public static final String logTag = MultiDisplayPhoneInfo.class.getSimpleName();

    /**
     * Exactly three slots exist, so updateResolutionParams only accepts an index from 0 to 2.
     */
    private final ResolutionParam[] resolutionParams = new ResolutionParam[3];
    private int displayMode;
    private int enabled;
    public int getDisplayMode() {
        return displayMode;
    }
    public ResolutionParam[] getResolutionParams() {
        return resolutionParams;
    }
    public boolean isEnabled() {
        return enabled != 0;
    }

    /**
     * update Resolution Params
     *
     * @param index index
     * @param winWidth winWidth
     * @param winHeight winHeight
     * @param videoRealWidth videoRealWidth
     * @param videoRealHeight videoRealHeight
     */
    public void updateResolutionParams(int index, int winWidth, int winHeight, int videoRealWidth, int videoRealHeight) {
        int winLength = (winWidth < winHeight) ? winWidth : winHeight;
        winLength = (winLength < 1080) ? winLength : 1080;
        int maxWidth = (videoRealWidth > videoRealHeight) ? videoRealWidth : videoRealHeight;
        int minWidth = (videoRealWidth > videoRealHeight) ? videoRealHeight : videoRealWidth;

        // greatest common divisor of both sides
        int value1 = maxWidth;
        int value2 = minWidth;
        int temp = 0;
        // Euclid's algorithm; value2 ends as the GCD. For example, 2560 and 1600 go through the
        // remainders 960, 640 and 320, giving 320. A zero video side makes the modulo throw
        // ArithmeticException.
        while ((temp = value1 % value2) != 0) {
            value1 = value2;
            value2 = temp;
        }
        // smallest whole-number steps that keep the aspect ratio
        int maxStep = maxWidth / value2;
        int minStep = minWidth / value2;
        int minValue = (Float.valueOf(1.0f * minWidth)).intValue();
        winLength = (minValue <= winLength) ? minValue : winLength;

        int maxLength = maxStep;
        int minLength = minStep;
        // Grows both sides one step at a time until the short side reaches winLength. For example,
        // steps 8:5 with a limit of 1080 stop at 1728x1080.
        while (minLength < winLength) {
            minLength += minStep;
            maxLength += maxStep;
        }
        // One extra step is added when either side is odd, so the result can overshoot the window
        // limit.
        if (maxLength % 2 != 0 || minLength % 2 != 0) {
            maxLength += maxStep;
            minLength += minStep;
        }

        // The scaled size is used only when it does not exceed the real short side; otherwise the
        // real dimensions are kept.
        if (minLength <= minWidth) {
            minWidth = minLength;
            maxWidth = maxLength;
        }
        // Puts the long side back on the axis that was longer in the real video.
        if (videoRealWidth > videoRealHeight) {
            resolutionParams[index].setVideoWidth(maxWidth);
            resolutionParams[index].setVideoHeight(minWidth);
        } else {
            resolutionParams[index].setVideoWidth(minWidth);
            resolutionParams[index].setVideoHeight(maxWidth);
        }

        // Slot 2 follows slot 1's height when it differs, and the width is derived from the real
        // ratio with integer division. For example, height 1080 and real 2560x1600 give
        // 1080*2560/1600 = 1728.
        if (index == 2 && (resolutionParams[1].getVideoHeight() != maxWidth)) {
            resolutionParams[index].setVideoHeight(resolutionParams[1].getVideoHeight());
            resolutionParams[index].setVideoWidth(resolutionParams[1].getVideoHeight() * videoRealWidth / videoRealHeight);
        }

        resolutionParams[index].setVideoRealWidth(videoRealWidth);
        resolutionParams[index].setVideoRealHeight(videoRealHeight);
        resolutionParams[index].setWinWidth(winWidth);
        resolutionParams[index].setWinHeight(winHeight);
        OhLog.logDebug(logTag, "resolutioParams[" + index + "]:" + resolutionParams[index].toString());
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * a static method to get a instance of MultiDisplayPhoneInfo
     *
     * @return Return MultiDisplayPhoneInfo
     */
    public static MultiDisplayPhoneInfo getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Creates all three slots up front so that updateResolutionParams can write to any of them
     * without a null check.
     */
    private MultiDisplayPhoneInfo() {
        for (int i = 0; i < 3; i++) {
            resolutionParams[i] = new ResolutionParam();
        }
        enabled = 0;
        displayMode = 0;
    }

    /**
     * the Singleton pattern
     */
    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class on the first getInstance call, which creates the
         * instance lazily and once.
         */
        private static final MultiDisplayPhoneInfo instance = new MultiDisplayPhoneInfo();
    }
}

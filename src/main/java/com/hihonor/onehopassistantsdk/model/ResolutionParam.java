/*
 * Mutable holder for one resolution slot: the negotiated video size, the real video size and the
 * window size. Only the video size has getters. The real and window sizes are written through
 * setters and show up only in toString, which MultiDisplayPhoneInfo logs after each update.
 */
package com.hihonor.onehopassistantsdk.model;

/**
 * ResolutionParam Class
 *
 */
public class ResolutionParam {
    /**
     * Every field stays 0 until MultiDisplayPhoneInfo.updateResolutionParams sets it.
     */
    private int videoHeight;
    private int videoWidth;
    private int videoRealHeight;
    private int videoRealWidth;
    private int winWidth;
    private int winHeight;
    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoRealHeight(int videoRealHeight) {
        this.videoRealHeight = videoRealHeight;
    }

    public void setVideoRealWidth(int videoRealWidth) {
        this.videoRealWidth = videoRealWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setWinHeight(int winHeight) {
        this.winHeight = winHeight;
    }

    public void setWinWidth(int winWidth) {
        this.winWidth = winWidth;
    }

    @Override
    public String toString() {
        return "ResolutionParam{" + "videoWidth=" + videoWidth + ", videoHeight=" + videoHeight + ", winWidth="
            + winWidth + ", winHeight=" + winHeight + ", videoRealWidth=" + videoRealWidth + ", videoRealHeight="
            + videoRealHeight + '}';
    }
}

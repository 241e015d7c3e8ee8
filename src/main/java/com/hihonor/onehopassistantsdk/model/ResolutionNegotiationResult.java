package com.hihonor.onehopassistantsdk.model;

/**
 * ResolutionNegotiationResult Class
 *
 */
public class ResolutionNegotiationResult {
    /**
     * Plain holder for negotiated video sizes of the full, main and sub screens.
     */
    private int fullScreenVideoHeight;
    private int fullScreenVideoWidth;
    private int mainScreenVideoHeight;
    private int mainScreenVideoWidth;
    private int subScreenVideoHeight;
    private int subScreenVideoWidth;

    /**
     * Get Full Screen Video Height
     *
     * @return the value of fullScreenVideoHeight
     */
    public int getFullScreenVideoHeight() {
        return fullScreenVideoHeight;
    }

    /**
     * Get Full Screen Video Width
     *
     * @return the value of fullScreenVideoWidth
     */
    public int getFullScreenVideoWidth() {
        return fullScreenVideoWidth;
    }

    /**
     * Get Main Screen Video Height
     *
     * @return the value of mainScreenVideoHeight
     */
    public int getMainScreenVideoHeight() {
        return mainScreenVideoHeight;
    }

    /**
     * Get Main Screen Video Width
     *
     * @return the value of mainScreenVideoWidth
     */
    public int getMainScreenVideoWidth() {
        return mainScreenVideoWidth;
    }

    /**
     * Get Sub Screen Video Height
     *
     * @return the value of subScreenVideoHeight
     */
    public int getSubScreenVideoHeight() {
        return subScreenVideoHeight;
    }

    /**
     * Get Sub Screen Video Width
     *
     * @return the value of subScreenVideoWidth
     */
    public int getSubScreenVideoWidth() {
        return subScreenVideoWidth;
    }

    /**
     * Set Full Screen VideoHeight
     *
     * @param fullScreenVideoHeight the value of fullScreenVideoHeight
     */
    public void setFullScreenVideoHeight(int fullScreenVideoHeight) {
        this.fullScreenVideoHeight = fullScreenVideoHeight;
    }

    /**
     * Set Full Screen VideoWidth
     *
     * @param fullScreenVideoWidth the value of fullScreenVideoWidth
     */
    public void setFullScreenVideoWidth(int fullScreenVideoWidth) {
        this.fullScreenVideoWidth = fullScreenVideoWidth;
    }

    /**
     * Set Main Screen VideoHeight
     *
     * @param mainScreenVideoHeight the value of mainScreenVideoHeight
     */
    public void setMainScreenVideoHeight(int mainScreenVideoHeight) {
        this.mainScreenVideoHeight = mainScreenVideoHeight;
    }

    /**
     * Set Main Screen VideoWidth
     *
     * @param mainScreenVideoWidth the value of mainScreenVideoWidth
     */
    public void setMainScreenVideoWidth(int mainScreenVideoWidth) {
        this.mainScreenVideoWidth = mainScreenVideoWidth;
    }

    /**
     * Set Sub Screen VideoHeight
     *
     * @param subScreenVideoHeight the value of subScreenVideoHeight
     */
    public void setSubScreenVideoHeight(int subScreenVideoHeight) {
        this.subScreenVideoHeight = subScreenVideoHeight;
    }

    /**
     * Set Sub Screen VideoWidth
     *
     * @param subScreenVideoWidth the value of subScreenVideoWidth
     */
    public void setSubScreenVideoWidth(int subScreenVideoWidth) {
        this.subScreenVideoWidth = subScreenVideoWidth;
    }
}

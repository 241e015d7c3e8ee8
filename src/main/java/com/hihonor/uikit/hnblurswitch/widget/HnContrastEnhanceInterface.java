package com.hihonor.uikit.hnblurswitch.widget;

/**
 * HnContrastEnhanceInterface provides contrast enhance listener.
 */
public interface HnContrastEnhanceInterface {

    /**
     * Notify the contrast enhance state change.
     *
     * @param isEnable true, enable contrast enhance, false disable contrast enhance
     */
    void onContrastEnhanceChanged(boolean isEnable);
}

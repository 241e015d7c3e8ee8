package com.hihonor.uikit.hwwidgetsafeinsets.widget;

/**
 * Applies the new interface of the drawable background.
 * This interface is used by drawables whose background
 * varies with changes in the View's padding.
 *
 */
public interface IHnSafeInsetsApplicable {
    /**
     * Set safe insets offsets for drawing the background when padding is changed.
     *
     * @param startOffset safe insets start offset [- L]
     * @param endOffset safe insets end offset [+ R]
     */
    void setSafeInsetOffsets(int startOffset, int endOffset);
}

package com.hihonor.dmsdpsdk.partialrefresh.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Refresh processor. Determines how the window handles the refresh frames.
 */
public interface RefreshProcessor {
    /**
     * Clear all frames.
     */
    void clear();

    /**
     * Draw bitmap on window
     * @param bitmap bitmap to be draw
     * @param rect rect to be drawn
     */
    void drawBitmap(Bitmap bitmap, Rect rect);

    /**
     * Invalidate drawn area
     * @param rect rect has been drawn
     */
    void invalidate(Rect rect);

    /**
     * Get the window height for draw.
     */
    int getWindowHeight();

    /**
     * Get the window width for draw.
     */
    int getWindowWidth();
}

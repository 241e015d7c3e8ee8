/*
 * Stand-in for the DMSDP SDK's bitmap pool of the partial-refresh decoder (outside code): a
 * released rect bitmap is recycled.
 */
package com.hihonor.dmsdpsdk.partialrefresh.decoder;

import android.graphics.Bitmap;

public final class BitmapCache {
    private BitmapCache() {
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

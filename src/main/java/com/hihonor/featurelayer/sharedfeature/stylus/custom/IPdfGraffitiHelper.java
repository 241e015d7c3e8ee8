/*
 * Declares one call that builds a Bitmap from a document page and a stroke bitmap.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface IPdfGraffitiHelper {

    Bitmap getBitmap(int docIndex, int pageIndex, String filePath, RectF tarRect, Bitmap mPenStrokesBmp);
}

/*
 * Lazily created singleton whose getBitmap forwards every argument unchanged to a single static
 * PdfGraffitiHelperImpl, which is built when this class loads.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.hihonor.penkit.impl.adapter.PdfGraffitiHelperImpl;

public class PdfGraffitiHelper {
    private static final IPdfGraffitiHelper pdfGraffitiHelper = new PdfGraffitiHelperImpl();
    private static volatile PdfGraffitiHelper uniqueInstance;

    public static PdfGraffitiHelper getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (uniqueInstance == null) {
            synchronized (PdfGraffitiHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new PdfGraffitiHelper();
                }
            }
        }
        return uniqueInstance;
    }
    public Bitmap getBitmap(int docIndex, int pageIndex, String filePath, RectF tarRect, Bitmap mPenStrokesBmp) {
        return pdfGraffitiHelper.getBitmap(docIndex,pageIndex,filePath,tarRect,mPenStrokesBmp);
    }
}

// Stand-in for the pen kit's PDF graffiti helper: renders a page of a PDF file into the target
// size with Android's PdfRenderer and draws the pen strokes bitmap over it.
package com.hihonor.penkit.impl.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPdfGraffitiHelper;

import java.io.File;
import java.io.IOException;

public class PdfGraffitiHelperImpl implements IPdfGraffitiHelper {
    private static final String TAG = "PdfGraffitiHelperImpl";

    @Override
    public Bitmap getBitmap(int docIndex, int pageIndex, String filePath, RectF tarRect, Bitmap penStrokesBmp) {
        if (filePath == null || tarRect == null || tarRect.width() <= 0 || tarRect.height() <= 0) {
            return null;
        }
        int width = Math.round(tarRect.width());
        int height = Math.round(tarRect.height());
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(filePath),
                ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            if (pageIndex < 0 || pageIndex >= renderer.getPageCount()) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            try (PdfRenderer.Page page = renderer.openPage(pageIndex)) {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
            if (penStrokesBmp != null) {
                new Canvas(bitmap).drawBitmap(penStrokesBmp, null, new Rect(0, 0, width, height), null);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "render pdf page failed: " + e.getMessage());
            return null;
        }
    }
}

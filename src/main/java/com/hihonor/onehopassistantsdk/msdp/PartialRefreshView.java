/*
 * Serves as the dmsdp refresh processor, backed by an offscreen bitmap: drawBitmap paints received
 * regions into that bitmap through canvas, and invalidate schedules a redraw of the dirty area.
 * Video and window sizes must be set through the setters before initRenderer. initRenderer creates
 * the bitmap at video size and carries over the previous bitmap's contents.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.dmsdpsdk.partialrefresh.processor.RefreshProcessor;
import com.hihonor.onehopassistantsdk.OhLog;

public class PartialRefreshView extends View implements RefreshProcessor {
    private static final String TAG = PartialRefreshView.class.getSimpleName();

    /**
     * Offscreen ARGB_8888 buffer at video size, replaced on each initRenderer call.
     */
    protected Bitmap bitmap;

    protected Canvas canvas;

    protected Paint paint;

    /**
     * Covers the window size and is the area the old bitmap is scaled into when the buffer is
     * rebuilt.
     */
    protected Rect clipRect;

    private int videoHeight;

    private int videoWidth;

    private int windowWidth;

    private int windowHeight;

    /**
     * Constructor
     *
     * @param context context
     * @param attrs   attrs
     */
    public PartialRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidate(Rect dirty) {
        // postInvalidate is used so the call works from a non-UI thread.
        this.postInvalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect dirty) {
        // With a null source rect the whole incoming bitmap is scaled into dirty on the offscreen
        // canvas, which exists only after initRenderer.
        canvas.drawBitmap(bitmap, null, dirty, null);
    }

    /**
     * refresh clipRect info & init paint & init bitmap & init canvas.
     */
    public void initRenderer() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        clipRect = new Rect(0, 0, windowWidth, windowHeight);
        OhLog.logInfo(TAG, "PartialRefreshView-init. windowW:" + windowWidth + ", windowH:"
                + windowHeight + ", videoW:" + videoWidth + ", videoH:" + videoHeight);

        // The old bitmap is kept so its content can be drawn, scaled to clipRect, into the new
        // buffer instead of the buffer starting blank.
        Bitmap oldBitmap = bitmap;
        bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        if (oldBitmap != null) {
            this.canvas.drawBitmap(oldBitmap, null, clipRect, null);
        }
        OhLog.logInfo(TAG, "after createBitMap, bitMapW:" + bitmap.getWidth()
                + ", bitMapH:" + bitmap.getHeight());
    }

    @Override
    public void clear() {
        if (canvas != null) {
            // CLEAR mode wipes the buffer to fully transparent, and the view is invalidated even
            // when no canvas exists yet.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        postInvalidate();
    }

    @Override
    public int getWindowHeight() {
        return windowHeight;
    }

    @Override
    public int getWindowWidth() {
        return windowWidth;
    }

    public void setVideoHeight(int vh) {
        videoHeight = vh;
    }

    public void setVideoWidth(int vw) {
        videoWidth = vw;
    }

    public void setWindowHeight(int wh) {
        windowHeight = wh;
    }

    public void setWindowWidth(int ww) {
        windowWidth = ww;
    }
}

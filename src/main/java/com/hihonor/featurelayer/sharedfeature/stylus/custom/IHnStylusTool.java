/*
 * Declares every operation a stroke engine must offer. These cover drawing onto a Canvas, pen
 * width, colour and type, down, move and up input, erasing, undo and redo, and import and export
 * of strokes as StrokePath lists. It also covers content bounds, thumbnails and tracking whether
 * the note changed. The interface fixes no order of calls.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

/**
 * Stroke engine behind HnStylusTool: every call of the facade is forwarded here.
 */
public interface IHnStylusTool {
    void drawStroke(Canvas canvas);

    void setPenWidth(float penWidth);

    void setPenViewListener(IHnStylusToolListener listener);

    void loadPathInfo(List<StrokePath> listStrokePath);

    void redo();

    void resetChangedState();

    void undo();

    List<StrokePath> getAllStroke();

    Rect getContentRange();

    void getThumbnail(Bitmap thumbnailBitmap, RectF pageClipRect);

    void init(Context context, int rawX, int rawY);

    void initViewImpl(Context context);

    boolean isNoteChanged();

    boolean isNoteEmpty();

    void onCancel(float rawX, float rawY);

    void onDown(float x, float y, float rawU);

    /**
     * Overload that is fed the full MotionEvent plus the gesture's down point, unlike the
     * coordinate-only overload below.
     */
    void onMove(boolean isWacom, MotionEvent event, float downX, float downY, float rawU);

    void onMove(float rawX, float rawY, float rawU);

    void onSizeChanged(int w, int h, int oldW, int oldH);

    void onUp(float rawX, float rawY);

    boolean eraseAll();

    void eraseDown(float x, float y, float u);

    void eraseMove(float x, float y, float u);

    void eraseUp(float x, float y, float u);

    void setActionMode(int mode);

    void setPenColor(int penColor);

    void setPenType(int type);

    void setMaxPages(int widthMax, int heightMax);
}

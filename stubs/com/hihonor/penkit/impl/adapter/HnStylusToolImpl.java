// Stand-in for the pen kit's stroke engine: keeps the strokes drawn with the pen as StrokePaths,
// draws them as smooth lines in their pen colour and width, erases whole strokes under the eraser,
// and undoes and redoes each change.
package com.hihonor.penkit.impl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IHnStylusTool;
import com.hihonor.featurelayer.sharedfeature.stylus.custom.IHnStylusToolListener;
import com.hihonor.featurelayer.sharedfeature.stylus.custom.StrokePath;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public class HnStylusToolImpl implements IHnStylusTool {
    private final List<StrokePath> strokes = new ArrayList<>();

    private final Deque<Change> undoStack = new ArrayDeque<>();

    private final Deque<Change> redoStack = new ArrayDeque<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private StrokePath current;

    private Change currentErase;

    private IHnStylusToolListener listener;

    private Context context;

    private int penColor = 0xFF000000;

    private int penType;

    private float penWidth = 4f;

    private int actionMode = 1;

    private int width;

    private int height;

    private int maxWidth;

    private int maxHeight;

    private boolean changed;

    public HnStylusToolImpl() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** One undoable change: strokes added and strokes removed. */
    private static final class Change {
        final List<StrokePath> added = new ArrayList<>();

        final List<StrokePath> removed = new ArrayList<>();
    }

    private static PointerCoords point(float x, float y, float pressure) {
        PointerCoords coords = new PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        return coords;
    }

    private static List<PointerCoords> points(StrokePath stroke) {
        List<PointerCoords> all = new ArrayList<>();
        if (stroke.getDownPoint() != null) {
            all.add(stroke.getDownPoint());
        }
        if (stroke.getMovePoints() != null) {
            all.addAll(stroke.getMovePoints());
        }
        if (stroke.getUpPoint() != null) {
            all.add(stroke.getUpPoint());
        }
        return all;
    }

    /**
     * The stroke as a path through the midpoints of its points, so it runs smoothly between samples.
     */
    public static Path toPath(StrokePath stroke) {
        Path path = new Path();
        List<PointerCoords> all = points(stroke);
        if (all.isEmpty()) {
            return path;
        }
        PointerCoords first = all.get(0);
        path.moveTo(first.x, first.y);
        if (all.size() == 1) {
            path.lineTo(first.x + 0.1f, first.y);
            return path;
        }
        for (int i = 1; i < all.size() - 1; i++) {
            PointerCoords p = all.get(i);
            PointerCoords next = all.get(i + 1);
            path.quadTo(p.x, p.y, (p.x + next.x) / 2f, (p.y + next.y) / 2f);
        }
        PointerCoords last = all.get(all.size() - 1);
        path.lineTo(last.x, last.y);
        return path;
    }

    private static RectF bounds(StrokePath stroke) {
        RectF rect = new RectF();
        toPath(stroke).computeBounds(rect, true);
        float half = stroke.getPenWidth() / 2f;
        rect.inset(-half, -half);
        return rect;
    }

    private void commit(Change change) {
        if (change.added.isEmpty() && change.removed.isEmpty()) {
            return;
        }
        undoStack.push(change);
        redoStack.clear();
        changed = true;
    }

    @Override
    public void drawStroke(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        for (StrokePath stroke : strokes) {
            drawOne(canvas, stroke);
        }
        if (current != null) {
            drawOne(canvas, current);
        }
    }

    private void drawOne(Canvas canvas, StrokePath stroke) {
        paint.setColor(stroke.getPenColor());
        paint.setStrokeWidth(stroke.getPenWidth());
        canvas.drawPath(toPath(stroke), paint);
    }

    @Override
    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    @Override
    public void setPenViewListener(IHnStylusToolListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadPathInfo(List<StrokePath> listStrokePath) {
        strokes.clear();
        strokes.addAll(listStrokePath);
        undoStack.clear();
        redoStack.clear();
        current = null;
        changed = false;
    }

    @Override
    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        Change change = redoStack.pop();
        strokes.removeAll(change.removed);
        strokes.addAll(change.added);
        undoStack.push(change);
        changed = true;
    }

    @Override
    public void resetChangedState() {
        changed = false;
    }

    @Override
    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        Change change = undoStack.pop();
        strokes.removeAll(change.added);
        strokes.addAll(change.removed);
        redoStack.push(change);
        changed = true;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    @Override
    public List<StrokePath> getAllStroke() {
        return Collections.unmodifiableList(new ArrayList<>(strokes));
    }

    @Override
    public Rect getContentRange() {
        RectF all = new RectF();
        for (StrokePath stroke : strokes) {
            all.union(bounds(stroke));
        }
        Rect rect = new Rect();
        all.roundOut(rect);
        return rect;
    }

    @Override
    public void getThumbnail(Bitmap thumbnailBitmap, RectF pageClipRect) {
        if (thumbnailBitmap == null || pageClipRect == null || pageClipRect.isEmpty()) {
            return;
        }
        Canvas canvas = new Canvas(thumbnailBitmap);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(pageClipRect, new RectF(0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight()),
            Matrix.ScaleToFit.FILL);
        canvas.concat(matrix);
        canvas.clipRect(pageClipRect);
        drawStroke(canvas);
    }

    @Override
    public void init(Context context, int rawX, int rawY) {
        this.context = context;
        this.width = rawX;
        this.height = rawY;
    }

    @Override
    public void initViewImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNoteChanged() {
        return changed;
    }

    @Override
    public boolean isNoteEmpty() {
        return strokes.isEmpty();
    }

    @Override
    public void onCancel(float rawX, float rawY) {
        current = null;
    }

    @Override
    public void onDown(float x, float y, float rawU) {
        current = new StrokePath();
        current.setPenColor(penColor);
        current.setPenType(penType);
        current.setPenWidth(penWidth);
        current.setDownPoint(point(x, y, rawU));
        current.setMovePoints(new ArrayList<PointerCoords>());
    }

    @Override
    public void onMove(boolean isWacom, MotionEvent event, float downX, float downY, float rawU) {
        if (current == null || event == null) {
            return;
        }
        for (int i = 0; i < event.getHistorySize(); i++) {
            current.getMovePoints().add(point(event.getHistoricalX(i), event.getHistoricalY(i),
                event.getHistoricalPressure(i)));
        }
        current.getMovePoints().add(point(event.getX(), event.getY(), rawU));
    }

    @Override
    public void onMove(float rawX, float rawY, float rawU) {
        if (current != null) {
            current.getMovePoints().add(point(rawX, rawY, rawU));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        width = w;
        height = h;
    }

    @Override
    public void onUp(float rawX, float rawY) {
        if (current == null) {
            return;
        }
        current.setUpPoint(point(rawX, rawY, 0f));
        StrokePath done = current;
        current = null;
        strokes.add(done);
        Change change = new Change();
        change.added.add(done);
        commit(change);
    }

    /**
     * Bounds of the stroke last drawn or being drawn, for redrawing only that area.
     */
    public RectF getLastStrokeBounds() {
        if (current != null) {
            return bounds(current);
        }
        return strokes.isEmpty() ? new RectF() : bounds(strokes.get(strokes.size() - 1));
    }

    @Override
    public boolean eraseAll() {
        if (strokes.isEmpty()) {
            return false;
        }
        Change change = new Change();
        change.removed.addAll(strokes);
        strokes.clear();
        commit(change);
        return true;
    }

    @Override
    public void eraseDown(float x, float y, float u) {
        currentErase = new Change();
        eraseMove(x, y, u);
    }

    @Override
    public void eraseMove(float x, float y, float u) {
        if (currentErase == null) {
            return;
        }
        float radius = Math.max(u, penWidth / 2f);
        RectF eraser = new RectF(x - radius, y - radius, x + radius, y + radius);
        for (StrokePath stroke : new ArrayList<>(strokes)) {
            for (PointerCoords p : points(stroke)) {
                if (eraser.contains(p.x, p.y)) {
                    strokes.remove(stroke);
                    currentErase.removed.add(stroke);
                    break;
                }
            }
        }
    }

    @Override
    public void eraseUp(float x, float y, float u) {
        eraseMove(x, y, u);
        if (currentErase != null) {
            commit(currentErase);
        }
        currentErase = null;
    }

    @Override
    public void setActionMode(int mode) {
        actionMode = mode;
    }

    @Override
    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getPenColor() {
        return penColor;
    }

    @Override
    public void setPenType(int type) {
        penType = type;
    }

    @Override
    public void setMaxPages(int widthMax, int heightMax) {
        maxWidth = widthMax;
        maxHeight = heightMax;
    }

    public Rect getPagesMaxRange() {
        return new Rect(0, 0, Math.max(maxWidth, width), Math.max(maxHeight, height));
    }
}

// Stand-in for the pen kit's stylus view backend. Pen input becomes strokes in a stroke engine
// (HnStylusToolImpl), drawn on the view in the pen's colour and width; the eraser removes strokes;
// notes are saved to and loaded from a small binary form of their strokes. Audio marks, selection,
// colour wheel and grid are the maker's engine features: their settings are only kept.
package com.hihonor.penkit.impl.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPageAdapterListener;
import com.hihonor.featurelayer.sharedfeature.stylus.custom.StrokePath;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnAudioListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionChangeListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionData;
import com.hihonor.featurelayer.sharedfeature.stylus.view.HnGlobalEngineListener;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IHnPenViewListener;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IHnStylusView;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColor;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColorWheel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HnStylusViewImpl implements IHnStylusView {
    private static final int NOTE_MAGIC = 0x484E5354;

    private static final int INIT_OK = 0;

    private final HnStylusToolImpl engine = new HnStylusToolImpl();

    private Context context;

    private IHnPenViewListener penViewListener;

    private int toolAction = ACTION_HANDWRITING;

    private int bgColor;

    private int penColor = 0xFF000000;

    private int penAlpha = 255;

    private float penWidth = 4f;

    private Bitmap background;

    private final Rect visibleRange = new Rect();

    private int eraserRatio = 1;

    public HnStylusViewImpl() {
    }

    private void notifyRefresh(RectF dirty) {
        if (penViewListener != null) {
            penViewListener.onRefreshWindow(dirty);
        }
    }

    private void notifyRefreshAll() {
        if (penViewListener != null) {
            penViewListener.onRefreshWindow();
        }
    }

    private void applyPenColor() {
        engine.setPenColor((penColor & 0x00FFFFFF) | (((penColor >>> 24) * penAlpha / 255) << 24));
    }

    @Override
    public void setToolAction(int action) {
        toolAction = action;
        engine.setActionMode(action);
    }

    @Override
    public int getToolAction() {
        return toolAction;
    }

    @Override
    public void setComposeParam(boolean on, int magnitude, int angle) {
    }

    @Override
    public void setPredictEnable(boolean on) {
    }

    @Override
    public void setColorWheelNeed(boolean colorWheelEnable) {
    }

    @Override
    public void setEngineFactory() {
    }

    @Override
    public int init(int w, int h) {
        visibleRange.set(0, 0, w, h);
        engine.init(context, w, h);
        if (penViewListener != null) {
            penViewListener.onEngineInit();
        }
        return INIT_OK;
    }

    @Override
    public void initViewImpl(Context context) {
        this.context = context;
        engine.initViewImpl(context);
    }

    @Override
    public void destroyEngine() {
        engine.loadPathInfo(new ArrayList<StrokePath>());
    }

    @Override
    public void setBgColor(int color) {
        bgColor = color;
        notifyRefreshAll();
    }

    @Override
    public void setPenColor(int type) {
        penColor = type;
        applyPenColor();
    }

    @Override
    public void setPenColorIndex(int index) {
    }

    @Override
    public void setPenColorByWheel(int colorEx) {
        setPenColor(colorEx);
    }

    @Override
    public void setPenColorWheelInterface(IPenColorWheel colorWheel) {
    }

    @Override
    public void setPenAlpha(int alpha) {
        penAlpha = Math.max(0, Math.min(255, alpha));
        applyPenColor();
    }

    @Override
    public void setPenWidth(float width) {
        penWidth = width;
        engine.setPenWidth(width);
    }

    @Override
    public void setPenType(int type) {
        engine.setPenType(type);
    }

    @Override
    public float getEntFileSize() {
        return saveBlob().length / 1024f;
    }

    @Override
    public void resetChangedState() {
        engine.resetChangedState();
    }

    @Override
    public boolean isNoteChanged() {
        return engine.isNoteChanged();
    }

    @Override
    public boolean isNoteEmpty() {
        return engine.isNoteEmpty();
    }

    @Override
    public void enableColorWheel(boolean value) {
    }

    @Override
    public void notifyRefreshVisiableSize() {
        notifyRefreshAll();
    }

    @Override
    public void notifyVisibleSizeChanged(int right, int bottom, int oldRight, int oldBottom) {
        visibleRange.right = visibleRange.left + right;
        visibleRange.bottom = visibleRange.top + bottom;
    }

    @Override
    public void notifyScrollChanged(int left, int top, int oldLeft, int oldTop) {
        visibleRange.offsetTo(left, top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, View thisView) {
        if (toolAction == ACTION_NONE || toolAction == ACTION_SELECTION) {
            return false;
        }
        boolean isErase = toolAction == ACTION_ERASE || toolAction == ACTION_SOFTERASE;
        float x = event.getX();
        float y = event.getY();
        float eraserRadius = penWidth * eraserRatio;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isErase) {
                    engine.eraseDown(x, y, eraserRadius);
                } else {
                    engine.onDown(x, y, event.getPressure());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isErase) {
                    engine.eraseMove(x, y, eraserRadius);
                } else {
                    engine.onMove(false, event, x, y, event.getPressure());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isErase) {
                    engine.eraseUp(x, y, eraserRadius);
                } else {
                    engine.onUp(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                engine.onCancel(x, y);
                break;
            default:
                return true;
        }
        if (isErase) {
            notifyRefreshAll();
        } else {
            notifyRefresh(engine.getLastStrokeBounds());
        }
        if (thisView != null) {
            thisView.invalidate();
        }
        return true;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event, View thisView) {
    }

    @Override
    public void setAudioListener(IHnAudioListener listener) {
    }

    @Override
    public void setPenViewListener(IHnPenViewListener listener) {
        penViewListener = listener;
    }

    @Override
    public void setAudioInfo(long[] newMarkIndex, int size) {
    }

    @Override
    public void setAudioPause(boolean audioPause, long index) {
    }

    @Override
    public void setAudioProgressTime(long time) {
    }

    @Override
    public void setAudioTouchSize(Point size) {
    }

    @Override
    public long audioClick(float x, float y) {
        return 0;
    }

    @Override
    public void getThumbnail(Bitmap pathPng, RectF rect) {
        engine.getThumbnail(pathPng, rect);
    }

    @Override
    public void loadPathInfo(String startPath, String addressPath) {
        load(startPath);
    }

    @Override
    public boolean savePathInfoToEnt(String path) {
        return save(path);
    }

    @Override
    public void setPenColorGetter(IPenColor icon) {
    }

    @Override
    public void setPenEngineType(int penViewType) {
    }

    @Override
    public boolean load() {
        if (penViewListener != null) {
            penViewListener.onLoaded();
        }
        return true;
    }

    @Override
    public boolean load(String path) {
        try {
            return loadBlob(Files.readAllBytes(new File(path).toPath())) && load();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean loadBlob(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (in.readInt() != NOTE_MAGIC) {
                return false;
            }
            int count = in.readInt();
            List<StrokePath> strokes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                StrokePath stroke = new StrokePath();
                stroke.setPenColor(in.readInt());
                stroke.setPenType(in.readInt());
                stroke.setPenWidth(in.readFloat());
                int points = in.readInt();
                List<PointerCoords> moves = new ArrayList<>();
                for (int j = 0; j < points; j++) {
                    PointerCoords coords = new PointerCoords();
                    coords.x = in.readFloat();
                    coords.y = in.readFloat();
                    coords.pressure = in.readFloat();
                    if (j == 0) {
                        stroke.setDownPoint(coords);
                    } else if (j == points - 1) {
                        stroke.setUpPoint(coords);
                    } else {
                        moves.add(coords);
                    }
                }
                stroke.setMovePoints(moves);
                strokes.add(stroke);
            }
            engine.loadPathInfo(strokes);
            notifyRefreshAll();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean restoreEnt(String path) {
        return load(path);
    }

    @Override
    public boolean save(String path) {
        try {
            Files.write(new File(path).toPath(), saveBlob());
            engine.resetChangedState();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public byte[] saveBlob() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            List<StrokePath> strokes = engine.getAllStroke();
            out.writeInt(NOTE_MAGIC);
            out.writeInt(strokes.size());
            for (StrokePath stroke : strokes) {
                out.writeInt(stroke.getPenColor());
                out.writeInt(stroke.getPenType());
                out.writeFloat(stroke.getPenWidth());
                List<PointerCoords> all = new ArrayList<>();
                all.add(stroke.getDownPoint());
                all.addAll(stroke.getMovePoints());
                all.add(stroke.getUpPoint());
                out.writeInt(all.size());
                for (PointerCoords coords : all) {
                    out.writeFloat(coords.x);
                    out.writeFloat(coords.y);
                    out.writeFloat(coords.pressure);
                }
            }
        } catch (IOException e) {
            return new byte[0];
        }
        return bytes.toByteArray();
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bgColor != 0) {
            canvas.drawColor(bgColor);
        }
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        engine.drawStroke(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        visibleRange.set(visibleRange.left, visibleRange.top, visibleRange.left + w, visibleRange.top + h);
        engine.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
    }

    @Override
    public Path extractOutLine() {
        Path outline = new Path();
        for (StrokePath stroke : engine.getAllStroke()) {
            outline.addPath(HnStylusToolImpl.toPath(stroke));
        }
        return outline;
    }

    @Override
    public IHnSelection getSelection() {
        return null;
    }

    @Override
    public void setSelectionChangeListener(IHnSelectionChangeListener listener) {
    }

    @Override
    public void setSelectionData(IHnSelectionData selectionData) {
    }

    @Override
    public PointF getSelectBitmapSize() {
        return new PointF();
    }

    @Override
    public boolean getSelectBitmap(Bitmap selectBitmap) {
        return false;
    }

    @Override
    public void setSelectCurveContour(Path path) {
    }

    @Override
    public void clearAll() {
        if (engine.eraseAll()) {
            notifyRefreshAll();
        }
    }

    @Override
    public Rect getVisibleRange() {
        return new Rect(visibleRange);
    }

    @Override
    public Rect getPagesMaxRange() {
        return engine.getPagesMaxRange();
    }

    @Override
    public Rect getContentRange() {
        return engine.getContentRange();
    }

    @Override
    public boolean canUndo() {
        return engine.canUndo();
    }

    @Override
    public void undo() {
        engine.undo();
        notifyRefreshAll();
    }

    @Override
    public void redo() {
        engine.redo();
        notifyRefreshAll();
    }

    @Override
    public boolean canRedo() {
        return engine.canRedo();
    }

    @Override
    public void setPageAdapterListener(IPageAdapterListener listener) {
    }

    @Override
    public void setBackground(Bitmap background) {
        this.background = background;
        notifyRefreshAll();
    }

    @Override
    public void setGridLineVisible(boolean visible) {
    }

    @Override
    public void setGridLineColor(int color) {
    }

    @Override
    public void setGridLineWidth(float width) {
    }

    @Override
    public void setGridTextVisible(boolean showGridText) {
    }

    @Override
    public void setEraserRatio(int style) {
        eraserRatio = Math.max(1, style);
    }

    @Override
    public Bitmap getBitmap(int width, int height, RectF bounds, Bitmap bitmap) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap target = bitmap != null ? bitmap : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RectF area = bounds != null ? bounds : new RectF(engine.getContentRange());
        engine.getThumbnail(target, area);
        return target;
    }

    @Override
    public int getLoadPathType(String path) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(new File(path).toPath()))) {
            return in.readInt() == NOTE_MAGIC ? PATH_TYPE_ENT : PATH_TYPE_UNKNOWN;
        } catch (IOException | RuntimeException e) {
            return PATH_TYPE_UNKNOWN;
        }
    }

    @Override
    public void setGlobalEngineListener(HnGlobalEngineListener styleBlob) {
    }

    @Override
    public void setProcessByCaller(boolean penProcessByCaller) {
    }
}

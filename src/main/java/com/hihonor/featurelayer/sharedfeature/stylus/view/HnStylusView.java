/*
 * A transparent drawing View that passes touch input, drawing, lifecycle callbacks, document load
 * and save, pen, grid and audio settings, and undo and redo to a single IHnStylusView delegate, an
 * HnStylusViewImpl created in the constructor. Every public method first checks that the delegate
 * is not null. When it is null, the method returns a fallback instead of throwing: false, null, 0,
 * -1, an empty Rect or an empty array, often after logging an error. A few calls must also pass
 * Utils.checkFuntionValid or HnEngineFactory.checkLassoAvailable before they are forwarded. Setup
 * happens in two steps: the constructor runs the delegate's initViewImpl with the context, and
 * onAttachedToWindow later runs init with the view's current width and height.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPageAdapterListener;
import com.hihonor.featurelayer.sharedfeature.stylus.engine.HnEngineFactory;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnAudioListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionChangeListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionData;
import com.hihonor.featurelayer.sharedfeature.stylus.utils.Utils;
import com.hihonor.penkit.impl.adapter.HnStylusViewImpl;

public class HnStylusView extends View {
    /**
     * Tool action codes. A missing delegate makes getToolAction return 0, which is the same value
     * as ACTION_NONE.
     */
    private static final int ACTION_ERASE = 2;

    private static final int ACTION_HANDWRITING = 1;

    private static final int ACTION_NONE = 0;

    private static final int ACTION_SOFTERASE = 3;

    /**
     * Same value as the literal -1 that init and getLoadPathType return when the delegate is null.
     */
    private static final int ERROR_CODE = -1;

    private static final String HIHONOR_PENKIT_RUNTIME_PACKAGE_NAME =
            "com.hihonor.featurelayer.sharedfeature.stylus";

    private static final int NULL_SIZE = 0;

    /**
     * Every error log in this class uses this tag, which resolves to "StylusSdk-HnStylusView".
     */
    private static final String TAG = "StylusSdk-" + HnStylusView.class.getSimpleName();

    /**
     * The one object that receives almost every call. It is assigned only in the constructor, so a
     * null here stays null for the life of the view and each forwarding method falls back to its
     * default.
     */
    private IHnStylusView mHnStylusView;
    public HnStylusView(Context context) {
        this(context, null);
    }
    public HnStylusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Sets ARGB 0 as the background, which is fully transparent, so content behind the view shows
     * wherever the delegate draws nothing. Then it creates the delegate and lets it initialise
     * against the context. Size-dependent init waits for onAttachedToWindow.
     */
    public HnStylusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0);
        if (mHnStylusView == null) {
            mHnStylusView = new HnStylusViewImpl();
        }
        if (mHnStylusView == null) {
            Log.e(TAG, "HnStylusView created failed !");
        }
        initViewImpl(context);
    }

    /**
     * Passes the touch coordinates to the delegate and returns its long result. Returns 0, without
     * logging, when there is no delegate.
     */
    public long audioClick(float touchX, float touchY) {
        if (mHnStylusView != null) {
            return mHnStylusView.audioClick(touchX, touchY);
        }
        return 0;
    }

    public boolean canRedo() {
        if (mHnStylusView != null) {
            return mHnStylusView.canRedo();
        }
        Log.e(TAG, "HnStylusView canRedo error, mHnStylusView is null !");
        return false;
    }

    public boolean canUndo() {
        if (mHnStylusView != null) {
            return mHnStylusView.canUndo();
        }
        Log.e(TAG, "HnStylusView canUndo error, mHnStylusView is null !");
        return false;
    }

    public void clearAll() {
        if (mHnStylusView != null) {
            mHnStylusView.clearAll();
        } else {
            Log.e(TAG, "HnStylusView clearAll error, mHnStylusView is null !");
        }
    }

    public void destroyEngine() {
        if (mHnStylusView != null) {
            mHnStylusView.destroyEngine();
        }
    }

    /**
     * The delegate sees each event first, together with this view, and then the normal View
     * dispatch runs, which calls onTouchEvent below. Returning false when there is no delegate
     * means the view does not take the gesture, so Android stops sending it the rest of that
     * gesture.
     */
    @Override 
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mHnStylusView != null) {
            mHnStylusView.dispatchTouchEvent(event, this);
            return super.dispatchTouchEvent(event);
        }
        Log.e(TAG, "HnStylusView dispatchTouchEvent error, mHnStylusView is null !");
        return false;
    }

    public void enableColorWheel(boolean isColorWheel) {
        if (mHnStylusView != null) {
            mHnStylusView.enableColorWheel(isColorWheel);
        } else {
            Log.e(TAG, "HnStylusView enableColorWheel error, mHnStylusView is null !");
        }
    }

    /**
     * Returns null when there is no delegate, so callers must check for null before using the
     * Path.
     */
    public Path extractOutLine() {
        if (mHnStylusView != null) {
            return mHnStylusView.extractOutLine();
        }
        return null;
    }

    public Bitmap getBitmap(int maxWidth, int maxHeight, RectF selectRange, Bitmap targetBitmap) {
        if (mHnStylusView != null) {
            return mHnStylusView.getBitmap(maxWidth, maxHeight, selectRange, targetBitmap);
        }
        return null;
    }

    /**
     * Returns an empty Rect with all fields 0 instead of null, so callers can read its bounds
     * without a null check. The same holds for getPagesMaxRange and getVisibleRange.
     */
    public Rect getContentRange() {
        if (mHnStylusView != null) {
            return mHnStylusView.getContentRange();
        }
        Log.e(TAG, "HnStylusView getContentRange error, mHnStylusView is null !");
        return new Rect();
    }

    public float getEntFileSize() {
        if (mHnStylusView != null) {
            return mHnStylusView.getEntFileSize();
        }
        return 0.0f;
    }

    /**
     * Returns -1, the ERROR_CODE value, when there is no delegate. Otherwise it returns whatever
     * the delegate reports for the given path.
     */
    public int getLoadPathType(String str) {
        if (mHnStylusView != null) {
            String str2 = "getLoadPathType, path: " + str;
            return mHnStylusView.getLoadPathType(str);
        }
        return -1;
    }

    public Rect getPagesMaxRange() {
        if (mHnStylusView != null) {
            return mHnStylusView.getPagesMaxRange();
        }
        Log.e(TAG, "HnStylusView setGridTextVisible error, mHnStylusView is null !");
        return new Rect();
    }

    /**
     * Returns false, without logging, when there is no delegate; targetBitmap is then left
     * unchanged.
     */
    public boolean getSelectBitmap(Bitmap targetBitmap) {
        if (mHnStylusView != null) {
            String str = "getSelectBitmap, bitmap: " + targetBitmap;
            return mHnStylusView.getSelectBitmap(targetBitmap);
        }
        return false;
    }

    public PointF getSelectBitmapSize() {
        if (mHnStylusView != null) {
            return mHnStylusView.getSelectBitmapSize();
        }
        return null;
    }

    public IHnSelection getSelection() {
        if (mHnStylusView != null) {
            return mHnStylusView.getSelection();
        }
        Log.e(TAG, "HnStylusView getSelection error, mHnStylusView is null !");
        return null;
    }

    /**
     * Fills the caller's targetBitmap through the delegate. The method returns nothing, so the
     * only sign of a missing delegate is the log line.
     */
    public void getThumbnail(Bitmap targetBitmap, RectF selectRange) {
        if (mHnStylusView != null) {
            mHnStylusView.getThumbnail(targetBitmap, selectRange);
        } else {
            Log.e(TAG, "HnStylusView getThumbnail error, mHnStylusView is null !");
        }
    }

    public int getToolAction() {
        if (mHnStylusView != null) {
            return mHnStylusView.getToolAction();
        }
        Log.e(TAG, "HnStylusView getToolAction error, mHnStylusView is null !");
        return 0;
    }

    public Rect getVisibleRange() {
        if (mHnStylusView != null) {
            return mHnStylusView.getVisibleRange();
        }
        Log.e(TAG, "HnStylusView getVisibleRange error, mHnStylusView is null !");
        return new Rect();
    }

    /**
     * Returns the delegate's result, or -1 with no delegate. onAttachedToWindow calls it with
     * getWidth() and getHeight(), which can still be 0 if the view has not been laid out yet.
     */
    public int init(int width, int height) {
        if (mHnStylusView != null) {
            return mHnStylusView.init(width, height);
        }
        Log.e(TAG, "HnStylusView init error, mHnStylusView is null !");
        return -1;
    }

    /**
     * Only the constructor calls this, once, right after the delegate is created.
     */
    private void initViewImpl(Context context) {
        if (mHnStylusView != null) {
            mHnStylusView.initViewImpl(context);
        } else {
            Log.e(TAG, "HnStylusView initViewImpl error, mHnStylusView is null !");
        }
    }

    /**
     * Returns false in two cases: when the delegate is missing, and when Utils.checkFuntionValid
     * rejects the "HnStylusView"/"isNoteChanged" pair. Both cases log the same message, so the
     * return value alone cannot tell them apart. isNoteEmpty and resetChangedState use the same
     * gate.
     */
    public boolean isNoteChanged() {
        if (mHnStylusView != null && Utils.checkFuntionValid("HnStylusView", "isNoteChanged")) {
            return mHnStylusView.isNoteChanged();
        }
        Log.e(TAG, "HnStylusView isNoteChanged error, mHnStylusView is null !");
        return false;
    }

    public boolean isNoteEmpty() {
        if (mHnStylusView != null && Utils.checkFuntionValid("HnStylusView", "isNoteEmpty")) {
            return mHnStylusView.isNoteEmpty();
        }
        Log.e(TAG, "HnStylusView isNoteEmpty error, mHnStylusView is null !");
        return false;
    }

    /**
     * Loads with no argument, leaving the source to the delegate. The overload below loads from a
     * given path.
     */
    public boolean load() {
        if (mHnStylusView != null) {
            return mHnStylusView.load();
        }
        Log.e(TAG, "HnStylusView restore error, mHnStylusView is null !");
        return false;
    }

    /**
     * A null path is refused here and returns false. An empty string is still passed to the
     * delegate, unlike in save.
     */
    public boolean load(String path) {
        if (mHnStylusView != null && path != null) {
            return mHnStylusView.load(path);
        }
        Log.e(TAG, "HnStylusView restore error, mHnStylusView is null !");
        return false;
    }

    /**
     * A null array returns false before the delegate is reached. Normally this reads the byte form
     * produced by saveBlob.
     */
    public boolean loadBlob(byte[] data) {
        if (mHnStylusView != null && data != null) {
            return mHnStylusView.loadBlob(data);
        }
        Log.e(TAG, "HnStylusView load error, mHnStylusView is null !");
        return false;
    }

    public void loadPathInfo(String info, String vTag) {
        if (mHnStylusView != null) {
            String str = "loadPathInfo:" + info + " viewTag: " + vTag;
            mHnStylusView.loadPathInfo(info, vTag);
        }
    }

    public void nofityRefreshVisiableSize() {
        if (mHnStylusView != null) {
            mHnStylusView.notifyRefreshVisiableSize();
        } else {
            Log.e(TAG, "HnStylusView notifyRefreshVisiableSize error, mHnStylusView is null !");
        }
    }

    public void notifyScrollChanged(int x, int y, int oldX, int oldY) {
        if (mHnStylusView != null) {
            mHnStylusView.notifyScrollChanged(x, y, oldX, oldY);
        } else {
            Log.e(TAG, "HnStylusView notifyScrollChanged error, mHnStylusView is null !");
        }
    }

    public void notifyVisibleSizeChanged(int w, int h, int oldw, int oldh) {
        if (mHnStylusView != null) {
            mHnStylusView.notifyVisibleSizeChanged(w, h, oldw, oldh);
        } else {
            Log.e(TAG, "HnStylusView notifyVisibleSizeChanged error, mHnStylusView is null !");
        }
    }

    /**
     * Order: super first, then init with the current size, then the delegate's own attach
     * handling. The delegate therefore already has dimensions when it is told it is attached.
     */
    @Override 
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init(getWidth(), getHeight());
        if (mHnStylusView != null) {
            mHnStylusView.onAttachedToWindow();
        } else {
            Log.e(TAG, "HnStylusView onAttachedToWindow error, mHnStylusView is null !");
        }
    }

    /**
     * The delegate handles the new configuration before super is called.
     */
    @Override 
    protected void onConfigurationChanged(Configuration newConfig) {
        if (mHnStylusView != null) {
            mHnStylusView.onConfigurationChanged(newConfig);
        } else {
            Log.e(TAG, "HnStylusView onConfigurationChanged error, mHnStylusView is null !");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The delegate is detached before super, the reverse of the attach order.
     */
    @Override 
    protected void onDetachedFromWindow() {
        if (mHnStylusView != null) {
            mHnStylusView.onDetachedFromWindow();
        } else {
            Log.e(TAG, "HnStylusView onDetachedFromWindow error, mHnStylusView is null !");
        }
        super.onDetachedFromWindow();
    }

    /**
     * Drawing is left entirely to the delegate and super.onDraw is not called. The transparent
     * background set in the constructor is drawn by View.draw before this method.
     */
    @Override 
    protected void onDraw(Canvas canvas) {
        if (mHnStylusView != null) {
            mHnStylusView.onDraw(canvas);
        } else {
            Log.e(TAG, "HnStylusView onDraw error, mHnStylusView is null !");
        }
    }

    /**
     * super records the new size first, then the delegate gets the new and old dimensions.
     */
    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mHnStylusView != null) {
            mHnStylusView.onSizeChanged(w, h, oldw, oldh);
        } else {
            Log.e(TAG, "HnStylusView onSizeChanged error, mHnStylusView is null !");
        }
    }

    /**
     * The delegate alone decides whether the event is consumed. It receives this view so it can
     * act on it.
     */
    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        if (mHnStylusView != null) {
            return mHnStylusView.onTouchEvent(event, this);
        }
        Log.e(TAG, "HnStylusView onTouchEvent error, mHnStylusView is null !");
        return false;
    }

    /**
     * Forwards only when HnEngineFactory.checkLassoAvailable() is true. Otherwise the delegate is
     * not told about the change, and the null-delegate message is logged even if a delegate
     * exists.
     */
    @Override 
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (HnEngineFactory.checkLassoAvailable() && mHnStylusView != null) {
            mHnStylusView.onVisibilityChanged(changedView, visibility);
        } else {
            Log.e(TAG, "HnStylusView onVisibilityChanged error, mHnStylusView is null !");
        }
    }

    public void redo() {
        if (mHnStylusView != null) {
            mHnStylusView.redo();
        } else {
            Log.e(TAG, "HnStylusView redo error, mHnStylusView is null !");
        }
    }

    /**
     * Uses the same Utils.checkFuntionValid gate as isNoteChanged. If the check fails, nothing is
     * reset and the null-delegate line is logged.
     */
    public void resetChangedState() {
        if (mHnStylusView != null && Utils.checkFuntionValid("HnStylusView", "resetChangedState")) {
            mHnStylusView.resetChangedState();
        } else {
            Log.e(TAG, "HnStylusView resetChangedState error, mHnStylusView is null !");
        }
    }

    /**
     * Returns false, without logging, when there is no delegate. Otherwise it returns the
     * delegate's result for filePath.
     */
    public boolean restoreEnt(String filePath) {
        if (mHnStylusView != null) {
            String str = "restoreEnt, path: " + filePath;
            return mHnStylusView.restoreEnt(filePath);
        }
        return false;
    }

    /**
     * Null and empty paths are refused along with a missing delegate. All three cases return false
     * and log the same message.
     */
    public boolean save(String path) {
        if (mHnStylusView != null && path != null && !path.isEmpty()) {
            return mHnStylusView.save(path);
        }
        Log.e(TAG, "HnStylusView save error, mHnStylusView is null !");
        return false;
    }

    /**
     * Returns a zero-length array instead of null, so callers can check length without a null
     * check. Passing that array to loadBlob sends it on to the delegate, because only null is
     * refused there.
     */
    public byte[] saveBlob() {
        if (mHnStylusView != null) {
            return mHnStylusView.saveBlob();
        }
        Log.e(TAG, "HnStylusView save error, mHnStylusView is null !");
        return new byte[0];
    }

    public boolean savePathInfoToEnt(String path) {
        if (mHnStylusView != null) {
            String str = "savePathInfoToEnt, path: " + path;
            return mHnStylusView.savePathInfoToEnt(path);
        }
        return false;
    }

    /**
     * This and the other audio setters below do nothing, and log nothing, when there is no
     * delegate.
     */
    public void setAudioInfo(long[] time, int bottom) {
        if (mHnStylusView != null) {
            mHnStylusView.setAudioInfo(time, bottom);
        }
    }

    public void setAudioListener(IHnAudioListener listener) {
        if (mHnStylusView != null) {
            mHnStylusView.setAudioListener(listener);
        }
    }

    public void setAudioPause(boolean pause, long time) {
        if (mHnStylusView != null) {
            mHnStylusView.setAudioPause(pause, time);
        }
    }

    public void setAudioProgressTime(long time) {
        if (mHnStylusView != null) {
            mHnStylusView.setAudioProgressTime(time);
        }
    }

    public void setAudioTouchSize(Point point) {
        if (mHnStylusView != null) {
            mHnStylusView.setAudioTouchSize(point);
        }
    }

    public void setBackground(Bitmap bitmap) {
        if (mHnStylusView != null) {
            mHnStylusView.setBackground(bitmap);
        } else {
            Log.e(TAG, "HnStylusView setBackground error, mHnStylusView is null !");
        }
    }

    public void setBgColor(int color) {
        if (mHnStylusView != null) {
            mHnStylusView.setBgColor(color);
        } else {
            Log.e(TAG, "HnStylusView setBgColor error, mHnStylusView is null !");
        }
    }

    public void setColorWheelNeed(boolean isColorwheel) {
        if (mHnStylusView != null) {
            mHnStylusView.setColorWheelNeed(isColorwheel);
        } else {
            Log.e(TAG, "HnStylusView setColorWheelNeed error, mHnStylusView is null !");
        }
    }

    /**
     * Gated by HnEngineFactory.checkLassoAvailable() like onVisibilityChanged. The compose
     * parameters are dropped when that check fails.
     */
    public void setComposeParam(boolean isOpaque, int alpha, int wAlpha) {
        if (HnEngineFactory.checkLassoAvailable() && mHnStylusView != null) {
            mHnStylusView.setComposeParam(isOpaque, alpha, wAlpha);
        } else {
            Log.e(TAG, "HnStylusView setComposeParam error, mHnStylusView is null !");
        }
    }

    public void setEngineFactory() {
        if (mHnStylusView != null) {
            mHnStylusView.setEngineFactory();
        } else {
            Log.e(TAG, "HnStylusView setEngineFactory error, mHnStylusView is null !");
        }
    }

    public void setEraserRatio(int ratio) {
        if (mHnStylusView != null) {
            mHnStylusView.setEraserRatio(ratio);
        } else {
            Log.e(TAG, "HnStylusView setEraserRatio error, mHnStylusView is null !");
        }
    }

    public void setGlobalEngineListener(HnGlobalEngineListener listener) {
        if (mHnStylusView != null) {
            mHnStylusView.setGlobalEngineListener(listener);
        } else {
            Log.e(TAG, "HnStylusView HnGlobalEngineListener error, mHnStylusView is null !");
        }
    }

    public void setGridLineColor(int color) {
        if (mHnStylusView != null) {
            mHnStylusView.setGridLineColor(color);
        } else {
            Log.e(TAG, "HnStylusView setGridLineColor error, mHnStylusView is null !");
        }
    }

    public void setGridLineVisible(boolean lineVisiable) {
        if (mHnStylusView != null) {
            mHnStylusView.setGridLineVisible(lineVisiable);
        } else {
            Log.e(TAG, "HnStylusView setGridLineVisible error, mHnStylusView is null !");
        }
    }

    public void setGridLineWidth(float width) {
        if (mHnStylusView != null) {
            mHnStylusView.setGridLineWidth(width);
        } else {
            Log.e(TAG, "HnStylusView setGridLineWidth error, mHnStylusView is null !");
        }
    }

    public void setGridTextVisible(boolean textVisible) {
        if (mHnStylusView != null) {
            mHnStylusView.setGridTextVisible(textVisible);
        } else {
            Log.e(TAG, "HnStylusView setGridTextVisible error, mHnStylusView is null !");
        }
    }

    public void setPageAdapterListener(IPageAdapterListener listener) {
        if (mHnStylusView != null) {
            mHnStylusView.setPageAdapterListener(listener);
        } else {
            Log.e(TAG, "HnStylusView setPageAdapterListener error, mHnStylusView is null !");
        }
    }

    public void setPenColor(int color) {
        if (mHnStylusView != null) {
            mHnStylusView.setPenColor(color);
        } else {
            Log.e(TAG, "HnStylusView setPenColor error, mHnStylusView is null !");
        }
    }

    /**
     * Unlike setPenColor, this returns silently when there is no delegate.
     */
    public void setPenColorByWheel(int penColor) {
        if (mHnStylusView != null) {
            String str = "setPenColorByWheel, penColor: " + penColor;
            mHnStylusView.setPenColorByWheel(penColor);
        }
    }

    public void setPenColorGetter(IPenColor penColor) {
        if (mHnStylusView != null) {
            mHnStylusView.setPenColorGetter(penColor);
        } else {
            Log.e(TAG, "HnStylusView setPenColorGetter error, mHnStylusView is null !");
        }
    }

    public void setPenColorIndex(int index) {
        if (mHnStylusView != null) {
            mHnStylusView.setPenColorIndex(index);
        } else {
            Log.e(TAG, "HnStylusView setPenColorIndex error, mHnStylusView is null !");
        }
    }

    public void setPenColorWheelInterface(IPenColorWheel paramIPenColorWheel) {
        if (mHnStylusView != null) {
            mHnStylusView.setPenColorWheelInterface(paramIPenColorWheel);
        } else {
            Log.e(TAG, "HnStylusView enableColorWheel error, mHnStylusView is null !");
        }
    }

    /**
     * Has no null check, unlike the public methods, so it depends on the constructor having
     * created the delegate.
     */
    protected void setPenEngineType(int type) {
        mHnStylusView.setPenEngineType(type);
    }

    public void setPenType(int penType) {
        if (mHnStylusView != null) {
            mHnStylusView.setPenType(penType);
        } else {
            Log.e(TAG, "HnStylusView setPenType error, mHnStylusView is null !");
        }
    }

    public void setPenViewListener(IHnPenViewListener penViewListener) {
        if (mHnStylusView != null) {
            mHnStylusView.setPenViewListener(penViewListener);
        } else {
            Log.e(TAG, "HnStylusView setPenViewListener error, mHnStylusView is null !");
        }
    }

    public void setPenWidth(float penWidth) {
        if (mHnStylusView != null) {
            mHnStylusView.setPenWidth(penWidth);
        } else {
            Log.e(TAG, "HnStylusView setPenWidth error, mHnStylusView is null !");
        }
    }

    public void setPredictEnable(boolean predictEnable) {
        if (mHnStylusView != null) {
            mHnStylusView.setPredictEnable(predictEnable);
        } else {
            Log.e(TAG, "HnStylusView setPredictEnable error, mHnStylusView is null !");
        }
    }

    /**
     * Returns silently when there is no delegate. Otherwise the path is passed to the delegate as
     * the selection contour.
     */
    public void setSelectCurveContour(Path path) {
        if (mHnStylusView != null) {
            String str = "setSelectCurveContour, path: " + path;
            mHnStylusView.setSelectCurveContour(path);
        }
    }

    public void setSelectionChangeListener(IHnSelectionChangeListener selectionChangeListener) {
        if (mHnStylusView != null) {
            mHnStylusView.setSelectionChangeListener(selectionChangeListener);
        } else {
            Log.e(TAG, "HnStylusView setSelectionChangeListener error, mHnStylusView is null !");
        }
    }

    public void setSelectionData(IHnSelectionData data) {
        if (mHnStylusView != null) {
            mHnStylusView.setSelectionData(data);
        } else {
            Log.e(TAG, "HnStylusView setSelectionData error, mHnStylusView is null !");
        }
    }

    public void setToolAction(int action) {
        if (mHnStylusView != null) {
            mHnStylusView.setToolAction(action);
        } else {
            Log.e(TAG, "HnStylusView setToolAction error, mHnStylusView is null !");
        }
    }

    /**
     * Calls setProcessByCaller(true) on the delegate. This class offers no call that sets it back
     * to false.
     */
    public void setUseForPdfNote() {
        if (mHnStylusView != null) {
            mHnStylusView.setProcessByCaller(true);
        }
    }

    /**
     * The result of canUndo shows whether this call will have any effect. The same applies to redo
     * and canRedo.
     */
    public void undo() {
        if (mHnStylusView != null) {
            mHnStylusView.undo();
        } else {
            Log.e(TAG, "HnStylusView undo error, mHnStylusView is null !");
        }
    }
}

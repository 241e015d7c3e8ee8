/*
 * Forwards stylus drawing, erasing, undo/redo, touch and page-setup calls from a lazily created
 * singleton to one shared IHnStylusTool delegate kept in a static field. The private constructor
 * fills that field with a HnStylusToolImpl when getInstance first loads the holder class.
 * setHnStylusTool can later replace it for every caller. Each forwarding method reads the field
 * once, checks it for null, and then either delegates with its arguments unchanged or logs an
 * error and returns a fallback value. Because the field starts out null, getInstance must run
 * before the static getHnStylusTool returns a delegate.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.penkit.impl.adapter.HnStylusToolImpl;

import java.util.List;

/**
 * 手写笔模块中 操作 手写笔图形对象 的代理类
 */
public class HnStylusTool {

    private static final String TAG = "HnStylusTool";

    /**
     * Delegate used by every forwarding method. It is static, so a replacement made through
     * setHnStylusTool is seen by all callers at once. It stays null until the singleton is
     * constructed.
     */
    private static IHnStylusTool sHnStylusTool;

    /**
     * Private, so the only instance comes from InstanceHolder; building that instance also
     * overwrites the static delegate with a new HnStylusToolImpl.
     */
    private HnStylusTool() {
        sHnStylusTool = new HnStylusToolImpl();
    }

    /**
     * The first call triggers InstanceHolder's class initialization, and therefore the constructor
     * that installs the default delegate.
     */
    public static HnStylusTool getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 静态内部类实现单例模式
     */
    private static final class InstanceHolder {
        /**
         * The JVM runs this initializer once, on first use of InstanceHolder and under its
         * class-initialization lock, so concurrent first calls to getInstance still build a single
         * instance without explicit locking.
         */
        static final HnStylusTool instance = new HnStylusTool();
    }

    /**
     * Returns the field as is: null if getInstance has never been called, or if setHnStylusTool
     * was last given null.
     */
    public static IHnStylusTool getHnStylusTool() {
        return sHnStylusTool;
    }

    /**
     * 手写笔绘制图形
     *
     * @param canvas 用来绘制的画布
     */
    public void drawStroke(Canvas canvas) {
        // Reading the field once into a local means the null check and the call below use the same
        // reference, even if setHnStylusTool swaps the delegate in between. Every other forwarding
        // method follows this same pattern.
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.drawStroke(canvas);
        } else {
            Log.e(TAG, "drawStroke error, sHnStylusTool is null");
        }
    }

    /**
     * 设置画笔宽度
     *
     * @param penWidth 画笔宽度
     */
    public void setPenWidth(float penWidth) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.setPenWidth(penWidth);
        } else {
            Log.e(TAG, "setPenWidth error, HnStylusTool is null");
        }
    }

    /**
     * 设置手写笔对象各种回调接口
     *
     * @param listener 回调接口 listener
     */
    public void setListener(IHnStylusToolListener listener) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        // Unlike most forwarders, this one also rejects a null argument, so a null listener never
        // reaches the delegate and the error log covers both cases.
        if (listener != null && hnStylusTool != null) {
            hnStylusTool.setPenViewListener(listener);
        } else {
            Log.e(TAG, "setListener error, sHnStylusTool or listener is null");
        }
    }

    /**
     * 加载手写笔路径信息
     *
     * @param listStrokePath 该list容器中每一StrokePath元素包含单个笔画的点信息和笔画信息
     */
    public void loadPathInfo(List<StrokePath> listStrokePath) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        // A null list is rejected before the delegate sees it, while an empty list is passed
        // through as is.
        if (listStrokePath != null && hnStylusTool != null) {
            hnStylusTool.loadPathInfo(listStrokePath);
        } else {
            Log.e(TAG, "loadPathInfo error, sHnStylusTool or pathList is null");
        }
    }

    /**
     * 执行重做操作
     */
    public void redo() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.redo();
        } else {
            Log.e(TAG, "redo error, sHnStylusTool is null");
        }
    }

    /**
     * 重置当前笔记是否改变的状态
     */
    public void resetChangedState() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.resetChangedState();
        } else {
            Log.e(TAG, "resetChangedState error, sHnStylusTool is null");
        }
    }

    /**
     * 执行撤销操作
     */
    public void undo() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.undo();
        } else {
            Log.e(TAG, "undo error, sHnStylusTool is null");
        }
    }

    /**
     * 获取当前容器所有的笔迹
     *
     * @return 获取所有的笔迹
     */
    public List<StrokePath> getAllStroke() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            return hnStylusTool.getAllStroke();
        }
        Log.e(TAG, "getAllStroke error, sHnStylusTool is null");
        // Callers must handle null here; it is returned only when no delegate is installed.
        return null;
    }

    /**
     * 获取HnStylusTool的内容区域大小
     *
     * @return 当前边界
     */
    public Rect getContentRange() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            return hnStylusTool.getContentRange();
        }
        Log.e(TAG, "getContentRange error, sHnStylusTool is null");
        // Falls back to an empty Rect, with all four edges at 0, rather than null, so callers can
        // read its bounds without a null check.
        return new Rect();
    }

    /**
     * 当前页的缩略图
     *
     * @param thumbnailBitmap 接收缩略图的bmp
     * @param pageClipRect    当前页截取图形的大小
     */
    public void getThumbnail(Bitmap thumbnailBitmap, RectF pageClipRect) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            // Both arguments go to the delegate unchanged, and this method returns nothing.
            hnStylusTool.getThumbnail(thumbnailBitmap, pageClipRect);
        } else {
            Log.e(TAG, "getThumbnail error, sHnStylusTool is null");
        }
    }

    /**
     * 初始化操作
     *
     * @param context  context
     * @param rawX     view宽度
     * @param rawY view起始 Y
     */
    public void init(Context context, int rawX, int rawY) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            // All three arguments are passed through unchanged; how they are interpreted is up to
            // the delegate.
            hnStylusTool.init(context, rawX, rawY);
        } else {
            Log.e(TAG, "init error, sHnStylusTool is null");
        }
    }

    public void initViewImpl(Context context) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        // A null context is rejected here, unlike init, which forwards whatever context it
        // receives.
        if (context != null && hnStylusTool != null) {
            hnStylusTool.initViewImpl(context);
        } else {
            Log.e(TAG, "initViewImpl error, context or sHnStylusTool is null");
        }
    }

    /**
     * 获取当前笔记的状态，是否有改变
     *
     * @return 获取当前笔记是否添加了新的内容
     */
    public boolean isNoteChanged() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            return hnStylusTool.isNoteChanged();
        }
        Log.e(TAG, "isNoteChanged error, sHnStylusTool is null");
        // Without a delegate, this reports the note as unchanged.
        return false;
    }

    /**
     * 获取手写笔 PenView是否空
     *
     * @return 当前图形 onDraw 图形是否为空
     */
    public boolean isNoteEmpty() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            return hnStylusTool.isNoteEmpty();
        }
        Log.e(TAG, "isNoteEmpty error, sHnStylusTool is null");
        // Without a delegate, false is returned, which here reads as "not empty", the opposite
        // sense of the same default in isNoteChanged.
        return false;
    }

    /**
     * 响应图像操作取消的操作
     *
     * @param rawX x坐标
     * @param rawY y坐标
     */
    public void onCancel(float rawX, float rawY) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.onCancel(rawX, rawY);
        } else {
            Log.e(TAG, "onCancel error, sHnStylusTool is null");
        }
    }

    /**
     * 响应图像操作的按下操作
     *
     * @param x    x坐标
     * @param y    y坐标
     * @param rawU 当前单位
     */
    public void onDown(float x, float y, float rawU) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            // x, y and rawU are forwarded unchanged; the eraseDown, eraseMove and eraseUp methods
            // take the same three-float shape.
            hnStylusTool.onDown(x, y, rawU);
        } else {
            Log.e(TAG, "onDown error, sHnStylusTool is null");
        }
    }

    /**
     * 接收事件后对图像设置的移动操作
     *
     * @param event MotionEvent 事件
     * @param downX x坐标
     * @param downY y坐标
     * @param rawU  当前单位
     */
    public void onMove(boolean isWacom, MotionEvent event, float downX, float downY, float rawU) {
        // This overload hands the whole MotionEvent, the isWacom flag and the down position to the
        // delegate, whereas the three-float onMove below passes only coordinates and rawU.
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.onMove(isWacom, event, downX, downY, rawU);
        } else {
            Log.e(TAG, "onMove error, sHnStylusTool is null");
        }
    }

    /**
     * 触摸事件的移动操作
     *
     * @param rawX x坐标
     * @param rawY y坐标
     * @param rawU  当前单位
     */
    public void onMove(float rawX, float rawY, float rawU) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.onMove(rawX, rawY, rawU);
        } else {
            Log.e(TAG, "onMove error, sHnStylusTool is null");
        }
    }

    /**
     * 视图尺寸改变时的处理
     *
     * @param w    画布宽度
     * @param h    画布高度
     * @param oldW 视图控件之前的宽度
     * @param oldH 视图控件之前的高度
     */
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.onSizeChanged(w, h, oldW, oldH);
        } else {
            Log.e(TAG, "onSizeChanged error, sHnStylusTool is null");
        }
    }

    /**
     * 响应图像操作结束后的操作
     *
     * @param rawX x坐标
     * @param rawY y坐标
     */
    public void onUp(float rawX, float rawY) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.onUp(rawX, rawY);
        } else {
            Log.e(TAG, "onUp error, sHnStylusTool is null");
        }
    }

    /**
     * 可见性改变回调
     * @param view View
     * @param visible visible
     */
    public void onVisibilityChanged(View view, int visible) {
        // Only writes an info log; neither the view nor the visibility value is forwarded to the
        // delegate.
        Log.i(TAG, "onVisibilityChanged");
    }

    /**
     * 擦除所有元素
     *
     * @return 是否擦除所有元素
     */
    public boolean eraseAll() {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            return hnStylusTool.eraseAll();
        }
        Log.e(TAG, "eraseAll error, sHnStylusTool is null");
        // Returns false without a delegate, so nothing is reported as erased.
        return false;
    }

    /**
     * 手写笔按压消除图形
     *
     * @param x 消除图形横坐标位置
     * @param y 消除图形纵坐标位置
     * @param u 消除图形画布尺寸
     */
    public void eraseDown(float x, float y, float u) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.eraseDown(x, y, u);
        } else {
            Log.e(TAG, "eraseDown error, sHnStylusTool is null");
        }
    }

    /**
     * 手写笔移动消除图形
     *
     * @param x 消除图形横坐标位置
     * @param y 消除图形纵坐标位置
     * @param u 消除图形画布尺寸
     */
    public void eraseMove(float x, float y, float u) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.eraseMove(x, y, u);
        } else {
            Log.e(TAG, "eraseMove error, sHnStylusTool is null");
        }
    }

    /**
     * 手写笔抬起消除图形
     *
     * @param x 消除图形横坐标位置
     * @param y 消除图形纵坐标位置
     * @param u 消除图形画布尺寸
     */
    public void eraseUp(float x, float y, float u) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.eraseUp(x, y, u);
        } else {
            Log.e(TAG, "eraseUp error, sHnStylusTool is null");
        }
    }

    /**
     * 设置当前操作模式
     *
     * @param mode 当前操作模式
     */
    public void setActionMode(int mode) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.setActionMode(mode);
        } else {
            Log.e(TAG, "setActionMode error, sHnStylusTool is null");
        }
    }

    public void setHnStylusTool(IHnStylusTool hnStylusTool) {
        // Replaces the delegate for every caller, since all forwarders read the static field.
        // Passing null makes each method log an error and return its fallback. A later getInstance
        // does not reinstall the default, because the constructor runs only once.
        sHnStylusTool = hnStylusTool;
    }

    /**
     * 设置画笔颜色
     *
     * @param penColor 笔刷颜色
     */
    public void setPenColor(int penColor) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.setPenColor(penColor);
        } else {
            Log.e(TAG, "setPenColor error, sHnStylusTool is null");
        }
    }

    /**
     * 设置画笔类型
     *
     * @param type 画笔类型
     */
    public void setPenType(int type) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.setPenType(type);
        } else {
            Log.e(TAG, "setPenType error, sHnStylusTool is null");
        }
    }

    /**
     * 设置最大页码
     *
     * @param widthMax  最大宽度页码
     * @param heightMax 最大高度页码
     */
    public void setMaxPages(int widthMax, int heightMax) {
        IHnStylusTool hnStylusTool = HnStylusTool.getHnStylusTool();
        if (hnStylusTool != null) {
            hnStylusTool.setMaxPages(widthMax, heightMax);
        } else {
            Log.e(TAG, "setMaxPages error, sHnStylusTool is null");
        }
    }
}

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
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPageAdapterListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnAudioListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionChangeListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionData;

/**
 * 笔触的自定义View
 */
public interface IHnStylusView {
    /**
     * 设定用户的任务 无任务
     */
    int ACTION_NONE = 0;

    /**
     * 设定用户的任务 书写
     */
    int ACTION_HANDWRITING = 1;

    /**
     * 设定用户的任务 擦除
     */
    int ACTION_ERASE = 2;

    /**
     * 设定用户的任务 软擦
     */
    int ACTION_SOFTERASE = 3;

    /**
     * 设定用户的任务 选择
     */
    int ACTION_SELECTION = 4;

    /**
     * Path类型 一般的path
     */
    int PATH_TYPE_NORMAL = 0;

    /**
     * Path类型 Ent适配版本兼容生成的Path
     */
    int PATH_TYPE_ENT = 1;

    /**
     * Path type instance of PATH_TYPE_UNKNOWN.
     */
    int PATH_TYPE_UNKNOWN = -1;

    /**
     * 设定用户的任务
     *
     * @param action 设定用户的任务
     */
    void setToolAction(int action);

    /**
     * 获取用户的任务
     *
     * @return 用户的任务
     */
    int getToolAction();

    /**
     * 设置屏幕方向
     *
     * @param on boolean值 判断是否需要屏幕方向
     */
    void setComposeParam(boolean on, int magnitude, int angle);

    /**
     * 设置预测
     *
     * @param on boolean
     */
    void setPredictEnable(boolean on);

    /**
     * 使能取色环
     *
     * @param colorWheelEnable boolean
     */
    void setColorWheelNeed(boolean colorWheelEnable);

    /**
     * 初始化引擎是的设定 用来并行处理
     */
    void setEngineFactory();

    /**
     * 具体初始化
     *
     * @param w int
     * @param h int
     * @return int 返回
     */
    int init(int w, int h);

    /**
     * 具体初始化
     *
     * @param context Context
     */
    void initViewImpl(Context context);

    /**
     * 销毁引擎
     */
    void destroyEngine();

    /**
     * 背景颜色的设置
     *
     * @param color int
     */
    void setBgColor(int color);

    /**
     * 设置颜色类型
     *
     * @param type int
     */
    void setPenColor(int type);

    /**
     * 设置颜色指数
     *
     * @param index int
     */
    void setPenColorIndex(int index);

    /**
     * 设置颜色
     *
     * @param colorEx int
     */
    void setPenColorByWheel(int colorEx);

    /**
     * 设置取色环接口
     *
     * @param colorWheel IPenColorWheel
     */
    void setPenColorWheelInterface(IPenColorWheel colorWheel);

    /**
     * 透明度 0-255
     *
     * @param alpha int
     */
    void setPenAlpha(int alpha);

    /**
     * 宽 0-1.0
     *
     * @param width float
     */
    void setPenWidth(float width);

    /**
     * 画笔类型
     *
     * @param type int
     */
    void setPenType(int type);

    /**
     * 获取文件大小
     *
     * @return float
     */
    float getEntFileSize();

    /**
     * 重置笔记的改变状态
     */
    void resetChangedState();

    /**
     * 检查笔记是否有改变
     *
     * @return boolean
     */
    boolean isNoteChanged();

    /**
     * 判读笔记是否为空
     *
     * @return Boolean
     */
    boolean isNoteEmpty();

    /**
     * 启用取色环
     *
     * @param value boolean
     */
    void enableColorWheel(boolean value);

    /**
     * 放大、缩小后形变
     */
    void notifyRefreshVisiableSize();

    /**
     * 可视范围变化后的通知
     *
     * @param right int
     * @param bottom int
     * @param oldRight int
     * @param oldBottom int
     */
    void notifyVisibleSizeChanged(int right, int bottom, int oldRight, int oldBottom);

    /**
     * 滚动变化后的通知
     *
     * @param left int
     * @param top int
     * @param oldLeft int
     * @param oldTop int
     */
    void notifyScrollChanged(int left, int top, int oldLeft, int oldTop);

    /**
     * Process touchevent from android.
     *
     * @param event Motionevent.
     * @param thisView Undermost view.
     * @return boolean
     */
    boolean onTouchEvent(MotionEvent event, View thisView);

    /**
     * dispatchTouchEvent to Android framework
     *
     * @param event Motionevent.
     * @param thisView Undermost view.
     */
    void dispatchTouchEvent(MotionEvent event, View thisView);

    /**
     * 音频监听
     *
     * @param listener 音频监听
     */
    void setAudioListener(IHnAudioListener listener);

    /**
     * 画笔事件监听
     *
     * @param listener Penview 的事件监听
     */
    void setPenViewListener(IHnPenViewListener listener);

    /**
     * 录音标记
     *
     * @param newMarkIndex long []
     * @param size int 大小
     */
    void setAudioInfo(long[] newMarkIndex, int size);

    /**
     * 音频暂停
     *
     * @param audioPause boolean
     * @param index long
     */
    void setAudioPause(boolean audioPause, long index);

    /**
     * 设置播放时间
     *
     * @param time Audio replay time.
     */
    void setAudioProgressTime(long time);

    /**
     * 设置音频图标的触摸大小
     *
     * @param size Audio icon size.
     */
    void setAudioTouchSize(Point size);

    /**
     * 播放声音的点击
     *
     * @param x float
     * @param y float
     * @return timeIndex long
     */
    long audioClick(float x, float y);

    /**
     * 获取缩略图
     *
     * @param pathPng 缩略图bitmap
     * @param rect 范围
     */
    void getThumbnail(Bitmap pathPng, RectF rect);

    /**
     * 加载对应的文件
     *
     * @param startPath String
     * @param addressPath String
     */
    void loadPathInfo(String startPath, String addressPath);

    /**
     * 将路径信息保存到ent文件
     *
     * @param path String
     * @return boolean
     */
    boolean savePathInfoToEnt(String path);

    /**
     * 设置画笔的颜色获取器
     *
     * @param icon IPenColor
     */
    void setPenColorGetter(IPenColor icon);

    /**
     * 设置画笔类型
     *
     * @param penViewType int
     */
    void setPenEngineType(int penViewType);

    /**
     * load ent 文件
     *
     * @return boolean
     */
    boolean load();

    /**
     * load ent 文件
     *
     * @param path String
     * @return boolean
     */
    boolean load(String path);

    /**
     * loadBLob所需要的byte文件
     *
     * @param bytes byte [] 需要保存的ent格式
     * @return boolean
     */
    boolean loadBlob(byte[] bytes);

    /**
     * 当路劲存在时 绑定路径
     *
     * @param path String
     * @return boolean
     */
    boolean restoreEnt(String path);

    /**
     * 保存ent格式 需要文件路径
     *
     * @param path String
     * @return boolean
     */
    boolean save(String path);

    /**
     * 保存ent格式为byte
     *
     * @return byte [] 输出的ent文件
     */
    byte[] saveBlob();

    /**
     * 显示到屏幕时
     */
    void onAttachedToWindow();

    /**
     * 从屏幕中移除
     */
    void onDetachedFromWindow();

    /**
     * Canvas绘制控制
     *
     * @param canvas Canvas
     */
    void onDraw(Canvas canvas);

    /**
     * 大小变化控制
     *
     * @param w int
     * @param h int
     * @param oldw int
     * @param oldh int
     */
    void onSizeChanged(int w, int h, int oldw, int oldh);

    /**
     * Config控制
     *
     * @param newConfig Configuration
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * PenView可视化控制
     *
     * @param changedView view 更改
     * @param visibility int 可视化
     */
    void onVisibilityChanged(View changedView, int visibility);

    /**
     * 笔画文件
     *
     * @return 对应的笔画文件
     */
    Path extractOutLine();

    /**
     * 选取信息
     *
     * @return 选区信息
     */
    IHnSelection getSelection();

    /**
     * 设置笔画监听
     *
     * @param listener 选区监听
     */
    void setSelectionChangeListener(IHnSelectionChangeListener listener);

    /**
     * 选区信息
     *
     * @param selectionData 选区基本数据
     */
    void setSelectionData(IHnSelectionData selectionData);

    /**
     * 宽高 左上角坐标
     *
     * @return 宽高
     */
    PointF getSelectBitmapSize();

    /**
     * 保存图片操作
     *
     * @param selectBitmap 选择图片
     * @return 是否成功
     */
    boolean getSelectBitmap(Bitmap selectBitmap);

    /**
     * 笔迹轮廓
     *
     * @param path Path
     */
    void setSelectCurveContour(Path path);

    /**
     * 清空当前页面
     */
    void clearAll();

    /**
     * 可视范围
     *
     * @return 可视区域的边界
     */
    Rect getVisibleRange();

    /**
     * 最大画布
     *
     * @return 画布的边界
     */
    Rect getPagesMaxRange();

    /**
     * 内容范围的画布
     *
     * @return 画布的边界
     */
    Rect getContentRange();

    /**
     * 是否可以撤销
     *
     * @return boolean
     */
    boolean canUndo();

    /**
     * 撤销
     */
    void undo();

    /**
     * 重做
     */
    void redo();

    /**
     * 是否可以重做
     *
     * @return boolean
     */
    boolean canRedo();

    /**
     * 批注功能
     *
     * @param listener IPageAdapterListener 监听
     */
    void setPageAdapterListener(IPageAdapterListener listener);

    /**
     * 背景图的加载
     *
     * @param background 背景图片数据
     */
    void setBackground(Bitmap background);

    /**
     * 设置是否开启网格线绘制
     *
     * @param visible true按照背景设置
     */
    void setGridLineVisible(boolean visible);

    /**
     * 设置网格线颜色
     *
     * @param color 颜色
     */
    void setGridLineColor(int color);

    /**
     * Set background grid line width shown in paint.
     *
     * @param width grid line width.
     */
    void setGridLineWidth(float width);

    /**
     * 设置是否显示网格文字
     *
     * @param showGridText 是否显示网格文字
     */
    void setGridTextVisible(boolean showGridText);

    /**
     * 设置橡皮擦比例
     *
     * @param style int
     */
    void setEraserRatio(int style);

    /**
     * 对绘制区域进行裁剪
     *
     * @param width int
     * @param height int
     * @param bounds 裁剪区域
     * @param bitmap bitmap
     * @return 裁剪后的bitmap
     */
    Bitmap getBitmap(int width, int height, RectF bounds, Bitmap bitmap);

    /**
     * 获取加载路径的类型
     *
     * @param path String
     * @return Path类型
     */
    int getLoadPathType(String path);

    /**
     * 设置全局引擎监听
     *
     * @param styleBlob 全局引擎监听
     */
    void setGlobalEngineListener(HnGlobalEngineListener styleBlob);

    /**
     * 设置是否需要脚本处理，为true时不由penEngine单独进行处理
     *
     * @param penProcessByCaller penProcessByCaller
     */
    void setProcessByCaller(boolean penProcessByCaller);
}

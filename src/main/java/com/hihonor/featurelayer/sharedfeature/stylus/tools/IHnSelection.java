package com.hihonor.featurelayer.sharedfeature.stylus.tools;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择工具接口
 */
public interface IHnSelection {

    /**
     * Codes passed to doSelectAction; the values are fixed integers, so an existing code must not
     * be renumbered.
     */
    int ACTION_NULL = 0;

    int ACTION_SELECT = 1;

    int ACTION_COPY = 2;

    int ACTION_MOVE = 3;

    int ACTION_DELETE = 4;

    int ACTION_SCALE = 5;

    int ACTION_PASTE = 6;

    int ACTION_ROTATE = 7;

    int ACTION_CUT = 8;

    int ACTION_DUPLICATE = 9;

    /**
     * Combined scale and rotate is its own code, separate from ACTION_SCALE and ACTION_ROTATE.
     */
    int ACTION_SCALE_AND_ROTATE = 10;

    /**
     * setPasteLocation
     *
     * @param x x
     * @param y y
     */
    void setPasteLocation(float x, float y);

    /**
     * getSelectInfo
     *
     * @return 选择信息
     */
    byte[] getSelectInfo();

    /**
     * 设置路径
     *
     * @param path path
     */
    void setSelectPath(Path path);

    /**
     * 获取路径
     *
     * @return path
     */
    Path getSelectPath();

    /**
     * rectF
     *
     * @return rectF
     */
    RectF getRectF();

    /**
     * rectF
     *
     * @param rectF rectF
     */
    void setRectF(RectF rectF);

    /**
     * finishSelect
     */
    void finishSelect();

    /**
     * offset
     *
     * @return offset
     */
    PointF getOffset();

    /**
     * setOffset
     *
     * @param offset offset
     */
    void setOffset(PointF offset);

    /**
     * doSelectAction
     *
     * @param action action
     * @return 是否成功
     */
    boolean doSelectAction(int action);

    /**
     * getRotateAngle
     *
     * @return 旋转角度
     */
    float getRotateAngle();

    /**
     * setRotateAngle
     *
     * @param mRotateAngle mRotateAngle
     */
    void setRotateAngle(float mRotateAngle);

    /**
     * getScaleRatio
     *
     * @return 缩放比例
     */
    float getScaleRatio();

    /**
     * setScaleRatio
     *
     * @param scaleRatio scaleRatio
     */
    void setScaleRatio(float scaleRatio);

    /**
     * getPathList
     *
     * @return 路径列表
     */
    ArrayList<ArrayList<MotionEvent.PointerCoords>> getPathList();

    /**
     * getOriginRect
     *
     * @return getOriginRect
     */
    RectF getOriginRect();

    /**
     * setOriginRect
     *
     * @param originRect originRect
     */
    void setOriginRect(RectF originRect);

    /**
     * setScaleSizeLimit
     *
     * @param isF    是否
     * @param points 坐标
     * @param limit  范围
     */
    void setScaleSizeLimit(boolean isF, PointF points, PointF limit);

    /**
     * setCurScaleLimit
     *
     * @param isF    是否
     * @param points 坐标
     */
    void setCurScaleLimit(boolean isF, Map<Integer, Float[]> points);

    /**
     * enableTile
     *
     * @param isF isF
     */
    void enableTile(boolean isF);

    /**
     * clear
     */
    void clear();
}

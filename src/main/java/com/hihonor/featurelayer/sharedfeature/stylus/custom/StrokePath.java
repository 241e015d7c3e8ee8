/*
 * Holds one stroke: its down point, its move points and its up point as PointerCoords, along with
 * the pen color, type and width. Every field is set and read through plain accessors that do no
 * validation.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.view.MotionEvent.PointerCoords;

import java.io.Serializable;
import java.util.List;

/**
 * 手写笔事件移动点等坐标等信息的封装
 */
public class StrokePath implements Serializable {

    private static final String TAG = StrokePath.class.getSimpleName();

    private PointerCoords mDownPoint;

    private List<PointerCoords> mMovePoints;

    private int mPenColor;

    private int mPenType;

    private float mPenWidth;

    private PointerCoords mUpPoint;

    public PointerCoords getDownPoint() {
        return mDownPoint;
    }

    public List<PointerCoords> getMovePoints() {
        return mMovePoints;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public int getPenType() {
        return mPenType;
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    public PointerCoords getUpPoint() {
        return mUpPoint;
    }

    /**
     * The PointerCoords object is stored by reference; none of the setters copy or check their
     * arguments.
     */
    public void setDownPoint(PointerCoords downPoint) {
        this.mDownPoint = downPoint;
    }

    /**
     * The caller's list reference itself is stored, so later changes to that list show up in this
     * stroke, and getMovePoints hands back that same list.
     */
    public void setMovePoints(List<PointerCoords> movePoints) {
        this.mMovePoints = movePoints;
    }

    public void setPenColor(int penColor) {
        this.mPenColor = penColor;
    }

    public void setPenType(int penType) {
        this.mPenType = penType;
    }

    public void setPenWidth(float penWidth) {
        this.mPenWidth = penWidth;
    }

    public void setUpPoint(PointerCoords upPoint) {
        this.mUpPoint = upPoint;
    }
}

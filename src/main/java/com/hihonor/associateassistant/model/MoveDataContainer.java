/*
 * A plain mutable holder for one item's move: its grid cell, start and end coordinates, an offset,
 * the last touch point, the animator and its interpolator, and a duration. It contains no
 * animation logic. Callers store these values and read them back while driving the move, and the
 * container neither starts nor stops the animator it holds.
 */
package com.hihonor.associateassistant.model;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class MoveDataContainer {
    /**
     * The cell position is an int grid index, while every coordinate below is a float in
     * continuous space.
     */
    private int cellX;
    private int cellY;
    /**
     * The container only holds this reference. Starting, cancelling and listening stay with
     * whoever set it.
     */
    private ValueAnimator animator;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * Duration has no setter here, so it stays at the 500 set in the constructor for every
     * instance.
     */
    private long duration;
    private TimeInterpolator interpolator;
    /**
     * The offset is stored apart from the start and end points, so changing it does not move
     * either endpoint.
     */
    private float offsetX;
    private float offsetY;
    private int mode;
    /**
     * The last touch point is stored apart from the start point. Updating it during a drag leaves
     * the animation's start and end unchanged.
     */
    private float lastTouchX;
    private float lastTouchY;

    public MoveDataContainer() {
        duration = 500;
    }

    public void setEnabled(boolean enabled) {

    }

    public void setSpeed(float speed) {

    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setDamping(float damping) {

    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public long getDuration() {
        return duration;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public int getMode() {
        return mode;
    }

    public void setAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public float getLastTouchY() {
        return lastTouchY;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public void setLastTouchY(float lastTouchY) {
        this.lastTouchY = lastTouchY;
    }
}

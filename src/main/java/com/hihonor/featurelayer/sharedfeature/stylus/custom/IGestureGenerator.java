package com.hihonor.featurelayer.sharedfeature.stylus.custom;

/**
 * 手势识别接口
 */
public interface IGestureGenerator {
    /**
     * 单指离开屏幕的事件处理
     * @param x 横坐标位置
     * @param y 纵坐标位置
     * @param pressure 压力值
     * @param eventTime 事件发生的时间
     */
    void onTouchUpEvent(float x, float y, float pressure, float length, long eventTime);

    /**
     * 单指触摸屏幕的事件处理
     * @param x 横坐标位置
     * @param y 纵坐标位置
     * @param pressure 压力值
     * @param length 长度
     * @param orientation 指向
     * @param eventTime 事件发生的时间
     */
    void onTouchDownEvent(float x, float y, float pressure, float length, float orientation, long eventTime);

    /**
     * 滑动屏幕的事件处理
     * @param x 横坐标位置
     * @param y 纵坐标位置
     * @param pressure 压力值
     * @param length 长度
     * @param orientation 指向
     * @param eventTime 事件发生的时间
     * @param isBatchPoints 是否为批点
     */
    void onTouchMoveEvent(float x, float y, float pressure, float length, float orientation, long eventTime, boolean isBatchPoints);

    /**
     * 获取手势结果接口集合
     * @return 手势结果接口集合
     */
    GestureResult getGestureResult();

    /**
     * 初始化画布宽高
     * @param viewRawWidth 画布宽度
     * @param viewRawHeight 画布高度
     */
    void init(int viewRawWidth, int viewRawHeight);
}

package com.hihonor.uikit.hwlistpattern.widget;

/** 碰撞回调。 */
public interface HnOnMoveCallback {

    /**
     * 设置上下边距padding。
     *
     * @param cornerResId 边距的dimen资源id
     */
    void setVerticalPadding(int cornerResId);

    /**
     * 是否是小屏。
     *
     * @return 是否是几何高度480dp以下的小屏。
     */
    boolean isSmallScreen();

    /**
     * 布局文本是否溢出。
     *
     * @return 文本是否溢出。
     */
    boolean hasTextOverflow();

    /**
     * 是否从大屏切换到了小屏或从小屏切换到了大屏。
     *
     * @return 是否跨越了高度断点。
     */
    boolean hasCrossedHeightThreshold();

    /**
     * 宽度跨越断点后更新碰撞左间距。
     *
     * @param isExpanded 布局是否需要展开
     */
    void updateStartMargin(boolean isExpanded);

    /**
     * 过程中更新最小高度。
     *
     * @param patternType 当前版式
     */
    void setPatternMinHeight(int patternType);

    /**
     * 是否是最小宽度以内。
     *
     * @return 是否是最小宽度以内
     */
    boolean isNarrowWidth();
}

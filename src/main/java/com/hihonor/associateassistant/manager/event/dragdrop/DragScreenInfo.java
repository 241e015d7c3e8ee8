/*
 * Holds the phone's real resolution and the position and size of the shared screen region. The
 * four-argument constructor sets the two sizes, while left and top can be set only through their
 * setters. The no-argument constructor leaves all six fields at 0. toString prints every field for
 * logging.
 */
package com.hihonor.associateassistant.manager.event.dragdrop;

/**
 * 屏幕信息
 */
public class DragScreenInfo {
    private int phoneRealWidth; // 手机分辨率宽度

    private int phoneRealHeight; // 手机分辨率高度

    private int shareScreenLeft; // 手机发送时设备左边距

    private int shareScreenTop; // 手机发送时设备顶部距离

    private int shareScreenWidth; // 手机发送时设备宽度

    private int shareScreenHeight; // 手机发送时设备高度

    /**
     * Every field starts at 0. Left and top need their setters, and since the sizes have no
     * setters they stay 0 with this constructor.
     */
    public DragScreenInfo() { }

    /**
     * 手机分辨率高
     *
     * @return int
     */
    public int getPhoneRealHeight() {
        return phoneRealHeight;
    }

    /**
     * 手机分辨率宽
     *
     * @return int
     */
    public int getPhoneRealWidth() {
        return phoneRealWidth;
    }

    /**
     * 手机发送时设备高度
     *
     * @return int
     */
    public int getShareScreenHeight() {
        return shareScreenHeight;
    }

    /**
     * 手机发送时设备宽度
     *
     * @return int
     */
    public int getShareScreenWidth() {
        return shareScreenWidth;
    }

    /**
     * 手机发送时设备左边距
     *
     * @param shareScreenLeft shareScreenLeft
     */
    public void setShareScreenLeft(int shareScreenLeft) {
        this.shareScreenLeft = shareScreenLeft;
    }

    /**
     * 手机发送时设备顶部距离
     *
     * @param shareScreenTop shareScreenTop
     */
    public void setShareScreenTop(int shareScreenTop) {
        this.shareScreenTop = shareScreenTop;
    }

    @Override
    public String toString() {
        // The output holds only numbers and field names, so it can be logged as it is.
        return "DragScreenInfo :phoneRealWidth="
                + phoneRealWidth
                + ", phoneRealHeight="
                + phoneRealHeight
                + ", shareScreenWidth="
                + shareScreenWidth
                + ", shareScreenHeight="
                + shareScreenHeight
                + ", shareScreenLeft="
                + shareScreenLeft
                + ", shareScreenTop="
                + shareScreenTop
                + "...";
    }

    /**
     * 构造器
     *
     * @param phoneRealWidth phoneRealWidth
     * @param phoneRealHeight phoneRealHeight
     * @param shareScreenWidth shareScreenWidth
     * @param shareScreenHeight shareScreenHeight
     */
    public DragScreenInfo(int phoneRealWidth, int phoneRealHeight, int shareScreenWidth, int shareScreenHeight) {
        // Left and top are not parameters here and stay 0 until setShareScreenLeft and
        // setShareScreenTop are called.
        this.phoneRealWidth = phoneRealWidth;
        this.phoneRealHeight = phoneRealHeight;
        this.shareScreenWidth = shareScreenWidth;
        this.shareScreenHeight = shareScreenHeight;
    }
}

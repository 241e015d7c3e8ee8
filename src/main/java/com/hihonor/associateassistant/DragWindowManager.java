/*
 * Holds, in one process-wide instance, the position and peer-screen details of a connection
 * launched from a dragged small window. Callers fill the fields through the setters,
 * isDragWindowActive reads the launch flag and position together, and onDisplayServicePlaying
 * clears the flag once display starts. removeFakeWindow works separately, closing a visible cover
 * task through ActivityManagerEx. The fields are plain and unsynchronized, so every caller shares
 * one mutable state.
 */
package com.hihonor.associateassistant;

import android.app.ActivityManager;
import android.content.res.Configuration;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.List;

/**
 * 跨屏小窗交互实现拖窗连接时相关参数信息使用的管理类
 */
public class DragWindowManager {

    /**
     * Starts false; set by setLaunchFromDragWindow and cleared again by onDisplayServicePlaying.
     */
    private boolean isLaunchFromDragWindow = false;

    private int left;

    private int top;

    /**
     * Defaults to portrait until a peer orientation is set.
     */
    private int peerOrientation = Configuration.ORIENTATION_PORTRAIT;

    private int peerScreenHeight;

    private int peerScreenWidth;

    /**
     * Private so that LazyHolder.INSTANCE is the only instance.
     */
    private DragWindowManager() {
    }

    /**
     * 获取DragWindowManager单例对象实例
     *
     * @return 单例对象
     */
    public static DragWindowManager getInstance() {
        // The holder class is loaded, and the instance created, on the first call, with class
        // initialization guaranteeing it happens once.
        return DragWindowManager.LazyHolder.INSTANCE;
    }

    /**
     * 获取跨屏小窗连接时对端拖窗方位的left属性
     *
     * @return left
     */
    public int getLeft() {
        return left;
    }

    /**
     * 获取跨屏小窗连接时PC界面方向
     *
     * @return peerOrientation
     */
    public int getPeerOrientation() {
        return peerOrientation;
    }

    /**
     * 获取跨屏小窗连接时PC界面的屏幕高度
     *
     * @return peerScreenHeight PC界面的屏幕高度
     */
    public int getPeerScreenHeight() {
        return peerScreenHeight;
    }

    /**
     * 获取跨屏小窗连接时PC界面的屏幕宽度
     *
     * @return peerScreenWidth PC界面的屏幕宽度
     */
    public int getPeerScreenWidth() {
        return peerScreenWidth;
    }

    /**
     * 获取跨屏小窗连接时对端拖窗方位的top属性
     *
     * @return top
     */
    public int getTop() {
        return top;
    }

    /**
     * 获取跨屏小窗连接状态
     *
     * @return boolean
     */
    public boolean isLaunchFromDragWindow() {
        return isLaunchFromDragWindow;
    }

    /**
     * 当显示服务开始播放时的逻辑
     */
    public void onDisplayServicePlaying() {
        AaLog.info("DragWindowManager", "onDisplayServicePlaying...");
        // After this, isDragWindowActive returns false until the flag is set again.
        isLaunchFromDragWindow = false;
    }

    /**
     * 移除假窗
     */
    public void removeFakeWindow() {
        AaLog.info("DragWindowManager", "removeFakeWindow");
        List<ActivityManager.RunningTaskInfo> resultsInfo = ActivityManagerEx.getVisibleTasks();
        // No visible tasks means nothing to remove; the method logs and returns.
        if (resultsInfo == null || resultsInfo.isEmpty()) {
            AaLog.error("DragWindowManager", "getVisibleTasks return null");
            return;
        }
        for (ActivityManager.RunningTaskInfo taskInfo : resultsInfo) {
            // The class name is compared ignoring case, and the loop stops after removing the
            // first matching task, so at most one task is removed per call.
            if ("com.hihonor.moduleDragDrop.dragwindow.PcScreenCoverActivity"
                    .equalsIgnoreCase(taskInfo.topActivity.getClassName())) {
                AaLog.info("DragWindowManager", "removeFakeWindow, finishAndRemoveTask...");
                ActivityManagerEx.removeTasks(new int[] {taskInfo.taskId});
                break;
            }
        }
    }

    /**
     * 设置跨屏小窗连接状态标志位
     *
     * @param launchFromDragWindow 是否从跨屏小窗拉起
     */
    public void setLaunchFromDragWindow(boolean launchFromDragWindow) {
        isLaunchFromDragWindow = launchFromDragWindow;
    }

    /**
     * 设置跨屏小窗连接时对端拖窗方位的left属性
     *
     * @param viewLeft 窗口离左边界的距离
     */
    public void setLeft(int viewLeft) {
        left = viewLeft;
    }

    /**
     * 设置跨屏小窗连接时PC界面的屏幕方向
     *
     * @param orientation 对端PC屏幕方向
     */
    public void setPeerOrientation(int orientation) {
        peerOrientation = orientation;
    }

    /**
     * 设置跨屏小窗连接时PC界面的屏幕高度
     *
     * @param screenHeight PC界面的屏幕高度
     */
    public void setPeerScreenHeight(int screenHeight) {
        peerScreenHeight = screenHeight;
    }

    /**
     * 设置跨屏小窗连接时PC界面的屏幕宽度
     *
     * @param screenWidth PC界面的屏幕宽度
     */
    public void setPeerScreenWidth(int screenWidth) {
        peerScreenWidth = screenWidth;
    }

    /**
     * 设置跨屏小窗连接时对端拖窗方位的top属性
     *
     * @param viewTop 窗口离上边界的距离
     */
    public void setTop(int viewTop) {
        top = viewTop;
    }

    /**
     * 返回自定义字符串
     *
     * @return 转为字符串
     */
    @Override
    public String toString() {
        return "DragWindowManager{" + "isLaunchFromDragWindow=" + isLaunchFromDragWindow + ", left=" + left + ", top="
            + top + ", peerOrientation = " + peerOrientation + ", peerScreenHeight = " + peerScreenHeight
            + ", peerScreenWidth = " + peerScreenWidth + '}';
    }

    /**
     * 检查拖窗状态
     *
     * @return 是否是拖窗
     */
    public boolean isDragWindowActive() {
        AaLog.info("DragWindowManager", "checkDragWindowStatus: " + this);
        // Integer.MIN_VALUE in left or top marks an unset position; fields never set stay 0 and
        // pass. Example: flag true, left 120, top MIN_VALUE gives false; flag true, left 0, top 0
        // gives true.
        if (!isLaunchFromDragWindow || left == Integer.MIN_VALUE || top == Integer.MIN_VALUE) {
            return false;
        }
        AaLog.info("DragWindowManager", "checkDragWindowStatus: " + true);
        return true;
    }

    /**
     * 单例持有类
     */
    private static final class LazyHolder {
        /**
         * Initialized when LazyHolder is first touched, which only getInstance does.
         */
        static final DragWindowManager INSTANCE = new DragWindowManager();
    }
}

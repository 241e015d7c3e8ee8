package com.hihonor.associateassistant.manager.event.dragdrop;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Drag 数据实体类
 */
public class DragInfo {
    /**
     * 拖拽类型
     */
    public enum ActionType {
        /**
         * 拖拽文本
         */
        TEXT,

        /**
         * 拖拽文件
         */
        FILE,

        /**
         * 拖拽位置
         */
        LOCATION,

        /**
         * Has no doc comment, unlike the other constants.
         */
        DROPDROPPABLE
    }

    private int x;

    private int y;

    private String label;

    private Uri uri;

    private Bitmap bitmap;

    private ClipData clipData;

    private ActionType actionType;

    /**
     * DragInfo
     *
     * @param x 拖拽发起位置x坐标
     * @param y 拖拽发起位置y坐标
     * @param label 标识拖拽来源
     * @param clipData 拖拽数据
     * @param actionType 拖拽类型 {@link ActionType}
     */
    public DragInfo(int x, int y, String label, ClipData clipData, ActionType actionType) {
        // This constructor leaves uri and bitmap null.
        this.x = x;
        this.y = y;
        this.label = label;
        this.clipData = clipData;
        this.actionType = actionType;
    }

    /**
     * 构造器
     *
     * @param label 标识拖拽来源
     * @param uri uri
     * @param bitmap bitmap
     * @param clipData 拖拽数据
     */
    public DragInfo(String label, Uri uri, Bitmap bitmap, ClipData clipData) {
        // This constructor leaves actionType null and x and y at 0, so callers of getActionType
        // must handle null.
        this.uri = uri;
        this.label = label;
        this.bitmap = bitmap;
        this.clipData = clipData;
    }

    /**
     * getActionType
     *
     * @return DragInfo.ActionType
     */
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * getBitmap
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * getClipData
     *
     * @return ClipData
     */
    public ClipData getClipData() {
        return clipData;
    }

    /**
     * getLabel
     *
     * @return 标识拖拽来源
     */
    public String getLabel() {
        return label;
    }

    /**
     * getUri
     *
     * @return uri
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * getX
     *
     * @return 拖拽发起位置x坐标
     */
    public int getX() {
        return x;
    }

    /**
     * getY
     *
     * @return 拖拽发起位置y坐标
     */
    public int getY() {
        return y;
    }
}

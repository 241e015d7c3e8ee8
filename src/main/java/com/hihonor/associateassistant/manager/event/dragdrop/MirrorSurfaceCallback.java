package com.hihonor.associateassistant.manager.event.dragdrop;

import android.content.ClipData;
import android.graphics.Bitmap;

/**
 * 拖拽影子回调
 */
public interface MirrorSurfaceCallback {
    /**
     * 镜像surface移动
     *
     * @param absX x坐标
     * @param absY y坐标
     * @return boolean
     */
    boolean onDragPosition(int absX, int absY);

    /**
     * 镜像surface更新
     *
     * @param dragInfo 拖拽数据
     * @param bitmap   拖拽影子
     */
    void onMirrorSurfaceUpdate(ClipData dragInfo, Bitmap bitmap);
}

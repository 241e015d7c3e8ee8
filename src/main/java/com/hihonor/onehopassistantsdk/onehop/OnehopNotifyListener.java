package com.hihonor.onehopassistantsdk.onehop;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 用来通知点对点的动作.
 *
 */
public interface OnehopNotifyListener {
    /**
     * onRefreshView.
     *
     */
    void onRefreshView();

    /**
     * onBitmap.
     *
     */
    void onBitmap(int type, Bitmap icon);

    /**
     * onDragData.
     *
     */
    void onDragData(int dragFlag, String msg, Uri dragFileUri, Bitmap bitmap, ClipData clipData);

    /**
     * onStringMessage.
     *
     */
    void onStringMessage(int type, String msg);

    /**
     * onMsgFlag.
     *
     */
    void onMsgFlag(int msgFlag, String msg);

    /**
     * onMessage.
     *
     */
    void onMessage(int type, String msg);

    /**
     * onByteData.
     *
     */
    void onByteData(String winSessionName, int type, int lenght, byte[] content);
}

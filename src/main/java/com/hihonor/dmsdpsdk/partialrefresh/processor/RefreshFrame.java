/*
 * Holds one decoded partial-refresh frame: its header values, a list of rectangles each paired
 * with a bitmap, and the play and base times used to order and filter it. Setters fill the header
 * after construction. isValid checks the header against the total data length and against the base
 * time the processor last received. RefreshFrameProcessor later draws each rectangle and hands the
 * bitmaps back through releaseBitmaps. Both timestamps pass through convertTimeStamp when set, so
 * the getters return converted values.
 */
package com.hihonor.dmsdpsdk.partialrefresh.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.hihonor.dmsdpsdk.HwLog;
import com.hihonor.dmsdpsdk.partialrefresh.constant.RefreshCompressType;
import com.hihonor.dmsdpsdk.partialrefresh.decoder.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Refresh frame used to parse and process partial refresh frame
 */
public class RefreshFrame {
    private int version;

    /**
     * Stored already converted; the processor's queue orders frames by this value.
     */
    private long playTime;

    /**
     * Stored already converted; the processor draws the frame only when this equals its current
     * base time, and drops it when it is smaller.
     */
    private long baseTime;

    private int rectCount;

    private int codeType;

    private int videoWidth;

    private int videoHeight;

    private int payloadLen;

    private List<RectData> rectDataList = new ArrayList<>();

    public RefreshFrame(int version, int codeType, int videoWidth, int videoHeight) {
        this.version = version;
        this.codeType = codeType;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    long getBaseTime() {
        return baseTime;
    }

    public int getCodeType() {
        return codeType;
    }

    public int getPayloadLen() {
        return payloadLen;
    }

    long getPlayTime() {
        return playTime;
    }

    public int getRectCount() {
        return rectCount;
    }

    List<RectData> getRectDataList() {
        return rectDataList;
    }

    int getVideoHeight() {
        return videoHeight;
    }

    int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Check whether the data in the frame is valid
     * @param totalLen total len of frame data
     * @return boolean value, indicate whether the data is validate
     */
    public boolean isValid(int totalLen) {
        if (codeType != RefreshCompressType.JPEG.getValue()) {
            HwLog.e("RefreshFrame", "unsupport codeType " + codeType);
            return false;
        }

        if (videoWidth <= 0 || videoHeight <= 0) {
            HwLog.e("RefreshFrame", "invlid videoWidth " + videoWidth + " ,videoHeight " + videoHeight);
            return false;
        }

        // Rejects a frame that plays before its own base time, or whose base time is older than
        // the one the processor last received.
        if (playTime < baseTime || baseTime < RefreshFrameProcessor.getInstance().getBaseTime()) {
            HwLog.e("RefreshFrame", "time invalid: baseTime " + baseTime
                        + " ,playTime " + playTime
                        + " ,CurrentbaseTime " + RefreshFrameProcessor.getInstance().getBaseTime());
            return false;
        }
        // The payload must be every byte past the first 34: a totalLen of 134 accepts only a
        // payloadLen of 100.
        if (payloadLen <= 0 || payloadLen != (totalLen - 34)) {
            HwLog.e("RefreshFrame",
                    "data invalid: totalLen " + totalLen + ",payloadLen " + payloadLen);
            return false;
        }

        // A frame must describe at least one rectangle to be worth drawing.
        if (rectCount <= 0) {
            HwLog.e("RefreshFrame", "data invalid: rectCount " + rectCount);
            return false;
        }
        return true;
    }

    /**
     * Scales the timestamp by 0.09 and truncates it, packs it into five bytes with marker bits,
     * unpacks it, and scales it back by 100/9. Only the low 32 bits of the scaled value survive
     * the round trip, and each truncation loses precision. For 1000000 the scaled value is 90000
     * and the result is 1000000 again; for 15 the scaled value is 1 and the result is 11.
     */
    private long convertTimeStamp(long timeStamp) {
        long pts = (long) (0.09 * timeStamp);
        byte[] ptsData = new byte[5];
        ptsData[0] = (byte) (0x21L | (((pts >> 30) & 0x7L) << 1));
        ptsData[1] = (byte) ((pts >> 22) & 0xffL);
        ptsData[2] = (byte) (0x01L | (((pts >> 15) & 0x7fL) << 1));
        ptsData[3] = (byte) ((pts >> 7) & 0xffL);
        ptsData[4] = (byte) (0x01L | ((pts & 0x7fL) << 1));

        pts = 0;
        pts |= ((long) (ptsData[0] & (0x06))) << 29;
        pts |= ((long) (ptsData[1] & 0xff)) << 22;
        pts |= ((long) (ptsData[2] & (0xfe))) << 14;
        pts |= ((long) (ptsData[3] & 0xff)) << 7;
        pts |= ((long) (ptsData[4] & 0xfe)) >> 1;
        pts = (pts * 100) / 9;
        HwLog.d("RefreshFrame", "convertTimeStamp " + timeStamp + " to " + pts);
        return pts;
    }

    /**
     * Hands each non-null bitmap to BitmapCache. The processor calls this once the frame has been
     * drawn or dropped.
     */
    void releaseBitmaps() {
        if (rectDataList.isEmpty()) {
            return;
        }
        for (RectData rectData : rectDataList) {
            if (rectData.getBitmap() == null) {
                continue;
            }
            BitmapCache.releaseBitmap(rectData.getBitmap());
        }
    }

    /**
     * Rectangles are drawn in the order they are added, so later ones paint over earlier ones
     * where they overlap.
     */
    public void addRect(Rect rect, Bitmap bitmap) {
        rectDataList.add(new RectData(rect, bitmap));
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = convertTimeStamp(baseTime);
    }

    public void setPayloadLen(int payloadLen) {
        this.payloadLen = payloadLen;
    }

    public void setPlayTime(long playTime) {
        this.playTime = convertTimeStamp(playTime);
    }

    public void setRectCount(int rectCount) {
        this.rectCount = rectCount;
    }

    @Override
    public String toString() {
        return "RefreshFrame{"
                + "version=" + version
                + "codeType=" + codeType
                + ", videoWidth=" + videoWidth
                + ", videoHeight=" + videoHeight
                + ", baseTime=" + baseTime
                + ", playTime=" + playTime
                + ", payloadLen=" + payloadLen
                + ", rectDataList=" + rectDataList + "}";
    }

    /**
     * Pairs a rectangle in source video coordinates with the bitmap drawn there; the processor
     * scales the rectangle only to work out the area to invalidate.
     */
    static class RectData {
        Rect rect;

        Bitmap bitmap;

        RectData(Rect rect, Bitmap bitmap) {
            this.rect = rect;
            this.bitmap = bitmap;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        Rect getRect() {
            return rect;
        }

        @Override
        public String toString() {
            return "RectData{rect=" + rect + ", bitmapLen=" + bitmap.getAllocationByteCount() + "}";
        }
    }
}

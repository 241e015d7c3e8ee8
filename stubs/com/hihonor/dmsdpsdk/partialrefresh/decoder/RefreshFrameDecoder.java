/*
 * Stand-in for the DMSDP SDK's partial-refresh frame decoder (outside code). The wire layout is
 * not in the tree; this one is big-endian: a 34-byte header (version 1 byte, codec type 1,
 * video width 4, video height 4, base time 8, play time 8, rect count 4, payload length 4), then
 * per rect left, top, right, bottom (2 bytes each), a JPEG length (4) and the JPEG bytes. A
 * decoded frame hands its video size to the frame processor.
 */
package com.hihonor.dmsdpsdk.partialrefresh.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.hihonor.dmsdpsdk.HwLog;
import com.hihonor.dmsdpsdk.partialrefresh.processor.RefreshFrame;
import com.hihonor.dmsdpsdk.partialrefresh.processor.RefreshFrameProcessor;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class RefreshFrameDecoder {
    private static final String TAG = "RefreshFrameDecoder";

    private RefreshFrameDecoder() {
    }

    /** Decodes one frame; null when the data is not a valid frame. */
    public static RefreshFrame decodeFrame(byte[] data) {
        if (data == null || data.length < 34) {
            return null;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            RefreshFrame frame = new RefreshFrame(buffer.get(), buffer.get(), buffer.getInt(), buffer.getInt());
            frame.setBaseTime(buffer.getLong());
            frame.setPlayTime(buffer.getLong());
            frame.setRectCount(buffer.getInt());
            frame.setPayloadLen(buffer.getInt());
            if (!frame.isValid(data.length)) {
                return null;
            }
            for (int i = 0; i < frame.getRectCount(); i++) {
                Rect rect = new Rect(buffer.getShort(), buffer.getShort(), buffer.getShort(), buffer.getShort());
                int length = buffer.getInt();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, buffer.position(), length);
                buffer.position(buffer.position() + length);
                frame.addRect(rect, bitmap);
            }
            RefreshFrameProcessor.getInstance().updateVideoSize(frame);
            return frame;
        } catch (BufferUnderflowException | IllegalArgumentException exception) {
            HwLog.e(TAG, "decodeFrame: " + exception.getMessage());
            return null;
        }
    }
}

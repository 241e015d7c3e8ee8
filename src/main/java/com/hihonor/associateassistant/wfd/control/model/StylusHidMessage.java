package com.hihonor.associateassistant.wfd.control.model;

import android.view.MotionEvent;

import com.hihonor.associateassistant.wfd.control.constant.HidConstant;

import java.util.Collections;

/**
 * Turns stylus events into pen reports wrapped in 20-byte UIBC HIDC messages.
 * Report (10 bytes): id 1; bits 0 tip switch, 1 barrel switch, 2 eraser, 3 invert, 4 in range;
 * X and Y scaled to 0-32767 little endian; pressure 0-4095 little endian; tilt X and tilt Y in
 * degrees (-90..90). In eraser mode the pen touches with the eraser bit instead of the tip.
 */
public class StylusHidMessage {
    private static final int REPORT_LENGTH = 10;
    private static final int LOGICAL_MAX = 32767;
    private static final int PRESSURE_MAX = 4095;

    private MotionEvent event;
    private boolean eraserMode;
    private int screenWidth;
    private int screenHeight;
    private byte[] report;
    private byte[] message;

    /**
     * Set the stylus event to encode.
     *
     * @param event motion event
     */
    public void setEvent(MotionEvent event) {
        this.event = event;
    }

    /**
     * Set whether the pen erases.
     *
     * @param eraserMode true to erase
     */
    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    /**
     * Set the size that the event coordinates are scaled from.
     *
     * @param width width in pixels
     * @param height height in pixels
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Compute the report of the event.
     */
    public void updateData() {
        int action = event.getActionMasked();
        boolean contact = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        boolean inRange = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_HOVER_EXIT
                && action != MotionEvent.ACTION_CANCEL;
        boolean erasing = eraserMode || event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER;
        int bits = 0;
        if (contact) {
            bits |= erasing ? 0x04 : 0x01;
        }
        if ((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0) {
            bits |= 0x02;
        }
        if (erasing) {
            bits |= 0x08;
        }
        if (inRange) {
            bits |= 0x10;
        }
        report = new byte[REPORT_LENGTH];
        report[0] = 0x01;
        report[1] = (byte) bits;
        putShort(report, 2, scale(event.getX(), screenWidth));
        putShort(report, 4, scale(event.getY(), screenHeight));
        int pressure = contact ? Math.round(event.getPressure() * PRESSURE_MAX) : 0;
        putShort(report, 6, Math.max(0, Math.min(PRESSURE_MAX, pressure)));
        // Tilt from the vertical, split along the pen's orientation (0 = pointing up)
        double tilt = Math.toDegrees(event.getAxisValue(MotionEvent.AXIS_TILT));
        double orientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION);
        report[8] = (byte) clampTilt(tilt * Math.sin(orientation));
        report[9] = (byte) clampTilt(-tilt * Math.cos(orientation));
    }

    /**
     * Wrap the report into a message.
     */
    public void buildMessage() {
        message = HidConstant.buildMessage(HidConstant.HID_TYPE_SINGLE_TOUCH, HidConstant.USAGE_REPORT, report);
    }

    /**
     * Messages built by the last buildMessage.
     *
     * @return the messages to send
     */
    public Iterable<byte[]> getReports() {
        if (message == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(message);
    }

    private static int clampTilt(double degrees) {
        return (int) Math.max(-90, Math.min(90, Math.round(degrees)));
    }

    private static int scale(float value, int size) {
        int scaled = size > 1 ? Math.round(value * LOGICAL_MAX / (size - 1)) : Math.round(value);
        return Math.max(0, Math.min(LOGICAL_MAX, scaled));
    }

    private static void putShort(byte[] report, int offset, int value) {
        report[offset] = (byte) value;
        report[offset + 1] = (byte) (value >> 8);
    }
}

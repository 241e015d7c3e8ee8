package com.hihonor.associateassistant.wfd.control.model;

import android.view.MotionEvent;

import com.hihonor.associateassistant.wfd.control.constant.HidConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns finger events into touch screen reports, one contact per report (the contact count goes
 * in the first report of an event, 0 in the others), each wrapped in a 20-byte UIBC HIDC message.
 * Report (10 bytes): id 1, bit 0 tip switch and bit 1 in range, contact id, X and Y scaled to
 * 0-32767 little endian, scan time in 100 us units little endian, contact count.
 */
public class TouchHidMessage {
    private static final int REPORT_LENGTH = 10;
    private static final int LOGICAL_MAX = 32767;

    private MotionEvent event;
    private boolean downTimeBased;
    private int screenWidth;
    private int screenHeight;
    private boolean multiTouch;
    private byte[][] reportData = new byte[0][];
    private final List<byte[]> messages = new ArrayList<>();

    /**
     * With down-time-based scan times the scan time counts from the gesture's down time, else
     * from the event time itself.
     *
     * @param downTimeBased true to count from the down time
     */
    public void setDownTimeBased(boolean downTimeBased) {
        this.downTimeBased = downTimeBased;
    }

    /**
     * Set the touch event to encode.
     *
     * @param event motion event
     */
    public void setEvent(MotionEvent event) {
        this.event = event;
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
     * Compute the reports of the event's pointers.
     */
    public void updateData() {
        int pointerCount = event.getPointerCount();
        multiTouch = pointerCount > 1;
        int action = event.getActionMasked();
        int liftedIndex = -1;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            liftedIndex = event.getActionIndex();
        }
        boolean cancelled = action == MotionEvent.ACTION_CANCEL;
        long time = downTimeBased ? event.getEventTime() - event.getDownTime() : event.getEventTime();
        int scanTime = (int) (time * 10);
        reportData = new byte[pointerCount][];
        for (int i = 0; i < pointerCount; i++) {
            byte[] report = new byte[REPORT_LENGTH];
            report[0] = 0x01;
            // In range always; tip switch unless this pointer is being lifted or the gesture is cancelled
            report[1] = (byte) (i == liftedIndex || cancelled ? 0x02 : 0x03);
            report[2] = (byte) event.getPointerId(i);
            putShort(report, 3, scale(event.getX(i), screenWidth));
            putShort(report, 5, scale(event.getY(i), screenHeight));
            putShort(report, 7, scanTime);
            report[9] = (byte) (i == 0 ? pointerCount : 0);
            reportData[i] = report;
        }
    }

    /**
     * Wrap the reports into messages.
     */
    public void buildMessage() {
        messages.clear();
        for (byte[] report : reportData) {
            messages.add(HidConstant.buildMessage(HidConstant.HID_TYPE_MULTI_TOUCH, HidConstant.USAGE_REPORT,
                report));
        }
    }

    /**
     * Messages built by the last buildMessage.
     *
     * @return the messages to send
     */
    public Iterable<byte[]> getReports() {
        return new ArrayList<>(messages);
    }

    /**
     * Whether the last event had more than one finger down.
     *
     * @return true for a multi-finger event
     */
    public boolean isMultiTouch() {
        return multiTouch;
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

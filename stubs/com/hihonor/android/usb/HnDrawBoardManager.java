/*
 * Stand-in for the Honor framework's USB draw-board manager (outside code), through which the pad
 * acts as a drawing tablet on the PC's USB. No USB gadget here: it keeps the connection state, the
 * board bounds and the key and motion reports it is given, for the program's runner to read.
 */
package com.hihonor.android.usb;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class HnDrawBoardManager {
    private static final int STATE_DISCONNECTED = 0;

    private static final int STATE_CONNECTED = 2;

    private static HnDrawBoardManager last;

    private final List<byte[]> shortcutKeys = new ArrayList<>();

    private final List<byte[]> motionEvents = new ArrayList<>();

    private int connectState = STATE_DISCONNECTED;

    private Rect boardBounds;

    public HnDrawBoardManager(Context context) {
        synchronized (HnDrawBoardManager.class) {
            last = this;
        }
    }

    /** The manager the app made last, or null. */
    public static synchronized HnDrawBoardManager getLast() {
        return last;
    }

    public synchronized void connect() {
        connectState = STATE_CONNECTED;
    }

    public synchronized void disconnect() {
        connectState = STATE_DISCONNECTED;
    }

    public synchronized int getConnectState() {
        return connectState;
    }

    public synchronized void setBoardBounds(Rect rect) {
        boardBounds = rect;
    }

    public synchronized Rect getBoardBounds() {
        return boardBounds;
    }

    public synchronized void sendShortcutKey(byte[] press, byte[] release) {
        shortcutKeys.add(press);
        shortcutKeys.add(release);
    }

    /** The key reports sent so far, each press followed by its release. */
    public synchronized List<byte[]> getShortcutKeys() {
        return new ArrayList<>(shortcutKeys);
    }

    public synchronized void sendMotionEvent(byte[] report) {
        motionEvents.add(report);
    }

    public synchronized List<byte[]> getMotionEvents() {
        return new ArrayList<>(motionEvents);
    }
}

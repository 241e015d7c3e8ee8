/*
 * Stand-in for the device framework's window manager extensions: display size, multi-display drag
 * and drop, and mouse position reports. The window manager service that sends these callbacks is
 * not here: this keeps the listeners the app registers, and a runner takes them from here to call
 * them as that service would.
 */
package com.hihonor.android.app;

import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.os.RemoteException;
import android.view.Display;
import android.view.DragEvent;

import java.util.HashMap;
import java.util.Map;

public final class WindowManagerEx {
    private static final Map<Integer, HwMouseEventListenerEx> MOUSE_LISTENERS = new HashMap<>();

    private static HwMultiDisplayDropListenerEx dropListener;

    private static HwMultiDisplayDragListenerEx dragListener;

    private static HwMultiDisplayBasicModeDragListenerEx basicModeDragListener;

    private static boolean dragDropActive;

    private WindowManagerEx() {
    }

    /**
     * Fills outSize with the real size of the display, the short side first for portrait and the
     * long side first for landscape.
     */
    public static void getDisplaySize(int orientation, int displayId, Point outSize) throws RemoteException {
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(displayId);
        if (display == null) {
            throw new RemoteException("no display " + displayId);
        }
        Point size = new Point();
        display.getRealSize(size);
        int shortSide = Math.min(size.x, size.y);
        int longSide = Math.max(size.x, size.y);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            outSize.set(longSide, shortSide);
        } else {
            outSize.set(shortSide, longSide);
        }
    }

    /**
     * The windows of other packages are not known here, so no package is found at any point.
     */
    public static String getTouchedWinPackageName(int x, int y, int displayId) {
        return null;
    }

    public static synchronized boolean isDragDropActive() {
        return dragDropActive;
    }

    /**
     * A drag is active from its start event until its end event or a cancel. The system's drag
     * dispatch to the windows of the display is not here.
     */
    public static synchronized void notifyDragAndDropForMultiDisplay(float x, float y, int displayId,
            DragEvent dragEvent) {
        if (dragEvent == null) {
            return;
        }
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            dragDropActive = true;
        } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            dragDropActive = false;
        }
    }

    public static synchronized void cancelDragAndDrop(boolean skipAnimation) {
        dragDropActive = false;
    }

    /**
     * The drag shadow is the system's drag surface, which is not here.
     */
    public static void setDragShadowVisible(boolean visible) {
    }

    public static synchronized void registerMouseEventListener(HwMouseEventListenerEx listener, int id) {
        MOUSE_LISTENERS.put(id, listener);
    }

    public static synchronized void unregisterMouseEventListener(int id) {
        MOUSE_LISTENERS.remove(id);
    }

    public static synchronized HwMouseEventListenerEx getMouseEventListener(int id) {
        return MOUSE_LISTENERS.get(id);
    }

    public static synchronized void registerDropListenerForMultiDisplay(HwMultiDisplayDropListenerEx listener) {
        dropListener = listener;
    }

    public static synchronized void unregisterDropListenerForMultiDisplay() {
        dropListener = null;
    }

    public static synchronized HwMultiDisplayDropListenerEx getDropListenerForMultiDisplay() {
        return dropListener;
    }

    public static synchronized void registerDragListenerForMultiDisplay(HwMultiDisplayDragListenerEx listener) {
        dragListener = listener;
    }

    public static synchronized void unregisterDragListenerForMultiDisplay() {
        dragListener = null;
    }

    public static synchronized HwMultiDisplayDragListenerEx getDragListenerForMultiDisplay() {
        return dragListener;
    }

    public static synchronized void registerHwMultiDisplayBasicModeDragListener(
            HwMultiDisplayBasicModeDragListenerEx listener) {
        basicModeDragListener = listener;
    }

    public static synchronized void unregisterHwMultiDisplayBasicModeDragListener() {
        basicModeDragListener = null;
    }

    public static synchronized HwMultiDisplayBasicModeDragListenerEx getHwMultiDisplayBasicModeDragListener() {
        return basicModeDragListener;
    }
}

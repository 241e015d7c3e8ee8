/*
 * Keeps the window manager's multi-display drag and drop listeners as a singleton, along with the
 * state they record. A drag start stores its clip data for later droppable checks and tells the
 * peer the drag has exited. A drop start first asks the registered callback, using the stored
 * original point, whether to handle the drop. It then records the drop point and hands text to
 * onDropText and anything else to handleDropOutside. register must run before drops arrive so the
 * callback is set, and release undoes it.
 */
package com.hihonor.associateassistant.manager.event.dragdrop;

import android.content.ClipData;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.DragEvent;

import com.hihonor.android.app.HwMultiDisplayDragListenerEx;
import com.hihonor.android.app.HwMultiDisplayDropListenerEx;
import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.associateassistant.utils.AaLog;

/**
 * DragDropListeners
 *
 */
public class DragDropListeners {

    private static final String TAG = "DragDropListeners";

    private static DragDropListeners instance;

    /**
     * Clip data from the latest drag start. DragDropManager.onDroppable reads its first item to
     * tell text from files.
     */
    private ClipData clipData = null;

    /**
     * Point of the last handled drop, in the drop event's coordinates, and null until then. Later
     * injected events and file requests reuse it.
     */
    private Point dropPoint = null;

    /**
     * Set through setOriginalDropPoint and used only for the callback's position check. Both stay
     * 0 until set.
     */
    private float originalDropX = 0.0f;

    private float originalDropY = 0.0f;

    // register for drop event
    private HwMultiDisplayDropListenerEx dropListener =
            new MultiDisplayDropListener();

    private HwMultiDisplayDragListenerEx dragListener = new HwMultiDisplayDragListenerEx() {
        public void onDragStart(ClipData data) {
            AaLog.info(TAG, "SinkDragListener onDragStart");
            if (data == null) {
                AaLog.error(TAG, "clipData from WMS is null!");
                return;
            }
            // Null data returns before this line, so the previous clip is kept.
            clipData = data;
            DragDropManager.getInstance().notifyDragExited();
        }
    };

    private DragDropEventHandlerCallback handlerCallback;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized DragDropListeners getInstance() {
        if (instance == null) {
            instance = new DragDropListeners();
        }
        return instance;
    }

    /**
     * release
     *
     */
    public void release() {
        // Unregisters both listeners before clearing the callback.
        unregisterDragListener();
        unregisterDropListener();
        this.handlerCallback = null;
    }

    public Point getDropPoint() {
        return dropPoint;
    }

    public ClipData getClipData() {
        return clipData;
    }

    /**
     * register
     *
     */
    public void register(DragDropEventHandlerCallback callback) {
        // The callback is set before the listeners register, so an early drop already finds it.
        this.handlerCallback = callback;
        registerDragListener();
        registerDropListener();
    }

    public void registerDropListener() {
        AaLog.info(TAG, "registerDropListener");
        WindowManagerEx.registerDropListenerForMultiDisplay(dropListener);
    }

    public void registerDragListener() {
        AaLog.info(TAG, "registerSinkDragStartListener");
        WindowManagerEx.registerDragListenerForMultiDisplay(dragListener);
    }

    public void unregisterDropListener() {
        AaLog.info(TAG, "unregisterDropListener");
        WindowManagerEx.unregisterDropListenerForMultiDisplay();
    }

    public void unregisterDragListener() {
        AaLog.info(TAG, "unregisterSinkDropListener");
        WindowManagerEx.unregisterDragListenerForMultiDisplay();
    }

    private class MultiDisplayDropListener
            extends HwMultiDisplayDropListenerEx {
        public void onDropStart(DragEvent event) {
            if (event == null) {
                AaLog.error(TAG, "clipData from WMS is null!");
                return;
            }
            // intValue truncates toward zero, e.g. 12.9 becomes 12.
            int x = Float.valueOf(originalDropX).intValue();
            int y = Float.valueOf(originalDropY).intValue();

            AaLog.info(TAG, "onDrop x:" + x + " ,y:" + y);
            if (handlerCallback == null) {
                AaLog.error(TAG, "OnehopAssistantService callback is null!");
                return;
            }
            // Only drops the callback approves go further, and a missing mirror callback approves
            // none.
            boolean isDropOuside = handlerCallback.isDropOutside(x, y);
            if (!isDropOuside) {
                AaLog.info(TAG, "Not drop out, skip...");
                return;
            }
            AaLog.info(TAG, "DropListener onDropStart");
            int pcX = Float.valueOf(event.getX()).intValue();
            int pcY = Float.valueOf(event.getY()).intValue();
            // Stored before the clip check, so even a drop with no clip updates the point that
            // later reads use.
            dropPoint = new Point(pcX, pcY);
            ClipData clipData = event.getClipData();
            if (clipData == null) {
                AaLog.error(TAG, "clipData is null!");
                return;
            }
            // Only the first item is checked. Non-empty text goes on as a text drop, and anything
            // else as a file drop that requests content for this point.
            ClipData.Item clipdataItem = clipData.getItemAt(0);
            // text for drag
            CharSequence text = clipdataItem.getText();
            // description or file
            AaLog.info(TAG, "onDrop out");
            if (!TextUtils.isEmpty(text)) {
                DragDropManager.getInstance()
                        .onDropText(pcX, pcY, clipdataItem);
            } else {
                DragDropManager.getInstance()
                        .handleDropOutside(pcX, pcY, getDropPoint());
            }
        }

        /**
         * Writes the outer class's fields, so the point persists across drops until it is
         * replaced.
         */
        public void setOriginalDropPoint(float originX, float originY) {
            originalDropX = originX;
            originalDropY = originY;
        }
    }
}

/*
 * Tracks one basic-mode drag at a time by listening to platform drag starts and, for drags
 * labelled "windowscast", to the single drop that follows. A drag start with any other label
 * clears the previous state and records a session id, a copy of the clip, the shadow bitmap and
 * whether it carries text or a URI. It then asks BasicModeDragDropManager to send a mouse-down. A
 * "windowscast" drag instead arms the drop listener, which disarms itself on its first drop. That
 * drop's text or URI, with integer coordinates, goes to BasicModeDragDropManager, or else the
 * remote drag is released. init and release only manage the drag-start listener.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.DragEvent;

import androidx.annotation.Nullable;

import com.hihonor.android.app.HwMultiDisplayBasicModeDragListenerEx;
import com.hihonor.android.app.HwMultiDisplayDropListenerEx;
import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.associateassistant.utils.AaLog;

public class BasicModeDragStartManager {
    private static final String TAG = BasicModeDragStartManager.class.getSimpleName();
    private ClipData dragClipData;
    /**
     * 0 means no drag, 1 a text drag and 2 a URI drag; set in onDragStart and reset to 0 by
     * clearDragState.
     */
    private int dragType = 0;
    /**
     * Zero means no session; onDragStart never stores zero.
     */
    private int dragSessionId = 0;
    private String dragText;
    private Bitmap dragBitmap;
    /**
     * Set true when a drop is delivered and false when a "windowscast" drag starts; read through
     * isDragStartFromAa.
     */
    private boolean dragStartFromAa = false;

    private HwMultiDisplayBasicModeDragListenerEx basicModeDragListener = new HwMultiDisplayBasicModeDragListenerEx() {
        @Override
        public void onDragStart(ClipData clipData, Bitmap bitmap) {
            AaLog.debug(TAG, "onDragStart ClipData : {}, Bitmap : {}", clipData, bitmap);
            if (clipData == null) {
                AaLog.error(TAG,  "onDragStart ClipData from wms is null, return!");
                return;
            }

            if (bitmap == null) {
                AaLog.error(TAG, "onDragStart Bitmap from wms is null, return!");
                return;
            }
            ClipDescription description = clipData.getDescription();
            // A "windowscast" label does not replace the recorded state; it only flags the drop
            // manager and arms the one-shot drop listener so the matching drop is seen.
            if (description != null && "windowscast".equals(description.getLabel())) {
                AaLog.info(TAG, "onDragStart label is aa, return!");
                dragStartFromAa = false;
                BasicModeDragDropManager.getInstance().setDragStartFromAa(true);
                BasicModeDragDropManager.getInstance().setShadowShown(true);
                registerDropStartListener();
                return;
            }
            // Clearing first recycles the previous bitmap and zeroes the old fields, so nothing
            // from the last drag carries into this one.
            clearDragState();
            // Zero is kept for no session, so a hash of 0 becomes 1; any other hash, say 12345, is
            // used as is.
            dragSessionId = (clipData.hashCode() == 0 ? 1 : clipData.hashCode());
            // The manager keeps its own ClipData built with the copy constructor instead of
            // holding the caller's object.
            dragClipData = new ClipData(clipData);
            dragBitmap = bitmap;
            BasicModeDragDropManager.getInstance().setDragStartFromAa(false);
            // 1. text，
            // 2. 或者uri（只取第一个文件），
            // 3. 或者text+uri（都是只取第一个元素）。

            // 先取文字
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence text = item.getText();  // 优先拿文本
            if (!TextUtils.isEmpty(text)) {  //  text不为empty不为null
                AaLog.debug(TAG, "onDragStart: text : {}", text);
                // Text wins even when the item also carries a URI, and dragText is only filled on
                // this path.
                dragType = 1;
                dragText = text.toString();
                BasicModeDragDropManager.getInstance().sendMouseDownOnDragStart();
                return;
            }

            // 文本为空则取uri
            Uri uri = item.getUri();
            // Only the first item's URI is checked, and only the type is recorded, not the URI
            // itself; with neither text nor URI the type stays 0 and no mouse-down is sent.
            if (uri != null) {
                AaLog.debug(TAG, "onDragStart: uri first : {}", uri);
                dragType = 2;
                BasicModeDragDropManager.getInstance().sendMouseDownOnDragStart();
            } else {
                AaLog.error(TAG,  "get null from clipData item: {}", item);
            }
        }
    };

    private HwMultiDisplayDropListenerEx basicModeDropListener = new HwMultiDisplayDropListenerEx() {
        @Override
        public void onDropStart(DragEvent event) {
            // Unregistering before any check makes the listener one-shot: even a null or rejected
            // event disarms it until the next "windowscast" drag start registers it again.
            dragStartFromAa = true;
            unregisterDropStartListener();
            if (event == null) {
                AaLog.error(TAG, "DragEvent from WMS is null!");
                return;
            }
            AaLog.debug(TAG, "onDropStart DragEvent : {}", event);
            // The shadow flag is set by the "windowscast" branch of onDragStart; without it the
            // drop is ignored and the remote drag is not released.
            if (!BasicModeDragDropManager.getInstance().isShadowShown()) {
                AaLog.info(TAG, "should not handle this drop event, just return!");
                return;
            }
            CharSequence label = getDragEventLabel(event);
            // A null label from getDragEventLabel also fails this check and releases the remote
            // drag.
            if (!"windowscast".equals(label)) {
                AaLog.warn(TAG, "onDropStart label is invalid : {}, return;", label);
                BasicModeDragDropManager.getInstance().releaseRemoteDrag();
                return;
            }

            ClipData clipData = event.getClipData();
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                AaLog.warn(TAG, "onDropStart item is null, return;");
                BasicModeDragDropManager.getInstance().releaseRemoteDrag();
                return;
            }

            // Float coordinates are truncated toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
            int x = Float.valueOf(event.getX()).intValue();
            int y = Float.valueOf(event.getY()).intValue();
            AaLog.debug(TAG, "onDropStart x:{}, y:{}", x, y);

            // Same priority as onDragStart: non-empty text is dropped as text, otherwise the first
            // URI, otherwise the remote drag is released.
            CharSequence text = item.getText();
            if (!TextUtils.isEmpty(text)) {
                AaLog.info(TAG, "onDropStart text exists, call onDragTextDropped...");
                BasicModeDragDropManager.getInstance().onDragTextDropped(x, y, text.toString());
            } else {
                Uri uri = item.getUri();
                if (uri != null) {
                    AaLog.info(TAG, "to call onDragFileDropped...");
                    BasicModeDragDropManager.getInstance().onDragUriDropped(x, y);
                } else {
                    AaLog.error(TAG, "onDropStart uri is null, return;");
                    BasicModeDragDropManager.getInstance().releaseRemoteDrag();
                }
            }
        }
    };

    private BasicModeDragStartManager() {

    }

    private static class SingletonHolder {
        private static final BasicModeDragStartManager sInstance =
                new BasicModeDragStartManager();
    }

    /**
     * The holder class creates the single instance on the first call.
     */
    public static synchronized BasicModeDragStartManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Walks from event to clip to description, returning null at the first missing link and
     * logging which one it was.
     */
    @Nullable
    private CharSequence getDragEventLabel(DragEvent dragEvent) {
        if (dragEvent == null) {
            AaLog.error(TAG, "DragEvent from WMS is null!");
            return null;
        }

        ClipData clipData = dragEvent.getClipData();
        if (clipData == null) {
            AaLog.error(TAG, "clipData is null!");
            return null;
        }

        ClipDescription description = clipData.getDescription();
        if (description == null) {
            AaLog.warn(TAG, "onDropStart clipDescription is null, return;");
            return null;
        }
        return description.getLabel();
    }
    private void registerDragStartListener() {
        AaLog.info(TAG, "registerDragStartListener");
        WindowManagerEx.registerHwMultiDisplayBasicModeDragListener(basicModeDragListener);
    }

    private void unregisterDragStartListener() {
        AaLog.info(TAG, "unregisterDragStartListener");
        WindowManagerEx.unregisterHwMultiDisplayBasicModeDragListener();
    }

    /**
     * Recycling frees the bitmap handed in by onDragStart, so a Bitmap returned earlier by
     * getDragBitmap can no longer be drawn after this call.
     */
    public void clearDragState() {
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        dragText = null;
        dragType = 0;
        dragClipData = null;
        dragSessionId = 0;
    }

    public int getDragSessionId() {
        return dragSessionId;
    }

    public ClipData getDragClipData() {
        return dragClipData;
    }

    public Bitmap getDragBitmap() {
        return dragBitmap;
    }

    public String getDragText() {
        return dragText;
    }

    public int getDragType() {
        return dragType;
    }

    public boolean isDragStartFromAa() {
        return dragStartFromAa;
    }

    /**
     * Only the drag-start listener is registered here; the drop listener is registered per drag
     * from onDragStart.
     */
    public void init() {
        registerDragStartListener();
    }

    public void registerDropStartListener() {
        AaLog.info(TAG, "registerDropStartListener");
        WindowManagerEx.registerDropListenerForMultiDisplay(basicModeDropListener);
    }
    /**
     * The drop listener is not touched here; it removes itself in onDropStart or through
     * unregisterDropStartListener.
     */
    public void release() {
        unregisterDragStartListener();
    }

    public void unregisterDropStartListener() {
        AaLog.info(TAG, "unregisterDropStartListener");
        WindowManagerEx.unregisterDropListenerForMultiDisplay();
    }
}

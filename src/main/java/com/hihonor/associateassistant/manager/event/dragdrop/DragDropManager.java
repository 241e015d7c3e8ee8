/*
 * Ties local window drag-and-drop to the peer reached through OnehopSdkAdapter, as a singleton.
 * init records the PC display id, registers DragDropListeners with the given callback, and keeps
 * the handler used to post phone-side drags back as DragInfo messages; deinit clears all three.
 * Incoming peer messages are JSON with cmdCode and content, and are dispatched as droppable
 * results, text drags or file drags. Outgoing calls wrap coordinates and text in JSON under fixed
 * command codes. Drops onto this device are replayed to the window manager as synthetic drag event
 * sequences at the point DragDropListeners last stored.
 */
package com.hihonor.associateassistant.manager.event.dragdrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.DragEvent;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.view.DragEventEx;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.associateassistant.view.MirrorSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DragDropManager
 *
 */
public class DragDropManager {

    private static DragDropManager instance;

    /**
     * PC display id set by init; it is 0 before init and after deinit.
     */
    private int displayId = 0;

    /**
     * Set in init and cleared in deinit. Phone-side drags are discarded while it is null.
     */
    private Handler handler;

    private DragDropManager() {}

    private void dispatchReceivedMessage(int cmd, String msg, Uri uri,
            Bitmap bitmap) {
        // Command codes other than these three are ignored.
        switch (cmd) {
            // droppable result
            case 165:
                handleGetDroppable(msg);
                break;
            // text from phone
            case 166:
                handleDragText(msg, bitmap);
                break;
            // file from phone
            case 169:
                handleDragFile(uri, bitmap);
                break;
            default:
                break;
        }
    }

    private ClipData buildEmptyClipData() {
        // A single empty plain-text item with an empty label, sent along with the clearing
        // notification.
        ClipData.Item addTextItem = new ClipData.Item("");
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipDescription clipDescription = new ClipDescription("", mimeTypes);
        return new ClipData(clipDescription, addTextItem);
    }

    /**
     * getInstance 
     *
     * @return instance
     */
    public static synchronized DragDropManager getInstance() {
        if (instance == null) {
            instance = new DragDropManager();
        }
        return instance;
    }

    private void handleGetDroppable(String msg) {
        AaLog.debug("DragDropManager",
            "handleGetDroppableFromClient drop = " + msg);
        // parseBoolean is true only for "true" in any case, so malformed content counts as not
        // droppable.
        boolean drop = Boolean.parseBoolean(msg);
        // Two mirror view classes exist, and the OSD flag picks which one receives the result.
        if (!AssociateAssistantApplication.isSupportOsd) {
            MirrorSurfaceView.setDropResult(drop);
        } else {
            com.hihonor.associateassistant.views.MirrorSurfaceView.notifyDropResult(drop);
        }
    }

    private void handleDragFile(Uri uri, Bitmap bitmap) {
        AaLog.info("DragDropManager",
            "DragDropService drag filename from phone to pad");
        // What values 4 (file) and 3 (text) match the cases DragDropEventHandler.processMessage
        // handles.
        sendDragInfo("", bitmap, uri, 4);
    }

    private void handleDragText(String text, Bitmap bitmap) {
        AaLog.info("DragDropManager",
            "DragDropService drag text from phone to pad");
        sendDragInfo(text, bitmap, null, 3);
    }

    private void sendDragInfo(String text, Bitmap bitmap, Uri uri, int code) {
        // Reads the field once, so the null check and the send use the same handler even if deinit
        // clears it in between.
        Handler localHandler = handler;
        if (localHandler == null) {
            return;
        }
        Message msg = localHandler.obtainMessage(code,
            new DragInfo(text, uri, bitmap,null));
        localHandler.sendMessage(msg);
    }

    /**
     * Wraps a command code and a content string as cmdCode and content, then sends them under code
     * 175. A JSON error is logged and nothing is sent.
     */
    private void sendToOnehop(short cmdCode, String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmdCode", cmdCode);
            json.put("content", content);
            AaLog.debug("DragDropManager", "sendDragToOnehop");
            OnehopSdkAdapter.getInstance()
                    .sendDragDropData(175,
                        json.toString(), null);
        } catch (JSONException e) {
            AaLog.error("DragDropManager",
                "sendDragDroppableToOnehop parse json fail!");
        }
    }

    /**
     * cancelDragDropToApp 
     *
     * @param msg msg
     */
    public void cancelDragDropToApp(String msg) {
        if (msg == null) {
            AaLog.error("DragDropManager", "cancelDragDropToApp msg null!");
            return;
        }
        try {
            // msg must be JSON with a label key, and that label becomes the clip description's
            // label.
            JSONObject json = new JSONObject(msg);
            String label = json.getString("label");
            AaLog.info("DragDropManager", "cancelDragDropToApp. label: "
                    + label);

            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_URILIST};
            ClipDescription clipDescription =
                    new ClipDescription(label, mimeTypes);
            Object localState = new Object();
            // Uses the point of the last handled drop.
            Point dropPoint = DragDropListeners.getInstance().getDropPoint();
            int x = dropPoint.x;
            int y = dropPoint.y;
            // A start immediately followed by an end, with no drop in between, ends the local drag
            // without delivering data.
            DragEvent startEvent =
                    DragEventEx.obtain(DragEvent.ACTION_DRAG_STARTED, x,
                        y, localState, clipDescription, null, true);
            WindowManagerEx.notifyDragAndDropForMultiDisplay(x, y, displayId,
                startEvent);

            DragEvent endEvent =
                    DragEventEx.obtain(DragEvent.ACTION_DRAG_ENDED, x, y,
                        localState, clipDescription, null, true);
            WindowManagerEx.notifyDragAndDropForMultiDisplay(x, y, displayId,
                        endEvent);
        } catch (JSONException e) {
            AaLog.error("DragDropManager", "devName json parse error");
        }
    }

    /**
     * clearWindState 
     *
     */
    public void clearWindState() {
        // Clears at the last drop point, sending the empty clip from buildEmptyClipData.
        Point dropPoint = DragDropListeners.getInstance().getDropPoint();
        DragDropUtils.notifyDragAndDrop(
            10001, dropPoint.x, dropPoint.y,
            displayId, buildEmptyClipData());
    }

    /**
     * deinit 
     *
     */
    public void deinit() {
        AaLog.info("DragDropManager", "deinit");
        // Resets init's state and unregisters the listeners. init must run again before phone-side
        // drags are delivered.
        this.displayId = 0;
        this.handler = null;
        DragDropListeners.getInstance().release();
    }

    /**
     * Sends a droppable-result drag event to the display
     *
     * @param message message
     */
    public void generateDroppableEvent(String message) {
        boolean isDroppable = Boolean.parseBoolean(message);
        AaLog.info("DragDropManager",
            "generateDroppableEvent isDroppable: " + isDroppable);
        // Action 7 at 0,0 with no state or clip, so only the droppable flag carries information.
        // It goes to the display id stored by init.
        DragEvent dragEvent = DragEventEx.obtain(
            7, 0, 0, null, null, null, isDroppable);
        WindowManagerEx.notifyDragAndDropForMultiDisplay(0, 0, this.displayId,
            dragEvent);
    }

    /**
     * handle drop outside
     *
     * @param x x
     * @param y y
     * @param dropPoint dropPoint
     */
    public void handleDropOutside(int x, int y, Point dropPoint) {
        // The caller passes the same point as x, y and as dropPoint. The display is notified
        // first, then the peer is asked for the file content.
        DragDropUtils.notifyDragAndDrop(10000,
            x, y, ViewCommonUtil.getPcDisplayId(), DragDropUtils.createEmptyClipData());
        getInstance().requestFileContent(dropPoint);
    }

    /**
     * onReceiveSingleFile
     *
     * @param clipData clipData
     */
    public void onReceiveSingleFile(ClipData clipData) {
        AaLog.info("DragDropManager", "Receive single file onSuccess.");
        if (clipData == null) {
            AaLog.error("DragDropManager",
                "Receive single file fail! clipData null.");
        }
        // Replays a full start, location, drop, end sequence at the last drop point, so the window
        // under it receives the file clip.
        Point dropPoint = DragDropListeners.getInstance().getDropPoint();
        int x = dropPoint.x;
        int y = dropPoint.y;
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DRAG_STARTED, x, y,
            this.displayId, clipData);
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DRAG_LOCATION, x, y,
            this.displayId, clipData);
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DROP, x, y,
            this.displayId, clipData);
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DRAG_ENDED, x, y,
            this.displayId, clipData);
    }

    /**
     * Drag and drop text content
     *
     * @param pcX pcX
     * @param pcY pcY
     * @param clipdataItem clipdataItem
     */
    public void onDropText(int pcX, int pcY, ClipData.Item clipdataItem) {
        // Looks up the PC display on each call instead of using the field set by init.
        int displayId = ViewCommonUtil.getPcDisplayId();
        String[] mtypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData textClipData = new ClipData(
            new ClipDescription("drag text", mtypes), clipdataItem);
        // Tags the clip description's extras with dragSource set to assistant.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("dragSource", "assistant");
        textClipData.getDescription().setExtras(bundle);

        // Same four-step sequence as onReceiveSingleFile, but on the freshly looked-up display.
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DRAG_STARTED, pcX,
            pcY, displayId, textClipData);
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DRAG_LOCATION, pcX,
            pcY, displayId, textClipData);
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DROP, pcX,
            pcY, displayId, textClipData);
        DragDropUtils.notifyDragAndDrop(DragEvent.ACTION_DRAG_ENDED, pcX, pcY,
            displayId, textClipData);
    }

    /**
     * init
     *
     * @param handler handler
     * @param callback callback
     */
    public void init(Handler handler, DragDropEventHandlerCallback callback) {
        // The listeners register before the handler is stored, so a phone-side drag arriving in
        // between is discarded by sendDragInfo.
        this.displayId = ViewCommonUtil.getPcDisplayId();
        AaLog.info("DragDropManager", "[displayId:]" + displayId);
        DragDropListeners.getInstance().register(callback);
        this.handler = handler;
    }

    /**
     * dragFileToPhone 
     *
     * @param point point
     * @param clipData clipData
     */
    public void dragFileToPhone(Point point, ClipData clipData) {
        AaLog.info("DragDropManager",
            "DragDropService drag file from pad to phone");
        // The point goes as JSON x and y under code 163, with the clip data alongside. JSON,
        // security and illegal-state errors are logged.
        try {
            JSONObject json = new JSONObject();
            json.put("x", point.x);
            json.put("y", point.y);
            OnehopSdkAdapter.getInstance().sendDragDropData(163,
                json.toString(),
                clipData);
        } catch (JSONException e) {
            AaLog.error("DragDropManager",
                "sendDragFileToOnehop parse json fail!");
        } catch (SecurityException e) {
            AaLog.error("DragDropManager",
                "onDropFile error : SecurityException");
        } catch (IllegalStateException e) {
            AaLog.error("DragDropManager",
                "onDropFile error : IllegalStateException");
        }
        // Runs whether or not the send succeeded.
        notifyDragExited();
    }
    
    /**
     * dragTextToPhone 
     *
     * @param x x
     * @param y y
     * @param text text
     */
    public void dragTextToPhone(int x, int y, String text) {
        AaLog.info("DragDropManager",
            "DragDropService drag text from pad to phone");
        try {
            // E.g. x=10, y=20 and text hi give content holding those three keys, which
            // sendToOnehop wraps with cmdCode 3.
            JSONObject json = new JSONObject();
            json.put("x", x);
            json.put("y", y);
            json.put("text", text);
            sendToOnehop((short) 3, json.toString());
        } catch (JSONException e) {
            AaLog.error("DragDropManager",
                "DragDropService drag text from pad to phone");
        }
        notifyDragExited();
    }

    /**
     * onDroppable 
     *
     * @param x x
     * @param y y
     * @param drop drop
     */
    public void onDroppable(int x, int y, boolean drop) {
        // Needs a clip from an earlier drag start; otherwise nothing is sent.
        ClipData clipData = DragDropListeners.getInstance().getClipData();
        if (clipData == null) {
            AaLog.error("DragDropManager", "onDroppAble clipdata is null!");
            return;
        }
        AaLog.info("DragDropManager",
            "onehopsdk send droppable to onehop drop = " + drop);
        String msg;
        ClipData.Item getItem = clipData.getItemAt(0);
        CharSequence text = getItem.getText();
        // The sixth field is 0 for text and 1 otherwise. E.g. a text clip at 120,40 with drop true
        // gives test#Drop#0#120#40#0#true, sent with cmdCode 5.
        if (!TextUtils.isEmpty(text)) {
            msg = "test#Drop#0#" + x + "#" + y + "#0#" + drop;
            AaLog.debug("DragDropManager",
                "onDroppAble text============" + msg);
        } else {
            msg = "test#Drop#0#" + x + "#" + y + "#1#" + drop;
            AaLog.debug("DragDropManager",
                "onDroppAble file============" + msg);
        }
        sendToOnehop((short) 5, msg);
    }

    /**
     * Parses a received drag and drop message and dispatches it by command code
     *
     * @param msg msg
     * @param uri uri
     * @param bitmap bitmap 
     */
    public void receiveDragDropMessage(String msg, Uri uri, Bitmap bitmap) {
        if (msg == null) {
            AaLog.error("DragDropManager",
                "receiveDragDropFileMsg msg null!");
            return;
        }
        try {
            // Both cmdCode and content are required, and a missing key or bad JSON is logged with
            // nothing dispatched. E.g. cmdCode 165 with content "true" reports droppable true.
            JSONObject json = new JSONObject(msg);
            int cmd = json.getInt("cmdCode");
            String content = json.getString("content");
            AaLog.info("DragDropManager", "receiveDragDropFileMsg cmd:"
                    + cmd);
            dispatchReceivedMessage(cmd, content, uri, bitmap);
        } catch (JSONException e) {
            AaLog.error("DragDropManager", "devName json parse error");
        }
    }

    /**
     * Requests the file content for the drop point
     *
     * @param point point
     */
    public void requestFileContent(Point point) {
        AaLog.info("DragDropManager", "request file content: CMD_TYPE_GET_FILE");
        try {
            // Sends the point and the stored display id as JSON under code 176.
            JSONObject json = new JSONObject();
            json.put("x", point.x);
            json.put("y", point.y);
            json.put("displayId", displayId);
            OnehopSdkAdapter.getInstance().sendDragDropData(176,
                    json.toString(), null);
        } catch (JSONException e) {
            AaLog.error("DragDropManager",
                "sendDragFileToOnehop parse json fail!");
        } catch (SecurityException e) {
            AaLog.error("DragDropManager", "Exception error : SecurityException");
        }
    }
    
    /**
     * Tells the peer that the drag has exited
     * 
     */
    public void notifyDragExited() {
        // Empty payload under code 180. It is sent after each pad-to-phone send, on each drag
        // start that has clip data, and on MSG_DRAG_EXITED.
        OnehopSdkAdapter.getInstance().sendDragDropData(180,
            "", null);
    }
}

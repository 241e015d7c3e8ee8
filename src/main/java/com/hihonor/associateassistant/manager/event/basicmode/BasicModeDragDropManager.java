/*
 * Coordinates basic-mode drag and drop between this device and a remote PC that share one keyboard
 * and mouse. A singleton registers a key-mouse listener and adds an invisible floating view. The
 * view's drag listener receives system drag events, and local drags are started from it with a
 * file icon or a text bitmap as the shadow. Payloads, thumbnails and release flags go out on
 * EventBus or through OnehopSdkAdapter, and drops coming from the PC are injected back as drag
 * notifications at stored coordinates. The mutable flags mouseReleased, dragStartFromAa,
 * dragNeedCancelOnStart and shadowShown connect the listener callbacks to the start and release
 * paths; init must run before any drag, and destroy undoes it.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.view.DragEventEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropUtils;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.DragDropReportEntry;
import com.hihonor.onehopassistantsdk.model.BasicModeDragFileInfo;
import com.hihonor.onehopassistantsdk.model.DragReleasedPadToPcInfo;
import com.hihonor.onehopassistantsdk.model.DragReleasedPcToPadInfo;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragFilePadToPcCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragReleasedCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragTextPadToPcCommand;
import com.hihonor.onehopassistantsdk.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

public class BasicModeDragDropManager {
    private static final String TAG = "BasicModeDragDropManager";

    /**
     * Set in init from Environment; used to build the floating view and file icon bitmaps, so it
     * must be set before addFloatingWindow or startDragAndDrop run.
     */
    private Context context;
    /**
     * Stays null if the window service is not a WindowManager; addFloatingWindow and
     * removeFloatingWindow then do nothing.
     */
    private WindowManager windowManager;

    /**
     * Created once by addFloatingWindow and used as the source view of every local drag; it is set
     * back to null only when removal succeeds.
     */
    private View floatingView;

    /**
     * 1 selects text and 2 selects file in startDragAndDrop; the public start methods set it just
     * before startDragDropByFloat reads it.
     */
    private int startDragType;

    /**
     * Text after the last dot of the file name, for example "report.pdf" gives "pdf"; a name
     * without a dot is kept whole, because lastIndexOf returns -1 and the substring starts at 0.
     */
    private String fileSuffix;

    private int fileIconSize;

    private String textContent;

    /**
     * Coordinates of the last drop from the PC, stored by the drop handlers and reused by every
     * later notification and by cancelDragDropToApp.
     */
    private int dragX = 0;

    private int dragY = 0;

    /**
     * Copy of the URI clip taken in the last dispatch; onDragReleasedFromPc sends it onward when
     * the PC reports drop type 1.
     */
    private ClipData clipData;

    /**
     * Session id of the last dispatched drag; checkDragDropState compares it with the start
     * manager's id to choose between a full send and a repeat.
     */
    private int dragSessionId = 0;

    /**
     * Type of the last dispatched drag, used to pick the repeat message for the same session.
     */
    private int lastDragType = 0;

    /**
     * Set only through setDragStartFromAa and cleared by key-mouse command 0; it chooses between
     * pausing the stream and releasing the remote drag.
     */
    private boolean dragStartFromAa = false;

    // the system overlay is shown.
    private boolean shadowShown = false;

    // the mouse has been released.
    private boolean mouseReleased = false;

    // mouse coordinate X,Y
    private Point mousePoint = new Point();

    // whether drag drop baseboard need to cancel after START message
    private boolean dragNeedCancelOnStart = false;

    private BasicModeDragDropManager() {
    }

    /**
     * The holder class is initialised on first access, so the single instance is created lazily
     * and only once.
     */
    private static class SingletonHolder {
        private static final BasicModeDragDropManager instance = new BasicModeDragDropManager();
    }

    public static synchronized BasicModeDragDropManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Registered with KeyMouseManager in init and removed in clear; it maps key-mouse command
     * codes to flag updates and release or pause actions.
     */
    private KeyMouseListenerInterface keyMouseListener = new KeyMouseListenerInterface() {
        @Override
        public void onEvent(int command, int x, int y) {
            AaLog.info(TAG, "onStatusChange command : {}", command);
            switch (command) {
                // A new key-mouse session resets the release and origin flags and records the
                // start point.
                case 0:
                    AaLog.debug(TAG, "KM start, x : {}, y : {}", x, y);
                    mouseReleased = false;
                    dragStartFromAa = false;
                    mousePoint.set(x, y);
                    break;
                case 2:
                    AaLog.debug(TAG, "KM end...");
                    // If the mouse was already released, the remote side is told first. If it is
                    // still down, the next drag start on the floating view is armed to cancel.
                    if (mouseReleased) {
                        releaseRemoteDrag();
                    }
                    if (KeyMouseManager.getInstance().isMouseDown()) {
                        dragNeedCancelOnStart = true;
                    }

                    // An active local drag gets its shadow hidden; an AA-started drag also clears
                    // shadowShown and pauses the stream, and any other drag is released by the
                    // start manager's session id.
                    if (isDragInProcess()) {
                        AaLog.info(TAG, "isDragAndDropInProcess, mIsDragStartFromAa : {}", dragStartFromAa);
                        setShadowVisible(false);
                        if (dragStartFromAa) {
                            setShadowShown(false);
                            OnehopSdkAdapter.getInstance().pauseStream();
                        } else {
                            KeyMouseManager.getInstance().releaseDragSession(
                                    BasicModeDragStartManager.getInstance().getDragSessionId());
                        }
                    }
                    break;
                case 1:
                    AaLog.debug(TAG, "KM post-start...");
                    // Shows the drag shadow only while a drag is active.
                    if (isDragInProcess()) {
                        setShadowVisible(true);
                    }
                    break;
                case 4:
                    AaLog.debug(TAG, "mouse first released...");
                    onMouseFirstReleased();
                    break;
                default:
                    AaLog.warn(TAG, "unknown command : {}", command);
                    break;
            }
        }
    };

    /**
     * Attached to the floating view by addFloatingWindow, so it sees drags started from that view.
     */
    private View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (event == null) {
                AaLog.error(TAG, "dragEvent is null, return");
                return false;
            }
            // Action 1 is DragEvent.ACTION_DRAG_STARTED. The pending cancel flag is read and
            // cleared in one step, so it affects only one start.
            if (event.getAction() == 1) {
                AaLog.info(TAG, "drag started.");
                boolean dragNeedCancel = dragNeedCancelOnStart;
                dragNeedCancelOnStart = false;

                // An AA-started drag is accepted even when a cancel was pending, and the flag has
                // already been consumed.
                if (dragStartFromAa) {
                    return true;
                }

                if (dragNeedCancel) {
                    AaLog.warn(TAG, "drag started but need cancel, will cancelDragAndDrop!");
                    cancelDragAndDrop();
                    return false;
                }

                return true;
            }

            // Every event other than the start is handled only while shadowShown is set.
            if (!getInstance().isShadowShown()) {
                AaLog.info(TAG, "should not handle this drop event, return!");
                return false;
            }

            if (BasicModeDragStartManager.getInstance().isDragStartFromAa()) {
                AaLog.info(TAG, "has received DropStart, and return!");
                return false;
            } else {
                // Action 4 is DragEvent.ACTION_DRAG_ENDED; the end of a drag not started from AA
                // tells the remote side with release flag 0.
                if (event.getAction() == 4) {
                    AaLog.info(TAG, "drag ended.");
                    getInstance().releaseRemoteDrag();
                }
            }

            return true;
        }
    };

    /**
     * A newly created bitmap has all pixels zero, so sameAs is true only for an image with nothing
     * drawn on it.
     */
    private boolean isBlankBitmap(Bitmap bitmap) {
        // compare with an empty bitmap of the same size and config.
        Bitmap blankBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        return blankBitmap.sameAs(bitmap);
    }

    private boolean isDragInProcess() {
        return DragDropUtils.isDragDropActive();
    }

    /**
     * Setting mouseReleased makes any later start attempt release the remote drag instead of
     * continuing. When the mouse is not on this device, only the remote release is sent.
     */
    private void onMouseFirstReleased() {
        mouseReleased = true;
        if (!KeyMouseManager.getInstance().isSharing()) {
            AaLog.warn(TAG, "onMouseFirstRelease but not shared, "
                    + "release remote and return!");
            releaseRemoteDrag();
            return;
        }

        if (isDragInProcess()) {
            AaLog.info(TAG, "try to release drag onMouseFirstRelease, "
                    + "mIsDragStartFromAa : {}", dragStartFromAa);
            if (dragStartFromAa) {
                OnehopSdkAdapter.getInstance().pauseStream();
            } else {
                releaseRemoteDrag();
            }
        }

        // new Handler() binds to the calling thread's Looper. After 150 ms the stream is paused if
        // an AA-started drag is active by then, even when none was active at the first check.
        int delay = 150;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dragStartFromAa && isDragInProcess()) {
                    AaLog.info(TAG, "release drag after delay...");
                    OnehopSdkAdapter.getInstance().pauseStream();
                }
            }
        }, delay);
    }

    /**
     * Removal is posted to the calling thread's Looper, so it runs after the caller returns. On
     * failure the view reference is kept.
     */
    private void removeFloatingWindow() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (floatingView != null && windowManager != null) {
                    try {
                        windowManager.removeView(floatingView);
                        floatingView = null;
                    } catch (WindowManager.BadTokenException e) {
                        AaLog.error(TAG, "removeFloatingWindow BadTokenException");
                    } catch (IllegalArgumentException e) {
                        AaLog.error(TAG, "removeFloatingWindow IllegalArgumentException");
                    } catch (IllegalStateException e) {
                        AaLog.error(TAG, "removeFloatingWindow IllegalStateException");
                    }
                }
            }
        });
    }

    /**
     * Posts the release flag on event 1019; releaseRemoteDrag and the text drop use 0, and the URI
     * drop uses 1.
     */
    private void sendDragReleasedMsg(int dropType) {
        AaLog.info(TAG, "will sendDragEventDroppedMsg, dropType : {}", dropType);
        BasicModeDragReleasedCommand basicModeDragReleasedCommand
                = new BasicModeDragReleasedCommand();
        basicModeDragReleasedCommand.setReleaseFlag(dropType);
        EventBus.getInstance().post(1019, basicModeDragReleasedCommand);
    }

    /**
     * Called only when checkDragDropState sees a new session. It records the type so a later
     * repeat for the same session can pick its message.
     */
    private void dispatchDragData() {
        int dragType = BasicModeDragStartManager.getInstance().getDragType();
        lastDragType = dragType;
        switch (dragType) {
            case 1:
                AaLog.debug(TAG, "TYPE_DRAG_TEXT");
                String text = BasicModeDragStartManager.getInstance().getDragText();
                Bitmap bitmap = BasicModeDragStartManager.getInstance().getDragBitmap();
                // A blank drag bitmap is replaced by the text rendered as a bitmap, so the PC
                // always gets a visible thumbnail.
                if (isBlankBitmap(bitmap)) {
                    AaLog.warn(TAG, "sendDragEventToPc bitmap is empty, use textFullAsBitmap!");
                    bitmap = DragDropUtils.textAsBitmap(text);
                }
                sendDragTextToPc(text, bitmap);
                break;
            case 2:
                AaLog.debug(TAG, "TYPE_DRAG_URI");
                ClipData data = BasicModeDragStartManager.getInstance().getDragClipData();
                // The clip is copied and kept for onDragReleasedFromPc(1).
                clipData = new ClipData(data);

                Bitmap fileBitmap = BasicModeDragStartManager.getInstance().getDragBitmap();
                // With key-mouse disabled, only the thumbnail goes out on the bus; otherwise the
                // clip and its thumbnail go through the adapter.
                if (!KeyMouseManager.getInstance().isEnabled()) {
                    sendDragBitmapPadToPc(fileBitmap);
                } else {
                    sendDragFileWithBitmap(data, fileBitmap);
                }
                break;
            default:
                AaLog.warn(TAG, "unknown drag drop type : {}", dragType);
                break;
        }
    }

    /**
     * Sends a file-drag START (message type 0, drag flag 0) whose file flag carries the session id
     * and whose data is the scaled PNG thumbnail.
     */
    private void sendDragBitmapPadToPc(Bitmap bitmap) {
        if (bitmap == null) {
            AaLog.error(TAG, "sendDragTextPadToPcCmd bitmap is null, return!");
            return;
        }

        byte[] bitmapByte = bitmapToByteArray(bitmap);
        BasicModeDragFilePadToPcCommand dragFilePadToPc
                = new BasicModeDragFilePadToPcCommand();
        dragFilePadToPc.setDragFlag(0);
        dragFilePadToPc.setFileFlag(dragSessionId);
        dragFilePadToPc.setMsgType(0);
        dragFilePadToPc.setFileData(bitmapByte);
        EventBus.getInstance().post(1017, dragFilePadToPc);
    }

    /**
     * Sends the clip with a JSON body carrying only the session id, on the same adapter code 51
     * used by sendDragFileWithBitmap.
     */
    private void sendDragFileToOnehop(ClipData data) {
        if (data == null) {
            AaLog.error(TAG, "sendDragFileToOnehop data is null, return!");
            return;
        }

        BasicModeDragFileInfo dragFileInfo = new BasicModeDragFileInfo(dragSessionId);
        OnehopSdkAdapter.getInstance().sendDragDropData(51,
                JsonUtils.toJson(dragFileInfo).get(), data);
    }

    private void sendDragFileWithBitmap(ClipData data, Bitmap bitmap) {
        if (data == null) {
            AaLog.error(TAG, "sendDragFileToOnehop data is null, return!");
            return;
        }

        if (bitmap == null) {
            AaLog.error(TAG, "sendDragFileToOnehop bitmap is null, return!");
            return;
        }

        // The PNG thumbnail is Base64 encoded and sent as the string payload next to the clip.
        byte[] dragData = bitmapToByteArray(bitmap);
        String jsonData = new String(Base64.encode(dragData, Base64.NO_WRAP | Base64.CRLF), StandardCharsets.UTF_8);
        OnehopSdkAdapter.getInstance().sendDragDropData(51,
                jsonData, data);
    }

    private void sendDragTextToPc(String content, Bitmap bitmap) {
        if (content == null) {
            AaLog.error(TAG, "sendDragTextPadToPcCmd content is null, return!");
            return;
        }

        if (bitmap == null) {
            AaLog.error(TAG, "sendDragTextPadToPcCmd bitmap is null, return!");
            return;
        }

        // The drag is reported before sending, so it is counted only when both text and bitmap
        // exist.
        BigDataReportUtil.reportDragDrop(DragDropReportEntry.EventEnum.
                EVENT_DRAG_FROM_PAD2PC.getTypeCode());
        byte[] bitmapByte = bitmapToByteArray(bitmap);
        BasicModeDragTextPadToPcCommand dragTextPadToPc
                = new BasicModeDragTextPadToPcCommand();
        dragTextPadToPc.setTextFlag(dragSessionId);
        dragTextPadToPc.setMsgType(0); // 0 START, 1 REPEAT.
        dragTextPadToPc.setText(content);
        dragTextPadToPc.setData(bitmapByte);
        EventBus.getInstance().post(1015, dragTextPadToPc);
    }

    private void setShadowVisible(boolean enable) {
        DragDropUtils.setDragShadowVisible(enable);
    }

    /**
     * A drag starts only while the mouse is on this device and not yet released. Text uses a
     * truncated text bitmap and files use an icon chosen by suffix and size; an unknown type
     * returns false.
     */
    private boolean startDragAndDrop(View floatingView) {
        if (floatingView == null) {
            AaLog.error(TAG, "startDrag view is null, return!");
            return false;
        }

        boolean result = false;
        Point point = KeyMouseManager.getInstance().getAbsPosition();
        AaLog.debug(TAG, "startDragAndDrop pt : {}", point);
        if (!KeyMouseManager.getInstance().isSharing()) {
            AaLog.warn(TAG, "startDrag mouse not at pad, should return!");
            return false;
        }

        // A release that arrives between the start request and this point cancels the start and
        // releases the remote side.
        if (mouseReleased) {
            AaLog.warn(TAG, "mouse has been released, release remote and return!");
            releaseRemoteDrag();
            return false;
        }

        switch (startDragType) {
            case 2:
                if (fileSuffix == null) {
                    AaLog.error(TAG, "startDragAndDropFile get null content, return!");
                    return false;
                }
                Bitmap bitmap = DragDropUtils.getFileIconBitmap(context, fileSuffix, fileIconSize);
                result = DragDropUtils.startDragAndDropFile(floatingView, "windowscast", Uri.parse(""), bitmap, point);
                break;
            case 1:
                if (textContent == null) {
                    AaLog.error(TAG, "startDragAndDropText get null content, return!");
                    return false;
                }
                Bitmap bitmapText = DragDropUtils.textAsBitmapTruncated(textContent);
                result = DragDropUtils.startDragAndDropText(floatingView, "windowscast", textContent, bitmapText, point);
                break;
            default:
                AaLog.warn(TAG, "unknown mStartDragType : {}", startDragType);
                break;
        }
        return result;
    }

    /**
     * Mouse events are disabled while the drag starts and turned back on at each of the three
     * exits.
     */
    private void startDragDropByFloat() {
        AaLog.info(TAG, "startDragDropByFloat...");
        KeyMouseManager.getInstance().setMouseEventEnabled(false);
        boolean result = startDragAndDrop(floatingView);
        AaLog.info(TAG, "startDragAndDrop result : {}", result);
        // A release seen after the start call still releases the remote side, but a drag that
        // started goes on to the checks below.
        if (mouseReleased) {
            AaLog.warn(TAG, "after drag start mouse is released, release remote!");
            releaseRemoteDrag();
        }
        if (!result) {
            AaLog.error(TAG, "drag start fail, return...");
            KeyMouseManager.getInstance().setMouseEventEnabled(true);
            return;
        }
        // If the mouse left this device while the drag was starting, the new local drag is
        // cancelled and its shadow hidden instead of resuming the stream.
        if (!KeyMouseManager.getInstance().isSharing()) {
            AaLog.warn(TAG, "after drag start mouse not at pad, return!");
            hideShadowAndCancelDragDrop();
            KeyMouseManager.getInstance().setMouseEventEnabled(true);
            return;
        }
        OnehopSdkAdapter.getInstance().resumeStream();
        KeyMouseManager.getInstance().setMouseEventEnabled(true);
    }

    /**
     * The view is 2x1 pixels at -3000,-3000 and neither focusable nor touchable, so it takes no
     * input. The listeners are attached again on every call, even when the view already exists.
     */
    private void addFloatingWindow() {
        if (windowManager == null) {
            AaLog.error(TAG, "startDragDropByFloat mWindowManager is null, return!");
            return;
        }

        // create the floating window only if it does not exist yet.
        if (floatingView == null) {
            AaLog.info(TAG, "addFloatingWindow start");
            floatingView = new View(context);
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.type = 2016;
            windowParams.width = 2;
            windowParams.height = 1;
            windowParams.x = -3000;
            windowParams.y = -3000;

            // FLAG_LAYOUT_NO_LIMITS, FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE,
            // FLAG_WATCH_OUTSIDE_TOUCH.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            windowManager.addView(floatingView, windowParams);
            AaLog.info(TAG, "addFloatingWindow end");
        } else {
            AaLog.warn(TAG, "addFloatingWindow, float is already exists...");
        }

        floatingView.setOnDragListener(dragListener);
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a new local touch clears the pending cancel request.
                if (dragNeedCancelOnStart) {
                    AaLog.warn(TAG, "onTouch get another down while pc mouse down...");
                    dragNeedCancelOnStart = false;
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }

    /**
     * Scales the longest side down to 200 pixels, keeping the aspect ratio, and encodes as PNG;
     * smaller images are encoded as they are. For 1000x333 the ratio is 5.0 and the result is
     * 200x66, because the int cast truncates 66.6. For 150x100 the ratio is 0.75 and nothing is
     * scaled. A null bitmap gives an empty array.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        byte[] result;
        if (bitmap == null) {
            AaLog.error(TAG, "bitmapToByteArray bitmap is null, return!");
            return new byte[0];
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = Math.max(width, height) / 200f;

        if (ratio > 1) {
            int newWidth = (int) (width / ratio);
            int newHeight = (int) (height / ratio);
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            resized.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            AaLog.debug(TAG, "bitmapToByteArray resize width: " + newWidth
                    + ", height: " + newHeight + ", ratio: " + ratio);
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        }

        result = byteArrayOutputStream.toByteArray();
        AaLog.debug(TAG, "bitmapToByteArray resized size : {}", result.length);

        return result;
    }

    /**
     * Calls the static cancelDragAndDrop(boolean) of WindowManagerEx by reflection with true; the
     * null target works because the method is static. Failure is logged and returns false, and
     * every caller in this class ignores the result.
     */
    private boolean cancelDragAndDrop() {
        try {
            WindowManagerEx.class.
                    getDeclaredMethod("cancelDragAndDrop", boolean.class).
                    invoke(null, Boolean.TRUE);
            AaLog.info(TAG, "cancelDragAndDrop success");
            return true;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | SecurityException e) {
            AaLog.error(TAG, "cancelDragAndDrop exception");
            return false;
        }
    }

    /**
     * Cancels the local drag, pauses the stream and resets the key-mouse drag state, in that
     * order, for each PC release path that ends the drag here.
     */
    private void cancelDragAndResetState() {
        cancelDragAndDrop();
        OnehopSdkAdapter.getInstance().pauseStream();
        KeyMouseManager.getInstance().resetDragState();
    }

    /**
     * Context is set first because addFloatingWindow uses it. Listeners and the event process are
     * registered before the floating view exists, and the pending cancel flag is reset last.
     */
    public void init() {
        AaLog.info(TAG, "init BasicModeDragDropManager start.");

        this.context = Environment.getContext();
        KeyMouseManager.getInstance().setKeyMouseListener(keyMouseListener);
        BasicModeDragStartManager.getInstance().init();

        BasicModeDragDropEventProcess.getInstance().register();
        Object windowManager = this.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager instanceof WindowManager) {
            this.windowManager = (WindowManager) windowManager;
        }

        addFloatingWindow();

        this.dragNeedCancelOnStart = false;
        AaLog.info(TAG, "init BasicModeDragDropManager end.");
    }

    /**
     * Sends four notifications, codes 1 to 4 in order, at the stored drop point, all carrying the
     * same clip.
     */
    public void sendDragClipData(ClipData data) {
        DragDropUtils.notifyDragAndDrop(1, dragX, dragY, 0, data);
        DragDropUtils.notifyDragAndDrop(2, dragX, dragY, 0, data);
        DragDropUtils.notifyDragAndDrop(3, dragX, dragY, 0, data);
        DragDropUtils.notifyDragAndDrop(4, dragX, dragY, 0, data);
    }

    /**
     * Moves the drag to the drop point, sends the PC the released position with adapter code 53,
     * then posts release flag 1.
     */
    public void onDragUriDropped(int x, int y) {
        AaLog.debug(TAG, "onDragEvent uri Dropped, should send mouse up at pc and transfer file...");

        dragX = x;
        dragY = y;
        notifyDragMoved();

        DragReleasedPadToPcInfo dragReleasedPadToPcInfo =
                new DragReleasedPadToPcInfo(x, y, 0);
        OnehopSdkAdapter.getInstance().sendDragDropData(53,
                JsonUtils.toJson(dragReleasedPadToPcInfo).get(), null);
        sendDragReleasedMsg(1);
    }

    public void onDragTextDropped(int x, int y, String text) {
        AaLog.debug(TAG, "onDragTextDropped, should send mouse up at pc...");
        if (text == null) {
            AaLog.error(TAG, "onDragTextDropped text is null, return!");
            return;
        }

        // The report is made only when the text is not null.
        BigDataReportUtil.reportDragDrop(DragDropReportEntry.EventEnum.
                EVENT_DRAG_FROM_PC2PAD.getTypeCode());
        dragX = x;
        dragY = y;
        notifyDragMoved();

        // The PC is told with release flag 0 before the text is injected locally as plain-text
        // clip data labelled "windowscast", followed by the end notice.
        sendDragReleasedMsg(0);
        ClipData.Item item = new ClipData.Item(text);
        String[] mimeTypes = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData data = new ClipData(new ClipDescription("windowscast", mimeTypes), item);
        sendDragClipData(data);
        notifyDragEnded();
    }

    /**
     * Uses an empty clip, so only the stored position is conveyed.
     */
    public void notifyDragMoved() {
        DragDropUtils.notifyDragAndDrop(10000, dragX,
                dragY, 0, DragDropUtils.createEmptyClipData());
    }

    public void releaseRemoteDrag() {
        sendDragReleasedMsg(0);
    }

    /**
     * Posts drag flag 3 on event 1017 unless a cancel is pending from a key-mouse end while the
     * mouse was down.
     */
    public void sendMouseDownOnDragStart() {
        if (dragNeedCancelOnStart) {
            // a pending cancel suppresses the mouse down.
            AaLog.warn(TAG, "sendMouseDownCmdOnDragStart DragNeedCancelOnStart, return!");
            return;
        }

        BasicModeDragFilePadToPcCommand drag = new BasicModeDragFilePadToPcCommand();
        drag.setDragFlag(3);
        EventBus.getInstance().post(1017, drag);
    }

    public void setDragStartFromAa(boolean flag) {
        this.dragStartFromAa = flag;
    }

    public void setShadowShown(boolean flag) {
        this.shadowShown = flag;
    }

    public boolean isShadowShown() {
        return this.shadowShown;
    }

    public void startDragAndDropFile(String fileName, int iconSize) {
        AaLog.info(TAG, "startDragAndDropFile");
        if (fileName == null) {
            AaLog.error(TAG, "startDragAndDropFile fileName is null, return!");
            return;
        }

        // A null name returns early, and otherwise the suffix is kept for the icon lookup in
        // startDragAndDrop.
        String suffixContent = fileName.substring(fileName.lastIndexOf(".") + 1);
        startDragType = 2;
        fileSuffix = suffixContent;
        fileIconSize = iconSize;
        startDragDropByFloat();
    }

    public void startDragAndDropText(String content) {
        AaLog.info(TAG, "startDragAndDropText");
        if (content == null) {
            AaLog.error(TAG, "startDragAndDropText text is null, return!");
            return;
        }

        startDragType = 1;
        textContent = content;
        startDragDropByFloat();
    }

    /**
     * clear runs first and unregisters the listeners; the floating view is removed later by a
     * posted task.
     */
    public void destroy() {
        AaLog.info(TAG, "uninit BasicModeDragDropManager start.");
        clear();
        removeFloatingWindow();
        AaLog.info(TAG, "uninit BasicModeDragDropManager end.");
    }

    /**
     * Uses the given string as the clip label with a uri-list MIME type at the stored drop point.
     * Both events share one new local-state object.
     */
    public void cancelDragDropToApp(String mimeType) {
        if (mimeType == null) {
            AaLog.error(TAG, "cancelDragDropToApp label is null, return!");
            return;
        }

        AaLog.info(TAG, "cancelDragDropToApp. label: {}", mimeType);
        final String[] mimeTypes = new String[]{ClipDescription.MIMETYPE_TEXT_URILIST};
        ClipDescription clipDescriptionEx = new ClipDescription(mimeType, mimeTypes);

        Object localState = new Object();
        // Only start and end are sent, so the target sees a drag with no drop.
        DragEvent dragStarted = DragEventEx.obtain(DragEvent.ACTION_DRAG_STARTED, dragX,
                dragY, localState, clipDescriptionEx, null, true);
        WindowManagerEx.notifyDragAndDropForMultiDisplay(dragX, dragY, 0, dragStarted);

        DragEvent dragEnded = DragEventEx.obtain(DragEvent.ACTION_DRAG_ENDED,
                dragX, dragY, localState, clipDescriptionEx, null, true);
        WindowManagerEx.notifyDragAndDropForMultiDisplay(dragX, dragY, 0, dragEnded);
    }

    /**
     * With no active drag, the start manager's state is cleared and the shadow is left alone.
     * Otherwise a session id that matches the last one sends a REPEAT (message type 1) with no
     * payload, and a new id is stored and fully dispatched. For example, id 7 seen first
     * dispatches data, and id 7 seen again sends a REPEAT.
     */
    public void checkDragDropState() {
        if (!isDragInProcess()) {
            AaLog.info(TAG, "drag and drop is not in process, return!");
            BasicModeDragStartManager.getInstance().clearDragState();
            return;
        }

        int sessionId = BasicModeDragStartManager.getInstance().getDragSessionId();
        if (dragSessionId == sessionId) {
            AaLog.info(TAG, "same drag session");
            switch (lastDragType) {
                case 1:
                    AaLog.debug(TAG, "same drag session TYPE_DRAG_TEXT");
                    BigDataReportUtil.reportDragDrop(DragDropReportEntry.EventEnum.
                            EVENT_DRAG_FROM_PAD2PC.getTypeCode());
                    BasicModeDragTextPadToPcCommand dragTextSame =
                            new BasicModeDragTextPadToPcCommand();
                    dragTextSame.setTextFlag(dragSessionId);
                    dragTextSame.setMsgType(1); // 0 START, 1 REPEAT.
                    EventBus.getInstance().post(1015, dragTextSame);
                    break;
                case 2:
                    AaLog.debug(TAG, "same drag session TYPE_DRAG_URI");
                    BasicModeDragFilePadToPcCommand drag =
                            new BasicModeDragFilePadToPcCommand();
                    drag.setDragFlag(0);
                    drag.setFileFlag(dragSessionId);
                    drag.setMsgType(1); // 0 START, 1 REPEAT.
                    EventBus.getInstance().post(1017, drag);
                    break;
                default:
                    AaLog.warn(TAG, "same drag session unknown drag drop type : {}", lastDragType);
                    break;
            }
        } else {
            dragSessionId = sessionId;
            dispatchDragData();
        }

        AaLog.info(TAG, "checkDragDropState finally hide shadow...");
        setShadowVisible(false);
    }

    /**
     * Type 0 only ends the local drag. Type 1 ends it and then sends the clip stored by the last
     * URI dispatch. Any other value ends it only when key-mouse is enabled and is forwarded on
     * adapter code 54.
     */
    public void onDragReleasedFromPc(int dropType) {
        if (dropType == 0) {
            AaLog.info(TAG, "not need to transfer, return...");
            cancelDragAndResetState();
        } else if (dropType == 1) {
            AaLog.info(TAG, "send drag clipdata to onehop for parse and return.");
            cancelDragAndResetState();
            sendDragFileToOnehop(clipData);
        } else {
            if (KeyMouseManager.getInstance().isEnabled()) {
                cancelDragAndResetState();
            }
            DragReleasedPcToPadInfo dragReleasedPcToPadInfo = new DragReleasedPcToPadInfo(dropType);
            OnehopSdkAdapter.getInstance().sendDragDropData(54,
                    JsonUtils.toJson(dragReleasedPcToPadInfo).get(), null);
        }
    }

    /**
     * Unregisters listeners and releases the start manager but keeps the floating view; destroy
     * removes it.
     */
    public void clear() {
        AaLog.info(TAG, "BasicModeDragDropManager clear start.");
        KeyMouseManager.getInstance().clearKeyMouseListener();
        BasicModeDragStartManager.getInstance().release();
        BasicModeDragDropEventProcess.getInstance().unregister();
        AaLog.info(TAG, "BasicModeDragDropManager clear end.");
    }

    public void notifyDragEnded() {
        DragDropUtils.notifyDragAndDrop(10001, dragX,
                dragY, 0, DragDropUtils.createEmptyClipData());
    }

    /**
     * Clearing shadowShown first makes dragListener ignore every event after the start of the drag
     * being cancelled.
     */
    public void hideShadowAndCancelDragDrop() {
        AaLog.info(TAG, "hideShadowAndCancelDragDrop...");
        setShadowShown(false);
        setShadowVisible(false);
        cancelDragAndDrop();
    }
}

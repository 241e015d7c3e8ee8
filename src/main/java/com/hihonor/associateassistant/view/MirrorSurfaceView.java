/*
 * Shows a mirrored video stream and forwards touches through OnehopSdkAdapter and keys through
 * DMSDPAdapter, keys only while StateManager reports no lock. A long press sets dragMode, so the
 * drag it starts is replayed as remote touch moves and closed with a touch up. Drags arriving from
 * elsewhere are scaled to video coordinates and posted to a worker thread. A drop from elsewhere
 * waits up to three seconds for the static setDropResult before running on a DoDragActionThread.
 * Messages are logged and dropped unless surfaceCreated has built the worker handler and
 * setUiHandler has supplied the UI one.
 */
package com.hihonor.associateassistant.view;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.Size;

import com.hihonor.android.view.DragEventEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.dragdrop.DragInfo;
import com.hihonor.associateassistant.manager.event.dragdrop.MirrorSurfaceCallback;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.MessageTypeUtil;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.dmsdpsdk.DMSDPAdapter;
import com.hihonor.onehopassistantsdk.AaSurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MirrorSurfaceView shows the mirrored stream and forwards touch, key and drag events.
 */
public class MirrorSurfaceView extends AaSurfaceView
        implements SurfaceHolder.Callback, View.OnTouchListener, View.OnKeyListener, View.OnDragListener,
            View.OnLongClickListener {
    private static final String TAG = MirrorSurfaceView.class.getSimpleName();
    /**
     * Static handle that setDropResult and handleDrop go through. It stays null until a view is
     * constructed, so setDropResult must not be called before that.
     */
    private static MirrorSurfaceView instance = null;

    /**
     * Surface size from surfaceChanged, used as the clamp box for touch-up positions. It is 0
     * until the first surfaceChanged call.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Chooses the drag path in onDrag: true routes to handleInWindowDrag, false to
     * handleOutOfWindowDrag. It is set by onLongClick and cleared on touch up, on the end of an
     * outside drag, and in endDrag.
     */
    private boolean dragMode = false;
    /**
     * Read by dragCallback.onDragPosition. It is true after a long press or startDragShadow, and
     * false once a drag starts from outside the mirror.
     */
    private boolean dragStartedInScreen = false;
    /**
     * Drop outcome read by endDrag: -1 means no position was reported, 0 means the last position
     * was outside the app, and 1 means inside. endDrag resets it to -1 after each drag.
     */
    private int dropState = -1;
    /**
     * Set when the finger lifts and cleared by any other touch action. It lets a pending drag be
     * skipped or cancelled if the finger was already up, and each path that honours it clears it
     * again.
     */
    private boolean userCanceled = false;
    /**
     * A new latch is created for each drop in handleDrop and counted down by setDropResult.
     */
    private CountDownLatch dropLatch;
    /**
     * Written by setDropResult, forced to false on timeout or interrupt, then read by handleDrop
     * to decide whether the drop runs.
     */
    private boolean droppable = false;
    /**
     * Serialises userCanceled between touch handling and startShadowDragAndDrop, so a finger lift
     * cannot slip between the check and startDragAndDrop.
     */
    private Lock dragLock = new ReentrantLock();
    /**
     * Guards dropState between the callback that records it and endDrag, which reads it.
     */
    private Lock dropStateLock = new ReentrantLock();
    /**
     * Static, so it outlives the view. It holds the last shadow bitmap received; the previous one
     * is recycled when replaced, and startDragShadow reuses the current one.
     */
    private static Bitmap shadowBitmap;
    /**
     * Both flags are read once when the view is built. If either is set and the window has a
     * nonzero side, setVideoSize uses setDynamicResolution.
     */
    private boolean scaleToWindow =
            DeviceCollabrationConfig.getInstance().getDynamicLowerLimit() == 1;
    private boolean keepAspectRatio =
            DeviceCollabrationConfig.getInstance().getLiteDevice() == 1;

    private Handler uiHandler;
    /**
     * Built in surfaceCreated on handlerThread. Messages are dispatched there by UiMessage type.
     */
    private Handler workHandler;
    private HandlerThread handlerThread;

    SurfaceHolder surfaceHolder;

    /**
     * Last position of an in-window drag. endDrag uses it for the touch up when the drop lands
     * inside the screen.
     */
    private static PointF dragPoint = new PointF();
    /**
     * Registered through the UI handler on each long press. Its methods are called from elsewhere
     * with drag positions and the shadow for the drag.
     */
    private MirrorSurfaceCallback dragCallback = new MirrorSurfaceCallback() {
        @Override
        public boolean onDragPosition(int x, int y) {
            // Records whether (x, y) lies outside the app and returns true only when the drag
            // began inside the mirror and is now outside. Example: started inside and outside now
            // gives dropState 0 and true; started outside gives false whatever the point.
            dropStateLock.lock();
            try {
                AaLog.info(TAG, "run checkIfDropOutOfScreen: x=" + x + ",y=" + y);
                boolean isStartInScreen = checkDragStartedInScreen();
                boolean isOut = ViewCommonUtil.isTouchOutsideApp(x, y);
                setDropOutState(isOut);
                return isStartInScreen && isOut;
            } finally {
                dropStateLock.unlock();
            }
        }

        @Override
        public void onMirrorSurfaceUpdate(ClipData clipData, Bitmap bitmap) {
            // Receiving clip data and a shadow bitmap is what actually starts the global drag.
            startShadowDragAndDrop(clipData, bitmap);
        }

        public boolean checkDragStartedInScreen() {
            AaLog.debug(TAG, "checkIfDragStartedInScreen: {}", dragStartedInScreen);
            return dragStartedInScreen;
        }

        public void setDropOutState(boolean isOut) {
            AaLog.debug(TAG, "setDropOutState:{}", isOut);
            if (isOut) {
                dropState = 0;
            } else {
                dropState = 1;
            }
        }
    };

    /**
     * Draws the given bitmap at the given alpha, with the touch point at its centre. Alpha 0 gives
     * the invisible first shadow, and 0xFF the visible one that replaces it.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        private Bitmap shadowImage;
        private int shadowAlpha;

        MyDragShadowBuilder(View v, Bitmap bitmap, int alpha) {
            super(v);
            shadowImage = bitmap;
            shadowAlpha = alpha;
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (canvas == null) {
                AaLog.error(TAG, "canvas is null on DrawShadow");
                return;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int alpha = shadowAlpha;
            paint.setAlpha(alpha);
            canvas.drawBitmap(shadowImage, 0, 0, paint);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            if (size == null || touch == null) {
                AaLog.error(TAG, "size is null or touch is null");
                return;
            }
            int width = shadowImage.getWidth();
            int height = shadowImage.getHeight();
            int touchX = width / 2;
            int touchY = height / 2;
            size.set(width, height);
            touch.set(touchX, touchY);
        }
    }

    public MirrorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        // The view is not laid out yet, so these are pre-layout sizes. updateSurfaceSize sets the
        // real fixed size later.
        surfaceHolder.setFixedSize(getWidth(), getHeight());
        surfaceHolder.addCallback(this);
        setOnTouchListener(this);
        setOnKeyListener(this);
        setOnDragListener(this);
        setOnLongClickListener(this);
        // The view constructed last becomes the static instance used by setDropResult and
        // handleDrop.
        instance = this;
    }

    /**
     * Posts to the worker thread. Before surfaceCreated the handler is null, and the message is
     * logged and lost.
     */
    private <T> void sendWorkMessage(int msgId, T object) {
        Handler workHandler = this.workHandler;
        if (workHandler != null) {
            // Handled on the background handler thread.
            Message msg = workHandler.obtainMessage();
            msg.what = msgId;
            msg.obj = object;
            workHandler.sendMessage(msg);
        } else {
            AaLog.error(TAG, "sendMessageToHandlerAwait: obtainMessage get null: msgId " + msgId);
        }
    }

    /**
     * Builds a one-pointer touch at the drag event's view coordinates, with equal down and event
     * times and no meta state, then sends it and recycles it at once.
     */
    private void sendMotionEvent(DragEvent dragEvent, int action) {
        long curTime = SystemClock.uptimeMillis();
        MotionEvent motionEvent =
                MotionEvent.obtain(curTime, curTime, action, dragEvent.getX(), dragEvent.getY(), 0);
        OnehopSdkAdapter.getInstance().sendTouchEvent(motionEvent);
        motionEvent.recycle();
    }

    /**
     * Sizes of 0 or below are ignored, and nothing changes while StateManager reports projecting.
     * Example: a 1080 by 2340 window gives a lower limit of 1080, so with either flag set the call
     * is setDynamicResolution(videoWidth, videoHeight, 1080).
     */
    private void setVideoSize(int videoWidth, int videoHeight) {
        AaLog.debug(TAG, "set video size, width:{},height:{}", videoWidth, videoHeight);
        if (videoWidth <= 0 || videoHeight <= 0) {
            AaLog.warn(TAG, "width or height is not correct.");
            return;
        }

        if (!StateManager.getInstance().isProjecting()) {
            // The shorter window side is used as the lower limit. If it is 0, the code falls back
            // to setVideoResolution instead of setDynamicResolution.
            int lowerLimit = getWinWidth() < getWinHeight() ? getWinWidth() : getWinHeight();
            if ((keepAspectRatio || scaleToWindow) && lowerLimit != 0) {
                setDynamicResolution(videoWidth, videoHeight, lowerLimit);
            } else {
                setVideoResolution(videoWidth, videoHeight);
            }
        }
    }

    /**
     * The shadow bitmap is swapped in before the cancel check, so it is stored even when the drag
     * is skipped. The drag starts with an invisible shadow; its ACTION_DRAG_STARTED then reaches
     * handleInWindowDrag, because the long press set dragMode, and startDragShadow makes the
     * shadow visible.
     */
    private void startShadowDragAndDrop(ClipData clipData, Bitmap bitmap) {
        if (clipData == null || bitmap == null) {
            AaLog.error(TAG, "clipData is null or bitmap is null");
            return;
        }
        AaLog.debug(TAG, "Receive shadow, call mirrorSurfaceCallback.");
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
        shadowBitmap = bitmap;
        ImageView shadowView = new ImageView(getContext());

        MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(shadowView, bitmap, 0);
        dragLock.lock();
        try {
            // If the finger lifted before the shadow arrived, the flag is used up here and no drag
            // starts.
            if (userCanceled) {
                AaLog.debug(TAG, "user canceled drag and drop.");
                userCanceled = false;
                return;
            }
            Intent intent = new Intent();
            intent.setFlags(-255);
            clipData.addItem(new ClipData.Item(intent));
            // DRAG_FLAG_GLOBAL lets the drag leave this window, so dragCallback can report
            // positions outside the app.
            startDragAndDrop(clipData, shadowBuilder, null, DRAG_FLAG_GLOBAL);
        } finally {
            dragLock.unlock();
        }
    }

    private boolean getDroppable() {
        return droppable;
    }

    private void releaseLatch() {
        // dropLatch is only created in handleDrop, so this must come after a drop has started
        // waiting.
        dropLatch.countDown();
    }

    /**
     * ACTION_UP marks the drag as cancelled and leaves drag mode. Any other action, including a
     * move, clears the cancel mark, so only a lift that is the latest touch counts.
     */
    private void handleTouchRelease(MotionEvent event) {
        dragLock.lock();
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AaLog.info(TAG, "MotionEvent.ACTION_UP");
                userCanceled = true;
                dragMode = false;
            } else {
                userCanceled = false;
            }
        } finally {
            dragLock.unlock();
        }
    }

    /**
     * Runs on a DoDragActionThread. It scales the window position to the video, then posts a TEXT
     * DragInfo if the first clip item has text, or else a FILE DragInfo carrying the whole clip.
     * Example: with a window 1000 wide and a video 2000 wide, x 250 becomes 500.
     */
    private void doDragAction(DragEvent dragEvent) {
        AaLog.info(TAG, "ACTION_DROP doDragAction");
        ClipData clipData = dragEvent.getClipData();
        if (clipData == null) {
            AaLog.error(TAG, "clipData is null!");
            return;
        }
        // Convert the window position to the video position.
        float rxPosition = (dragEvent.getX() * getVideoRealWidth()) / getWinWidth();
        float ryPosition = (dragEvent.getY() * getVideoRealHeight()) / getWinHeight();
        int x = Float.valueOf(rxPosition).intValue();
        int y = Float.valueOf(ryPosition).intValue();
        CharSequence charSequence = clipData.getItemAt(0).getText();
        if (!TextUtils.isEmpty(charSequence)) {
            // text is not null
            AaLog.info(TAG, "drop text...");
            DragInfo text = new DragInfo(x, y, charSequence.toString(), null, DragInfo.ActionType.TEXT);
            sendUiMessageWithObj(UiMessage.MESSAGE_DRAG_INFO.getMessageType(), text);
        } else {
            DragInfo dragInfo = new DragInfo(x, y, "", clipData, DragInfo.ActionType.FILE);
            sendUiMessageWithObj(UiMessage.MESSAGE_DRAG_INFO.getMessageType(), dragInfo);
        }
    }

    /**
     * Uses the same window-to-video scaling as doDragAction but posts to the worker thread, not
     * the UI handler. It carries either a plain position or the droppable query for a drop.
     */
    private void sendDragLocation(DragEvent event, DragInfo.ActionType actionType) {
        float rxPosition = (event.getX() * getVideoRealWidth()) / getWinWidth();
        float ryPosition = (event.getY() * getVideoRealHeight()) / getWinHeight();
        int x = Float.valueOf(rxPosition).intValue();
        int y = Float.valueOf(ryPosition).intValue();
        DragInfo dragInfo = new DragInfo(x, y, "", null, actionType);
        sendWorkMessage(UiMessage.MESSAGE_DRAG_INFO.getMessageType(), dragInfo);
    }

    /**
     * Clamps each axis into 0 to the surface size. Example: on a 1080 by 2000 surface, (1100, -5)
     * becomes (1080, 0).
     */
    private void clampTouchPoint(MotionEvent event, @Size(2) float[] touchPoint) {
        int edgeX = surfaceWidth;
        int edgeY = surfaceHeight;
        float x;
        float y;
        if (event.getX() < 0) {
            x = 0;
        } else if (event.getX() > surfaceWidth) {
            x = edgeX;
        } else {
            x = event.getX();
        }
        if (event.getY() < 0) {
            y = 0;
        } else if (event.getY() > surfaceHeight) {
            y = edgeY;
        } else {
            y = event.getY();
        }
        touchPoint[0] = x;
        touchPoint[1] = y;
    }

    /**
     * Handles drags that did not start from a long press here. It returns true for every action
     * except ACTION_DROP, so the view keeps receiving the drag. For a drop, the result of
     * handleDrop tells the platform whether it was accepted.
     */
    private boolean handleOutOfWindowDrag(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                AaLog.info(TAG, "drag started from out of multi-window");
                dragStartedInScreen = false;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DROP:
                AaLog.info(TAG, "ACTION_DROP");
                return handleDrop(event);
            case DragEvent.ACTION_DRAG_ENDED:
                AaLog.info(TAG, "drag end from out of multi-window.");
                dragMode = false;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                AaLog.info(TAG, "ACTION_DRAG_EXITED");
                sendUiMessage(UiMessage.MESSAGE_DRAG_EXITED.getMessageType());
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                sendDragLocation(event, DragInfo.ActionType.LOCATION);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles a drag begun by a long press. Positions are forwarded unscaled as remote touch
     * moves, and ACTION_DRAG_ENDED closes the gesture through endDrag.
     */
    private void handleInWindowDrag(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                AaLog.debug(TAG, "drag drop within multi-window.");
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                AaLog.debug(TAG, "drag end from within multi-window.");
                endDrag(event);
                break;
            case DragEvent.ACTION_DRAG_STARTED:
                // The finger lifted before the drag started, so the drag is cancelled and the mark
                // is used up.
                if (userCanceled) {
                    AaLog.info(TAG, "user finger up before drag started");
                    cancelDragAndDrop();
                    userCanceled = false;
                    return;
                }
                startDragShadow();
                AaLog.info(TAG, "drag started from within multi-window");
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                AaLog.info(TAG, "ACTION_DRAG_ENTERED");
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                AaLog.info(TAG, "ACTION_DRAG_EXITED");
                sendUiMessage(UiMessage.MESSAGE_DRAG_EXITED.getMessageType());
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Kept so endDrag can send the touch up at the last position inside the screen.
                dragPoint.set(event.getX(), event.getY());
                sendMotionEvent(event, MotionEvent.ACTION_MOVE);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the latch before sending the droppable query, then blocks the calling thread for up
     * to three seconds. A timeout or an interrupt forces droppable to false. If the drop is
     * accepted, a copy of the event goes to a new DoDragActionThread, and the method returns true
     * only in that case.
     */
    private boolean handleDrop(DragEvent event) {
        instance.dropLatch = new CountDownLatch(1);
        sendDragLocation(event, DragInfo.ActionType.DROPDROPPABLE);
        boolean result = false;
        try {
            // Goes through the static instance, the view constructed last. The latch, droppable
            // flag and drag action all belong to it.
            boolean isTaskFlag = instance.awaitDropResult();
            if (isTaskFlag) {
                instance.setDroppable(false);
            }
        } catch (InterruptedException ignore) {
            instance.setDroppable(false);
        }
        if (instance.getDroppable()) {
            AaLog.info(TAG, "start drag action thread.");
            DragEvent newDragEvent =
                    DragEventEx.obtain(
                            event.getAction(),
                            event.getX(),
                            event.getY(),
                            event.getLocalState(),
                            event.getClipDescription(),
                            event.getClipData(),
                            event.getResult());
            new DoDragActionThread(newDragEvent, instance).start();
            result = true;
        }
        return result;
    }

    private void setDroppable(boolean result) {
        droppable = result;
    }

    // Returns true when the drop result did not arrive within the timeout.
    private boolean awaitDropResult() throws InterruptedException {
        // handleDrop creates a fresh latch on every drop, before the query is sent, so an early
        // setDropResult is not lost.
        CountDownLatch latch = dropLatch;
        // Example: setDropResult within three seconds makes await return true, so this method
        // returns false; no answer makes await return false and this returns true.
        boolean isReleased = latch.await(3L, TimeUnit.SECONDS);
        return !isReleased;
    }

    /**
     * Edges count as inside: x equal to surfaceWidth is not out of bounds.
     */
    private boolean isOutOfBounds(MotionEvent event) {
        return event.getX() < 0
                || event.getX() > surfaceWidth
                || event.getY() < 0
                || event.getY() > surfaceHeight;
    }

    /**
     * Set the drag result as the drag and drop result.
     *
     * @param droppable Whether a drop position has the drop function.
     */
    public static void setDropResult(boolean droppable) {
        AaLog.info(TAG, "ACTION_DROP await countDown drop = {}", droppable);
        instance.setDroppable(droppable);
        instance.releaseLatch();
    }

    /**
     * Ends the remote gesture with a touch up. States -1 and 0 place it at the fixed point (1e-05,
     * 1e-05), and state 1 places it at the last dragPoint. Afterwards drag mode is left and
     * dropState is reset to -1 for the next drag.
     */
    private void endDrag(DragEvent event) {
        dropStateLock.lock();
        int dropSt = dropState;
        dropStateLock.unlock();
        // make sure drag ends out of window call touchEvent.ACTION_UP
        if (dropSt == -1) {
            AaLog.debug(TAG, "drop failed.");
            DragEvent newEvent =
                    DragEventEx.obtain(
                            event.getAction(),
                            1e-05F,
                            1e-05F,
                            event.getLocalState(),
                            event.getClipDescription(),
                            event.getClipData(),
                            event.getResult());
            sendMotionEvent(newEvent, MotionEvent.ACTION_UP);
        } else if (dropSt == 0) {
            AaLog.debug(TAG, "drop out.");
            DragEvent newEvent =
                    DragEventEx.obtain(
                            event.getAction(),
                            1e-05F,
                            1e-05F,
                            event.getLocalState(),
                            event.getClipDescription(),
                            event.getClipData(),
                            event.getResult());
            sendMotionEvent(newEvent, MotionEvent.ACTION_UP);
        } else {
            AaLog.debug(TAG, "drop within screen.");
            DragEvent inEvent =
                    DragEventEx.obtain(
                            event.getAction(),
                            dragPoint.x,
                            dragPoint.y,
                            event.getLocalState(),
                            event.getClipDescription(),
                            event.getClipData(),
                            event.getResult());
            sendMotionEvent(inEvent, MotionEvent.ACTION_UP);
        }
        dragMode = false;
        dropState = -1;
    }

    /**
     * Replaces the invisible shadow from startShadowDragAndDrop with one that draws shadowBitmap
     * at full alpha. It relies on that method having stored the bitmap first.
     */
    private void startDragShadow() {
        dragStartedInScreen = true;
        ImageView shadowView = new ImageView(getContext());
        MyDragShadowBuilder shadowBuilder =
                new MyDragShadowBuilder(shadowView, shadowBitmap, 0xFF);
        updateDragShadow(shadowBuilder);
    }

    /**
     * Without a UI handler from setUiHandler, the message is logged and lost.
     */
    private void sendUiMessage(int msgId) {
        Handler uiHandler = this.uiHandler;
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = msgId;
            uiHandler.sendMessage(msg);
        } else {
            AaLog.error(TAG, "sendMessageToHandler: obtainMessage get null: msgId " + msgId);
        }
    }

    private <T> void sendUiMessageWithObj(int msgId, T object) {
        Handler uiHandler = this.uiHandler;
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = msgId;
            msg.obj = object;
            uiHandler.sendMessage(msg);
        } else {
            AaLog.error(TAG, "sendMessageToHandler: obtainMessage get null: msgId " + msgId);
        }
    }

    /**
     * Send the touchEvent to the remote.
     *
     * @param event MotionEvent
     */
    public void sendTouchEvent(MotionEvent event) {
        OnehopSdkAdapter.getInstance().sendTouchEvent(event);
    }

    /**
     * Update the surface size.
     *
     * @param winWidth window width
     * @param winHeight window height
     * @param videoWidth video width
     * @param videoHeight video height
     */
    public void updateSurfaceSize(int winWidth, int winHeight,
            int videoWidth, int videoHeight) {
        // The window size is stored before setVideoSize because that method reads getWinWidth and
        // getWinHeight for its lower limit; reversing the order would use the old window size.
        if (getHolder() != null) {
            AaLog.info(TAG, "updateSurfaceSize, winWidth:{}, winHeight:{}",
                    winWidth, winHeight);
            setWinWidth(winWidth);
            setWinHeight(winHeight);
            setVideoSize(videoWidth, videoHeight);
            getHolder().setFixedSize(winWidth, winHeight);
        }
    }

    /**
     * Resets the surface view size and records the video size.
     *
     * @param width the video stream width
     * @param height the video stream height
     */
    @Override
    public void onResolutionSet(int x, int y, int width, int height) {
        // Stores the stream size after the base class handles it. The getVideoRealWidth and
        // getVideoRealHeight values used for drag scaling come from the base class.
        super.onResolutionSet(x, y, width, height);
        AaLog.debug(TAG, "set resetSurfaceViewSize size, width:{},height:{}", width, height);
        setVideoWidth(width);
        setVideoHeight(height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            AaLog.error(TAG, "canvas is null on draw");
            return;
        }
        // Clears to transparent before drawing, matching the translucent format set in
        // surfaceCreated.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        super.draw(canvas);
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (event == null) {
            AaLog.info(TAG, "drag event is null.");
            return false;
        }
        // A long press followed by a lift before the drag began: the drag is cancelled here and
        // the event is refused.
        if (userCanceled && event.getAction() == DragEvent.ACTION_DRAG_STARTED && dragMode) {
            AaLog.info(TAG, "user cancled before onDrag started.");
            userCanceled = false;
            cancelDragAndDrop();
            return false;
        }
        if (dragMode) {
            handleInWindowDrag(event);
            return true;
        } else {
            return handleOutOfWindowDrag(event);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning false lets key events reach onKeyDown and onKeyUp.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        AaLog.debug(TAG, "onKeyDown() called with keycode: {}, keyEvent:{}", keyCode, keyEvent);
        // Keys are forwarded only while unlocked, but the return value does not depend on that.
        // Only the three media keys are consumed; all others continue to default handling.
        if (!StateManager.getInstance().isLocked()) {
            DMSDPAdapter.sendKeyEvent(keyEvent);
        }
        return isNavigationKey(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        AaLog.debug(TAG, "onKeyUp() called with keycode: {}, keyEvent:{}", keyCode, keyEvent);
        if (!StateManager.getInstance().isLocked()) {
            DMSDPAdapter.sendKeyEvent(keyEvent);
        }
        return isNavigationKey(keyCode);
    }

    @Override
    public boolean onLongClick(View view) {
        AaLog.debug(TAG, "onLongClick.");
        // Sets the in-window drag path and registers dragCallback, which will later deliver the
        // clip and shadow that start the drag.
        dragMode = true;
        dragStartedInScreen = true;
        sendUiMessageWithObj(
                UiMessage.MESSAGE_REGISTER_MIRROR_SURFACE_CALLBACK.getMessageType(), dragCallback);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets onTouchEvent handle every touch.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            AaLog.error(TAG, "event is null");
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            AaLog.debug(
                    TAG, "onTouchEvent() called x {}, y {}, event action: {}", event.getX(), event.getY(), event);
        }

        // A press sends a cursor message with the byte 3 and a touch-down message carrying the
        // event to the UI handler.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendUiMessageWithObj(
                    UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(),
                    (byte) 3);
            sendUiMessageWithObj(
                    UiMessage.MESSAGE_SURFACE_VIEW_TOUCH_DOWN.getMessageType(), event);
        }

        // A lift outside the surface is sent as a clamped copy, so the remote side always receives
        // an in-bounds ACTION_UP. The copy is recycled after sending, and the original event is
        // left unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP && isOutOfBounds(event)) {
            MotionEvent outMotionEvent = MotionEvent.obtain(event);
            float[] touchPoint = new float[2];
            clampTouchPoint(event, touchPoint);
            outMotionEvent.setLocation(touchPoint[0], touchPoint[1]);
            AaLog.debug(
                    TAG,
                    "change touch event called x {}, y {}, event action: {}",
                    outMotionEvent.getX(),
                    outMotionEvent.getY(),
                    outMotionEvent);
            sendTouchEvent(outMotionEvent);
            outMotionEvent.recycle();
        } else {
            sendTouchEvent(event);
        }
        // Runs after forwarding so the cancel mark reflects this event. super.onTouchEvent is
        // where the platform detects the long press that calls onLongClick. The method always
        // returns true, so every touch is consumed.
        handleTouchRelease(event);
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Sets the handler that receives UI messages.
     *
     * @param uiHandler handler for UI messages.
     */
    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // These become the bounds used by isOutOfBounds and clampTouchPoint.
        surfaceWidth = width;
        surfaceHeight = height;
        AaLog.debug(TAG, "surfaceChanged() called {}, {}", width, surfaceHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AaLog.info(TAG, "surfaceCreated() called ");
        // Puts the surface above the window and makes it translucent, matching the transparent
        // clear in draw.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        handlerThread = new HandlerThread("handler-thread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message types not found in UiMessage are silently ignored.
                MessageTypeUtil.findByType(UiMessage.values(), msg.what).ifPresent(type -> type.handle(msg));
            }
        };
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AaLog.info(TAG, "surfaceDestroyed() called");
        // Stops the worker looper. A new thread and handler are built on the next surfaceCreated.
        handlerThread.quit();
    }

    private boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    /**
     * Thread that performs the drop action for a dropped drag event.
     */
    public static class DoDragActionThread extends Thread {
        private DragEvent dragEvent;
        private MirrorSurfaceView mirrorView;

        public DoDragActionThread(DragEvent dragEvent, MirrorSurfaceView mirrorView) {
            this.dragEvent = dragEvent;
            this.mirrorView = mirrorView;
        }

        @Override
        public void run() {
            mirrorView.doDragAction(dragEvent);
        }
    }
}

/*
 * Shows a mirrored remote screen on a surface and forwards local touch, key and drag input to the
 * remote side through OnehopSdkAdapter, DMSDPAdapter and dispatched AaShareScreenEvent messages. A
 * long click marks a touch drag as active and registers a callback, and the remote side answers
 * with clip data and a shadow bitmap that start a global platform drag. Drag events are then
 * split: drags begun by that long click are replayed to the remote as touch moves and a final
 * touch up, while drags arriving from elsewhere are sent as DragInfo location and drop messages. A
 * drop from elsewhere blocks the calling thread for up to three seconds on a latch until
 * notifyDropResult reports whether the remote accepts, and a worker thread then sends the payload.
 * A static reference to the view with a live surface, set in surfaceCreated and cleared in
 * surfaceDestroyed, lets the static entry points reach the view, and the sizing methods keep
 * window and video sizes in the base class for coordinate mapping.
 */
package com.hihonor.associateassistant.views;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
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
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.BasePresenterActivity;
import com.hihonor.associateassistant.activity.PhoneScreenNewActivity;
import com.hihonor.associateassistant.activity.UiMessage;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.aop.actions.HoldSreenLockAction;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropManager;
import com.hihonor.associateassistant.manager.event.dragdrop.DragInfo;
import com.hihonor.associateassistant.manager.event.dragdrop.MirrorSurfaceCallback;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.dmsdpsdk.DMSDPAdapter;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MirrorSurfaceView
 */
public class MirrorSurfaceView extends AaSurfaceView implements SurfaceHolder.Callback, View.OnTouchListener,
    View.OnKeyListener, View.OnDragListener, View.OnLongClickListener
{
    /**
     * Last in-view drag location, in view coordinates. finishDrag uses it to place the final touch
     * up when the drop stayed inside the screen. The field is static, so it is shared by every
     * instance.
     */
    private static PointF lastDragPosition = new PointF();
    /**
     * Most recent shadow bitmap from the remote. onShadowReceived recycles the one it replaces,
     * and startDragShadow reuses it at full opacity.
     */
    private static Bitmap shadowBitmap;
    /**
     * The view whose surface currently exists. handleDropEvent and notifyDropResult go through it
     * rather than through this, so they only work while a surface is alive.
     */
    private static MirrorSurfaceView currentView = null;
    SurfaceHolder surfaceHolder;
    /**
     * Surface size from surfaceChanged. It bounds the clamping of touch-up events and stays 0
     * until the first surfaceChanged call.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * True from onLongClick until the finger lifts or the drag ends. onDrag uses it to choose
     * between inside and outside drag handling.
     */
    private boolean touchDragActive = false;
    /**
     * Set by a long click and by an inside drag start, and cleared when a drag from elsewhere
     * starts. The value is reported to the remote through the callback's isDragStarted.
     */
    private boolean dragStarted = false;
    /**
     * -1 means not yet known, 0 means the drop point is outside the app, and 1 means it is inside.
     * The callback writes it under dropStateLock, finishDrag reads it to place the final touch up,
     * and finishDrag then resets it to -1.
     */
    private int dropState = -1;
    /**
     * Set when the finger lifts. If it is still set when the shadow arrives or the drag starts,
     * that drag is abandoned and the flag is cleared.
     */
    private boolean userCanceled = false;
    /**
     * The remote's answer to a drop query. notifyDropResult sets it, and handleDropEvent forces it
     * to false on timeout or interrupt.
     */
    private boolean droppable = false;
    private int lastToolType = 0;
    /**
     * A new latch is created for each drop from elsewhere, and notifyDropResult counts it down.
     */
    private CountDownLatch dropLatch;
    /**
     * Set by updateSurfaceSizeOsd and used only when mapping drag coordinates in projection mode.
     */
    private float dpiRatio = 1f;
    private Lock cancelLock = new ReentrantLock();
    private Lock dropStateLock = new ReentrantLock();

    /**
     * The first updateSurfaceSizeOsd call clears it, so the adapter refresh there can happen at
     * most once per view.
     */
    private volatile boolean pendingInitialSetup = true;

    /**
     * Both flags are read once, when the view is constructed. A config value of 1 means the flag
     * is on, and they steer applyVideoSize toward setDynamicResolution.
     */
    private boolean dynamicLowerLimit = DeviceCollabrationConfig.getInstance().getDynamicLowerLimit() == 1;

    private boolean liteDevice = DeviceCollabrationConfig.getInstance().getLiteDevice() == 1;

    /**
     * Registered with the drag-drop handler on each long click. The remote side calls it to ask
     * whether a drag point lies outside the app and to deliver the drag shadow.
     */
    private MirrorSurfaceCallback surfaceCallback = new MirrorSurfaceCallback()
    {
        @Override
        public boolean onDragPosition(int x, int y)
        {
            // The lock keeps this dropState write from interleaving with finishDrag's read of it.
            dropStateLock.lock();
            try {
                AaLog.info("views.MirrorSurfaceView", "run checkIfDropOutOfScreen: x=" + x + ",y=" + y);
                boolean dragStarted = isDragStarted();
                boolean dropOut = ViewCommonUtil.isTouchOutsideApp(x, y);
                updateDropOutState(dropOut);
                // True only when the drag began from this view and the point is outside the app.
                // For example, after a drag from elsewhere has started, dragStarted is false, so
                // the answer is false for any point.
                return dragStarted && dropOut;
            } finally {
                dropStateLock.unlock();
            }
        }

        @Override
        public void onMirrorSurfaceUpdate(ClipData data, Bitmap shadow)
        {
            // onShadowReceived starts the platform drag unless the finger has already lifted.
            onShadowReceived(data, shadow);
        }

        public boolean isDragStarted()
        {
            AaLog.debug("views.MirrorSurfaceView", "checkIfDragStartedInScreen: {}", dragStarted);
            return dragStarted;
        }

        public void updateDropOutState(boolean dropOut)
        {
            AaLog.debug("views.MirrorSurfaceView", "setDropOutState:{}", dropOut);
            // finishDrag sends the touch up at the last drag position only for state 1.
            if (dropOut) {
                dropState = 0;
            } else {
                dropState = 1;
            }
        }
    };

    /**
     * Constructor
     *
     * @param context the context of MirrorSurfaceView
     * @param attrs the attrs of MirrorSurfaceView
     */
    public MirrorSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        surfaceHolder = getHolder();
        // getWidth and getHeight return 0 before layout. The fixed size is set again later by
        // updateSurfaceSize or updateSurfaceSizeOsd.
        surfaceHolder.setFixedSize(getWidth(), getHeight());
        // A translucent format lets the transparent pixels cleared in draw show through.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);

        // handle touch event
        this.setOnTouchListener(this);
        // handle input key
        this.setOnKeyListener(this);
        // handle drag event
        this.setOnDragListener(this);
        // The long click is what starts an inside drag, through onLongClick.
        this.setOnLongClickListener(this);
    }

    /**
     * clearInstance
     */
    private static void clearInstance()
    {
        currentView = null;
    }

    /**
     * Drag shadow that draws a bitmap with the given alpha.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder
    {
        /**
         * Drawn at the canvas origin. Alpha 0 gives an invisible shadow for the drag started in
         * onShadowReceived, and startDragShadow swaps in the same bitmap at 255.
         */
        private Bitmap bitmap;

        private int alpha;

        MyDragShadowBuilder(View shadowView, Bitmap bitmap, int alpha)
        {
            super(shadowView);
            this.bitmap = bitmap;
            this.alpha = alpha;
        }

        @Override
        public void onDrawShadow(Canvas canvas)
        {
            if (canvas != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(alpha);
                // The paint's alpha fades the whole bitmap, from 0 (invisible) to 255 (opaque).
                canvas.drawBitmap(bitmap, 0, 0, paint);
            } else {
                AaLog.error("views.MirrorSurfaceView", "canvas is null on DrawShadow");
            }
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch)
        {
            if (size != null && touch != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                size.set(width, height);
                // The touch point sits at the bitmap centre, so the shadow is centred under the
                // finger. For example, a 200x100 bitmap gives a touch point of (100, 50).
                touch.set(width / 2, height / 2);
            } else {
                AaLog.error("views.MirrorSurfaceView", "size is null or touch is null");
            }
        }
    }

    private void dispatchEvent(AaEvent event)
    {
        // The event is routed through the activity helper using this view's context.
        BasePresenterActivity.dispatchEvent(getContext(), event);
    }

    /**
     * Builds a synthetic MotionEvent at the drag event's view coordinates, with down time and
     * event time both set to now and no meta state. The event is recycled as soon as the send
     * returns.
     */
    private void sendDragAsTouch(DragEvent event, int action)
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent motionEvent = MotionEvent.obtain(now, now, action, event.getX(), event.getY(), 0);
        OnehopSdkAdapter.getInstance().sendTouchEvent(motionEvent);
        motionEvent.recycle();
    }

    /**
     * Re-registers surfaceCallback on every long click, so the remote can query drop positions and
     * deliver the shadow for this drag.
     */
    private void registerMirrorCallback()
    {
        AaShareScreenEvent registShareEvent =
            new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_FLAG_REGISTER_MIRROR_SURFACE_CALLBACK);
        registShareEvent.setMirrorCallback(surfaceCallback);
        dispatchEvent(registShareEvent);
    }

    /**
     * Non-positive sizes are ignored. In copy mode, lite non-tablet devices or a dynamic lower
     * limit cap the resolution by the shorter window side: for a 1200x800 window the limit is 800.
     * Otherwise the full video resolution is used. In projection mode the sizes are stored as
     * given.
     */
    private void applyVideoSize(int width, int height)
    {
        AaLog.debug("views.MirrorSurfaceView", "set video size, width:{},height:{}", width, height);

        if (width <= 0 || height <= 0) {
            AaLog.warn("views.MirrorSurfaceView", "width or height is not correct.");
            return;
        }
        /**
         * copy mode
         */
        if (! (StateManager.getInstance().isProjecting())) {
            AaLog.info("views.MirrorSurfaceView", "isLiteDevice:" + liteDevice + ";isDynamicLowerLimit:" + dynamicLowerLimit);
            if ((liteDevice && !CommonUtils.isTabletDevice()) || dynamicLowerLimit) {
                AaLog.info("views.MirrorSurfaceView", "setDisplayResolutionLimit");
                setDynamicResolution(width, height, getWinWidth() < getWinHeight() ? getWinWidth() : getWinHeight());
            } else {
                AaLog.info("views.MirrorSurfaceView", "setDisplayResolution");
                setVideoResolution(width, height);
            }
        } else {
            /**
             * projection mode
             */
            setVideoWidth(width);
            setVideoHeight(height);
        }
    }

    /**
     * Stores the smaller side as width and the larger as height, whatever order they arrive in.
     * For example, 1920x1080 becomes width 1080 and height 1920.
     */
    private void applyRotatedVideoSize(int videoWidth, int videoHeight)
    {
        AaLog.debug("views.MirrorSurfaceView", "set video size, width:{},height:{}", videoWidth, videoHeight);

        if (videoWidth <= 0 || videoHeight <= 0) {
            AaLog.warn("views.MirrorSurfaceView", "width or height is not correct.");
            return;
        }

        final int newVideoWidth = Math.max(videoWidth, videoHeight);
        final int newVideoHeight = Math.min(videoWidth, videoHeight);
        setVideoWidth(newVideoHeight);
        setVideoHeight(newVideoWidth);
    }

    /**
     * Null data or a null bitmap aborts the drag before it starts. The bitmap is kept in
     * shadowBitmap so the opaque shadow can later be built from it.
     */
    private void onShadowReceived(ClipData clipData, Bitmap bitmap)
    {
        if (clipData == null || bitmap == null) {
            AaLog.error("views.MirrorSurfaceView", "clipData is null or bitmap is null");
            return;
        }

        AaLog.debug("views.MirrorSurfaceView", "Receive shadow, call mirrorSurfaceCallback.");
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }

        shadowBitmap = bitmap;
        ImageView imageView = new ImageView(getContext());
        MyDragShadowBuilder shadow = new MyDragShadowBuilder(imageView, bitmap, 0);
        // The cancel check and startDragAndDrop share cancelLock with updateCancelState, so a
        // finger lift cannot slip in between them.
        cancelLock.lock();
        try {
            if (userCanceled) {
                AaLog.debug("views.MirrorSurfaceView", "user canceled drag and drop.");
                // The flag is consumed here, so the next long-click drag is not cancelled by it.
                userCanceled = false;
                return;
            }
            // tag the drag data with an extra item holding a flagged intent
            Intent intent = new Intent();
            intent.setFlags(0xFFFFFF01);
            ClipData.Item item = new ClipData.Item(intent);
            clipData.addItem(item);

            // DRAG_FLAG_GLOBAL lets the drag cross into other windows. Its events come back to
            // onDrag while touchDragActive is still true.
            startDragAndDrop(clipData, shadow, null, View.DRAG_FLAG_GLOBAL);
        } finally {
            cancelLock.unlock();
        }
    }

    private boolean getDroppable()
    {
        return droppable;
    }

    /**
     * getPhoneScreenActivity
     *
     * @return the phone screen activity, if it is running
     **/
    public static java.util.Optional<PhoneScreenNewActivity> getPhoneScreenActivity()
    {
        Activity activity = AaActivityManager.getInstance()
                .findActivityBySimpleName(PhoneScreenNewActivity.class.getSimpleName())
                .orElse(null);
        if (activity instanceof PhoneScreenNewActivity) {
            PhoneScreenNewActivity phoneScreenNewActivity = (PhoneScreenNewActivity) activity;
            return java.util.Optional.of(phoneScreenNewActivity);
        }
        return java.util.Optional.empty();
    }

    /**
     * convertToVideoPoint
     *
     * @param event event
     * @return videoPoint
     **/
    private PointF convertToVideoPoint(DragEvent event)
    {
        PointF videoPoint = new PointF();
        if (StateManager.getInstance().isProjecting()) {
            float scaleFactor = CommonUtils.getScaleFactor();
            videoPoint.x = event.getX() * dpiRatio * scaleFactor;
            videoPoint.y = event.getY() * dpiRatio * scaleFactor;
        } else {
            videoPoint.x = event.getX() * getVideoRealWidth() / getWinWidth();
            videoPoint.y = event.getY() * getVideoRealHeight() / getWinHeight();
        }
        return videoPoint;
    }

    /**
     * A single countDown wakes the thread waiting in awaitDropResult.
     */
    private void releaseDropWait()
    {
        // Assumes handleDropEvent has already created the latch. Calling this before any drop
        // would find dropLatch null.
        dropLatch.countDown();
    }

    /**
     * Any action other than ACTION_UP clears the flag. ACTION_UP sets it and ends the touch drag,
     * so a shadow or drag start that arrives afterwards is treated as abandoned.
     */
    private void updateCancelState(MotionEvent event)
    {
        cancelLock.lock();
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AaLog.info("views.MirrorSurfaceView", "MotionEvent.ACTION_UP");
                userCanceled = true;
                touchDragActive = false;
            } else {
                userCanceled = false;
            }
        } finally {
            cancelLock.unlock();
        }
    }

    /**
     * Runs on DoDragActionThread after the remote has accepted the drop. Only the first clip item
     * decides the type: non-empty text is sent as TEXT, and anything else sends the whole clip
     * data as FILE.
     */
    private void doDragAction(DragEvent event)
    {
        AaLog.info("views.MirrorSurfaceView", "ACTION_DROP doDragAction");
        ClipData clipData = event.getClipData();
        if (clipData == null) {
            AaLog.error("views.MirrorSurfaceView", "clipData is null!");
            return;
        }

        PointF videoPoint = convertToVideoPoint(event);
        // intValue truncates toward zero, so 12.9 becomes 12.
        int dropX = Float.valueOf(videoPoint.x).intValue();
        int dropY = Float.valueOf(videoPoint.y).intValue();
        CharSequence text = clipData.getItemAt(0).getText();
        if (!TextUtils.isEmpty(text)) {
            AaLog.info("views.MirrorSurfaceView", "drop text...");
            sendDragInfo(new DragInfo(dropX, dropY, text.toString(), null, DragInfo.ActionType.TEXT));
        } else {
            sendDragInfo(new DragInfo(dropX, dropY, "", clipData, DragInfo.ActionType.FILE));
        }
    }

    /**
     * Sends only a mapped position and a type, with empty text and no clip data. It is used for
     * location updates and for the drop query.
     */
    private void sendDragInfoOfType(DragEvent event, DragInfo.ActionType type)
    {
        PointF videoPoint = convertToVideoPoint(event);
        int dragX = Float.valueOf(videoPoint.x).intValue();
        int dragY = Float.valueOf(videoPoint.y).intValue();
        sendDragInfo(new DragInfo(dragX, dragY, "", null, type));
    }

    /**
     * Negative coordinates become 0 and coordinates beyond the surface become its size, and the
     * result is written into the two-element array. For example, on a 1000x600 surface, (-5, 700)
     * becomes (0, 600).
     */
    private void clampTouchToSurface(MotionEvent event, @Size(2) float[] clampedPoint)
    {
        float clampedX = 0;
        float clampedY = 0;
        if (event.getX() >= 0) {
            clampedX = event.getX() > surfaceWidth ? surfaceWidth : event.getX();
        }

        if (event.getY() >= 0) {
            clampedY = event.getY() > surfaceHeight ? surfaceHeight : event.getY();
        }

        clampedPoint[0] = clampedX;
        clampedPoint[1] = clampedY;
    }

    /**
     * Handles drags not begun by this view's long click. It returns true for everything except a
     * drop, whose result tells the platform whether the drop was accepted.
     */
    private boolean handleOutsideDragEvent(DragEvent event)
    {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                AaLog.info("views.MirrorSurfaceView", "drag started from out of multi-window");
                // Tells the remote, through isDragStarted, that this drag did not begin here.
                dragStarted = false;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                AaLog.info("views.MirrorSurfaceView", "ACTION_DRAG_EXITED");
                dispatchEvent(new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_DRAG_EXITED));
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                AaLog.info("views.MirrorSurfaceView", "drag end from out of multi-window.");
                touchDragActive = false;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Position updates are mapped to video coordinates and sent as LOCATION drag info.
                sendDragInfoOfType(event, DragInfo.ActionType.LOCATION);
                break;
            case DragEvent.ACTION_DROP:
                AaLog.info("views.MirrorSurfaceView", "ACTION_DROP");
                return handleDropEvent(event);
            default:
                break;
        }
        return true;
    }

    /**
     * Handles drags begun by the long click. These are replayed to the remote as a touch gesture
     * rather than as DragInfo messages.
     */
    private void handleInsideDragEvent(DragEvent event)
    {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (userCanceled) {
                    AaLog.info("views.MirrorSurfaceView", "user finger up before drag started");
                    // The finger lifted between the long click and the platform's drag start, so
                    // the drag is cancelled.
                    cancelDragAndDrop();
                    userCanceled = false;
                } else {
                    // start dragEvent within mirror screen
                    startDragShadow();
                    AaLog.info("views.MirrorSurfaceView", "drag started from within multi-window");
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                AaLog.info("views.MirrorSurfaceView", "ACTION_DRAG_ENTERED");
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The stored point is where finishDrag releases the touch if the drop stays inside
                // the screen.
                lastDragPosition.set(event.getX(), event.getY());
                sendDragAsTouch(event, MotionEvent.ACTION_MOVE);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                AaLog.info("views.MirrorSurfaceView", "ACTION_DRAG_EXITED");
                dispatchEvent(new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_DRAG_EXITED));
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                AaLog.debug("views.MirrorSurfaceView", "drag end from within multi-window.");
                // The remote touch is released on ENDED rather than on DROP, so it is also
                // released when the drag ends elsewhere.
                finishDrag(event);
                break;
            case DragEvent.ACTION_DROP:
                AaLog.debug("views.MirrorSurfaceView", "drag drop within multi-window.");
                break;
            default:
                break;
        }
    }

    /**
     * Works on currentView, not on this. The latch is created before the query is sent, so an
     * answer cannot count down a previous drop's latch. The copied event is what the worker thread
     * reads after this call returns.
     */
    private boolean handleDropEvent(DragEvent dragEvent)
    {
        if (currentView == null) {
            AaLog.error("views.MirrorSurfaceView", "sMirrorSurfaceView is null");
            return false;
        }

        currentView.dropLatch = new CountDownLatch(1);
        sendDragInfoOfType(dragEvent, DragInfo.ActionType.DROPDROPPABLE);
        try {
            boolean result = currentView.awaitDropResult();
            // A timeout overrides any earlier droppable value, including a stale answer left from
            // a previous drop.
            if (result) {
                currentView.setDroppable(false);
            }
        } catch (InterruptedException e) {
            // An interrupted wait is treated as a refusal.
            currentView.setDroppable(false);
        }

        // False here tells the platform the drop was rejected.
        if (!currentView.getDroppable()) {
            return false;
        }
        AaLog.info("views.MirrorSurfaceView", "start drag action thread.");
        DragEvent deepCopyDragEvent = DragEventEx.obtain(dragEvent.getAction(), dragEvent.getX(), dragEvent.getY(),
            dragEvent.getLocalState(), dragEvent.getClipDescription(), dragEvent.getClipData(), dragEvent.getResult());
        new DoDragActionThread(deepCopyDragEvent, currentView).start();
        return true;
    }

    private boolean awaitDropResult() throws InterruptedException
    {
        CountDownLatch latch = dropLatch;
        // Returns true when the 3 s wait expired without a countDown. handleDropEvent creates a
        // new latch on every drop, before the query is sent.
        return !latch.await(3, TimeUnit.SECONDS);
    }

    private void setDroppable(boolean droppable)
    {
        this.droppable = droppable;
    }

    /**
     * setInstance
     *
     * @param mirrorSurfaceView mirrorSurfaceView
     */
    private static void setInstance(MirrorSurfaceView mirrorSurfaceView)
    {
        currentView = mirrorSurfaceView;
    }

    /**
     * The comparisons are strict, so a point exactly on an edge counts as inside: with a surface
     * width of 1000, x = 1000 is inside.
     */
    private boolean isOutsideSurface(MotionEvent motionEvent)
    {
        return motionEvent.getX() < 0
            || motionEvent.getX() > surfaceWidth
            || motionEvent.getY() < 0
            || motionEvent.getY() > surfaceHeight;
    }

    /**
     * notifyDropResult
     *
     * @param dropable whether the drop is accepted
     */
    public static void notifyDropResult(boolean dropable)
    {
        AaLog.info("views.MirrorSurfaceView", "ACTION_DROP await countDown drop = {}", dropable);
        if (currentView == null) {
            AaLog.error("views.MirrorSurfaceView", "sMirrorSurfaceView is null");
            return;
        }
        currentView.setDroppable(dropable);
        currentView.releaseDropWait();
    }

    /**
     * DoDragActionThread
     *
     */
    public static class DoDragActionThread extends Thread
    {
        private DragEvent dragEvent;

        private WeakReference<MirrorSurfaceView> viewRef;

        /**
         * Constructor
         *
         * @param dragEvent event
         * @param mirrorSurfaceView view
         */
        public DoDragActionThread(DragEvent dragEvent, MirrorSurfaceView mirrorSurfaceView)
        {
            this.dragEvent = dragEvent;
            this.viewRef = new WeakReference<MirrorSurfaceView>(mirrorSurfaceView);
        }

        @Override
        public void run()
        {
            if (viewRef == null
                || viewRef.get() == null) {
                return;
            }
            AaLog.info("views.MirrorSurfaceView", "doDragAction: {}", viewRef.get().getClass().getSimpleName());
            // get is called again here rather than reusing the earlier result.
            viewRef.get().doDragAction(dragEvent);
        }
    }

    /**
     * Reads dropState under its lock. States -1 and 0 release the remote touch just off the
     * origin, and state 1 releases it at the last drag position. It then ends the touch drag and
     * resets the state for the next drag.
     */
    private void finishDrag(DragEvent event)
    {
        dropStateLock.lock();
        final int state = dropState;
        dropStateLock.unlock();
        if (state == -1) {
            AaLog.debug("views.MirrorSurfaceView", "drop failed.");
            sendDragAsTouch(
                DragEventEx.obtain(event.getAction(), 0.00001f, 0.00001f, event.getLocalState(),
                    event.getClipDescription(), event.getClipData(), event.getResult()),
                MotionEvent.ACTION_UP);
        } else if (state == 0) {
            AaLog.debug("views.MirrorSurfaceView", "drop out.");
            sendDragAsTouch(
                DragEventEx.obtain(event.getAction(), 0.00001f, 0.00001f, event.getLocalState(),
                    event.getClipDescription(), event.getClipData(), event.getResult()),
                MotionEvent.ACTION_UP);
        } else {
            AaLog.debug("views.MirrorSurfaceView", "drop within screen.");
            sendDragAsTouch(
                DragEventEx.obtain(event.getAction(), lastDragPosition.x, lastDragPosition.y, event.getLocalState(),
                    event.getClipDescription(), event.getClipData(), event.getResult()),
                MotionEvent.ACTION_UP);
        }

        touchDragActive = false;
        dropState = -1;
    }

    private void startDragShadow()
    {
        dragStarted = true;
        ImageView imageView = new ImageView(getContext());
        // Uses whatever shadowBitmap onShadowReceived stored last.
        updateDragShadow(new MyDragShadowBuilder(imageView, shadowBitmap, 255));
    }

    protected void sendDragInfo(DragInfo dragInfo)
    {
        // Every DragInfo goes out wrapped in a MSG_DRAG_INFO share event.
        AaShareScreenEvent shareMessage = new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_DRAG_INFO);
        shareMessage.setDragInfo(dragInfo);
        dispatchEvent(shareMessage);
    }

    /**
     * sendTouchEvent
     *
     * @param motionEvent touch event
     */
    public void sendTouchEvent(MotionEvent motionEvent)
    {
        OnehopSdkAdapter.getInstance().sendTouchEvent(motionEvent);
    }

    /**
     * updateSurfaceSize
     *
     * @param screenWidth screen screenWidth
     * @param screenHeight screen screenHeight
     * @param videoWidth view screenWidth
     * @param videoHeight view height
     * @param dpiRatio dpi ratio
     */
    public void updateSurfaceSizeOsd(int screenWidth, int screenHeight, int videoWidth, int videoHeight, float dpiRatio)
    {
        if (getHolder() == null) {
            return;
        }
        this.dpiRatio = dpiRatio;

        setWinWidth(screenWidth);
        setWinHeight(screenHeight);
        applyVideoSize(videoWidth, videoHeight);
        getHolder().setFixedSize(screenWidth, screenHeight);
        AaLog.info("views.MirrorSurfaceView",
            "End updateSurfaceSizeOSD(), winWidth:{}, winHeight:{}, videoWidth:{}, videoHeight:{}, dpiRatio:{}, videoRealWidth:{}, videoRealHeight:{}, mSurfaceViewWidth:{}, " + " " + "mSurfaceViewHeight:{},",
            getWinWidth(), getWinHeight(), getVideoWidth(), getVideoHeight(), dpiRatio, getVideoRealWidth(), getVideoRealHeight(), surfaceWidth, surfaceHeight);
        java.util.Optional<PhoneScreenNewActivity> phoneScreenActivity = getPhoneScreenActivity();
        phoneScreenActivity.ifPresent(phoneScreenNewActivity -> phoneScreenNewActivity.updateViewSize(screenWidth, screenHeight));
        // The adapter is refreshed only on the first call, and only when the state manager reports
        // moving.
        if (pendingInitialSetup) {
            // only refresh the adapter on the initial setup
            pendingInitialSetup = false;
            if (StateManager.getInstance().isMoving()) {
                OnehopSdkAdapter.getInstance().refreshAdapter();
            }
        }
    }

    /**
     * updateSurfaceSize
     *
     * @param screenWidth screen screenWidth
     * @param screenHeight screen screenHeight
     * @param videoWidth view screenWidth
     * @param videoHeight view height
     */
    public void updateSurfaceSize(int screenWidth, int screenHeight, int videoWidth, int videoHeight)
    {
        if (getHolder() == null) {
            return;
        }
        applyRotatedVideoSize(videoWidth, videoHeight);
        AaLog.info("views.MirrorSurfaceView", "updateSurfaceSize, winWidth:{}, winHeight:{}, videoWidth:{}, videoHeight:{}",
            screenWidth, screenHeight, videoWidth, videoHeight);
        setWinWidth(screenWidth);
        setWinHeight(screenHeight);
        getHolder().setFixedSize(screenWidth, screenHeight);
    }

    /**
     * setVideoSize
     *
     * @param screenWidth screen screenWidth
     * @param screenHeight screen screenHeight
     */
    public void setVideoSize(int screenWidth, int screenHeight)
    {
        setVideoWidth(screenWidth);
        setVideoHeight(screenHeight);
    }

    /**
     * After the base class has handled the change, a landscape source gets the new dimensions
     * swapped. For example, source 1920x1080 with new size 1280x720 stores width 720 and height
     * 1280.
     */
    @Override
    public void onResolutionSet(int videoWidth, int videoHeight, int newVideoWidth, int newVideoHeight)
    {
        super.onResolutionSet(videoWidth, videoHeight, newVideoWidth, newVideoHeight);
        if (videoWidth > videoHeight) {
            setVideoWidth(newVideoHeight);
            setVideoHeight(newVideoWidth);
            AaLog.debug("views.MirrorSurfaceView", "set resetSurfaceViewSize size, width:{},height:{}",
                newVideoHeight, newVideoWidth);
        } else {
            setVideoWidth(newVideoWidth);
            setVideoHeight(newVideoHeight);
            AaLog.debug("views.MirrorSurfaceView", "set resetSurfaceViewSize size, width:{},height:{}",
                newVideoWidth, newVideoHeight);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (canvas == null) {
            AaLog.error("views.MirrorSurfaceView", "canvas is null on draw");
            return;
        }
        // The canvas is cleared to fully transparent before each draw, so stale pixels do not
        // remain under the base class output.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.draw(canvas);
    }

    /**
     * surfaceChanged
     *
     * @param holder surface holder
     * @param format surface format
     * @param width surface width
     * @param height surface height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // These values become the bounds for isOutsideSurface and clampTouchToSurface.
        surfaceWidth = width;
        surfaceHeight = height;
        AaLog.debug("views.MirrorSurfaceView", "surfaceChanged() called {}, {}", width, surfaceHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        AaLog.info("views.MirrorSurfaceView", "surfaceCreated() called ");
        // The most recently created surface's view wins the static reference.
        setInstance(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        AaLog.info("views.MirrorSurfaceView", "surfaceDestroyed() called");
        clearInstance();
    }

    /**
     * The screen lock is held in the finally block on every path, including the early returns.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent)
    {
        try {
            if (dragEvent == null) {
                AaLog.info("views.MirrorSurfaceView", "drag event is null.");
                return false;
            }

            // In the PC_PAD_MIRROR and PC_PAD_EXTEND modes, location and drop events are refused
            // and a "false" droppable event is generated. Other drag actions continue below.
            if ((SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_MIRROR || SdkEnvironment.getInstance()
                .getCurrentMode() == AssistMode.PC_PAD_EXTEND) && (
                dragEvent.getAction() == DragEvent.ACTION_DRAG_LOCATION
                    || dragEvent.getAction() == DragEvent.ACTION_DROP)) {
                DragDropManager.getInstance().generateDroppableEvent("false");
                return false;
            }

            // dispatch special events
            if (userCanceled && dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED && touchDragActive) {
                AaLog.info("views.MirrorSurfaceView", "user cancled before onDrag started.");
                userCanceled = false;
                cancelDragAndDrop();
                return false;
            }

            // dispatch other events
            boolean drapResult;
            // Inside drags are always reported as handled. For outside drags the result depends on
            // the action, and only a drop can return false.
            if (this.touchDragActive) {
                handleInsideDragEvent(dragEvent);
                drapResult = true;
            } else {
                drapResult = handleOutsideDragEvent(dragEvent);
            }

            return drapResult;
        } finally {
            new HoldSreenLockAction().holdScreenLock();
        }
    }

    /**
     * Consuming the long click marks the start of an inside drag. The platform drag itself starts
     * later, when the remote delivers the shadow through the registered callback.
     */
    @Override
    public boolean onLongClick(View v)
    {
        try {
            AaLog.debug("views.MirrorSurfaceView", "onLongClick.");
            touchDragActive = true;
            dragStarted = true;
            registerMirrorCallback();
        } finally {
            new HoldSreenLockAction().holdScreenLock();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns false so the event still reaches onTouchEvent.
        new HoldSreenLockAction().holdScreenLock();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try {
            if (event == null) {
                AaLog.error("views.MirrorSurfaceView", "event is null");
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AaLog.debug("views.MirrorSurfaceView", "onTouchEvent() called x {}, y {}, event action: {}", event.getX(),
                    event.getY(), event);
            }
            // The tool type is reported only when it changes from the previous down, for example
            // from finger to stylus. A down also dispatches a cursor-process UI message and posts
            // the event on the event bus.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int toolType = event.getToolType(0);
                if (lastToolType != toolType) {
                    lastToolType = toolType;
                    BigDataReportUtil.reportInputType(toolType);
                }
                AaLog.info("views.MirrorSurfaceView", "onTouchEvent MotionEvent.ACTION_DOWN");
                dispatchEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS), Byte.valueOf((byte) 3)));
                EventBus.getInstance().post(1056, event);
            }
            // an up event outside the surface is clamped back onto its edge
            if (event.getAction() == MotionEvent.ACTION_UP && isOutsideSurface(event)) {
                MotionEvent newEvent = MotionEvent.obtain(event);
                float[] clampedPoint = new float[2];
                clampTouchToSurface(event, clampedPoint);
                newEvent.setLocation(clampedPoint[0], clampedPoint[1]);
                AaLog.debug("views.MirrorSurfaceView", "change touch event called x {}, y {}, event action: {}",
                    newEvent.getX(), newEvent.getY(), newEvent);
                sendTouchEvent(newEvent);
                newEvent.recycle();
            } else {
                // Events inside the surface, and any action other than up, are forwarded
                // unchanged.
                sendTouchEvent(event);
            }

            // record whether the finger was lifted
            updateCancelState(event);

            // The base View handling is still needed for long-press detection, which triggers
            // onLongClick.
            super.onTouchEvent(event);
        } finally {
            new HoldSreenLockAction().holdScreenLock();
        }
        // Always returns true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent)
    {
        // Returns false so key dispatch continues on to onKeyDown and onKeyUp.
        new HoldSreenLockAction().holdScreenLock();
        return false;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyEvent)
    {
        try {
            AaLog.debug("views.MirrorSurfaceView", "onKeyDown() called with keycode: {}, keyEvent:{}", keycode, keyEvent);
            // Keys are not forwarded while the state manager reports locked.
            if (!(StateManager.getInstance().isLocked())) {
                DMSDPAdapter.sendKeyEvent(keyEvent);
            }
            // Only the three media keys are consumed. All other keys also go on to default
            // handling.
            return isMediaKey(keycode);
        } finally {
            new HoldSreenLockAction().holdScreenLock();
        }
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent keyEvent)
    {
        try {
            AaLog.debug("views.MirrorSurfaceView", "onKeyUp() called with keycode: {}, keyEvent:{}", keycode, keyEvent);
            if (!(StateManager.getInstance().isLocked())) {
                DMSDPAdapter.sendKeyEvent(keyEvent);
            }
            // The same locking and consumption rules as onKeyDown apply.
            return isMediaKey(keycode);
        } finally {
            new HoldSreenLockAction().holdScreenLock();
        }
    }

    private boolean isMediaKey(int keycode)
    {
        // Covers play/pause, next and previous only.
        return keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            || keycode == KeyEvent.KEYCODE_MEDIA_NEXT
            || keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped when the layout is unchanged or either offset is 0. Otherwise the view's left
        // and top are passed to the activity to adjust its window bounds.
        if (left == 0 || top == 0 || !changed) {
            return;
        }

        java.util.Optional<PhoneScreenNewActivity> phoneScreenActivity = getPhoneScreenActivity();

        phoneScreenActivity.ifPresent(phoneScreenNewActivity -> phoneScreenNewActivity.adjustWindowBounds(left, top));
    }
}

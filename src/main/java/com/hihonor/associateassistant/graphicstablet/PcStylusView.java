package com.hihonor.associateassistant.graphicstablet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.featurelayer.sharedfeature.stylus.view.HnStylusView;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IHnPenViewListener;

/**
 * A custom synchronous stylus view on the PC drawing board, inherited from {@link HnStylusView}
 * and implementing the {@link IHnPenViewListener} listener interface
 */
public class PcStylusView extends HnStylusView implements IHnPenViewListener, Handler.Callback {
    /**
     * Messages for the background handler. Pending ones are dropped on detach and on a new
     * pen-down.
     */
    private static final int MSG_ENGINE_INIT_END = 1;

    private static final int MSG_CLEAR_ALL = 2;

    private static final long CLEAR_DELAY_MS = 1000L;

    private static final int USB_STATE_CONNECTED = 2;

    /**
     * One header byte, then X, Y and pressure as 16-bit little-endian values, then two trailing
     * bytes.
     */
    private static final int MOTION_EVENT_LENGTH = 9;

    private static final byte PEN_MOVE_FLAG = -63;

    private static final byte PEN_UP_FLAG = -64;

    private Handler handler;

    private PcGTUsbManager usbManager;

    private boolean handlerQuit;

    /**
     * Construction
     *
     * @param context context
     * @param attrs attribute set
     */
    public PcStylusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construction
     *
     * @param context context
     * @param attrs attribute set
     * @param defStyleAttr def style
     */
    public PcStylusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each view starts its own handler thread, so load() and clearAll() run off the UI thread.
        HandlerThread thread = new HandlerThread("HnViewCreated");
        thread.start();
        handler = new Handler(thread.getLooper(), this);

        setPenViewListener(this);
        setBackgroundColor(getContext().getColor(R.color.magic_gray_5_dark)); // set background color
        usbManager = PcGTUsbManager.getInstance(Environment.getContext());
    }

    private static float dpToPx(@Nullable Context context, int dp) {
        if (context == null) {
            // Without a context the value is returned unscaled, as if the density were 1.
            return dp;
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Send stylus event when touch screen
     *
     * @param event touch event
     */
    private void sendStylusEvent(MotionEvent event) {
        Rect boardBounds = new Rect();
        // Coordinates are scaled to 0..10000 across the board's visible size. Example: x 540 on a
        // 1080-pixel board at offset 0 gives 5000. Pressure 0.5 gives 0.5 * 4096 = 2048. The
        // visible part is taken in the view's own coordinates, so a parent that clips the board
        // moves its start.
        getLocalVisibleRect(boardBounds);
        int historySize = event.getHistorySize();
        if (historySize > 0) {
            // History data processing
            for (int i = 0; i < historySize; i++) {
                sendPenPacket(
                    (int) ((event.getHistoricalX(0, i) - boardBounds.left) * 10000.0F / boardBounds.width()),
                    (int) ((event.getHistoricalY(0, i) - boardBounds.top) * 10000.0F / boardBounds.height()),
                    (int) (event.getHistoricalPressure(0, i) * 4096.0F));
            }
        } else {
            // Send data when touching the screen
            sendPenPacket((int) ((event.getX(0) - boardBounds.left) * 10000.0F / boardBounds.width()),
                (int) ((event.getY(0) - boardBounds.top) * 10000.0F / boardBounds.height()),
                (int) (event.getPressure(0) * 4096.0F));
        }
    }

    /**
     * Send pen data packets
     *
     * @param absX Absolute position on the X-axis
     * @param absY Absolute position on the Y-axis
     * @param pressure Press the value on the screen
     * @return true if the position is out of range and nothing was sent
     */
    private boolean sendPenPacket(int absX, int absY, int pressure) {
        int index = 0; // write position
        int headerStart = 0; // value of the last two bytes
        byte[] eventData = new byte[MOTION_EVENT_LENGTH];
        AaLog.debug("PcStylusView", "eventX :" + absX + ", eventY :" + absY + "pressure :" + pressure);
        // Any positive pressure is sent as a move. Zero pressure, as when hovering or lifting,
        // uses the up header.
        if (pressure > 0) {
            eventData[index++] = PEN_MOVE_FLAG; // use header MOVE
        } else {
            eventData[index++] = PEN_UP_FLAG; // use header UP
        }
        // A point outside 0..10000 is dropped before sending, even though the header byte was
        // already written.
        if (absX < 0 || absX > 10000 || absY < 0 || absY > 10000) { // position out of range
            return true;
        }
        // Example: X 5000 is 0x1388, sent as 0x88 then 0x13.
        eventData[index++] = (byte) (absX & 0xff); // little endian
        eventData[index++] = (byte) ((absX >> 8) & 0xff);
        eventData[index++] = (byte) (absY & 0xff);
        eventData[index++] = (byte) ((absY >> 8) & 0xff);
        eventData[index++] = (byte) (pressure & 0xff);
        eventData[index++] = (byte) ((pressure >> 8) & 0xff);
        // The last two bytes are always 0, since headerStart is never changed.
        eventData[index++] = (byte) (headerStart & 0xff);
        eventData[index++] = (byte) (headerStart & 0xff);

        usbManager.sendMotionEvent(eventData); // send MotionEvent
        return false;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_ENGINE_INIT_END:
                AaLog.debug("PcStylusView", "handleMessage case " + "ENGINE_INIT_END");
                load();
                break;
            case MSG_CLEAR_ALL:
                AaLog.debug("PcStylusView", "handleMessage case " + "CLEAR_ALL");
                clearAll();
                break;
            default:
                AaLog.debug("PcStylusView", "default no need message");
                break;
        }

        // Returns false for every message.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Dropping queued messages stops a delayed clear or load from running after detach.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
            handlerQuit = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (handlerQuit) {
            HandlerThread thread = new HandlerThread("HnViewCreated");
            thread.start();
            handler = new Handler(thread.getLooper(), this);
            handlerQuit = false;
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onEngineInit() {
        AaLog.info("PcStylusView", "onEngineInit");
        // The load step goes to the background thread. The pen settings below are applied right
        // away on the calling thread.
        Message msg = handler.obtainMessage();
        msg.what = MSG_ENGINE_INIT_END;
        msg.sendToTarget();

        setPenType(1);
        setPenWidth(dpToPx(getContext(), 3)); // Set the pen width to 3
        setPenColor(getContext().getColor(R.color.magic_accent)); // set pen color
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        AaLog.debug("PcStylusView", "onHoverEvent");
        // Finger input is not supported
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            AaLog.info("PcStylusView", "Don't support finger touch ");
            return true;
        }
        sendStylusEvent(event);
        return super.onHoverEvent(event);
    }

    @Override
    public void onLoaded() {
        AaLog.debug("PcStylusView", "onLoaded");
    }

    @Override
    public void onOperationDone(int state) {
        AaLog.debug("PcStylusView", "onOperationDone");
    }

    @Override
    public void onRefreshWindow() {
        invalidate();
    }

    @Override
    public void onStepChanged(int direction) {
        AaLog.debug("PcStylusView", "onStepChanged");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AaLog.debug("PcStylusView", "onTouchEvent");
        // Finger touch is not supported on the stylus view
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            AaLog.info("PcStylusView", "Don't support finger touch ");
            return true;
        }
        sendStylusEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(event);
                // When the USB state is not connected, this returns before the pending clear is
                // cancelled, so an earlier delayed clear still runs.
                if (usbManager.getState() != USB_STATE_CONNECTED) {
                    AaLog.info("PcStylusView", "USB state not connected");
                    return true;
                }
                if (handler != null) {
                    // A new stroke cancels the pending clear, so the drawing stays while strokes
                    // follow within the delay.
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                super.onTouchEvent(event);
                // The local ink is cleared one second after the pen lifts, unless another pen-down
                // comes first.
                handler.sendEmptyMessageDelayed(MSG_CLEAR_ALL, CLEAR_DELAY_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                break;
            default:
                // Other actions are consumed without reaching the base view.
                return true;
        }
        return true;
    }

    @Override
    public void onRefreshWindow(RectF invalidateRect) {
        invalidate();
    }
}

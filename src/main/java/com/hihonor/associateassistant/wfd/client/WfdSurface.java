package com.hihonor.associateassistant.wfd.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.control.HidManager;

/**
 * Surface one Wi-Fi display stream is drawn on. It hands its surface to the WfdManager, pauses
 * the stream while the surface is gone and plays it again when the surface comes back, receives
 * the player events (playing, disconnect, UIBC on/off) and forwards touch, stylus and key input
 * to the HidManager.
 */
public class WfdSurface extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = WfdSurface.class.getSimpleName();

    private static final int EVENT_PLAY = 1004;

    private static final int EVENT_PAUSE = 1005;

    private static final int EVENT_STANDBY = 1006;

    private static final int EVENT_CONNECT_TIMEOUT = 1007;

    private static final int EVENT_TEARDOWN = 1008;

    private static final int EVENT_UIBC_ENABLED = 1011;

    private static final int EVENT_UIBC_DISABLED = 1012;

    private final WfdSurfaceListener listener;

    private final WfdManager wfdManager;

    private HidManager hidManager;

    // set once the surface was destroyed, so the stream is played again when it comes back
    private boolean surfaceLost = false;

    /**
     * Events of a surface for its host.
     */
    public interface WfdSurfaceListener {
        /**
         * A surface event: 1004 the stream draws on the surface again, 1008 the stream ended and
         * the surface can be removed.
         *
         * @param surfaceId id of the surface
         * @param event event
         */
        void onSurfaceEvent(int surfaceId, int event);
    }

    /**
     * Creates the surface and makes it the receiver of the player events.
     *
     * @param context context
     * @param listener host listener
     */
    public WfdSurface(Context context, WfdSurfaceListener listener) {
        super(context);
        this.listener = listener;
        setId(View.generateViewId());
        setFocusable(true);
        setFocusableInTouchMode(true);
        getHolder().addCallback(this);
        wfdManager = WfdManager.getInstance(context.getApplicationContext());
        wfdManager.setPlayerHandler(new PlayerHandler());
    }

    /**
     * Set the HID manager the input goes to.
     *
     * @param hidManager HID manager
     */
    public void setHidManager(HidManager hidManager) {
        this.hidManager = hidManager;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        AaLog.info(TAG, "surfaceCreated");
        wfdManager.setSurface(holder.getSurface());
        if (surfaceLost) {
            surfaceLost = false;
            wfdManager.play();
        }
        requestFocus();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        AaLog.info(TAG, "surfaceChanged: " + width + "x" + height);
        if (hidManager != null) {
            hidManager.setResolution(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        AaLog.info(TAG, "surfaceDestroyed");
        wfdManager.pause();
        wfdManager.setSurface(null);
        surfaceLost = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hidManager == null) {
            return super.onTouchEvent(event);
        }
        hidManager.handleMotionEvent(event);
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (hidManager == null) {
            return super.onGenericMotionEvent(event);
        }
        hidManager.handleMotionEvent(event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return handleKey(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    private boolean handleKey(int keyCode, KeyEvent event) {
        // The back key stays with the activity
        if (hidManager == null || keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        hidManager.handleKeyEvent(event);
        return true;
    }

    private class PlayerHandler extends Handler {
        PlayerHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            AaLog.info(TAG, "PlayerHandler received: " + msg.what);
            switch (msg.what) {
                case EVENT_PLAY:
                    listener.onSurfaceEvent(getId(), EVENT_PLAY);
                    break;
                case EVENT_CONNECT_TIMEOUT:
                case EVENT_TEARDOWN:
                    listener.onSurfaceEvent(getId(), EVENT_TEARDOWN);
                    break;
                case EVENT_UIBC_ENABLED:
                case EVENT_UIBC_DISABLED:
                    if (hidManager != null) {
                        hidManager.setCaptureEnabled(msg.what == EVENT_UIBC_ENABLED);
                    }
                    break;
                case EVENT_PAUSE:
                case EVENT_STANDBY:
                default:
                    break;
            }
        }
    }
}

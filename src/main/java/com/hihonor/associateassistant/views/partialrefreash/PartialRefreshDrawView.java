/*
 * Draws a bitmap held by the parent partial-refresh view and forwards touch events to the remote
 * side through the one-hop SDK adapter. While the screen is not rotating, stylus input is thinned
 * and dispatched unbuffered. Stylus moves lock focus in the PC screen manager until the next down
 * or up. Once a window session name is set, touches go to that session instead of the default send
 * path. A change of tool type is posted on the event bus, and the screen lock is held after every
 * touch.
 */
package com.hihonor.associateassistant.views.partialrefreash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.aop.actions.HoldSreenLockAction;
import com.hihonor.associateassistant.pcactivity.PcScreenManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.msdp.PartialRefreshView;

public class PartialRefreshDrawView extends PartialRefreshView {
    private static final String TAG = PartialRefreshDrawView.class.getSimpleName();
    private int lastToolType = 0;
    private String windowSessionName;
    private int sampleCount = 0;

    public PartialRefreshDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the inherited bitmap once into a local, so the null check and the draw use the
        // same reference. A null source rect scales the whole bitmap into clipRect.
        Bitmap bitmap = this.bitmap;
        if (bitmap == null || canvas == null) {
            AaLog.error(TAG, "onDraw, bitmap or canvas is null");
        } else {
            canvas.drawBitmap(bitmap, null, clipRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event == null) {
                AaLog.error(TAG, "onTouchEvent, event is null");
                return false;
            }
            int toolType = event.getToolType(0);
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS && !AaMagicCommonUtil.isRotating) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    requestUnbufferedDispatch(event);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    sampleCount = 0;
                }
                // Only every third stylus move event is forwarded
                if (event.getAction() == MotionEvent.ACTION_MOVE && 1 != ++sampleCount % 3) {
                    return true;
                }
            }

            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    PcScreenManager.getInstance().setFocusLocked(true);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    PcScreenManager.getInstance().setFocusLocked(false);
                }
            }
            if (TextUtils.isEmpty(windowSessionName)) {
                OnehopSdkAdapter.getInstance().sendTouchEvent(event);
            } else {
                OnehopSdkAdapter.getInstance().dispatchTouchEventToSession(windowSessionName, event);
            }
            if (lastToolType != toolType) {
                lastToolType = toolType;
                EventBus.getInstance().post(1059, lastToolType);
            }
        } finally {
            // Runs even for a null event or a dropped move, so every touch refreshes the lock
            // hold.
            new HoldSreenLockAction().holdScreenLock();
        }
        return true;
    }

    public void setWindowSessionName(String windowSessionName) {
        AaLog.info(TAG, "setWindowSessionName, mWindowSessionName: " + windowSessionName);
        this.windowSessionName = windowSessionName;
    }
}

/*
 * Keeps the first and last rotary scroll events of a sequence and, when the sequence ends, passes
 * the listener one event and then clears that state. EndTask calls onRotaryEnd with no event, so
 * the listener gets a scroll value extrapolated from the stored pair. Once the stored events are
 * recycled and reset, the next sequence starts empty.
 */
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Handle axis value's changes to detect when rotary scrolling ends.
 */
public class HwRotaryEventTracker {
    private static final String TAG = "HwRotaryEventTracker";
    private static final int DEFAULT_EVENT_DURATION = 50;
    private MotionEvent firstEvent;
    private MotionEvent lastEvent;
    private View view;
    private EndTask endTask;

    /**
     * Builds a one-pointer ACTION_SCROLL event at (0, 0) from the rotary encoder source, with down
     * time and event time both set to now. The caller must recycle it.
     */
    private MotionEvent createScrollEvent(float vscroll) {
        PointerCoords coords = new PointerCoords();
        coords.x = 0.0f;
        coords.y = 0.0f;
        coords.setAxisValue(MotionEvent.AXIS_SCROLL, vscroll);
        PointerCoords[] points = new PointerCoords[]{coords};
        PointerProperties properties = new PointerProperties();
        properties.id = 0;
        PointerProperties[] properties2 = new PointerProperties[]{properties};
        long time = SystemClock.uptimeMillis();
        return MotionEvent.obtain(time, time, MotionEvent.ACTION_SCROLL, 1, properties2, points,
            0, 0, 1.0f, 1.0f, 0, 0,
            InputDevice.SOURCE_ROTARY_ENCODER, 0);
    }

    private boolean onRotaryEnd(@Nullable MotionEvent event, OnRotaryListener listener) {
        // Removes any pending end task so the same sequence does not end twice.
        view.removeCallbacks(endTask);
        boolean handled;
        MotionEvent fabricated = null;
        // The finally block recycles the stored events even if the listener throws or the early
        // return below is taken.
        try {
            if (event != null) {
                handled = listener.onRotary(event);
            } else if (firstEvent != null && lastEvent != null) {
                float start = firstEvent.getAxisValue(MotionEvent.AXIS_SCROLL);
                float end = lastEvent.getAxisValue(MotionEvent.AXIS_SCROLL);
                long t1 = firstEvent.getEventTime();
                long t2 = lastEvent.getEventTime();
                // Extrapolate the last scroll value over a further event duration.
                float virtual = 0.0f;
                // Extrapolates only when both values have the same sign or one is zero, and time
                // has advanced, which also avoids division by zero. For start 2, end 4 and times
                // 100 and 120 ms, the result is (4 - 2) / 20 * 50 + 4 = 9.
                if (start * end >= 0.0f && t1 < t2) {
                    virtual = (end - start) / (t2 - t1) * DEFAULT_EVENT_DURATION + end;
                }
                // A result that flips sign past zero is clamped. For start 4, end 2 over 20 ms,
                // the result is (2 - 4) / 20 * 50 + 2 = -3, so it becomes 0.
                if (end * virtual < 0.0f) {
                    virtual = 0.0f;
                }
                fabricated = createScrollEvent(virtual);
                handled = listener.onRotary(fabricated);
            } else if (firstEvent == null && lastEvent != null) {
                fabricated = createScrollEvent(0.0f);
                handled = listener.onRotary(fabricated);
            } else {
                HnLogger.error(TAG, "onEnd: event is null");
                return false;
            }
        } finally {
            // reset members for next rotary event sequence.
            if (firstEvent != null) {
                firstEvent.recycle();
                firstEvent = null;
            }
            if (lastEvent != null) {
                lastEvent.recycle();
                lastEvent = null;
            }
            if (fabricated != null) {
                fabricated.recycle();
            }
        }
        return handled;
    }

    /**
     * Interface used to give notification when rotary scrolling ends.
     */
    public interface OnRotaryListener {
        /**
         * Called when rotary scrolling ends.
         *
         * @param event The motion event being processed.
         * @return Whether the callback consumed the event or not
         */
        boolean onRotary(@NonNull MotionEvent event);
    }

    /**
     * Runs as a posted callback and ends the sequence on its tracker with a null event, which
     * selects the extrapolated event.
     */
    private class EndTask implements Runnable {
        HwRotaryEventTracker tracker;
        private OnRotaryListener listener;

        @Override
        public void run() {
            tracker.onRotaryEnd(null, listener);
        }
    }
}

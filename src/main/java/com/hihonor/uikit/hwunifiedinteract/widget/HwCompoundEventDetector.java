package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Handle complicated motion events, same event with different motion and modifiers.
 */
public class HwCompoundEventDetector {
    private OnZoomEventListener zoomListener = null;

    private OnMultiSelectListener multiSelectListener = null;

    /**
     * Creates a HwCompoundEventDetector.
     *
     * @param context The context of the view associated with this HwCompoundEventDetector
     */
    public HwCompoundEventDetector(@NonNull Context context) {
    }

    /**
     * Get listener for zooming event.
     *
     * @return Zoom event listener
     */
    public OnZoomEventListener getZoomEventListener() {
        return zoomListener;
    }

    /**
     * Called when a generic pointer motion event occurred.
     *
     * @param ev The motion event being processed.
     * @return True if the event was handled, false otherwise.
     */
    public boolean onGenericMotionEvent(@NonNull MotionEvent ev) {
        // Only pointer-class sources such as mice and touchpads are handled; rotary or keyboard
        // events fall straight through with false.
        if (!ev.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false;
        }
        int action = ev.getAction();
        // Zoom needs CTRL held, a listener and a wheel scroll; any other combination skips to the
        // button checks below.
        if ((ev.getMetaState() & KeyEvent.META_CTRL_ON) != 0
            && zoomListener != null && action == MotionEvent.ACTION_SCROLL) {
            // Horizontal scroll wins; vertical is read only when the horizontal axis is exactly
            // zero, so a diagonal scroll reports its horizontal part.
            float value = ev.getAxisValue(MotionEvent.AXIS_HSCROLL);
            if (Float.compare(value, 0.0f) == 0) { // value == 0.0f
                value = ev.getAxisValue(MotionEvent.AXIS_VSCROLL);
            }
            // A scroll with both axes at zero is never passed to the listener.
            if (Float.compare(value, 0.0f) != 0) {
                // If the listener declines, the event can still reach the multi-select checks,
                // though a scroll action never matches them.
                if (zoomListener.onZoom(value, ev)) {
                    return true;
                }
            }
        }
        // getActionButton needs API 23, so on older devices button presses are never reported
        // here.
        if (action == MotionEvent.ACTION_BUTTON_PRESS && Build.VERSION.SDK_INT >= 23) {
            if (ev.getActionButton() == MotionEvent.BUTTON_PRIMARY
                && multiSelectListener != null) {
                // With both CTRL and SHIFT held, onSelectStart is tried first and onMultiSelect
                // runs only if it returns false.
                if ((ev.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
                    if (multiSelectListener.onSelectStart(ev)) {
                        return true;
                    }
                }
                if ((ev.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                    // The removed flag is always false from this path.
                    if (multiSelectListener.onMultiSelect(false, ev)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Set listener for zooming event.
     *
     * @param view view to be set zoom listener.
     * @param listener Zoom event listener
     */
    public void setZoomEventListener(@NonNull View view, OnZoomEventListener listener) {
        // The view argument is not used; only the listener is kept, and null disables zooming.
        this.zoomListener = listener;
    }

    /**
     * Called when an generic(keyboard, ...) key event occurred.
     *
     * @param keyCode The keyCode of the event.
     * @param ev The motion event being processed.
     * @return True if the event was handled, false otherwise.
     */
    public boolean onKeyEvent(int keyCode, @NonNull KeyEvent ev) {
        // Key events are never consumed here.
        return false;
    }

    /**
     * Releases this HwCompoundEventDetector. Nothing is held, so this does nothing.
     */
    public void release() {
    }

    /**
     * Interface used to give notification for zooming event.
     */
    public interface OnZoomEventListener {
        /**
         * Called when the mouse wheel is scrolled while CTRL is on.
         *
         * @param scale The scroll axis value, horizontal if present, vertical otherwise.
         * @param ev The motion event being processed.
         * @return Whether the callback consumed the event or not
         */
        boolean onZoom(float scale, @NonNull MotionEvent ev);
    }

    /**
     * Interface used to give notification for multi Select event.
     */
    public interface OnMultiSelectListener {
        /**
         * Called when Primary is pressed and CTRL is on.
         *
         * @param ev The motion event being processed.
         * @return Whether the callback consumed the event or not
         */
        boolean onSelectStart(@NonNull MotionEvent ev);

        /**
         * Called when Primary is pressed and SHIFT is on.
         *
         * @param removed Whether selected items are to be removed.
         * @param ev The motion event being processed.
         * @return Whether the callback consumed the event or not
         */
        boolean onMultiSelect(boolean removed, @NonNull MotionEvent ev);
    }
}

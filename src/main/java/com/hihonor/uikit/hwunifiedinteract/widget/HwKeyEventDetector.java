package com.hihonor.uikit.hwunifiedinteract.widget;

import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Handle complicated keyboard events, such as CTRL+Tab.
 */
public class HwKeyEventDetector {
    /**
     * While this is null, dispatchKeyEvent never consumes anything.
     */
    private OnGlobalNextTabEventListener globalNextTabListener;

    /**
     * Called when an generic key event occurred.
     *
     * @param view The view where this detector corrects with.
     * @param event The motion event being processed.
     * @return True if the event was handled, false otherwise.
     */
    final boolean dispatchKeyEvent(View view, @NonNull KeyEvent event) {
        if (null == globalNextTabListener) {
            return false;
        }
        // Both the down and the up action of CTRL+Tab are forwarded; the listener tells them apart
        // by the action argument.
        if (event.getKeyCode() == KeyEvent.KEYCODE_TAB && event.isCtrlPressed()) {
            return globalNextTabListener.onGlobalNextTab(event.getAction(), event);
        }
        return false;
    }

    /**
     * Interface used to give notification for global Next Tab.
     */
    public interface OnGlobalNextTabEventListener {
        /**
         * Called when a key event of ctrl + tab occurs.
         *
         * @param action KeyEvent.ACTION_DOWN or KeyEvent.ACTION_UP
         * @param event The event.
         * @return Whether the callback consumed the event or not
         */
        boolean onGlobalNextTab(int action, @NonNull KeyEvent event);
    }

    /**
     * Interface used to give notification for tab and key_down.
     */
    public interface OnNextTabEventListener {
    }

    /**
     * Interface used to give notification for Combination edit keys.
     */
    public interface OnEditEventListener {
    }

    /**
     * Interface used to give notification for Combination search keys(ctrl+F).
     */
    public interface OnSearchEventListener {
    }
}

package com.hihonor.uikit.hnbubble.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window used for bubble display window.
 *
 *
 */

public class HnBubbleWindow extends PopupWindow {

    private OnBubbleDismissListener dismissListener;

    /**
     * BubbleWindow constructor.
     *
     * @param contentView Content view to be shown in the popup
     * @param width Bubble window width
     * @param height Bubble window height
     * @param focusable Bubble can be focused or not
     */
    HnBubbleWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        contentView.getContext();
    }

    /**
     * Dismiss popup
     */
    void dismissPopup() {
        super.dismiss();
    }

    /**
     * Set dismiss listener.
     *
     * @param listener Listener to be called when popup bubble is dismissed
     */
    public void setDismissListener(OnBubbleDismissListener listener) {
        dismissListener = listener;
    }
    /**
     * Does not close the window: it only tells the listener, which can run a hide animation and
     * later call dismissPopup. With no listener set, the window stays open.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * This method is a no-op, so setWindowBlurGrade has no effect.
     */
    protected void setBlurGrade(int grade) {
    }

    /**
     * Listener of dismiss bubble.
     *
     *
     */
    public interface OnBubbleDismissListener {
        /**
         * Callback function when bubble dismiss.
         */
        void onDismiss();
    }
}

/*
 * Shows a bubble as a child view of an inherited container, placed by start and top margins taken
 * from the computed bubble position, instead of in a separate window. Showing sets the margins,
 * adds the view, registers an anchor layout listener that re-applies the margins, and starts the
 * show animation. Dismissal runs the hide animation and then removeBubble, which detaches the
 * view, clears the flags, notifies the listener and removes the anchor listener.
 */
package com.hihonor.uikit.hnbubble.widget;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * This class is ued to show, set properties and dismiss a non popup bubble.
 *
 *
 */
public class HnBubbleView extends HnBubbleFrameLayout {

    private static final String TAG = "HnBubbleView";

    private Activity hostActivity;

    private HnBubbleView bubbleView;

    private FrameLayout.LayoutParams layoutParams;

    /**
     * True from a successful show until removeBubble, and refuses a second show while set.
     */
    private boolean showing;

    private boolean dismissing;

    private OnBubbleDismissListener dismissListener;

    private OnBubbleShowListener showListener;

    private View.OnLayoutChangeListener layoutChangeListener;

    /**
     * Created on the first animated dismiss and reused afterwards.
     */
    private Runnable dismissRunnable;

    /**
     * Listener of show bubble.
     *
     */
    public interface OnBubbleShowListener {
        /**
         * Callback function when bubble show.
         */
        void onShow();
    }

    /**
     * Listener of dismiss bubble.
     *
     */
    public interface OnBubbleDismissListener {
        /**
         * Callback function when bubble dismiss.
         */
        void onDismiss();
    }

    /**
     * Hidden default constructor
     */
    protected HnBubbleView() {
        super(null, null);
    }

    /**
     * hide bubble runnable
     *
     */
    static class HideRunnable implements Runnable {
        HnBubbleView bubbleView;

        @Override
        public void run() {
            bubbleView.removeBubble();
            // Also drops any other pending post of this same runnable from the view's queue.
            bubbleView.removeCallbacks(this);
        }
    }

    /**
     * show bubble runnable
     *
     */
    static class ShowRunnable implements Runnable {
        HnBubbleView bubbleView;

        @Override
        public void run() {
            bubbleView.startShowAnimation();
            bubbleView.removeCallbacks(this);
        }
    }

    /**
     * dismiss bubble runnable
     *
     */
    static class DismissRunnable implements Runnable {
        HnBubbleView bubbleView;

        @Override
        public void run() {
            bubbleView.startDismissAnimation();
            bubbleView.removeCallbacks(this);
        }
    }

    /**
     * The only place the view leaves the container. The flags are reset before the listener runs,
     * so the listener may show the bubble again; the anchor listener is removed afterwards.
     */
    final void removeBubble() {
        container.removeView(bubbleView);
        dismissing = false;
        showing = false;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (anchorView != null && layoutChangeListener != null) {
            anchorView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public void startDismissAnimation() {
        if (!showing || hostActivity == null) {
            HnLogger.error(TAG, "the bubble is not displayed or the context is null");
            return;
        }
        // While a removal is pending or the hide animation is running, a second call only logs.
        if (!dismissing && !isDismissAnimationRunning()) {
            dismissing = true;
            if (animEnabled) {
                if (dismissRunnable == null) {
                    HideRunnable hideRunnable = new HideRunnable();
                    hideRunnable.bubbleView = this;
                    dismissRunnable = hideRunnable;
                }
                // The view stays attached until the hide animation has run for dismissDuration.
                this.postDelayed(dismissRunnable, dismissDuration);
            } else {
                // Without animation the view is removed at once; the super call below still runs.
                removeBubble();
            }
            super.startDismissAnimation();
        } else {
            HnLogger.warning(TAG, "the bubble is dismissing");
        }
    }

    @Override
    public void startShowAnimation() {
        if (showing || hostActivity == null) {
            HnLogger.error(TAG, "bubble is showing or context is null");
            return;
        }

        if (isShowAnimationRunning()) {
            HnLogger.warning(TAG, "the bubble is showing");
            return;
        }
        // The margins below come from the inherited bubble position, so it is refreshed first.
        refreshLayout(false);
        // The existing params are reused only when they are FrameLayout params; otherwise the
        // previously stored layoutParams is used.
        if (bubbleView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) bubbleView.getLayoutParams();
        }
        // The start margin follows layout direction, so in right-to-left layouts bubbleX is
        // measured from the right edge.
        layoutParams.setMarginStart(bubbleX);
        layoutParams.topMargin = bubbleY;
        bubbleView.setLayoutParams(layoutParams);
        container.addView(bubbleView);

        showing = true;
        dismissing = false;

        // The listener re-applies the margins after each anchor layout, posted so it runs after
        // the layout callback returns.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                Runnable runnable = () -> {
                    refreshLayout(false);
                    layoutParams.setMarginStart(bubbleX);
                    layoutParams.topMargin = bubbleY;
                    bubbleView.setLayoutParams(layoutParams);
                };
                post(runnable);
            }
        };

        // Without an anchor the bubble still shows, but it does not follow any layout changes.
        if (anchorView != null) {
            anchorView.addOnLayoutChangeListener(layoutChangeListener);
        }
        if (showListener != null) {
            showListener.onShow();
        }
        super.startShowAnimation();
    }

    @Override
    protected void setBubbleAlpha(float alpha1) {
        super.setBubbleAlpha(alpha1);
        // When a blur switch exists and blur is on, the blur layer fades with the same alpha as
        // the bubble.
        if (getBlurSwitch() != null && getBlurStatus()) {
            getBlurSwitch().setBlurAlpha(alpha1);
        }
    }

    /**
     * Set OnBubbleDismissListener.
     *
     * @param listener listener
     */
    public void setOnBubbleDismissListener(OnBubbleDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Set OnBubbleShowListener.
     *
     * @param listener listener
     */
    public void setOnBubbleShowListener(OnBubbleShowListener listener) {
        showListener = listener;
    }
}

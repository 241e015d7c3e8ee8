package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Handle generic motion events, such as rotary and mouses.
 */
public class HwGenericEventDetector {
    private OnChangePageListener pageListener = null;
    private OnChangeProgressListener progressListener = null;
    private OnScrollListener scrollListener = null;

    /**
     * The value -1 in both coordinates marks "no scroll start recorded"; onSlopScroll treats that
     * pair as inactive.
     */
    private float downX = -1.0f;
    private float downY = -1.0f;
    /**
     * The slop stays 0, so any movement at all counts as beyond it.
     */
    private float touchSlop = 0.0f;
    private float horizontalScrollFactor = 0.0f;
    private float verticalScrollFactor = 0.0f;
    private float scale = 1.0f;

    /**
     * Creates a HwGenericEventDetector and reads the scroll factors for the given context.
     *
     * @param context The context of the view associated with this HwGenericEventDetector
     */
    public HwGenericEventDetector(@NonNull Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // Before API 26 the scaled scroll factors are unavailable, so 64dp in pixels is used for
        // both axes, e.g. 192px at density 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            horizontalScrollFactor = viewConfiguration.getScaledHorizontalScrollFactor();
            verticalScrollFactor = viewConfiguration.getScaledVerticalScrollFactor();
        } else {
            Resources resources = context.getResources();
            if (resources == null) {
                HnLogger.error("HwGenericEventDetector", "HwGenericEventDetector fail to call getResources.");
                // On this early return both factors stay 0, so every scroll distance computed
                // later rounds to 0.
                return;
            }
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics == null) {
                HnLogger.error("HwGenericEventDetector", "HwGenericEventDetector fail to call getDisplayMetrics.");
                return;
            }

            float defaultHorizontalScrollPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f,
                displayMetrics);
            horizontalScrollFactor = defaultHorizontalScrollPx;
            verticalScrollFactor = defaultHorizontalScrollPx;
        }
    }

    private boolean isBeyondSlop(MotionEvent event) {
        float upx = event.getX();
        float upy = event.getY();
        // The bounds are inclusive: a pointer exactly touchSlop away still counts as within the
        // slop.
        if (downX - touchSlop > upx || upx > downX + touchSlop) {
            return true;
        }
        if (downY - touchSlop > upy || upy > downY + touchSlop) {
            return true;
        }
        return false;
    }

    /**
     * Get the horizontal scrolling factor.
     *
     * @return The horizontal scrolling factor.
     */
    public float getHorizontalScrollFactor() {
        // Both getters apply the current scale, so setScale and setScaleLevel change later scroll
        // distances immediately.
        return horizontalScrollFactor * scale;
    }

    /**
     * Get the current resize ratio.
     *
     * @return The current resize ratio.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Get the vertical scrolling factor.
     *
     * @return The vertical scrolling factor.
     */
    public float getVerticalScrollFactor() {
        return verticalScrollFactor * scale;
    }

    /**
     * Dispatches a scroll event while the pointer stays within the slop of the position where scrolling
     * started. Once the pointer moves beyond the slop, the start position is reset.
     *
     * @param ev The motion event being processed.
     * @return {@code true} if there was an scrollListener set and handled the event, {@code false} otherwise.
     */
    public boolean onSlopScroll(@NonNull MotionEvent ev) {
        if (scrollListener == null) {
            return false;
        }
        // With no recorded start, no scroll is dispatched; a start is recorded only after a
        // successful dispatchScroll.
        if (Float.compare(downX, -1.0f) == 0 && Float.compare(downY, -1.0f) == 0) { // downx == -1.0 && downy == -1.0
            return false;
        }
        // Leaving the slop clears the start and returns false, so scrolling resumes here only
        // after another dispatchScroll records a new start.
        if (isBeyondSlop(ev)) {
            downX = -1.0f;
            downY = -1.0f;
        } else {
            return dispatchScroll(ev);
        }
        return false;
    }

    /**
     * Called when an generic motion event occurred.
     *
     * @param ev The motion event being processed.
     * @return True if the event was handled, false otherwise.
     */
    public boolean dispatchScroll(@NonNull MotionEvent ev) {
        if (!ev.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false;
        }
        if (ev.getAction() != MotionEvent.ACTION_SCROLL) {
            return false;
        }
        int distanceX = 0;
        int distanceY = 0;
        float xAxisValue = ev.getAxisValue(MotionEvent.AXIS_HSCROLL);
        float yAxisValue = ev.getAxisValue(MotionEvent.AXIS_VSCROLL);
        // An event with no scroll on either axis reaches no listener.
        if (Float.compare(xAxisValue, 0.0f) == 0 && Float.compare(yAxisValue, 0.0f) == 0) {
            return false;
        }
        // Listeners are tried in the order page, progress, scroll; the first one returning true
        // stops the chain.
        if (pageListener != null) {
            float offsetDistance = xAxisValue;
            if (Float.compare(xAxisValue, 0.0f) == 0) {
                // Vertical scroll is negated so that wheel-down gives a positive page offset,
                // matching the sign of scrolling right.
                offsetDistance = -yAxisValue;
            }
            if (pageListener.onPageChange(offsetDistance, ev)) {
                return true;
            }
        }
        if (progressListener != null) {
            // The cast binds before the negation and multiplication, so fractions are truncated
            // toward zero: 0.8 gives 0 and -1.5 gives 1 for x.
            if (progressListener.onProgressChange((int) -xAxisValue * 1, (int ) yAxisValue * 1, ev)) {
                return true;
            }
        }
        if (scrollListener != null) {
            // For example, a vertical axis value of 1.0 with factor 64 and scale 1.5 gives
            // distanceY = round(-96) = -96.
            distanceX = Math.round(xAxisValue * getHorizontalScrollFactor());
            distanceY = Math.round(-yAxisValue * getVerticalScrollFactor());
            boolean hasScrolled = scrollListener.onScroll(distanceX, distanceY, ev);
            if (hasScrolled) {
                // Only the first consumed scroll of a run records the start; later ones keep it
                // until onSlopScroll clears it.
                if (downX < 0 || downY < 0) {
                    downX = ev.getX();
                    downY = ev.getY();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Get the scroll offset.
     *
     * @return always 0
     */
    public float getScrollOffset() {
        return 0.0f;
    }

    /**
     * Set listener for progress change events.
     *
     * @param listener Progress change listener
     */
    public void setChangeProgressListener(OnChangeProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Set listener for scrolling selection events.
     *
     * @param view view to be set scroll listener.
     * @param listener Scroll event listener
     */
    public void setScrollListener(@NonNull View view, OnScrollListener listener) {
        // The view argument is not used; passing null removes the scroll listener.
        scrollListener = listener;
    }

    /**
     * Set the current resize ratio.
     *
     * @param scale The new resize ratio.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Set the current resize ratio level.
     *
     * @param level The new resize ratio level.
     */
    public void setScaleLevel(int level) {
        // Level 0 enlarges and level 2 shrinks; every other value, including 1 and negatives,
        // resets to 1.0.
        if (level == 0) {
            scale = 1.5f;
        } else if (level == 2) { // 2:Set the level to shrink the minimum scale ratio
            scale = 0.5f;
        } else {
            scale = 1.0f;
        }
    }

    /**
     * Interface used to give notification for changing page events.
     */
    public interface OnChangePageListener {
        /**
         * Called when page is supposed to change.
         *
         * @param offsetPage The horizontal scroll value, or the negated vertical one when there is no
         * horizontal scroll.
         * @param ev The motion event being processed.
         * @return Whether the callback consumed the event or not
         */
        boolean onPageChange(float offsetPage, @NonNull MotionEvent ev);
    }

    /**
     * Interface used to give notification for slider values changed.
     */
    public interface OnChangeProgressListener {
        /**
         * Called when slider values changed.
         *
         * @param xOffset The negated horizontal scroll value, truncated to an integer.
         * @param yOffset The vertical scroll value, truncated to an integer.
         * @param ev The motion event being processed.
         * @return Whether the callback consumed the event or not
         */
        boolean onProgressChange(int xOffset, int yOffset, @NonNull MotionEvent ev);
    }

    /**
     * Interface used to give notification for changing mouse's scroll event.
     */
    public interface OnScrollListener {
        /**
         * Called when there is a scroll event from mouse
         *
         * @param distanceX Scrolling distance in the horizontal direction.
         * @param distanceY Scrolling distance in the vertical direction.
         * @param ev The motion event being processed.
         * @return Whether the callback consumed the event or not
         */
        boolean onScroll(float distanceX, float distanceY, @NonNull MotionEvent ev);
    }

    /**
     * Interface used to give notification for slider values changed.
     */
    public interface OnChangeProgressListener2 extends OnChangeProgressListener {
    }

    /**
     * Interface used to give notification for changing mouse's scroll event.
     */
    public interface OnScrollListener2 extends OnScrollListener {
    }
}

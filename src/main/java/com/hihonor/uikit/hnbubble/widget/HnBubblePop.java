/*
 * Shows the bubble drawn by HnBubbleFrameLayout in its own popup window and later removes it. The
 * bubble is placed inside a padded FrameLayout, and that layout becomes the content of an
 * HnBubbleWindow. The padding comes from the shadow settings and makes room for the shadow, so the
 * window size and origin are the bubble's layout plus that padding. Showing either places the
 * window at absolute coordinates or relative to the anchor, then registers an anchor layout
 * listener that keeps the window following the anchor, and starts the show animation. Dismissal
 * has two phases: the hide animation runs first, then onPopupDismissed closes the window, clears
 * the flags and notifies the listener.
 */
package com.hihonor.uikit.hnbubble.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnbubble.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.lang.reflect.Field;

/**
 * This class is ued to show, set properties and dismiss a popup bubble.
 *
 *
 */

public class HnBubblePop extends HnBubbleFrameLayout {

    private static final String TAG = "HnBubblePop";

    private Context context;

    /**
     * Holds containerLayout, not the bubble itself; its dismiss() only reports back here, and the
     * real close is dismissPopup().
     */
    private HnBubbleWindow popupWindow;

    /**
     * True from a successful show until onPopupDismissed, and refuses a second show while set.
     */
    private boolean showing;

    /**
     * Set while a close is pending so a second dismiss request is refused; cleared by
     * onPopupDismissed and cancelDismiss.
     */
    private boolean dismissing;

    private FrameLayout containerLayout;

    /**
     * Window size is the bubble size plus the shadow elevation on both sides, e.g. a 200 px wide
     * bubble with elevation 10 gives a 220 px window.
     */
    private int popWidth;

    private int popHeight;

    /**
     * Offsets of the window from the anchor, used only by the anchor-relative placement.
     */
    private int offsetX;

    private int offsetY;

    /**
     * Window origin, shifted up and left from the bubble's own position by the container's left
     * and top padding.
     */
    private int windowX;

    private int windowY;

    /**
     * Copies of the inherited shadow values, or all zero when the shadow is disabled; refreshed by
     * setShadowLevel.
     */
    private int popShadowElevation;

    private int popShadowOffsetX;

    private int popShadowOffsetY;

    private View.OnLayoutChangeListener anchorLayoutListener;

    /**
     * Built once in initPopup and reused for every delayed close, so cancelDismiss can remove the
     * pending one by identity.
     */
    private Runnable dismissRunnable;

    /**
     * Bound to the looper of the thread that constructs the bubble; used only for the delayed
     * close.
     */
    private Handler handler = new Handler();

    private OnBubbleShowListener showListener;

    private OnBubbleDismissListener dismissListener;

    /**
     * HnBubblePop constructor
     *
     * @param context context
     * @param attrs attributes
     */
    public HnBubblePop(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBubbleStyle);
    }

    /**
     * HnBubblePop constructor
     *
     * @param context context
     * @param attrs attributes
     * @param defStyle defStyleAttr
     */
    public HnBubblePop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPopup();
    }

    /**
     * Reads the window root's WindowManager.LayoutParams by reflection and sets one extra private
     * flag bit on them. It is called after the window is shown, when the content's root view is
     * the popup's window root. A failed cast, a missing field or denied access is only logged and
     * leaves the flags as they were.
     */
    private void applyPrivateFlags() {
        try {
            popupWindow.getClass().getSuperclass();
            View decorView = popupWindow.getContentView().getRootView();
            if (decorView != null) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
                Class<?> layoutParamsType = layoutParams.getClass();
                Field privateFlagsField =
                        layoutParamsType.getField("privateFlags");
                privateFlagsField.setAccessible(true);
                final int privateFlagsValue = (Integer) privateFlagsField.get(layoutParams);
                final int noMoveAnimationFlag = 0x00000040;
                // ORs the bit into the current value, so any private flags already set are kept.
                privateFlagsField.set(layoutParams, privateFlagsValue | noMoveAnimationFlag);
            }
        } catch (IllegalAccessException e) {
            HnLogger.warning(TAG, "illegal access");
        } catch (ClassCastException e) {
            HnLogger.warning(TAG, "can not cast to WindowManager.LayoutParams");
        } catch (NoSuchFieldException e) {
            HnLogger.warning(TAG, "no privateFlags field");
        }
    }

    /**
     * The single place where the window really closes. It resets both flags so a new show is
     * allowed, detaches the anchor listener added at show time, and then calls the dismiss
     * listener.
     */
    private void onPopupDismissed() {
        popupWindow.dismissPopup();
        showing = false;
        dismissing = false;
        if (anchorView != null && anchorLayoutListener != null) {
            anchorView.removeOnLayoutChangeListener(anchorLayoutListener);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Does nothing but log when there is no bubble path. Otherwise it calls a platform view
     * extension by reflection to set the blur outline to the bubble path, to switch blur on or off
     * per getBlurStatus, and to set the same radius for both corner arguments. It then replaces
     * the background with the rounded-corner drawable.
     */
    private void applyBlurEffect() {
        if (getBubblePath() == null) {
            HnLogger.error(TAG, "doBlurEffect: Set blur outline failed");
            return;
        }
        HwReflectUtil.invokeMethod(null, "setOutlinePath", new Class[]{View.class, Path.class},
                new Object[]{this, getBubblePath()}, "com.hihonor.android.view.ViewEx");
        HwReflectUtil.invokeMethod(null, "setBlurEnabled", new Class[]{View.class, boolean.class},
                new Object[]{this, getBlurStatus()}, "com.hihonor.android.view.ViewEx");
        HwReflectUtil.invokeMethod(null, "setBlurCornerRadius", new Class[]{View.class, int.class, int.class},
                new Object[]{this, getBubbleRadius(), getBubbleRadius()}, "com.hihonor.android.view.ViewEx");
        setBackground(context.getResources().getDrawable(R.drawable.hnbubble_imageview_default_corner, null));
    }

    /**
     * containerLayout must exist before setShadowLevel runs, because this class's override pads
     * that layout to make room for the shadow.
     */
    private void initPopup() {
        containerLayout = new FrameLayout(context);
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(containerLayoutParams);
        setShadowLevel(1);
        containerLayout.addView(this);
        popupWindow = new HnBubbleWindow(containerLayout, FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);
        // Style 0 means the PopupWindow runs no window animation, leaving the bubble's own show
        // and hide animations as the only motion.
        final int disableAnimStyle = 0;
        popupWindow.setAnimationStyle(disableAnimStyle);
        // With clipping off, the computed window origin is used as given even if the window
        // extends past the screen.
        popupWindow.setClippingEnabled(false);
        // HnBubbleWindow.dismiss() does not close the window and only calls this listener. An
        // outside dismiss of a showing bubble therefore becomes the animated close.
        popupWindow.setDismissListener(new HnBubbleWindow.OnBubbleDismissListener() {
            @Override
            public void onDismiss() {
                if (showing) {
                    startDismissAnimation();
                }
            }
        });
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                onPopupDismissed();
                removeCallbacks(this);
            }
        };
    }

    /**
     * With the shadow off, all three values become zero, which leaves the container unpadded and
     * makes the window the exact bubble size.
     */
    private void updateShadowOffsets() {
        if (shadowEnabled) {
            popShadowElevation = shadowElevation;
            popShadowOffsetX = shadowOffsetX;
            popShadowOffsetY = shadowOffsetY;
        } else {
            popShadowElevation = 0;
            popShadowOffsetX = 0;
            popShadowOffsetY = 0;
        }
    }

    /**
     * Each side gets elevation minus or plus the offset, e.g. elevation 10 and offsets 2 and 4
     * give padding left 8, top 6, right 12, bottom 14. The sums (20 wide, 20 high) equal twice the
     * elevation, which matches the popWidth and popHeight formulas.
     */
    private void applyContainerPadding() {
        containerLayout.setPadding(popShadowElevation - popShadowOffsetX, popShadowElevation - popShadowOffsetY,
                popShadowElevation + popShadowOffsetX, popShadowElevation + popShadowOffsetY);
    }

    @Override
    public void startDismissAnimation() {
        if (!showing || context == null) {
            HnLogger.error(TAG, "the bubble is not displayed or the context is null");
            return;
        }
        // While a close is already pending or the hide animation is still running, a second call
        // only logs.
        if (!dismissing && !isDismissAnimationRunning()) {
            dismissing = true;
            if (animEnabled) {
                // The window stays open for dismissDuration so the hide animation is visible before
                // it closes.
                handler.postDelayed(dismissRunnable, dismissDuration);
            } else {
                // Without animation the window closes at once; the super call below still runs
                // afterwards.
                onPopupDismissed();
            }
            super.startDismissAnimation();
        } else {
            HnLogger.warning(TAG, "the bubble is dismissing");
        }
    }

    /**
     * Whether the popup bubble is showing
     *
     * @return the boolean value
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Cancel a pending delayed dismissal of the bubble
     */
    public void cancelDismiss() {
        // Clears the flag and removes the pending close, so the window stays open; a later dismiss
        // can start a new close.
        dismissing = false;
        handler.removeCallbacks(dismissRunnable);
    }

    /**
     * Set the bubble window to be focusable
     *
     * @param focusable true if this window can be focused
     * @return a HnBubblePop with a result of setting focusable
     */
    public HnBubblePop setWindowFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
        return this;
    }

    /**
     * Show bubble near and aligned with the anchor view
     */
    public void showAsDropDown() {
        // Refuses to show while a previous show is still active or its animation is running.
        if (showing || context == null || isShowAnimationRunning()) {
            HnLogger.error(TAG, "bubble is showing or context is null");
            return;
        }

        if (anchorView == null) {
            HnLogger.error(TAG, "the anchor view is null");
            return;
        }

        // The size and position math below reads inherited bubble and anchor fields, so
        // refreshLayout runs before any of it.
        refreshLayout(false);
        final int gravity = 3;
        final int normalized = 2;
        popWidth = bubbleWidth + popShadowElevation * normalized;
        popHeight = bubbleHeight + popShadowElevation * normalized;
        popupWindow.setWidth(popWidth);
        popupWindow.setHeight(popHeight);

        // Moves the window origin back by the left or top padding so the bubble itself lands at
        // bubbleLtrX and bubbleY.
        windowX = bubbleLtrX - (popShadowElevation - popShadowOffsetX);
        windowY = bubbleY - (popShadowElevation - popShadowOffsetY);
        // offsetX is measured from the anchor's left edge. offsetY is the anchor bottom minus
        // windowY, e.g. bottom 300 and windowY 310 give -10, and the negation below passes +10,
        // i.e. 10 px below the anchor.
        offsetX = (int) (windowX - anchorRect.left);
        offsetY = (int) (anchorRect.bottom - windowY);
        popupWindow.showAsDropDown(anchorView, offsetX, -offsetY, gravity);
        showing = true;
        dismissing = false;
        if (showListener != null) {
            showListener.onShow();
        }

        // Replaced on every show and removed in onPopupDismissed. It redoes the same geometry and
        // moves and resizes the open window whenever the anchor is laid out again.
        anchorLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                Runnable mUpdatePosition = () -> {
                    refreshLayout(false);
                    popWidth = bubbleWidth + popShadowElevation * normalized;
                    popHeight = bubbleHeight + popShadowElevation * normalized;
                    windowX = bubbleLtrX - (popShadowElevation - popShadowOffsetX);
                    windowY = bubbleY - (popShadowElevation - popShadowOffsetY);
                    offsetX = (int) (windowX - anchorRect.left);
                    offsetY = (int) (anchorRect.bottom - windowY);
                    popupWindow.update(anchorView, offsetX, -offsetY, popWidth, popHeight);
                };
                // The recomputation is posted so it runs after the layout callback returns, not
                // inside it.
                post(mUpdatePosition);
            }
        };
        anchorView.addOnLayoutChangeListener(anchorLayoutListener);
        // Called after the window is shown; before that, the root's layout params are not window
        // params and the cast fails.
        applyPrivateFlags();
        super.startShowAnimation();
    }

    /**
     * update bubble's position
     */
    public void updatePosition() {
        // Recomputes the size and the anchor-relative offsets the same way showAsDropDown does,
        // and applies them to the open window with update.
        if (anchorView == null) {
            HnLogger.error(TAG, "the anchor view is null");
            return;
        }
        refreshLayout(false);
        final int normalized = 2;
        popWidth = bubbleWidth + popShadowElevation * normalized;
        popHeight = bubbleHeight + popShadowElevation * normalized;

        windowX = bubbleLtrX - (popShadowElevation - popShadowOffsetX);
        windowY = bubbleY - (popShadowElevation - popShadowOffsetY);
        offsetX = (int) (windowX - anchorRect.left);
        offsetY = (int) (anchorRect.bottom - windowY);
        popupWindow.update(anchorView, offsetX, -offsetY, popWidth, popHeight);
    }

    /**
     * Get popup bubble window.
     *
     * @return bubble popup window
     */
    public HnBubbleWindow getBubbleWindow() {
        return popupWindow;
    }

    /**
     * Get popup bubble shadow elevation.
     *
     * @return bubble shadow elevation
     */
    public int getPopShadowElevation() {
        return popShadowElevation;
    }

    /**
     * Get popup bubble shadow x offset.
     *
     * @return bubble shadow x offset
     */
    public int getPopShadowOffsetX() {
        return popShadowOffsetX;
    }

    /**
     * Get popup bubble shadow y offset.
     *
     * @return bubble shadow y offset
     */
    public int getPopShadowOffsetY() {
        return popShadowOffsetY;
    }

    @Override
    public HnBubbleFrameLayout setShadowLevel(int level) {
        // After super changes the shadow, the cached values and the container padding are
        // refreshed; an open window is resized only by a later show or update.
        super.setShadowLevel(level);
        updateShadowOffsets();
        applyContainerPadding();
        return this;
    }

    @Override
    public void startShowAnimation() {
        // Same guards as showAsDropDown; this path places the window at absolute coordinates
        // instead of relative to the anchor.
        if (showing || context == null || isShowAnimationRunning()) {
            HnLogger.error(TAG, "bubble is showing or context is null");
            return;
        }

        if (anchorView == null) {
            HnLogger.error(TAG, "the anchor view is null");
            return;
        }
        refreshLayout(false);
        // Gravity.TOP | Gravity.LEFT
        final int gravity = 51;
        final int normalized = 2;
        popWidth = bubbleWidth + popShadowElevation * normalized;
        popHeight = bubbleHeight + popShadowElevation * normalized;

        popupWindow.setWidth(popWidth);
        popupWindow.setHeight(popHeight);

        windowX = bubbleLtrX - (popShadowElevation - popShadowOffsetX);
        windowY = bubbleY - (popShadowElevation - popShadowOffsetY);
        // Top-left gravity makes windowX and windowY the window's absolute top-left position.
        popupWindow.showAtLocation(anchorView, gravity, windowX, windowY);
        showing = true;
        dismissing = false;
        if (showListener != null) {
            showListener.onShow();
        }

        anchorLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                Runnable mUpdatePosition = () -> {
                    refreshLayout(false);
                    popWidth = bubbleWidth + popShadowElevation * normalized;
                    popHeight = bubbleHeight + popShadowElevation * normalized;
                    windowX = bubbleLtrX - (popShadowElevation - popShadowOffsetX);
                    windowY = bubbleY - (popShadowElevation - popShadowOffsetY);
                    // The absolute-position form of update, which matches how this path showed the
                    // window.
                    popupWindow.update(windowX, windowY, popWidth, popHeight);
                };
                post(mUpdatePosition);
            }
        };
        anchorView.addOnLayoutChangeListener(anchorLayoutListener);
        applyPrivateFlags();
        // Of the two show paths, only this one applies the view blur effect.
        applyBlurEffect();
        super.startShowAnimation();
    }

    @Override
    protected void setBubbleAlpha(float alpha1) {
        // The background alpha is reset to 0.72 on each alpha step before the base class applies
        // the animated alpha.
        setBackgroundAlpha(0.72f);
        super.setBubbleAlpha(alpha1);
        if (getBlurStatus()) {
            // With blur on, the whole padded container fades together with the bubble.
            containerLayout.setAlpha(alpha1);
        }
    }

    /**
     * Set OnBubbleDismissListener
     *
     * @param listener listener
     */
    public void setOnBubbleDismissListener(OnBubbleDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Set OnBubbleShowListener
     *
     * @param listener listener
     */
    public void setOnBubbleShowListener(OnBubbleShowListener listener) {
        showListener = listener;
    }

    /**
     * Set window blur enable status
     *
     * @param enable true or false
     */
    public void setWindowBlurEnable(boolean enable) {
        // Blur is enabled only when the window exists, the app package is not in the theme, the
        // reflected feature query returns Boolean true, and the SDK is at least 34. A missing
        // window forces blur off; any other failed check only logs and leaves the current status.
        final int minSdkSupportVer = 34;
        final int sdkInt = Build.VERSION.SDK_INT;
        if (popupWindow == null) {
            setBlurStatus(false);
            return;
        }
        if (HnBlurSwitch.isPackageInTheme(context.getResources(), context.getPackageName())) {
            HnLogger.error(TAG, "doBlurEffect: Package in theme");
            return;
        }
        Object isEffect = HwReflectUtil.invokeMethod(null, "getBlurFeatureEnabled", null,
                null, "com.hihonor.android.view.WindowManagerEx");
        if (!((isEffect instanceof Boolean && (boolean) isEffect) && sdkInt >= minSdkSupportVer)) {
            HnLogger.error(TAG, "Currently supported versions are : " +
                    minSdkSupportVer + " Device version is : " + sdkInt);
            HnLogger.error(TAG, "setWindowBlurEnable:Get PopupWindow's window blur ability fail");
            return;
        }
        setBlurStatus(enable);
    }

    /**
     * Set window blur grade
     *
     * @param grade grade
     */
    public void setWindowBlurGrade(int grade) {
        if (popupWindow == null) {
            HnLogger.error(TAG, "setWindowBlurGrade: Bubble window has not been built");
            return;
        }
        popupWindow.setBlurGrade(grade);
    }

    /**
     * Set window blur mask color
     *
     * @param maskColor mask color
     */
    public void setWindowBlurMaskColor(int maskColor) {
        if (popupWindow == null) {
            HnLogger.error(TAG, "setWindowBlurGrade: Bubble window has not been built");
            return;
        }
        // Only the alpha byte comes from the theme's thick blur card color, picked by night mode;
        // the caller supplies the RGB.
        int uiMode = context.getResources().getConfiguration().uiMode;
        context.getResources().getConfiguration();
        int mask = uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int darkNightMode = Configuration.UI_MODE_NIGHT_YES;
        int maskHex = 0xff000000;
        int rgbHex = 0x00ffffff;
        int originColor;
        if (mask == darkNightMode) {
            int darkColor = context.getResources().getColor(R.color.magic_color_blur_card_thick_dark);
            originColor = darkColor & maskHex;
        } else {
            int lightColor = context.getResources().getColor(R.color.magic_color_blur_card_thick);
            originColor = lightColor & maskHex;
        }

        // Example: a theme color of 0xCC202020 and an argument of 0x12345678 give 0xCC345678.
        maskColor = originColor | (maskColor & rgbHex);
        HwReflectUtil.invokeMethod(null, "setBlurStyleParams",
                new Class[]{View.class, int.class, float.class, int.class},
                new Object[]{this, 109, 2.4f, maskColor},
                "com.hihonor.android.view.WindowManagerEx");
    }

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
     * show bubble runnable
     *
     */
    static class ShowRunnable implements Runnable {
        HnBubblePop bubble;

        @Override
        public void run() {
            bubble.startShowAnimation();
            // Also removes any other pending post of this same runnable from the view's queue.
            bubble.removeCallbacks(this);
        }
    }

    /**
     * dismiss bubble runnable
     *
     */
    static class DismissRunnable implements Runnable {
        HnBubblePop bubble;

        @Override
        public void run() {
            bubble.startDismissAnimation();
            // Same self-removal as ShowRunnable, after the dismiss has been started.
            bubble.removeCallbacks(this);
        }
    }
}

package com.hihonor.uikit.hwwidgetsafeinsets.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwwidgetsafeinsets.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * A tool class that provides the issuance function of the safe area/section area based on the view footprint area.
 *
 */
public class HwWidgetSafeInsets {
    /**
     * The tool class name.
     */
    private static final String TAG = "HwWidgetSafeInsets";

    /**
     * The Radius Size tool class.
     */
    private static String radiusSizeUtilsClassName = "com.hihonor.android.widget.RadiusSizeUtils";
    /**
     * The layout params extension class.
     */
    private static String layoutParamsClassName = "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx";
    /**
     * The method to obtain the radius.
     */
    private static Method radiusSizeMethod;
    /**
     * The method to obtain the safety zone insets.
     */
    private static Method displaySafeInsetsMethod;

    /**
     * The cutout mode will not be ignored.
     */
    private static final int CUTOUT_MODE_NO_IGNORE = 0;

    /**
     * The cutout mode will fit center.
     */
    private static final int CUTOUT_MODE_FIT_CENTER = 1;

    /**
     * The cutout mode will be ignored.
     */
    private static final int CUTOUT_MODE_IGNORE = 2;
    /**
     * An internal identifier for cutoutMode.
     */
    private int cutoutMode = CUTOUT_MODE_NO_IGNORE;

    /**
     * An internal identifier for cutoutInsets, navBar insets,etc.
     */
    private final Rect cutoutInsets = new Rect();

    /**
     * An internal identifier for safety zone margins.
     */
    private final Rect baseRect = new Rect();

    /**
     * Used to indicate the internal status of this component.
     */
    private int pendingFlags = 0;

    /**
     * Last navigation bar state seen by updateCutoutInsets; a change forces a re-layout even when
     * the insets are equal.
     */
    private boolean navBarVisible = false;

    /**
     * The cutout top is enable.
     */
    private boolean topCutoutEnabled = false;

    /**
     * The cutout bottom is enable.
     */
    private boolean bottomCutoutEnabled = false;

    /**
     * The top padding need to be keep.
     */
    private boolean keepTopPadding = false;

    /**
     * bind view.
     */
    private final View view;

    static {
        // The reflective lookups run only on API 28 and above. Below P both methods stay null, and
        // every caller falls back to zero insets.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.P) {
            // Only below API 31 are the class names replaced by values read from NameConstants. A
            // lookup that returns no String keeps the defaults.
            if (version < Build.VERSION_CODES.S) {
                Object object = HwReflectUtil.getFieldValue(null,
                        "CLASS_NAME_RADIUSSIZEUTILS", "com.hihonor.uikit.hncompatibletools.utils.NameConstants");
                if (object instanceof String) {
                    radiusSizeUtilsClassName = (String) object;
                }
                object = HwReflectUtil.getFieldValue(null,
                        "CLASS_NAME_LAYOUTPARAMSEX", "com.hihonor.uikit.hncompatibletools.utils.NameConstants");
                if (object instanceof String) {
                    layoutParamsClassName = (String) object;
                }
            }
            try {
                radiusSizeMethod = Class.forName(radiusSizeUtilsClassName).getDeclaredMethod("getRadiusSize",
                        Context.class);
            } catch (ClassNotFoundException e) {
                // A missing class or method is logged and leaves the method null, so getRadiusSize
                // returns 0 rather than failing.
                radiusSizeMethod = null;
                HnLogger.warning(TAG, "getRadiusSize ClassNotFoundException : " + radiusSizeUtilsClassName);
            } catch (NoSuchMethodException e) {
                radiusSizeMethod = null;
                HnLogger.warning(TAG, "getRadiusSize NoSuchMethodException : " + radiusSizeUtilsClassName);
            }

            try {
                displaySafeInsetsMethod = Class.forName(layoutParamsClassName).getDeclaredMethod(
                        "getDisplaySafeInsets", WindowInsets.class);
            } catch (ClassNotFoundException e) {
                displaySafeInsetsMethod = null;
                HnLogger.warning(TAG, "getDisplaySafeInsets ClassNotFoundException : " + layoutParamsClassName);
            } catch (NoSuchMethodException e) {
                displaySafeInsetsMethod = null;
                HnLogger.warning(TAG, "getDisplaySafeInsets NoSuchMethodException : " + layoutParamsClassName);
            }
        }
    }

    /**
     * Issuance function.
     *
     * @param view Current view
     */
    public HwWidgetSafeInsets(@NonNull View view) {
        this.view = view;
    }

    /**
     * Whether to ignore the cutout.
     *
     * @return cutoutMode
     */
    public boolean isCutoutModeIgnored() {
        return cutoutMode == CUTOUT_MODE_IGNORE;
    }

    /**
     * Parse the cutout mode attribute of the view.
     *
     * @param context the context.
     * @param attrs the attributes.
     */
    public void parseCutoutMode(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            HnLogger.warning(TAG, "parse cutout mode error");
        } else {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwDisplayCutout);
            cutoutMode = ta.getInt(R.styleable.HwDisplayCutout_hwCutoutMode, CUTOUT_MODE_NO_IGNORE);
            ta.recycle();
        }
    }

    /**
     * get radius size of corner region.
     *
     * @param context current context
     * @return int radius size
     */
    private static int getRadiusSize(Context context) {
        int radiusSize = 0;
        try {
            if (radiusSizeMethod != null) {
                // Static method, so the receiver is null. A null or non-Integer result from the
                // invoke would throw on the cast or unboxing.
                radiusSize = (int) radiusSizeMethod.invoke(null, context);
            }
        } catch (IllegalAccessException e) {
            HnLogger.warning(TAG, "getRadiusSize IllegalAccessException");
        } catch (InvocationTargetException e) {
            HnLogger.warning(TAG, "getRadiusSize InvocationTargetException");
        }
        return radiusSize;
    }

    /**
     * get the overflow height of the screen bottom.
     *
     * @param view current view
     * @return overflow height
     */
    private int getBottomOverflow(View view) {
        if (view == null) {
            return 0;
        }
        Context context = view.getContext();
        if (context == null) {
            return 0;
        }

        int radiusSize = getRadiusSize(context);
        // No rounded corner means no bottom overflow to avoid.
        if (radiusSize <= 0) {
            return 0;
        }

        int[] coordinateXY = new int[2];
        view.getLocationOnScreen(coordinateXY);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        // How far the view's bottom plus the corner radius extends past the real screen height.
        // Example: y 2200, height 200, radius 100 on a 2400px screen gives 100. A negative value
        // means no overflow.
        return coordinateXY[1] + view.getMeasuredHeight() + radiusSize - screenHeight;
    }

    /**
     * get the cutout insets.
     * <p>DisplayCutout is only read on Android 9 (API Level 28) and above.</p>
     *
     * @param windowInsets window's insets
     * @return cutout insets
     */
    private static Rect getCutoutInsets(WindowInsets windowInsets) {
        Rect rect = new Rect();
        if (windowInsets == null) {
            return rect;
        }
        // Only API 28 and above read DisplayCutout here. Lower levels get an empty Rect unless the
        // reflective method exists. Top and bottom are always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                rect.set(displayCutout.getSafeInsetLeft(), 0, displayCutout.getSafeInsetRight(), 0);
            }
        }
        return rect;
    }

    /**
     * Calculate the horizontal offset.
     *
     * @param baseRect base insets
     * @param calculatedInsets result insets
     * @param measuredRect view area
     * @param visibleRect visible area
     */
    private void applyCutoutHorizontal(Rect baseRect, Rect calculatedInsets,
            Rect measuredRect, Rect visibleRect) {
        // Fit-centre always adds the cutout on a side with a nonzero inset. The default mode adds
        // it only when the view actually reaches into the cutout band on that side.
        if (cutoutMode == CUTOUT_MODE_FIT_CENTER) {
            if (cutoutInsets.left > 0) {
                calculatedInsets.left = baseRect.left + cutoutInsets.left;
            }
            if (cutoutInsets.right > 0) {
                calculatedInsets.right = baseRect.right + cutoutInsets.right;
            }
        } else {
            if (cutoutInsets.left > 0 && measuredRect.left < cutoutInsets.left) {
                calculatedInsets.left = baseRect.left + cutoutInsets.left;
            }
            // The view's right edge crosses into the strip of width cutoutInsets.right at the
            // right edge of the window.
            if (cutoutInsets.right > 0 && visibleRect.right - cutoutInsets.right < measuredRect.right) {
                calculatedInsets.right = baseRect.right + cutoutInsets.right;
            }
        }
    }

    /**
     * Store the safe area offset information for the target Drawable.
     * <p>Make the background inside the padding window and change with the padding.</p>
     *
     * @param targetView target view
     * @param padding padding
     * @param beforeLeft Padding on the left side before changing
     * @param beforeRight Padding on the right side before changing
     */
    private void applySafeInsetOffsets(@NonNull View targetView, @NonNull Rect padding, int beforeLeft,
            int beforeRight) {
        Drawable bg = targetView.getBackground();
        int leftInsetBefore;
        int rightInsetBefore;
        int leftInsetAfter;
        int rightInsetAfter;
        // The original start and end padding are stored once in tags on first call. Later calls
        // measure offsets against those originals, not the previous padding, so offsets do not
        // accumulate.
        Object beforeLeftTag = targetView.getTag(R.id.magic_origin_start_padding);
        Object beforeRightTag = targetView.getTag(R.id.magic_origin_end_padding);
        // Direction comes from the default locale, not the view's own layout direction.
        Locale locale = Locale.getDefault();
        int direction = TextUtils.getLayoutDirectionFromLocale(locale);
        // Check whether it is the LTR layout direction.
        boolean isLTR = (direction == View.LAYOUT_DIRECTION_LTR);
        leftInsetBefore = isLTR ? beforeLeft : beforeRight;
        rightInsetBefore = isLTR ? beforeRight : beforeLeft;
        // Left and right are swapped in RTL so that the tags hold start and end values.
        leftInsetAfter = isLTR ? padding.left : padding.right;
        rightInsetAfter = isLTR ? padding.right : padding.left;
        if (beforeLeftTag instanceof Integer) {
            leftInsetBefore = (int) beforeLeftTag;
            // Assumes the end tag was written together with the start tag; a start tag alone would
            // make this unboxing throw.
            rightInsetBefore = (int) beforeRightTag;
        } else {
            targetView.setTag(R.id.magic_origin_start_padding, leftInsetBefore);
            targetView.setTag(R.id.magic_origin_end_padding, rightInsetBefore);
        }
        // Example: original start padding 16 and new left padding 96 give a start offset of 80.
        int leftInsetOffset = leftInsetAfter - leftInsetBefore;
        int rightInsetOffset = rightInsetAfter - rightInsetBefore;
        targetView.setTag(R.id.magic_safe_inset_start_offset, leftInsetOffset);
        targetView.setTag(R.id.magic_safe_inset_end_offset, rightInsetOffset);
        if (bg instanceof IHnSafeInsetsApplicable) {
            IHnSafeInsetsApplicable drawable = (IHnSafeInsetsApplicable) bg;
            // After the padding has been changed, notify the background to modify the display drawing range.
            drawable.setSafeInsetOffsets(leftInsetOffset, rightInsetOffset);
        }
    }

    private boolean hasCutoutInsets() {
        if (cutoutInsets == null) {
            return false;
        }
        return cutoutInsets.left > 0 || cutoutInsets.right > 0;
    }

    /**
     * get display safe insets rect.
     *
     * @param windowInsets window Insets
     * @return safe insets rect.
     */
    private static Rect getDisplaySafeInsets(WindowInsets windowInsets) {
        Rect rect = new Rect();
        if (windowInsets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return rect;
        }
        try {
            if (displaySafeInsetsMethod != null) {
                Object displaySafeInsets = displaySafeInsetsMethod.invoke(null, windowInsets);
                if (displaySafeInsets instanceof Rect) {
                    // Uses the returned Rect as is; anything that is not a Rect leaves an empty
                    // Rect.
                    rect = (Rect) displaySafeInsets;
                }
            }
        } catch (IllegalAccessException e) {
            HnLogger.error(TAG, "getDisplaySafeInsets IllegalAccessException");
        } catch (InvocationTargetException e) {
            HnLogger.error(TAG, "getDisplaySafeInsets InvocationTargetException");
        }
        return rect;
    }

    /**
     * The cut-out orientation in portrait mode.
     *
     * @param context Application context
     * @return whether the direction is portrait.
     */
    private boolean isPortrait(Context context) {
        int rotation = Surface.ROTATION_0;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                rotation = windowManager.getDefaultDisplay().getRotation();
            }
        }
        // Both 0 and 180 count as portrait; a missing WindowManager defaults to rotation 0.
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    /**
     * Whether the navigation bar is active.
     *
     * @param viewArg view
     * @return whether the navigation bar is active.
     */
    private boolean isNavBarVisible(View viewArg) {
        if (viewArg == null) {
            return false;
        }
        // Reads a global setting with default 0, so an absent setting counts as visible.
        return Settings.Global.getInt(viewArg.getContext().getContentResolver(),
                "navigationbar_is_min", 0) == 0;
    }

    /**
     * Update the padding.
     *
     * @param targetView target view.
     * @param padding padding
     * @param isPost whether to post a layout request afterwards.
     */
    public void applyPadding(View targetView, Rect padding, boolean isPost) {
        if (targetView == null || padding == null) {
            return ;
        }
        if (isCutoutModeIgnored()) {
            return;
        }

        // Bit 1 means the insets changed and padding is pending; without it nothing is applied.
        if ((pendingFlags & (1 << 1)) == 0) {
            return;
        }
        // Bit 0 is set while the padding is being written and cleared right after.
        pendingFlags |= (1 << 0);

        int beforeLeft = targetView.getPaddingLeft();
        int beforeRight = targetView.getPaddingRight();
        targetView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        applySafeInsetOffsets(targetView, padding, beforeLeft, beforeRight);

        pendingFlags &= ~(1 << 0);

        if (isPost) {
            scheduleRequestLayout();
            // Bit 1 is cleared only when a layout is posted. A call with isPost false keeps it
            // pending, so a later refresh applies again.
            pendingFlags &= ~(1 << 1);
        }
    }

    /**
     * Refresh the padding.
     *
     * @param isPost whether to post a layout request afterwards.
     */
    public void refreshPadding(boolean isPost) {
        if ((pendingFlags & (1 << 1)) == 0) {
            return;
        }
        applyPadding(view, getSafeInsets(view), isPost);
    }

    /**
     * Obtain the safe area inset.
     *
     * @param view current view
     * @return the safe insets
     */
    public Rect getSafeInsets(View view) {
        return calculateSafeInsets(view, baseRect);
    }

    /**
     * Calculate the safe area inset.
     *
     * @param view current view
     * @param baseInsets base Insets
     * @return the calculated safe insets
     */
    public Rect calculateSafeInsets(View view, Rect baseInsets) {
        Rect calculatedInsets = new Rect();
        if (view == null || baseInsets == null) {
            return calculatedInsets;
        }
        calculatedInsets.set(baseInsets);
        // With no top or bottom handling enabled and no side cutout, the base insets are returned
        // unchanged.
        boolean noTopInsets = (!bottomCutoutEnabled && !topCutoutEnabled && !hasCutoutInsets());
        if (isCutoutModeIgnored() || noTopInsets) {
            return calculatedInsets;
        }
        Rect measuredRect = new Rect();
        Rect visibleRect = new Rect();
        int[] coordinateXY = new int[2];
        view.getLocationInWindow(coordinateXY);
        // Both rectangles are in window coordinates, so they can be compared directly with the
        // cutout insets.
        measuredRect.set(coordinateXY[0], coordinateXY[1], coordinateXY[0] + view.getWidth(),
                coordinateXY[1] + view.getHeight());
        View windowView = view.getRootView();
        if (windowView == null) {
            return calculatedInsets;
        }
        windowView.getLocationInWindow(coordinateXY);
        visibleRect.set(coordinateXY[0], coordinateXY[1], coordinateXY[0] + windowView.getWidth(),
                coordinateXY[1] + windowView.getHeight());
        applyCutoutHorizontal(baseInsets, calculatedInsets, measuredRect, visibleRect);

        boolean portrait = isPortrait(view.getContext());
        if (topCutoutEnabled) {
            boolean topNormal = (portrait && cutoutInsets.top > 0 && measuredRect.top < cutoutInsets.top);
            if (topNormal) {
                // If the view's top plus its own top padding already clears the cutout, the
                // existing padding is kept. Otherwise the padding becomes the full cutout height.
                calculatedInsets.top = (measuredRect.top + view.getPaddingTop() >= cutoutInsets.top
                        ? view.getPaddingTop() : cutoutInsets.top);
            } else if (keepTopPadding) {
                calculatedInsets.top = view.getPaddingTop();
            }
        }

        // Bottom overflow is only handled in portrait orientation.
        if (bottomCutoutEnabled && portrait) {
            int bottomOverflow = getBottomOverflow(view);
            if (bottomOverflow > 0) {
                calculatedInsets.bottom = baseInsets.bottom + bottomOverflow;
            }
        }
        return calculatedInsets;
    }

    /**
     * The request layout is scheduled.
     */
    private final Runnable requestLayoutTask = new Runnable() {
        @Override
        public void run() {
            HwWidgetSafeInsets.this.view.requestLayout();
        }
    };

    /**
     * schedule request layout.
     */
    public void scheduleRequestLayout() {
        if (view != null) {
            // Removing the callback before posting collapses repeated requests into one pending
            // layout.
            view.removeCallbacks(requestLayoutTask);
            view.post(requestLayoutTask);
        }
    }

    /**
     * Obtain the cutout insets and refresh the padding.
     *
     * @param windowInsets window Insets
     */
    public void updateCutoutInsets(WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Rect tempRect;
        if (displaySafeInsetsMethod != null) {
            tempRect = getDisplaySafeInsets(windowInsets);
        } else {
            tempRect = getCutoutInsets(windowInsets);
        }
        if (tempRect == null) {
            tempRect = new Rect();
        }
        boolean navBarState = isNavBarVisible(view);
        // Bit 1 is set only on a real change in the insets or the navigation bar state, which
        // gates the next applyPadding.
        if (!cutoutInsets.equals(tempRect) || navBarVisible != navBarState) {
            cutoutInsets.set(tempRect);
            pendingFlags |= (1 << 1);
            navBarVisible = navBarState;
            scheduleRequestLayout();
        }
    }
}

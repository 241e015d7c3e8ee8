/*
 * Animates focus colors of a view's background, icon and text when its focused-in-window state
 * toggles. shouldAnimate runs first: it compares the last and current state sets and fills the map
 * with start and end colors under the keys "background_color", "icon_color" and "text_color". The
 * other callbacks are then matched against those same keys. Each frame's color goes to the
 * matching callback, or it tints the view background directly. At start, end and cancel the
 * matching callback is notified, and on end or cancel the full color state list is handed back.
 */
package com.hihonor.uikit.hwcommon.anim;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

/**
 * HwFocusColorGradientAnimListener
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class HwFocusColorGradientAnimListener implements HwGradientAnimatorMgr.OnAnimatorListener {
    /**
     * When false, shouldAnimate returns false at once and leaves every color untouched.
     */
    private boolean gradientEnabled;

    /**
     * The icon is handled only while this is true and both iconColorStateList and iconCallback are
     * set.
     */
    private boolean iconColorEnabled;

    /**
     * Same gate as the icon flag, but for textColorStateList and textCallback.
     */
    private boolean textColorEnabled;

    private UpdateColorCallback textCallback;

    private UpdateColorCallback iconCallback;

    /**
     * When null, the background color is set as a tint on the target view's background drawable.
     */
    private UpdateColorCallback backgroundCallback;

    private ColorStateList textColorStateList;

    private ColorStateList iconColorStateList;

    /**
     * Must be set before any background key arrives, and must have a background drawable when
     * backgroundCallback is null.
     */
    private View targetView;

    /**
     * Picks the list's color for the given states, falling back to its default color when no state
     * matches, or transparent when there is no list.
     */
    private int resolveColor(int[] stateSet, ColorStateList colorStateList) {
        if (colorStateList != null) {
            return colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
        }
        return Color.TRANSPARENT;
    }

    /**
     * Invalidating after either path makes the view redraw with the new color.
     */
    private void applyBackgroundColor(int endColor) {
        if (backgroundCallback == null) {
            targetView.getBackground().setTint(endColor);
        } else {
            backgroundCallback.onColorChanged(endColor);
        }
        targetView.invalidate();
    }

    /**
     * The order of the states does not matter. An empty array gives false.
     */
    private boolean hasFocusAndWindowFocus(int[] states) {
        boolean stateFocused = false;
        boolean stateWindowFocused = false;
        for (int state : states) {
            if (state == android.R.attr.state_focused) {
                stateFocused = true;
            }
            if (state == android.R.attr.state_window_focused) {
                stateWindowFocused = true;
            }
        }
        return (stateFocused && stateWindowFocused);
    }

    @Override
    public void onColorAnimationUpdate(@NonNull Animator anim, @NonNull String filedName, int color) {
        if (iconColorEnabled && "icon_color".equals(filedName) && iconCallback != null) {
            if (iconColorStateList != null) {
                iconCallback.onColorChanged(color);
            }
        }
        if (textColorEnabled && "text_color".equals(filedName) && textCallback != null) {
            if (textColorStateList != null) {
                textCallback.onColorChanged(color);
            }
        }
        // Unlike icon and text, the background has no enable flag, so every frame under its key is
        // applied.
        if ("background_color".equals(filedName)) {
            applyBackgroundColor(color);
        }
    }

    @Override
    public boolean shouldAnimate(@NonNull int[] currentStateSet, @NonNull int[] lastStateSet, int backgroundStartColor,
        int backgroundEndColor, @NonNull Map<String, Pair<Integer, Integer>> pairMap) {
        if (!gradientEnabled) {
            return false;
        }
        boolean lastTurnOn = hasFocusAndWindowFocus(lastStateSet);
        boolean currentTurnOn = hasFocusAndWindowFocus(currentStateSet);
        // This is an exclusive or. For example, gaining focus while the window has focus gives
        // false then true, so the colors are prepared.
        boolean shouldPrepare = (lastTurnOn && !currentTurnOn) || (!lastTurnOn && currentTurnOn);
        if (!shouldPrepare) {
            // With no toggle, the background is set to the start color at once instead of
            // animating.
            applyBackgroundColor(backgroundStartColor);
            return false;
        }

        boolean diffBackground = (backgroundStartColor != backgroundEndColor);
        boolean diffIcon = false;
        int iconBackgroundStartColor = 0;
        int iconBackgroundEndColor = 0;
        // Icon and text colors are not passed in. They are resolved from their state lists for the
        // last and current states.
        if (iconColorEnabled && iconColorStateList != null && iconCallback != null) {
            iconBackgroundStartColor = resolveColor(lastStateSet, iconColorStateList);
            iconBackgroundEndColor = resolveColor(currentStateSet, iconColorStateList);
            diffIcon = (iconBackgroundStartColor != iconBackgroundEndColor);
        }

        boolean diffText = false;
        int textBackgroundStartColor = 0;
        int textBackgroundEndColor = 0;
        if (textColorEnabled && textColorStateList != null && textCallback != null) {
            textBackgroundStartColor = resolveColor(lastStateSet, textColorStateList);
            textBackgroundEndColor = resolveColor(currentStateSet, textColorStateList);
            diffText = (textBackgroundStartColor != textBackgroundEndColor);
        }

        // The map gets only the keys whose colors actually differ, so it holds between one and
        // three entries when true is returned.
        boolean shouldAnimate = (diffBackground || diffIcon || diffText);
        if (!shouldAnimate) {
            applyBackgroundColor(backgroundStartColor);
            return false;
        }
        if (diffBackground) {
            pairMap.put("background_color",
                new Pair<>(backgroundEndColor, backgroundStartColor));
        }
        if (diffIcon) {
            pairMap.put("icon_color",
                new Pair<>(iconBackgroundStartColor, iconBackgroundEndColor));
        }
        if (diffText) {
            pairMap.put("text_color",
                new Pair<>(textBackgroundStartColor, textBackgroundEndColor));
        }
        return true;
    }

    @Override
    public void onAnimatorCancel(@NonNull Animator animation, @NonNull String filedName) {
        // A cancelled animation ends the same way as a finished one, so the full state list is
        // restored even when the animation is interrupted.
        onAnimatorEnd(animation, filedName);
    }

    @Override
    public void onAnimatorEnd(@NonNull Animator animation, @NonNull String filedName) {
        // Handing back the whole state list lets later state changes pick their colors normally
        // instead of keeping the last animated color.
        if (iconColorEnabled && "icon_color".equals(filedName) && iconCallback != null) {
            if (iconColorStateList != null) {
                iconCallback.onColorStateListChanged(iconColorStateList);
            }
        }
        if (textColorEnabled && "text_color".equals(filedName) && textCallback != null) {
            if (textColorStateList != null) {
                textCallback.onColorStateListChanged(textColorStateList);
            }
        }
        if ("background_color".equals(filedName)) {
            // The background list is read from the view's tint, and it is forwarded only when both
            // it and the callback exist.
            ColorStateList colorStateList = targetView.getBackgroundTintList();
            if (backgroundCallback != null && colorStateList != null) {
                backgroundCallback.onColorStateListChanged(colorStateList);
            }
        }
    }

    @Override
    public void onAnimatorStart(@NonNull Animator animation, @NonNull String filedName) {
        if (iconColorEnabled && "icon_color".equals(filedName) && iconCallback != null) {
            if (iconColorStateList != null) {
                iconCallback.onStart();
            }
        }
        if (textColorEnabled && "text_color".equals(filedName) && textCallback != null) {
            if (textColorStateList != null) {
                textCallback.onStart();
            }
        }
        if ("background_color".equals(filedName) && backgroundCallback != null) {
            backgroundCallback.onStart();
        }
    }

    /**
     * onStart fires when an animation begins, onColorChanged on each frame, and
     * onColorStateListChanged on end or cancel.
     */
    public interface UpdateColorCallback {
        void onColorChanged(int newColor);

        void onColorStateListChanged(@NonNull ColorStateList newColorStateList);

        void onStart();
    }

}

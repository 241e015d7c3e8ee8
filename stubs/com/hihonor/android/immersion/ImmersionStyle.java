/*
 * Stand-in for the device framework's immersion style: the foreground style suggested for a
 * background colour, 0 (dark foreground) on a light colour and 1 (light foreground) on a dark
 * one.
 */
package com.hihonor.android.immersion;

import android.graphics.Color;

public final class ImmersionStyle {
    private ImmersionStyle() {
    }

    public static int getSuggestionForgroundColorStyle(int color) {
        return Color.luminance(color) > 0.5f ? 0 : 1;
    }
}

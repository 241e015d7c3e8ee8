// Stand-in for the maker's UI-kit window-blur switch. Blur is a compositor effect of the maker's
// system; here no device supports it, and the switch only keeps the settings it is given.
package com.hihonor.uikit.hnblurswitch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.view.View;

public class HnBlurSwitch {
    private final View view;

    private final int blurGrade;

    private boolean blurEnabled;

    private boolean immersiveEnabled;

    private boolean autoUpdate;

    private boolean blurAllowed;

    private int overlayColor;

    private float blurAlpha = 1.0f;

    private final RectF blurRect = new RectF();

    private float blurRadius;

    public HnBlurSwitch(Context context, View view, int blurGrade) {
        this.view = view;
        this.blurGrade = blurGrade;
    }

    public static boolean isBlurSupported(Context context) {
        return false;
    }

    public static boolean isPackageInTheme(Resources resources, String packageName) {
        return false;
    }

    public void setBlurEnable(boolean isEnable) {
        blurEnabled = isEnable;
    }

    public void setBlurOverlayColor(int color) {
        overlayColor = color;
    }

    public void setBlurRect(int left, int top, int right, int bottom, float radius) {
        blurRect.set(left, top, right, bottom);
        blurRadius = radius;
    }

    public void setImmersiveEnabled(boolean isEnabled) {
        immersiveEnabled = isEnabled;
    }

    public void setViewImmersive(View child, boolean isImmersive) {
    }

    public void setBlurAlpha(float alpha) {
        blurAlpha = alpha;
    }

    public void o(View child, boolean isEnhance) {
    }

    public void setAutoUpdate(boolean isAutoUpdate) {
        autoUpdate = isAutoUpdate;
    }

    public void setBlurEnabled(boolean isEnabled) {
        blurAllowed = isEnabled;
    }
}

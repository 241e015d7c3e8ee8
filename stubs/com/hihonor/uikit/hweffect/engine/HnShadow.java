// Stand-in for the maker's UI-kit shadow engine. Its shadows are a renderer feature of the maker's
// system; here shadows stay switched off, and the size and radius it is given are only kept.
package com.hihonor.uikit.hweffect.engine;

import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class HnShadow {
    private final View view;

    private int width;

    private int height;

    private int cornerRadius;

    public HnShadow(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.view = view;
    }

    public boolean isShadowEnabled() {
        return false;
    }

    public void drawShadow(Canvas canvas) {
    }

    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }
}

// Stand-in for the maker's UI-kit shadow layout: a FrameLayout that keeps its shadow type and
// draws no shadow, so its shadow elevation is 0.
package com.hihonor.uikit.hweffect.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HnShadowLayout extends FrameLayout {
    private int shadowType;

    public HnShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowType(int shadowType) {
        this.shadowType = shadowType;
    }

    public float getShadowElevation() {
        return 0f;
    }
}

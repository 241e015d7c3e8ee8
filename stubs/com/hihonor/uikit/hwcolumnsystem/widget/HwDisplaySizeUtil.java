// Stand-in for the maker's UI-kit display-size helper: the display's safe insets. The plain
// Android display reports none through this helper, so the insets are empty.
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.graphics.Rect;

public class HwDisplaySizeUtil {
    private HwDisplaySizeUtil() {
    }

    public static Rect a() {
        return new Rect();
    }
}

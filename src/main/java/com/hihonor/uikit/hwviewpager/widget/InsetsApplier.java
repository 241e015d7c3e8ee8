/*
 * Applies window insets for an HwViewPager. After the pager's default handling, any unconsumed
 * insets go to every child, and the pager reports, on each side, the smallest inset that any child
 * left unconsumed. Consumed insets are returned unchanged.
 */
package com.hihonor.uikit.hwviewpager.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

class InsetsApplier implements OnApplyWindowInsetsListener {
    private Rect insetsRect = new Rect();
    HwViewPager viewPager;

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat originalInsets) {
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, originalInsets);
        if (applied.isConsumed()) {
            return applied;
        }
        // Reuses one Rect across calls.
        Rect rect = insetsRect;
        rect.left = applied.getSystemWindowInsetLeft();
        rect.top = applied.getSystemWindowInsetTop();
        rect.right = applied.getSystemWindowInsetRight();
        rect.bottom = applied.getSystemWindowInsetBottom();
        // Example: the pager gets a top inset of 80, and two children return top insets of 0 and
        // 80. The minimum is 0, so the pager passes on a top inset of 0.
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            WindowInsetsCompat child = ViewCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), applied);
            rect.left = Math.min(child.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(child.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(child.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(child.getSystemWindowInsetBottom(), rect.bottom);
        }
        return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }
}

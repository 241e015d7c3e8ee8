/*
 * Enlarges the touch area of anchorView: run() takes its hit rectangle, grows each side by the
 * matching extra amount, and installs a TouchDelegate for the result on delegateHost.
 */
package com.hihonor.uikit.hnbubble.widget;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * TouchAreaExpander class.
 * This class is used to expand anchor view's touching area.
 *
 */
class TouchAreaExpander implements Runnable {
    View delegateHost;

    View anchorView;

    int extraBottom;

    int extraLeft;

    int extraRight;

    int extraTop;

    @Override
    public void run() {
        Rect bounds = new Rect();
        anchorView.setEnabled(true);
        // The hit rectangle is in the parent's coordinates; e.g. top 100 with extraTop 20 becomes
        // 80.
        anchorView.getHitRect(bounds);
        bounds.top -= extraTop;
        bounds.bottom += extraBottom;
        bounds.left -= extraLeft;
        bounds.right += extraRight;
        TouchDelegate delegate = new TouchDelegate(bounds, anchorView);
        delegateHost.setTouchDelegate(delegate);
    }
}

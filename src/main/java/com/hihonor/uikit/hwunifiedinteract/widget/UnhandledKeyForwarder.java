/*
 * Passes each key event the view leaves unhandled to the detector, which acts only on Ctrl+Tab.
 */
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.view.KeyEvent;
import android.view.View;

/**
 * Forwards unhandled key events to a HwKeyEventDetector.
 **/
class UnhandledKeyForwarder implements View.OnUnhandledKeyEventListener{
    /**
     * Default constructor
     */
    UnhandledKeyForwarder() {

    }

    HwKeyEventDetector detector;

    @Override
    public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
        // The detector must be set first, otherwise this throws.
        return detector.dispatchKeyEvent(v, event);
    }
}

/*
 * Stand-in for the device framework's input method extensions: the visible height of the input
 * method window, as the input method manager reports it.
 */
package com.hihonor.android.view.inputmethod;

import android.view.inputmethod.InputMethodManager;

public final class InputMethodManagerEx {
    private InputMethodManagerEx() {
    }

    public static int getInputMethodWindowVisibleHeight(InputMethodManager inputMethodManager) {
        return inputMethodManager.getInputMethodWindowVisibleHeight();
    }
}

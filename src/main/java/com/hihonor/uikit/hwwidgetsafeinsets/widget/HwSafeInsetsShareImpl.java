/*
 * Implements the HwSafeInsetsShareable interface; the class declares only a constructor and an
 * empty nested class.
 */
package com.hihonor.uikit.hwwidgetsafeinsets.widget;

import hihonor.android.widget.HwSafeInsetsShareable;

import java.util.HashMap;

/**
 * OS interface implementation for HwSafeInsetsShare.
 *
 */
public class HwSafeInsetsShareImpl implements HwSafeInsetsShareable {
    /**
     * HwSafeInsetsShareImpl constructor.
     *
     */
    public HwSafeInsetsShareImpl() {
        new HashMap<>();
    }

    class Placeholder {
    }
}

/*
 * Protected no-argument subclass of the base list card layout, passing nulls upward.
 */
package com.hihonor.uikit.phone.hwcardview.widget;

public class HnListCardLayout extends com.hihonor.uikit.hwcardview.widget.HnListCardLayout {
    protected HnListCardLayout() {
        super(null, null);
    }
}

/*
 * Caps the card's content view at maxHeight and turns an invisible content view into a gone one so
 * it stops taking space; it reads the measured height, so it only acts after a measure pass.
 */
package com.hihonor.uikit.hwcardview.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * A runnable that is used to clamp maximum content height.
 *
 */
class HeightClampRunnable implements Runnable {

    int  maxHeight;

    HwCard card;

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutParams = card.contentView.getLayoutParams();
        int heightActual = card.contentView.getMeasuredHeight();
        // Only shrinks: content measured at 300 with maxHeight 200 gets height 200, while 150
        // keeps its height.
        if (heightActual > maxHeight) {
            layoutParams.height = maxHeight;
        }

        if (card.contentView.getVisibility() == View.INVISIBLE) {
            card.contentView.setVisibility(View.GONE);
        }

        card.contentView.setLayoutParams(layoutParams);
        card.contentView.requestLayout();
    }
}

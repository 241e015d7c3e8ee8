package com.hihonor.uikit.hwcardview.widget;

import android.view.View;

/**
 * Forwards a click to the builder's second listener.
 *
 */
class ThirdActionClickListener implements View.OnClickListener {

    HwCard.Builder builder;

    @Override
    public void onClick(View card) {
        // Throws a NullPointerException if secondListener is null.
        builder.secondListener.onCardClick();
    }
}

package com.hihonor.uikit.hwcardview.widget;

import android.view.View;

/**
 * Forwards a click to the builder's first listener.
 *
 */
class FirstActionClickListener implements View.OnClickListener {

    HwCard.Builder builder;

    @Override
    public void onClick(View card) {
        // Throws a NullPointerException if builder or firstListener is null.
        builder.firstListener.onCardClick();
    }
}

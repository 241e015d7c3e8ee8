package com.hihonor.uikit.hwcardview.widget;

import android.view.View;

/**
 * Forwards a click to the builder's first listener.
 *
 */
class SecondActionClickListener implements View.OnClickListener {

    HwCard.Builder builder;

    @Override
    public void onClick(View card) {
        // Calls firstListener, the same target as FirstActionClickListener.
        builder.firstListener.onCardClick();
    }
}

/*
 * Routes a click from one of three text views to a builder listener by comparing view identity:
 * firstView goes to thirdListener, secondView to fourthListener and thirdView to fifthListener. A
 * missing listener makes the click a no-op, and a view matching none of the three is logged as an
 * error.
 */
package com.hihonor.uikit.hwcardview.widget;

import android.view.View;
import android.widget.TextView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Forwards clicks on the three text views to the builder's listeners.
 *
 */
class TextViewClickListener implements View.OnClickListener {

    HwCard.Builder builder;

    TextView firstView;

    TextView secondView;

    TextView thirdView;

    @Override
    public void onClick(View view) {
        if (view == firstView) {
            if (builder.thirdListener == null) {
                return;
            }
            builder.thirdListener.onCardClick();
        } else if (view == secondView) {
            if (builder.fourthListener == null) {
                return;
            }
            builder.fourthListener.onCardClick();
        } else if (view == thirdView) {
            if (builder.fifthListener == null) {
                return;
            }
            builder.fifthListener.onCardClick();
        } else {
            HnLogger.error("HwCard", "invalid view");
        }
    }
}

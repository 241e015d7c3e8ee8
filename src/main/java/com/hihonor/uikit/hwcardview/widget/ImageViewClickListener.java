/*
 * Relays a card click to imageView through performClick so the image's own click handling runs;
 * does nothing while imageView is null.
 */
package com.hihonor.uikit.hwcardview.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Forwards a click to the image view.
 *
 */
class ImageViewClickListener implements View.OnClickListener {

    AppCompatImageView imageView;

    @Override
    public void onClick(View card) {
        ImageView target = this.imageView;
        if (target != null) {
            target.performClick();
        }
    }
}

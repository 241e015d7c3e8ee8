/*
 * Flips the card's expanded flag on each click, swaps the icon to the checked or unchecked
 * resource, and starts the matching expand or collapse animation.
 */
package com.hihonor.uikit.hwcardview.widget;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Toggles the card between expanded and collapsed.
 *
 */
class ToggleClickListener implements View.OnClickListener {

    int checkedIconRes;

    int uncheckedIconRes;

    AppCompatImageView iconView;

    HwCard card;

    @Override
    public void onClick(View v) {
        // Clicks during an animation are ignored, so the flag stays in step with the running
        // animation.
        if (card.animLayout.isAnimating()) {
            return;
        }
        card.expanded = !card.expanded;

        int resId = 0;
        if (card.expanded) {
            resId = checkedIconRes;
        } else {
            resId = uncheckedIconRes;
        }

        // An icon id of 0 leaves the current image unchanged.
        if (resId != 0) {
            iconView.setImageResource(resId);
        }

        if (card.expanded) {
            card.animLayout.expand();
        } else {
            card.animLayout.collapse();
        }
    }
}

package com.hihonor.uikit.hwcardview.widget;

import android.view.View;

/**
 * Holds the state of an expandable card.
 *
 */
public class HwCard {

    /**
     * The on card click listener interface.
     */
    public interface OnCardClickListener {
        /**
         * On card click.
         */
        void onCardClick();
    }

    /**
     * The template base class.
     */
    public abstract static class Template {
    }

    /**
     * Builder.
     */
    public static class Builder {
        /**
         * All five listeners are optional here. Some forwarding listeners call them without a null
         * check.
         */
        OnCardClickListener firstListener;
        OnCardClickListener secondListener;
        OnCardClickListener thirdListener;
        OnCardClickListener fourthListener;
        OnCardClickListener fifthListener;
    }

    /**
     * Toggled by ToggleClickListener before the animation starts, so it holds the target state,
     * not the current one.
     */
    boolean expanded;
    HnCardAnimLinearLayout animLayout;
    View   contentView;
}

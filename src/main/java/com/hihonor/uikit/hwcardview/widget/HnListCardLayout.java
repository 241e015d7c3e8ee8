package com.hihonor.uikit.hwcardview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcardview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 *
 * HnListCardLayout is used to show list card layout.
 * Two list card layouts are supported: contains multi items and single item.
 * Three appearance styles are supported
 * In the list card layout that contains multiple items,
 * there is a separate divider area for each item.
 *
 * <p>HnListCardLayout supports four layout styles
 * <ul>
 * <li>Single Card: Single item can be used.
 * <li>Multi-Card, Top: multiple items can be used,
 * optimized for the layout style of the first item of a card.
 * <li>Multi-Card, Middle: multiple items can be used, optimized for the layout style of the middle item of a card.
 * <li>Multi-Card, Bottom: multiple items can be used, optimized for the layout style of the last item of a card.
 * </ul>
 *
 * <p>HnListCardLayout supports three appearance styles
 * <ul>
 * <li>Normal: white background in the normal UI.
 * <li>Dark: black background in the dark UI.
 * <li>Translucent: translucent background.
 * </ul>
 */
public class HnListCardLayout extends LinearLayout {

    /**
     * Normal type: suggestion: Used with the default theme.
     */
    private static final int STYLE_NORMAL = 0;

    /**
     * Dark mode type: suggestion: Used with the dark theme.
     */
    private static final int STYLE_DARK = 1;

    /**
     * Translucent type: suggestion: Used with the translucent theme.
     */
    private static final int STYLE_TRANSLUCENT = 2;

    private static final String TAG = "HnListCardLayout";

    /**
     * Identifies a single card layout.
     */
    private static final int TYPE_MULTI_CARD = 0;

    /**
     * Top identifier of a type card layout consisting of multiple items.
     * Each item has a separate divider area.
     */
    private static final int TYPE_MULTI_CARD_TOP = 1;

    /**
     * Middle identifier of a type card layout consisting of multiple items.
     * Each item has a separate divider area.
     */
    private static final int TYPE_MULTI_CARD_MIDDLE = 2;

    /**
     * Bottom identifier of a type card layout consisting of multiple items.
     * Each item has a separate divider area.
     */
    private static final int TYPE_MULTI_CARD_BOTTOM = 3;

    private int dividerPaddingStart;

    private int dividerPaddingEnd;

    private int cardType;

    private int paddingTop;

    private int paddingBottom;

    private int singleCardMinHeight;

    private int styleType;

    private GradientDrawable mBackgroundDrawable;

    public HnListCardLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.hnListCardLayoutStyle);
    }

    public HnListCardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The two shorter constructors chain into this one, so every construction path requires API 23
     * (M).
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public HnListCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The context is wrapped before super() so that the view and its attributes resolve
        // against the card theme.
        super(wrapThemeContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);

        // Uses the wrapped context from super.getContext(), not the caller's context, so theme
        // defaults apply.
        readAttributes(super.getContext(), attrs, defStyleAttr);
    }

    /**
     * Picks the background from the card type and the current styleType. An unknown card type
     * falls back to the normal single background.
     */
    private int resolveBackgroundResource(int resType){
        switch (resType) {
            case TYPE_MULTI_CARD_TOP:
                switch (styleType){
                    case STYLE_DARK:
                        return  R.drawable.card_layout_top_background_dark;
                    case STYLE_TRANSLUCENT:
                        return  R.drawable.card_layout_top_background_translucent;
                    default:
                        return  R.drawable.card_layout_top_background;
                }
            case TYPE_MULTI_CARD_MIDDLE:
                switch (styleType){
                    case STYLE_DARK:
                        return  R.drawable.card_layout_middle_background_dark;
                    case STYLE_TRANSLUCENT:
                        return R.drawable.card_layout_middle_background_translucent;
                    default:
                        return R.drawable.card_layout_middle_background;
                }
            case TYPE_MULTI_CARD_BOTTOM:
                switch (styleType){
                    case STYLE_DARK:
                        return  R.drawable.card_layout_bottom_background_dark;
                    case STYLE_TRANSLUCENT:
                        return R.drawable.card_layout_bottom_background_translucent;
                    default:
                        return R.drawable.card_layout_bottom_background;
                }
            case TYPE_MULTI_CARD:
                switch (styleType){
                    case STYLE_DARK:
                        return  R.drawable.card_layout_single_background_dark;
                    case STYLE_TRANSLUCENT:
                        return R.drawable.card_layout_single_background_translucent;
                    default:
                        return R.drawable.card_layout_single_background;
                }
            default:
                return R.drawable.card_layout_single_background;
        }
    }

    private static Context wrapThemeContext(Context context, int defStyleAttr) {

        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnListCardLayout);
    }

    /**
     * Initializes the variables.
     * Reads the XML file contents through attrs and parses it.
     *
     * @param context the Context
     * @param attrs A collection of attributes
     * @param defStyleAttr An attribute in the current theme that contains a reference to a
     *     style resource that supplies default values for the view.Canbe 0 to not look for defaults.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        // Without attrs every field keeps its Java default: cardType 0, styleType 0, and both
        // paddings and min height 0. mBackgroundDrawable stays null, so setCardType() then always
        // returns early.
        if (attrs == null || getResources() == null) {

            HnLogger.error(TAG, "Attrs or resources is null");
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.HnListCardLayout, defStyleAttr, R.style.Theme_Magic_HnListCardLayout);

        // -1 marks an unset divider padding. The divider insets are changed only when both values
        // are at least 0.
        dividerPaddingStart = typedArray.getDimensionPixelSize(
            R.styleable.HnListCardLayout_hnDividerPaddingStart, -1);
        dividerPaddingEnd = typedArray.getDimensionPixelSize(
            R.styleable.HnListCardLayout_hnDividerPaddingEnd, -1);

        cardType = typedArray.getInt(R.styleable.HnListCardLayout_hnCardLayoutType, TYPE_MULTI_CARD);
        styleType = typedArray.getInt(R.styleable.HnListCardLayout_hnStyleType, STYLE_NORMAL);
        HnLogger.info(TAG, "mCardType = " + cardType + " mDividerPaddingStart = " + dividerPaddingStart
            + " mDividerPaddingEnd = " + dividerPaddingEnd);
        typedArray.recycle();

        // Only a LayerDrawable background is adjusted. mBackgroundDrawable is set only when the
        // card_background layer is a GradientDrawable.
        Drawable background = getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable)background;
            int index = layerDrawable.findIndexByLayerId(R.id.card_divider);
            // A negative index means the background has no card_divider layer.
            if (index >= 0 && dividerPaddingStart >= 0 && dividerPaddingEnd >= 0) {
                layerDrawable.setLayerInsetStart(index, dividerPaddingStart);
                layerDrawable.setLayerInsetEnd(index, dividerPaddingEnd);
            }

            Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.card_background);
            if (drawable instanceof GradientDrawable) {
                this.mBackgroundDrawable = (GradientDrawable)drawable;
            }
        }

        paddingTop = getResources().getDimensionPixelSize(R.dimen.magic_dimens_listcard_padding_top);
        paddingBottom = getResources().getDimensionPixelSize(R.dimen.magic_dimens_listcard_padding_bottom);
        singleCardMinHeight = getResources().getDimensionPixelSize(R.dimen.hnlistcardlayout_single_card_min_height);
    }

    /**
     * Returns the list card layout type.
     *
     * @return One of {@link #TYPE_MULTI_CARD} {@link #TYPE_MULTI_CARD_TOP} {@link #TYPE_MULTI_CARD_MIDDLE} and
     *     {@link #TYPE_MULTI_CARD_BOTTOM}
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * Sets the list card layout type.
     *
     * @param targetType One of {@link #TYPE_MULTI_CARD} {@link #TYPE_MULTI_CARD_TOP} {@link #TYPE_MULTI_CARD_MIDDLE}
     *     and {@link #TYPE_MULTI_CARD_BOTTOM}
     */
    public void setCardType(int targetType) {

        // The call is ignored when the type is unchanged, out of the range 0..3, or no
        // GradientDrawable background was found at construction.
        if (targetType == cardType || mBackgroundDrawable == null || targetType < TYPE_MULTI_CARD
            || targetType > TYPE_MULTI_CARD_BOTTOM) {
            HnLogger.warning(TAG, "Set card type meaningless. target type = " + targetType
                + " current type = " + cardType);
            return;
        }
        switch (targetType) {
            case TYPE_MULTI_CARD_TOP:
                // Only the outer edges of a card group get vertical padding: top for TOP, bottom
                // for BOTTOM, both for a single card.
                setPaddingRelative(getPaddingStart(), paddingTop, getPaddingEnd(), 0);
                // setBackgroundResource replaces the background, but mBackgroundDrawable still
                // refers to the original layer.
                setBackgroundResource(resolveBackgroundResource(targetType));
                setMinimumHeight(0);
                break;
            case TYPE_MULTI_CARD_MIDDLE:
                setPaddingRelative(getPaddingStart(), 0, getPaddingEnd(), 0);
                setBackgroundResource(resolveBackgroundResource(targetType));
                setMinimumHeight(0);
                break;
            case TYPE_MULTI_CARD_BOTTOM:
                setPaddingRelative(getPaddingStart(), 0, getPaddingEnd(), paddingBottom);
                setBackgroundResource(resolveBackgroundResource(targetType));
                setMinimumHeight(0);
                break;
            default: // TYPE_MULTI_CARD, the single card
                setPaddingRelative(getPaddingStart(), paddingTop, getPaddingEnd(), paddingBottom);
                setBackgroundResource(resolveBackgroundResource(targetType));
                // Only a single card enforces a minimum height. The other types reset it to 0.
                setMinimumHeight(singleCardMinHeight);
                break;
        }

        Drawable newBackground = getBackground();
        if (newBackground instanceof LayerDrawable && dividerPaddingStart >= 0 && dividerPaddingEnd >= 0) {
            LayerDrawable newLayerDrawable = (LayerDrawable) newBackground;
            int dividerIndex = newLayerDrawable.findIndexByLayerId(R.id.card_divider);
            if (dividerIndex >= 0) {
                newLayerDrawable.setLayerInsetStart(dividerIndex, dividerPaddingStart);
                newLayerDrawable.setLayerInsetEnd(dividerIndex, dividerPaddingEnd);
            }
        }

        cardType = targetType;
        invalidate();
    }
}

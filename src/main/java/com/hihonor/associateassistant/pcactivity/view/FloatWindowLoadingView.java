/*
 * A placeholder shown over the floating window until its picture arrives. It moves the loading
 * image below the free-form bar, starts the animation held in the image's background, and labels a
 * text view with a logo sized to 16 dp. The animation is stopped when the view is detached.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * 悬浮窗屏幕画面展示的时候，数据没有加载出来之前的加载图表类
 */

public class FloatWindowLoadingView extends RelativeLayout {
    private AnimationDrawable loadingDrawable;
    private HwImageView loadingImage;
    private HwTextView connectText;

    public FloatWindowLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.float_window_loading_layout, this);
        loadingImage = findViewById(R.id.loading_animate_img_view);
        MarginLayoutParams lp = (MarginLayoutParams) loadingImage.getLayoutParams();
        lp.topMargin = CommonUtils.getPcFreeFormBarHeight();
        loadingImage.setLayoutParams(lp);
        // The background of this image in the layout must be an AnimationDrawable, or the cast
        // throws during construction.
        loadingDrawable = (AnimationDrawable) loadingImage.getBackground();
        loadingDrawable.start();
        connectText = findViewById(R.id.honor_connect_str_text_view);
        connectText.setText(" 智慧互联服务");
        // setBounds is needed because setCompoundDrawables draws with the drawable's current
        // bounds rather than its intrinsic size.
        Drawable drawable = context.getDrawable(R.drawable.ic_honor_connect_logo);
        int length = dpToPx(context, 16.0f);
        drawable.setBounds(0, 0, length, length);
        connectText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Converts dp to whole pixels, rounding half up. For example, 16 dp at density 2.75 gives 16 ×
     * 2.75 + 0.5 = 44.5, which truncates to 44.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }
}

/*
 * A RelativeLayout layer that inflates a reminder layout into itself and looks up its layout,
 * image, text and string by name through CommonUtils.getPartResourceId. Callers can shrink the
 * content by a factor, resize the layer, and set its background from the top-left quarter of a
 * bitmap. Changing visibility also switches whether the root takes clicks.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;

/**
 * SecureLayerView
 */
public class AsynSecureLayerView extends RelativeLayout {
    private static final String TAG = "views." + AsynSecureLayerView.class.getSimpleName();

    private View rootView;
    private ImageView reminderImage;
    private TextView reminderText;
    private Context context;

    /**
     * AsynSecureLayerView
     *
     * @param context 上下文
     * @param attrs 布局属性
     */
    public AsynSecureLayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * AsynSecureLayerView
     *
     * @param context 上下文
     * @param attrs 布局属性
     * @param defStyleAttr 默认样式属性
     */
    public AsynSecureLayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * initView
     *
     * @param context 上下文
     */
    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        // With this as root, inflate returns this view, so rootView is the layer itself.
        rootView = inflater.inflate(CommonUtils.getPartResourceId("window_cast_mode_reminder_secure"),
                this);
        if (rootView != null) {
            reminderImage = rootView.findViewById(CommonUtils.getPartResourceId("reminder_img"));
            reminderText = rootView.findViewById(CommonUtils.getPartResourceId("reminder_text"));

            reminderImage.setImageResource(CommonUtils.getPartResourceId("ic_safe_window_cast_mode"));
            reminderText
                    .setText(CommonUtils.getPartResourceId("window_cast_mode_reminder_secure_string"));
        }
    }

    /**
     * scaleContent
     *
     * @param magnification 缩放倍数
     */
    public void scaleContent(float magnification) {
        if (rootView == null) {
            AaLog.error(TAG, "mRootView is null");
            return;
        }
        // Dividing shrinks relative to the current value, so calls compound: scale 1.0 with
        // magnification 2 becomes 0.5, and a second call gives 0.25. Text size behaves the same
        // way, for example 40px becomes 20px.
        reminderImage.setScaleX(reminderImage.getScaleX() / magnification);
        reminderImage.setScaleY(reminderImage.getScaleY() / magnification);

        reminderText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, reminderText.getTextSize() / magnification);
    }

    /**
     * resize
     *
     * @param width 宽度
     * @param height 高度
     */
    public void resize(int width, int height) {
        if (rootView == null) {
            AaLog.error(TAG, "mRootView is null");
            return;
        }
        // Requires layout params, which the view has once it is inflated into or added to a
        // parent.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
    }

    /**
     * setSecureLayerBackground
     *
     * @param source 背景源图，使用后回收
     */
    public void setSecureLayerBackground(Bitmap source) {
        if (rootView == null || source == null) {
            AaLog.error(TAG, "mRootView or bitmap is null");
            return;
        }
        // Integer halving keeps the top-left quarter: a 1080x2340 source gives a 540x1170 crop at
        // (0,0). A source under 2 pixels on either side gives a zero size, which createBitmap
        // rejects with IllegalArgumentException.
        Bitmap cropped = Bitmap.createBitmap(
                source,
                0,
                0,
                source.getWidth() / 2,
                source.getHeight() / 2
        );
        this.setBackground(new BitmapDrawable(context.getResources(), cropped));

        // The caller's source is recycled here, so it must not be drawn or reused after this call.
        source.recycle();
    }

    /**
     * 设置可见性，并同步rootView的点击状态
     *
     * @param visibility View 的可见属性VISIBLE / INVISIBLE / GONE
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Because rootView is this layer, a hidden layer no longer takes clicks and a visible
            // one blocks taps to views beneath.
            rootView.setClickable(true);
        } else {
            rootView.setClickable(false);
        }
    }
}

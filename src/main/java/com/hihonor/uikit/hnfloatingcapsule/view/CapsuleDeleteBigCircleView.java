/*
 * Shows a two-layer image and cross-fades between the layers: the lower layer is a background
 * drawable loaded from resources, and the upper layer is the drawable passed to setImageDrawable.
 * setImageDrawable builds or refills the single LayerDrawable held in layers, and it resets the
 * background to fully opaque and the image to fully transparent. The property from
 * getAlphaAnimProp reads and writes alphas through that same LayerDrawable, so it has an effect
 * only after setImageDrawable has run.
 */
package com.hihonor.uikit.hnfloatingcapsule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnfloatingwindow.R;

/**
 * 胶囊拖动时的大圆控件，内部使用layers背景，在背景图层和前景图层之间做透明度渐变
 *
 * @hide
 */
public class CapsuleDeleteBigCircleView extends ImageView {
    /**
     * emptyDrawable
     */
    private static final Drawable emptyDrawable = null;

    /**
     * 第一次调用setImageDrawable时创建的两层图层，0为背景，1为传入的图像
     */
    private LayerDrawable layers;

    /**
     * 透明度渐变动画属性
     */
    private AlphaAnimProperty alphaAnimProp;

    public CapsuleDeleteBigCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 获取名为alpha的透明度渐变动画属性，按需创建
     *
     * @return 渐变动画属性
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public IntProperty getAlphaAnimProp() {
        // Created on first use and cached, so every caller animates the same property object.
        if (alphaAnimProp == null) {
            alphaAnimProp = new AlphaAnimProperty();
        }
        return alphaAnimProp;
    }

    /**
     * 返回上层的图像图层
     *
     * @return 上层图像图层，未设置时为null
     */
    @Override
    public Drawable getDrawable() {
        // Returns the upper image layer rather than the composite LayerDrawable that ImageView
        // holds; before setImageDrawable has been called this is null.
        return (layers != null) ? layers.getDrawable(1) : emptyDrawable;
    }

    /**
     * 设置图像：下层为不透明的大圆背景，上层为传入的图像且初始全透明
     *
     * @param drawable 上层图像
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (layers == null) {
            // The array only gives the LayerDrawable two slots; both are replaced just below, and
            // later calls reuse this instance instead of building a new one.
            layers = new LayerDrawable(new Drawable[]{drawable, drawable});
        }
        Drawable bgDrawable = getResources().getDrawable(R.drawable.delete_big_background);
        bgDrawable.setAlpha(255);
        // Because both alphas are reset here, each call restarts any fade with only the background
        // visible.
        drawable.setAlpha(0);
        // 两层图像用于显示和隐藏之间的渐变
        layers.setDrawable(0, bgDrawable);
        layers.setDrawable(1, drawable);
        super.setImageDrawable(layers);
    }

    /**
     * 简单滑动大背景渐变控制
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    class AlphaAnimProperty extends IntProperty<CapsuleDeleteBigCircleView> {
        /**
         * 创建名为alpha的属性
         */
        AlphaAnimProperty() {
            super("alpha");
        }

        @Override
        public Integer get(CapsuleDeleteBigCircleView object) {
            // Reads the image layer's alpha, or 0 before any layers exist.
            return (layers != null) ? layers.getDrawable(1).getAlpha() : 0;
        }

        @Override
        public void setValue(CapsuleDeleteBigCircleView object, int value) {
            // Does nothing until setImageDrawable has created layers. Otherwise a value of 100
            // gives the background alpha 155 and the image alpha 100, and the object argument is
            // unused because the outer view's layers are changed.
            if (layers != null) {
                // 上下层图像的透明度互为相反的值
                layers.getDrawable(0).setAlpha(255 - value);
                layers.getDrawable(1).setAlpha(value);
                // Redraws the outer view so the new alphas appear.
                invalidate();
            }
        }
    }
}

/*
 * Draws a small circle as a LayerDrawable, with a fixed background resource at index 0 and the
 * caller's drawable at index 1. It fades between the two through an IntProperty named alpha. Each
 * setImageDrawable call reloads the background, makes it opaque, hides the caller's drawable, and
 * passes the composite to ImageView. Animating the property then raises one layer's alpha while
 * lowering the other's.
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
 * 胶囊拖动时的小圆控件，内部使用layers背景，在背景图层和前景图层之间做透明度渐变
 *
 * @hide
 */
public class CapsuleDeleteSmallCircleView extends ImageView {
    /**
     * emptyDrawable
     */
    private static final Drawable emptyDrawable = null;

    /**
     * 透明度渐变动画属性
     */
    private AlphaAnimProperty alphaAnimProp;

    /**
     * 第一次调用setImageDrawable时创建的两层图层，0为背景，1为传入的图像
     */
    private LayerDrawable layers;

    public CapsuleDeleteSmallCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no canvas there is nothing to draw into, so normal child dispatch is skipped.
        if (canvas == null) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 小圆背景属性渐变
     *
     * @return alphaAnimProp IntProperty
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public IntProperty getAlphaAnimProp() {
        // Lazily built once; repeated calls return the same instance, so animators share its
        // state.
        if (alphaAnimProp == null) {
            alphaAnimProp = new AlphaAnimProperty();
        }
        return alphaAnimProp;
    }

    /**
     * get the small circle background drawable
     *
     * @return smallCircleBackground Drawable
     */
    @Override
    public Drawable getDrawable() {
        // Hands out the caller's drawable from index 1 rather than the composite, or null while
        // layers has not been created.
        return (layers != null) ? layers.getDrawable(1) : emptyDrawable;
    }

    /**
     * set image drawable
     *
     * @param drawable source
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (layers == null) {
            // The drawable appears twice only so the LayerDrawable gets two slots; setDrawable
            // fills them with the right content immediately afterwards.
            layers = new LayerDrawable(new Drawable[]{drawable, drawable});
        }
        // A fresh background is fetched on every call, while layers itself is created only once.
        Drawable bgDrawable = getResources().getDrawable(R.drawable.delete_small_background);
        bgDrawable.setAlpha(255);
        // Starts the caller's drawable invisible so that only the background shows until the
        // property is animated.
        drawable.setAlpha(0);
        layers.setDrawable(0, bgDrawable);
        layers.setDrawable(1, drawable);
        super.setImageDrawable(layers);
    }

    /**
     * 小圆背景属性渐变类
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    class AlphaAnimProperty extends IntProperty<CapsuleDeleteSmallCircleView> {
        /**
         * function: 初始化
         */
        AlphaAnimProperty() {
            super("alpha");
        }

        @Override
        public Integer get(CapsuleDeleteSmallCircleView object) {
            // Reports the current alpha of index 1, or 0 if no image has been set.
            return (layers != null) ? layers.getDrawable(1).getAlpha() : 0;
        }

        @Override
        public void setValue(CapsuleDeleteSmallCircleView object, int value) {
            if (layers != null) {
                // Keeps the two alphas summing to 255; a value of 255, for example, hides the
                // background and shows the image fully.
                layers.getDrawable(0).setAlpha(255 - value);
                layers.getDrawable(1).setAlpha(value);
                invalidate();
            }
        }
    }
}

package com.hihonor.uikit.hwcommon.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.PointerIcon;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwcommon.drawable.HnHoveredDrawable;

import java.lang.reflect.Field;

/**
 * 悬停相关的能力封装类。
 *
 */
public class HnHoverUtil {
    /**
     * 获取厂商定制图形，不同版本手机相同效果。
     *
     * @param view 需要显示厂商定制图形的 View。
     * @param typeId initTypeId 对应厂商定制指针id。
     * @param animIcon initAnimIcon 厂商定制图片资源id。
     * @param animDuration initDuration 动画会播放一次，则动画播放完需要定制的时间。
     * @param width 厂商定制图形宽度；为0表示不自定义宽度。
     * @param height 厂商定制图形高度；为0表示不自定义高度。
     * @return 获取厂商定制的指定手势图像。
     */
    private static PointerIcon getVendorPointerIcon(@NonNull View view, String typeId,
        float index, int animIcon, int animDuration, int width, int height) {
        int  vendorType;

        // 1 动态获取api 中的field
        try {
            Field field = PointerIcon.class.getField(typeId);
            vendorType = (int) field.get(null);
        } catch (Exception ex) {
            // 2 获取失败 返回普通箭头
            return PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_ARROW);
        }

        // 3调用方式
        Class<?>[] argsTypes = new Class<?>[] { View.class, int.class, float.class, int.class, int.class,
            int.class, int.class};
        Object[] args = new Object[] { view, vendorType, index, animIcon, animDuration, width,
            height};
        Object animIconObject = HwReflectUtil.invokeMethod(null,  "getAnimateIcon",
            argsTypes, args, PointerIcon.class);

        // 4对象类型判断
        if (animIconObject instanceof PointerIcon) {
            return (PointerIcon) animIconObject;
        } else {
            return PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_ARROW);
        }
    }

    /**
     * 获取厂商定制图形，不同版本手机相同效果。
     *
     * @param view 需要显示厂商定制图形的View。
     * @param animIcon initAnimIcon 厂商定制图片资源id。
     * @param animDuration initDuration 动画会播放一次，则动画播放完需要定制的时间。
     * @param width 厂商定制图形宽度；为0表示不自定义宽度。
     * @param height 厂商定制图形高度；为0表示不自定义高度。
     * @return 厂商定制图形。
     */
    public static PointerIcon getVendorAnimationIcon(@NonNull View view, int animIcon,
                                                     int animDuration, int width, int height) {
        // Index 1.0f is passed as a fixed value for the vendor animation type.
        return getVendorPointerIcon(view,  "TYPE_VENDOR_ANIMATION", 1.0f, animIcon,
            animDuration, width, height);
    }

    /**
     * 获取当前夜间/日间模式下hover颜色。
     *
     * @param context 上下文。
     * @return 指定日夜间模式下的颜色。
     */
    public static int getHoverTintColor(Context context) {
        // An undefined night mode falls back to the night colour.
        final int uiModeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiModeType == Configuration.UI_MODE_NIGHT_YES) {
            return 0x0dffffff;
        } else if (uiModeType == Configuration.UI_MODE_NIGHT_NO) {
            return 0x07000000;
        } else {
            return 0x0dffffff;
        }
    }

    /**
     * 获取当前夜间/日间模式下 hover 描边颜色。
     *
     * @param context 上下文。
     * @return 指定日夜间模式下的颜色。
     */
    public static int getHoverOutlineColor(Context context) {
        // Unlike the tint colour, an undefined night mode uses the day outline colour here.
        final int uiModeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiModeType == Configuration.UI_MODE_NIGHT_YES) {
            return 0x26ffffff;
        } else {
            return 0x14000000;
        }
    }

    /**
     * 创建缺省hover背景， {@link #createHoverDrawable(Context, float, int, Rect, boolean)}。
     *
     * @param context 上下文。
     * @param radius 圆角半径。
     * @param shapeType 圆角样式。
     * @param cutout 边距。
     * @return 创建的 Hover Drawable 对应的 StateListDrawable。
     */
    public static StateListDrawable createDefaultHoverDrawable(Context context, float radius, int shapeType,
                                                               Rect cutout) {
        return createHoverDrawable(context, radius, shapeType, cutout, false);
    }

    /**
     * 创建 Hover 背景。
     *
     * @param context 上下文。
     * @param radius 圆角半径。
     * @param shapeType 圆角样式。
     * @param cutout 边距。
     * @param treatTvAsPhone 是否将TV按手机处理。
     * @return 创建的 Hover Drawable 对应的 StateListDrawable。
     */
    public static StateListDrawable createHoverDrawable(Context context, float radius,
                                                        int shapeType, Rect cutout, boolean treatTvAsPhone) {
        StateListDrawable selector = new StateListDrawable();

        HnHoveredDrawable hovered = new HnHoveredDrawable(context, radius, shapeType);
        hovered.setTreatTvAsPhone(treatTvAsPhone);
        hovered.setCutout(cutout);

        // Only the enabled-and-hovered state has a drawable; every other state draws nothing.
        selector.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_hovered }, hovered);

        selector.setEnterFadeDuration(100);
        selector.setExitFadeDuration(50);

        return selector;
    }

    /**
     * 判断系统是否开启光标动画。
     *
     * @param context 上下文。
     * @return 开启时返回 true。
     */
    public static boolean isCursorAnimationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Same missing-setting default as the listener: treated as enabled.
        return Settings.Global.getInt(context.getContentResolver(), "cursor_animation", 1) == 1;
    }
}

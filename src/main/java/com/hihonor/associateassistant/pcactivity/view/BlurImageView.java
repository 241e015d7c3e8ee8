/*
 * An image button that enables a background blur as soon as it is constructed. The blur style
 * matches the current day or night mode. On devices that report no blur support it only logs, and
 * it then behaves as a plain button.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;

/**
 * 需要部分背景模糊的图片
 *
 *    该类继承自HwImageButton，在此基础进行模糊处理
 *
 */

public class BlurImageView extends HwImageButton{
    private int blurStyle;
    private HnBlurSwitch blurSwitch;
    private static final String logTag = BlurImageView.class.getSimpleName();

    public BlurImageView(Context context) {
        super(context);
        setViewBlurEnable(true);
    }

    public BlurImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setViewBlurEnable(true);
    }

    /**
     * Each call that passes the support check builds a new HnBlurSwitch for this view, using the
     * configuration at call time. So calling again after a theme change picks the matching style.
     * Passing false still creates a switch before turning blur off.
     */
    public void setViewBlurEnable(boolean isBlurEnable) {
        // 设备不支持模糊，直接返回
        if (!HnBlurSwitch.isBlurSupported(getContext())) {
            AaLog.error(logTag, "setViewBlurEnable in, not support blur.");
            return;
        }
        int uiMode = getContext().getResources().getConfiguration().uiMode;
        // 获取配置信息
        Configuration configuration = getContext().getResources().getConfiguration();
        // 判断是否是夜间模式
        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            blurStyle = 107;
        } else {
            blurStyle = 103;
        }
        blurSwitch = new HnBlurSwitch(getContext(), this, blurStyle);
        blurSwitch.setBlurEnable(isBlurEnable);
    }


}

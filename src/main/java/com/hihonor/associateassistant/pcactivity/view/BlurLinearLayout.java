/*
 * A linear layout that enables a background blur as soon as it is inflated. The blur style follows
 * the night-mode bit of the current configuration. Without device blur support it only logs and
 * lays out its children unblurred.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;

/**
 * 需要部分背景模糊的线性布局
 *
 *    该类继承自LinearLayout，在此基础进行模糊处理
 *
 */

public class BlurLinearLayout extends LinearLayout {
    private int blurStyle;
    /**
     * Stays null when the device reports no blur support. Otherwise it is replaced on every
     * successful setViewBlurEnable call.
     */
    private HnBlurSwitch blurSwitch; // 全局模糊类
    private static final String logTag = BlurLinearLayout.class.getSimpleName();

    public BlurLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setViewBlurEnable(true);
    }

    /**
     * Rebuilds the blur switch on each call, so a later call reflects the current night mode.
     * Passing false creates a switch and then disables it.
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

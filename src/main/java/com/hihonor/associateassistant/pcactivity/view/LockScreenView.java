/*
 * Inflates lock_screen_layout into itself at construction and adds no behaviour, so everything it
 * shows comes from that layout.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;

/**
 * 主屏锁屏界面
 */

public class LockScreenView extends RelativeLayout {

    public LockScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.lock_screen_layout, this);
    }
}

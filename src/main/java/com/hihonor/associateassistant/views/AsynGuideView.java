/*
 * A LinearLayout that inflates the post-connection guide into itself at construction, with a
 * button that hides it. updateVisibility hides the whole view when given state 2; nothing here
 * makes it visible again.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

/**
 * guide view after successfully connecting
 */
public class AsynGuideView extends LinearLayout {
    private static final String TAG = "views." + AsynGuideView.class.getSimpleName();

    private View layout;
    private HwButton knownButton;

    /**
     * AsynGuideView
     *
     * @param context 上下文
     * @param attrs 布局属性
     */
    public AsynGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * AsynGuideView
     *
     * @param context 上下文
     * @param attrs 布局属性
     * @param defStyleAttr 默认样式属性
     */
    public AsynGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

        // Inflating with this as the root attaches the content and returns this view, so layout is
        // this view; the button and updateVisibility hide the same view.
        layout = inflater.inflate(R.layout.activity_asyn_success_guide, this);
        knownButton = layout.findViewById(R.id.exit_alert_known);
        knownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * updateVisibility
     *
     * @param state 状态，为2时隐藏
     */
    public void updateVisibility(int state) {
        // layout is null only when initView returned early.
        if (layout == null) {
            AaLog.error(TAG, "layout is null not need to refresh");
            return;
        }

        // Any state other than 2 leaves the visibility unchanged.
        if (state == 2) {
            this.setVisibility(View.GONE);
        }
    }
}

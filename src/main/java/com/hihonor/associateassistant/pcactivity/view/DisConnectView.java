/*
 * A notice shown when the tablet loses its computer connection. It inflates its layout, names the
 * computer from the SDK session when one is known, and starts a frame animation. Pressing its
 * button marks the notice as closed by the user in shared preferences, stops the animation, posts
 * event 1031 on the EventBus, reports the disconnect cause and hides the view.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * pad与电脑断开连接时给用户的提示视图
 */

public class DisConnectView extends RelativeLayout{
    private HwButton disconnectButton;
    private HwTextView contentText;
    private ImageView padAnimImage;

    public DisConnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisConnectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Clearing children first keeps the view holding a single copy of the inflated layout.
        removeAllViews();
        inflate(context, R.layout.pc_pad_disconnect, this);

        // 重置用户主动关闭标记
        SharedPreferencesUtils.setSharePreferenceFlag(getContext(), "closeByUser", false);

        disconnectButton = findViewById(R.id.button_disconnect);
        padAnimImage = findViewById(R.id.pad_anim_image);
        contentText = findViewById(R.id.disconnect_content);
        updateContent();

        if(disconnectButton != null){
            disconnectButton.setOnClickListener(v -> {
                onDisconnectClicked(v);
            });
        }

        // 添加动效图片
        padAnimImage.setImageResource(R.drawable.disconnect_anim);
        Drawable drawable = padAnimImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void onDisconnectClicked(View view) {
        dismissByUser();
        BigDataReportUtil.endPcPadDisconnectReport(PcPadDisconnectReportEntry.
                DisconnectCauseEnum.AA_EXIT_RECONNECT_DISCONNECT);
    }

    /**
     * The flag is written before event 1031 is posted, so any handler of that event that reads
     * closeByUser already sees true.
     */
    private void dismissByUser() {
        // 记录为用户主动关闭
        SharedPreferencesUtils.setSharePreferenceFlag(getContext(), "closeByUser", true);
        // 停止动效
        Drawable drawable = padAnimImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }

        EventBus.getInstance().post(1031);

        this.setVisibility(GONE);
    }

    private void updateContent() {
        // With no session name, the layout's own text is kept instead of the formatted string.
        String deviceName = OnehopSdkAdapter.getInstance().getWinSessionName();
        if (!TextUtils.isEmpty(deviceName)) {
            if (contentText != null) {
                contentText.setText(getContext().getResources().getString(R.string.pc_pad_disconnect_content,
                        deviceName));
            }
        }
    }
}

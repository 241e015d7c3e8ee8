/*
 * A panel shown when a connection fails, with the device name, a subtitle, a reason and an
 * acknowledge button. init must run first, because it inflates the layout, fills the view fields
 * and takes the size from ViewCommonUtil. createContentView then hands the layout to BaseView.
 * showConnectFailView fills the text and shows the panel.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * connect fail view
 *
 */
public class ConnectFailView extends BaseView {
    private final static String TAG = ConnectFailView.class.getSimpleName();
    private LinearLayout connectFailLayout;
    private View contentView;
    private HwTextView titleView;
    private HwTextView subtitleView;
    private HwTextView reasonView;
    private HwButton knownButton;

    public ConnectFailView(Context context) {
        this(context, null);
    }

    public ConnectFailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, and it passes 0 as the style resource.
     */
    public ConnectFailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflated with no parent. If the root is not a LinearLayout, every view field stays null. The
     * button acts only while attached: it hides the panel, then sends message 3.
     */
    private void initConnectFailLayout() {
        contentView = LayoutInflater.from(context).inflate(R.layout.phone_screen_connect_fail, null);
        if (!(contentView instanceof LinearLayout)) {
            AaLog.error(TAG, "initConnectFailLayout fail");
            return;
        }
        connectFailLayout = (LinearLayout) contentView;
        titleView = connectFailLayout.findViewById(R.id.connect_fail_title);
        subtitleView = connectFailLayout.findViewById(R.id.connect_fail_subtitle);
        reasonView = connectFailLayout.findViewById(R.id.connect_fail_reason);
        knownButton = connectFailLayout.findViewById(R.id.connect_fail_known);
        knownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectFailLayout.isAttachedToWindow()) {
                    hide();
                    sendMessage(3);
                }
            }
        });
    }

    /**
     * Guards against a failed inflate. Making the layout clickable with this as its listener keeps
     * taps on the panel from passing through.
     */
    @Override
    protected void initContentView() {
        if (connectFailLayout != null) {
            connectFailLayout.setClickable(true);
            connectFailLayout.setOnClickListener(this);
            connectFailLayout.setOnTouchListener(this);
        }
    }

    /**
     * Show connect fail view
     *
     * @param name connect fail device name
     * @param reason connect fail reason
     */
    public void showConnectFailView(String name, String reason) {
        AaLog.debug(TAG, "showConnectFailView");
        // With no name, the title is hidden and the subtitle grows to 16 sp to take its place.
        if (TextUtils.isEmpty(name)) {
            AaLog.debug(TAG, "deviceName is empty");
            titleView.setVisibility(View.GONE);
            subtitleView.setTextSize(16);
        } else {
            titleView.setText(name);
        }
        // An empty reason becomes the "unknown reason" string resource.
        if (TextUtils.isEmpty(reason)) {
            AaLog.debug(TAG, "failReason is empty");
            reason = context.getResources().getString(R.string.connect_fail_reason_unknown);
        }
        show();
        reasonView.setText(reason);
    }

    @Override
    public void init(ManagerMsgSender managerMsgSender) {
        super.init(managerMsgSender);
        initConnectFailLayout();
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
    }

    /**
     * Written through super because this class's own contentView field hides BaseView's.
     */
    @Override
    public void createContentView() {
        super.contentView = connectFailLayout;
    }
}

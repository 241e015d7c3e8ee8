/*
 * Shows the panel offered after the phone disconnects, with two choices. "Continue" hides the
 * panel, posts the start-prompt notification, sets Utils.isContinueConnect and sends message 3.
 * "Other" hides the panel and sends message 0. showDisconnectView shows the panel, keeps it
 * visible only when requested and no drag is in progress, and fills in the device name from
 * AaNotificationManager. init must run before showDisconnectView, because init creates the child
 * views it uses.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * disconnect view
 *
 */
public class DisconnectView extends BaseView {
    private static final String TAG = DisconnectView.class.getSimpleName();

    private LinearLayout rootLayout;

    private HwTextView disconnectTextView;

    private HwButton continueButton;

    private HwButton otherButton;

    private View rootView;

    public DisconnectView(Context context) {
        this(context, null);
    }

    /**
     * If the root is not a LinearLayout, the method returns before the buttons are found, so no
     * click handlers are attached.
     */
    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.phone_screen_disconnect, null);
        if (!(rootView instanceof LinearLayout)) {
            AaLog.error(TAG, "initDisconnectLayout fail");
            return;
        }
        rootLayout = (LinearLayout) rootView;
        disconnectTextView = rootLayout.findViewById(R.id.disconnect_your_phone);
        continueButton = rootLayout.findViewById(R.id.connect_continue);
        otherButton = rootLayout.findViewById(R.id.connect_other);
        continueButton.setOnClickListener(v -> {
            onContinueClick(v);
        });
        otherButton.setOnClickListener(v -> {
            onOtherClick(v);
        });
    }

    private void onContinueClick(View v) {
        // Ignores taps that arrive after the panel has left the window, so no notification or
        // message is sent for them.
        if (!rootLayout.isAttachedToWindow()) {
            return;
        }
        hide();
        // The notification is posted and the continue flag set before message 3 goes out, so both
        // are in place when the message is handled.
        AaNotificationManager.getInstance().notifyNotification(NotificationEnum.NOTIFICATION_FLOAT_WINDOW_START_PROMPT.getCode());
        Utils.isContinueConnect = true;
        sendMessage(3);
    }

    /**
     * Hides the panel and sends 0, the same message the connect view's cancel button sends.
     */
    private void onOtherClick(View v) {
        hide();
        sendMessage(0);
    }

    @Override
    protected void initContentView() {
        if (rootLayout != null) {
            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnTouchListener(this);
        }
    }

    public void showDisconnectView(boolean isShow) {
        show();
        final boolean isHaveFloatBall = StateManager.getInstance().isDragging();
        AaLog.info(TAG, "showDisconnectView isShow {}, isHaveFloatBall:{}", isShow, isHaveFloatBall);
        // The panel is visible only when isShow is true and StateManager reports no drag. For
        // example, isShow true during a drag gives GONE, so show() still runs but the panel stays
        // hidden.
        int disconnectVisibility =
                isShow && !StateManager.getInstance().isDragging() ? View.VISIBLE : View.GONE;
        rootLayout.setVisibility(disconnectVisibility);
        // The device name is filled in whichever visibility was chosen.
        disconnectTextView.setText(getResources().getString(R.string.disconnect_your_phone,
                AaNotificationManager.getInstance().getDeviceName()));
    }

    @Override
    public void init(ManagerMsgSender msgSender) {
        super.init(msgSender);
        initLayout();
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
    }

    @Override
    public void createContentView() {
        contentView = rootLayout;
    }

    /**
     * Calls the base class directly with defStyleAttr 0; the one-argument constructor arrives here
     * with null attributes.
     */
    public DisconnectView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}

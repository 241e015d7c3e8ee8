/*
 * Shows the disconnected screen, offering to reconnect to the same phone or pick another.
 * createView chooses the variant: on a non-tablet where isConnectedByMagicLink holds, the continue
 * button is hidden and gets no listener; otherwise it reconnects. onViewShown rebuilds the title
 * from AaNotificationManager's device name each time. refreshLayout takes an orientation value and
 * swaps the image and the bottom area's weight.
 */
package com.hihonor.associateassistant.views;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class DisconnectView extends BaseView {
    private static final String TAG = "views." + DisconnectView.class.getSimpleName();

    private HwTextView titleView;

    private HwButton   continueButton;

    private HwButton   otherButton;

    private RelativeLayout bottomLayout;

    private ImageView imageView;

    private void onContinueClick(View view) {
        // Taps after detachment are ignored; otherwise the start-prompt notification is raised,
        // the shared Utils.isContinueConnect flag is set to true, and message 3 is sent, in that
        // order.
        if (this.view.isAttachedToWindow()) {
            AaNotificationManager.getInstance()
                    .notifyNotification(
                            NotificationEnum.NOTIFICATION_APP_START_PROMPT.getCode());
            Utils.isContinueConnect = true;
            msgSender.sendEmptyMessage(3);
        }
    }

    private void onOtherClick(View view) {
        msgSender.sendEmptyMessage(0);
    }

    @Override
    public void onViewShown() {
        String message = view.getResources().
                getString(R.string.disconnect_your_phone,
                        AaNotificationManager.getInstance().getDeviceName());
        titleView.setText(message);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init DisconnectView");
        view = inflater.inflate(R.layout.phone_screen_disconnect_osd, null);
        titleView = view.findViewById(R.id.disconnect_your_phone);
        continueButton = view.findViewById(R.id.connect_continue);
        otherButton = view.findViewById(R.id.connect_other);
        bottomLayout = view.findViewById(R.id.view_disconnect_bottom);

        imageView = view.findViewById(R.id.image_disconnect);

        // Tablets always keep the continue button; only non-tablet devices for which
        // isConnectedByMagicLink is true lose it.
        if (!CommonUtils.isTabletDevice() && StateManager.getInstance().isConnectedByMagicLink()) {
            continueButton.setVisibility(View.INVISIBLE);

            View contentView = view.findViewById(R.id.connect_content);
            // The cast requires the content view's parent to be a LinearLayout; setMargins takes
            // pixels, so 16 and 200 are raw pixel values.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.setMargins(16, 0, 16, 200);
            contentView.setLayoutParams(layoutParams);
        } else {
            continueButton.setOnClickListener(this::onContinueClick);
        }
        otherButton.setOnClickListener(this::onOtherClick);

        // To block default tap down/up function
        view.setClickable(true);
    }

    public void refreshLayout(int orientation) {
        AaLog.info(TAG, "refreshLayout");
        float buttonHeight = 1.0f;
        int imageRes = R.drawable.connect_fail_new;
        // Landscape gives the bottom area weight 1.8 and the landscape image; any other value
        // keeps weight 1.0 and the default image.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buttonHeight = 1.8f;
            imageRes = R.drawable.connect_fail_landscape;
        }

        // Before createView the layout is still null and nothing changes; the height of 0 lets the
        // weight set the size within a vertical LinearLayout.
        if (bottomLayout != null) {
            bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, buttonHeight));

            imageView.setImageResource(imageRes);
        }
    }

}

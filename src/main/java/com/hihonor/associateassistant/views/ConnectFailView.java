/*
 * Shows a connection-failure screen with a device name, a failure reason and a dismiss button. The
 * two strings are fixed at construction and applied each time the screen is shown. createView must
 * run first, because onViewShown hands the stored values to showConnectFail, which writes into the
 * widgets that createView looked up. Tapping the button hides it and sends message 3 through the
 * inherited sender.
 */
package com.hihonor.associateassistant.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class ConnectFailView extends BaseView {
    private static final String TAG = "views." + ConnectFailView.class.getSimpleName();

    private HwTextView titleView;

    private HwTextView subtitleView;

    private HwTextView reasonView;

    private HwButton knownButton;

    private String deviceName = "";

    private String failReason = "";

    /**
     * Both values are kept until onViewShown; null is tolerated because showConnectFail tests them
     * with TextUtils.isEmpty.
     */
    public ConnectFailView(String deviceName, String failReason) {
        this.deviceName = deviceName;
        this.failReason = failReason;
    }

    @Override
    public void onViewShown() {
        showConnectFail(deviceName, failReason);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init ConnectFailView");
        view = inflater.inflate(R.layout.phone_screen_connect_fail_osd, null);
        titleView = view.findViewById(R.id.connect_fail_title);
        subtitleView = view.findViewById(R.id.connect_fail_subtitle);
        reasonView = view.findViewById(R.id.connect_fail_reason);
        knownButton = view.findViewById(R.id.connect_fail_known);
        knownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null) {
                    AaLog.error(TAG, "click view is null");
                    return;
                }
                // The click parameter shadows the view field and is the tapped button itself, so
                // only the button is hidden, not the whole screen.
                view.setVisibility(View.GONE);
                msgSender.sendEmptyMessage(3);
            }
        });

        // To block default tap down/up function
        view.setClickable(true);
    }

    public void showConnectFail(String deviceName, String failReason) {
        AaLog.debug(TAG, "showConnectFailView");
        // Without a name the title row is removed and the subtitle gets the fixed 20.8 size
        // instead.
        if (TextUtils.isEmpty(deviceName)) {
            AaLog.debug(TAG, "deviceName is empty");
            titleView.setVisibility(View.GONE);
            subtitleView.setTextSize(20.8F);
        } else {
            titleView.setText(deviceName);
        }
        // An empty or null reason falls back to the connect_fail_reason_unknown string, so the
        // reason line is never left blank.
        if (TextUtils.isEmpty(failReason)) {
            AaLog.debug(TAG, "failReason is empty");
            failReason =
                    view.getResources().getString(R.string.connect_fail_reason_unknown);
        }
        reasonView.setText(failReason);
    }
}

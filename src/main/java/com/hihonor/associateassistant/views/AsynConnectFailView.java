/*
 * A BaseView screen shown after a connection failure. createView inflates a landscape or portrait
 * layout, wires the continue and other buttons, and disables the navigation bar's left buttons.
 * onViewShown reads shared StateManager state to decide whether continue is usable and may send
 * message 0. Continue posts a notification and sends 21, while other sends 0. createView and
 * setMsgSender must run before onViewShown or any click.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.associateassistant.DragWindowManager;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.ConnectUtils;
import com.hihonor.associateassistant.view.NavigationBarView;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class AsynConnectFailView extends BaseView {
    private static final String TAG = "views." + AsynConnectFailView.class.getSimpleName();

    private Context context;
    private HwTextView connectStateText;
    private HwButton continueButton;
    private HwButton otherButton;

    /**
     * AsynConnectFailView
     *
     * @param context 上下文
     */
    public AsynConnectFailView(Context context) {
        this.context = context;
    }

    @Override
    public void onViewShown() {
        // Mirroring is cleared every time this screen is shown.
        StateManager.getInstance().setMirroring(false);
        SuperNotifyInfors superInfor = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
        if (superInfor != null) {
            // The projection result, carrying the StateManager version, is sent only when the
            // notify info exists and its linkType is 1.
            if (1 == superInfor.linkType) {
                ConnectUtils.sendProjectionResult(context, StateManager.getInstance().getVersion());
            }
        }
        AaLog.info(TAG, "onViewShowed failState : " + StateManager.getInstance().getVersion());
        int failState = StateManager.getInstance().getVersion();
        // Only for codes 101 and 104 does popup permission decide the button in this block; every
        // other code makes it visible and clickable.
        if (failState == 101
                || failState == 104) {
            // 继续按钮隐藏并且不可点击
            if (!StateManager.getInstance().isAllowPopup()) {
                continueButton.setVisibility(View.INVISIBLE);
                continueButton.setClickable(false);
                msgSender.sendEmptyMessage(0);
            } else {
                // 继续按钮显示并且可以点击
                continueButton.setVisibility(View.VISIBLE);
                continueButton.setClickable(true);
            }
        } else {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setClickable(true);
        }
        // Applied after the code check. For example, with code 200 and popups disallowed, the
        // button is first shown and then hidden again here, so the final state follows popup
        // permission. For 101 or 104 with popups disallowed, message 0 is sent by both blocks.
        if (!StateManager.getInstance().isAllowPopup()) {
            continueButton.setVisibility(View.INVISIBLE);
            continueButton.setClickable(false);
            // The status text is replaced with a message formatted with the connected device name.
            connectStateText.setText(
                    view.getResources()
                            .getString(
                                    R.string.disconnect_your_phone,
                                    AaNotificationManager.getInstance().getDeviceName())
            );
            msgSender.sendEmptyMessage(0);
        }
    }

    private void onContinueClick(View view) {
        // Ignored once the view is detached, so a late click posts nothing.
        if (this.view.isAttachedToWindow()) {
            AaNotificationManager.getInstance()
                    .notifyNotification(
                            NotificationEnum.NOTIFICATION_APP_START_PROMPT.getCode());
            msgSender.sendEmptyMessage(21);
        }
    }

    private void onOtherClick(View view) {
        msgSender.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {}

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        // A null inflater leaves view unset, so getView returns null.
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }

        // The landscape layout is chosen only when the launch came from the drag window and the
        // peer reports landscape; otherwise the portrait layout is used.
        if (DragWindowManager.getInstance().isLaunchFromDragWindow()
                && (DragWindowManager.getInstance().getPeerOrientation()
                        == Configuration.ORIENTATION_LANDSCAPE)) {
            view = inflater.inflate(R.layout.activity_asyn_connect_fail_landscape, null);
            AaLog.info(TAG, "init: inflater landscape layout");
        } else {
            view = inflater.inflate(R.layout.activity_asyn_connect_fail, null);
            AaLog.info(TAG, "init: inflater portrait layout");
        }

        connectStateText = view.findViewById(R.id.connect_state);
        continueButton = view.findViewById(R.id.connect_continue);
        otherButton = view.findViewById(R.id.connect_other);
        continueButton.setOnClickListener(view1 -> onContinueClick(view1));
        otherButton.setOnClickListener(view2 -> onOtherClick(view2));
        // A clickable root consumes taps that land outside the buttons.
        view.setClickable(true);

        final NavigationBarView navigationBarView = view.findViewById(R.id.navigation_bar_view);
        HwImageButton leftPort = navigationBarView.findViewById(R.id.leftButton);
        HwImageButton leftLandscape = navigationBarView.findViewById(R.id.leftButtonLand);
        // Both the portrait and landscape left buttons are disabled and greyed, so the layout must
        // contain both IDs inside navigation_bar_view.
        leftPort.setEnabled(false);
        leftLandscape.setEnabled(false);
        leftPort.setImageResource(R.drawable.ic_nation_grey);
        leftLandscape.setImageResource(R.drawable.ic_nation_grey);
    }
}

/*
 * Shows a screen asking whether to switch the Wi-Fi mode and continue, with a cancel button that
 * counts down and quits by itself. showReason stores the reason code, shows the details and starts
 * a one-second tick on a CountTimeHandler; each tick queues a message that updates the cancel
 * label and decrements countdown. Cancel and timeout both notify the close-range listener service
 * and send message 0. Continue stops the countdown and then goes back with message 13, quits, or
 * sets the Wi-Fi mode and sends message 14 with the reason.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.devices.WifiManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class HiplayContinueView extends BaseView {
    private static final String TAG = "views." + HiplayContinueView.class.getSimpleName();

    private Context context;

    private HwButton cancelButton;

    private HwButton continueButton;

    private HwTextView reasonDetails;

    private Handler timerHandler;

    private Runnable countRunnable;

    /**
     * Seconds left on the cancel button; createView resets it to 15 and uses up the first value
     * for the initial label.
     */
    private int countdown = 15;

    private String reason;

    private void goBackToConnect() {
        AaLog.info(TAG, "backToConnectView");
        msgSender.sendEmptyMessage(13);
    }

    /**
     * Clears the reason and stops the tick before sending message 0, so no further tick runs
     * afterwards.
     */
    private void quitAndReset() {
        reason = null;
        timerHandler.removeCallbacks(countRunnable);
        msgSender.sendEmptyMessage(0);
    }

    private void onCancelClick(View view) {
        if (this.view.isAttachedToWindow()) {
            notifyOneHop(1);
            quitAndReset();
        }
    }

    private void onContinueClick(View view) {
        AaLog.info(TAG, "click to turn off wifi and go on hiplay");
        if (this.view.isAttachedToWindow()) {
            timerHandler.removeCallbacks(countRunnable);
            // The countdown was stopped before any check, so every path below, including a false
            // setWifiMode result that sends nothing, leaves the screen without the auto-quit.
            if (!CommonUtils.isDualBandSwitchAllowed(context)) {
                goBackToConnect();
                return;
            }
            if (ContextCompat.checkSelfPermission(context,
                    "com.hihonor.permission.ASSOCIATE_ASSISTANT_SET_WIFI_MODE")
                    == PackageManager.PERMISSION_DENIED) {
                AaLog.warn(TAG, "SET_WIFI_PERMISSION not granted");
                quitAndReset();
                return;
            }
            if (WifiManager.getInstance().setWifiMode(1002)) {
                AaLog.info(TAG, "disconnect 2.4G wifi and start hiplay connecting");
                msgSender.sendMessage(14, reason);
            }
        }
    }

    /**
     * Starts the close-range listener service with the cancel-connect action; quit is 1 for a user
     * cancel and 0 for the timeout. Nothing is sent before createView has set the context.
     */
    private void notifyOneHop(int quit) {
        AaLog.debug(TAG, "aa quit and tell onehop");

        if (context != null) {
            // tell the pc assistant service that the connection was cancelled
            Intent intent = new Intent("com.hihonor.associateassistant.ACTION_CANCEL_CONNECT");
            intent.setClassName("com.hihonor.pcassistant",
                    "com.hihonor.pcassistant.service.CloseRangeListenerService");
            intent.putExtra("quit", quit);
            context.startService(intent);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClick);
        continueButton.setOnClickListener(this::onContinueClick);
    }

    private void startCountdown() {
        // by default, refresh every 1 second
        countRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = timerHandler.obtainMessage();
                msg.what = 0;
                timerHandler.sendMessage(msg);
                // The next tick is posted before the check so removeCallbacks(this) can cancel it.
                // The queued message is handled after this run, so the check sees the value before
                // this tick's decrement: starting from 14, the fifteenth tick, 15 seconds after
                // showReason, sees 0 and quits, and its message still shows 0.
                timerHandler.postDelayed(this, 1000);
                if (countdown <= 0) {
                    timerHandler.removeCallbacks(this);
                    notifyOneHop(0);
                    quitAndReset();
                }
            }
        };
        // execute first runnable later 1 seconds
        timerHandler.postDelayed(countRunnable, 1000);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init HiplayContinueView");
        view = inflater.inflate(R.layout.phone_screen_hiplay_connect_osd, null);
        context = view.getContext();
        cancelButton = view.findViewById(R.id.hiplay_cancel);
        countdown = 15;
        // The label first shows 15 and countdown becomes 14, which the first tick then displays.
        String content = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                context.getResources().getString(R.string.hiplay_cancel_known_new),
                Integer.valueOf(countdown--));
        cancelButton.setText(content);
        continueButton = view.findViewById(R.id.hiplay_continue_connect);
        reasonDetails = view.findViewById(R.id.hiplay_24g_reason_details);
        bindListeners();
        // To block default tap down/up function
        view.setClickable(true);
        // The handler is created last and is what startCountdown posts to, so showReason must not
        // run before createView.
        timerHandler = new CountTimeHandler(this);
    }

    @Override
    public void onDestroy() {
        // Passing null removes everything, dropping both the pending tick and any queued label
        // updates.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    public void showReason(String infoCode) {
        reason = infoCode;
        reasonDetails.setVisibility(View.VISIBLE);

        AaMagicCommonUtil.setSwitchableText(reasonDetails,
                context.getString(R.string.hiplay_2_4g_reason_details_update),
                context.getString(R.string.hiplay_2_4g_reason_details));

        startCountdown();
    }

    private static class CountTimeHandler extends Handler {
        /**
         * Only a weak reference is kept, so queued messages do not keep the view reachable; a
         * cleared reference turns the message into a no-op.
         */
        private final WeakReference<HiplayContinueView> viewRef;

        private CountTimeHandler(HiplayContinueView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HiplayContinueView ongoingView = viewRef.get();
            if (msg.what == 0 && ongoingView != null) {
                String content = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                        ongoingView.context.getResources().getString(R.string.hiplay_cancel_known_new),
                        Integer.valueOf(ongoingView.countdown));
                ongoingView.cancelButton.setText(content);
                ongoingView.countdown--;
            }
        }
    }
}

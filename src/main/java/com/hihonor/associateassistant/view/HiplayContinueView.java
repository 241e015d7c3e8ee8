/*
 * Shows a full-window prompt after a failed connection, with a cancel button whose label counts
 * down once per second from 15. The continue button switches the Wi-Fi mode and, on success, sends
 * a message carrying the stored device serial. The cancel button and the countdown reaching zero
 * both notify an outside service and reset the connection. The countdown is a self-reposting
 * Runnable on countHandler, and each tick queues a message that updates the label and decrements
 * the shared counter. init must run before showHiplayFailure, since it inflates the layout and
 * creates countHandler.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.devices.WifiManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Continue connecting Hiplay from 2.4G Wifi
 */
public class HiplayContinueView extends BaseView {
    
    private static final String TAG = HiplayContinueView.class.getSimpleName();

    /**
     * The countdown is static, so it is shared by all instances. It is reset when a view is
     * initialised and each time the failure is shown.
     */
    private static int countdown = 15;

    /**
     * Holds the view weakly so queued messages do not keep it alive. For code 0 it writes the
     * current count into the cancel label and then decrements the count, even when the view is
     * gone.
     */
    private static class CountTimeHandler extends Handler {
        private final WeakReference<HiplayContinueView> viewRef;

        private CountTimeHandler(HiplayContinueView hiplayContinueView) {
            this.viewRef = new WeakReference<>(hiplayContinueView);
        }

        @Override
        public void handleMessage(Message msg) {
            HiplayContinueView hiPlayContinueView = viewRef.get();
            if (msg.what == 0) {
                if (hiPlayContinueView != null) {
                    String locale = String.format(Locale.getDefault(Locale.Category.DISPLAY), hiPlayContinueView
                            .getContext()
                            .getResources()
                            .getString(R.string.hiplay_cancel_known_new), countdown);
                    hiPlayContinueView.cancelButton.setText(locale);
                }
                countdown--;
            }
        }
    }
    private RelativeLayout connectLayout;

    private View connectView;

    private HwButton continueButton;

    private HwButton cancelButton;

    private HwTextView reasonText;
    private String targetDevice;

    private Handler countHandler;

    private Runnable countRunnable;

    public HiplayContinueView(Context context) {
        this(context, null);
    }

    public HiplayContinueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiplayContinueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    private void backToConnectView() {
        AaLog.info(TAG, "backToConnectView");
        hide();
        sendMessage(13);
    }

    /**
     * The countdown is stopped here so no later tick fires after the prompt is hidden.
     */
    private void resetConnection() {
        targetDevice = null;
        hide();
        countHandler.removeCallbacks(countRunnable);
        sendMessage(0);
    }

    private void initConnectFailLayout() {
        View view = LayoutInflater.from(context).inflate(R.layout.phone_screen_hiplay_connect, null);
        connectView = view;

        if (!(view instanceof RelativeLayout)) {
            AaLog.error(TAG, "initConnectFailLayout fail");
            return;
        }

        connectLayout = (RelativeLayout) view;

        cancelButton = connectLayout.findViewById(R.id.hiplay_cancel);
        // The post-decrement shows 15 on the label and leaves 14 for the first handler tick.
        countdown = 15;
        String locale = String.format(Locale.getDefault(Locale.Category.DISPLAY), getResources()
                .getString(R.string.hiplay_cancel_known_new), countdown--);
        cancelButton.setText(locale);

        continueButton = connectLayout.findViewById(R.id.hiplay_continue_connect);
        reasonText = connectLayout.findViewById(R.id.hiplay_24g_reason_details);

        bindClickListeners();
    }

    private void onCancelClicked(View view) {
        if (connectLayout.isAttachedToWindow()) {
            notifyOneHopQuit(1);
            resetConnection();
        }
    }

    /**
     * Acts only while the prompt is attached. The countdown stops before any check, so every
     * branch below ends it. When setWifiMode returns false, the prompt stays shown with no
     * countdown running.
     */
    private void onContinueClicked(View view) {
        AaLog.info(TAG, "click to turn off wifi and go on hiplay");
        if (connectLayout.isAttachedToWindow()) {
            countHandler.removeCallbacks(countRunnable);
            if (!CommonUtils.isDualBandSwitchAllowed(context)) {
                backToConnectView();
                return;
            }
            // A denied permission resets the connection instead of changing the Wi-Fi mode.
            if (ContextCompat.checkSelfPermission(
                    context,
                        "com.hihonor.permission.ASSOCIATE_ASSISTANT_SET_WIFI_MODE") == PackageManager.PERMISSION_DENIED) {
                AaLog.warn(TAG, "SET_WIFI_PERMISSION not granted");
                resetConnection();
                return;
            }
            boolean result = WifiManager.getInstance().setWifiMode(1002);
            if (result) {
                AaLog.info(TAG, "disconnect 2.4G wifi and start hiplay connecting");
                hide();
                sendMessageWithData(14, targetDevice);
            }
        }
    }

    /**
     * Starts a service in another package by explicit class name, with the quit extra set to 1 for
     * a cancel click and 0 for a timeout. Nothing is sent when context is null.
     */
    private void notifyOneHopQuit(int value) {
        AaLog.debug(TAG, "aa quit and tell onehop");
        if (context != null) {
            Intent intent = new Intent("com.hihonor.associateassistant.ACTION_CANCEL_CONNECT");
            intent.setClassName("com.hihonor.pcassistant", "com.hihonor.pcassistant.service.CloseRangeListenerService");
            intent.putExtra("quit", value);
            context.startService(intent);
        }
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        continueButton.setOnClickListener(view -> onContinueClicked(view));
    }

    private void startCountdown() {
        // Each tick queues the label message, reposts itself one second later, then checks the
        // count. Because the repost comes before the check, removeCallbacks at zero cancels that
        // next tick. After showHiplayFailure the label steps from 14 down to 1 over fourteen
        // ticks; on the fifteenth tick the count is 0, so the prompt quits and resets.
        countRunnable = new Runnable() {
            @Override
            public void run() {
                Message message = countHandler.obtainMessage();
                message.what = 0;
                countHandler.sendMessage(message);

                countHandler.postDelayed(this, 1000);

                if (countdown <= 0) {
                    countHandler.removeCallbacks(this);
                    notifyOneHopQuit(0);
                    resetConnection();
                }
            }
        };
        countHandler.postDelayed(countRunnable, 1000);
    }

    /**
     * When inflation failed, connectLayout is null and no listeners are set.
     */
    @Override
    protected void initContentView() {
        if (connectLayout != null) {
            connectLayout.setClickable(true);
            connectLayout.setOnClickListener(this);
            connectLayout.setOnTouchListener(this);
        }
    }

    /**
     * Stores the serial for the continue path, then resets the shared count to 15 and shows it
     * before displaying the view and starting the countdown.
     */
    public void showHiplayFailure(String serialNum) {
        targetDevice = serialNum;
        reasonText.setVisibility(View.VISIBLE);
        String content = context.getString(R.string.hiplay_2_4g_reason_details_update);
        String content2 = context.getString(R.string.hiplay_2_4g_reason_details);
        AaMagicCommonUtil.setSwitchableText(reasonText, content, content2);
        countdown = 15;
        cancelButton.setText(String.format(Locale.getDefault(Locale.Category.DISPLAY), getResources()
                .getString(R.string.hiplay_cancel_known_new), countdown--));
        show();
        startCountdown();
    }

    @Override
    public void init(ManagerMsgSender uiMessageSender) {
        super.init(uiMessageSender);
        initConnectFailLayout();
        // The window size comes from the available height and phone window width reported by
        // ViewCommonUtil.
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
        // The no-argument Handler binds to the looper of the thread running init, so the ticks and
        // label updates run on that thread.
        countHandler = new CountTimeHandler(this);
    }

    @Override
    public void createContentView() {
        contentView = connectLayout;
    }
}

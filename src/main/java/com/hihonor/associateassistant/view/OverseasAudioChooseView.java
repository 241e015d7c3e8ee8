/*
 * Shows a prompt asking whether audio should play on the pad or the phone, with a five-second
 * countdown on the pad button. initView fills the tip texts and buttons and starts the countdown.
 * A runnable on the ManagerMsgSender's handler then ticks once a second and asks CountTimeHandler
 * to redraw the remaining seconds. Either button, or the countdown running out, sends
 * MESSAGE_OVERSEAS_AUDIO_CHOOSE with false and stops the ticks; only the phone button also sends
 * the "PHONE" common message.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Play Audio by Phone or Pad  popWindow
 *
 */
public class OverseasAudioChooseView extends RelativeLayout {
    private static final String logTag = OverseasAudioChooseView.class.getSimpleName();
    private ManagerMsgSender msgSender;
    private HwButton switchPadButton;
    private HwButton switchPhoneButton;
    /**
     * Static, so every instance shares it; the runnable reads it and CountTimeHandler decrements
     * it after each redraw.
     */
    private static int countdown;
    private Handler countTimeHandler;
    private HwTextView tipText1;
    private HwTextView tipText2;
    private Context context;
    private Runnable countDownRunnable;

    /**
     * view initializer
     *
     * @param context Context
     * @param msgSender ManagerMsgSender
     */
    public OverseasAudioChooseView(Context context, ManagerMsgSender msgSender) {
        super(context);
        this.msgSender = msgSender;
        // Built with the no-argument Handler constructor, so it uses the looper of the thread that
        // creates this view.
        this.countTimeHandler = new CountTimeHandler(this);
        this.context = context;
    }

    private void startCountDown() {
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = countTimeHandler.obtainMessage();
                msg.what = 0;
                countTimeHandler.sendMessage(msg);
                // The next tick is posted before the zero check, so the removeCallbacks below is
                // what cancels that pending repeat when the countdown ends.
                msgSender.getHandler().postDelayed(this, 1000L);
                // Example, when both handlers share a looper so each redraw runs after run
                // returns: initView leaves countdown at 4, the ticks display 4, 3, 2, 1 and 0 a
                // second apart, and the fifth tick finds countdown at 0, stops the loop and closes
                // the prompt.
                if (countdown <= 0) {
                    msgSender.getHandler().removeCallbacks(this);
                    msgSender.sendMessage(UiMessage.MESSAGE_OVERSEAS_AUDIO_CHOOSE.getMessageType(), false);
                }
            }
        };
        msgSender.getHandler().postDelayed(countDownRunnable, 1000L);
    }

    /**
     * view initializer
     *
     * @param overseasAudioChooseView View
     */
    protected void initView(View overseasAudioChooseView) {
        // Expects the inflated root of the prompt layout; anything else is logged and the buttons
        // stay unbound.
        if (!(overseasAudioChooseView instanceof RelativeLayout)) {
            AaLog.error(logTag, "OverseasCallChooseView init failed");
            return;
        }
        switchPadButton = overseasAudioChooseView.findViewById(R.id.overseas_switch_to_pad);
        switchPhoneButton = overseasAudioChooseView.findViewById(R.id.overseas_switch_to_phone);
        tipText1 = overseasAudioChooseView.findViewById(R.id.audio_choose_tip1);
        tipText2 = overseasAudioChooseView.findViewById(R.id.audio_choose_tip2);
        String phone = getResources().getString(R.string.device_phone);
        String pad = getResources().getString(R.string.device_pad);

        // With the display on or in free-form mode, the pad is named first in the first tip and is
        // the device in the second; otherwise phone and pad swap places.
        boolean displayOn = Environment.isDisplayOn()
            || PhoneStateManager.getInstance().isFreeForm();

        tipText1.setText(String.format(Locale.getDefault(Locale.Category.DISPLAY),
            getResources().getString(R.string.overseas_audio_choose_tips1),
            displayOn ? pad : phone,
            displayOn ? phone : pad));
        tipText2.setText(String.format(Locale.getDefault(Locale.Category.DISPLAY),
            getResources().getString(R.string.overseas_audio_choose_tips2),
            displayOn ? pad : phone));
        // Both buttons close the prompt the same way and remove countDownRunnable so no further
        // ticks fire.
        switchPadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AaLog.info(logTag, "onClick switchPad");
                msgSender.sendMessage(UiMessage.MESSAGE_OVERSEAS_AUDIO_CHOOSE.getMessageType(), false);
                msgSender.getHandler().removeCallbacks(countDownRunnable);
            }
        });
        // The label starts at 5 while countdown is then left at 4, so the first tick shows one
        // second less.
        switchPadButton.setText(String.format(Locale.ENGLISH,
            getResources().getString(R.string.overseas_audio_choose_button_no), 5));
        switchPhoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AaLog.info(logTag, "onClick switchPhone");
                OnehopSdkAdapter.getInstance().sendCommonMessage("PHONE", "");
                msgSender.sendMessage(UiMessage.MESSAGE_OVERSEAS_AUDIO_CHOOSE.getMessageType(), false);
                msgSender.getHandler().removeCallbacks(countDownRunnable);
            }
        });
        countdown = 5;
        countdown--;
        startCountDown();
    }

    /**
     * Refresh the count-down view
     *
     */
    private static class CountTimeHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the view reachable; once it is gone the text
         * update is skipped, but countdown still decrements.
         */
        private final WeakReference<OverseasAudioChooseView> viewRef;

        private CountTimeHandler(OverseasAudioChooseView overseasCallChooseView) {
            viewRef = new WeakReference<OverseasAudioChooseView>(overseasCallChooseView);
        }

        @Override
        public void handleMessage(Message msg) {
            OverseasAudioChooseView overseasCallChooseView = viewRef.get();
            // Only what 0 is handled, and that is what every tick sends.
            if (msg.what == 0) {
                if (overseasCallChooseView != null) {
                    String text = String.format(Locale.ENGLISH,
                        overseasCallChooseView.context.getResources().getString(
                            R.string.overseas_audio_choose_button_no), countdown);
                    overseasCallChooseView.switchPadButton.setText(text);
                }
                countdown--;
            }
        }
    }
}

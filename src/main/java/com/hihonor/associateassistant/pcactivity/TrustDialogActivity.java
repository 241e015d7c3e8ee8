/*
 * Activity that asks the user whether to trust a connection and reports the answer as event 1047
 * with the string "trust", "confirm" or "cancel", then finishes. A Handler runs a one-second tick
 * that counts down from 15 and updates the deny button text; when it reaches zero it posts
 * "cancel" as if the user had declined. Back also cancels, and an outside tap does nothing. A
 * non-empty "title" intent extra replaces the layout's title.
 */
package com.hihonor.associateassistant.pcactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class TrustDialogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = TrustDialogActivity.class.getSimpleName();

    private HwTextView titleView;
    private HwButton  trustAlwaysButton;
    private HwButton  trustOnceButton;
    private HwButton  noTrustButton;

    // countdown
    private Handler handler;
    /**
     * Seconds left before automatic cancel; set to 15 in initViews and decremented by
     * updateCountdownText.
     */
    private int     countdown;

    /**
     * Reschedules itself every second while countdown is positive: from 15, fifteen ticks show 15
     * down to 1, and the next tick, about 15 s after the start, cancels.
     */
    private class TimeTickRunnable implements Runnable {

        @Override
        public void run() {
            // onDestroy sets handler to null, so a tick that still runs afterwards returns without
            // rescheduling or posting.
            if (handler == null) {
                AaLog.error(TAG, "mTimeTickHandler is null");
                return;
            }

            AaLog.debug(TAG, "mTickCount --- " + countdown);
            if (countdown > 0) {
                updateCountdownText(countdown);
                handler.postDelayed(this, 1000);
            } else {
                AaLog.debug(TAG, "wait time 15s out");
                handler.removeCallbacksAndMessages(this);
                EventBus.getInstance().post(1047, "cancel");
                ActivityUtils.finishActivity(TrustDialogActivity.this);
            }
        }
    }

    private void updateCountdownText(int countDownTime) {
        AaLog.debug(TAG, "dynamicTicker");
        String no_trust = getResources().getString(R.string.hiplay_cancel_known_new, countDownTime);
        noTrustButton.setText(no_trust);
        // Decrementing here ties the count to ticks, one per displayed value.
        countdown--;
    }

    private void initViews() {
        titleView = findViewById(R.id.trust_dialog_title);
        trustAlwaysButton = findViewById(R.id.trust_dialog_button_trust_always);
        trustOnceButton = findViewById(R.id.trust_dialog_button_trust_once);
        noTrustButton = findViewById(R.id.trust_dialog_button_no_trust);

        if (handler == null) {
            handler = new Handler();
        }
        // The posted tick runs only after onCreate returns on the main thread, so it sees the
        // countdown of 15 assigned just below.
        handler.post(new TimeTickRunnable());
        countdown = 15;
        // The first label uses a different string resource than the per-tick label.
        String no_trust = getResources().getString(R.string.connection_confirm_deny_new, countdown);
        noTrustButton.setText(no_trust);

        trustAlwaysButton.setOnClickListener(this);
        trustOnceButton.setOnClickListener(this);
        noTrustButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            AaLog.error(TAG, "view is null onClick");
            return;
        }

        int viewID = view.getId();
        switch (viewID) {
            // continued connect
            case R.id.trust_dialog_button_trust_always:
                EventBus.getInstance().post(1047, "trust");
                ActivityUtils.finishActivity(TrustDialogActivity.this);
                break;

            // break connect
            case R.id.trust_dialog_button_no_trust:
                EventBus.getInstance().post(1047, "cancel");
                ActivityUtils.finishActivity(TrustDialogActivity.this);
                break;

            case R.id.trust_dialog_button_trust_once:
                // Only "trust once" marks the environment as connected here before posting its
                // result.
                Environment.setConnected(true);
                EventBus.getInstance().post(1047, "confirm");
                ActivityUtils.finishActivity(TrustDialogActivity.this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trust_dialog);
        // With outside taps ignored, the dialog ends only through a button, back or the timeout.
        setFinishOnTouchOutside(false);

        initViews();

        Intent intent = getIntent();
        if (intent == null) {
            ActivityUtils.finishActivity(TrustDialogActivity.this);
            return;
        }

        // Without a usable title extra, the layout's default title stays.
        String title = SafetyIntentUtils.getSafeStringExtra(intent, "title");
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }


    @Override
    public void onBackPressed() {
        // Back is handled the same as the deny button.
        EventBus.getInstance().post(1047, "cancel");
        ActivityUtils.finishActivity(TrustDialogActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes any later tick stop at its null check.
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
            handler = null;
        }
    }
}

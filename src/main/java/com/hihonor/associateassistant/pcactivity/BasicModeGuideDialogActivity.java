/*
 * Shows a dialog-like activity with three buttons, all using this activity as their click
 * listener. onClick tells them apart by view id, performs the chosen action, and always finishes,
 * so every choice closes the dialog. The do-not-prompt choice only writes a shared-preferences
 * flag; this class never reads it.
 */
package com.hihonor.associateassistant.pcactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeKeyboardException;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.KeyboardUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;

/**
 * Dialog shown in basic mode when the on-screen keyboard is hidden while a physical keyboard is
 * connected: it leads to the physical keyboard settings, or stops the prompt for good.
 */
public class BasicModeGuideDialogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = BasicModeGuideDialogActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setTitle(R.string.basic_mode_keyboard_guide_title);
        setContentView(R.layout.basic_mode_guide_dialog);
        // All three buttons share this listener, so onClick has to dispatch on the view id.
        findViewById(R.id.basic_mode_guide_button_settings).setOnClickListener(this);
        findViewById(R.id.basic_mode_guide_button_do_not_prompt).setOnClickListener(this);
        findViewById(R.id.basic_mode_guide_button_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.basic_mode_guide_button_settings) {
            try {
                KeyboardUtils.openPhysicalKeyboardSettings(this);
            } catch (BasicModeKeyboardException e) {
                AaLog.logException(TAG, "openPhysicalKeyboardSettings failed: ", e);
            }
        } else if (viewId == R.id.basic_mode_guide_button_do_not_prompt) {
            // Saved through the application context under a fixed key, so the flag outlives this
            // activity.
            SharedPreferencesUtils.setSharePreferenceFlag(getApplicationContext(),
                    "basic_mode_keyboard_guide_do_not_prompt_flag", true);
        } else {
            AaLog.info(TAG, "cancel");
        }
        // Reached on every path, including after the caught exception.
        finish();
    }
}

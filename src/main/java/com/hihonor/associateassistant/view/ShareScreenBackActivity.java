/*
 * Keeps a transparent, screen-on activity behind a shared screen. It turns each way of leaving it
 * (back key, pause, home or recents) into a call to WindowControlManager.exitFullScreen. The most
 * recently created instance is kept in a static field that other code reads through getInstance. A
 * receiver registered in onCreate and removed in onDestroy reports home and recents presses.
 */
package com.hihonor.associateassistant.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.hihonor.android.immersion.ImmersionStyle;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;

public class ShareScreenBackActivity extends Activity {
    private static final String TAG = ShareScreenBackActivity.class.getSimpleName();

    /**
     * Written at the end of onCreate under the class lock; getInstance reads it under the same
     * lock.
     */
    private static ShareScreenBackActivity sInstance = null;

    private ShareBackInnerRecevier receiver;

    public static synchronized ShareScreenBackActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the window is configured before its
        // decor is built; this flag is what lets the bar colours set later take effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        AaLog.info(TAG, "onCreate");
        // Despite the false argument, this branch hides the status and navigation bars and lays
        // content out behind them.
        setFullScreen(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen_back);
        receiver = new ShareBackInnerRecevier();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Exported because ACTION_CLOSE_SYSTEM_DIALOGS is sent by the system.
        registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        makeWindowTransparent();
        synchronized (ShareScreenBackActivity.class) {
            sInstance = this;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AaLog.info(TAG, "onDestroy");
        // receiver is null only if onCreate did not get as far as creating it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exit the screen immediately, when press back key.
        switch (keyCode) {
            // Returning true consumes the key, so the default back handling that would finish the
            // activity does not run.
            case KeyEvent.KEYCODE_BACK:
                AaLog.info(TAG, "KeyEvent.KEYCODE_BACK");
                WindowControlManager.getInstance().exitFullScreen();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AaLog.info(TAG, "onNewIntent");
        // Re-applied because a reused instance receives the new intent without another onCreate.
        makeWindowTransparent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AaLog.info(TAG, "onPause");
        // Leaving the foreground for any reason also ends full-screen mode.
        WindowControlManager.getInstance().exitFullScreen();
    }

    private void makeWindowTransparent() {
        setWindowColors(Color.TRANSPARENT);
    }

    private void setWindowColors(int color) {
        Window window = getWindow();
        // Keeps the display on and wakes it while this window is showing, and ignores cheek
        // presses.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        int newVisibility = window.getDecorView().getSystemUiVisibility();
        // A result of 0 sets the light-status-bar flag and any other result clears it, based on
        // the colour just applied.
        int foregroundColor = ImmersionStyle.getSuggestionForgroundColorStyle(window.getStatusBarColor());
        if (foregroundColor == 0) {
            newVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            newVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // Existing visibility bits, such as those from setFullScreen, are kept; the layout flags
        // are added so content extends behind both bars.
        newVisibility =
                newVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(newVisibility);
    }

    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    private static class ShareBackInnerRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                AaLog.info(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                AaLog.info(TAG, "action is empty");
                return;
            }
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // Only the home and recents reasons end full-screen mode; any other reason is only
                // logged.
                String reason = SafetyIntentUtils.getSafeStringExtra(intent, "reason");
                if ("homekey".equals(reason)) {
                    AaLog.info(TAG, "Home");
                    WindowControlManager.getInstance().exitFullScreen();
                } else if ("recentapps".equals(reason)) {
                    AaLog.info(TAG, "Recentapps");
                    WindowControlManager.getInstance().exitFullScreen();
                } else {
                    AaLog.info(TAG, "no action or reason");
                }
            }
        }
    }

}

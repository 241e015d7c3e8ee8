/*
 * Switches the device into and out of basic mode by setting the platform basic-mode flag and
 * starting or tearing down the keyboard-mouse and drag-drop managers in a fixed order. init and
 * destroy are synchronized and guarded by basicModeActive, so repeated calls do nothing. clear
 * resets the flag and listeners without checking or changing that field. A successful init may
 * show a keyboard guide dialog and broadcasts state 3. destroy finishes that dialog and sends a
 * disconnect to the peer when a client proxy exists.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.pcactivity.BasicModeGuideDialogActivity;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.KeyboardUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

public final class BasicModeEntry {
    private static final String TAG = BasicModeEntry.class.getSimpleName();

    /**
     * Written only inside the synchronized init and destroy; volatile keeps reads from other
     * threads current.
     */
    private volatile boolean basicModeActive = false;

    private BasicModeEntry() {
    }

    private static class SingletonHolder {
        private static final BasicModeEntry INSTANCE = new BasicModeEntry();
    }

    public static BasicModeEntry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private synchronized void clearCommon() {
        AaLog.info(TAG, "BasicMode start clearCommon.");
        setBasicModeFlag(false);
        AaLog.info(TAG, "BasicMode clearCommon end.");
    }

    /**
     * Does nothing when no guide activity is tracked.
     */
    private void finishGuideActivity() {
        AaLog.info(TAG, "finishGuideActivity");
        AaActivityManager.getInstance().findActivity(BasicModeGuideDialogActivity.class)
                .ifPresent(Activity::finish);
    }

    private void setBasicModeFlag(boolean isOpenBasicMode) {
        AaLog.info(TAG, "setBasicModeFlag, isOpenBasicMode : {}", isOpenBasicMode);
        HwPCManagerEx.setIsInBasicMode(isOpenBasicMode);
    }

    /**
     * The guide is shown only when a context exists, the show-soft-keyboard-with-hard-keyboard
     * setting is off and the user has not set the do-not-prompt preference.
     */
    private void startGuideActivity() {
        if (Environment.getContext() == null) {
            return;
        }
        boolean isSettinginputMethod = KeyboardUtils.isShowImeWithHardKeyboard(Environment.getContext());
        if (isSettinginputMethod) {
            AaLog.info(TAG, "show_ime_with_hard_keyboard switch have opened.");
            return;
        }

        if (SharedPreferencesUtils.getSharePreferenceFlag(Environment.getContext(), "basic_mode_keyboard_guide_do_not_prompt_flag")) {
            AaLog.info(TAG, "User once check basicmode keyboard guide do not prompt.");
            return;
        }
        AaLog.info(TAG, "startGuideActivity");
        try {
            Intent intent = new Intent();
            intent.setClass(Environment.getContext(), BasicModeGuideDialogActivity.class);
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Environment.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AaLog.error(TAG, "BasicModeGuideDialogActivity is not found");
        }
    }

    /**
     * Unlike destroy, this runs whatever basicModeActive holds and calls the listener-clearing
     * methods of both managers rather than their destroy methods.
     */
    public synchronized void clear() {
        AaLog.info(TAG, "BasicMode start clear.");
        clearCommon();
        KeyMouseManager.getInstance().clearListeners();
        BasicModeDragDropManager.getInstance().clear();
        AaLog.info(TAG, "BasicMode clear end.");
    }

    public synchronized boolean destroy() {
        AaLog.info(TAG, "BasicMode start destroy.");
        if (!basicModeActive) {
            AaLog.info(TAG, "Not BasicMode, destroy abort.");
            return false;
        }

        // Cleared before teardown so that a later destroy returns false instead of repeating it.
        basicModeActive = false;

        clearCommon();

        // 基础模式开启结束键盘鼠标监听
        boolean result = KeyMouseManager.getInstance().destroy();

        // 基础模式开启打开结束拖拽监听及状态
        BasicModeDragDropManager.getInstance().destroy();
        OnehopAdapter.getInstance().getClientProxy().ifPresent(e -> e.sendDisconnectToPca(SdkEnvironment.getInstance().getConnectionInfo()));
        AaLog.info(TAG, "BasicMode destroy result : {}", result);

        finishGuideActivity();
        AaLog.info(TAG, "BasicMode destroy end.");
        // Only the keyboard-mouse result is reported; the drag-drop teardown and the disconnect
        // send give no result.
        return result;
    }

    public synchronized boolean init() {
        AaLog.info(TAG, "BasicMode start init.");

        // An already active mode returns true, so callers treat a repeated init as success.
        if (basicModeActive) {
            AaLog.warn(TAG, "BasicMode has inited, does not init.");
            return true;
        }
        // The flag is raised before the listeners start; the failure path below lowers it again.
        setBasicModeFlag(true);

        // 基础模式开启监听键盘鼠标事件
        boolean result = KeyMouseManager.getInstance().init();
        if (!result) {
            AaLog.error(TAG, "BasicMode init failed.");
            // basicModeActive is still false at this point, so clear is used to reset the
            // platform flag set just above and the listeners.
            clear();
            return false;
        }

        // 基础模式开启打开拖拽监听及状态
        BasicModeDragDropManager.getInstance().init();

        // Marked active only after both managers have started; the guide and the state broadcast
        // come after.
        basicModeActive = true;
        AaLog.info(TAG, "BasicMode init success.");

        startGuideActivity();

        StateManager.getInstance().broadcastState(3);

        return true;
    }

}

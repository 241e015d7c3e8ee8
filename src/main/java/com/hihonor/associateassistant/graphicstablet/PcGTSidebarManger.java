/*
 * Singleton that turns sidebar button clicks into actions. Most buttons send a key pair through
 * the PcGTUsbManager singleton. The tip button asks the running PcGraphicsTabletActivity to
 * refresh, and the shut-down button finishes that activity's task and exits the application. It
 * also stores the sidebar direction that PcGTSideBarView reads and writes.
 */
package com.hihonor.associateassistant.graphicstablet;

import android.view.View;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.PcGraphicsTabletActivity;
import com.hihonor.associateassistant.utils.CommonUtils;

public class PcGTSidebarManger {
    private static PcGTSidebarManger instance;

    /**
     * Each array has eight bytes and is passed unchanged as the first argument of
     * PcGTUsbManager.sendShortcutKey.
     */
    private static final byte[] SAVE_KEY_CODE = {1, 0, 22, 0, 0, 0, 0, 0};
    private static final byte[] HOME_KEY_CODE = {8, 0, 7, 0, 0, 0, 0, 0};
    private static final byte[] UNDO_KEY_CODE = {1, 0, 29, 0, 0, 0, 0, 0}; // CTRL + Z
    private static final byte[] MULTI_TASK_KEY_CODE = {8, 0, 43, 0, 0, 0, 0, 0}; // RECENT
    private static final byte[] REDO_KEY_CODE = {1, 0, 28, 0, 0, 0, 0, 0}; // CTRL + Y
    private static final byte[] PAGE_UP_KEY_CODE = {0, 0, 75, 0, 0, 0, 0, 0}; // PAGE UP
    private static final byte[] PAGE_DOWN_KEY_CODE = {0, 0, 78, 0, 0, 0, 0, 0}; // PAGE DOWN
    /**
     * Sent as the second argument with every shortcut.
     */
    private static final byte[] RELEASE_KEY_CODE = {0, 0, 0, 0, 0, 0, 0, 0};

    private PcGTUsbManager usbManager;
    /**
     * Starts at 1 and is only stored; nothing in this class acts on it.
     */
    private int sidebarDirection = 1;

    private PcGTSidebarManger() {
        // The USB manager is fetched once with the context from Environment, so its singleton is
        // created here if it does not yet exist.
        usbManager = PcGTUsbManager.getInstance(Environment.getContext());
    }

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PcGTSidebarManger getInstance() {
        if (instance == null) {
            instance = new PcGTSidebarManger();
        }
        return instance;
    }

    public int getSidebarDirection() {
        return sidebarDirection;
    }

    public void setSidebarDirection(int direction) {
        sidebarDirection = direction;
    }

    /**
     * 按钮点击了以后的处理方案都是走这里
     *
     * @param view view
     */
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids without a case are ignored.
        switch (view.getId()) {
            case R.id.button_home:
                // Sends are queued on the USB manager's worker thread, so onClick returns before
                // the key reaches the board.
                usbManager.sendShortcutKey(HOME_KEY_CODE, RELEASE_KEY_CODE);
                break;
            case R.id.button_multi_task:
                usbManager.sendShortcutKey(MULTI_TASK_KEY_CODE, RELEASE_KEY_CODE);
                break;
            case R.id.button_save:
                usbManager.sendShortcutKey(SAVE_KEY_CODE, RELEASE_KEY_CODE);
                break;
            case R.id.button_undo:
                usbManager.sendShortcutKey(UNDO_KEY_CODE, RELEASE_KEY_CODE);
                break;
            case R.id.button_redo:
                usbManager.sendShortcutKey(REDO_KEY_CODE, RELEASE_KEY_CODE);
                break;
            case R.id.button_PgUp:
                usbManager.sendShortcutKey(PAGE_UP_KEY_CODE, RELEASE_KEY_CODE);
                break;
            case R.id.button_PgDn:
                usbManager.sendShortcutKey(PAGE_DOWN_KEY_CODE, RELEASE_KEY_CODE);
                break;
            case R.id.button_tip:
                // If no PcGraphicsTabletActivity is found, the tip click does nothing.
                AaActivityManager.getInstance().findActivity(PcGraphicsTabletActivity.class).ifPresent(activity -> {
                    if (activity instanceof PcGraphicsTabletActivity) {
                        ((PcGraphicsTabletActivity) activity).refreshView();
                    }
                });
                break;
            case R.id.button_shut_down:
                // The activity's task is finished first, if the activity is found, and the
                // application exits whether or not it was found.
                AaActivityManager.getInstance().findActivity(PcGraphicsTabletActivity.class)
                        .ifPresent(activity -> activity.finishAndRemoveTask());
                CommonUtils.exitApplication();
                break;
            default:
                break;
        }
    }
}

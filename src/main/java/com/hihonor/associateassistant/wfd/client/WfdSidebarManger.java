/*
 * Singleton that carries out sidebar actions for a wireless display session. It sends fixed key
 * reports through HidManager, asks for disconnect confirmation in an overlay dialog and starts a
 * global annotation service. Each HID action sends its report and then resetBytes as the key
 * release. The context passed to the first getInstance call is kept for every later call, and
 * sidebarView stays null until setSidebarView is called.
 */
package com.hihonor.associateassistant.wfd.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.associateassistant.wfd.client.view.WfdSidebarView;
import com.hihonor.associateassistant.wfd.constants.Constants;
import com.hihonor.associateassistant.wfd.control.HidManager;

public class WfdSidebarManger {
    private static final String TAG = WfdSidebarManger.class.getSimpleName();
    /**
     * Sent after each action report by backToHome and switchWindow, as the key release their
     * comments describe.
     */
    private static final byte[] resetBytes =
        new byte[]{0x00, 0x01, 0x00, 0x12, 0x01, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] backToHomeBytes =
        new byte[]{0x00, 0x01, 0x00, 0x12, 0x01, 0x00, 0x00, 0x00, 0x08, 0x08, 0x00, 0x07, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] switchWindowBytes =
        new byte[]{0x00, 0x01, 0x00, 0x12, 0x01, 0x00, 0x00, 0x00, 0x08, 0x0A, 0x00, 0x4F, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00};

    private static WfdSidebarManger instance;

    private HidManager hidManager;
    private Context context;
    private WfdSidebarView sidebarView;

    /**
     * 单例
     *
     * @return WfdSidebarManger 返回
     */
    public static synchronized WfdSidebarManger getInstance(Context context) {
        // Later calls ignore their context argument and return the instance built with the first
        // one.
        if (instance == null) {
            instance = new WfdSidebarManger(context);
        }
        return instance;
    }

    private WfdSidebarManger(Context context) {
        this.hidManager = HidManager.getInstance(context);
        this.context = context;
    }

    /**
     * Runs from the positive button: the dialog is dismissed, then the session ends with the same
     * disconnect type the teardown receiver uses.
     */
    private void onDisconnectConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        WfdManager.getInstance(context).onWfdDisconnect(
                Constants.DisconnectType.DISCONNECT_FROM_SINK.ordinal());
    }

    /**
     * 通过HID发送返回桌面按键，再发送按键释放
     */
    public void backToHome() {
        // HidManager comes from the constructor; if it is null, nothing is sent, not even the
        // reset report.
        if (hidManager == null) {
            AaLog.error(TAG, "backToHome: mHidManager is null!");
            return;
        }
        hidManager.sendMessage(backToHomeBytes);
        hidManager.sendMessage(resetBytes);
    }

    /**
     * 设置sidebarView
     *
     * @param view sidebarView
     */
    public void setSidebarView(WfdSidebarView view) {
        this.sidebarView = view;
    }

    /**
     * 展示弹窗
     */
    public void showDisconnectDialog() {
        // The connected peer's name fills the placeholder in the dialog message.
        String deviceName = WifiP2pDeviceManager.getInstance(context).getConnectedPeerName();
        AlertDialog.Builder builder = new AlertDialog.Builder(
            context, 33947691);
        builder.setMessage(context.getString(R.string.tv_state_disconnected, deviceName));
        AlertDialog dialog = builder.create();
        CommonUtils.setDialogHwFlags(dialog);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
            context.getResources().getString(R.string.confirm_disconnect_with_pc),
            (d, i) -> onDisconnectConfirmed(d, i));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            context.getResources().getString(R.string.cancel_disconnect_with_pc),
            (d, i) -> d.dismiss());
        // TYPE_APPLICATION_OVERLAY lets the dialog appear from a non-activity context; Android
        // requires the overlay permission for this window type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        // AlertDialog creates its buttons during show(), so getButton is only non-null after the
        // call above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(context.getResources().getColor(R.color.magic_functional_red, null));
    }

    /**
     * 开启全局标注
     */
    public void startGlobalAnnotation() {
        if (context == null) {
            AaLog.warn(TAG, "startGlobalAnnotation context is null");
            return;
        }
        // An open sidebar is dismissed before the annotation service is started; with no view set,
        // this step is skipped.
        if (sidebarView != null) {
            sidebarView.dismiss();
        }
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.globalwrite");
        intent.setAction("com.hihonor.globalwrite.action.EnterAnnotation");
        // With startForegroundService, Android expects the started service to call startForeground
        // shortly after it starts.
        context.startForegroundService(intent);
    }

    /**
     * 通过HID发送切换窗口按键，再发送按键释放
     */
    public void switchWindow() {
        if (hidManager == null) {
            AaLog.error(TAG, "switchWindow: mHidManager is null!");
            return;
        }
        // Same order as backToHome: action report first, then the release report.
        hidManager.sendMessage(switchWindowBytes);
        hidManager.sendMessage(resetBytes);
    }
}

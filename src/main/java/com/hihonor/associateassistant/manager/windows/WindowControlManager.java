/*
 * Keeps one lazily created instance that owns the pad-side floating windows (float ball, share
 * screen, call view, input method view and the shared empty view) and routes show, hide, layout
 * and call-state changes through them. init() must run first: it builds the views from the
 * environment context, wraps a WindowControlHandler in a ManagerMsgSender and binds every view to
 * that sender; deinit() releases them again. Messages posted to the handler are matched to
 * UiMessage values by their what code, while project, drag and surface operations leave as AaEvent
 * objects through the sender's postEvent. Which window appears depends on flags held in the
 * StateManager, PhoneStateManager and FullScreenManager singletons, which this class both reads
 * and writes. Registered ShareScreenExpandListeners are told true when showWindow runs to its end
 * and false whenever hideWindow runs.
 */
package com.hihonor.associateassistant.manager.windows;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragInfo;
import com.hihonor.associateassistant.manager.event.dragdrop.MirrorSurfaceCallback;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.notification.RemoteNotificationManager;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler;
import com.hihonor.associateassistant.manager.event.sharescreen.ShareScreenBaseHandler;
import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.MessageTypeUtil;
import com.hihonor.associateassistant.view.BaseView;
import com.hihonor.associateassistant.view.CallLockActivity;
import com.hihonor.associateassistant.view.EmptyView;
import com.hihonor.associateassistant.view.FaceAuthenticationView;
import com.hihonor.associateassistant.view.FloatBallView;
import com.hihonor.associateassistant.view.InputMethodView;
import com.hihonor.associateassistant.view.ShareScreenBackActivity;
import com.hihonor.associateassistant.view.ShareScreenView;
import com.hihonor.associateassistant.view.TelephoneCallView;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.DisconnectReportEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 处理UI显示，窗口的增删改查统一交由WindowControlManager处理
 *
 */
@Deprecated
public class WindowControlManager {
    private static  final String TAG = WindowControlManager.class.getSimpleName();

    /**
     * Created on the first getInstance call; the constructor builds no views, so init() is still
     * needed before most methods work.
     */
    private static WindowControlManager instance;

    /**
     * Set by init from Environment.getContext(); it stays null before that and is used for the
     * exit dialog, activity starts and toasts.
     */
    private Context context;

    /**
     * Created in the constructor rather than in init, so listeners can be registered before the
     * windows exist.
     */
    private List<ShareScreenExpandListener> shareScreenExpandListeners;

    /**
     * Last call state copied from a PhoneStateNotification in showTelephoneCallView; -1 there
     * stops any call view update.
     */
    private int callState = 0;

    /**
     * Holds the float ball and share screen views; release and refreshLayout are applied to each
     * non-null entry, while the call, input method and empty views are handled one by one.
     */
    private List<BaseView> baseViews;

    private FloatBallView floatBallView;

    private ShareScreenView shareScreenView;

    private TelephoneCallView telephoneCallView;

    private InputMethodView inputMethodView;

    private EmptyView emptyView;

    /**
     * Created in init around a new WindowControlHandler; it is null before init, so the methods
     * that dereference it without a check need init first.
     */
    private ManagerMsgSender managerMsgSender;

    /**
     * Last exit confirmation dialog, kept so dismissExitDialog can close it on disconnect or exit
     * from the phone.
     */
    private AlertDialog alertDialog;

    /**
     * Set by init and cleared by deinit, so a second deinit without a new init returns at once.
     */
    private boolean initialized = false;

    private WindowControlManager() {
        // Synchronized wrapper so add, remove and contains from different threads do not corrupt
        // the list; the initial capacity of 10 is only a sizing hint.
        this.shareScreenExpandListeners = Collections.synchronizedList(new ArrayList<ShareScreenExpandListener>(10));
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, which
     * is the thread that calls init.
     */
    public static class WindowControlHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // A what code that matches no UiMessage gives an empty Optional and the message is
            // dropped without any effect.
            MessageTypeUtil.findByType(UiMessage.values(), message.what).ifPresent(value -> value.handle(message));
        }
    }

    /**
     * 隐藏形式
     *
     */
    public enum HideType {
        /**
         * 点击隐藏
         *
         */
        CLICK,

        /**
         * 全屏隐藏
         *
         */
        APP_FULL_SCREEN,

        /**
         * 锁屏无操作隐藏
         *
         */
        SCREEN_LOCKED_AND_NO_OPER,

        /**
         * 因请求权限需要隐藏
         *
         */
        REQUEST_PERMISSIONS
    }

    /**
     * Positive-button action of the exit dialog: it closes the dialog, tells the SDK adapter the
     * user closed the link, reports the AA_EXIT disconnect cause, then sends event 10003 to the
     * event bus handler.
     */
    private void exitAppConfirmed(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        OnehopSdkAdapter.getInstance().closeByUser();
        BigDataReportUtil.reportDisconnect(DisconnectReportEntry.DisconnectCauseEnum.AA_EXIT);
        // When no EventBusUtil has been registered the Optional is empty and the bus event is
        // skipped.
        managerMsgSender.getEventBusUtil().ifPresent(eventBusUtil ->
                eventBusUtil.sendToEventBusHandler(10003, null));
    }

    /**
     * 获取WindowControlManager的对象
     *
     * @return WindowControlManager
     */
    public static synchronized WindowControlManager getInstance() {
        // The method is synchronized on the class, so two threads racing on the first call still
        // share one instance.
        if (instance == null) {
            instance = new WindowControlManager();
        }
        return instance;
    }

    /**
     * callback listener
     *
     */
    public interface ShareScreenExpandListener {
        /**
         * 分屏状态回调
         *
         * @param isExpand 是否展开
         */
        void onExpandChanged(boolean isExpand);
    }

    /**
     * With no listeners it logs and returns; null entries are logged and skipped, although
     * registerShareScreenExpandListener never adds null.
     */
    private void notifyShareScreenExpand(boolean isExpand) {
        if (shareScreenExpandListeners.size() == 0) {
            AaLog.error(TAG, "mScreenExpandCallbackList == 0");
            return;
        }
        for (ShareScreenExpandListener shareScreenExpandListener : shareScreenExpandListeners) {
            if (shareScreenExpandListener == null) {
                AaLog.error(TAG, "shareScreenExpandListener == null");
            } else {
                shareScreenExpandListener.onExpandChanged(isExpand);
            }
        }
    }

    /**
     * Called from hideWindow; the cursor-process message with value 2 is sent before hiding, and
     * only while the input view is visible and the sender exists.
     */
    private void resetInputMethod() {
        // 输入法处于激活状态时，发送光标处理消息
        if (managerMsgSender != null && inputMethodView.isInputVisible()) {
            managerMsgSender.sendMessage(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(), (byte) 2);
        }
        // The input view is hidden whether or not it was visible.
        inputMethodView.hide();
    }

    /**
     * 更新电联面板, 设置对方电联状态显示
     *
     * @param visibility 是否可见
     */
    public void updateCallWaitView(int visibility) {
        AaLog.info(TAG, "updateCallWaitView");
        // The visibility value is handed to the share screen view as given, for example View.GONE
        // or View.VISIBLE.
        shareScreenView.showCallWaitLayout(visibility);
    }

    /**
     * 更新等待面板, 根据手机接听状态更新
     *
     * @param phoneStatus 手机状态
     */
    public void updateCallWaitViewByState(int phoneStatus) {
        // Any status other than 0 leaves the wait layout as it is.
        AaLog.info(TAG, "updateCallWaitViewByState:{}", phoneStatus);
        // 挂断时隐藏电联面板
        if (phoneStatus == 0) {
            shareScreenView.showCallWaitLayout(View.GONE);
        }
    }

    /**
     * Dispatches on the channel-switch phase string; handleDisplaySuccess schedules
     * "SWITCH_FINISH" under UPDATE_CHANNEL_SWITCH_VIEWS 2000 ms after a switch ends. Unknown
     * strings do nothing, and a null message throws NullPointerException because switch on a
     * String dereferences it.
     */
    protected void updateChannelSwitchViews(String message) {
        AaLog.debug(TAG, "updateChannelSwitchViews type:{}", message);
        switch (message) {
            case "SWITCH_FINISH":
                // The channel is switched in ChannelSwitchManager before the success indicator is
                // hidden.
                ChannelSwitchManager.getInstance().switchChannel();
                shareScreenView.hideChannelSwitchSuccess();
                break;
            case "SWITCH_NACK":
                shareScreenView.setBulletBoxInactive();
                break;
            case "NOTIFY_TO_SWITCH":
                shareScreenView.showChannelSwitchWarning();
                break;
            case "SWITCH_ACK":
                // On acknowledgement the pad mode is refreshed before the bullet box is reset.
                ChannelSwitchManager.getInstance().refreshPadMode();
                shareScreenView.resetBulletBox();
                break;
            default:
                break;
        }
    }

    /**
     * 手机连接后的通知提示
     *
     */
    public void onPhoneConnected() {
        // The device name is read before clearNotifications and set again afterwards, so the
        // connect prompt is posted with the name held before clearing.
        String deviceName = AaNotificationManager.getInstance().getDeviceName();
        AaNotificationManager.getInstance().clearNotifications();
        AaNotificationManager.getInstance().setDeviceName(deviceName);
        AaNotificationManager
                .getInstance()
                .notifyNotification(NotificationEnum.NOTIFICATION_FLOAT_WINDOW_PHONE_CONNECT_PROMPT.getCode());
    }

    protected void updateOppositeDeviceInfo(DeviceInfo deviceInfo) {
        AaLog.debug(TAG, "handleMessage MESSAGE_UPDATE_PHONE_DEVICE_INFO, update opposite device info");
        // A null device info is logged and ignored, leaving the shown info unchanged.
        if (deviceInfo == null) {
            AaLog.error(TAG, "deviceInfo is null");
            return;
        }
        shareScreenView.updateDeviceInfo(deviceInfo);
    }

    /**
     * 设置floatball是否可见
     *
     * @param isVisible 是否可见
     */
    public void setFloatBallVisible(boolean isVisible) {
        // Only records the mode in StateManager and changes no view; hideWindow and showWindow
        // read it later to decide whether the ball appears.
        StateManager.getInstance().setFloatBallMode(isVisible);
    }

    /**
     * 更新inputmethod视图
     *
     * @param x 横向坐标
     * @param y 纵向坐标
     */
    public void updateInputMethodView(int x, int y) {
        AaLog.debug(TAG, "updateInputmethodView");
        // Phone-side coordinates are converted with the share screen's relative helpers, and the
        // input window is then moved by that amount rather than to an absolute position.
        final int convertedY = shareScreenView.getRelativeHeight(y);
        final int convertedX = shareScreenView.getRelativeWidth(x);
        inputMethodView.moveWindowBy(convertedX, convertedY);
    }

    /**
     * 更新telephone文本
     *
     * @param message 内容
     */
    public void updateTelephoneCallText(String message) {
        // Null-checked because it can be reached before init created the call view.
        if (telephoneCallView != null) {
            telephoneCallView.applyMuteType(message);
        }
    }

    /**
     * 失去inputmethod焦点
     *
     */
    public void loseInputMethodFocus() {
        AaLog.debug(TAG, "loseInputmethodFocus");
        // After hiding, restoreShareScreenPosition moves the share screen back, but only in
        // landscape with a keyboard present.
        inputMethodView.hide();
        restoreShareScreenPosition();
    }

    /**
     * 更新输入布局
     *
     * @param isInputMethodNeedHide 输入法是否需要隐藏
     * @param phoneHeight PHONE高度
     */
    public void updateInputLayout(boolean isInputMethodNeedHide, int phoneHeight) {
        // Both views get the same flag and height so the share screen's touchability and the input
        // view's secure mode stay in step.
        shareScreenView.setSecureViewTouchable(isInputMethodNeedHide, phoneHeight);
        inputMethodView.setSecureMode(isInputMethodNeedHide, phoneHeight);
    }

    /**
     * 更新inputmeethod视图
     *
     * @param inputMethodX 输入法位置X
     * @param inputMethodY 输入法位置Y
     */
    public void moveInputMethodView(int inputMethodX, int inputMethodY) {
        inputMethodView.updatePosition(inputMethodX, inputMethodY);
    }

    /**
     * 设置shareScreen拉起状态
     *
     * @param isPulled 拉起状态
     */
    public void setShareScreenPulled(boolean isPulled) {
        shareScreenView.setHoldLockFlag(isPulled);
    }

    /**
     * 恢复分屏位置
     *
     */
    public void restoreShareScreenPosition() {
        // Acts only in landscape with a keyboard and while the share screen sits above its
        // landscape default Y; passing 0 to handleInputWindowChange always clears its half-screen
        // threshold, letting the window be re-aligned.
        if (Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && Environment.isKeyboardExist()) {
            if (shareScreenView != null && shareScreenView.isAboveLandscapeDefaultY()) {
                handleInputWindowChange(0);
            }
        }
    }

    /**
     * 检查输入视图障碍
     *
     */
    public void checkInputViewObstruction() {
        // Both views come from init, so before init the check is logged and skipped.
        if (inputMethodView == null || shareScreenView == null) {
            AaLog.error(TAG, "input or share screen view is null");
            return;
        }

        if (Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && Environment.isKeyboardExist()) {
            // The view is adjusted when the input window would fall below the screen at this
            // height, or when the share screen has already been pulled up.
            int inputMethodHeight = AaMagicCommonUtil.getInputMethodHeight();
            if (inputMethodView.isBelowScreen(inputMethodHeight) || shareScreenView.isAboveLandscapeDefaultY()) {
                AaLog.debug(TAG, "view is obstructed or pulled up {}", inputMethodHeight);
                handleInputWindowChange(inputMethodHeight);
            }
        }
    }

    /**
     * The operation text, for example "start" or "pause", travels in the event's share id field of
     * a MSG_MSDP_PROJECT_OPER event.
     */
    private void sendProjectOperation(String projectOperation) {
        AaLog.debug(TAG, "projection operation :{}", projectOperation);
        AaShareScreenEvent aaEvent = new AaShareScreenEvent(ShareScreenBaseHandler.CommandEventType.MSG_MSDP_PROJECT_OPER);
        aaEvent.setShareId(projectOperation);
        sendEvent(aaEvent);
    }

    /**
     * Common teardown shared by disconnect, both exit paths and hideAllViews: phone state is reset
     * first, then the state managers, open activities and remote notifications, then event 10006
     * goes to the bus, and finally the views are paused.
     */
    private void resetAllViews() {
        resetPhoneState();

        StateManager.getInstance().deinit();

        PhoneStateManager.getInstance().clearState();
        AaActivityManager.getInstance().finishAllActivities();

        RemoteNotificationManager.getInstance().deinit();

        managerMsgSender.getEventBusUtil().ifPresent(eventBusUtil ->
                eventBusUtil.sendToEventBusHandler(10006, null));
        // Null checks let this run even if the views were never created.
        if (shareScreenView != null) {
            shareScreenView.prepareForPause();
        }

        if (telephoneCallView != null) {
            telephoneCallView.showCallView(false);
        }
    }

    /**
     * Adds to resetAllViews the closing of answer dialogs and the exit dialog, hiding of share
     * screen and float ball, and the disconnect notification; needs init, as the views are used
     * without checks.
     */
    private void resetForDisconnect() {
        resetAllViews();
        telephoneCallView.removeAnswerDialogs();
        dismissExitDialog();
        shareScreenView.hide();
        floatBallView.greyOutOrHide();
        // Passing null removes every pending callback and message, so delayed work such as the
        // network-poor hide or SWITCH_FINISH cannot fire after the disconnect.
        managerMsgSender.getHandler().removeCallbacksAndMessages(null);
        AaNotificationManager.getInstance()
                .notifyNotification(NotificationEnum.NOTIFICATION_FLOAT_WINDOW_DISCONNECT_PROMPT.getCode());
    }

    /**
     * Sends a ringing-mode switch event with value 2; when the keyguard is locked it also builds a
     * state-0 notification and hands it to showCallLock.
     */
    private void resetPhoneState() {
        boolean isLock = Environment.isKeyguardLocked();
        sendEvent(new AaEvent(PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_SWITCH_RINGING_MODE,
                String.valueOf(2)));
        if (isLock) {
            // The Parcel is obtained only to construct the notification and is recycled once
            // showCallLock returns.
            Parcel parcel = Parcel.obtain();
            PhoneStateNotification phoneStateNotification = new PhoneStateNotification(parcel);
            phoneStateNotification.setState(0);
            showCallLock(phoneStateNotification);
            parcel.recycle();
        }
    }

    /**
     * Every outgoing AaEvent goes through the sender, so this needs init to have created it.
     */
    private void sendEvent(AaEvent aaEvent) {
        managerMsgSender.postEvent(aaEvent);
    }

    private void dismissExitDialog() {
        // The field is cleared only when the dialog was showing; a dialog already closed keeps its
        // reference.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Acts only while StateManager reports loading: the float ball is hidden if a drag is in
     * progress and the share screen is shown; otherwise nothing changes.
     */
    private void updateFaceAuthView() {
        if (StateManager.getInstance().isLoading()) {
            if (StateManager.getInstance().isDragging()) {
                floatBallView.hide();
            }
            shareScreenView.show();
        }
    }

    private void handleInputWindowChange(final int windowBottom) {
        // Adjusts only when the phone is not landscape, the app is full screen or the device is
        // special. Example: with a minimum screen side of 1600 the limit is 800, so a bottom of
        // 900 is ignored and 600 is handled.
        if (shareScreenView.getPhoneOrientation() != Configuration.ORIENTATION_LANDSCAPE
                || FullScreenManager.isFullScreen() || Environment.isSpecialDevice()) {
            if (windowBottom > Environment.getMinScreenSide() / 2) {
                AaLog.debug(TAG, "too high, no need to handle");
                return;
            }
            // A nonzero offset means the share screen moved; its layout is refreshed and the input
            // view is shifted by the negative offset so it follows.
            int offset = shareScreenView.adjustWindowForHeight(windowBottom);
            // 键盘起来，但是分屏挡住了之前，需要做一个移动请求
            if (offset != 0) {
                AaLog.info(TAG, "refresh the view for input window change");
                shareScreenView.updateWindowLayout();
                inputMethodView.updatePosition(0, -offset);
            }
        }
    }

    /**
     * Gives the view the shared sender so it can post UiMessage messages and events.
     */
    private void bindViewHandler(BaseView baseView) {
        baseView.init(managerMsgSender);
    }

    private void showCallLock(PhoneStateNotification phoneStateNotification) {
        // The multi-window flag blocks repeats until showTelephoneCallView clears it on state 0.
        // State 5, or state 2 on a locked screen with no phone call, sets the flag and sends
        // "CALLING" after 700 ms instead of opening CallLockActivity.
        try {
            if (PhoneStateManager.getInstance().getMultiWindow()) {
                return;
            }
            if (phoneStateNotification.getState() == 5
                    || (PhoneStateManager.getInstance().isScreenLocked()
                    && !PhoneStateManager.getInstance().isPhoneCall()
                    && phoneStateNotification.getState() == 2)) {
                PhoneStateManager.getInstance().setMultiWindow(true);
                // new Handler() uses the calling thread's looper, so this path must run on a
                // thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OnehopSdkAdapter.getInstance().sendCommonMessage("PAD", "CALLING");
                    }
                }, 700L);
                return;
            }

            Intent intent = new Intent(context, CallLockActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
            // not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CallLockInformation", phoneStateNotification);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; it is logged and no call lock screen
            // appears.
            AaLog.error(TAG, "CallLockActivity is not found");
        }
    }

    /**
     * 恢复窗口状态
     *
     */
    protected void restoreWindowState() {
        // Repeats the first steps of showWindow (ball hidden, hidden flags cleared, call view
        // adjusted) without starting projection or showing the share screen.
        floatBallView.hide();
        StateManager.getInstance().setWindowHidden(false);
        StateManager.getInstance().setFullScreenHidden(false);
        if (PhoneStateManager.getInstance().isPhoneCall() && !StateManager.getInstance().isLocked()) {
            telephoneCallView.showCallView(false);
        }
    }

    /**
     * 分发输入法触摸事件
     *
     * @param event 触摸事件
     */
    public void dispatchInputMethodTouch(MotionEvent event) {
        // The field is read once into a local so the null check and the call use the same
        // reference.
        InputMethodView inputMethodView = this.inputMethodView;
        if (inputMethodView != null) {
            inputMethodView.recordTouchPosition(event);
        }
    }

    /**
     * 被动退出
     *
     */
    protected void passiveExit() {
        // Clears the wireless-ready and bubble flags, then returns early while a PC is connected
        // or a connect is pending; otherwise it resets for disconnect and queues the disconnect
        // view.
        AaLog.debug(TAG, "passiveExit");
        StateManager.getInstance().setWirelessReady(false);
        StateManager.getInstance().setBubbleShown(false);
        if (StateManager.getInstance().isPcConnected()) {
            AaLog.debug(TAG, "the app will exit");
            return;
        }
        if (StateManager.getInstance().isPendingConnect()) {
            AaLog.debug(TAG, "the app will reset start");
            return;
        }
        resetForDisconnect();
        // The message is sent after resetForDisconnect cleared the handler queue, so it is not
        // removed by that clear.
        managerMsgSender.sendEmptyMessage(UiMessage.MESSAGE_SHOW_DISCONNECTVIEW.getMessageType());
    }

    /**
     * 退出并通知
     *
     */
    protected void exitAndNotify() {
        // Only queues MESSAGE_EXIT_AND_NOTIFY; the work happens when the handler dispatches it to
        // UiMessage.
        managerMsgSender.sendEmptyMessage(UiMessage.MESSAGE_EXIT_AND_NOTIFY.getMessageType());
    }

    /**
     * 暂停投影
     *
     */
    public void pauseProjection() {
        // Sent as a project operation event with the text "pause".
        sendProjectOperation("pause");
    }

    /**
     * 显示人脸视图
     *
     */
    public void showFaceView() {
        // While StateManager reports the phone locked, the face animation is not started.
        if (StateManager.getInstance().isLocked()) {
            AaLog.info(TAG, "phone locked, no need to show face view");
            return;
        }
        shareScreenView.setFaceAnimation(FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_TYPE_RUNNING);
    }

    /**
     * 更新分屏文本
     *
     * @param message 内容
     */
    public void updateShareScreenText(String message) {
        shareScreenView.updateFoldableDeviceInfo(message);
    }

    /**
     * 注册EventBusUtil
     *
     * @param util EventBusUtil
     */
    public void registerEventBusHandler(EventBusManager.EventBusUtil util) {
        // The sender exists only after init, so a registration made earlier is logged and lost.
        if (managerMsgSender != null) {
            managerMsgSender.setEventBusUtil(util);
        } else {
            AaLog.error(TAG, "registerEventBusHandler error");
        }
    }

    /**
     * 注册分屏扩展监听器
     *
     * @param shareScreenExpandListener 分屏扩展监听器
     */
    public void registerShareScreenExpandListener(ShareScreenExpandListener shareScreenExpandListener) {
        AaLog.debug(TAG, "registerShareScreenExpandListener");
        if (shareScreenExpandListener == null) {
            AaLog.error(TAG, "shareScreenExpandListener is null");
            return;
        }
        // Duplicates are kept, so a listener added twice is notified twice per change.
        shareScreenExpandListeners.add(shareScreenExpandListener);
    }

    /**
     * 隐藏悬浮球
     *
     */
    public void hideFloatBall() {
        // Local copy so the null check and hide use the same reference.
        FloatBallView floatBallView = this.floatBallView;
        if (floatBallView != null) {
            floatBallView.hide();
        }
    }

    /**
     * 隐藏分屏视图
     *
     */
    public void hideShareScreenView() {
        ShareScreenView shareScreenView = this.shareScreenView;
        if (shareScreenView != null) {
            // Hides the multi-call layout only; the share screen window itself stays as it is.
            shareScreenView.setMultiCallLayoutVisible(false);
        }
    }

    protected void handleAppExitWithoutConfirm() {
        AaLog.debug(TAG, "handleMessage MESSAGE_APP_EXIT_WITHOUT_CONFIRM, exit app");
        // Exit without dialog: the same reset, then event 10003 at once, whereas exitFromPhone
        // delays it by 1000 ms.
        resetAllViews();
        managerMsgSender.getEventBusUtil().ifPresent(eventBusUtil ->
                eventBusUtil.sendToEventBusHandler(10003, null));
    }

    /**
     * 隐藏所有视图
     *
     */
    public void hideAllViews() {
        if (baseViews != null) {
            // baseViews is null before init; each present view is released before the common
            // reset.
            baseViews.stream().filter(Objects::nonNull).forEach(BaseView::release);
        }

        resetAllViews();
    }

    /**
     * 反初始化
     *
     */
    public void deinit() {
        // Returns when not initialized, so views are never released twice between init calls.
        if (!initialized) {
            AaLog.info(TAG, "not init, return");
            return;
        }
        initialized = false;
        AaLog.debug(TAG, "WindowControlManager deinit...");
        if (baseViews != null) {
            baseViews.stream().filter(Objects::nonNull).forEach(BaseView::release);
        }
        // These three views are not in baseViews, so they are released here one by one.
        telephoneCallView.release();
        inputMethodView.release();
        emptyView.release();
    }

    protected void handleScreenRotate() {
        AaLog.debug(TAG, "handleMessage MESSAGE_SCREEN_ROTATE, pad screen rotate");
        // A rotation refreshes only the views held in baseViews.
        if (baseViews != null) {
            baseViews.stream()
                    .filter(Objects::nonNull)
                    .forEach(BaseView::refreshLayout);
        }
    }

    /**
     * 清除分屏
     *
     */
    public void clearShareScreen() {
        ShareScreenView shareScreenView = this.shareScreenView;
        if (shareScreenView != null) {
            // Replaces the share screen content with the distributed guide; before init it does
            // nothing.
            shareScreenView.showDistributedGuide();
        }
    }

    /**
     * 退出拖拽
     *
     */
    public void sendDragExited() {
        // Tells the drag handler the drag left the window; the event carries no extra data.
        AaShareScreenEvent aaEvent = new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_DRAG_EXITED);
        sendEvent(aaEvent);
    }

    protected void sendDragInfo(DragInfo dragInfo) {
        // The drag details ride on a MSG_DRAG_INFO event to the drag handler.
        AaShareScreenEvent aaEvent = new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_DRAG_INFO);
        aaEvent.setDragInfo(dragInfo);
        sendEvent(aaEvent);
    }

    protected void showExitConfirmDialog() {
        AaLog.debug(TAG, "handleMessage MESSAGE_APP_EXIT, exit app");
        // The message text depends on AaMagicCommonUtil.isStateActive(); the builder takes the
        // theme id as given.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 33947691);
        if (AaMagicCommonUtil.isStateActive()) {
            builder.setMessage(R.string.exit_confirm_new_update);
        } else {
            builder.setMessage(R.string.exit_confirm_new);
        }
        alertDialog = builder.create();
        CommonUtils.setDialogHwFlags(alertDialog);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            context.getResources().getString(R.string.ensure_new), (DialogInterface dialogInterface, int i)->
                exitAppConfirmed(dialogInterface, i));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            context.getResources().getString(R.string.cancel), (DialogInterface dialogInterface, int i) ->
                dialogInterface.dismiss());
        // TYPE_APPLICATION_OVERLAY lets the dialog appear over other apps without an Activity; the
        // type has to be set before show() adds the window.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
        // AlertDialog creates its buttons during show(), so the positive button's color can only
        // be set after it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(context.getResources().getColor(R.color.magic_functional_red, null));
    }

    protected void sendShareScreenSurface() {
        // Before init the share screen is null and no surface is sent.
        if (shareScreenView == null) {
            AaLog.error(TAG, "mShareScreenView is null.");
            return;
        }

        sendSurfaceViewInfo(shareScreenView.getSurfaceView());
    }

    /**
     * 发送分屏信息
     *
     * @param surfaceView AaSurfaceView对象
     */
    public void sendSurfaceViewInfo(AaSurfaceView surfaceView) {
        // A null surface is logged and no MSG_MSDP_INFO_SET event is sent.
        if (surfaceView == null) {
            AaLog.error(TAG, "surfaceView is null.");
            return;
        }

        AaShareScreenEvent aaEvent = new AaShareScreenEvent(ShareScreenBaseHandler.CommandEventType.MSG_MSDP_INFO_SET);
        aaEvent.setSurfaceView(surfaceView);
        sendEvent(aaEvent);
    }

    protected void exitFromPhone() {
        AaLog.debug(TAG, "exitFromPhone");
        // Marks the window hidden and turns off auto reconnect, shows a toast chosen by
        // isStateActive, posts the disconnect notification, tears the views down, and sends event
        // 10003 to the bus 1000 ms later.
        StateManager.getInstance().setWindowHidden(true);
        StateManager.getInstance().setAutoReconnect(false);
        CommonUtils.showToastResId(context, !AaMagicCommonUtil.isStateActive()
                ? R.string.exit_alert_new_1 : R.string.exit_alert_new_1_update);
        AaNotificationManager.getInstance()
                .notifyNotification(NotificationEnum.NOTIFICATION_FLOAT_WINDOW_DISCONNECT_PROMPT.getCode());

        shareScreenView.hide();
        floatBallView.hide();
        dismissExitDialog();
        resetAllViews();
        telephoneCallView.removeAnswerDialogs();
        managerMsgSender.getEventBusUtil().ifPresent(eventBusUtil ->
                eventBusUtil.sendToEventBusHandlerDelayed(10003, null, 1000L));
    }

    /**
     * 重置分屏布局
     *
     */
    public void resetShareScreenLayout() {
        shareScreenView.stopFaceAuthentication();
    }

    /**
     * 退出全屏
     *
     */
    public void exitFullScreen() {
        AaLog.info(TAG, "exit full screen");
        if (shareScreenView == null) {
            AaLog.error(TAG, "mShareScreenView is null in exitFullScreen");
            return;
        }
        shareScreenView.exitFullScreen();
    }

    /**
     * 设置人脸界面提示可见性
     *
     * @param visibility visibility
     */
    public void setFacePromptVisibility(int visibility) {
        // Acts only while the CoAuth proxy reports the phone locked; setting GONE clears that
        // flag, so later calls do nothing until it is set again.
        if (CoAuthManagerProxy.getInstance().isPhoneLocked()) {
            AaLog.info(TAG, "set face setting prompt view visibility: {}", visibility);
            shareScreenView.setFacePromptViewVisibility(visibility);
            if (visibility == View.GONE) {
                CoAuthManagerProxy.getInstance().setPhoneLocked(false);
            }
        }
    }

    /**
     * 设置InputMethod焦点
     *
     * @param hasFocus 是否有焦点
     */
    public void setInputMethodFocus(boolean hasFocus) {
        // When focus is lost the share screen position is restored before the new focus state is
        // stored.
        if (!hasFocus) {
            restoreShareScreenPosition();
        }
        inputMethodView.setFocusState(hasFocus);
    }

    /**
     * 获取输入法焦点状态
     *
     * @return  是否有输入法焦点
     */
    public boolean hasInputMethodFocus() {
        return inputMethodView.getFocusState();
    }

    /**
     * 通过参数设置InpuIMethod焦点
     *
     * @param focus 焦点
     */
    public void setInputMethodFocusByParam(String focus) {
        AaLog.info(TAG, "setInputMethodFocus");
        boolean isKeyboardExist;
        try {
            // Any nonzero integer means a keyboard is present: "1" gives true, "0" gives false,
            // and "abc" is logged and changes nothing.
            isKeyboardExist = Integer.parseInt(focus) != 0;
        } catch (NumberFormatException e) {
            AaLog.error(TAG, "param is not number");
            return;
        }

        // The input method use is reported only while the input view is not yet visible.
        if (!inputMethodView.isInputVisible()) {
            if (isKeyboardExist) {
                BigDataReportUtil.reportInputMethod("PAD", true);
            } else {
                BigDataReportUtil.reportInputMethod("PAD", false);
            }
        }

        // The global keyboard flag is updated before show(), so the view is rebuilt with the new
        // value.
        Environment.setKeyboardExist(isKeyboardExist);

        // 键盘状态发生变化，需要刷新输入法视图
        inputMethodView.show();

        if (!isKeyboardExist) {
            // With no keyboard the soft input is hidden right after the view is shown.
            inputMethodView.hideSoftInput();
        }
    }

    /**
     * 设置接听电话时拉起
     *
     * @param isAnswerPhoneFromPad 是否接听电话接听
     */
    public void setAnswerPhoneFromPad(boolean isAnswerPhoneFromPad) {
        // During a phone call it stores the ready flag and refreshes the mute icon; once the view
        // exists, mute is reset to false in every case.
        if (telephoneCallView == null) {
            AaLog.debug(TAG, "mTelephoneCallView is null in setIsAnswerPhoneFromPad");
            return;
        }
        if (PhoneStateManager.getInstance().isPhoneCall()) {
            PhoneStateManager.getInstance().setReady(isAnswerPhoneFromPad);
            telephoneCallView.updateMuteIcon();
        }
        telephoneCallView.setIsMute(false);
    }

    /**
     * 获取 managerMsgSender
     *
     * @return managerMsgSender
     */
    public ManagerMsgSender getMessageSender() {
        return managerMsgSender;
    }

    /**
     * 注册镜面surface回调
     *
     * @param callback MirrorSurfaceCallback
     */
    protected void registerMirrorSurfaceCallback(MirrorSurfaceCallback callback) {
        AaShareScreenEvent aaEvent = new AaShareScreenEvent(
                DragDropEventHandler.CommandEventType.MSG_FLAG_REGISTER_MIRROR_SURFACE_CALLBACK);
        aaEvent.setMirrorCallback(callback);
        sendEvent(aaEvent);
    }

    /**
     * 获取 window Control Handler
     *
     * @return 窗口控制 Handler
     */
    @Nullable
    public Handler getWindowControlHandler() {
        // Returns null before init because the sender and its handler do not exist yet.
        if (managerMsgSender == null) {
            AaLog.error(TAG, "getWindowControlHandler error!");
            return null;
        }
        return managerMsgSender.getHandler();
    }

    /**
     * 设置多通电话提示文本
     *
     * @param promptText 文本
     */
    public void setMultiCallPromptText(String promptText) {
        // The prompt is set only during a phone call while StateManager reports the phone locked.
        if (PhoneStateManager.getInstance().isPhoneCall() && StateManager.getInstance().isLocked()) {
            shareScreenView.setMultiCallPromptText(promptText);
        }
    }

    /**
     * 处理显示成功操作
     *
     */
    public void handleDisplaySuccess() {
        AaLog.debug(TAG, "handleDisplaySuccess");
        // When a channel switch is running it ends the switch, shows the bullet box, schedules
        // SWITCH_FINISH after 2000 ms and posts the switch notification. Otherwise it offers the
        // overseas audio choice when the display is on and allowed, or during a call; both paths
        // then make the layout fully visible and send an empty message to "PHONE".
        if (shareScreenView == null) {
            AaLog.error(TAG, "mShareScreenView is null");
            return;
        }

        shareScreenView.updateBulletBoxSize();
        if (shareScreenView.getSurfaceView() != null) {
            // Any background set on the surface view is removed once the display succeeds.
            shareScreenView.getSurfaceView().setBackground(null);
        }

        if (ChannelSwitchState.isSwitching()) {
            ChannelSwitchState.endSwitch();
            shareScreenView.showBulletBox();
            if (managerMsgSender != null) {
                managerMsgSender.sendMessageDelayed(UiMessage.UPDATE_CHANNEL_SWITCH_VIEWS.getMessageType(),
                        "SWITCH_FINISH", 2000L);
            }
            String deviceName = AaNotificationManager.getInstance().getDeviceName();
            // As in onPhoneConnected, the device name is saved before clearing and set again so
            // the switch notification keeps it.
            AaNotificationManager.getInstance().clearNotifications();
            AaNotificationManager.getInstance().setDeviceName(deviceName);
            AaNotificationManager.getInstance().notifySwitchToPad(
                    AaNotificationManager.getInstance().isSwitchToPad(),
                    NotificationEnum.NOTIFICATION_FLOAT_WINDOW_PHONE_CONNECT_PROMPT.getCode());
        } else {
            if ((Environment.isDisplayOn() && Environment.isAllowed())
                    || PhoneStateManager.getInstance().isPhoneCall()) {
                shareScreenView.showOverseasAudioChoose(true);
            }
        }

        shareScreenView.makeVisible();
        shareScreenView.setScreenLayoutAlpha(1.0f);

        OnehopSdkAdapter.getInstance().sendCommonMessage("PHONE", "");
    }

    /**
     * The screen layout is hidden, and its alpha is dropped to 0 only when no channel switch is in
     * progress.
     */
    protected void hideScreenLayout() {
        shareScreenView.hideScreenLayout();
        if (!ChannelSwitchState.isSwitching()) {
            shareScreenView.setScreenLayoutAlpha(0f);
        }
    }

    /**
     * 显示屏幕布局
     *
     */
    public void showScreenLayout() {
        // Before init there is no share screen, so the call is logged and ignored.
        if (shareScreenView == null) {
            AaLog.error(TAG, "mShareScreenView is null");
            return;
        }
        if (shareScreenView.getSurfaceView() != null) {
            shareScreenView.getSurfaceView().setBackground(null);
        }
        AaLog.info(TAG, "setScreenLayoutAlpha to 1.0");
        shareScreenView.setScreenLayoutAlpha(1.0f);
    }

    /**
     * 重置分享屏幕
     *
     */
    public void resetShareScreenView() {
        shareScreenView.makeVisible();
    }

    /**
     * 显示来电无按钮
     *
     * @param isFlag 是否显示
     */
    public void showAnswerPhoneWithoutButton(boolean isFlag) {
        // Showing uses View.VISIBLE; passing false removes the answer dialogs instead of hiding
        // the button-less view.
        if (telephoneCallView == null) {
            AaLog.debug(TAG, "mTelephoneCallView is null in showAnswerPhoneWithoutButton");
            return;
        }
        if (isFlag) {
            telephoneCallView.showAnswerPhoneWithoutButton(View.VISIBLE);
        } else {
            telephoneCallView.removeAnswerDialogs();
        }
    }

    /**
     * 挂起和移除视图
     *
     */
    public void hangUpAndRemoveView() {
        if (telephoneCallView == null) {
            AaLog.error(TAG, "mTelephoneCallView is null when hangUpAndRemoveView");
            return;
        }
        // Null-checked because the call view exists only after init.
        telephoneCallView.resetCallState();
    }

    /**
     * 设置全屏
     *
     * @param isIsFullScreen 是否全屏
     */
    public void setShareScreenFullScreen(boolean isIsFullScreen) {
        // Entering full screen also starts ShareScreenBackActivity as a new task; leaving it only
        // updates the view.
        shareScreenView.setFullScreen(isIsFullScreen);
        if (isIsFullScreen) {
            context.startActivity(
                    new Intent(context, ShareScreenBackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 隐藏人脸界面
     *
     */
    public void hideFaceView() {
        AaLog.info(TAG, "hide face view");
        shareScreenView.resetFaceAuthentication();
    }

    protected void showTelephoneCallView(PhoneStateNotification phoneStateNotification) {
        if (phoneStateNotification == null) {
            AaLog.error(TAG, "phoneStateNotification is null");
            return;
        }
        AaLog.debug(TAG, "handleMessage MESSAGE_SHOW_TELEPHONE_CALLVIEW, show call view ");
        // The flags are read before showWindow, so the later answer-button choice uses the state
        // from before the window was shown.
        boolean isScreenInside = shareScreenView.isScreenInside();
        boolean isFullScreen = FullScreenManager.isFullScreen();
        boolean isCallViewShow = telephoneCallView.isCallViewShowing();
        boolean isScreenLock = StateManager.getInstance().isLocked();
        boolean isLock = Environment.isKeyguardLocked();
        // The window is shown only when the share screen is not inside, not full screen, the call
        // view is not showing and the screen is not locked.
        if (!isScreenInside && !isFullScreen && !isCallViewShow && !isScreenLock) {
            showWindow();
        }

        callState = phoneStateNotification.getState();
        if (phoneStateNotification.getState() == 0) {
            PhoneStateManager.getInstance().setMultiWindow(false);
        }
        // State -1 stops here; with the keyguard locked the call lock path is used instead of the
        // call view.
        if (callState != -1) {
            if (isLock) {
                showCallLock(phoneStateNotification);
            } else {
                if (callState == 5) {
                    PhoneStateManager.getInstance().setMultiWindow(true);
                }
                boolean showAnswerBtn = false;
                // Example: share screen not inside and full screen gives showAnswerBtn true;
                // inside and not full screen, with no call view and no lock, gives false.
                if ((!isScreenInside && isFullScreen) || isCallViewShow || isScreenLock) {
                    showAnswerBtn = true;
                }
                telephoneCallView.onCallStateChanged(phoneStateNotification, showAnswerBtn);
                AaLog.info(TAG, "isScreenInside :{}, isFullScreen : {}, isCallViewShow : {}", isScreenInside, isFullScreen, isCallViewShow);
            }
        }
    }

    /**
     * 显示人脸动画
     *
     * @param faceAnimationType faceAnimationType
     */
    public void showFaceAnimation(FaceAuthenticationView.FaceAnimationType faceAnimationType) {
        // While StateManager reports the phone locked, no animation is set.
        if (StateManager.getInstance().isLocked()) {
            AaLog.info(TAG, "phone locked, no need to show face view");
            return;
        }
        shareScreenView.setFaceAnimation(faceAnimationType);
        // After setting the animation the loading check may hide the float ball and show the share
        // screen.
        updateFaceAuthView();
    }

    /**
     * 隐藏网络状态视图
     *
     */
    protected void hideNetworkPoorStateView() {
        AaLog.debug(TAG, "hideNetworkPoorStateView");
        // Turns off the bullet box that showNetworkPoorStateView turned on.
        shareScreenView.setBulletBoxEnabled(false);
    }

    /**
     * 显示网络Poorstate视图
     *
     */
    protected void showNetworkPoorStateView() {
        AaLog.debug(TAG, "showNetworkPoorStateView");
        shareScreenView.setBulletBoxEnabled(true);
        // Any pending hide is removed before a new one is queued, so the 5000 ms timer restarts:
        // two calls 3 s apart hide the view 5 s after the second.
        managerMsgSender.removeMessage(UiMessage.HIDE_NETWORK_POOR_STATE_VIEW.getMessageType());
        managerMsgSender.sendMessageDelayed(UiMessage.HIDE_NETWORK_POOR_STATE_VIEW.getMessageType(), Boolean.FALSE,
                5000L);
    }

    /**
     * 隐藏分屏窗口
     *
     */
    public void hideWindow() {
        AaLog.debug(TAG, "hideWindow...");

        // Listeners hear false right after the share screen hides, before the input method, float
        // ball and call view are updated.
        shareScreenView.hide();
        notifyShareScreenExpand(false);

        // 隐藏分屏窗口时，同步更新输入法、悬浮球和来电视图
        resetInputMethod();
        if (StateManager.getInstance().isFloatBallMode()) {
            // In float ball mode the ball is shown at the position held in StateManager, and a
            // running co-auth brings back the face view.
            floatBallView.showAt(StateManager.getInstance().getPosX(), StateManager.getInstance().getPosY());
            if (CoAuthManagerProxy.getInstance().isCoAuthRunning()) {
                showFaceView();
            }
        }

        if (PhoneStateManager.getInstance().isPhoneCall()) {
            // During a phone call the call view is shown with true once the share screen is gone.
            telephoneCallView.showCallView(true);
        }
    }

    /**
     * 设置分屏可见性
     *
     * @param isVisible 是否可见
     */
    public void setShareScreenVisible(boolean isVisible) {
        // Despite its name this only toggles the overseas audio choice on the share screen view.
        shareScreenView.showOverseasAudioChoose(isVisible);
    }

    /**
     * 初始化窗口管理器
     *
     */
    public void init() {
        AaLog.debug(TAG, "WindowControlManager init...");
        // Each call creates fresh views, a fresh sender and a new baseViews list, replacing the
        // previous ones.
        initialized = true;
        context = Environment.getContext();

        floatBallView = new FloatBallView(context);
        shareScreenView = new ShareScreenView(context);
        telephoneCallView = new TelephoneCallView(context);
        inputMethodView = new InputMethodView(context);
        emptyView = EmptyView.getInstance();

        // The handler is created here, so every UiMessage runs on the looper of the thread calling
        // init.
        managerMsgSender = new ManagerMsgSender(new WindowControlHandler());

        baseViews = Collections.synchronizedList(new ArrayList<BaseView>(16));
        baseViews.add(floatBallView);
        baseViews.add(shareScreenView);
        // Float ball and share screen get the sender through bindViewHandler; the call and input
        // views are bound directly, and the empty view receives the raw handler instead of the
        // sender.
        baseViews.forEach(this::bindViewHandler);
        telephoneCallView.init(managerMsgSender);
        inputMethodView.init(managerMsgSender);
        emptyView.init(managerMsgSender.getHandler());
    }

    /**
     * Synchronized on the instance so concurrent show requests run one after another.
     */
    synchronized void showWindow() {
        AaLog.debug(TAG, "showWindow...");
        // 隐藏悬浮球
        floatBallView.hide();

        StateManager.getInstance().setWindowHidden(false);
        StateManager.getInstance().setFullScreenHidden(false);

        if (PhoneStateManager.getInstance().isPhoneCall() && !StateManager.getInstance().isLocked()) {
            telephoneCallView.showCallView(false);
        }

        // In float ball mode with the share screen already inside, it returns before any project
        // start is sent.
        if (StateManager.getInstance().isFloatBallMode() && shareScreenView.isScreenInside()) {
            return;
        }

        // "start" is sent before the inside check, so a share screen already inside still gets the
        // start operation.
        sendProjectOperation("start");
        if (shareScreenView.isScreenInside()) {
            AaLog.debug(TAG, "mShareScreenView is inside.");
            return;
        }
        // While loading, face co-auth is started if not running and the face auth view is shown;
        // otherwise the share screen is shown and its layout refreshed.
        if (StateManager.getInstance().isLoading()) {
            if (!CoAuthManagerProxy.getInstance().isCoAuthRunning()) {
                CoAuthManagerProxy.getInstance().startCoAuth(CoAuthManagerProxy.AuthType.FACE);
            }
            updateFaceAuthView();
        } else {
            AaLog.debug(TAG, "paintShareScreenView...");
            shareScreenView.show();
            shareScreenView.updateWindowLayout();
        }
        // Reached only when none of the early returns applied.
        notifyShareScreenExpand(true);
    }

    /**
     * 初始化通电视图
     *
     */
    public void initCallView() {
        if (telephoneCallView == null) {
            AaLog.debug(TAG, "mTelephoneCallView is null in initCallView");
            return;
        }
        telephoneCallView.setIsNeededToInitCallView(true);
        // Example: a locked screen during a call shows the view; not locked, not inside and full
        // screen during a call shows it; any case with no phone call hides it.
        boolean isScreenInside = shareScreenView.isScreenInside();
        boolean isFullScreen = FullScreenManager.isFullScreen();
        boolean isScreenLock = StateManager.getInstance().isLocked();
        boolean shouldShow = (isScreenLock || (!isScreenInside && isFullScreen))
                && PhoneStateManager.getInstance().isPhoneCall();

        telephoneCallView.showCallView(shouldShow);
    }

    /**
     * 电话状态处理
     *
     * @param phoneStateNotification phoneStateNotification
     */
    public void handlePhoneState(PhoneStateNotification phoneStateNotification) {
        showCallLock(phoneStateNotification);
    }

    /**
     * 取注册共享屏幕
     *
     * @param shareScreenExpandListener shareScreenExpandListener
     */
    public void unregisterShareScreenExpandListener(ShareScreenExpandListener shareScreenExpandListener) {
        AaLog.debug(TAG, "unregisterShareScreenExpandListener");
        // List.remove(Object) drops the first match, so a listener added twice needs two
        // unregister calls.
        if (shareScreenExpandListeners.contains(shareScreenExpandListener)) {
            shareScreenExpandListeners.remove(shareScreenExpandListener);
        }
    }

    /**
     * 更新通电试图
     *
     * @param isScreenInside isScreenInside
     */
    protected void updateCallView(boolean isScreenInside) {
        AaLog.debug(TAG, "updateCallView when ");
        // Changes the call view only when it exists, a phone call is active and the share screen
        // is currently inside; it is then shown exactly when the argument is true.
        if (telephoneCallView == null) {
            return;
        }
        if (!PhoneStateManager.getInstance().isPhoneCall()) {
            return;
        }
        if (shareScreenView != null && shareScreenView.isScreenInside()) {
            if (isScreenInside) {
                telephoneCallView.showCallView(true);
            } else {
                telephoneCallView.showCallView(false);
            }
        }
    }

    /**
     * 切换电话声音时显示或隐藏通话视图
     *
     * @param isVisible 是否可见
     */
    public void switchPhoneSound(boolean isVisible) {
        // Null-checked because the call view exists only after init; the visibility is passed
        // through unchanged.
        if (telephoneCallView == null) {
            AaLog.debug(TAG, "mTelephoneCallView is null in switchPhoneSound");
            return;
        }
        telephoneCallView.showCallView(isVisible);
    }
}

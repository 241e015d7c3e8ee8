/*
 * Tracks the app's live activities through a lifecycle callback, binds each one to a handler
 * chosen by its simple class name, and drives the disconnect and exit flows with their
 * confirmation dialogs. A single lazily built instance owns a lock-guarded set of activities.
 * AaActivityListener adds to that set on create and removes from it on destroy, while
 * forEachActivity, finishAllActivities and the find methods read or drain it under the same lock.
 * The exit paths share doPassiveExitCleanup, which resets shared state, removes activity tasks,
 * drops queued messages and unbinds the priority-keep service. Event bus sends that go through
 * msgSender only happen after registerEventBusHandler has supplied a util; until then they are
 * skipped.
 */
package com.hihonor.associateassistant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.activityhandler.ActivityHandler;
import com.hihonor.associateassistant.activity.activityhandler.ConnectionActivityHandler;
import com.hihonor.associateassistant.activity.activityhandler.PhoneScreenActivityHandler;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.PriorityKeepManager;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.notification.RemoteNotificationManager;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.pcactivity.PcScreenActivity;
import com.hihonor.associateassistant.pcactivity.handler.PcScreenActivityHandler;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.MessageTypeUtil;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.DisconnectReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

public class AaActivityManager {
    private static final String tagName = "AaActivityManager";

    /**
     * Guards the activity set, the handler map and the listener across initManager, the lifecycle
     * callbacks and the lookup methods, so the set is not iterated while a callback is changing
     * it.
     */
    private final Object lock = new Object();

    private Context context;

    /**
     * Keyed by an activity's simple class name. Because initManager overrides get, a lookup never
     * returns null.
     */
    private Map<String, ActivityHandler> handlers;
    /**
     * Filled in onActivityCreated and pruned in onActivityDestroyed; forEachActivity and
     * finishAllActivities also empty it in one step.
     */
    private Set<Activity> activities;

    private ManagerMsgSender msgSender;

    /**
     * Kept as a field so showExitConfirmDialog can refuse to open a second dialog and
     * dismissExitDialog can close it from the cleanup path.
     */
    private AlertDialog exitDialog;

    private AaActivityListener activityListener;

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance call and serialises
     * class initialisation, so exactly one instance is built without explicit locking.
     */
    private static class AaLazyHolder {
        private static final AaActivityManager instance = new AaActivityManager();
    }

    private AaActivityManager() {
        initManager();
    }

    /**
     * 获取AaActivityManager的唯一实例
     *
     * @return AaActivityManager实例
     */
    public static AaActivityManager getInstance() {
        return AaLazyHolder.instance;
    }

    private void initManager() {
        AaLog.info(tagName, "init manager");
        synchronized (lock) {
            context = Environment.getContext();
            this.activities = Collections.synchronizedSet(new HashSet<>());
            this.activityListener = new AaActivityListener();
            // Anonymous HashMap subclass: the instance initialiser registers handlers for the
            // three screen activities. The get override returns a fresh ActivityHandler with no
            // overridden methods for any other name, so the lifecycle callbacks can call
            // setActivity, clearActivity and notifyPresenter without null checks.
            this.handlers = new HashMap<String, ActivityHandler>() {
                {
                    put(PhoneScreenNewActivity.class.getSimpleName(),
                            new PhoneScreenActivityHandler());
                    put(PcScreenActivity.class.getSimpleName(),
                            new PcScreenActivityHandler());
                    put(ConnectionNewActivity.class.getSimpleName(),
                            new ConnectionActivityHandler());
                }

                @Override
                public ActivityHandler get(@Nullable Object key) {
                    ActivityHandler handler = super.get(key);
                    return handler != null ? handler : new ActivityHandler() {
                    };
                }
            };
            // Messages posted through msgSender are dispatched by ActivityManagerHandler to the
            // matching UiMessage.
            this.msgSender = new ManagerMsgSender(new ActivityManagerHandler());
        }
    }

    /**
     * Positive-button action of the exit dialog: closes the dialog first, then runs the full user
     * exit.
     */
    private void confirmExit(DialogInterface dialog, int id) {
        dialog.dismiss();
        exitAppWithoutConfirm();
    }

    /**
     * Runs when the connection ends without a user choice. The three state resets happen in every
     * case. Cleanup, the return to the connection screen and the disconnect notification run only
     * when pcConnected is false and no connect is pending.
     */
    protected void handlePassiveExit() {
        AaLog.info(tagName, "passiveExit");
        StateManager.getInstance().setWirelessReady(false);
        StateManager.getInstance().setBubbleShown(false);
        StateManager.getInstance().setVersion(105);
        StateManager stateManager = StateManager.getInstance();
        if (stateManager.isPcConnected()) {
            AaLog.warn(tagName, "the app will exit");
            return;
        }
        if (stateManager.isPendingConnect()) {
            AaLog.warn(tagName, "the app will reset start");
            return;
        }
        // Cleanup runs before the connection screen starts because it removes the task of every
        // tracked activity and clears the set.
        doPassiveExitCleanup();
        ActivityUtils.startConnectionActivity(2, "passiveExit", null);
        AaNotificationManager.getInstance().notifyNotification(
                NotificationEnum.NOTIFICATION_PHONE_ASSISTANT_DISCONNECT_PROMPT.getCode());
    }

    /**
     * Shared teardown for the passive exit, the user exit and the exit from the phone. A null
     * token makes removeCallbacksAndMessages drop every queued message and callback on the window
     * control handler.
     */
    private void doPassiveExitCleanup() {
        AaLog.info(tagName, "onPassiveExit");
        StateManager.getInstance().setActive(false);
        releaseBasicResources();
        dismissExitDialog();
        msgSender.getHandler().removeCallbacksAndMessages(null);
        PriorityKeepManager.INSTANT.unbindService();
    }

    private void releaseBasicResources() {
        AaLog.debug(tagName, "exitBasic");
        FullScreenManager.exitFullScreen();
        StateManager.getInstance().deinit();
        Environment.resetKeyboardExist();
        PhoneStateManager.getInstance().clearState();
        CallViewManager.getInstance().exitCallView();
        RemoteNotificationManager.getInstance().deinit();
        // forEachActivity also empties the activity set after removing each task, so lookups find
        // nothing until new activities are created.
        getInstance().forEachActivity(ActivityUtils::removeTask);
        // Skipped when no event bus util has been registered through registerEventBusHandler.
        msgSender.getEventBusUtil().ifPresent(
                eventBusUtil -> eventBusUtil.sendToEventBusHandler(10006, null));
    }

    private void dismissExitDialog() {
        AaLog.debug(tagName, "exitDialog");
        // The reference is dropped only after a visible dialog is dismissed, so
        // showExitConfirmDialog builds a fresh dialog next time.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * 注册EventBus句柄
     *
     * @param eventBusUtil EventBusUtil
     */
    public void registerEventBusHandler(EventBusManager.EventBusUtil eventBusUtil) {
        // A null util is logged and rejected, which leaves any earlier registration in place.
        if (eventBusUtil == null) {
            AaLog.error(tagName, "registerEventBusHandler util null!");
            return;
        }
        AaLog.debug(tagName, "registerEventBusHandler");
        msgSender.setEventBusUtil(eventBusUtil);
    }

    /**
     * 打开断开与PC&Pad连接的确认弹框
     *
     * @param isFloat 是否为悬浮窗点击
     */
    public void showDisconnectDialog(boolean isFloat) {
        // 折叠状态栏
        collapseStatusBarPanel();

        // 弹出断开手机助手提示框
        String pcName = OnehopSdkAdapter.getInstance().getWinSessionName();
        // The second argument is the theme resource id that AlertDialog.Builder takes, given here
        // as a raw number.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                33947691);
        // The PC session name fills the placeholder in the message string.
        dialogBuilder.setMessage(context.getString(R.string.tv_state_disconnected, pcName));
        AlertDialog dialog = dialogBuilder.create();
        CommonUtils.setDialogHwFlags(dialog);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getResources().getString(R.string.confirm_disconnect_with_pc),
                (dialogInterface, id) -> {
                    dialogInterface.dismiss();
                    EventBus.getInstance().post(100001, 7);
                    // The report cause records whether the dialog came from the floating window
                    // (isFloat true) or from the notification.
                    PcPadDisconnectReportEntry.DisconnectCauseEnum pcPadDisconnectCause = isFloat ? PcPadDisconnectReportEntry.DisconnectCauseEnum.AA_EXIT_FLOAT_WINDOW_DISCONNECT :
                            PcPadDisconnectReportEntry.DisconnectCauseEnum.AA_EXIT_NOTIFY_DISCONNECT;
                    BigDataReportUtil.endPcPadDisconnectReport(pcPadDisconnectCause);
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.cancel_disconnect_with_pc),
                (dialogInterface, id) -> dialogInterface.dismiss());
        // The overlay window type lets a dialog built from this non-activity context be shown
        // above other windows.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // AlertDialog creates its buttons only when the dialog is shown, so the button colour
        // below can only be set after show.
        dialog.show();

        // 确认按钮设置为红色字体
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                context.getResources().getColor(R.color.magic_functional_red, null));
    }

    /**
     * 下拉状态栏提示框: 确认断开与PC&Pad的手机助手
     */
    public void showShortcutDisconnectDialog() {
        // Same flow as showDisconnectDialog, except that the report cause is fixed to the conflict
        // value and the positive button keeps its default colour.
        collapseStatusBarPanel();

        // 弹窗提示
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, 33947691);
        dialogBuilder.setTitle(context.getString(R.string.shortcut_disconnect_with_pc_title_update));
        dialogBuilder.setMessage(context.getString(R.string.shortcut_disconnect_with_pc_warning_update));
        AlertDialog drawerDialog = dialogBuilder.create();
        CommonUtils.setDialogHwFlags(drawerDialog);

        drawerDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getResources().getString(R.string.shortcut_confirm_disconnect_with_pc),
                (dialogInterface, id) -> {
                    dialogInterface.dismiss();
                    EventBus.getInstance().post(100001, 7);
                    BigDataReportUtil.endPcPadDisconnectReport(PcPadDisconnectReportEntry.DisconnectCauseEnum.AA_EXIT_CONFLICT_DISCONNECT);
                });
        drawerDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.shortcut_cancel_disconnect_with_pc),
                (dialogInterface, id) -> dialogInterface.dismiss());

        drawerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        drawerDialog.getWindow().setGravity(Gravity.CENTER);
        drawerDialog.show();
    }

    /**
     * 启动或者重启应用界面
     *
     * @param intent 启动界面Intent
     */
    public void startIntentActivity(Intent intent) {
        // A null intent is ignored. A non-null intent must name a component, because its short
        // class name is logged.
        if (intent == null) {
            return;
        }
        AaLog.info(tagName, "start activity : {}", intent.getComponent().getShortClassName());
        // setFlags replaces any flags the caller set. NEW_TASK allows starting from a context that
        // need not be an activity. SINGLE_TOP delivers the intent to an instance already on top
        // instead of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = Environment.getContext();
        ActivityUtils.startActivitySafely(context, intent);
    }

    public void collapseStatusBarPanel() {
        // Collapses the panel only when it is expanded, so the dialogs that follow are not opened
        // behind it.
        if (StatusBarManagerEx.isNotificationsPanelExpand(context)) {
            StatusBarManagerEx.collapsePanels(context);
        }
    }

    /**
     * Finishes every tracked activity and empties the set at once, without waiting for
     * onActivityDestroyed to remove each one.
     */
    public void finishAllActivities() {
        synchronized (lock) {
            if (activities != null) {
                activities.stream().filter(Objects::nonNull).forEach(Activity::finish);
                activities.clear();
            }
        }
    }

    /**
     * 确定主动退出应用
     */
    public void exitAppWithoutConfirm() {
        AaLog.info(tagName, "exitAppWithoutConfirm");

        // 退出onehopCore
        OnehopSdkAdapter.getInstance().closeByUser();
        // With pcConnected set to true, a handlePassiveExit call made while the flag holds stops
        // after its state resets instead of reopening the connection screen.
        StateManager.getInstance().setPcConnected(true);
        doPassiveExitCleanup();
        // The disconnect is reported only after the local cleanup has finished.
        BigDataReportUtil.reportDisconnect(DisconnectReportEntry.DisconnectCauseEnum.AA_EXIT);
        // 退出, 释放资源
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10003, null);
    }

    protected void showExitConfirmDialog() {
        // Only one exit dialog is shown at a time; a request made while it is visible is logged
        // and dropped.
        if (null != exitDialog && exitDialog.isShowing()) {
            AaLog.warn(tagName, "mExitDialog is showing");
            return;
        }

        AaLog.info(tagName, "handleMessage MESSAGE_APP_EXIT, exit app");
        // Built on the context returned by createNormalFontContext, using the same raw theme id as
        // the disconnect dialogs.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                AssociateAssistantApplication.createNormalFontContext(context),
                33947691);
        dialogBuilder.setMessage(
                AaMagicCommonUtil.isStateActive() ? R.string.exit_confirm_new_update : R.string.exit_confirm_new);

        exitDialog = dialogBuilder.create();
        CommonUtils.setDialogHwFlags(exitDialog);
        // The positive button goes through confirmExit, which dismisses the dialog and then runs
        // exitAppWithoutConfirm.
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(R.string.ensure_new),
                (dialog, id) -> confirmExit(dialog, id));

        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.cancel),
                (dialogInterface, id) -> dialogInterface.dismiss());
        exitDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        exitDialog.getWindow().setGravity(Gravity.CENTER);
        exitDialog.show();

        // 确认按钮设置为红色字体
        exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                context.getResources().getColor(R.color.magic_functional_red, null));
    }

    protected void exitFromPhone() {
        AaLog.info(tagName, "exitFromPhone");
        // Set before cleanup for the same reason as in exitAppWithoutConfirm.
        StateManager.getInstance().setPcConnected(true);

        // 退出，弹出已断开连接的提示
        int messageId = AaMagicCommonUtil.isStateActive() ? R.string.exit_alert_new_1_update : R.string.exit_alert_new_1;
        // The toast text is picked with the same state check that chooses the exit dialog's
        // message.
        CommonUtils.showToastResId(context, messageId);
        doPassiveExitCleanup();
        // The exit code is sent 1000 ms after cleanup, and nothing is sent if no event bus util is
        // registered.
        msgSender.getEventBusUtil().ifPresent(eventBusUtil ->
                eventBusUtil.sendToEventBusHandlerDelayed(10003, null, 1000L));
    }

    /**
     * Visits each non-null tracked activity under the lock and then clears the set, so a call
     * drains the set rather than only reading it. A null process is logged and ignored.
     */
    public void forEachActivity(Consumer<? super Activity> process) {
        if (process == null) {
            AaLog.error(tagName, "process should not be null!");
            return;
        }
        synchronized (lock) {
            if (activities != null) {
                activities.stream().filter(Objects::nonNull).forEach(process);
                activities.clear();
            }
        }
    }


    /**
     * Matches on the simple name only: a class with the same name in another package also matches,
     * while a subclass of activityClass does not.
     */
    public <T extends Activity> Optional<Activity> findActivity(Class<T> activityClass) {
        if (activityClass == null) {
            AaLog.error(tagName, "class is null");
            return Optional.empty();
        }
        return findActivityBySimpleName(activityClass.getSimpleName());
    }

    public Optional<Activity> findActivityBySimpleName(String classSimpleName) {
        synchronized (lock) {
            // findAny may return any one of several live instances of the same class. Empty when
            // none is tracked.
            return activities.stream()
                    .filter(activity -> activity != null && activity.getClass()
                            .getSimpleName()
                            .equals(classSimpleName))
                    .findAny();
        }
    }

    public AaActivityListener getActivityListener() {
        synchronized (lock) {
            return activityListener;
        }
    }

    /**
     * Empty when msgSender is missing or holds no handler.
     */
    public Optional<Handler> getWindowControlHandler() {
        if (this.msgSender == null) {
            AaLog.error(tagName, "getWindowControlHandler error!");
            return Optional.empty();
        }
        return Optional.ofNullable(this.msgSender.getHandler());
    }

    public ManagerMsgSender getMsgSender() {
        return msgSender;
    }

    public Context getActivityContext() {
        // Prefers a live PhoneScreenNewActivity and falls back to ConnectionNewActivity, returning
        // null when neither is tracked. Both lookups always run, because orElse evaluates its
        // argument before the call.
        return findActivity(PhoneScreenNewActivity.class)
                .orElse(findActivity(ConnectionNewActivity.class)
                        .orElse(null));
    }

    public static class ActivityManagerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Looks up the UiMessage whose type equals msg.what and lets it handle the message; a
            // what value with no matching type is dropped.
            MessageTypeUtil.findByType(UiMessage.values(), msg.what)
                    .ifPresent(m -> m.handleMessage(msg));
        }
    }

    /**
     * Only the create, destroy and start callbacks touch the set or the handlers. Pause, resume
     * and stop only log, and saving instance state does nothing.
     */
    public class AaActivityListener implements Application.ActivityLifecycleCallbacks {
        /**
         * The private constructor means only the enclosing manager builds the listener, once, in
         * initManager.
         */
        private AaActivityListener() {
        }

        @Override
        public void onActivityCreated(Activity activity,
                                      @Nullable Bundle savedInstanceState) {
            if (activity == null) {
                AaLog.error(tagName, "onActivityCreated activity is null");
                return;
            }
            synchronized (lock) {
                // The activity is tracked and its handler bound inside one locked block, so a
                // lookup never sees one step without the other.
                activities.add(activity);
                String className = activity.getClass().getSimpleName();
                AaLog.info(tagName, "{} created.", className);
                if (handlers != null) {
                    handlers.get(className).setActivity(activity);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == null) {
                AaLog.error(tagName, "onActivityDestroyed activity is null");
                return;
            }
            String className = activity.getClass().getSimpleName();
            AaLog.info(tagName, "{} destroyed", className);
            synchronized (lock) {
                // Removal and handler clearing share the lock with the create path, so a quick
                // create followed by a destroy cannot leave a stale entry.
                activities.remove(activity);
                if (handlers != null) {
                    handlers.get(className).clearActivity(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == null) {
                AaLog.error(tagName, "onActivityPaused activity is null");
                return;
            }
            String className = activity.getClass().getSimpleName();
            AaLog.info(tagName, "{} paused", className);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == null) {
                AaLog.error(tagName, "onActivityResumed activity is null");
                return;
            }
            String className = activity.getClass().getSimpleName();
            AaLog.info(tagName, "{} resumed", className);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == null) {
                AaLog.error(tagName, "onActivityStarted activity is null");
                return;
            }
            String className = activity.getClass().getSimpleName();
            AaLog.info(tagName, "{} started", className);
            synchronized (lock) {
                // A handler is notified only once an event bus util is registered. Activities
                // started before registration are not notified later, because
                // registerEventBusHandler does not revisit them.
                if (handlers != null && msgSender.getEventBusUtil().isPresent()) {
                    handlers.get(className).notifyPresenter(msgSender.getEventBusUtil().get());
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == null) {
                AaLog.error(tagName, "onActivityStopped activity is null");
                return;
            }
            String className = activity.getClass().getSimpleName();
            AaLog.info(tagName, "{} stopped", className);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }
}

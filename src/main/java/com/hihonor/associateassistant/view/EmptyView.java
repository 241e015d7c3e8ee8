/*
 * Keeps a zero-size overlay window and uses it to judge whether the foreground app is in immersive
 * fullscreen, publishing the answer through StateManager's hovering flag. init builds the window
 * params, attaches a system-UI visibility listener, adds the view, registers a screen-state
 * monitor and starts a one-second polling timer; both the listener and the poller write the same
 * flag. The screen monitor cancels polling on screen off and restarts it when the user unlocks.
 * release removes the view and stops the monitor and timer.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.event.statemonitor.ScreenStateMonitor;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 初始化一个透明窗口
 *
 */
public class EmptyView {
    private static final String TAG = EmptyView.class.getSimpleName();

    /**
     * Lazily created under getInstance's class lock; the public constructor can still make other
     * instances that do not share this one's state.
     */
    private static EmptyView sEmptyView;
    private ScreenStateMonitor mMonitor;
    protected Context mContext;
    protected View mRootView;
    protected WindowManager.LayoutParams mParams;
    /**
     * mTimer and mTimerTask are shared by the screen-off callback and startStatusBarMonitor; the
     * Timer runs its task on its own background thread, not the main thread.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    protected WindowManager mWindowManager;

    public EmptyView(Context context) {
        this.mContext = context;
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // A cancelled Timer can never schedule again, so the field is nulled to make
        // startStatusBarMonitor build a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static synchronized EmptyView getInstance() {
        if (sEmptyView == null) {
            sEmptyView = new EmptyView(Environment.getContext());
        }
        return sEmptyView;
    }

    /**
     * 注册锁屏监控监听
     */
    private void registerScreenStateListener() {
        // Each call creates a new monitor; only the latest is kept in mMonitor, and that is the
        // one stopStatusBarMonitor stops.
        mMonitor = new ScreenStateMonitor(Environment.getContext());
        mMonitor.setListener(new ScreenStateMonitor.LockScreenListener() {
            @Override
            public void onScreenOn() {
                // no need.
            }

            @Override
            public void onScreenOff() {
                // 灭屏时，设置TimerTask为非运行状态
                AaLog.debug(TAG, "Kill mTimer to reduce power consumption.");
                // With both the timer and task cancelled, polling stays off until onUserPresent
                // restarts it.
                cancelTimer();

                // 取消mTimerTask防止浪费电量
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
            }

            // Because onScreenOff nulled mTimer, this restart creates a fresh Timer and task.
            @Override
            public void onUserPresent() {
                // 解屏时，设置TimerTask为运行状态
                startStatusBarMonitor();
            }
        });
        mMonitor.startListen();
    }

    /**
     * 设置一个全屏变化监听器来感受宿主软件是否处于全屏沉浸式状态
     */
    private void setSystemUiVisibilityListener() {
        if (mRootView != null) {
            mRootView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        AaLog.debug(TAG, "Some application is fullscreen, visibility: {}", visibility);

                        // Tests the SYSTEM_UI_FLAG_FULLSCREEN bit: a visibility containing that
                        // flag sets hovering true, and 0 sets it false. Unlike the poller, this
                        // writes without comparing the current value and does not call
                        // onFullScreenDetected.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                            // 判定是全屏了
                            StateManager.getInstance().setHovering(true);
                            AaLog.debug(TAG, "Is full screen now. --- by system notify.");
                        } else {
                            // 判定是不空全屏了
                            StateManager.getInstance().setHovering(false);
                            AaLog.debug(TAG, "Is not full screen now. --- by system notify.");
                        }
                    }
                });
        }
    }

    /**
     * 移除RootView并置空
     */
    private void removeRootView() {
        try {
            // If removeView throws, the null assignment is skipped and mRootView keeps its value.
            mWindowManager.removeView(mRootView);
            mRootView = null;
        } catch (WindowManager.BadTokenException e) {
            AaLog.error(TAG, "mRootView : " + mRootView + " BadTokenException");
        } catch (IllegalArgumentException e) {
            AaLog.error(TAG, " remove mRootView : " + mRootView + ",IllegalArgumentException");
        }
    }

    /**
     * 开启一个定时器监控状态栏变化
     */
    private void startStatusBarMonitor() {
        AaLog.debug(TAG, "Start mTimer to monitor the height of status bar.");

        // 优化逻辑：当第一次创建EmptyView的情况下，启动一个mTimer不停的监测是否出现了全屏的状态
        // 而mTimer计时器则是以每一秒去遍历全屏检测的处理任务。mTimerTask为全屏检测的具体方法。
        if (null == mTimer) {
            // An existing timer is reused; a new one is made only on first start or after
            // cancelTimer.
            mTimer = new Timer();
        }

        if (mTimerTask != null) {
            // The old task is cancelled so two checks never run on one timer; a cancelled
            // TimerTask cannot be rescheduled, which is why a new one is built below.
            mTimerTask.cancel();
        }

        mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Writes only when the state changes, so onFullScreenDetected runs once per
                    // switch into fullscreen rather than every second.
                    if (isFullScreen()) {
                        // 判定是全屏了
                        if (StateManager.getInstance().isHovering() == false) {
                            AaLog.debug(TAG, "Is full screen now. --- by scheduler checker.");
                            StateManager.getInstance().setHovering(true);
                            onFullScreenDetected();
                        }
                    } else {
                        // 判定是不空全屏了
                        if (StateManager.getInstance().isHovering() == true) {
                            AaLog.debug(TAG, "Is not full screen now. --- by scheduler checker.");
                            StateManager.getInstance().setHovering(false);
                        }
                    }
                }
            };
        try {
            // Delay 0 and period 1000 ms: the first check runs at once, then every second.
            // schedule throws IllegalStateException if the timer was cancelled; that is logged and
            // polling stays off.
            mTimer.schedule(mTimerTask, 0, 1000);
        } catch (IllegalStateException e) {
            AaLog.error(TAG, "Timer already cancelled : IllegalStateException");
        }
    }

    /**
     * 停止状态栏变化监听
     */
    private void stopStatusBarMonitor() {
        if (mMonitor != null) {
            // Stops the screen monitor first so onUserPresent cannot restart polling after the
            // timer is cancelled.
            mMonitor.stopListen();
        }
        cancelTimer();
    }

    /**
     * 全屏检测的处理任务
     */
    private void onFullScreenDetected() {

    }

    /**
     * init
     *
     * @param handler handler
     */
    public void init(Handler handler) {
        // mRootView must exist before setSystemUiVisibilityListener, which does nothing when it is
        // null, and mWindowManager must be set before addRootView.
        mRootView = new View(mContext);
        mWindowManager = Environment.getWindowManager();
        mParams = new WindowManager.LayoutParams();
        // An application overlay with width and height 0 takes no screen space; FLAG_NOT_FOCUSABLE
        // and FLAG_NOT_TOUCH_MODAL let input pass to the windows beneath.
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = 0;
        mParams.height = 0;

        setSystemUiVisibilityListener();
        addRootView();
        registerScreenStateListener();
        startStatusBarMonitor();
    }

    /**
     * 应对全面屏方案的临时处理：宿主全屏沉浸式状态检查
     *
     * @return boolean 是否全屏沉浸模式
     */
    public boolean isFullScreen() {
        // Returns false before init and after release has removed the view.
        if (null == mRootView) {
            AaLog.warn(TAG, "mStatusBarHelperView is null.");
            return false;
        }

        int[] windowLocation = new int[2];
        int[] screenLocation = new int[2];
        // The Y offset between screen and window coordinates is the status-bar height: screen Y 80
        // and window Y 0 give 80, so not fullscreen; both 0 gives 0, so fullscreen.
        mRootView.getLocationInWindow(windowLocation);
        mRootView.getLocationOnScreen(screenLocation);
        // 通过这两个参数可以获取到状态栏的高度：screenLocation[1] - windowLocation[1] = statusbarheight

        // 全屏状态下：
        // Window的Y坐标为0，Screen的Y坐标也为0，statusBarHeight为0
        boolean isFullscreen =
            (screenLocation[1] - windowLocation[1] == 0);

        return isFullscreen;
    }

    public void release() {
        // The view is removed before the monitor and timer stop; a failed removal is only logged
        // and does not prevent stopping them.
        removeRootView();
        stopStatusBarMonitor();
    }

    public void addRootView() {
        try {
            // Add failures are logged and swallowed, so init still registers the monitor and
            // starts polling even when the overlay was not added.
            mWindowManager.addView(mRootView, mParams);
        } catch (WindowManager.BadTokenException e) {
            AaLog.error(TAG, "paint mRootView : " + mRootView + " , BadTokenException");
        } catch (IllegalArgumentException e) {
            AaLog.error(TAG, "paint mRootView : " + mRootView + " fail : IllegalArgumentException");
        }
    }
}

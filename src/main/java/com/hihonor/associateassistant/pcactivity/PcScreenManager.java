/*
 * Shared manager, obtained through getInstance, that tracks the PcScreenActivity window and
 * reports its state in broadcasts that require a permission. onPcInfoChange is the main entry. It
 * stores the cutout and content sizes, rereads the window mode, swaps the device connect-mode mask
 * when the AssistMode changes, and in extend mode broadcasts window info. Window info combines
 * calculateViewBounds, which centres content inside the activity stack bounds and takes off the
 * cutout on foldables, with a task scale read by reflection and retried on a main-thread handler
 * while it reads 1.0. init must run first to supply the context, view, sidebar sizes and, on
 * foldables, an orientation listener that setVisible turns on and off.
 */
package com.hihonor.associateassistant.pcactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.hardware.input.InputManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * PcScreen管理类
 */
public class PcScreenManager {
    private static final String TAG = "PcScreenManager";
    private static volatile PcScreenManager instance;
    private static final Object lock = new Object();

    // 当前窗口的特性
    private Rect viewBounds = new Rect();
    /**
     * Replaced as a whole object by refreshStackBounds with what ActivityManagerEx reports;
     * calculateViewBounds copies it into viewBounds and never edits it.
     */
    private Rect stackBounds = new Rect();
    /**
     * Cutout size in pixels, taken from onPcInfoChange. On foldables it is subtracted from one
     * edge, and in portrait hasHeightBlank counts it toward the content height.
     */
    private int cutoutInset = 0;
    /**
     * Screen sides are recomputed by calculateViewBounds for the current orientation, and
     * hasWidthBlank and hasHeightBlank compare against them, so those checks depend on that
     * assignment having run.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Raw mode from ActivityManagerEx or setWindowMode; isFreeForm treats only the value 102 as
     * free-form.
     */
    private int windowMode;
    /**
     * Last value read by getTaskScale. It starts at 0.0f, keeps its old value when the reflective
     * read fails, and becomes 0.8f once the retries run out.
     */
    private float taskScale;  // 多窗口缩放比例

    // 副屏模式
    private AssistMode assistMode = AssistMode.PC_PAD_UNKNOWN;

    // 引导视图是否显示
    private boolean guideViewShown;

    // 侧边栏方向
    private int sidebarDirection = 1;

    // 侧边栏尺寸
    private int sidebarWidth;
    /**
     * Both sidebar sizes come from dimension resources in init, are cleared to 0 by reset, and are
     * sent in every window-info broadcast.
     */
    private int sidebarHeight;

    // 定义一个全局的Context用于服务PcScreenManager。
    private Context context;

    // 是否可折叠
    private boolean foldable;

    // 当前副屏是否展示
    private boolean visible;

    // 副屏的屏幕方向
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;

    // 折叠屏的屏幕方向监听
    private OrientationEventListener orientationListener;

    // 为true时不切换焦点
    private volatile boolean focusLocked = false;

    // 获取缩放比例的重试次数
    private int retryCount = 0;

    /**
     * Only checked for null. While it is null, calculateViewBounds returns the previous viewBounds
     * without recomputing.
     */
    private PcScreenView screenView;
    /**
     * Runs on the main looper, so the retries scheduled by getTaskScale execute on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is queued by getTaskScale 500 ms after it reads a scale of 1.0. Each
            // delivery counts one retry and reads again. Once a scale other than 1.0 appears,
            // including the 0.8f fallback, the count is cleared and window info is broadcast
            // again.
            if (msg.what == 1) {
                retryCount++;
                float scale = getTaskScale();
                if (scale != 1.0f) {
                    retryCount = 0;
                    broadcastWindowInfo();
                }
            }
        }
    };

    public int getSidebarDirection() {
        return sidebarDirection;
    }

    public int getSidebarHeight() {
        return sidebarHeight;
    }

    public int getSidebarWidth() {
        return sidebarWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Creates the shared instance lazily. The method is synchronized and also double-checks under
     * lock, so this path creates the instance once.
     */
    public static synchronized PcScreenManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PcScreenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls HwPCManagerEx.setDeviceConnectMode by reflection, passing the mask boxed in a
     * one-element list; invoke unboxes it to the int parameter. A failure is only logged.
     */
    private void enableConnectMode(int mask) {
        invokeStaticMethod("com.hihonor.android.pc.HwPCManagerEx", "setDeviceConnectMode",
                Collections.singletonList(mask), int.class);
    }

    private void disableConnectMode(int mask) {
        invokeStaticMethod("com.hihonor.android.pc.HwPCManagerEx", "unsetDeviceConnectMode",
                Collections.singletonList(mask), int.class);
    }

    /**
     * Looks the activity up by simple name in AaActivityManager. The result is empty when no
     * activity is registered or the match is not a PcScreenActivity.
     */
    private Optional<PcScreenActivity> findPcScreenActivity() {
        Activity activity =
                AaActivityManager.getInstance().findActivityBySimpleName(PcScreenActivity.class.getSimpleName()).orElse(null);
        return activity instanceof PcScreenActivity ? Optional.of((PcScreenActivity) activity)
                : Optional.empty();
    }

    /**
     * 通过反射调用静态方法
     *
     * @param className  类名
     * @param methodName 方法名
     * @param params     方法的参数列表
     * @param clazzes    参数类型列表
     * @return 返回方法的返回值
     */
    public static Optional<Object> invokeStaticMethod(String className, String methodName,
            List<Object> params, Class<?>... clazzes) {
        try {
            // Looks up a public method by its exact parameter types; a null params list invokes it
            // with no arguments. The result is empty both on a reflection failure and when the
            // method returns null or is void, so callers cannot tell these apart. Exceptions
            // outside the four caught types, such as IllegalArgumentException for mismatched
            // arguments, reach the caller.
            Method method = Class.forName(className)
                    .getMethod(methodName, clazzes);
            Object r =
                    method.invoke(null, params == null ? null : params.toArray());
            return Optional.ofNullable(r);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InvocationTargetException ex) {
            AaLog.error(TAG, "cannot invoke" + " methodName = " + methodName + ", error = " +
                    ex.getLocalizedMessage());
            return Optional.empty();
        }
    }

    private void applyStackBounds(PcScreenActivity activity) {
        this.stackBounds = ActivityManagerEx.getActivityStackBounds(activity);
    }

    private void applyWindowMode(PcScreenActivity activity) {
        this.windowMode = ActivityManagerEx.getActivityWindowMode(activity);
    }

    public void setWindowMode(int windowMode) {
        this.windowMode = windowMode;
    }

    /**
     * The sizes are stored first so that any broadcast below computes bounds from them.
     * switchConnectMode reads the field assistMode, so the old mask is cleared before the field is
     * assigned; assigning it earlier would clear the wrong mask. Example: EXTEND to MIRROR unsets
     * mask 1, then sets mask 2.
     */
    public void onPcInfoChange(int cutoutInset, int contentWidth, int contentHeight) {
        this.cutoutInset = cutoutInset;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;

        AssistMode newMode = SdkEnvironment.getInstance().getCurrentMode();

        refreshWindowMode();
        AaLog.info(TAG,
                "onPcInfoChange assistMode= " + newMode + ", isFreeForm= " + isFreeForm());

        if (assistMode != newMode) {
            switchConnectMode(newMode);
            broadcastAssistMode(newMode);
            assistMode = newMode;
        }

        // In extend mode window info is sent on every call, not only when the mode changes.
        if (assistMode == AssistMode.PC_PAD_EXTEND) {
            broadcastWindowInfo();
        }
    }

    /**
     * Maps MIRROR, EXTEND and BASIC to masks 2, 1 and 4. The current assistMode's mask is unset,
     * then newMode's mask is set. UNKNOWN on either side skips that half, so UNKNOWN to EXTEND
     * only sets mask 1.
     */
    private void switchConnectMode(AssistMode newMode) {
        switch (assistMode) {
            case PC_PAD_MIRROR:
                disableConnectMode(2);
                break;
            case PC_PAD_EXTEND:
                disableConnectMode(1);
                break;
            case PC_PAD_BASIC:
                disableConnectMode(4);
                break;
            case PC_PAD_UNKNOWN:
            default:
                break;
        }

        switch (newMode) {
            case PC_PAD_MIRROR:
                enableConnectMode(2);
                break;
            case PC_PAD_EXTEND:
                enableConnectMode(1);
                break;
            case PC_PAD_BASIC:
                enableConnectMode(4);
                break;
            case PC_PAD_UNKNOWN:
            default:
                break;
        }
    }

    /**
     * Uses the parameter rather than the field, which lets reset announce UNKNOWN before the field
     * changes. Passing a permission to sendBroadcast limits delivery to receivers that hold it.
     */
    public void broadcastAssistMode(AssistMode assistMode) {
        if (HwPCManagerEx.isInVirtualInputMode()) {
            Intent intent = new Intent();
            intent.setAction("com.hihonor.associateassistant.PC_SCREEN_ASSIST_MODE_CHANGE");
            intent.putExtra("pcScreenAssistMode", assistMode.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Environment.getContext().sendBroadcast(intent,
                    "com.hihonor.associateassistant.permission.PC_SCREEN_BROADCAST");
        }
    }

    public void broadcastWindowInfo() {
        // In free-form the guard below calls getTaskScale, which refreshes taskScale. On a 1.0
        // reading it also schedules a handler retry that broadcasts later. The intent then reuses
        // the refreshed field instead of reading the scale again.
        if (HwPCManagerEx.isInVirtualInputMode()) {
            // 多窗模式下缩放比例仍为1.0时不广播
            if (isFreeForm() && getTaskScale() == 1.0f) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.hihonor.associateassistant.PC_SCREEN_WINDOW_INFO");

            intent.putExtra("pcScreenIsVisible", isVisible());
            intent.putExtra("pcScreenIsInMultiWindowMode", isFreeForm());
            // Bounds are recomputed for each broadcast, which also rereads the stack bounds from
            // the activity.
            intent.putExtra("pcScreenViewBounds", calculateViewBounds());
            // Outside free-form the scale is always sent as 1.0, whatever value was last read.
            float scale = isFreeForm() ? taskScale : 1.0f;
            intent.putExtra("pcScreenTaskScale", scale);
            intent.putExtra("pcScreenFloatSidebarDirection", sidebarDirection);
            intent.putExtra("pcScreenFloatSidebarWidth", sidebarWidth);
            intent.putExtra("pcScreenFloatSidebarHeight", sidebarHeight);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Environment.getContext().sendBroadcast(intent,
                    "com.hihonor.associateassistant.permission.PC_SCREEN_BROADCAST");
        }
    }

    /**
     * Broadcasts on every call, even when the direction has not changed.
     */
    public void setSidebarDirection(int sidebarDirection) {
        this.sidebarDirection = sidebarDirection;
        broadcastSidebarDirection();
    }

    private void broadcastSidebarDirection() {
        if (HwPCManagerEx.isInVirtualInputMode()) {
            Intent intent = new Intent();
            intent.setAction("com.hihonor.associateassistant.PC_SCREEN_FLOAT_SIDE_BAR_DIRECTION_CHANGE");
            intent.putExtra("pcScreenFloatSidebarDirection", sidebarDirection);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Environment.getContext().sendBroadcast(intent,
                    "com.hihonor.associateassistant.permission.PC_SCREEN_BROADCAST");
        }
    }

    /**
     * The listener exists only after init on a foldable; otherwise this just stores the flag. The
     * listener runs only while the screen is visible, and the visible state is broadcast on every
     * call.
     */
    public void setVisible(boolean visible) {
        if (orientationListener != null) {
            if (visible) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
        }

        this.visible = visible;
        broadcastVisibleState();
    }

    private void broadcastVisibleState() {
        if (HwPCManagerEx.isInVirtualInputMode()) {
            Intent intent = new Intent();
            intent.setAction("com.hihonor.associateassistant.PC_SCREEN_VISIBLE_CHANGE");
            intent.putExtra("pcScreenIsVisible", visible);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Environment.getContext().sendBroadcast(intent,
                    "com.hihonor.associateassistant.permission.PC_SCREEN_BROADCAST");
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFocusLocked(boolean focusLocked) {
        this.focusLocked = focusLocked;
    }

    /**
     * Unlike the other setters, this one broadcasts only when the value actually changes.
     */
    public void setGuideViewShown(boolean guideViewShown) {
        if (this.guideViewShown != guideViewShown) {
            this.guideViewShown = guideViewShown;
            broadcastGuideViewState();
        }
    }

    private void broadcastGuideViewState() {
        if (HwPCManagerEx.isInVirtualInputMode()) {
            Intent intent = new Intent();
            intent.setAction("com.hihonor.associateassistant.PC_SCREEN_GUIDE_VIEW_CHANGE");
            intent.putExtra("pcScreenIsShowGuideView", guideViewShown);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Environment.getContext().sendBroadcast(intent,
                    "com.hihonor.associateassistant.permission.PC_SCREEN_BROADCAST");
        }
    }

    // 设置副屏触点，使副屏持有输入焦点
    public void changeFocusToPcScreenWindow() {
        // While the lock is set, or before init has given a context, no touch is injected, so the
        // input focus stays where it is.
        if (focusLocked || context == null) {
            return;
        }
        // Both the service and the cast are checked, so a missing or unexpected service only logs.
        Object service = this.context.getSystemService(Context.INPUT_SERVICE);
        InputManager inputManager = service instanceof InputManager ? (InputManager) service : null;
        if (inputManager == null) {
            AaLog.error(TAG, "inputManager is null");
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Free-form injects a down and up pair at (-1, -1); full screen injects only a down event
        // at (0.1, 0.1). Both events use now as both down time and event time.
        if (isFreeForm()) {
            AaLog.info(TAG, "changeFocusToPcScreenWindow " + "freeForm inject down and up");
            InputEvent down =
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1.0f, -1.0f, 0);
            InputEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -1.0f, -1.0f, 0);
            InputManagerEx.injectInputEvent(inputManager, down,
                    InputManagerEx.getInjectInputEventModeAsync());
            InputManagerEx.injectInputEvent(inputManager, up,
                    InputManagerEx.getInjectInputEventModeAsync());
        } else {
            AaLog.info(TAG, "changeFocusToPcScreenWindow " + "fullscreen inject down");
            InputEvent down =
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0.1f, 0.1f, 0);
            InputManagerEx.injectInputEvent(inputManager, down,
                    InputManagerEx.getInjectInputEventModeAsync());
        }
    }

    /**
     * Clears fold, orientation, sidebar and retry state. Context, screen view, window mode, the
     * visible and guide flags and the bounds are left as they are, so only a later init restores
     * the sidebar sizes and the listener.
     */
    public void reset() {
        foldable = false;
        orientation = Configuration.ORIENTATION_LANDSCAPE;
        orientationListener = null;
        sidebarWidth = 0;
        sidebarHeight = 0;
        retryCount = 0;

        // Receivers are told the mode is unknown before the current mask is cleared. assistMode
        // is then reset to unknown as well.
        broadcastAssistMode(AssistMode.PC_PAD_UNKNOWN);
        switchConnectMode(AssistMode.PC_PAD_UNKNOWN);
        assistMode = AssistMode.PC_PAD_UNKNOWN;
    }

    /**
     * 刷新PcScreenActivity的窗口尺寸。
     */
    public void refreshStackBounds() {
        // When the activity is not found nothing happens, and the previous stackBounds stay in
        // place.
        findPcScreenActivity().ifPresent(this::applyStackBounds);
    }

    /**
     * Returns the viewBounds field itself, so a Rect held by a caller changes on the next call. It
     * starts from the stack bounds and stops there in free-form; otherwise it centres content on
     * any axis it does not fill. Example: landscape 2560x1600, content 2400x1600, no cutout, stack
     * (0,0,2560,1600). The width has a blank, so left += (2560-2400)/2 = 80 and right = 2480; the
     * height has none, giving (80,0,2480,1600).
     */
    public Rect calculateViewBounds() {
        if (screenView == null) {
            AaLog.error(TAG, "screen view is null");
            return viewBounds;
        }

        refreshStackBounds();
        viewBounds.set(stackBounds);

        if (isFreeForm()) {
            return viewBounds;
        }

        // The screen sides must be set before hasWidthBlank and hasHeightBlank run, since both
        // compare against these fields.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Environment.getMinScreenSide();
            screenHeight = Environment.getMaxScreenSide();
        } else {
            screenWidth = Environment.getMaxScreenSide();
            screenHeight = Environment.getMinScreenSide();
        }

        boolean hasWidthBlank = hasWidthBlank();
        boolean hasHeightBlank = hasHeightBlank();

        // 扣除异形屏后，当前横向或竖向可用宽高
        int useForWidth = screenWidth;
        int useForHeight = screenHeight;

        // 折叠屏需要根据屏幕旋转方向扣除刘海区域
        if (foldable) {
            // Which edge moves by cutoutInset depends on the display rotation. The matching usable
            // size shrinks too, so the centring below stays inside the reduced area. An unlisted
            // rotation leaves both unchanged.
            int rotate = HwCutoutUtil.getDisplayRotate(context);
            AaLog.info(TAG, "calculateViewBounds is fold rotate= " + rotate);
            switch (rotate) {
                case Surface.ROTATION_0:
                    viewBounds.top += cutoutInset;
                    useForHeight -= cutoutInset;
                    break;
                case Surface.ROTATION_90:
                    viewBounds.left += cutoutInset;
                    useForWidth -= cutoutInset;
                    break;
                case Surface.ROTATION_180:
                    viewBounds.bottom -= cutoutInset;
                    useForHeight -= cutoutInset;
                    break;
                case Surface.ROTATION_270:
                    viewBounds.right -= cutoutInset;
                    useForWidth -= cutoutInset;
                    break;
                default:
                    break;
            }
        }
        // Integer division floors the offset, so an odd leftover pixel goes to the right side. If
        // the content is wider than the usable space the offset is negative and the bounds extend
        // left of the stack.
        if (hasWidthBlank) {
            viewBounds.left += (useForWidth - contentWidth) / 2;
            viewBounds.right = viewBounds.left + contentWidth;
        }
        if (hasHeightBlank) {
            viewBounds.top += (useForHeight - contentHeight) / 2;
            viewBounds.bottom = viewBounds.top + contentHeight;
        }
        AaLog.info(TAG, "calculateViewBounds width has Blank= " + hasWidthBlank
                + ", height has Blank=" + hasHeightBlank + ", result viewBounds= " + viewBounds);
        return viewBounds;
    }

    /**
     * Compares against the screenWidth that calculateViewBounds last set.
     */
    private boolean hasWidthBlank() {
        return contentWidth != screenWidth;
    }

    private boolean hasHeightBlank() {
        // 竖屏时刘海高度计入内容高度
        int useHeight = orientation == Configuration.ORIENTATION_PORTRAIT ? cutoutInset : 0;

        // Example: portrait, screenHeight 2560, contentHeight 2460, cutoutInset 100. Since 2460 +
        // 100 = 2560 there is no blank. In landscape the inset is not added.
        return contentHeight + useHeight != screenHeight;
    }

    /**
     * 刷新PcScreenActivity的window mode
     */
    public void refreshWindowMode() {
        findPcScreenActivity().ifPresent(this::applyWindowMode);
    }

    /**
     * Takes the first visible task whose top activity is in this app's package and asks
     * HwActivityTaskManager.getStackScale for it by reflection. With no match the task id stays 0.
     * A result that is not a Float leaves taskScale unchanged.
     */
    public float getTaskScale() {
        // 获取正在展示的task列表
        List<ActivityManager.RunningTaskInfo> list = ActivityManagerEx.getVisibleTasks();
        int taskId = 0;
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningTaskInfo info = list.get(i);
            if (info.topActivity != null && "com.hihonor.associateassistant"
                    .equals(info.topActivity.getPackageName())) {
                taskId = info.taskId;
                break;
            }
        }

        Optional<Object> optionalScale =
                invokeStaticMethod("com.hihonor.android.app.HwActivityTaskManager",
                        "getStackScale", Collections.singletonList(taskId), int.class);

        if (optionalScale.isPresent()) {
            Object object = optionalScale.get();
            if (object instanceof Float) {
                taskScale = (float) object;
                AaLog.info(TAG, "getTaskScale mTaskScale = " + taskScale);
            }
        }

        // The handler increments retryCount before each reread. Starting from 0, the third delayed
        // read sees 3 and falls back to 0.8f, about 1.5 s after the first read.
        if (taskScale == 1.0f) {
            if (retryCount == 3) {
                retryCount = 0;

                // 多次重试后仍为1.0时，使用默认缩放比例0.8f
                taskScale = 0.8f;
            } else {
                // obtainMessage does not queue anything, so removeMessages drops only an earlier
                // pending retry before the new one is sent.
                Message message = handler.obtainMessage(1);
                handler.removeMessages(1);
                handler.sendMessageDelayed(message, 500);
            }
        }

        return taskScale;
    }

    /**
     * A null context returns early and leaves every field as it was. On a foldable the orientation
     * comes from the current configuration, and the listener is created but not enabled;
     * setVisible enables it. The method ends by reading the window mode, so isFreeForm reflects
     * the activity if it is already registered.
     */
    public void init(Context context, PcScreenView screenView) {
        if (context == null) {
            AaLog.error(TAG, "context is null");
            return;
        }
        this.context = context;
        this.screenView = screenView;
        if (HwFoldScreenManagerEx.isFoldable()) {
            this.foldable = true;
            // 折叠屏根据当前配置获取屏幕方向，并监听方向变化
            this.orientation = this.context.getResources().getConfiguration().orientation;
            orientationListener = new MyOrientationDetector(this.context);
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        sidebarWidth = this.context.getResources()
                .getDimensionPixelSize(R.dimen.pc_free_form_sidebar_width_dimen);
        sidebarHeight = this.context.getResources()
                .getDimensionPixelSize(R.dimen.pc_free_form_sidebar_height_dimen);

        AaLog.info(TAG, "init orientation= " + orientation + ", freeFormSidebarWidth= " +
                sidebarWidth + ", freeFormSidebarHeight= " + sidebarHeight);
        refreshWindowMode();
    }

    /**
     * Any mode other than 102 counts as not free-form.
     */
    public boolean isFreeForm() {
        return this.windowMode == 102;
    }

    public boolean isGuideViewShown() {
        return guideViewShown;
    }

    /**
     * Inner class that reads the manager's orientation and context fields; the callback's
     * parameter is named orientation2, so orientation refers to the manager's Configuration value.
     * It broadcasts window info only in landscape, and only when the display rotation moves to 90
     * or 270 and differs from the last one seen. lastRotation starts at 0, so the first 90 or 270
     * reading counts as a change. Readings of 0 or 180 are ignored and do not update lastRotation.
     */
    class MyOrientationDetector extends OrientationEventListener {
        int lastRotation;

        public MyOrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation2 /*设备相对自然方向的角度，0-359*/) {
            if (orientation2 == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }

            int curRotate = HwCutoutUtil.getDisplayRotate(context);
            if (curRotate == Surface.ROTATION_90 || curRotate == Surface.ROTATION_270) {
                if (curRotate != lastRotation) {
                    AaLog.info(TAG, "orientation listener changed to " + curRotate);
                    lastRotation = curRotate;
                    broadcastWindowInfo();
                }
            }
        }
    }
}

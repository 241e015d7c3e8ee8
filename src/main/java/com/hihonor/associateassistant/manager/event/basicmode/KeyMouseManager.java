/*
 * Tracks the phone-side cursor while a PC shares its mouse, and hands control back when the
 * pointer leaves the phone through the edge it entered by. init registers a window-manager
 * position listener and a virtual-input listener, opens the virtual key-mouse device and pushes
 * the screen size over the EventBus. startShare records the direction and device key, rotates the
 * start point and waits for the first nonzero position report. Relative moves are checked against
 * the edge for that direction; a crossing posts a stop request and saves direction and drag state
 * in the pending fields so enterShareMode can restore them.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;

import com.hihonor.android.app.HwMouseEventListenerEx;
import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.hardware.input.InputManagerEx;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.model.DisplayInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.associateassistant.utils.JsonUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.eventbus.OnEvent;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.model.MouseButtonCallbackInfo;
import com.hihonor.onehopassistantsdk.model.MouseRelativeMoveInfo;
import com.hihonor.onehopassistantsdk.model.VirtualInputEvent;
import com.hihonor.onehopassistantsdk.msdp.MsdpVirtualInputListener;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description：Manage Mouse events
 */
public class KeyMouseManager {
    private static final String logTag = "KeyMouseManager";

    /**
     * Last absolute cursor position, written by every position report and by setStartPosition; it
     * is truncated to int wherever it is passed on and is kept across resets.
     */
    private float absX;

    private float absY;

    /**
     * Updated from boolean EventBus events; while false, each virtual input event tries to wake
     * the screen.
     */
    private volatile boolean screenOn = false;

    /**
     * Receives event codes 0 at share start, 1 on the first nonzero position report, 2 when
     * sharing stops and 4 on the first button release of a share.
     */
    private volatile KeyMouseListenerInterface keyMouseListener = null;
    /**
     * Flag for signalling the beginning of mouse sharing
     * After the start of mouse sharing,
     * the first report of absolute position coordinates of mouse is not zero
     */
    private boolean awaitingShareStart = false;

    /**
     * Read once at construction; screenX and screenY start from it, or 0 when no data is present,
     * and are later replaced by updateDisplaySize.
     */
    private Optional<DisplayInfo> displayInfo = DisplayUtils
            .getScreenData(Environment.getContext());

    private int screenX = displayInfo.isPresent() ? displayInfo.get().getWidth() : 0;

    private int screenY = displayInfo.isPresent() ? displayInfo.get().getHeight() : 0;
    /**
     * 0: init
     * 1: bottom
     * 2: top
     * 3: right
     * 4: left
     */
    private AtomicInteger shuttleDirection = new AtomicInteger(0);
    // 0：not drag ； 1：drag
    private AtomicInteger dragFlag = new AtomicInteger(0);
    // tmp variables
    private AtomicInteger pendingShuttleDirection = new AtomicInteger(0);

    /**
     * The pending pair holds the direction and drag flag saved at handback until enterShareMode
     * copies them back through applyPendingShuttle.
     */
    private AtomicInteger pendingDragFlag = new AtomicInteger(0);

    /**
     * Taken only while the position listener notifies keyMouseListener.
     */
    private Lock stateLock = new ReentrantLock();

    // 鼠标共享标识位
    private AtomicBoolean sharing = new AtomicBoolean(false);

    // 是否可以回切
    private AtomicBoolean canHandback = new AtomicBoolean(true);
        
    /**
     * Set by startShare, posted as event 1002 and stamped into each stop request as its valid key.
     */
    private volatile String deviceKey = "INVALID_KEY";

    /**
     * Registered at index 0 by init and removed by clearListeners.
     */
    private HwMouseEventListenerEx hwMouseEventListenerEx = new HwMouseEventListenerExReference();

    /**
     * Handed to OnehopSdkAdapter in init; each virtual input event goes to onVirtualInputEvent.
     */
    private MsdpVirtualInputListener virtualInputListener = inputEvent -> {
        onVirtualInputEvent(inputEvent);
    };

    // singleton
    private KeyMouseManager() {
        // Runs once, when SingletonHolder is first loaded; the EventBus registration lets
        // onScreenStatusChanged receive screen state.
        Configuration configuration = Environment.getContext().getResources()
                .getConfiguration();
        int orientation = configuration.orientation;

        // 监听屏幕状态变化
        EventBus.getInstance().register(this);
    }

    /**
     * get instance
     * 
     * @return instance
     */
    public static KeyMouseManager getInstance() {
        // The holder class is initialized on first access, and JVM class initialization makes that
        // one construction thread-safe.
        return KeyMouseManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final KeyMouseManager INSTANCE = new KeyMouseManager();
    }

    /**
     * 屏幕状态变化，用于鼠标虚拟设备唤醒屏幕
     *
     * @param isScreenOn isScreenOn
     */
    @OnEvent
    private void onScreenStatusChanged(Boolean isScreenOn) {
        AaLog.debug(logTag, "onScreenStatusChanged, isScreenOn = {}", isScreenOn);
        screenOn = isScreenOn;
    }

    /**
     * Stores every report, zero coordinates included, so edge checks always compare against the
     * latest position.
     */
    private final class HwMouseEventListenerExReference extends HwMouseEventListenerEx {
        @Override
        public void onReportMousePosition(float x, float y) {
            absX = x;
            absY = y;

            AaLog.debug(logTag, "mouse position report, mAbsX is {}, mAbsY is {}", absX, absY);

            // Both axes must be nonzero; a report such as (0, 500) updates the position but does
            // not end the wait for share start.
            if (absX != 0.0f && absY != 0.0f) {
                // awaitingShareStart is cleared before notifying, so code 1 is sent at most once
                // per startShare, with the position truncated (120.7 becomes 120).
                if (awaitingShareStart && sharing.get()) {
                    awaitingShareStart = false;

                    stateLock.lock();
                    if (keyMouseListener != null) {
                        keyMouseListener.onEvent(1, (int) absX, (int) absY);
                    } else {
                        AaLog.error(logTag, "MouseEventListenerExReference - mKeyMouseListener is null");
                    }
                    stateLock.unlock();
                }
            }
        }
    }

    private void onVirtualInputEvent(VirtualInputEvent inputEvent) {
        // wake the screen if it is off
        if (!screenOn) {
            // The wake-up runs before the enabled check, so an event that is held back still wakes
            // the screen.
            wakeUpScreen();
        }

        // While a local drag starts, mouse events are held back.
        if (!mouseEventEnabled) {
            AaLog.debug(logTag, "mouse event is disabled");
            return;
        }

        // mouse click
        if (inputEvent.getType() == InputEventType.MOUSECLICK.getId()) {
            // The event is handled only when JsonUtils yields a value; an empty result drops it.
            JsonUtils.fromJson(inputEvent.getData().toString(), MouseButtonCallbackInfo.class)
                    .ifPresent(this::onMouseButtonEvent);
        }

        // Every type whose id differs from the move id stops here; clicks have already been
        // dispatched above.
        if (inputEvent.getType() != InputEventType.MOUSEMOVE.getId()) {
            AaLog.debug(logTag, "inputEvent.Type is not MOUSEMOVE");
            return;
        }

        // mouse move
        JsonUtils.fromJson(inputEvent.getData().toString(), MouseRelativeMoveInfo.class)
                .ifPresent(this::onRelativeMoveEvent);
    }

    private void onMouseButtonEvent(MouseButtonCallbackInfo mouseButtonCallbackInfo) {
        // Action 1 is release and 0 is press; only key code 0 changes mouseDown.
        int action = mouseButtonCallbackInfo.getAction();
        switch (action) {
            // button up
            case 1:
                if (mouseButtonCallbackInfo.getKeyCode() == 0) {
                    mouseDown = false;
                }
                // buttonClickSent is reset only by setStartPosition, so code 4 goes out on the
                // first release after each startShare.
                if (!buttonClickSent && keyMouseListener != null) {
                    buttonClickSent = true;
                    keyMouseListener.onEvent(4, (int) absX, (int) absY);
                }
                break;
            // button down
            case 0:
                if (mouseButtonCallbackInfo.getKeyCode() == 0) {
                    mouseDown = true;
                }
                break;
            default:
                AaLog.warn(logTag, "inputEvent.action is invalid : {}", action);
        }
    }

    private void onRelativeMoveEvent(MouseRelativeMoveInfo mouseRelativeMoveInfo) {
        handleRelativeMove(mouseRelativeMoveInfo);
    }

    private boolean enabled;

    /**
     * Volatile because setMouseEventEnabled and the virtual input callback may run on different
     * threads.
     */
    private volatile boolean mouseEventEnabled = true;

    private boolean buttonClickSent = false;

    /**
     * Set by button events and cleared by resetShareState, setStartPosition and resetDragState.
     */
    private boolean mouseDown = false;

    /**
     * Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; releasing straight after leaves no
     * lock held, so only the wake-up remains.
     */
    private void wakeUpScreen() {
        AaLog.debug(logTag, "wakeUpScreen by AssociateAssistant in Basic Mode");
        Object object = Environment.getContext().getSystemService("power");
        if (object instanceof PowerManager) {
            PowerManager powerManager = (PowerManager) object;
            // screenOn can lag the real state, so the power manager is asked again and nothing
            // happens when the screen is already interactive.
            if (!powerManager.isInteractive()) {
                int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                PowerManager.WakeLock wakeLock = powerManager
                        .newWakeLock(flags, "basic_mode");
                wakeLock.acquire(0);
                wakeLock.release();
            }
        }
    }
    
    /**
     * The deltas only test for an edge crossing; absX and absY are never advanced here and change
     * only through position reports.
     */
    private void handleRelativeMove(MouseRelativeMoveInfo info) {
        float relX = info.getDx();
        float relY = info.getDy();
        AaLog.debug(logTag, "mouseRelativeMoveInfo dx: {}, dy: {}", relX, relY);

        checkShuttleEdge(relX, relY);
    }

    /**
     * 根据绝对位置判断是否该回切
     *
     * @param relX 相对坐标
     * @param relY 相对坐标
     */
    private void checkShuttleEdge(float relX, float relY) {
        AaLog.info(logTag, "moveMouse");
        AaLog.debug(logTag, "relX is {}, mAbsX is {}", relX, absX);
        AaLog.debug(logTag, "relY is {}, mAbsY is {}", relY, absY);
        AaLog.debug(logTag, "mShuttleDirection: {}", shuttleDirection.get());
        // The next position is predicted as current plus delta. Example: direction 3, screenX
        // 1080, absX 1075, relX 6 gives 1081 >= 1080 and hands back; direction 2 with absY 3, relY
        // -4 gives -1 < 0. Directions 0 and -1 match no edge, so nothing is handed back until a
        // new direction is set.
        switch (shuttleDirection.get()) {
        // bottom
        case 1:
            if (relY + absY >= screenY) {
                sendStopShareMsg();
            }
            break;
        // top
        case 2:
            if (relY + absY < 0) {
                sendStopShareMsg();
            }
            break;
        // right
        case 3:
            if (relX + absX >= screenX) {
                sendStopShareMsg();
            }
            break;
        // left
        case 4:
            if (relX + absX < 0) {
                sendStopShareMsg();
            }
            break;
        default:
            AaLog.debug(logTag, "not right shuttle direction!");
            break;
        }
    }

    /**
     * Clearing the pending pair to 0 means a second call without another handback sets direction
     * 0, which matches no edge.
     */
    private void applyPendingShuttle() {
        shuttleDirection.set(pendingShuttleDirection.get());
        dragFlag.set(pendingDragFlag.get());
        pendingShuttleDirection.set(0);
        pendingDragFlag.set(0);
    }

    /**
     * Posts event 1036 with width, height and a sidebar width of 0.
     */
    private void sendScreenResolution(DisplayInfo displayInfo) {
        if (displayInfo == null) {
            AaLog.error(logTag, "sendScreenResolutionInfo displayInfo is null");
            return;
        }
        PcShareScreenResolutionCommand screenResolution = new PcShareScreenResolutionCommand();
        screenResolution.setWidth(displayInfo.getWidth());
        screenResolution.setHeight(displayInfo.getHeight());
        screenResolution.setSidebar(0);
        EventBus.getInstance().post(1036, screenResolution);
    }

    private void sendDeviceKey(String deviceKey) {
        EventBus.getInstance().post(1002, deviceKey);
    }

    /**
     * Posts the stop request as event 1003; a null request is only logged.
     */
    private void sendShuttleStop(BasicModeKeyMouseRequest basicModeKeyMouseRequest) {
        if (basicModeKeyMouseRequest == null) {
            AaLog.error(logTag, "sendShuttleStop request is null");
            return;
        }
        EventBus.getInstance().post(1003, basicModeKeyMouseRequest);
    }

    /**
     * Order: the canHandback gate, listener code 2, stream pause, then the request. A direction
     * outside 1 to 4 yields no request, so the state is not reset.
     */
    private void sendStopShareMsg() {
        AaLog.debug(logTag, "sendStopShareMsg");
        if(!canHandback.get()) {
            AaLog.warn(logTag, "sendStopShareMsg but canHandback flag is false, return!");
            return;
        }        
        if (keyMouseListener != null) {
            AaLog.info(logTag, "stopShare - mKeyMouseListener is not null.");
            keyMouseListener.onEvent(2, (int) absX, (int) absY);
        }

        // The stream is paused only when no drag is in progress; a drag keeps it running across
        // handback.
        if (dragFlag.get() == 0) {
            OnehopSdkAdapter.getInstance().pauseStream();
        }
        buildStopShareRequest().ifPresent(this::handleStopShareRequest);
    }

    /**
     * The shuttle point is placed on the crossed edge. Example: right with screenX 1080 and absY
     * 640.9 gives (1080, 640). Message type 3 marks a phone-side handback.
     */
    private Optional<BasicModeKeyMouseRequest> buildStopShareRequest() {
        BasicModeKeyMouseRequest basicModeKeyMouseRequest = new BasicModeKeyMouseRequest();
        basicModeKeyMouseRequest.setMsgType(3);

        switch (shuttleDirection.get()) {
        case 1: // bottom
            basicModeKeyMouseRequest.setShuttlePointX((int) absX);
            basicModeKeyMouseRequest.setShuttlePointY(screenY);
            break;
        case 2: // top
            basicModeKeyMouseRequest.setShuttlePointX((int) absX);
            basicModeKeyMouseRequest.setShuttlePointY(0);
            break;
        case 3: // right
            basicModeKeyMouseRequest.setShuttlePointX(screenX);
            basicModeKeyMouseRequest.setShuttlePointY((int) absY);
            break;
        case 4: // left
            basicModeKeyMouseRequest.setShuttlePointX(0);
            basicModeKeyMouseRequest.setShuttlePointY((int) absY);
            break;
        default:
            return Optional.empty();
        }

        // 标识手机端回切
        AaLog.debug(logTag, "send stop share msg, mAbsX: {}, mAbsY: {}, screenX: {}, screenY: {}", absX, absY, screenX,
                screenY);
        basicModeKeyMouseRequest.setShuttleDirection(shuttleDirection.get());
        basicModeKeyMouseRequest.setShuttleDragFlag(dragFlag.get());
        basicModeKeyMouseRequest.setShuttleValidKey(deviceKey);
        return Optional.of(basicModeKeyMouseRequest);
    }

    /**
     * The pending pair must be saved before resetShareState, which sets direction -1 and drag 0;
     * the reverse order would save those values instead.
     */
    private void handleStopShareRequest(BasicModeKeyMouseRequest basicModeKeyMouseRequest) {
        setPendingShuttle(shuttleDirection.get(), dragFlag.get());
        resetShareState();

        // cancel share.
        OnehopSdkAdapter.getInstance().setBasicModeCtrl(0);
        sendShuttleStop(basicModeKeyMouseRequest);
    }

    /**
     * Direction -1 stops all further edge checks until startShare or enterShareMode sets a new
     * one.
     */
    private synchronized void resetShareState() {
        // do not reset absX and absY, keep last position
        mouseDown = false;
        shuttleDirection.set(-1);
        sharing.set(false);
        dragFlag.set(0);
    }

    /**
     * Arms the wait for the first nonzero position report and allows one new release event.
     */
    private void setStartPosition(int absX, int absY) {
        buttonClickSent = false;
        mouseDown = false;
        awaitingShareStart = true;
        this.absX = absX;
        this.absY = absY;
    }

    private void setPendingShuttle(int ShuttleDirection, int DragFlag) {
        pendingShuttleDirection.set(ShuttleDirection);
        pendingDragFlag.set(DragFlag);
    }

    /**
     * A null argument keeps the old size.
     */
    private void updateDisplaySize(DisplayInfo displayInfo) {
        AaLog.info(logTag, "updateDisplayInfo");
        if (displayInfo == null) {
            AaLog.error(logTag, "updateDisplayInfo displayInfo is null");
            return;
        }
        screenX = displayInfo.getWidth();
        screenY = displayInfo.getHeight();
    }

    /**
     * Maps a point for display rotation using the current screenX and screenY, clamping subtracted
     * coordinates at 0. Example: screenX 1080, screenY 2400, point (100, 300): rotation 1 gives
     * (2100, 100), rotation 2 gives (980, 2100), rotation 3 gives (300, 980). Any other rotation
     * value returns the point unchanged.
     */
    private Point rotatePoint(int x, int y, int rotation) {
        Point p = new Point();
        switch (rotation) {
        case 1:
            p.x = screenY - y;
            p.y = x;
            if (p.x < 0) {
                p.x = 0;
            }
            break;
        case 2:
            p.x = screenX - x;
            p.y = screenY - y;
            if (p.x < 0) {
                p.x = 0;
            }
            if (p.y < 0) {
                p.y = 0;
            }
            break;
        case 3:
            p.x = y;
            p.y = screenX - x;
            if (p.y < 0) {
                p.y = 0;
            }
            break;
        default:
            p.x = x;
            p.y = y;
            break;
        }
        return p;
    }

    /**
     * Check whether the resolution is consistent with the original resolution
     */
    private boolean isSameResolution(DisplayInfo displayInfo) {
        if (displayInfo == null) {
            AaLog.error(logTag, "isSameResolution displayInfo is null");
            return false;
        }
        return displayInfo.getWidth() == screenX && displayInfo.getHeight() == screenY;
    }

    /**
     * Resends only on a real change; a rotation that swaps width and height counts as one.
     */
    private void onBasicModeConfigChanged(DisplayInfo newDisplayInfo) {
        AaLog.info(logTag, "handleBasicModeConfigurationChanged screenX: {}, screenY: {}", newDisplayInfo.getWidth(),
                newDisplayInfo.getHeight());
        if (isSameResolution(newDisplayInfo)) {
            AaLog.info(logTag, "DisplayInfo is same");
            return;
        }
        // update screen resolution
        updateDisplaySize(newDisplayInfo);
        sendScreenResolution(newDisplayInfo);
    }

    /**
     * Unlike onBasicModeConfigChanged, this always updates and sends, even when the size is
     * unchanged.
     */
    private void initDisplayInfo(DisplayInfo newDisplayInfo) {
        AaLog.info(logTag, "basicInitDisplayInfo screenX: {}, screenY: {}", newDisplayInfo.getWidth(),
                newDisplayInfo.getHeight());
        // update screen resolution
        updateDisplaySize(newDisplayInfo);
        sendScreenResolution(newDisplayInfo);
    }

    /**
     * initiative exit sharing mode, set MOS relative state
     */
    public void onPcStopShare() {
        // Ends sharing without posting a stop request or saving a pending direction, so a later
        // enterShareMode restores whatever the last handback left.
        AaLog.debug(logTag, "pcStopShare");
        if (keyMouseListener != null) {
            AaLog.info(logTag, "pcStopShare - mKeyMouseListener is not null.");
            keyMouseListener.onEvent(2, (int) absX, (int) absY);
        }
        resetShareState();
        // hide mouse
        fadeMouseCursor();
    }

    public void setKeyMouseListener(KeyMouseListenerInterface keyMouseListenerInterface) {
        keyMouseListener = keyMouseListenerInterface;
    }

    /**
     * Restores the state saved at the last handback; without a handback since the previous call,
     * the direction becomes 0 and no edge triggers.
     */
    public void enterShareMode() {
        fadeMouseCursor();
        applyPendingShuttle();
        OnehopSdkAdapter.getInstance().setBasicModeCtrl(1);
        // Indicates that the sharing starts
        sharing.set(true);
    }

    /**
     *  设置回切flag
     *  @param flag true: 可以回切, false: 禁止回切
     */
    public void setCanHandback(boolean flag) {
        // While false, sendStopShareMsg returns early, so edge crossings are ignored and the share
        // stays active.
        canHandback.set(flag);
    }

    // 设置DragFlag
    public void setDragFlag(int flag) {
        // A nonzero flag keeps the stream running at handback and is carried in the stop request.
        AaLog.debug(logTag, "setDragInfo DragFlag: {}", flag);
        dragFlag.set(flag);
    }

    /**
     * Sets whether the mouse is enabled
     *
     * @param enabled whether the mouse is enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Starts mouse sharing on this device
     *
     * @param absX  The x axis of the mobile phone screen
     * @param absY Position of the cursor on the y-axis of the screen of the phone
     */
    public void startShare(int absX, int absY, int direction, String devicKey) {
        // Sharing is marked first; direction and key are recorded before the start point is
        // rotated, so the listener and the virtual device both get rotated coordinates.
        AaLog.info(logTag, "startShare");

        sharing.set(true);

        // 大数据上报启动共享
        BigDataReportUtil.reportMouseCrossing("PadOrFolding");

        // shuttle direction
        shuttleDirection.set(direction);
        deviceKey = devicKey;

        int startOrlX = absX;
        int startOrlY = absY;
        // Rotation is applied only from SDK 33; below that the raw coordinates are used.
        if (Build.VERSION.SDK_INT >= 33) {
            int rotate = HwCutoutUtil.getDisplayRotate(Environment.getContext());
            AaLog.debug(logTag, "startOrlX: {}, startOrlY: {}, rotate: {}, direction: {}", startOrlX, startOrlY,
                    rotate, direction);
            Point point = rotatePoint(startOrlX, startOrlY, rotate);
            startOrlX = point.x;
            startOrlY = point.y;
        }

        // Only directions 1 to 4 set the resolution and enable basic-mode control; any other
        // direction still marks sharing, notifies the listener and posts the key.
        switch (shuttleDirection.get()) {
        // bottom
        case 1:
            // top
        case 2:
            // right
        case 3:
            // left
        case 4:
            // Starting virtual mouse device on mobile phone
            OnehopSdkAdapter.getInstance().setResolution(startOrlX, startOrlY);
            fadeMouseCursor();
            OnehopSdkAdapter.getInstance().setBasicModeCtrl(1);
            AaLog.debug(logTag, "startX: {}, startY: {}", startOrlX, startOrlY);
            break;
        default:
            break;
        }
        
        if (this.keyMouseListener != null) {
            AaLog.info(logTag, "startShare - mKeyMouseListener is not null.");
            this.keyMouseListener.onEvent(0, startOrlX, startOrlY);
        }
        
        setStartPosition(startOrlX, startOrlY);
        sendDeviceKey(deviceKey);
    }

    /**
     * Only reports the crossing and hides the cursor; share state is reset elsewhere, by handback
     * or onPcStopShare.
     */
    public void stopShare() {
        AaLog.info(logTag, "stopShare");
        
        // 大数据上报共享停止
        BigDataReportUtil.reportMouseCrossing("PC");
        fadeMouseCursor();
    }

    // Clearing the KeyMouse Listener
    public void clearKeyMouseListener() {
        keyMouseListener = null;
    }

    /**
     * Clearing all up monitor
     */
    public void clearListeners() {
        AaLog.info(logTag, "KeyMouseManager clear start.");
        // Index 0 matches the one used for registration in init.
        WindowManagerEx.unregisterMouseEventListener(0);
        OnehopSdkAdapter.getInstance().setVirtualInputListener(null);
        AaLog.info(logTag, "KeyMouseManager clear end.");
    }

    /**
     * Unregisters the event process, clears listeners and closes the virtual device; the result is
     * the device close result.
     */
    public boolean destroy() {
        AaLog.info(logTag, "destroy KeyMouseManager.");
        KeyMouseEventProcess.getInstance().unregister();
        // clear monitor
        clearListeners();

        // close virtual key mouse device
        boolean destroyRet = OnehopSdkAdapter.getInstance().closeVirtualKeyMouseDevice();
        AaLog.info(logTag, "close VirtualKeyMouseDevice result is {}", destroyRet);

        return destroyRet;
    }

    /**
     * fadeMousePointer is looked up by reflection and called as a static method; any failure is
     * only logged.
     */
    public void fadeMouseCursor() {
        try {
            Method fadeMousePointer = InputManagerEx.class.getDeclaredMethod("fadeMousePointer");
            fadeMousePointer.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            AaLog.error(logTag, "fadeMousePointer exception");
        }
    }

    /**
     * Coordinates are truncated, not rounded.
     */
    public Point getAbsPosition() {
        return new Point((int) absX, (int) absY);
    }

    public boolean isSharing() {
        return sharing.get();
    }

    /**
     * Re-reads the screen data; onBasicModeConfigChanged resends it only when the size changed.
     */
    public void refreshDisplayInfo() {
        DisplayUtils.getScreenData(Environment.getService())
                .ifPresent(this::onBasicModeConfigChanged);
    }

    /**
     * Any listener at index 0 is removed before this one is registered, and the screen size is
     * sent only when the device opened.
     */
    public boolean init() {
        AaLog.info(logTag, "init KeyMouseManager.");
        WindowManagerEx.unregisterMouseEventListener(0);
        KeyMouseEventProcess.getInstance().register();
        WindowManagerEx.registerMouseEventListener(hwMouseEventListenerEx, 0);
        OnehopSdkAdapter.getInstance().setVirtualInputListener(virtualInputListener);
        boolean result = OnehopSdkAdapter.getInstance().openVirtualKeyMouseDevice();
        AaLog.info(logTag, "open VirtualKeyMouseDevice result is {}", result);
        if (result) {
            DisplayUtils.getScreenData(Environment.getService())
                    .ifPresent(this::initDisplayInfo);
        }
        return result;
    }

    public boolean isMouseDown() {
        return mouseDown;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether virtual mouse events are handled
     *
     * @param enabled false holds the events back while a local drag starts
     */
    public void setMouseEventEnabled(boolean enabled) {
        mouseEventEnabled = enabled;
    }

    /**
     * Clears the drag state after the PC released the drag.
     */
    public void resetDragState() {
        // The pending drag flag saved at handback is left unchanged.
        dragFlag.set(0);
        mouseDown = false;
    }

    /**
     * Hands the drag session in process over at handback, so the stop request carries the drag.
     *
     * @param sessionId id of the drag session
     */
    public void releaseDragSession(int sessionId) {
        // The session id is only logged; setting the drag flag to 1 makes the next stop request
        // carry the drag and keeps the stream from pausing.
        AaLog.debug(logTag, "releaseDragSession sessionId: {}", sessionId);
        setDragFlag(1);
    }

}

package com.hihonor.associateassistant.manager.state;

import android.content.Intent;
import android.content.res.Configuration;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state manager
 *
 */
public class StateManager {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls build only
     * one instance.
     */
    private static StateManager instance;
    private static class ViewInfo {
        private int posX;
        private int posY;
        private int width;
        private int height;
    }
    private boolean locked;
    private boolean pendingRequest = false;
    private boolean allowPopup;
    private boolean foreground;
    private boolean mirroring;
    private boolean moving;
    private boolean customPosition;
    private boolean floatingVisible;

    private boolean hovering;
    private boolean loading;
    private boolean sameAccount;
    private boolean asyncAccountTrusted;
    private boolean inputAllowed = false;
    private boolean connectedByMagicLink;
    private int version;
    private boolean wirelessReady = false;
    /**
     * Volatile so a write on one thread is seen by readers on others without locking.
     */
    private volatile boolean pendingConnect = false;
    private boolean dragging = false;
    private int statusBarHeight;
    private boolean active = false;
    private boolean pcConnected = false;
    private boolean paired;
    private boolean projecting = false;
    private int waitState = 0;
    private int state = -1;
    /**
     * Starts true and deinit sets it back to true, so views accept touches unless turned off.
     */
    private AtomicBoolean touchable = new AtomicBoolean(true);
    private ViewInfo viewInfo = new ViewInfo();

    private boolean bubbleShown = false;

    private boolean phoneScreenActivityExists = false;

    /**
     * The status bar height is read once here and can be replaced later through
     * setStatusBarHeight.
     */
    private StateManager(){
        statusBarHeight = AaMagicCommonUtil.getStatusBarHeight();
        allowPopup = true;
    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static synchronized StateManager getInstance() {
        if (instance == null) {
            instance = new StateManager();
        }
        return instance;
    }

    /**
     * Is PC projecting
     *
     * @return Boolean
     */
    public boolean isPcProjecting() {
        AaLog.info("StateManager", "isPcProjecting state : {}", state);
        // State 3 is the only value counted as projecting, and the initial -1 means no state has
        // been set.
        return state == 3;
    }

    /**
     * get bubble is shown
     */
    public boolean isBubbleShown() {
        return bubbleShown;
    }
    /**
     * Whether is active
     *
     * @return whether is active
     */
    public synchronized boolean isActive() {
        return active;
    }

    /**
     * whether is paired @return Boolean
     */
    public synchronized boolean isPaired() {
        return paired;
    }

    /**
     * get locked status of popup.
     */
    public synchronized boolean isLocked() {
        return locked;
    }

    /**
     * Whether the foreground
     */
    public synchronized boolean isForeground() {
        return foreground;
    }

    /**
     * Whether the moving
     */
    public boolean isMoving() {
        return moving;
    }

    /**
     * Check whether the position is custom position.
     *
     * @return result of check
     */
    public boolean isCustomPosition() {
        return customPosition;
    }

    /**
     * If is projecting
     *
     * @return is projecting
     */
    public boolean isProjecting() {
        return projecting;
    }

    /**
     * Whether same account or has trusted device
     *
     * @param sameAccount
     * @param asyncAccountTrusted boolean
     */
    public void setAccountInfo(boolean sameAccount, boolean asyncAccountTrusted) {
        AaLog.info("StateManager", "sameAccount : {}, asyncAccountTrusted : {}", sameAccount, asyncAccountTrusted);
        this.sameAccount = sameAccount;
        this.asyncAccountTrusted = asyncAccountTrusted;
    }

    /**
     * set version
     *
     * @param version
     *            int
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * set whether connect by magic link
     *
     * @param connectedByMagicLink
     *            Boolean
     */
    public void setConnectedByMagicLink(boolean connectedByMagicLink) {
        this.connectedByMagicLink = connectedByMagicLink;
        AaLog.info("StateManager", "setConnectedByMagicLink: {}", connectedByMagicLink);
    }

    /**
     * set pc net connection status
     *
     * @param pcConnected
     *            Boolean
     */
    public void setPcConnected(boolean pcConnected) {
        this.pcConnected = pcConnected;
    }

    /**
     * set if can pend connect. @param pendingConnect is pending connect
     */
    public void setPendingConnect(boolean pendingConnect) {
        this.pendingConnect = pendingConnect;
    }

    /**
     * set if drag @param dragging is dragging
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * set whether the wireless network is ready.
     *
     * @param wirelessReady
     */
    public void setWirelessReady(boolean wirelessReady) {
        this.wirelessReady = wirelessReady;
    }

    /**
     * set Mirroring @param mirroring mirroring status
     */
    public void setMirroring(boolean mirroring) {
        this.mirroring = mirroring;
    }

    /**
     * Allow popup message
     *
     * @param allowPopup
     *            boolean
     */
    public void setAllowPopup(boolean allowPopup) {
        this.allowPopup = allowPopup;
    }

    /**
     * Set whether the floating window is visible
     *
     * @param floatingVisible
     *            boolean
     */
    public void setFloatingVisible(boolean floatingVisible) {
        this.floatingVisible = floatingVisible;
    }

    /**
     * Set loading status @param loading loading status
     */
    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * set hovering @param hovering mouse action
     */
    public synchronized void setHovering(boolean hovering) {
        this.hovering = hovering;
    }

    /**
     * Set locked status.
     *
     * @param locked
     *            boolean
     */
    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * set whether custom position @param customPosition
     */
    public void setCustomPosition(boolean customPosition) {
        this.customPosition = customPosition;
    }

    /**
     * Set click able state
     *
     * @param touchable
     *            boolean
     */
    public void setTouchable(boolean touchable) {
        this.touchable.set(touchable);
    }

    /**
     * set is allow input from keyboard
     *
     * @param inputAllowed boolean
     */
    public void setInputAllowed(boolean inputAllowed) {
        this.inputAllowed = inputAllowed;
    }

    /**
     * set phone activity exist
     *
     * @param status Boolean
     */
    public void setPhoneScreenActivityExist(boolean status) {
        AaLog.info("StateManager", "setPhoneScreenActivityExist : " + status);
        this.phoneScreenActivityExists = status;
    }

    /**
     * Deinit
     */
    public synchronized void deinit() {
        // Only session fields are cleared, while pairing, position, version, connection and popup
        // flags keep their values.
        AaLog.info("StateManager", "deinit...");
        active = false;
        locked = false;
        loading = false;
        sameAccount = false;
        asyncAccountTrusted = false;
        projecting = false;
        hovering = false;
        // Wait state returns to 0, its starting value.
        waitState = 0;
        touchable.set(true);
    }

    /**
     * set bubble is shown
     */
    public void setBubbleShown(boolean shown) {
        this.bubbleShown = shown;
    }

    /**
     * set active @param active whether to active or not
     */
    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Get version
     *
     * @return int
     */
    public int getVersion() {
        return version;
    }

    /**
     * Set paired status,true or false
     *
     * @param paired boolean
     */
    public synchronized void setPaired(boolean paired) {
        this.paired = paired;
    }

    /**
     * Check if screen is Mirroring
     *
     * @return mirroring
     */
    public boolean isMirroring() {
        return mirroring;
    }

    /**
     * Set foreground
     *
     * @param foreground
     *            boolean
     */
    public synchronized void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Set moving
     *
     * @param moving
     *            boolean
     */
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /**
     * Check whether the floating window is visible
     *
     * @return boolean
     */
    public boolean isFloatingVisible() {
        return floatingVisible;
    }

    /**
     * Set pending request status
     *
     * @param pendingRequest Boolean
     */
    public void setPendingRequest(boolean pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /**
     * get phone activity exist status
     *
     * @return boolean
     */
    public boolean isPhoneScreenActivityExist() {
        return phoneScreenActivityExists;
    }

    /**
     * Set window state
     *
     * @param state
     *            int
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Whether to pending request @return Boolean
     */
    public boolean isPendingRequest() {
        return pendingRequest;
    }

    /**
     * Set status bar height
     *
     * @param statusBarHeight
     *            int
     */
    public synchronized void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Get state window state.
     *
     * @return state int value
     */
    public int getState() {
        return state;
    }

    /**
     * Set view info.
     *
     * @param posX
     *            the view position x
     * @param posY
     *            the view position y
     * @param width
     *            the view width
     * @param height
     *            the view height
     */
    public void setViewInfo(int posX, int posY, int width, int height) {
        AaLog.info("StateManager", "set view info, posX:{},posY:{}, width:{}, height:{}",
            posX, posY, width, height);
        // All four fields are written without locking, so a concurrent updatePosition may see a
        // partly written set.
        viewInfo.posX = posX;
        viewInfo.posY = posY;
        viewInfo.width = width;
        viewInfo.height = height;
    }

    /**
     * Get status bar height
     *
     * @return int statusBarHeight
     */
    public synchronized int getStatusBarHeight() {
        AaLog.info("StateManager", "getStatusBarHeight: {}", statusBarHeight);
        return statusBarHeight;
    }

    /**
     * Set the view's position
     *
     * @param posX
     *            the view's position on x
     * @param posY
     *            the view's position on y
     */
    public void setPosition(int posX, int posY) {
        viewInfo.posX = posX;
        viewInfo.posY = posY;
    }

    /**
     * Get view height @return int
     */
    public int getHeight() {
        return viewInfo.height;
    }

    /**
     * Set the view's width and height
     *
     * @param width
     *            the view's width
     * @param height
     *            the view's height
     */
    public void setSize(int width, int height) {
        viewInfo.width = width;
        viewInfo.height = height;
    }

    /**
     * Get view position x @return int
     */
    public int getPosX() {
        return viewInfo.posX;
    }

    /**
     * Set is projecting @param projecting boolean whether is projecting
     */
    public void setProjecting(boolean projecting) {
        this.projecting = projecting;
    }

    /**
     * Get view position y @return int
     */
    public int getPosY() {
        return viewInfo.posY;
    }

    /**
     * Set window wait state
     *
     * @param waitState
     *            int
     */
    public void setWaitState(int waitState) {
        this.waitState = waitState;
    }

    /**
     * Get view width @return int
     */
    public int getWidth() {
        return viewInfo.width;
    }

    /**
     * get screen height without status bar and shown navigation bar
     *
     * @return available screen height
     */
    private static int computeAvailableHeight() {
        // The status bar is always subtracted, and the navigation bar only while it is shown.
        int statusBarHeight = AaMagicCommonUtil.getStatusBarHeight();
        int navigationBarHeight = 0;
        if (AaMagicCommonUtil.isNavigationBarShown()) {
            navigationBarHeight = AaMagicCommonUtil.getNavigationBarHeight();
        }
        return Environment.getScreenHeight() - statusBarHeight - navigationBarHeight;
    }

    /**
     * set window state and broadcast it
     *
     * @param state
     *            int
     */
    public void broadcastState(int state) {
        AaLog.info("StateManager", "syncStates sendBroadcast state : {}", state);
        // In SDK mode nothing is stored or sent, so getState keeps its earlier value.
        if (Utils.isSdkMode) {
            return;
        }
        // State is stored before sending, so a receiver that queries this instance sees the new
        // value.
        setState(state);
        Intent intent = new Intent();
        intent.setAction("com.hihonor.associateassistant.ASSOCIATE_WINDOW_STATE");
        intent.putExtra("state", state);
        // Only receivers holding the named permission get the broadcast, which carries the state
        // in the "state" extra.
        Environment.getContext().sendBroadcast(intent, "com.hihonor.associateassistant.permission.FLOAT_WINDOW_STATE");
    }

    /**
     * Get view wait state @return int
     */
    public int getWaitState() {
        AaLog.info("StateManager", "waitState: {}", waitState);
        return waitState;
    }

    /**
     * Update with y start position and screen resolution
     *
     * @param currentScreenOrientation
     *            screen Orientation
     */
    public synchronized void updatePosition(int currentScreenOrientation) {
        // Old and current width both come from the same getScreenWidth call, and old height is the
        // full screen height while current height leaves out the status bar and any shown
        // navigation bar.
        int oldHeight = Environment.getScreenHeight();
        int oldWidth = Environment.getScreenWidth();
        int currentWidth = Environment.getScreenWidth();
        int currentHeight = computeAvailableHeight();
        // The horizontal position is tracked by the view centre, so the view width cancels out
        // when rescaling and is subtracted again at the end.
        int oldMiddleX = viewInfo.posX + viewInfo.width / 2;
        int oldTopY = viewInfo.posY;
        // Ratios swap axes: the x centre is scaled by the old height and the top y by the old
        // width, so a point keeps its relative place when the screen rotates. For example, centre
        // x 540 with old height 2400 and new width 2400 gives 540.
        int newMiddleX = Float.valueOf((oldMiddleX * 1f / oldHeight) * currentWidth).intValue();
        int newTopY = Float.valueOf((oldTopY * 1f / oldWidth) * currentHeight).intValue();

        // Without a custom position the view snaps to its default place, and the scaled values are
        // used only in the log of the other branch.
        if (!isCustomPosition()) {
            AaLog.info("StateManager", "use default position");
            // The right margin is subtracted and the default margin added back, so the view sits
            // defaultRightMargin minus the default margin from the right edge.
            viewInfo.posX = currentWidth - viewInfo.width - ViewCommonUtil.defaultRightMargin
                    + DisplayUtils.getDefaultMarginPx();
            if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the view top is the status bar height less the default margin,
                // whatever its previous y.
                viewInfo.posY = AaMagicCommonUtil.getStatusBarHeight() - DisplayUtils.getDefaultMarginPx();
            } else {
                // In portrait the view is centred vertically on the full screen height, status bar
                // included.
                viewInfo.posY = oldHeight / 2 - viewInfo.height / 2;
            }
        } else {
            // The centre is clamped to a quarter of the device name width from either edge, left
            // first and then right.
            if (ViewCommonUtil.isLeftOfScreen(newMiddleX)) {
                newMiddleX = ViewCommonUtil.phoneDeviceNameWidthQuarter;
            }
            if (ViewCommonUtil.isOutOfRight(newMiddleX, currentWidth)) {
                newMiddleX = currentWidth - ViewCommonUtil.phoneDeviceNameWidthQuarter;
            }
            // Top and bottom limits use the cached statusBarHeight field, not a fresh lookup.
            if (ViewCommonUtil.isAboveTop(newTopY, statusBarHeight)) {
                int defaultMargin = DisplayUtils.getDefaultMarginPx();
                newTopY = statusBarHeight - ViewCommonUtil.topMargin - defaultMargin;
            }
            // The bottom clamp subtracts the navigation bar height even when the bar is hidden,
            // plus the label layout height and default margin.
            if (ViewCommonUtil.isOutOfBottom(newTopY, currentHeight)) {
                int defaultMargin = DisplayUtils.getDefaultMarginPx();
                newTopY = currentHeight - AaMagicCommonUtil.getNavigationBarHeight()
                        - Environment.getContext().getResources().getDimensionPixelSize(R.dimen.label_layout_height)
                        - defaultMargin;
            }
            AaLog.info("StateManager", "oldMiddleX:{}, oldTopY:{}, newMiddleX:{}, newTopY:{}",
                oldMiddleX, oldTopY, newMiddleX, newTopY);

            viewInfo.posX = newMiddleX - viewInfo.width / 2;
            viewInfo.posY = newTopY;
        }
    }

    /**
     * Check whether is account matched
     *
     * @return isAccountMatched boolean
     */
    public boolean isAccountMatched() {
        // Either the same account or a trusted device counts as a match.
        return sameAccount || asyncAccountTrusted;
    }

    /**
     * Check whether allow popup message
     *
     * @return boolean
     */
    public boolean isAllowPopup() {
        return allowPopup;
    }

    /**
     * get whether connected by magic link. @return Boolean
     */
    public boolean isConnectedByMagicLink() {
        return connectedByMagicLink;
    }

    /**
     * get pc net connection status @return Boolean
     */
    public boolean isPcConnected() {
        return pcConnected;
    }

    /**
     * get loading status @return Boolean
     */
    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * get pend connect status, always false when connected by magic link. @return Boolean
     */
    public boolean isPendingConnect() {
        // A magic link connection hides any pending connect flag, which is kept and seen again
        // once the link flag is cleared.
        if (isConnectedByMagicLink()) {
            return false;
        }
        return pendingConnect;
    }

    /**
     * get drag status @return Boolean
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * check whether the wireless network is ready. @return Boolean
     */
    public boolean isWirelessReady() {
        return wirelessReady;
    }

    /**
     * get hovering status @return Boolean
     */
    public synchronized boolean isHovering() {
        return hovering;
    }

    /**
     * Check whether is touchable or not
     *
     * @return Boolean
     */
    public boolean isTouchable() {
        return this.touchable.get();
    }

    /**
     * get is allow input from keyboard
     *
     * @return boolean
     */
    public boolean isInputAllowed() {
        return inputAllowed;
    }

    private boolean checkingAsynConvert;

    private boolean refreshed;

    private boolean disconnectedByUser;

    private boolean notifyExist;

    public void setCheckingAsynConvert(boolean checkingAsynConvert) {
        this.checkingAsynConvert = checkingAsynConvert;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public boolean isDisconnectedByUser() {
        return disconnectedByUser;
    }

    public void setDisconnectFlag(Boolean disconnectedByUser) {
        this.disconnectedByUser = disconnectedByUser;
    }

    public void setNotifyExist(boolean notifyExist) {
        this.notifyExist = notifyExist;
    }

    private boolean windowHidden;

    private boolean fullScreenHidden;

    private boolean autoReconnect;

    /**
     * Starts true, so a hidden window leaves the float ball until it is turned off.
     */
    private boolean floatBallMode = true;

    public void setWindowHidden(boolean windowHidden) {
        this.windowHidden = windowHidden;
    }

    public boolean isFloatWindowHidden() {
        return windowHidden;
    }

    public void setFullScreenHidden(boolean fullScreenHidden) {
        this.fullScreenHidden = fullScreenHidden;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setFloatBallMode(boolean floatBallMode) {
        this.floatBallMode = floatBallMode;
    }

    public boolean isFloatBallMode() {
        return floatBallMode;
    }

    private boolean messageNotifyEnabled = false;

    public boolean isMessageNotifyEnabled() {
        return messageNotifyEnabled;
    }
}

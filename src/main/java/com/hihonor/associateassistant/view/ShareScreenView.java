/*
 * Hosts the floating pad window that mirrors a connected phone's screen, and sizes and places it
 * from the phone's reported size, orientation and navigation bar state. Device info arrives
 * through updateDeviceInfo or updateFoldableDeviceInfo and is stored in the phone fields.
 * refreshShareScreen then recomputes sizes through updateLayoutSize and the
 * phoneAppear/phoneHidden helpers, reacts to a phone rotation, clamps the saved StateManager
 * position and lays out the window; each layout posts a screen-info event and moves the PC-mode
 * focus view. Position is shared with StateManager and FullScreenManager. moveScreenOut parks the
 * window off screen and moveScreenIn brings it back. init must run before createContentView and
 * every other call, because it inflates and binds the views they use.
 */
package com.hihonor.associateassistant.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.hihonor.android.app.WallpaperManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.sharescreen.PadPhoneShareScreenHandler;
import com.hihonor.associateassistant.manager.event.statemonitor.SystemUiEventMonitor;
import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.utils.TipsDialogUtil;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.associateassistant.view.viewstate.ViewProcessor;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenInfoReportEntry;
import com.hihonor.onehopassistantsdk.model.ShareScreenInfo;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is view of share screen in the pad main screen.
 */
public class ShareScreenView extends BaseView implements View.OnGenericMotionListener {
    private static final String TAG = "ShareScreenView";

    /**
     * Root of the inflated share_screen_layout; it is handed to the base class as contentView and
     * is hidden or faded by hideScreenLayout and setScreenLayoutAlpha.
     */
    private RelativeLayout screenLayout;

    /**
     * Surface that shows the mirrored phone image; updateLayoutSize gives it the content size and
     * the phone size, and pointer scroll events are forwarded to it.
     */
    private MirrorSurfaceView mirrorSurfaceView;

    /**
     * Layout shown while a call is waiting; its background is the device bitmap from the SDK
     * adapter or, without one, a blurred wallpaper.
     */
    private RelativeLayout callWaitLayout;

    private LinearLayout multiCallLayout;

    private HwTextView multiCallPromptText;

    private ShareScreenPromptView promptView;

    private ShareScreenBulletBoxView bulletBoxView;

    private FaceAuthenticationView faceAuthenticationView;

    private HwTextView faceConnectFailText;

    /**
     * Navigation strip drawn with the mirrored image; the phone layout helpers lay it out, show it
     * or hide it.
     */
    private NavigationBarView navigationBarView;

    private LinearLayout phoneLayout;

    private View bottomView;

    private DistributedGuideView distributedGuideView;

    private ImageView callWaitImage;

    /**
     * Created only in PC cast mode, so every use in this class first checks
     * HwPCUtilsEx.isPcCastMode().
     */
    private FocusView focusView;

    /**
     * Height in px of the label bar above the mirrored content, read from resources in init; it is
     * added to the window height and to the focus view's top offset.
     */
    private int hatLayoutHeight;

    /**
     * Phone screen size in px used in every aspect-ratio calculation; it is replaced by device
     * info, and getRelativeHeight/getRelativeWidth reset a non-positive value to these defaults.
     */
    private int phoneWidth = 1080;

    private int phoneHeight = 2340;

    /**
     * Size in px of the mirrored phone content alone, without the label bar or bottom bar;
     * viewWidthPx and viewHeightPx hold the whole window size.
     */
    private int viewWidth = 688;

    private int viewHeight = 1444;

    /**
     * Size of the phone navigation strip: a resource dimension when deviceType is 0, otherwise the
     * PC free-form bar height. The hidden landscape layout takes it off the width instead of the
     * height.
     */
    private int bottomViewHeight = 0;

    /**
     * Extra height for the visible bottomView in the non-full-screen hidden landscape layout; it
     * is set to 0 in full screen.
     */
    private int bottomHeightHidden = 0;

    /**
     * Current phone orientation. lastPhoneOrientation is the value onPhoneOrientationChange last
     * handled, so a difference between the two runs the rotation handling exactly once.
     */
    private int phoneOrientation = Configuration.ORIENTATION_PORTRAIT;

    private int lastPhoneOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Navigation bar state reported by the phone. 0 selects the phoneAppear layouts and any other
     * value the phoneHidden layouts; the value is also reported as navigationBarState.
     */
    private int deviceType = 1;

    /**
     * Pad orientation that refreshLayout last handled; it is compared with
     * Environment.getOrientation() so that an unchanged orientation is skipped.
     */
    private int screenOrientation = getResources().getConfiguration().orientation;

    private int navigationBarState = 0;

    /**
     * Stays true until the first ACTION_MOVE in onTouch. While it is true, keepInsideScreen may
     * snap a portrait window near the right edge to the right margin.
     */
    private boolean snapFlag = true;

    /**
     * Records whether setHoldLockFlag added FLAG_KEEP_SCREEN_ON, so the flag is added once and
     * removed only if this class added it.
     */
    private boolean screenFlagApplied = false;

    /**
     * Space taken by the PC dock at the top in PC cast mode; it is subtracted from the available
     * content height and stays 0 otherwise.
     */
    private int pcTopOffset = 0;

    /**
     * Registered with SystemUiEventMonitor only in PC cast mode and removed in release.
     */
    private SystemUiEventMonitor.EventCallback systemUiEventCallback;

    /**
     * Full-screen landscape default top used by getLandscapeDefaultY; starts at 0.
     */
    private int landscapeY = 0;

    /**
     * Watches the navigationbar_is_min global setting; it is registered in init and unregistered
     * in release.
     */
    private ContentObserver navigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only a portrait phone reacts, so a landscape layout is not recomputed on this
            // change.
            if (phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
                navigationBarState = AaMagicCommonUtil.getNavigationBarMode();
                AaLog.debug(TAG, "onChange...navigationbarState:{}", navigationBarState);
                refreshShareScreen();
            }
        }
    };

    public ShareScreenView(Context context) {
        this(context, null);
    }

    public ShareScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
    }

    /**
     * Inflates and binds all child views, sets up PC cast mode when it is active, computes the
     * first size and registers the navigation bar observer. If the inflated root is not a
     * RelativeLayout it returns at once and every view field stays null, so the other methods
     * cannot be used.
     */
    @Override
    public void init(ManagerMsgSender messageSender) {
        super.init(messageSender);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_screen_layout, null);
        if (!(contentView instanceof RelativeLayout)) {
            AaLog.error(TAG, "init share screen view fail");
            return;
        }
        screenLayout = (RelativeLayout) contentView;
        mirrorSurfaceView = screenLayout.findViewById(R.id.surface_view);
        // The surface posts UI messages to the same handler as the message sender.
        mirrorSurfaceView.setUiHandler(messageSender.getHandler());

        callWaitLayout = screenLayout.findViewById(R.id.call_view_wait_layout);

        multiCallLayout = screenLayout.findViewById(R.id.phone_lock_call_prompt_ll);
        multiCallPromptText = multiCallLayout.findViewById(R.id.phone_lock_call_prompt_tv);

        promptView = screenLayout.findViewById(R.id.answer_phone_dialog);

        // The bullet box and face authentication views wrap parts of screenLayout rather than
        // being looked up by id.
        bulletBoxView = new ShareScreenBulletBoxView(screenLayout);

        faceAuthenticationView = new FaceAuthenticationView(screenLayout, context);
        faceConnectFailText = screenLayout.findViewById(R.id.face_authenticate_connect_fail);

        navigationBarView = screenLayout.findViewById(R.id.navigation_bar_view);
        navigationBarView.setMessageSender(messageSender);

        bottomView = screenLayout.findViewById(R.id.buttom);
        phoneLayout = screenLayout.findViewById(R.id.phone_layout);
        // Receives pointer events such as mouse-wheel scrolls; see onGenericMotion.
        screenLayout.setOnGenericMotionListener(this);

        distributedGuideView = screenLayout.findViewById(R.id.distributed_view);

        callWaitImage = screenLayout.findViewById(R.id.call_wait_image);
        // Lets the call-wait image flip in right-to-left layouts.
        DrawableCompat.setAutoMirrored(callWaitImage.getDrawable(), true);

        hatLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.hat_layout_height);

        // PC cast mode reserves the dock height at the top and installs the focus view and
        // outside-touch handling.
        if (HwPCUtilsEx.isPcCastMode()) {
            pcTopOffset = ViewCommonUtil.pcModeDockHeight;
            initPcCastMode(messageSender);
        }
        // Seeds the window size before the first computation; updateLayoutSize then overwrites
        // both values through the phone layout helpers. The call must come after the views above
        // are bound, because it uses the navigation bar, the bottom view and the surface.
        viewWidthPx = 688;
        viewHeightPx = 1444;
        updateLayoutSize();
        contentView.requestLayout();

        // Putting the surface on top with a transparent pixel format lets the mirrored image draw
        // above the window, while transparent pixels show what lies beneath.
        if ((mirrorSurfaceView.getHolder() != null)) {
            mirrorSurfaceView.setZOrderOnTop(true);
            mirrorSurfaceView.setZOrderMediaOverlay(true);
            mirrorSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        // Passing true also reports changes to descendant URIs.
        context.getContentResolver()
            .registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"), true, navigationBarObserver);
        initPromptView(messageSender);
    }

    /**
     * Must follow init, because it hands the inflated screenLayout to the base class as the window
     * content.
     */
    @Override
    public void createContentView() {
        contentView = screenLayout;
    }

    @Override
    public void initContentView() {
        // Routes the bullet box's buttons to onClick below.
        bulletBoxView.setCancelListener(this);
    }

    @Override
    public void release() {
        // Undoes init: it unregisters the settings observer and, in PC cast mode, releases the
        // focus view and removes the system UI callback before the base class releases the window.
        if (navigationBarObserver != null) {
            context.getContentResolver().unregisterContentObserver(navigationBarObserver);
        }
        if (HwPCUtilsEx.isPcCastMode()) {
            if (focusView != null) {
                focusView.release();
            }
            SystemUiEventMonitor.getInstance().removeCallback(systemUiEventCallback);
        }
        super.release();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the window is animating. The warning text confirms a channel
        // switch by sending an event, and the cancel button snoozes the warning through
        // handleSwitchWarningCancel.
        if (view == null || isAnimating()) {
            AaLog.error(TAG, "view is null on Click or the window is playing animation now.");
            return;
        }
        switch (view.getId()) {
            case R.id.channel_switch_warning_text:
                AaLog.debug(TAG, "channelSwitchConfirm...");
                sendEvent(new AaShareScreenEvent(PadPhoneShareScreenHandler.CommandEventType.MSG_SWITCH_CHANNEL_CONFIRM));
                break;
            case R.id.channel_switch_warning_cancel:
                handleSwitchWarningCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The base class handles dragging first. Any move then clears snapFlag, so a window the
        // user has dragged is no longer snapped to the right margin. Returning false leaves the
        // event unconsumed.
        if (view == null || motionEvent == null) {
            AaLog.error(TAG, "view is null or motionEvent is null onTouch");
            return false;
        }

        super.onTouch(view, motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            snapFlag = false;
        }
        return false;
    }

    /**
     * prepareForPause
     */
    public void prepareForPause() {
        // The order matters. Full screen is left first so the saved position comes back. Then the
        // surface turns white and face authentication and the layout are hidden. moveScreenIn
        // returns a parked window to its StateManager position and cancels the pending pause
        // before the state is marked inactive.
        if (FullScreenManager.isFullScreen()) {
            exitFullScreen();
        }
        if (mirrorSurfaceView != null) {
            mirrorSurfaceView.setBackgroundColor(Color.WHITE);
        }
        resetFaceAuthentication();
        hideScreenLayout();
        moveScreenIn();
        StateManager.getInstance().setActive(false);
    }

    @Override
    public void show() {
        super.show();
        // In PC cast mode the focus view appears over the mirrored content each time the window is
        // shown.
        obtainEditFocus();
    }

    @Override
    public void makeVisible() {
        super.makeVisible();
        mirrorSurfaceView.setVisibility(View.VISIBLE);
        // The prompt dialog takes the current window width so that it fits inside the window.
        promptView.setViewWidth(layoutParams.width);
    }

    @Override
    protected void handleActionMove(MotionEvent motionEvent) {
        // The last touch point is read before and after the base class handles the move, so the
        // difference is this event's movement truncated to whole pixels; for example, 100.7 to
        // 103.2 gives 2. It travels as arg1 and arg2 of MESSAGE_MOVE_SHARE_SCREEN.
        float previousX = moveData.getLastTouchX();
        float previousY = moveData.getLastTouchY();
        super.handleActionMove(motionEvent);
        int deltaX = Float.valueOf(moveData.getLastTouchX() - previousX).intValue();
        int deltaY = Float.valueOf(moveData.getLastTouchY() - previousY).intValue();
        // A zero coordinate is treated as having no earlier touch point, so the first move sends
        // nothing.
        if (previousX == 0 || previousY == 0) {
            return;
        }
        Handler windowHandler = msgSender.getHandler();
        if (windowHandler != null) {
            windowHandler.sendMessage(
                windowHandler.obtainMessage(UiMessage.MESSAGE_MOVE_SHARE_SCREEN.getMessageType(), deltaX, deltaY));
        }
    }

    /**
     * updateDeviceInfo
     *
     * @param deviceInfo info of the connected phone
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            AaLog.error(TAG, "updateDeviceInfo, deviceInfo is null");
            return;
        }
        // needRefresh records whether the phone's navigation bar state changed; for special
        // devices that change is the only trigger for a refresh.
        boolean needRefresh = deviceType != deviceInfo.getNavigationBarState();
        deviceType = deviceInfo.getNavigationBarState();
        // Other devices take size and orientation from deviceInfo; special devices get them from
        // the video JSON in updateFoldableDeviceInfo instead.
        if (!Environment.isSpecialDevice()) {
            phoneWidth = deviceInfo.getIntWidth();
            phoneHeight = deviceInfo.getIntHeight();
            phoneOrientation = deviceInfo.getOrientation();
            // In landscape the reported sides are swapped, so a report of 1080 wide and 2340 high
            // becomes phoneWidth 2340 and phoneHeight 1080.
            if (phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                phoneWidth = deviceInfo.getIntHeight();
                phoneHeight = deviceInfo.getIntWidth();
            }
            refreshShareScreen();
            AaLog.info(TAG, "ordinary shareScreen update, x:{}, y:{}, phoneHeight:{}, phoneWidth:{}", layoutParams.x,
                layoutParams.y, phoneHeight, phoneWidth);
            return;
        }
        if (needRefresh) {
            AaLog.info(TAG, "foldable phone's navigation bar changed");
            refreshShareScreen();
        } else {
            AaLog.info(TAG, "no need to refresh");
        }
    }

    /**
     * In full screen the stored landscapeY is used. Otherwise the default is the status bar height
     * minus one default margin.
     */
    private int getLandscapeDefaultY() {
        int defaultY = statusBarHeight - DisplayUtils.getDefaultMarginPx();
        return FullScreenManager.isFullScreen() ? landscapeY : defaultY;
    }

    private void refreshShareScreen() {
        // Central refresh after any change in phone size, orientation or navigation bar. Sizes are
        // recomputed first, a rotation may leave full screen, and the saved position is clamped to
        // the screen. Then either the full-screen window or the normal window is laid out.
        updateLayoutSize();
        onPhoneOrientationChange();
        keepInsideScreen();
        // Checked after onPhoneOrientationChange, which leaves full screen on a rotation, so a
        // rotated phone always takes the normal path.
        if (FullScreenManager.isFullScreen()) {
            refreshFullScreenWindow();
            return;
        }
        updateShareScreen();
    }

    private void keepInsideScreen() {
        // Clamps the saved StateManager position, not layoutParams. For example, with screen width
        // 2560, viewWidthPx 700 and a default margin of 20, posX 2000 overflows (2700 > 2560) and
        // becomes 2560 - 700 - 20 = 1840.
        AaLog.info(TAG, "ShareScreen is outside of pad screen");
        if (StateManager.getInstance().getPosX() + viewWidthPx > Environment.getScreenWidth()) {
            StateManager.getInstance().setPosition(
                Environment.getScreenWidth() - viewWidthPx - DisplayUtils.getDefaultMarginPx(),
                StateManager.getInstance().getPosY());
        }
        if (StateManager.getInstance().getPosY() + viewHeightPx > Environment.getScreenHeight()) {
            StateManager.getInstance().setPosition(StateManager.getInstance().getPosX(),
                Environment.getScreenHeight() - viewHeightPx - DisplayUtils.getDefaultMarginPx());
        }
        if (StateManager.getInstance().getPosX() <= 0) {
            StateManager.getInstance().setPosition(-DisplayUtils.getDefaultMarginPx(),
                StateManager.getInstance().getPosY());
        }
        // A top at or above 0 is not clamped to 0. The window is moved to the status bar height
        // minus the default bottom margin and default margin.
        if (StateManager.getInstance().getPosY() <= 0) {
            StateManager.getInstance().setPosition(StateManager.getInstance().getPosX(),
                statusBarHeight - ViewCommonUtil.bottomMargin - DisplayUtils.getDefaultMarginPx());
        }
        AaLog.info(TAG, "wmParams.x: {}, positionX: {}", layoutParams.x, StateManager.getInstance().getPosX());
        // snap to the right margin when the untouched portrait window sits at the right edge
        if (phoneOrientation == Configuration.ORIENTATION_PORTRAIT && snapFlag
            && Math.abs(StateManager.getInstance().getPosX()
                - (Environment.getScreenWidth() - viewWidthPx - DisplayUtils.getDefaultMarginPx())) < 10) {
            StateManager.getInstance().setPosition(
                Environment.getScreenWidth() - viewWidthPx - DisplayUtils.getDefaultMarginPx()
                    - ViewCommonUtil.defaultRightMargin,
                StateManager.getInstance().getPosY());
        }
    }

    private void refreshFullScreenWindow() {
        // Recomputing the size in full-screen landscape also sets the layoutParams position
        // through computeWindowSize; that position is stored in FullScreenManager before the
        // layout is applied.
        updateLayoutSize();
        FullScreenManager.setPosition(layoutParams.x, layoutParams.y);
        updateWindowLayout();
    }

    /**
     * refreshLayout
     */
    @Override
    public void refreshLayout() {
        // Handles a pad rotation. Full screen is left first, and nothing more happens when the
        // cached orientation already matches. Otherwise an inside window is clamped and laid out
        // again, the new orientation is cached and reported, and sizes are recomputed for the new
        // screen.
        if (FullScreenManager.isFullScreen()) {
            exitFullScreen();
            AaLog.info(TAG, "is full screen, no change");
        }
        int orientation = Environment.getOrientation();
        if (screenOrientation == orientation) {
            AaLog.info(TAG, "orientation not changed, no need to update :{}", orientation);
            return;
        }
        if (isScreenInside()) {
            keepInsideScreen();
            updateLayoutParams();
            updateWindowLayout();
        }
        screenOrientation = orientation;
        reportScreenInfo();
        updateLayoutSize();
    }

    private void updateShareScreen() {
        // An inside window takes the saved position and is laid out again; a parked or hidden
        // window only has its current layoutParams position applied. In both cases the window size
        // is saved in StateManager and screen info is reported.
        if (isScreenInside()) {
            AaLog.debug(TAG, "screen view is inside.");
            updateLayoutParams();
            updateWindowLayout();
        } else {
            AaLog.debug(TAG, "screen view is outside or removed");
            setWindowPosition(layoutParams.x, layoutParams.y);
        }
        StateManager.getInstance().setSize(layoutParams.width, layoutParams.height);
        AaLog.info(TAG, "ShareScreen update, x:{}, y:{}, width:{}, height:{}", layoutParams.x, layoutParams.y,
            layoutParams.width, layoutParams.height);
        reportScreenInfo();
    }

    private void reportScreenInfo() {
        // The report carries phone and pad orientation, deviceType as the navigation bar state, PC
        // cast mode as byte 1 or 0, and the window position.
        int pcCastMode = HwPCUtilsEx.isPcCastMode() ? 1 : 0;
        BigDataReportUtil.booleanToByte(pcCastMode != 0);
        ScreenInfoReportEntry.ScreenInfoReportEntryBuilder builder = ScreenInfoReportEntry.builder()
            .shareScreenOrientation(phoneOrientation)
            .padOrientation(screenOrientation)
            .navigationBarState(deviceType)
            .pcMode((byte) pcCastMode)
            .posX(layoutParams.x)
            .posY(layoutParams.y);
        BigDataReportUtil.reportScreenInfo(builder.build());
    }

    /**
     * updateBulletBoxSize
     */
    public void updateBulletBoxSize() {
        // The bullet box is sized to the mirrored content and turned to the phone orientation.
        if (hasBulletBox()) {
            bulletBoxView.updateSize(viewWidth, viewHeight);
            bulletBoxView.refreshOrientation(phoneOrientation);
        }
    }

    private boolean hasBulletBox() {
        if (bulletBoxView == null) {
            AaLog.error(TAG, "mBulletBoxView is null");
            return false;
        }
        return true;
    }

    private void updateLayoutSize() {
        // The guard on a non-positive phone size keeps the ratio divisions in the layout helpers
        // from dividing by zero.
        if (phoneWidth <= 0 || phoneHeight <= 0) {
            AaLog.error(TAG, "update phone info get wrong size");
            return;
        }
        // The available size is the pad's shorter side minus the status bar and the PC dock, and
        // minus the pad navigation bar when that shows outside PC cast mode. For example, a
        // shorter side of 1600 and a status bar of 50 give 1550.
        int screenContentHeight = Environment.getMinScreenSide() - AaMagicCommonUtil.getStatusBarHeight() - pcTopOffset;
        if (AaMagicCommonUtil.isNavigationBarShown()) {
            if (!HwPCUtilsEx.isPcCastMode()) {
                AaLog.warn(TAG, "PAD's navigation bar is appeared.");
                screenContentHeight -= AaMagicCommonUtil.getNavigationBarHeight();
            }
        }
        updatePhoneInfo(screenContentHeight);
        mirrorSurfaceView.updateSurfaceSize(viewWidth, viewHeight, phoneWidth, phoneHeight);
    }

    private void updatePhoneInfo(int checkedHeight) {
        // The navigation strip is reset to visible and the bottom view to gone before each
        // refresh, and the chosen helper then overrides them. An orientation other than portrait
        // or landscape leaves the sizes unchanged.
        navigationBarView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        if (deviceType == 0) {
            bottomViewHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_view_height);
            if (phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
                phoneAppearPortrait(checkedHeight);
            } else if (phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                phoneAppearLandscape(checkedHeight);
            } else {
                AaLog.error(TAG, "update phone info get wrong orientation");
            }
        } else {
            bottomViewHeight = CommonUtils.getPcFreeFormBarHeight();
            if (phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
                phoneHiddenPortrait(checkedHeight);
            } else if (phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                phoneHiddenLandscape(checkedHeight);
            } else {
                AaLog.error(TAG, "update phone info get wrong orientation");
            }
        }
    }

    /**
     * getRelativeHeight
     *
     * @param originalSize originalSize
     * @return int
     */
    public int getRelativeHeight(int originalSize) {
        // Maps a phone y distance to window pixels by viewHeight / phoneHeight; with the defaults,
        // 1170 becomes 1170 * 1444 / 2340 = 722. A non-positive phoneHeight is first reset to its
        // default, which also changes it for later calls.
        if (phoneHeight <= 0) {
            AaLog.error(TAG, "getRelativeHeight,wrong phone size. mPhoneRealHeight" + phoneHeight);
            phoneHeight = 2340;
        }
        return originalSize * viewHeight / phoneHeight;
    }

    /**
     * getRelativeWidth
     *
     * @param originalSize originalSize
     * @return int
     */
    public int getRelativeWidth(int originalSize) {
        // Applies the same scaling on x; with the defaults, 540 becomes 540 * 688 / 1080 = 344. In
        // the non-full-screen hidden landscape layout the navigation strip takes bottomViewHeight
        // off the width, so only the rest maps to the phone width.
        if (phoneWidth <= 0) {
            AaLog.error(TAG, "getRelativeWidth,wrong phone size. mPhoneRealWidth" + phoneWidth);
            phoneWidth = 1080;
        }
        if (deviceType == 1 && phoneOrientation == Configuration.ORIENTATION_LANDSCAPE
            && !FullScreenManager.isFullScreen()) {
            return originalSize * (viewWidth - bottomViewHeight) / phoneWidth;
        }
        return originalSize * viewWidth / phoneWidth;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        if (event == null) {
            AaLog.error(TAG, "event is null");
            return false;
        }
        // Only scroll actions from pointer devices, such as a mouse wheel, reach the mirror
        // surface. Returning false keeps the event for normal handling too.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
            && event.getAction() == MotionEvent.ACTION_SCROLL) {
            if (mirrorSurfaceView != null) {
                mirrorSurfaceView.sendTouchEvent(event);
            }
        }
        return false;
    }

    private void updateEditFocus() {
        AaLog.info(TAG, "updateEditFocus");
        // The focus rectangle is the window position shifted by one default margin on both axes,
        // moved down by the label bar height as well, with the content size. obtainEditFocus uses
        // the same rectangle but also shows the view.
        if (HwPCUtilsEx.isPcCastMode() && isShowing()) {
            focusView.updateParams(new FocusView.ViewParams(layoutParams.x + DisplayUtils.getDefaultMarginPx(),
                layoutParams.y + DisplayUtils.getDefaultMarginPx() + hatLayoutHeight, viewWidth, viewHeight));
        }
    }

    @Override
    public void updateWindowLayout() {
        // After the base layout, the position and sizes are sent as a MSG_SCREEN_INFO event, with
        // the default margin as the blur width and the label bar height, and then the focus view
        // follows the window. Every move or resize through this method keeps both in step.
        super.updateWindowLayout();
        ShareScreenInfo.ShareScreenInfoBuilder builder = ShareScreenInfo.builder()
            .posX(layoutParams.x)
            .posY(layoutParams.y)
            .blurWidth(DisplayUtils.getDefaultMarginPx())
            .lableHeight(hatLayoutHeight)
            .phoneHeight(phoneHeight)
            .phoneWidth(phoneWidth)
            .screenHeight(viewHeight)
            .screenWidth(viewWidth);
        sendScreenInfo(builder.build());
        updateEditFocus();
    }

    /**
     * Shows the channel switch success view in the bullet box.
     */
    public void showBulletBox() {
        if (hasBulletBox()) {
            // Replaces the switching view with the success view.
            bulletBoxView.updateChannelSwitchingView(false);
            bulletBoxView.updateChannelSwitchSuccessView(true);
        }
    }

    /**
     * hideChannelSwitchSuccess
     */
    public void hideChannelSwitchSuccess() {
        if (hasBulletBox()) {
            bulletBoxView.updateChannelSwitchSuccessView(false);
        }
    }

    private void setBlurBackground() {
        // The layout's measured size becomes the blur rectangle, so both sides are 0 before the
        // first measure. If the wallpaper service is not a WallpaperManager, the background stays
        // as it is.
        int width = screenLayout.getMeasuredWidth();
        int height = screenLayout.getMeasuredHeight();
        Rect desRect = new Rect(0, 0, width, height);
        WallpaperManager wallpaperManager;
        Object wallpaper = context.getSystemService(Context.WALLPAPER_SERVICE);
        if (wallpaper instanceof WallpaperManager) {
            wallpaperManager = (WallpaperManager) wallpaper;
        } else {
            return;
        }
        Bitmap wallpaperBitmap = WallpaperManagerEx.getBlurBitmap(wallpaperManager, desRect);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), wallpaperBitmap);
        callWaitLayout.setBackground(drawable);
    }

    private void onPhoneOrientationChange() {
        // lastPhoneOrientation is the memory, so this runs once per rotation. It leaves full
        // screen, passes the new orientation to the bullet box, the face authentication view, the
        // prompt and the distributed guide, and then plays the grow animation.
        if (lastPhoneOrientation == phoneOrientation) {
            AaLog.info(TAG, "phone orientation not changed.");
            return;
        }
        exitFullScreen();
        AaLog.info(TAG, "onPhoneOrientationChange...");
        lastPhoneOrientation = phoneOrientation;
        if (bulletBoxView != null) {
            bulletBoxView.refreshOrientation(lastPhoneOrientation);
        }
        if (faceAuthenticationView != null) {
            faceAuthenticationView.setOrientation(phoneOrientation);
        }

        if (promptView != null) {
            promptView.setOrientation(phoneOrientation);
        }

        if (distributedGuideView != null) {
            distributedGuideView.refreshLayout(phoneOrientation);
        }

        playRotateAnimation();
    }

    private void playRotateAnimation() {
        AaLog.info(TAG, "onRotateAnimation...");
        // Scales the surface from nothing to full size on both axes over 400 ms, with the pivot at
        // its top-left corner.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(400L);
        mirrorSurfaceView.startAnimation(animation);
    }

    private void phoneAppearLandscape(int checkedWidth) {
        // The argument is the available size from updateLayoutSize and is used here as the window
        // width. For example, with a 2340 by 1080 phone and 1400 passed in, viewWidth is 1400 and
        // viewHeight is 1080 * 1400 / 2340 = 646; the window height adds the label and bottom
        // heights.
        AaLog.info(TAG, "phoneAppearLandscape");
        if (FullScreenManager.isFullScreen()) {
            phoneLayout.setOrientation(LinearLayout.VERTICAL);
            navigationBarView.setViewOrientation(deviceType, bottomViewHeight, phoneOrientation);
            navigationBarView.setVisibility(View.GONE);
            computeWindowSize();
        } else {
            viewWidthPx = checkedWidth;
            viewHeightPx = phoneHeight * viewWidthPx / phoneWidth + hatLayoutHeight + bottomViewHeight;
            phoneLayout.setOrientation(LinearLayout.VERTICAL);
            navigationBarView.setViewOrientation(deviceType, bottomViewHeight, Configuration.ORIENTATION_LANDSCAPE);
            viewHeight = phoneHeight * viewWidthPx / phoneWidth;
            viewWidth = viewWidthPx;
        }
    }

    private void phoneAppearPortrait(int checkedHeight) {
        // The available height becomes the window height, and the content gets what remains after
        // the label and bottom bars, with its width following the phone ratio. For example, 1600
        // passed in with a label of 60 and a bottom of 40 gives viewHeight 1500 and viewWidth 1500
        // * 1080 / 2340 = 692.
        AaLog.info(TAG, "phoneAppearPortrait");
        navigationBarView.setViewOrientation(deviceType, bottomViewHeight, phoneOrientation);
        phoneLayout.setOrientation(LinearLayout.VERTICAL);
        viewHeightPx = checkedHeight;
        viewHeight = (viewHeightPx - hatLayoutHeight - bottomViewHeight);
        viewWidth = viewWidthPx = viewHeight * phoneWidth / phoneHeight;
    }

    private void phoneHiddenLandscape(int checkedWidth) {
        // A horizontal layout puts the navigation strip beside the content, so bottomViewHeight
        // comes off the width, and the visible bottomView adds bottomHeightHidden to the height.
        // For example, 1400 passed in with a strip of 40 and a 2340 by 1080 phone gives viewWidth
        // 1360 and viewHeight 1360 * 1080 / 2340 = 627.
        AaLog.info(TAG, "phoneHiddenLandscape");
        if (FullScreenManager.isFullScreen()) {
            phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
            navigationBarView.setViewOrientation(deviceType, bottomViewHeight, phoneOrientation);
            navigationBarView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            bottomHeightHidden = 0;
            computeWindowSize();
        } else {
            bottomHeightHidden = context.getResources().getDimensionPixelSize(R.dimen.bottom_view_height);
            bottomView.setVisibility(View.VISIBLE);
            viewWidthPx = checkedWidth;
            viewHeightPx = (viewWidthPx - bottomViewHeight) * phoneHeight / phoneWidth + hatLayoutHeight
                + bottomHeightHidden;
            phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
            navigationBarView.setViewOrientation(deviceType, bottomViewHeight, phoneOrientation);
            viewWidth = checkedWidth - bottomViewHeight;
            viewHeight = viewWidth * phoneHeight / phoneWidth;
        }
    }

    private void phoneHiddenPortrait(int checkedHeight) {
        // Uses the same arithmetic as phoneAppearPortrait; only the bottom height chosen in
        // updatePhoneInfo differs.
        AaLog.info(TAG, "phoneHiddenPortrait");
        navigationBarView.setViewOrientation(deviceType, bottomViewHeight, phoneOrientation);
        phoneLayout.setOrientation(LinearLayout.VERTICAL);
        viewHeightPx = checkedHeight;
        viewHeight = (viewHeightPx - hatLayoutHeight - bottomViewHeight);
        viewWidth = viewWidthPx = viewHeight * phoneWidth / phoneHeight;
    }

    private void computeWindowSize() {
        // Fits the phone image to the whole pad screen and sets layoutParams directly. For
        // example, with sides 2560 and 1600 and a 2340 by 1080 phone, fitting the full width needs
        // 2560 * 1080 / 2340 = 1181 rows, which fits in 1600; the content is centred at y = (1600
        // - 1181) / 2 - margin = 209 - margin. A taller image fills the height and is centred
        // horizontally instead.
        viewWidthPx = Environment.getMaxScreenSide() + DisplayUtils.getDefaultMarginPx() * 2;
        viewHeightPx = Environment.getMinScreenSide();
        int heightWithMarginPx = Environment.getMaxScreenSide() * phoneHeight / phoneWidth;
        if ((heightWithMarginPx) > Environment.getMinScreenSide()) {
            viewWidthPx = Environment.getMaxScreenSide();
            viewHeightPx = Environment.getMinScreenSide() + DisplayUtils.getDefaultMarginPx() * 2;
            viewWidth = viewHeightPx * phoneWidth / phoneHeight;
            viewHeight = Environment.getMinScreenSide();
            layoutParams.y = -DisplayUtils.getDefaultMarginPx();
            layoutParams.x = (viewWidthPx - viewWidth) / 2 - DisplayUtils.getDefaultMarginPx();
            layoutParams.width = viewWidth + DisplayUtils.getDefaultMarginPx() * 2;
            layoutParams.height = viewHeightPx;
        } else {
            viewHeight = heightWithMarginPx;
            viewWidth = Environment.getMaxScreenSide();
            layoutParams.x = -DisplayUtils.getDefaultMarginPx();
            layoutParams.y = (viewHeightPx - viewHeight) / 2 - DisplayUtils.getDefaultMarginPx();
            layoutParams.width = viewWidthPx;
            layoutParams.height = viewHeight + DisplayUtils.getDefaultMarginPx() * 2;
        }
    }

    /**
     * setSecureViewTouchable
     *
     * @param isClickable isClickable
     * @param displayId   displayId
     */
    public void setSecureViewTouchable(boolean isClickable, int displayId) {
        // Only display id -1 installs the listener; any other id leaves touch handling unchanged.
        // The listener answers every touch with the isClickable value captured at this call, and a
        // true answer consumes the touch before the surface's own handler sees it.
        if (displayId == -1 && mirrorSurfaceView != null) {
            mirrorSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return isClickable;
                }
            });
            AaLog.info(TAG, "when showing secure view this view is not clickable");
        }
    }

    private void sendScreenInfo(ShareScreenInfo screenInfo) {
        // Wraps the info in an event typed with the drag-drop MSG_SCREEN_INFO command and posts it
        // through the message sender.
        AaShareScreenEvent msgScreenInfo = new AaShareScreenEvent(DragDropEventHandler.CommandEventType.MSG_SCREEN_INFO);
        msgScreenInfo.setShareScreenInfo(screenInfo);
        msgSender.postEvent(msgScreenInfo);
    }

    /**
     * setMultiCallLayoutVisible
     *
     * @param visible visible
     */
    public void setMultiCallLayoutVisible(boolean visible) {
        if (multiCallLayout == null) {
            AaLog.error(TAG, "mMultiCallLayout is null");
            return;
        }
        if (visible) {
            multiCallLayout.setVisibility(View.VISIBLE);
        } else {
            multiCallLayout.setVisibility(View.GONE);
        }
    }

    /**
     * showCallPrompt
     *
     * @param show show
     */
    public void showCallPrompt(boolean show) {
        AaLog.debug(TAG, "is show CallPromptView: " + show);
        if (show) {
            promptView.setVisibility(View.GONE);
            promptView.showCallPrompt();
        } else {
            promptView.hideCallPrompt();
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * showOverseasAudioChoose
     *
     * @param show show
     */
    public void showOverseasAudioChoose(boolean show) {
        AaLog.debug(TAG, "is show OverseasAudioChooseView: {}", show);
        if (show) {
            promptView.setVisibility(View.GONE);
            promptView.showOverseasPrompt();
        } else {
            promptView.hideOverseasPrompt();
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * setFaceAnimation
     *
     * @param type type
     */
    public void setFaceAnimation(FaceAuthenticationView.FaceAnimationType type) {
        if (faceAuthenticationView != null) {
            faceAuthenticationView.showAnimation(type);
        }
    }

    /**
     * stopFaceAuthentication
     */
    public void stopFaceAuthentication() {
        faceAuthenticationView.setCoAuthBackground();
    }

    /**
     * resetFaceAuthentication
     */
    public void resetFaceAuthentication() {
        faceAuthenticationView.hide();
    }

    /**
     * setFacePromptViewVisibility
     *
     * @param visibility visibility
     */
    public void setFacePromptViewVisibility(int visibility) {
        faceConnectFailText.setVisibility(visibility);
    }

    /**
     * showCallWaitLayout
     *
     * @param visibility visibility
     */
    public void showCallWaitLayout(int visibility) {
        // The background is refreshed before each visibility change, so it shows the latest device
        // bitmap.
        setBackgroundImage();
        callWaitLayout.setVisibility(visibility);
    }

    /**
     * hideCallPrompt
     */
    public void hideCallPrompt() {
        // Hides both prompt kinds and the multi-call layout; nothing is hidden when promptView is
        // null.
        if (promptView != null) {
            promptView.hideCallPrompt();
            promptView.hideOverseasPrompt();
            promptView.setVisibility(View.GONE);
            multiCallLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setMultiCallPromptText
     *
     * @param promptText promptText
     */
    public void setMultiCallPromptText(String promptText) {
        multiCallPromptText.setText(promptText);
        // Setting the text also shows the multi-call layout.
        multiCallLayout.setVisibility(View.VISIBLE);
    }

    /**
     * hideScreenLayout
     */
    public void hideScreenLayout() {
        if (screenLayout != null) {
            screenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setScreenLayoutAlpha
     *
     * @param alpha alpha
     */
    public void setScreenLayoutAlpha(float alpha) {
        if (screenLayout != null) {
            screenLayout.setAlpha(alpha);
        }
    }

    private void sendDeviceInfoSettings(int width, int height, boolean isLandscape) {
        // Stores a foldable phone's video size and orientation as given and refreshes the window;
        // unlike updateDeviceInfo, it does not swap width and height.
        phoneWidth = width;
        phoneHeight = height;
        phoneOrientation = isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        refreshShareScreen();
        AaLog.info(TAG, "update foldable device info, width {}, height, {}, isLandscape, {}", phoneWidth, phoneHeight,
            isLandscape);
    }

    /**
     * updateFoldableDeviceInfo
     *
     * @param deviceJsonString deviceJsonString
     */
    public void updateFoldableDeviceInfo(String deviceJsonString) {
        // Only special devices use this path. The JSON must hold integer videoHeight, videoWidth
        // and rotation; a parse error or a missing key ends the call with the state unchanged.
        if (!Environment.isSpecialDevice()) {
            return;
        }

        int width = 0;
        int height = 0;
        int rotation = 0;
        try {
            JSONObject jsonObject = new JSONObject(deviceJsonString);
            height = jsonObject.getInt("videoHeight");
            width = jsonObject.getInt("videoWidth");
            rotation = jsonObject.getInt("rotation");
        } catch (JSONException e) {
            AaLog.error(TAG, "parse json error for device info");
            return;
        }
        // Rotation 90 or 270 means landscape; 0, 180 or any other value is treated as portrait.
        boolean isLandscape = (rotation == 90) || (rotation == 270);
        sendDeviceInfoSettings(width, height, isLandscape);
    }

    /**
     * adjustWindowForHeight
     *
     * @param checkHeight height that has to fit below the window
     * @return how far the window moved up
     */
    public int adjustWindowForHeight(int checkHeight) {
        // margin is the free space below the window at its default position; in full screen it is
        // the default y floored at 0. For example, a short side of 1600, default y 30,
        // viewHeightPx 1000 and a default margin of 20 give 550, and a checkHeight of 700 lifts y
        // by 150 to -120, plus the navigation bar height when that shows.
        int defaultY = getLandscapeDefaultY();
        int margin = Environment.getMinScreenSide() - defaultY - viewHeightPx - DisplayUtils.getDefaultMarginPx();
        if (FullScreenManager.isFullScreen()) {
            margin = Math.max(defaultY, 0);
        }
        AaLog.debug(TAG, "default margin  {}, default y {}, input height {}", margin, defaultY, checkHeight);
        if (checkHeight > margin) {
            defaultY -= (checkHeight - margin);
            if (AaMagicCommonUtil.isNavigationBarShown()) {
                defaultY -= AaMagicCommonUtil.getNavigationBarHeight();
            }
        }

        if (FullScreenManager.isFullScreen()) {
            FullScreenManager.setPosition(FullScreenManager.getPosX(), defaultY);
        }
        // The old y minus the new y is returned, for example 150 when the window was at 30. The
        // new y is saved but the window is not laid out here.
        int diff = layoutParams.y - defaultY;
        layoutParams.y = defaultY;
        StateManager.getInstance().setPosition(layoutParams.x, layoutParams.y);
        return diff;
    }

    /**
     * setHoldLockFlag
     *
     * @param isHoldLock isHoldLock
     */
    public void setHoldLockFlag(boolean isHoldLock) {
        AaLog.debug(TAG, "updateShareScreenFlag isHoldLock = {}", isHoldLock);
        // Keep-screen-on is added only for an inside window without the flag already applied, and
        // releasing the lock clears it only if this class set it. The layout is pushed in every
        // case so that a flag change reaches the window manager.
        if (isHoldLock) {
            AaLog.info(TAG, "isScreenInside = {}", isScreenInside());
            if (!screenFlagApplied && isScreenInside()) {
                layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                screenFlagApplied = true;
            }
        } else {
            if (screenFlagApplied) {
                layoutParams.flags = layoutParams.flags & (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                screenFlagApplied = false;
            }
        }
        updateWindowLayout();
    }

    /**
     * setBackgroundImage
     */
    public void setBackgroundImage() {
        AaLog.info(TAG, "setBackground");
        // The device bitmap from the SDK adapter is preferred; without one, a blurred wallpaper is
        // used.
        Optional<Bitmap> deviceBitmapOptional = OnehopSdkAdapter.getInstance().getDeviceBitmap();
        if (deviceBitmapOptional.isPresent()) {
            BitmapDrawable drawable;
            drawable = new BitmapDrawable(context.getResources(), deviceBitmapOptional.get());
            callWaitLayout.setBackground(drawable);
        } else {
            setBlurBackground();
        }
    }

    /**
     * showChannelSwitchWarning
     */
    public void showChannelSwitchWarning() {
        // Drops any pending delayed warning message, since the warning is being shown now.
        removeHandlerMessage(UiMessage.CHANNEL_SWITCH_WARNING.getMessageType());
        if (hasBulletBox()) {
            bulletBoxView.updateChannelSwitchWarningView(true);
        }
    }

    /**
     * setBulletBoxInactive
     */
    public void setBulletBoxInactive() {
        if (hasBulletBox()) {
            bulletBoxView.updateChannelSwitchWarningView(false);
        }
    }

    /**
     * setBulletBoxEnabled
     *
     * @param isEnabled isEnabled
     */
    public void setBulletBoxEnabled(boolean isEnabled) {
        if (hasBulletBox()) {
            bulletBoxView.updateNetworkWarningView(isEnabled);
        }
    }

    /**
     * resetBulletBox
     */
    public void resetBulletBox() {
        if (hasBulletBox()) {
            // Returns the bullet box to the switching state with the warning hidden.
            bulletBoxView.updateChannelSwitchWarningView(false);
            bulletBoxView.updateChannelSwitchingView(true);
        }
    }

    /**
     * clampWindowX
     */
    public void clampWindowX() {
        // Keeps the right edge on screen and then applies the saved position. Portrait also keeps
        // defaultRightMargin; for example, with screen 2560, viewWidthPx 700, margin 20 and right
        // margin 30, posX 2000 gives 2770 > 2560 and becomes 2560 - 700 - 20 - 30 = 1810.
        // Landscape moves only when the window overflows.
        if (phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if ((StateManager.getInstance().getPosX() + viewWidthPx + DisplayUtils.getDefaultMarginPx() * 2)
                    + ViewCommonUtil.defaultRightMargin > Environment.getScreenWidth()) {
                StateManager.getInstance().setPosition(
                    Environment.getScreenWidth() - viewWidthPx - DisplayUtils.getDefaultMarginPx()
                        - ViewCommonUtil.defaultRightMargin,
                    StateManager.getInstance().getPosY());
            }
        } else if (phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((StateManager.getInstance().getPosX() + viewWidthPx) > Environment.getScreenWidth()) {
                StateManager.getInstance().setPosition(
                    Environment.getScreenWidth() - viewWidthPx - DisplayUtils.getDefaultMarginPx(),
                    StateManager.getInstance().getPosY());
            }
        } else {
            AaLog.error(TAG, "wrong orientation");
        }

        updateLayoutParams();
        updateWindowLayout();
    }

    /**
     * moveScreenOut
     */
    public void moveScreenOut() {
        // Parks an inside window at (long side, long side), off screen, which is the spot
        // isExpandedOnScreen tests for. Any pending pause is replaced by one due in 30 s, so
        // projection pauses if the window stays out that long; moveScreenIn cancels it.
        if (FullScreenManager.isFullScreen()) {
            exitFullScreen();
        }
        if (!isScreenInside()) {
            return;
        }
        layoutParams.x = Environment.getMaxScreenSide();
        layoutParams.y = Environment.getMaxScreenSide();
        updateWindowLayout();
        AaLog.debug(TAG, "moveScreenOut, x={},y={}", layoutParams.x, layoutParams.y);
        removeHandlerMessage(UiMessage.MESSAGE_PAUSE_PROJECTION.getMessageType());
        sendDelayedMessage(UiMessage.MESSAGE_PAUSE_PROJECTION.getMessageType(), null, 30 * 1000);
    }

    /**
     * moveScreenIn
     */
    public void moveScreenIn() {
        // Only a parked window comes back, to the position saved in StateManager, and the pending
        // pause is cancelled.
        if (!isExpandedOnScreen()) {
            return;
        }
        layoutParams.x = StateManager.getInstance().getPosX();
        layoutParams.y = StateManager.getInstance().getPosY();
        updateWindowLayout();
        AaLog.debug(TAG, "moveScreenIn, x={},y={}", layoutParams.x, layoutParams.y);
        removeHandlerMessage(UiMessage.MESSAGE_PAUSE_PROJECTION.getMessageType());
    }

    /**
     * showDistributedGuide
     */
    public void showDistributedGuide() {
        if (context == null || distributedGuideView == null) {
            AaLog.error(TAG, "mContext or mDistributedGuideView is null");
            return;
        }
        // The guide shows only while the distributed_flag preference is false.
        if (!SharedPreferencesUtils.getSharePreferenceFlag(context, "distributed_flag")) {
            distributedGuideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getPhoneOrientation
     *
     * @return int
     */
    public int getPhoneOrientation() {
        return phoneOrientation;
    }

    /**
     * getSurfaceView
     *
     * @return AaSurfaceView
     */
    public AaSurfaceView getSurfaceView() {
        return mirrorSurfaceView;
    }

    /**
     * isExpandedOnScreen
     *
     * @return boolean
     */
    public boolean isExpandedOnScreen() {
        AaLog.debug(TAG, "isExpand:{}, wmParams.x:{}, wmParams.y:{}", showing, layoutParams.x, layoutParams.y);
        // True only when the window is showing and sits exactly at (long side, long side), the
        // spot moveScreenOut uses. The real on-screen location of contentView is used instead of
        // layoutParams when the content view exists.
        int x = layoutParams.x;
        int y = layoutParams.y;
        if (contentView != null) {
            int[] point = new int[2];
            contentView.getLocationOnScreen(point);
            x = point[0];
            y = point[1];
        }
        AaLog.debug(TAG, "isExpand:{}, wmParams.x:{}, wmParams.y:{}", showing, layoutParams.x, layoutParams.y);
        return showing && (x == Environment.getMaxScreenSide()) && (y == Environment.getMaxScreenSide());
    }

    /**
     * isScreenInside
     *
     * @return boolean
     */
    public boolean isScreenInside() {
        // True when the window is showing and not parked.
        return showing && !isExpandedOnScreen();
    }

    /**
     * Whether the window lies above its default landscape position.
     *
     * @return boolean
     */
    public boolean isAboveLandscapeDefaultY() {
        // A smaller y means higher on screen; full screen compares with landscapeY.
        return layoutParams.y < getLandscapeDefaultY();
    }

    private void handleSwitchWarningCancel() {
        // When channel switch notices are on, cancelling turns them off and schedules
        // CHANNEL_SWITCH_WARNING again in 5 minutes, replacing any pending one; the warning view
        // is hidden either way.
        AaLog.info(TAG, "handleSwitchWarningCancelClick, isSwitchNotify:{}", ChannelSwitchState.isEnabled());
        if (ChannelSwitchState.isEnabled()) {
            ChannelSwitchState.setEnabled(false);
            removeHandlerMessage(UiMessage.CHANNEL_SWITCH_WARNING.getMessageType());
            sendDelayedMessage(UiMessage.CHANNEL_SWITCH_WARNING.getMessageType(), null, 5 * 60 * 1000);
        }
        bulletBoxView.updateChannelSwitchWarningView(false);
    }

    private void initPcCastMode(ManagerMsgSender messageSender) {
        // FLAG_WATCH_OUTSIDE_TOUCH makes touches outside the window arrive as ACTION_OUTSIDE,
        // which ScreenLayoutTouchListener turns into releaseEditFocus. The focus view is anchored
        // to the mirror surface.
        layoutParams.flags += WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        screenLayout.setOnTouchListener(new ScreenLayoutTouchListener());
        focusView = new FocusView(context);
        focusView.init(messageSender);
        focusView.setAnchorView(mirrorSurfaceView);
        // obtainEditFocus checks PC mode and showing itself, so a system UI switch has no effect
        // while the window is hidden.
        systemUiEventCallback = new SystemUiEventMonitor.EventCallback() {
            @Override
            public void onSystemUiSwitch() {
                obtainEditFocus();
            }
        };
        SystemUiEventMonitor.getInstance().addCallback(systemUiEventCallback);
    }

    private void initPromptView(ManagerMsgSender messageSender) {
        promptView.initViews(context, messageSender);
    }

    private void releaseEditFocus() {
        AaLog.info(TAG, "releaseEditFocus");
        if (HwPCUtilsEx.isPcCastMode() && isShowing()) {
            focusView.hide();
        }
    }

    private void obtainEditFocus() {
        AaLog.info(TAG, "obtainEditFocus");
        if (HwPCUtilsEx.isPcCastMode() && isShowing()) {
            focusView.showOrUpdate(new FocusView.ViewParams(layoutParams.x + DisplayUtils.getDefaultMarginPx(),
                layoutParams.y + DisplayUtils.getDefaultMarginPx() + hatLayoutHeight, viewWidth, viewHeight));
        }
    }

    /**
     * exitFullScreen
     */
    public void exitFullScreen() {
        if (FullScreenManager.isFullScreen()) {
            // If the back activity is missing, the method returns at once, still in full screen
            // and without dismissing the tips dialog. Otherwise the tips dialog is dismissed
            // whether or not full screen was active.
            ShareScreenBackActivity activity = ShareScreenBackActivity.getInstance();
            if (activity == null) {
                AaLog.error(TAG, "full screen activity is null");
                return;
            }
            ActivityUtils.finishActivity(activity);
            if (distributedGuideView != null && distributedGuideView.getVisibility() == View.VISIBLE) {
                distributedGuideView.setFullScreen(false);
            }
            // The scene holds the position saved when full screen was entered; it is restored to
            // layoutParams and StateManager before the size and window are refreshed.
            FullScreenManager.ShareScreenScene shareScreenScene = FullScreenManager.exitFullScreen();
            if (shareScreenScene != null) {
                AaLog.info(TAG, "exitFullScreen, x:{}, y:{}", shareScreenScene.getPosX(), shareScreenScene.getPosY());
                layoutParams.x = shareScreenScene.getPosX();
                layoutParams.y = shareScreenScene.getPosY();
                StateManager.getInstance().setPosition(layoutParams.x, layoutParams.y);
                updateLayoutSize();
                updateShareScreen();
            }
        }
        TipsDialogUtil.INSTANCE.dismissDialog();
    }

    public static class ShareScreenViewSizeProcessor extends ViewProcessor {
    }

    /**
     * Used only in PC cast mode to drop the focus view when the user touches outside the window;
     * it never consumes the event.
     */
    private class ScreenLayoutTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == null || event == null) {
                AaLog.error(TAG, "view is null or motionEvent is null");
                return false;
            }
            AaLog.debug(TAG, "screen layout touch :" + event);
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                releaseEditFocus();
            }
            return false;
        }
    }

    /**
     * Forwards each event to the share screen's onTouch and, on cancel, clamps again a window
     * dragged to or above the top edge.
     */
    private class NameLableTouchListener implements View.OnTouchListener {
        private ShareScreenView shareScreen;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == null || event == null) {
                return false;
            }
            shareScreen.onTouch(view, event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (StateManager.getInstance().getPosY() <= 0) {
                        keepInsideScreen();
                        updateLayoutParams();
                        updateWindowLayout();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        private void onTouchDown() {}
    }

    /**
     * setFullScreen
     *
     * @param isFullScreen isFullScreen
     */
    public void setFullScreen(boolean isFullScreen) {
        // Entering records the current position in FullScreenManager before refreshShareScreen
        // recomputes the full-screen size; leaving goes through exitFullScreen, which restores
        // that position.
        if (isFullScreen) {
            FullScreenManager.enterFullScreen(layoutParams.x, layoutParams.y);
            refreshShareScreen();
        } else {
            exitFullScreen();
        }
    }
}

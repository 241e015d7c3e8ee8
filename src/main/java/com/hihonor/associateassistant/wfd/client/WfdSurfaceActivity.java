/*
 * Runs a full-screen wireless display session: it lays out one or more WfdSurface views side by
 * side, sends input through a HidManager, and reports usage when the session ends. onCreate builds
 * the window and containers through initViews. It then gets the shared HidManager, adds the first
 * surface and the two sidebar arrows, and finishes at once if WfdManager holds no session. Each
 * surface and its snapshot ImageView sit in two SparseArrays with the same surface-id keys.
 * onPause copies each surface into its snapshot, and onResume or a later SURFACE_UPDATE_OVER event
 * hides it again; onDestroy reports, disconnects and unregisters.
 */
package com.hihonor.associateassistant.wfd.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.pcactivity.view.BlurImageView;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.associateassistant.wfd.client.view.WfdSidebarView;
import com.hihonor.associateassistant.wfd.constants.Constants;
import com.hihonor.associateassistant.wfd.control.HidManager;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.WifiDisplayUibcMultiUsageReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.WifiDisplayUibcSlidebarReportEntry;

import java.util.Optional;

/**
 * Besides the lifecycle callbacks, this class receives surface events from each WfdSurface it
 * creates, because it passes itself as the listener in addSurface.
 */
public class WfdSurfaceActivity extends Activity implements WfdSurface.WfdSurfaceListener {
    private static final String TAG = WfdSurfaceActivity.class.getSimpleName();

    // side value of the right arrow
    private static final int RIGHT_SIDE_ARROW = 2;

    /**
     * Used as the first loop index and as the "no surfaces left" count.
     */
    private static final int AA_ZERO = 0;

    /**
     * Added to the surface count in addSurface, and also the side value of the left arrow in
     * showSideArrow.
     */
    private static final int AA_ONE = 1;

    /**
     * Message code that SurfaceEventHandler answers by opening the UIBC connection; the handler is
     * given to WfdManager in initViews.
     */
    private static final int START_CONNECT_UIBC_SOCKET = 1010;

    /**
     * Transport type passed to HidManager.connect2 once the UIBC host is known.
     */
    private static final int HID_TRANSPORT_TYPE_TCP = 3;

    /**
     * Multiplies the freeform bottom bar height to get the space kept below the content in
     * resizeFreeForm.
     */
    private static final int SPLIT_LINE_DOUBLE_MULTIPLE = 2;

    /**
     * Start margin, in pixels, set on every frame's layout params in addSurface.
     */
    private static final int SURFACE_MARGIN_START = 1;

    /**
     * Surface event code; onSurfaceEvent answers it by hiding that surface's snapshot after
     * SURFACE_DELAY_HIDE_PAUSED_TIME.
     */
    private static final int SURFACE_UPDATE_OVER = 1004;

    /**
     * Surface event code; onSurfaceEvent answers it by removing the surface and hiding both
     * arrows.
     */
    private static final int SURFACE_REMOVE_AFTER_DRAW_USELESS = 1008;

    /**
     * Delay in milliseconds between SURFACE_UPDATE_OVER and hiding the snapshot, so fresh frames
     * are on screen before the still image is removed.
     */
    private static final long SURFACE_DELAY_HIDE_PAUSED_TIME = 700L;

    /**
     * Compared with ActivityManagerEx.getActivityWindowMode in onStop to decide whether the
     * floating capsule is shown.
     */
    private static final int WINDOWING_MODE_FREEFORM = 102;

    // start time
    private long startTimeMillis;

    // end time
    private long endTimeMillis;

    // surface container
    private LinearLayout surfaceContainer = null;

    // surface event handler
    private SurfaceEventHandler eventHandler = null;

    // wfd manager
    private WfdManager wfdManager = null;

    // window manager
    private WindowManager windowManager = null;

    // hid manager
    private HidManager hidManager = null;

    // initial creation
    private boolean viewsInitialized = false;

    // activity root layout
    private RelativeLayout activityLayout;

    // left side arrow
    private BlurImageView leftSideArrow;

    // right side arrow
    private BlurImageView rightSideArrow;

    // application context
    private Context appContext;

    // side on which the arrow is shown
    private int arrowSide = RIGHT_SIDE_ARROW;

    // used to check whether P2P and WiFi share a channel
    private WifiP2pDeviceManager p2pDeviceManager;

    // sidebar dialog
    private WfdSidebarView sidebarView;

    // true while the sidebar is shown
    private boolean sidebarShown = false;

    // stylus eraser mode
    private boolean stylusErase = false;

    // set on restart so that paused views are kept on the next resume
    private boolean restarted = false;

    /**
     * Surfaces keyed by WfdSurface.getId(). Each one sits alone in a FrameLayout child of
     * surfaceContainer.
     */
    private SparseArray<WfdSurface> surfaces;
    /**
     * Snapshot views keyed by the same ids as surfaces. showPausedViews pairs the two arrays by
     * index, so both must always be added to and removed from together.
     */
    private SparseArray<ImageView> pausedViews;
    /**
     * Written by onPixelCopyResult on the surface's handler thread; it holds the outcome of the
     * last finished copy.
     */
    private boolean pixelCopySucceeded;

    /**
     * Each stylus double-click broadcast flips eraser mode and pushes the new state to HidManager.
     * The final state is reported as 1 or 0 in reportSessionData.
     */
    private final BroadcastReceiver stylusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AaLog.error(TAG, "StylusReceiver: onReceive");
            stylusErase = !stylusErase;
            hidManager.setEraserMode(stylusErase);
        }
    };

    /**
     * Posted from onSurfaceEvent with a delay. By the time it runs, the surface may already be
     * removed, and hidePausedView then just logs and returns.
     */
    private void hidePausedViewDelayed(int surfaceId) {
        hidePausedView(surfaceId);
    }

    /**
     * Built with the no-argument Handler constructor in initViews during onCreate, so messages run
     * on that thread's looper.
     */
    private class SurfaceEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AaLog.error(TAG, "Event handler received: " + msg.what);
            switch (msg.what) {
                // WfdManager is expected to put the UIBC server address into the message bundle.
                // The host must be set before connect2, which uses it.
                case START_CONNECT_UIBC_SOCKET:
                    AaLog.error(TAG, "START_CONNECT_UIBC_SOCKET");
                    Bundle data = msg.getData();
                    if (data == null) {
                        AaLog.debug(TAG, "START_CONNECT_UIBC_SOCKET: data is null");
                    } else {
                        String uibcServerIp = data.getString("uibc_ip");
                        // Bundle.getInt yields 0 when the key is absent, so a missing port reaches
                        // setHost as 0.
                        int uibcServerPort = data.getInt("uibc_port");
                        hidManager.setHost(uibcServerIp, uibcServerPort);
                        hidManager.connect2(HID_TRANSPORT_TYPE_TCP);
                    }
                    break;
                default:
                    AaLog.debug(TAG, "SurfaceEventHandler: Unknown event received: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Resizes the freeform window to fit the given content size plus the bottom bar space. It does
     * nothing outside multi-window mode, when the stack bounds are unknown, or when the size
     * already matches.
     */
    private void resizeFreeForm(int newWidth, int newHeight) {
        if (!isInMultiWindowMode()) {
            AaLog.debug(TAG, "not in MultiWindowMode, no need to resize.");
            return;
        }

        Optional<Rect> stackBounds = ActivityUtils.getActivityStackBounds(this);
        if (!stackBounds.isPresent()) {
            AaLog.debug(TAG, "getActivityStackBounds is empty.");
            return;
        }

        // For example, a bottom bar height of 24 gives 48 pixels of space kept below the content.
        int splitLineHeight = CommonUtils.getFreeFormBottomBarHeight(this) * SPLIT_LINE_DOUBLE_MULTIPLE;
        AaLog.error(TAG, "needResizeFreeForm: width: " + newWidth + ", height: " + newHeight);

        Rect stackRect = stackBounds.get();
        // With a stack of 1000x748 and a 48-pixel split line, a request for 1000x700 matches
        // exactly and returns here.
        if (newWidth == stackRect.width() && newHeight == stackRect.height() - splitLineHeight) {
            return;
        }

        AaLog.error(TAG, "needResizeFreeForm: aspect ratio change.");
        // The top and right edges stay fixed. Asking for 800x500 on that stack sets bottom to
        // top+548 and left to right-800, so the window grows or shrinks toward the lower left.
        stackRect.bottom = stackRect.top + newHeight + splitLineHeight;
        stackRect.left = stackRect.right - newWidth;
        ActivityUtils.resizeFreeFormActivity(this, stackRect);
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        AaLog.debug(TAG, "onConfigurationChanged called due to" + config.toString());
        super.onConfigurationChanged(config);
    }

    /**
     * Only exit == false does anything: it ORs in the sticky immersive, hidden-navigation and
     * fullscreen flags. A call with true leaves the decor view untouched.
     */
    private void setImmersiveMode(boolean exit) {
        View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if (!exit) {
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(visibility);
        }
    }

    /**
     * Opens the sidebar dialog and hides both arrows while it is up. The dialog is created once
     * and reused. onSidebarDismiss clears sidebarShown and shows the arrow on whichever side the
     * sidebar reports.
     */
    private void showSideBar() {
        if (appContext == null) {
            AaLog.debug(TAG, "showSideBar, mContext is null.");
            return;
        }

        if (sidebarShown) {
            AaLog.debug(TAG, "showSideBar, already shown.");
            return;
        }

        // The dismiss listener is attached only at creation, so reusing the dialog keeps one
        // listener.
        if (sidebarView == null) {
            sidebarView = new WfdSidebarView(this);
            sidebarView.setOnDismissListener(this::onSidebarDismiss);
        }

        sidebarShown = true;
        sidebarView.show();
        leftSideArrow.setVisibility(View.INVISIBLE);
        rightSideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Registered on the application context with RECEIVER_EXPORTED so the broadcast from outside
     * the app is delivered. It must be paired with unregisterStylusReceiver in onDestroy.
     */
    private void registerStylusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hihonor.stylus.action.STYLUS_DOUBLE_CLICK");
        appContext.registerReceiver(stylusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterStylusReceiver() {
        appContext.unregisterReceiver(stylusReceiver);
    }

    /**
     * Builds the left arrow from the same background and icon as the right one. It sits vertically
     * centred at the parent's start edge, with its margin on the inner (right) side.
     */
    private void initLeftSideArrow() {
        leftSideArrow = new BlurImageView(this);
        int sideDrawableWidth = getResources().getDimensionPixelSize(R.dimen.call_phone_layout_to_top);
        int sideDrawableHeight = getResources().getDimensionPixelSize(R.dimen.image_view_height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sideDrawableWidth, sideDrawableHeight);

        Drawable background = ContextCompat.getDrawable(this, R.drawable.pc_sidebar_bg_btn_right);
        leftSideArrow.setBackground(background);
        leftSideArrow.setImageResource(R.drawable.ic_sidebar);
        leftSideArrow.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_middle);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_middle);
        int paddingZero = 0;
        leftSideArrow.setPadding(paddingZero, paddingTop, paddingZero, paddingBottom);
        int leftTopRightBottom = getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_middle);
        params.setMargins(paddingZero, paddingZero, leftTopRightBottom, paddingZero);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The rotation flips the right-pointing background and icon so this arrow faces the other
        // way.
        leftSideArrow.setRotation(180.0F);
        leftSideArrow.setLayoutParams(params);
        activityLayout.addView(leftSideArrow);
        leftSideArrow.setOnClickListener(this::onLeftArrowClick);
        leftSideArrow.setOnHoverListener(this::onLeftArrowHover);
        // The right arrow stays visible by default to match arrowSide, so only the left one starts
        // hidden.
        leftSideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors initLeftSideArrow at the parent's end edge, with the margin on its inner (left) side
     * and no rotation.
     */
    private void initRightSideArrow() {
        rightSideArrow = new BlurImageView(this);
        int sideDrawableWidth = getResources().getDimensionPixelSize(R.dimen.call_phone_layout_to_top);
        int sideDrawableHeight = getResources().getDimensionPixelSize(R.dimen.image_view_height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sideDrawableWidth, sideDrawableHeight);

        Drawable background = ContextCompat.getDrawable(this, R.drawable.pc_sidebar_bg_btn_right);
        rightSideArrow.setBackground(background);
        rightSideArrow.setImageResource(R.drawable.ic_sidebar);
        rightSideArrow.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_middle);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_middle);
        int paddingZero = 0;
        rightSideArrow.setPadding(paddingZero, paddingTop, paddingZero, paddingBottom);
        int leftTopRightBottom = getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_middle);
        params.setMargins(leftTopRightBottom, paddingZero, paddingZero, paddingZero);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        rightSideArrow.setLayoutParams(params);
        activityLayout.addView(rightSideArrow);
        rightSideArrow.setOnClickListener(this::onRightArrowClick);
        rightSideArrow.setOnHoverListener(this::onRightArrowHover);
    }

    private void onLeftArrowClick(View view) {
        showSideBar();
    }

    /**
     * Hovering acts like a click. Returning false leaves the hover event unconsumed.
     */
    private boolean onLeftArrowHover(View view, MotionEvent motionEvent) {
        if (!sidebarShown) {
            showSideBar();
        }
        return false;
    }

    private void onRightArrowClick(View view) {
        showSideBar();
    }

    private boolean onRightArrowHover(View view, MotionEvent motionEvent) {
        if (!sidebarShown) {
            showSideBar();
        }
        return false;
    }

    /**
     * Adds one more WfdSurface and splits the display width evenly between all of them. Each
     * surface is wrapped in a FrameLayout together with a hidden snapshot ImageView.
     */
    private void addSurface() {
        AaLog.error(TAG, "surface instantiated");
        if (null == wfdManager) {
            AaLog.debug(TAG, "mWfdManager is null, Null WFD session binder passed!");
            return;
        }

        // Also depends on initViews having created surfaces, windowManager and surfaceContainer.
        int oldSurfaceCount = surfaces.size();
        Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Each frame gets width divided by the new count; on a 1080-wide display with one existing
        // surface, both frames become 540 wide. One params object is shared by all frames.
        LinearLayout.LayoutParams surfaceCurrentLayoutParams = new LinearLayout.LayoutParams(
                outSize.x / (oldSurfaceCount + AA_ONE), LinearLayout.LayoutParams.MATCH_PARENT);
        surfaceCurrentLayoutParams.gravity = Gravity.END;
        surfaceCurrentLayoutParams.setMarginStart(SURFACE_MARGIN_START);

        for (int i = AA_ZERO; i < oldSurfaceCount; i++) {
            // This cast depends on every surface being placed directly inside its own FrameLayout,
            // as done below.
            FrameLayout frameLayout = (FrameLayout) surfaces.valueAt(i).getParent();
            frameLayout.setLayoutParams(surfaceCurrentLayoutParams);
        }
        // The activity is passed as the WfdSurfaceListener, so this surface's events come back to
        // onSurfaceEvent.
        WfdSurface surface = new WfdSurface(this, this);
        surface.setHidManager(this.hidManager);

        surfaces.put(surface.getId(), surface);

        FrameLayout frameLayout = new FrameLayout(this);
        surfaceContainer.addView(frameLayout, surfaceCurrentLayoutParams);
        frameLayout.addView(surface);
        // The snapshot is added after the surface, so when visible it draws over it in the same
        // frame.
        ImageView pausedView = new ImageView(this);
        pausedView.setVisibility(View.GONE);
        pausedViews.put(surface.getId(), pausedView);
        frameLayout.addView(pausedView);
    }

    /**
     * Sends HID usage, stylus eraser state, sidebar action counts and the connected duration to
     * BigDataReportUtil. Any part whose source object is null is skipped with a log line.
     */
    private void reportSessionData() {
        if (hidManager != null) {
            BigDataReportUtil.reportWifiDisplayUibcUsage(hidManager.getUsageReport());
            WifiDisplayUibcMultiUsageReportEntry multiUsageInfoBD = hidManager.getMultiUsageReport();
            multiUsageInfoBD.setStylusErase(stylusErase ? 1 : 0);
            BigDataReportUtil.reportWifiDisplayUibcMultiUsage(multiUsageInfoBD);
        } else {
            AaLog.debug(TAG, "onDestroy mHidManager is null");
        }
        if (sidebarView != null) {
            WifiDisplayUibcSlidebarReportEntry sidebarReport = new WifiDisplayUibcSlidebarReportEntry();
            sidebarReport.setBackToHome(sidebarView.getBackToHomeCount());
            sidebarReport.setSwitchWindow(sidebarView.getSwitchWindowCount());
            sidebarReport.setGlobalAnnotation(sidebarView.getAnnotationCount());
            sidebarReport.setDisconnect(sidebarView.getDisconnectCount());
            BigDataReportUtil.reportWifiDisplayUibcSlidebar(sidebarReport);
        } else {
            AaLog.debug(TAG, "onDestroy mWfdSidebarView is null");
        }
        endTimeMillis = System.currentTimeMillis();
        // The duration covers the span from onCreate to this call, since startTimeMillis is set in
        // onCreate.
        BigDataReportUtil.reportWifiDisplayConnectedDuration(startTimeMillis, endTimeMillis, (endTimeMillis - startTimeMillis));
    }

    /**
     * The order matters: initViews must run before addSurface and the arrow setup, which use the
     * containers it finds. hidManager must be fetched before addSurface, which hands it to the new
     * surface.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AaLog.error(TAG, "QcomSurfaceActivity onCreate called");
        super.onCreate(savedInstanceState);
        startTimeMillis = System.currentTimeMillis();

        // WFD Activity record
        appContext = getApplicationContext();
        wfdManager = WfdManager.getInstance(appContext);
        wfdManager.registerActivity(getClass().getName());
        p2pDeviceManager = WifiP2pDeviceManager.getInstance(appContext);

        initViews();
        final Context context = appContext;
        hidManager = HidManager.getInstance(context);
        // Clears HidManager state from any earlier session, because the instance is shared.
        hidManager.reset();
        addSurface();
        initLeftSideArrow();
        initRightSideArrow();

        // The check comes after the views are built, so finish() here still leads to onDestroy,
        // which relies on surfaces and the stylus receiver being set up.
        if (wfdManager.isSessionStackEmpty()) {
            AaLog.debug(TAG, "WfdSession is null!");
            finish();
            return;
        }
        checkWifiChannel();
    }

    /**
     * Shows a warning toast only when the device cannot run Wi-Fi and P2P on different frequencies
     * and the two are on different channels.
     */
    private void checkWifiChannel() {
        if (CommonUtils.isWifiDiffFreqSupported()) {
            AaLog.error(TAG, "Support WifiDiffFreq!");
        } else {
            if (!p2pDeviceManager.isWifiChannelSameAsP2p()) {
                AaLog.error(TAG, "P2P and WiFi not the same channel, show Toast");
                Toast.makeText(this, R.string.wireless_not_same_channel, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs on every resume. After a restart, the snapshots stay up once and are hidden later by
     * SURFACE_UPDATE_OVER; on any other resume they are hidden at once. The flag is consumed
     * either way.
     */
    private void restorePausedViews() {
        if (this.restarted) {
            AaLog.error(TAG, "dealPausedView\uff1aNo need to hide paused view now!");
            this.restarted = false;
        } else {
            AaLog.error(TAG, "dealPausedView\uff1aNeed to hide paused view now!");
            int surfacesSize = surfaces.size();
            for (int i = 0; i < surfacesSize; i++) {
                hidePausedView(surfaces.valueAt(i).getId());
            }
        }
    }

    /**
     * Reporting runs before disconnect and before hidManager is cleared, because reportSessionData
     * reads the usage reports from it.
     */
    @Override
    protected void onDestroy() {
        AaLog.error(TAG, "QcomSurfaceActivity onDestroy");
        super.onDestroy();

        reportSessionData();

        if (hidManager != null) {
            hidManager.disconnect();
        }

        hidManager = null;
        unregisterStylusReceiver();
        eventHandler = null;
        // surfaces are expected to be removed already
        if (surfaces.size() != AA_ZERO) {
            AaLog.debug(TAG, "Surface Activity destroyed while surfaces exist");
        }
        // Clearing surfaces makes a later removeSurface call return early.
        surfaces = null;
        surfaceContainer = null;
        windowManager = null;

        // notify the disconnect from the sink side
        wfdManager.onWfdDisconnect(Constants.DisconnectType.DISCONNECT_FROM_SINK.ordinal());
        wfdManager.unRegisterActivity(getClass().getName());
        WfdFloatingCapsuleManager.getInstance().dismissCapsule();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key moves the task to the background instead of finishing
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AaLog.error(TAG, "Back button pressed in Surface Activity, moveTaskToBack");
            this.moveTaskToBack(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        AaLog.error(TAG, "QcomSurfaceActivity onResume");
        super.onResume();
        // The listener puts the immersive flags back whenever the system clears
        // SYSTEM_UI_FLAG_FULLSCREEN, for example after the user swipes the bars in.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            setImmersiveMode(false);
                        }
                    }
                });
        setImmersiveMode(false);

        restorePausedViews();
        // The capsule is dismissed because the activity is back in front.
        WfdFloatingCapsuleManager.getInstance().dismissCapsule();
    }

    @Override
    public void onMultiWindowModeChanged(final boolean isInMultiWindowMode, final Configuration newConfig) {
        AaLog.error(TAG, "onMultiWindowModeChanged");
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Passes the current window bounds so resizeFreeForm can add the bottom bar space to the
        // window.
        resizeFreeForm(windowManager.getCurrentWindowMetrics().getBounds().width(),
                windowManager.getCurrentWindowMetrics().getBounds().height());
        if (isInMultiWindowMode) {
            AaLog.error(TAG, "isInMultiWindowMode, then dismiss capsule");
            WfdFloatingCapsuleManager.getInstance().dismissCapsule();
        }
    }

    @Override
    protected void onPause() {
        AaLog.error(TAG, "QcomSurfaceActivity onPause");
        super.onPause();
        // The snapshots are taken here so that a still image covers each surface while the
        // activity is not in the foreground.
        showPausedViews();
    }

    /**
     * Used to show paused views for all surfaces. The image is drawn with the help of PixelCopy
     */
    public void showPausedViews() {
        AaLog.error(TAG, "showPausedView for all surface");
        int surfacesSize = surfaces.size();
        for (int i = 0; i < surfacesSize; i++) {
            WfdSurface surface = surfaces.valueAt(i);
            // Index i is shared with surfaces; this pairs the right view only while both arrays
            // hold the same keys.
            ImageView pausedView = pausedViews.valueAt(i);
            Handler pixelCopyHandler = surface.getHandler();
            if (null == pixelCopyHandler) {
                AaLog.debug(TAG, "pixelCopyHandler is null!");
                continue;
            }
            if (surface.getHolder() == null || pausedView == null || surface.getWidth() <= 0
                    || surface.getHeight() <= 0) {
                AaLog.debug(TAG, "showPausedView is abnormal,return");
                continue;
            }

            Bitmap pausedBimap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(),
                    Bitmap.Config.ARGB_8888);

            try {
                // the copy finishes asynchronously on the surface's handler
                PixelCopy.request(surface, pausedBimap,
                        copyResult -> onPixelCopyResult(pausedView, pausedBimap, copyResult), pixelCopyHandler);
            } catch (IllegalArgumentException illegalArgumentException) {
                AaLog.debug(TAG, "showPausedView IllegalArgumentException");
            }
            AaLog.error(TAG, "showPausedView copy result: " + pixelCopySucceeded);
        }
    }

    /**
     * Runs on the surface's handler thread. Only a successful copy puts the bitmap into the
     * snapshot view and makes it visible; a failed copy leaves the view as it was.
     */
    private void onPixelCopyResult(ImageView pausedView, Bitmap pausedBimap, int pixelCopyResultCode) {
        if (pixelCopyResultCode == PixelCopy.SUCCESS) {
            pausedView.setImageBitmap(pausedBimap);
            pausedView.setVisibility(View.VISIBLE);
            pixelCopySucceeded = true;
        } else {
            pixelCopySucceeded = false;
        }
    }

    /**
     * Hides the paused view of a surface.
     *
     * @param surfaceId Id of the surface for which paused view needs to be hidden.
     */
    public void hidePausedView(int surfaceId) {
        AaLog.error(TAG, "hidePausedView for surface:" + surfaceId);
        ImageView pausedView = pausedViews.get(surfaceId);
        if (pausedView == null) {
            AaLog.debug(TAG, "hidePausedView is abnormal,return");
            return;
        }

        pausedView.setVisibility(View.GONE);
    }

    @Override
    public void onSurfaceEvent(int surfaceId, int event) {
        switch (event) {
            case SURFACE_UPDATE_OVER:
                // The id is captured so the delayed call hides the snapshot of this surface only.
                eventHandler.postDelayed(() -> hidePausedViewDelayed(surfaceId), SURFACE_DELAY_HIDE_PAUSED_TIME);
                break;
            case SURFACE_REMOVE_AFTER_DRAW_USELESS:
                // Removing the last surface finishes the activity.
                removeSurface(surfaceId);

                leftSideArrow.setVisibility(View.INVISIBLE);
                rightSideArrow.setVisibility(View.INVISIBLE);

                // The capsule manager is destroyed here, not just dismissed, once a surface is
                // removed this way.
                WfdFloatingCapsuleManager.getInstance().destroy();
                break;
            default:
                AaLog.debug(TAG, "Unknown event received: " + event);
                break;
        }
    }

    /**
     * Removes the surface and its snapshot entry, drops its FrameLayout and spreads the display
     * width evenly over the rest. When none remain, it finishes the activity.
     */
    private void removeSurface(int surfaceId) {
        AaLog.error(TAG, "Removing surface with Id: " + surfaceId);
        if (surfaces == null) {
            AaLog.debug(TAG, "All surfaces already removed");
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        WfdSurface surface = surfaces.get(surfaceId);
        if (null == surface) {
            AaLog.debug(TAG, "This surface has been removed: " + surfaceId);
            return;
        }

        // Both maps are cleared before the parent check, so even a surface with an unexpected
        // parent is gone from the arrays.
        surfaces.remove(surfaceId);
        pausedViews.remove(surfaceId);
        ViewParent parent = surface.getParent();
        if (!(parent instanceof FrameLayout)) {
            AaLog.debug(TAG, "Can't get the frame layout container");
            return;
        }
        FrameLayout frameLayout = (FrameLayout) parent;

        surfaceContainer.removeView(frameLayout);
        int newSize = surfaces.size();

        if (newSize != 0) {
            // For example, removing one of three surfaces on a 1080-wide display gives the two
            // remaining frames 540 each.
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(outSize.x / newSize,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            newLayoutParams.gravity = Gravity.END;
            for (int i = AA_ZERO; i < newSize; i++) {
                WfdSurface remainSurface = surfaces.valueAt(i);
                ViewParent remainSurfaceParent = remainSurface.getParent();
                if (!(remainSurfaceParent instanceof FrameLayout)) {
                    continue;
                }
                FrameLayout frameLayout1 = (FrameLayout) remainSurfaceParent;
                frameLayout1.setLayoutParams(newLayoutParams);
            }
        } else {
            AaLog.error(TAG, "All surfaces are removed, finishing activity");
            finish();
        }
    }

    @Override
    protected void onStop() {
        AaLog.error(TAG, "QcomSurfaceActivity onStop");
        super.onStop();
        // In freeform mode the activity window is still on screen, so the capsule is dismissed. In
        // any other mode, going to the background shows the capsule.
        if (ActivityManagerEx.getActivityWindowMode(this) == WINDOWING_MODE_FREEFORM) {
            AaLog.error(TAG, "isInFreeFormMode, then dismiss capsule");
            WfdFloatingCapsuleManager.getInstance().dismissCapsule();
        } else {
            WfdFloatingCapsuleManager.getInstance().showCapsule();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Read and reset by restorePausedViews in the onResume that follows.
        restarted = true;
    }

    /**
     * Runs its body once per instance because of viewsInitialized. requestWindowFeature must come
     * before setContentView, which the platform requires.
     */
    private void initViews() {
        if (viewsInitialized) {
            return;
        }
        // fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.wfd_surface_layout);

        surfaceContainer = findViewById(R.id.surfaceFrame);
        activityLayout = findViewById(R.id.wfd_activity_layout);
        surfaces = new SparseArray<>();
        pausedViews = new SparseArray<>();

        Object windowService = getSystemService(Context.WINDOW_SERVICE);
        // If the service is not a WindowManager, windowManager stays null, and addSurface and
        // removeSurface, which read it directly, cannot run.
        if (windowService instanceof WindowManager) {
            windowManager = (WindowManager) windowService;
        }

        eventHandler = new SurfaceEventHandler();
        // Hands the handler to WfdManager, which is expected to post START_CONNECT_UIBC_SOCKET to
        // it with the UIBC address.
        wfdManager.setUibcHandler(eventHandler);

        viewsInitialized = true;
        stylusErase = false;
        registerStylusReceiver();
        WfdFloatingCapsuleManager.getInstance().init(getApplicationContext(), this);
    }

    /**
     * getShowSite reports which side the sidebar was on, and that side's arrow is shown; the value
     * is stored in arrowSide.
     */
    private void onSidebarDismiss(DialogInterface dialog) {
        sidebarShown = false;
        arrowSide = sidebarView.getShowSite();
        showSideArrow(arrowSide);
    }

    /**
     * Shows the arrow on the given side.
     *
     * @param arrowSide side of the arrow.
     */
    public void showSideArrow(int arrowSide) {
        switch (arrowSide) {
            case AA_ONE:
                leftSideArrow.setVisibility(View.VISIBLE);
                break;
            case RIGHT_SIDE_ARROW:
                rightSideArrow.setVisibility(View.VISIBLE);
                break;
            default:
                AaLog.warn(TAG, "Wrong side arrow!");
        }
    }
}

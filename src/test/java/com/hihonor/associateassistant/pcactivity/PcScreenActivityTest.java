/*
 * Drives PcScreenActivity through Robolectric on a 1280x800 landscape mdpi screen. It feeds the
 * activity PC data by three routes: PcViewModel live data, EventBus posts, and JSON or raw
 * messages delivered through an OnehopPeer. Most tests call start, which resets the screen size
 * and mode and registers the share-screen handler before building the activity. They then poll
 * with waitFor, because the results land on the main looper or other threads. Tests that end the
 * session go through exitStatusAfter, which traps System.exit calls made from CommonUtils. After
 * every test, restoreContext resets the shared singletons: bus registrations, mode, float-window
 * flag, peer, DvManager, partial-refresh support and Environment.
 */
package com.hihonor.associateassistant.pcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.associateassistant.manager.event.Peer;
import com.hihonor.associateassistant.manager.event.sharescreen.PadPcShareScreenHandler;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.pcactivity.livedata.PcViewModel;
import com.hihonor.associateassistant.pcactivity.utils.PcScreenProvider;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.views.PhoneScreenTest;
import com.hihonor.associateassistant.views.partialrefreash.PartialRefreshDrawView;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.dmsdpsdk.partialrefresh.PartialRefreshTest;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.model.AssistCommand;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.msdp.ValidSurfaceView;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistPcScreenStateNotify;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.parcel.DefaultParcelerImp;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * At mdpi one dp is one pixel, so the 1280x800 qualifier gives the pixel sizes the assertions
 * below expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PcScreenActivityTest {
    /**
     * Set by start. restoreContext destroys it unconditionally, so every test calls start, either
     * directly or through exitStatusAfter.
     */
    private ActivityController<PcScreenActivity> controller;
    /**
     * Stays null in tests that do not need the PC end, and restoreContext releases it only when
     * set.
     */
    private OnehopPeer peer;


    private PcScreenActivity start() {
        // Earlier tests may have run on another screen: the app keeps the screen size it saw.
        Environment.refreshScreenSize(android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        // Every start begins in PC_PAD_MIRROR, and restoreContext puts the mode back to null.
        SdkEnvironment.getInstance().setCurrentMode(AssistMode.PC_PAD_MIRROR);
        // The share-screen handler takes the bus events, as the assist service registers it.
        EventBus.getInstance().register(new PadPcShareScreenHandler());
        Intent intent = new Intent("ACTION_PC_SEND_SURFACEVIEW").putExtra("cmd", 0).putExtra("mode", 1);
        intent.setClassName("com.hihonor.associateassistant", PcScreenActivity.class.getName());
        controller = Robolectric.buildActivity(PcScreenActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void pcResolutionKeepsItsAspectRatioInTheWindow() {
        PcScreenActivity activity = start();
        PcInfoLiveData liveData = new ViewModelProvider(activity).get(PcViewModel.class).getPhoneInfoLiveData();

        liveData.setValue(new PcInfoLiveData.PcInfo(1920, 1080, 0));
        // Idles so that any work the live-data observer posted has run before the layout params
        // are read.
        ShadowLooper.idleMainLooper();

        View surface = activity.findViewById(R.id.surface_view);
        // 1280x800 window: the full width, 16:9 high.
        assertEquals(1280, surface.getLayoutParams().width);
        // 1280 × 1080 / 1920 = 720, which fits in the 800 available, so width is the limiting
        // side.
        assertEquals(720, surface.getLayoutParams().height);
    }

    @Test
    public void providerTellsTheBoundsOfTheShownPcScreen() {
        PcScreenActivity activity = start();
        new ViewModelProvider(activity).get(PcViewModel.class).getPhoneInfoLiveData()
                .setValue(new PcInfoLiveData.PcInfo(1920, 1080, 0));
        ShadowLooper.idleMainLooper();
        // Creates the provider under the authority the resolver call below targets, so the call
        // reaches it.
        Robolectric.buildContentProvider(PcScreenProvider.class).create("com.hihonor.associateassistant.pcscreen");

        Bundle bundle = activity.getContentResolver().call(
                Uri.parse("content://com.hihonor.associateassistant.pcscreen"), "getPcScreenViewBounds", null, null);

        Rect bounds = bundle.getParcelable("pcScreenViewBounds");
        // The 720-high view is centred in 800: (800 − 720) / 2 = 40 above and below, which gives
        // top 40 and bottom 760.
        assertEquals(new Rect(0, 40, 1280, 760), bounds);
    }

    @Test
    public void pcLockStateCoversAndUncoversTheScreen() throws Exception {
        PcScreenActivity activity = start();
        View lock = activity.findViewById(R.id.lock_screen_view);

        // Screen-state notices built by state() are posted as event 1035: value 0 must show the
        // lock view and value 1 must hide it.
        EventBus.getInstance().post(1035, state(0));
        waitFor(() -> lock.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, lock.getVisibility());

        EventBus.getInstance().post(1035, state(1));
        waitFor(() -> lock.getVisibility() == View.GONE);
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void disconnectWhileNotConnectedShowsTheDisconnectView() throws Exception {
        PcScreenActivity activity = start();
        // Creating the assist service registers its event handling, which this test relies on for
        // event 4.
        Robolectric.buildService(PcPadAssistService.class).create();
        View disconnect = activity.findViewById(R.id.disconnect_pad_with_pc);
        assertEquals(View.GONE, disconnect.getVisibility());
        // Else the service would exit the app.
        assertFalse(Environment.isConnected() || OnehopSdkAdapter.getInstance().isBasicMode());

        // Event 4 is posted with no payload. Since the link is neither connected nor in basic
        // mode, the activity stays open and shows the disconnect view.
        EventBus.getInstance().post(4);

        waitFor(() -> disconnect.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
    }

    @Test
    public void firstUseGuidanceStepsThroughAndCloses() throws Exception {
        PcScreenActivity activity = start();
        View guidance = activity.findViewById(R.id.guidance_view);
        assertFalse(SharedPreferencesUtils.isShowGuidance(activity));
        assertEquals(View.VISIBLE, guidance.findViewById(R.id.guide_close).getVisibility());

        View close = guidance.findViewById(R.id.guide_close);
        // Three clicks on the same close button: the first two step through the guidance and leave
        // it showing, and the third closes it.
        close.performClick();
        close.performClick();
        assertEquals(View.VISIBLE, guidance.getVisibility());
        close.performClick();

        waitFor(() -> guidance.getVisibility() == View.GONE);
        assertEquals(View.GONE, guidance.getVisibility());
    }

    @Test
    public void dockedSidebarHomeButtonSendsHomeToThePc() throws Exception {
        PcScreenActivity activity = start();
        // A peer is needed so that the command the click sends has a receiver and can be read
        // back.
        peer = new OnehopPeer(activity.getApplication());

        activity.findViewById(R.id.side_bar_view).findViewById(R.id.button_home).performClick();

        // The home button must send sidebar command state 2, the same value the long-press test
        // expects to be absent.
        assertTrue(peer.awaitSidebarCommand(2));
    }

    @Test
    public void longPressOnTheDockedSidebarHomeButtonShowsItsGuideAndSendsNoHomeToThePc() throws Exception {
        PcScreenActivity activity = start();
        peer = new OnehopPeer(activity.getApplication());
        new ViewModelProvider(activity).get(PcViewModel.class).getPhoneInfoLiveData()
                .setValue(new PcInfoLiveData.PcInfo(1920, 1080, 0));
        ShadowLooper.idleMainLooper();
        View home = activity.findViewById(R.id.side_bar_view).findViewById(R.id.button_home);

        // Down and up share one down time, so the two events form one gesture.
        long down = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper past the long-press timeout, with 100 ms to spare, while the
        // finger is still down, so the long press fires.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Searches the shadow window manager's view list for a view whose tip text is the home
        // guide string.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().stream()
                .map(view -> (TextView) view.findViewById(R.id.tip_text_view)).anyMatch(tip -> tip != null
                        && tip.getText().toString().equals(activity.getString(R.string.sidebar_guide_home_text))));
        home.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        // Absence can only be shown by waiting out the full polling run, about two seconds.
        assertFalse(peer.awaitSidebarCommand(2));
    }

    @Test
    public void floatingSidebarSwitchesModeOnlyInAFloatingWindow() throws Exception {
        PcScreenActivity activity = start();
        peer = new OnehopPeer(activity.getApplication());
        // The PC puts its sidebar on the left: the left side button opens the floating sidebar.
        new ViewModelProvider(activity).get(PcViewModel.class).getPhoneInfoLiveData()
                .setValue(new PcInfoLiveData.PcInfo(1920, 1080, 1));
        ShadowLooper.idleMainLooper();
        // This button opens the floating sidebar as a dialog, which ShadowDialog reports as the
        // latest.
        activity.findViewById(R.id.left_side_bar_btn).performClick();
        Dialog sidebar = ShadowDialog.getLatestDialog();
        assertTrue(sidebar.isShowing());

        sidebar.findViewById(R.id.extended_mode_txt).performClick();
        // Without a floating window, the mode switch is refused with this toast.
        assertEquals(activity.getString(R.string.sidebar_not_support_switch_mode), ShadowToast.getTextOfLatestToast());

        // The float-window flag is static state, and restoreContext clears it.
        Environment.setFloatWindowShown(true);
        sidebar.findViewById(R.id.extended_mode_txt).performClick();
        // With the flag set, the same click must send sidebar command state 100.
        assertTrue(peer.awaitSidebarCommand(100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void padDrawsThePcsPartialRefreshFrames() throws Exception {
        // This app runs on a pad.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        // init comes after the property override, and restoreContext calls init again once the
        // test is done.
        Environment.init(RuntimeEnvironment.getApplication());
        peer = new OnehopPeer(RuntimeEnvironment.getApplication());
        // A type-33 message with partial refresh enabled; the wait below polls until
        // SdkEnvironment records support.
        peer.service.deliverMessage(33, "{\"isSupportPartialRefresh\":true,\"remoteDeviceId\":\"pc-1\"}");
        waitFor(() -> SdkEnvironment.getInstance().isPartialRefreshSupported());
        // initMsdp runs only once support is recorded, and its queued work is then run on the main
        // looper.
        OnehopSdkAdapter.getInstance().initMsdp(AssistMode.PC_PAD_MIRROR);
        ShadowLooper.idleMainLooper();
        DvManager dvManager = (DvManager) DvKit.j().k("DvManager");
        dvManager.notifyDeviceState("pc-1", 101);
        PcScreenActivity activity = start();
        new ViewModelProvider(activity).get(PcViewModel.class).getPhoneInfoLiveData()
                .setValue(new PcInfoLiveData.PcInfo(100, 100, 0));
        ShadowLooper.idleMainLooper();
        PartialRefreshDrawView view = activity.findViewById(R.id.partial_refresh_view);
        // isShown is true only when the view and all its ancestors are visible, so the
        // partial-refresh view is on screen here.
        assertTrue(view.isShown());
        // Robolectric gives the activity's surface view no valid surface: hand over one that has.
        OnehopSdkAdapter.getInstance().setSurfaceViews(new ValidSurfaceView(activity.getApplication(),
                ImageReader.newInstance(100, 100, PixelFormat.RGBA_8888, 1).getSurface()), view);

        dvManager.notifyServiceState(new DvService("pc-1", 65536), 204);
        // One frame covering the whole 100x100 area in red.
        byte[] frame = PartialRefreshTest.frame(new Rect(0, 0, 100, 100), Color.RED);
        // waitFor retries the delivery until deliverData returns true.
        waitFor(() -> dvManager.deliverData(37, frame));

        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Samples the centre pixel, away from any edge of the view.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        // Redraws the view into the bitmap on every poll until the red frame appears.
        waitFor(() -> {
            view.draw(new Canvas(shown));
            return Color.red(shown.getPixel(x, y)) > 200;
        });
        // Red above 200 with green below 60 tells the red frame apart from a blank or grey
        // picture.
        assertTrue(Color.red(shown.getPixel(x, y)) > 200 && Color.green(shown.getPixel(x, y)) < 60);
    }

    @Test
    public void keysTypedOnThePcPictureReachThePc() throws Exception {
        peer = new OnehopPeer(RuntimeEnvironment.getApplication());
        // Counts the raw data already sent, so the wait below can tell when anything new has gone
        // out.
        int sentToPc = peer.service.getRawData().size();
        // The PC's device info: the pad asks for its resolution.
        peer.service.deliverMessage(33, "{\"remoteDeviceId\":\"pc-1\"}");
        waitFor(() -> peer.service.getRawData().size() > sentToPc);
        OnehopSdkAdapter.getInstance().initMsdp(AssistMode.PC_PAD_MIRROR);
        ShadowLooper.idleMainLooper();
        DvManager dvManager = (DvManager) DvKit.j().k("DvManager");
        PcScreenActivity activity = start();

        // The key must show up in DvManager's sent data as an entry of data type 5.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));

        // PhoneScreenTest.keyCode reads the key code back from each such payload. Exactly one
        // KEYCODE_A is expected.
        List<Integer> keys = dvManager.getSentData().stream().filter(data -> data.dataType == 5)
                .map(data -> PhoneScreenTest.keyCode(data.data)).collect(Collectors.toList());
        // The release disconnects DvKit, after which the teardown no longer reaches the DvManager.
        Peer.end(dvManager);
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_A), keys);
    }

    @Test
    public void screenHeldOnByATouchIsReleasedWhenThePcLocks() throws Exception {
        PcScreenActivity activity = start();
        peer = new OnehopPeer(activity.getApplication());
        activity.findViewById(R.id.surface_view).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch on the PC picture must set FLAG_KEEP_SCREEN_ON on the window.
        waitFor(() -> keepsScreenOn(activity));
        assertTrue(keepsScreenOn(activity));

        // The PC locks its screen.
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.ASSIST_BOOTSTRAP).get();
        // The lock notice arrives as raw data, serialized by the ASSIST_BOOTSTRAP loader and
        // wrapped with that loader's header.
        peer.service.deliverRawData(loader.addHeader(loader.serialize(state(0))));
        waitFor(() -> !keepsScreenOn(activity));
        assertFalse(keepsScreenOn(activity));
    }

    @Test
    public void pcStartingAnUnknownModeKeepsTheModeAndALaterStartStillWorks() throws Exception {
        PcScreenActivity activity = start();
        peer = new OnehopPeer(activity.getApplication());
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.ASSIST_BOOTSTRAP).get();
        // Counts the messages already sent, so the wait below notices the pad's device-info
        // request.
        int sentToPc = peer.service.getMessages().size();

        peer.service.deliverRawData(loader.addHeader(loader.serialize(startRequest(99))));
        // Before starting a mode the pad asks the PC for its device info.
        waitFor(() -> peer.service.getMessages().size() > sentToPc);
        // The unknown mode id must leave the mode at PC_PAD_MIRROR.
        assertEquals(AssistMode.PC_PAD_MIRROR, SdkEnvironment.getInstance().getCurrentMode());

        // A second START with a known mode id shows the pad still accepts starts after the unknown
        // one.
        peer.service.deliverRawData(loader.addHeader(loader.serialize(startRequest(AssistMode.PC_PAD_EXTEND.getId()))));
        waitFor(() -> SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_EXTEND);
        assertEquals(AssistMode.PC_PAD_EXTEND, SdkEnvironment.getInstance().getCurrentMode());
    }

    @Test
    public void kidsModeAndAnHourWithTheScreenOffEndThePcSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Kids mode is marked running before the service exists, and the change notification below
        // is what the pad reacts to.
        Settings.Global.putInt(context.getContentResolver(), "hwkidsmode_running", 1);
        // One session's service throughout, as the process would have it.
        EventBus.getInstance().start(context, Collections.singleton("app"));
        Robolectric.buildService(PcPadAssistService.class).create();
        // A trapped exit with status 0 ends the session; exitStatusAfter also checks that the
        // activity finished.
        assertEquals(0, exitStatusAfter(() -> context.getContentResolver().notifyChange(
                Settings.Global.getUriFor("hwkidsmode_running"), null)));
        // Destroys the first session's activity. exitStatusAfter starts a second one, and
        // restoreContext later destroys that one.
        controller.destroy();

        // Auto-scheduling lets alarms set through AlarmManager fire as the clock advances, so an
        // hour-long screen-off wait can run out.
        ShadowAlarmManager.setAutoSchedule(true);
        assertEquals(0, exitStatusAfter(() -> {
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            // The looper idles before the advance so the broadcast is handled, and after it so
            // that anything now due runs.
            ShadowSystemClock.advanceBy(Duration.ofHours(1));
            ShadowLooper.idleMainLooper();
        }));
    }

    @Test
    public void closingThePcScreenAfterAResetForTheNextConnectionStillDisconnectsThePc() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventBus.getInstance().start(context, Collections.singleton("app"));
        PcPadAssistService service = Robolectric.buildService(PcPadAssistService.class).create().get();
        peer = new OnehopPeer(RuntimeEnvironment.getApplication());
        // In basic mode, with no PC screen open, the PC has the pad get ready for its next connection.
        SdkEnvironment.getInstance().setCurrentMode(AssistMode.PC_PAD_BASIC);
        // A type-190 message with empty content; the wait polls until the mode is cleared to null.
        peer.service.deliverMessage(190, "");
        waitFor(() -> SdkEnvironment.getInstance().getCurrentMode() == null);

        // Later the PC screen is open and the user removes its task.
        Intent task = new Intent().setClassName(context, PcScreenActivity.class.getName());
        // The removed task names PcScreenActivity, the class the pad must treat as the PC screen
        // closing.
        assertEquals(0, exitStatusAfter(() -> service.onTaskRemoved(task)));
        // After the exit, the PC must still have received sidebar command state 7.
        assertTrue(peer.awaitSidebarCommand(7));
    }

    /** Runs the trigger in a PC session and gives the status the app exits with (-1: none). */
    private int exitStatusAfter(Runnable trigger) {
        // Restarts the event bus on every call, including a second session within the same test.
        EventBus.getInstance().start(RuntimeEnvironment.getApplication(), Collections.singleton("app"));
        PcScreenActivity activity = start();
        // An array so that the anonymous SecurityManager can write the status back.
        int[] status = {-1};
        // The app ends its process with System.exit: stop it there and keep the status. The trap
        // stays, so that a late exit of this session's app does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                // Only exits whose stack passes through CommonUtils are trapped. Any other
                // System.exit goes ahead.
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().equals(CommonUtils.class.getName())) {
                        status[0] = code;
                        // Throwing makes System.exit fail with this exception instead of ending
                        // the JVM. The status is recorded first.
                        throw new SecurityException("exit " + code);
                    }
                }
            }
        });
        trigger.run();
        try {
            // Polls for up to about two seconds; if no exit is trapped, the status stays -1.
            waitFor(() -> status[0] != -1);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, because this method does not declare the checked
            // exception.
            Thread.currentThread().interrupt();
        }
        // A trapped exit must come with the activity finishing.
        assertTrue(activity.isFinishing());
        return status[0];
    }

    private static boolean keepsScreenOn(PcScreenActivity activity) {
        // Reads the window flag that a touch sets and a PC lock clears.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @After
    public void restoreContext() {
        // Every test calls start, so controller is set by now.
        controller.destroy();
        // A left-behind assist service would exit the app on a later disconnect event.
        EventBus.getInstance().unregister(PcPadAssistService.class);
        // Removes the handler that start registered, so the next test's bus does not deliver
        // events to it.
        EventBus.getInstance().unregister(PadPcShareScreenHandler.class);
        SdkEnvironment.getInstance().setCurrentMode(null);
        Environment.setFloatWindowShown(false);
        if (peer != null) {
            peer.release();
        }
        // Resets only when a DvManager was found.
        if (DvKit.j().k("DvManager") != null) {
            ((DvManager) DvKit.j().k("DvManager")).reset();
        }
        SdkEnvironment.getInstance().setPartialRefreshSupported(false);
        // Reinitializes Environment for the next test, after the partial-refresh test changed the
        // device characteristics.
        Environment.init(RuntimeEnvironment.getApplication());
    }

    private static PcPadAssistPcScreenStateNotify state(int value) {
        // Writes the value as field 1, then reads the bytes back through a second parceler, so
        // CREATOR parses them as it would incoming data.
        DefaultParcelerImp writer = new DefaultParcelerImp();
        writer.putInt2(1, value);
        byte[] bytes = writer.toBytes();
        DefaultParcelerImp reader = new DefaultParcelerImp();
        reader.loadBuffer(bytes, bytes.length, 0);
        return PcPadAssistPcScreenStateNotify.CREATOR.createFromParcel(reader);
    }

    /** The PC's START command for the assist mode {@code mode}. */
    private static PcPadAssistBusinessStartRequest startRequest(int mode) {
        // Field 1 holds the START command id and field 2 the mode id, encoded and parsed back the
        // same way as in state.
        DefaultParcelerImp writer = new DefaultParcelerImp();
        writer.putInt2(1, AssistCommand.START.getId());
        writer.putInt2(2, mode);
        byte[] bytes = writer.toBytes();
        DefaultParcelerImp reader = new DefaultParcelerImp();
        reader.loadBuffer(bytes, bytes.length, 0);
        return PcPadAssistBusinessStartRequest.CREATOR.createFromParcel(reader);
    }

    /**
     * Checks up to 100 times, sleeping 20 ms and idling the main looper between checks, about two
     * seconds in all. It returns silently on timeout, which is why callers assert the condition
     * again afterwards.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

/*
 * Robolectric tests for the Wi-Fi display sink. They cover the search-support check answered by a
 * content provider, the HID keyboard messages written into a Qualcomm session, and switching the
 * sink on and off through the OneHop service. They also follow one P2P source through connect,
 * play, teardown from either side, and the floating capsule. Fake WfdService and
 * OnehopAssistantService instances are bound through the shadow application. Managers reached
 * through getInstance and the static QcomWfdManager.session outlive single tests, so @Before
 * rebinds the OneHop peer and @After releases them. Work finishes off the calling thread, hence
 * the polling waitFor.
 */
package com.hihonor.associateassistant.wfd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pWfdInfo;
import android.os.Handler;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.shadow.api.Shadow;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.wfd.client.QcomWfdManager;
import com.hihonor.associateassistant.wfd.client.WfdManager;
import com.hihonor.associateassistant.wfd.client.WfdOnehopServiceAdapter;
import com.hihonor.associateassistant.wfd.client.WfdSessionTeardownReceiver;
import com.hihonor.associateassistant.wfd.client.WfdSidebarManger;
import com.hihonor.associateassistant.wfd.client.WfdSurfaceActivity;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.associateassistant.wfd.control.HidManager;
import com.hihonor.pcassistant.OnehopAssistantService;
import com.qualcomm.wfd.WfdEnums;
import com.qualcomm.wfd.service.WfdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WfdJobsTest {
    /** UIBC HIDC keyboard message: header, input path, HID type, report length 8, then Win (0x08) + D (0x07). */
    private static final byte[] WIN_D = {0x00, 0x01, 0x00, 0x12, 0x01, 0x00, 0x00, 0x00, 0x08,
        0x08, 0x00, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /** The same message with no key held. */
    private static final byte[] RELEASE = {0x00, 0x01, 0x00, 0x12, 0x01, 0x00, 0x00, 0x00, 0x08,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's Wi-Fi display service: its session keeps the HID messages the sink sends. */
    private final WfdService wfd = new WfdService();
    /**
     * Set either straight from wfd.t0() or, in connect, to the first session the service opened.
     */
    private WfdService.Session session;
    private final OnehopAssistantService peer = new OnehopAssistantService();
    /**
     * Every surface screen that connect builds, so tearDown can destroy it. The capsule test
     * pauses the first one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears the manager, destroys screens, releases the adapter and nulls the static session.
        // Without that last step a later HID test would write into this test's session.
        WfdManager.getInstance(app).clearUp();
        controllers.forEach(ActivityController::destroy);
        OnehopSdkAdapter.getInstance().release();
        QcomWfdManager.session = null;
    }

    @Test
    public void searchFindsTheSinkOnlyWithWifiDirectAndAKnownChipSet() {
        // Support needs both a qcom chip set and the Wi-Fi Direct feature. The test flips one of
        // them at a time and expects false each time.
        ShadowBuild.setHardware("qcom");
        // The provider is registered under the same authority the Uri below names, so the content
        // resolver calls reach it.
        Robolectric.buildContentProvider(WFDSearchProvider.class).create("com.hihonor.associateassistant.wfdsearch");
        Uri uri = Uri.parse("content://com.hihonor.associateassistant.wfdsearch");

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        assertTrue(app.getContentResolver().call(uri, "checkResIsSupportToSearch", null, null).getBoolean("IS_SUPPORT"));

        // Each call re-reads the hardware, so changing only the chip set flips the answer.
        ShadowBuild.setHardware("other");
        assertFalse(app.getContentResolver().call(uri, "checkResIsSupportToSearch", null, null).getBoolean("IS_SUPPORT"));
        ShadowBuild.setHardware("qcom");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, false);
        assertFalse(app.getContentResolver().call(uri, "checkResIsSupportToSearch", null, null).getBoolean("IS_SUPPORT"));
    }

    @Test
    public void sidebarBackToHomeSendsWinDThenRelease() throws Exception {
        // HID messages are written into the session stored in the static field, so the test puts
        // its own t0 session there to read them back.
        QcomWfdManager.session = session = (WfdService.Session) wfd.t0();
        HidManager.getInstance(app).setCustomHid(false);

        WfdSidebarManger.getInstance(app).backToHome();

        // Two messages are expected: Win+D held, then everything released. The send is
        // asynchronous, hence the wait.
        waitFor(() -> session.getHid().size() == 2);
        assertArrayEquals(WIN_D, session.getHid().get(0));
        assertArrayEquals(RELEASE, session.getHid().get(1));
    }

    @Test
    public void keyboardWinDIsEncodedAsTheSidebarSendsIt() throws Exception {
        QcomWfdManager.session = session = (WfdService.Session) wfd.t0();
        HidManager hid = HidManager.getInstance(app);
        hid.setCustomHid(false);
        // Resets the manager before the four key events, so the count of five below starts from a
        // known state.
        hid.reset();

        hid.handleKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_META_LEFT));
        hid.handleKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        hid.handleKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
        hid.handleKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_META_LEFT));

        // The keyboard init message goes first, then one report per key event.
        waitFor(() -> session.getHid().size() == 5);
        assertEquals(5, session.getHid().size());
        // Trace: 0 is the keyboard init, 1 is Win down, 2 is Win+D down (WIN_D), 3 is D up with
        // Win still held, and 4 is Win up (RELEASE). Entries 1 and 3 are not checked.
        assertArrayEquals(WIN_D, session.getHid().get(2));
        assertArrayEquals(RELEASE, session.getHid().get(4));
    }

    @Test
    public void wifiDisplaySwitchesOnAndOffThroughTheOnehopService() throws Exception {
        // The Wi-Fi display entry screen (not in the tree) starts the sink and takes its events.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before init and switching on, because the switch-on path needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        WfdManager.getInstance(app).init(activity);
        // The handler runs on the main looper, so the work it posts runs whenever waitFor idles
        // that looper.
        WfdManager.getInstance(app).setWfdHandler(new Handler(Looper.getMainLooper()));
        WifiP2pDeviceManager p2p = WifiP2pDeviceManager.getInstance(app);

        assertTrue(p2p.switchWfd(true));
        // waitFor gives up silently after about 2 s. The assertion on the next line is what fails
        // if the message never came.
        waitFor(() -> types(peer).contains(230));
        assertTrue(types(peer).containsAll(List.of(238, 230)));
        // Read with a default of -1, so a setting that was never written cannot pass for 0.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning", -1));

        // Switching off asks for no permission.
        shadowOf(app).denyPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        // The permission is denied first, so a successful switch-off and no recorded permission
        // request show that switching off does not check it.
        assertTrue(p2p.switchWfd(false));
        waitFor(() -> types(peer).contains(231));
        assertTrue(types(peer).contains(231));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning", -1));
    }

    @Test
    public void peerSessionConnectsAndPlayingStopsTheConnectTimeout() throws Exception {
        WfdSurfaceActivity surface = connect();

        // Connected: the notification is up and the OneHop adapter is stopped.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().size() > 0);
        waitFor(() -> types(peer).contains(239));
        assertTrue(types(peer).contains(239));

        // Playing state is set first. Advancing the main looper 16 s then runs every delayed
        // callback due by then, and the screen staying open shows that nothing ended it.
        session.setState(WfdEnums.SessionState.PLAY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(surface.isFinishing());
        assertEquals(WfdEnums.SessionState.PLAY, session.getState());
    }

    @Test
    public void notificationTeardownEndsTheSessionFromTheSink() throws Exception {
        WfdSurfaceActivity surface = connect();
        // Exactly one notification is up while connected.
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());

        // The receiver is given an empty intent, so it ends the session without reading any extra.
        new WfdSessionTeardownReceiver().onReceive(app, new Intent());

        assertEquals(WfdEnums.SessionState.TEARDOWN, session.getState());
        assertTrue(surface.isFinishing());
        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
    }

    @Test
    public void sourceTeardownRemovesTheSurfaceAndClosesTheScreen() throws Exception {
        WfdSurfaceActivity surface = connect();
        // While connected, the frame holds exactly one child, the stream surface.
        ViewGroup frame = surface.findViewById(R.id.surfaceFrame);
        assertEquals(1, frame.getChildCount());

        // The teardown comes from the session's side this time. Idling delivers the state callback
        // that empties the frame.
        session.setState(WfdEnums.SessionState.TEARDOWN);
        ShadowLooper.idleMainLooper();

        assertEquals(0, frame.getChildCount());
        assertTrue(surface.isFinishing());
    }

    @Test
    public void leftScreenShowsTheFloatingCapsuleWhichBringsItBack() throws Exception {
        WfdSurfaceActivity surface = connect();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();

        // Pausing and stopping the first surface screen acts as leaving it. The capsule is found
        // among the window manager's views by its root id.
        controllers.get(0).pause().stop();
        View capsule = windows.getViews().stream().<View>map(view -> view.findViewById(R.id.pattern_root_view))
                .filter(Objects::nonNull).findFirst().orElse(null);
        assertTrue(windows.getViews().size() > before);

        // Clicking the capsule starts WfdSurfaceActivity again, which shows up as the surface
        // screen's next started activity.
        capsule.performClick();
        Intent back = shadowOf(surface).getNextStartedActivity();
        assertEquals(WfdSurfaceActivity.class.getName(), back.getComponent().getClassName());
    }

    /** A P2P peer that supports Wi-Fi display connects: the session starts and its surface shows. */
    private WfdSurfaceActivity connect() throws Exception {
        // Binding to the Wi-Fi display service's action and package now reaches the fake wfd,
        // whose sessions the tests read.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(WfdService.ACTION).setPackage(WfdService.COMPONENT.getPackageName()),
                WfdService.COMPONENT, wfd);
        // The Wi-Fi display entry screen (not in the tree) starts the sink and takes its events.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        WfdManager.getInstance(app).init(activity);
        WfdManager.getInstance(app).setWfdHandler(new Handler(Looper.getMainLooper()));
        WifiP2pDeviceManager.getInstance(app).switchWfd(true);
        ShadowLooper.idleMainLooper();
        // Tells the sink its own P2P device, which carries available Wi-Fi display info. The extra
        // key is given as a string literal.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra("wifiP2pDevice", p2pDevice("02:00:00:00:00:01", "sink")));
        ShadowLooper.idleMainLooper();

        // The source forms a group that it owns, so its address is the group owner's.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // The owner's address comes from the group info. The group's owner is the source device.
        info.groupOwnerAddress = InetAddress.getByName("192.168.49.1");
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(p2pDevice("02:00:00:00:00:02", "source"));
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
        // A session with a peer device means the connection broadcast was handled. Only then is
        // the session taken.
        waitFor(() -> !wfd.getSessions().isEmpty() && wfd.getSessions().get(0).getPeerDevice() != null);
        session = wfd.getSessions().get(0);
        ShadowLooper.idleMainLooper();

        // The entry activity only records the started intent. The test builds WfdSurfaceActivity
        // from that intent itself and keeps its controller for tearDown.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WfdSurfaceActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WfdSurfaceActivity> controller = Robolectric.buildActivity(WfdSurfaceActivity.class, started);
        controllers.add(controller);
        return controller.setup().get();
    }

    /**
     * Builds a peer whose Wi-Fi display info says a session is available. The public field wfdInfo
     * is set by reflection.
     */
    private static WifiP2pDevice p2pDevice(String address, String name) throws ReflectiveOperationException {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = name;
        WifiP2pWfdInfo wfdInfo = new WifiP2pWfdInfo();
        wfdInfo.setSessionAvailable(true);
        WifiP2pDevice.class.getField("wfdInfo").set(device, wfdInfo);
        return device;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The OneHop service the sink's Wi-Fi P2P commands go to. */
    @Before
    public void bindOnehopPeer() {
        // Both OneHop actions, plus the bare component, resolve to the same fake peer, so every
        // bind lands on it.
        for (String action : new String[] {OnehopAssistantService.ACTION_ASSISTANT,
            OnehopAssistantService.ACTION_NFC_TRIGGER}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setPackage(OnehopAssistantService.PACKAGE_NAME),
                    OnehopAssistantService.COMPONENT, peer);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(OnehopAssistantService.COMPONENT, peer);
        // A non-null instance means an earlier test created the manager, whose adapter is still
        // bound to that test's peer. startProcess binds it to this one.
        if (WifiP2pDeviceManager.instance != null) {
            // The adapter of an earlier test binds again, to this peer.
            WfdOnehopServiceAdapter.getInstance().startProcess();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Message types in the order the peer received them. Duplicates are kept.
     */
    private static List<Integer> types(OnehopAssistantService peer) {
        List<Integer> types = new ArrayList<>();
        peer.getMessages().forEach(message -> types.add(message.type));
        return types;
    }

    private static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with repeat count 0.
        return new KeyEvent(now, now, action, code, 0);
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and idling the main looper each round, about 2 s in
     * all. The condition is checked before each sleep, so one that already holds returns at once.
     * On timeout it returns without failing.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

/*
 * Robolectric tests of WfdSinkActivity, the pad's sink screen. They check the OneHop commands and
 * the miracast_scanning setting while the screen is open and after it is destroyed, and the
 * permission request when Nearby Wi-Fi is missing. A phone and then a PC session are driven
 * through touch and key input and ended from the notification. Another test checks that the
 * disconnect dialog names the source connected now. Fake OneHop and Wi-Fi display services are
 * bound before each test. openSink, connect and endFromTheNotification build on each other, and
 * every screen they open is tracked in screens for destruction.
 */
package com.hihonor.associateassistant.wfd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pWfdInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.core.CoreFixture;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.wfd.client.WfdSinkActivity;
import com.hihonor.associateassistant.wfd.client.WfdSurface;
import com.hihonor.associateassistant.wfd.client.WfdSurfaceActivity;
import com.hihonor.associateassistant.wfd.client.view.WfdIntroduceFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WfdSinkActivityTest {
    /** Address of the P2P group's owner: the phone's in its group, the pad's own in the PC's. */
    private static final String GROUP_OWNER = "192.168.49.1";

    private final Application app = RuntimeEnvironment.getApplication();

    private final OnehopAssistantService onehop = new OnehopAssistantService();

    /** The device's Wi-Fi display service; the test plays the sources through its sessions. */
    private final WfdService wfd = new WfdService();

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void registerOnehopService() {
        // Only the NFC-trigger action is bound to the fake OneHop service in this class, next to
        // the Wi-Fi display service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(OnehopAssistantService.ACTION_NFC_TRIGGER).setPackage(OnehopAssistantService.PACKAGE_NAME),
            OnehopAssistantService.COMPONENT, onehop);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(WfdService.ACTION)
            .setPackage(WfdService.COMPONENT.getPackageName()), WfdService.COMPONENT, wfd);
    }

    @After
    public void closeScreens() {
        screens.forEach(ActivityController::destroy);
    }

    @Test
    public void sinkScreenSwitchesTheSinkOnWhileOpenAndOffOnDestroy() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);

        ActivityController<WfdSinkActivity> controller = Robolectric.buildActivity(WfdSinkActivity.class).setup();
        // One second of looper time lets the discovery command, which follows one second after
        // switch-on, be posted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content)
            instanceof WfdIntroduceFragment);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning"));
        // Sink on (238), Wi-Fi display on (230), then discovery (228) one second later.
        List<Integer> sent = waitForCommand(228);
        // Drops every other type but keeps the order received. A repeat of any of the three would
        // make the exact comparison fail.
        sent.retainAll(Arrays.asList(238, 230, 228));
        assertEquals(Arrays.asList(238, 230, 228), sent);

        controller.destroy();
        // Destroying the screen alone sets scanning back to 0.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning"));
    }

    @Test
    public void withoutNearbyWifiPermissionTheSinkAsksAndSwitchesOnOnceGranted() throws Exception {
        ActivityController<WfdSinkActivity> controller = Robolectric.buildActivity(WfdSinkActivity.class).setup();

        // Without the permission, setup requests it. The test expects request code 76.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(76, request.requestCode);
        // Still -1: the setting is never written before the grant.
        assertEquals(-1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning", -1));

        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        // Robolectric does not deliver permission results, so the callback is called by hand with
        // the same code and permissions.
        controller.get().onRequestPermissionsResult(76, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning", -1));
        // The command lists are read in order of arrival, so the 230 wait also returns the earlier
        // 238.
        assertTrue(waitForCommand(230).contains(238));
        controller.destroy();
    }

    @Test
    public void aPhoneThenAPcShowTheirStreamTakeInputAndEndFromTheNotification() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        ActivityController<WfdSinkActivity> sink = openSink();
        // Port 0 picks a free port, with a backlog of 1, on loopback. The server closes when the
        // block ends.
        try (ServerSocket phoneUibc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The phone owns the group and takes the input on a UIBC server of its own.
            ActivityController<WfdSurfaceActivity> phoneScreen =
                connect(peer("02:00:00:00:00:02", "Phone"), sink);
            WfdService.Session phone = wfd.getSessions().get(0);
            // The session's peer g holds the group owner's address the connection broadcast gave.
            assertEquals(GROUP_OWNER, phone.getPeerDevice().g);
            // A custom_hidc notice gives the address and port of the test's server, which the sink
            // then connects to for input.
            Bundle customHid = new Bundle();
            customHid.putString("event", "custom_hidc");
            customHid.putString("ip_address", phoneUibc.getInetAddress().getHostAddress());
            customHid.putInt("port_id", phoneUibc.getLocalPort());
            phone.sendNotice(customHid);
            shadowOf(Looper.getMainLooper()).idle();
            // Five-second timeouts make accept and the later read fail rather than hang.
            phoneUibc.setSoTimeout(5000);
            Socket phoneInput = phoneUibc.accept();
            phoneInput.setSoTimeout(5000);
            // The pad opens its stream right after connecting.
            Thread.sleep(100);
            touchAndKey(phoneScreen);
            endFromTheNotification(phoneScreen, phone);

            // The open screen keeps the pad a sink, so the PC's session starts.
            assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "miracast_scanning"));
            // The second connect finds its new session at index 1.
            ActivityController<WfdSurfaceActivity> pcScreen = connect(peer("02:00:00:00:00:03", "PC"), sink);
            WfdService.Session pc = wfd.getSessions().get(1);
            // The session starts with the address of the PC, which owns this group.
            assertEquals(GROUP_OWNER, pc.getPeerDevice().g);
            // The PC gets the input through the service, though the phone used its own server.
            touchAndKey(pcScreen);
            // One touch and one key produce five HID messages in the PC's session.
            CoreFixture.waitFor(() -> pc.getHid().size() == 5);
            assertEquals(5, pc.getHid().size());
            // Concatenates the PC session's five messages. The phone's socket must have received
            // the same bytes in the same order, and readFully blocks until it has that many or the
            // timeout hits.
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            pc.getHid().forEach(sent::writeBytes);
            byte[] phoneGot = new byte[sent.size()];
            new DataInputStream(phoneInput.getInputStream()).readFully(phoneGot);
            assertArrayEquals(sent.toByteArray(), phoneGot);
            endFromTheNotification(pcScreen, pc);
        }
    }

    @Test
    public void reopenedSinkScreenAsksToDisconnectTheSourceNowConnected() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        ActivityController<WfdSinkActivity> sink = openSink();
        ActivityController<WfdSurfaceActivity> screen = connect(peer("02:00:00:00:00:02", "Phone"), sink);
        // The reopen case only passes if this dialog names the source of the session now
        // connected.
        assertEquals("Disconnect from Phone?", askToDisconnect(screen));
        endFromTheNotification(screen, wfd.getSessions().get(0));
        // destroy returns the controller itself, so the closed sink is also dropped from screens.
        screens.remove(sink.destroy());

        // Closed and opened again, the screen asks about the PC, not the phone.
        screen = connect(peer("02:00:00:00:00:03", "PC"), openSink());
        // The PC's session is the second one the service opened.
        assertEquals("Disconnect from PC?", askToDisconnect(screen));
        endFromTheNotification(screen, wfd.getSessions().get(1));
    }

    private ActivityController<WfdSinkActivity> openSink() {
        // Opens the screen through its action intent and then announces the pad as this device.
        // One second of looper time lets the delayed commands run.
        ActivityController<WfdSinkActivity> sink = Robolectric.buildActivity(WfdSinkActivity.class,
            new Intent("com.hihonor.associateassistant.WFD_SINK").setPackage(app.getPackageName())).setup();
        screens.add(sink);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
            .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, peer("02:00:00:00:00:01", "Pad")));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return sink;
    }

    /**
     * The source forms a P2P group that it owns with the pad; its session starts, its stream plays on
     * the surface the sink opened, with UIBC on.
     */
    private ActivityController<WfdSurfaceActivity> connect(WifiP2pDevice source,
        ActivityController<WfdSinkActivity> sink) throws Exception {
        // The count before connecting is the index the new session will have.
        int sessions = wfd.getSessions().size();
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName(GROUP_OWNER);
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(source);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED))
            .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
        CoreFixture.waitFor(() -> wfd.getSessions().size() > sessions
            && wfd.getSessions().get(sessions).getPeerDevice() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The sink records the surface screen's intent as started, and the test builds that screen
        // from it.
        ActivityController<WfdSurfaceActivity> screen = Robolectric.buildActivity(WfdSurfaceActivity.class,
            shadowOf(sink.get()).getNextStartedActivity()).setup();
        screens.add(screen);
        // No real surface is created here. surfaceCreated is called by hand with a holder that
        // returns a stream backed by a SurfaceTexture.
        WfdSurface surface = surface(screen);
        Surface stream = new Surface(new SurfaceTexture(0));
        surface.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return stream;
            }
        });
        WfdService.Session session = wfd.getSessions().get(sessions);
        // Established, then playing, then UIBC enabled, in that order. Idling delivers the
        // callbacks that show the surface and post the notification.
        session.setState(WfdEnums.SessionState.ESTABLISHED);
        session.setState(WfdEnums.SessionState.PLAY);
        session.sendEvent(WfdEnums.WfdEvent.UIBC_ENABLED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(surface.isShown());
        // The session must hold the very Surface handed to surfaceCreated.
        assertSame(stream, session.getSurface());
        // The connected notification's title is the connected string formatted with the source's
        // name.
        assertEquals(app.getString(R.string.tv_state_connected, source.deviceName),
            connected().extras.getString(Notification.EXTRA_TITLE));
        return screen;
    }

    private void endFromTheNotification(ActivityController<WfdSurfaceActivity> screen, WfdService.Session session)
        throws Exception {
        // Fires the notification's first action. Idling lets it tear the session down and finish
        // the screen.
        connected().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WfdEnums.SessionState.TEARDOWN, session.getState());
        assertTrue(screen.get().isFinishing());
        screens.remove(screen.destroy());
        // The connected notification is cancelled once the session ends.
        assertNull(connected());
    }

    private Notification connected() {
        // Looks up the notification by its fixed id. It is null when none is posted.
        return shadowOf(app.getSystemService(NotificationManager.class))
            .getNotification(NotificationEnum.NOTIFICATION_WFD_SESSION_CONNECTED.getNotificationId());
    }

    private String askToDisconnect(ActivityController<WfdSurfaceActivity> screen) {
        ViewGroup layout = screen.get().findViewById(R.id.wfd_activity_layout);
        // The layout's last child opens a dialog, and its disconnect item opens the alert. The
        // alert's message is read and the alert dismissed so it does not linger.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wfd_disconnect_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    /** The user touches the stream and presses a key. */
    private static void touchAndKey(ActivityController<WfdSurfaceActivity> screen) {
        // One finger pointer at (10, 20) from a touchscreen source, with down time 0.
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 10;
        at.y = 20;
        WfdSurface surface = surface(screen);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
            new MotionEvent.PointerProperties[] {finger}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0,
            InputDevice.SOURCE_TOUCHSCREEN, 0));
        // After the touch, the A key goes down on the same surface.
        surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    }

    private static WfdSurface surface(ActivityController<WfdSurfaceActivity> screen) {
        // The surface sits two levels down: the frame's first child holds it as its own first
        // child. A change in that nesting breaks this cast.
        return (WfdSurface) ((ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.surfaceFrame)).getChildAt(0))
            .getChildAt(0);
    }

    private static WifiP2pDevice peer(String address, String name) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = name;
        // The public wfdInfo field is assigned directly, and session availability is set so the
        // sink accepts the peer.
        device.wfdInfo = new WifiP2pWfdInfo();
        device.wfdInfo.setSessionAvailable(true);
        return device;
    }

    /**
     * Idles the main looper and collects the OneHop message types, up to 200 rounds 10 ms apart.
     * It returns the last list even if the command never came, so callers' assertions catch a
     * miss. The list keeps every type in order of arrival.
     */
    private List<Integer> waitForCommand(int command) throws InterruptedException {
        List<Integer> sent = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = onehop.getMessages().stream().map(message -> message.type).collect(Collectors.toList());
            if (sent.contains(command)) {
                break;
            }
            Thread.sleep(10);
        }
        return sent;
    }
}

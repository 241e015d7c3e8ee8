/*
 * Robolectric tests that launch MainActivity with each intent action the app accepts. Through the
 * shadow Application and the app singletons, they check which service or activity was started,
 * what was stored and what was shown. Every launch goes through launch(), which sets MainActivity
 * as the component, creates the activity and idles the main looper so posted work runs before the
 * assertions. setUp and tearDown reset the singleton state through CoreFixture and grant overlay
 * permission by default. Tests that need other preconditions change StateManager, the Utils flags
 * or the overlay setting before they launch.
 */
package com.hihonor.associateassistant.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.provider.MediaStore;
import android.net.Uri;
import android.content.ContentUris;
import java.io.ByteArrayOutputStream;
import android.content.ContentValues;
import android.app.AlertDialog;

import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.DragWindowManager;
import com.hihonor.associateassistant.MainActivity;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.TransferCenterAsyncManager;
import com.hihonor.associateassistant.activity.ConnectionNewActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.service.FloatWindowService;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The intents the app is started with, through MainActivity and IntentHandlerFactory to
 * their handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlersTest {
    /**
     * Each action is this prefix plus a suffix, and the ASSOCIATE_WINDOW_STATE broadcast checked
     * below uses the same prefix.
     */
    private static final String PREFIX = "com.hihonor.associateassistant.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CoreFixture.resetApp();
        // Granted by default so the launches take their normal path; the permission test turns it
        // off itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        CoreFixture.resetApp();
        // Clears the super-notify info that several tests store, so the next test starts with none
        // and the node-conflict check cannot fire by accident.
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(null);
    }

    private MainActivity launch(Intent intent) {
        // Sets only the component and leaves the action and extras as the test built them, so the
        // handler sees the test's action exactly.
        intent.setComponent(new ComponentName(app, MainActivity.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        // Runs the work the handlers posted to the main thread before the test inspects started
        // intents, toasts or singletons.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherStartsTheCollaborationServiceAndFinishes() {
        // A plain launcher intent must start FloatWindowService, and the activity then closes
        // itself.
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        assertNotNull(CoreFixture.startedService(FloatWindowService.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void runningCastOrPcModeRefusesWithAToastAndStartsNothing() {
        // Both states must take the same refusal path; the loop relies on startedServices draining
        // the queue, so the second pass sees only its own starts.
        for (int state : new int[] {5, 6}) {
            StateManager.getInstance().setState(state);
            launch(new Intent(Intent.ACTION_MAIN));

            assertEquals(app.getString(R.string.multi_screen_cast_mode_update), ShadowToast.getTextOfLatestToast());
            assertTrue(CoreFixture.startedServices().isEmpty());
        }
    }

    @Test
    public void withoutOverlayPermissionItAsksAndHandlesOnTheResult() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        // The permission screen is started for a result, so it appears in the activity's result
        // queue and the service is not started yet.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertNull(CoreFixture.startedService(FloatWindowService.class));

        ShadowSettings.setCanDrawOverlays(true);
        // Delivering the result after granting the permission must resume the same handling a
        // direct launch does, starting the service and finishing.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertNotNull(CoreFixture.startedService(FloatWindowService.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dragLaunchStoresThePeerWindowGeometry() {
        // Each extra gets a distinct value (40, 60, 2, 1080, 2340), so a mix-up such as reading
        // height into the width field shows up as a failed assertion.
        launch(new Intent(PREFIX + "ASSOCIATE_WINDOW_EXPAND").putExtra("launchType", 3).putExtra("messageType", 1)
                .putExtra("left", 40).putExtra("top", 60).putExtra("orientation", 2)
                .putExtra("screenHeight", 1080).putExtra("screenWidth", 2340));

        DragWindowManager drag = DragWindowManager.getInstance();
        assertTrue(drag.isLaunchFromDragWindow());
        assertEquals(40, drag.getLeft());
        assertEquals(60, drag.getTop());
        assertEquals(2, drag.getPeerOrientation());
        assertEquals(1080, drag.getPeerScreenHeight());
        assertEquals(2340, drag.getPeerScreenWidth());
        assertNotNull(CoreFixture.startedService(FloatWindowService.class));
    }

    @Test
    public void transferCentreLaunchStoresTheAsyncParameters() {
        // This action carries no left or top values; the parameters must land in
        // TransferCenterAsyncManager, and the drag flag is checked to stay false.
        launch(new Intent(PREFIX + "TRANSFERCENTER_ASYNC_CONNECTING_WINDOW").putExtra("launchType", 2)
                .putExtra("orientation", 2).putExtra("screenHeight", 720).putExtra("screenWidth", 1600));

        TransferCenterAsyncManager async = TransferCenterAsyncManager.getInstance();
        assertTrue(async.isAsyncEnabled());
        assertEquals(2, async.getOrientation());
        assertEquals(720, async.getPeerScreenHeight());
        assertEquals(1600, async.getPeerScreenWidth());
        assertFalse(DragWindowManager.getInstance().isLaunchFromDragWindow());
    }

    @Test
    public void superNotifyRequestStoresTheInfoAndSendsTheAuthRequest() throws Exception {
        // The OneHop service is bound before the SDK is initialised, so the auth request sent
        // during the launch lands in this instance's message list.
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new OnehopConnectListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        // Binding completes through main-looper work, so the looper is idled before the launch.
        ShadowLooper.idleMainLooper();
        StateManager.getInstance().setVersion(106);

        launch(new Intent(PREFIX + "ASSOCIATE_WINDOW_EXPAND").putExtra("deviceName", "Phone A")
                .putExtra("nodeId", "node-1").putExtra("pkgName", "com.example.chat").putExtra("launchType", 1));

        SuperNotifyInfors infos = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
        assertEquals("Phone A", infos.deviceName);
        assertEquals("node-1", infos.notificationId);
        assertTrue(StateManager.getInstance().isMirroring());
        assertTrue(Utils.primaryFlag);
        // The auth request is read as the last message, because earlier messages may come from the
        // SDK's own setup.
        OnehopAssistantService.Message auth = onehop.getMessages().get(onehop.getMessages().size() - 1);
        assertEquals(222, auth.type);
        // The sent JSON spells the key pgkName, and the test reads it under that spelling.
        assertEquals("com.example.chat", new JSONObject(auth.content).getString("pgkName"));
        // This path sends a request to OneHop and does not start the floating window service.
        assertNull(CoreFixture.startedService(FloatWindowService.class));
    }

    @Test
    public void hiplayStartsTheServiceKeepingBluetoothSilent() {
        // The assertions below check that remoteDeviceId is stored as the super-notify
        // notificationId and that mIntWidth becomes the peer screen width.
        launch(new Intent(PREFIX + "HIPLAY_CONNECTING_WINDOW").putExtra("devName", "Phone B")
                .putExtra("auth_result", true).putExtra("isAsynCastModeV2", true)
                .putExtra("windowSessionName", "win-7").putExtra("launchType", 2)
                .putExtra("remoteDeviceId", "dev-7").putExtra("mIntWidth", 1080));

        Intent service = CoreFixture.startedService(FloatWindowService.class);
        // The default is false, so this passes only if the handler put the extra as true.
        assertTrue(service.getBooleanExtra("isKeepBtSilent", false));
        assertEquals("Phone B", service.getStringExtra("devName"));
        assertTrue(service.getBooleanExtra("auth_result", false));
        assertEquals("win-7", AndroidScreenShareManager.getInstance().getWindowSessionName());
        assertTrue(Utils.secondaryFlag);
        assertEquals("dev-7", OnehopSdkAdapter.getInstance().getSuperNotifyInfos().notificationId);
        assertEquals(1080, TransferCenterAsyncManager.getInstance().getPeerScreenWidth());
    }

    @Test
    public void pcExtendedScreenStartStartsTheAssistServiceAndStopBroadcastsState2() {
        // A second launch with cmd 1 must stop the service that this cmd 0 launch starts with its
        // extras passed through.
        launch(new Intent(PREFIX + "PC_EXTERNED_SCREEN_WINDOW").putExtra("cmd", 0).putExtra("cmdReason", 0)
                .putExtra("remotePairState", 1));

        Intent start = CoreFixture.startedService(PcPadAssistService.class);
        assertEquals(0, start.getIntExtra("cmd", -1));
        assertEquals(1, start.getIntExtra("remotePairState", -1));
        assertEquals(6, StateManager.getInstance().getState());

        launch(new Intent(PREFIX + "PC_EXTERNED_SCREEN_WINDOW").putExtra("cmd", 1));

        // Stops go to a separate queue from starts, so this stop is read with
        // getNextStoppedService.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(PcPadAssistService.class.getName(), stop.getComponent().getClassName());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, since earlier broadcasts from the first launch
        // stay in the list.
        Intent state = broadcasts.get(broadcasts.size() - 1);
        assertEquals(PREFIX + "ASSOCIATE_WINDOW_STATE", state.getAction());
        assertEquals(2, state.getIntExtra("state", -1));
    }

    @Test
    public void bluetoothQrRequestOpensTheConnectionScreenOnTheQrView() {
        // The permission is granted first so the Bluetooth request can go on to the connection
        // screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        launch(new Intent(PREFIX + "APPLYFOR_BLUETOOTH").putExtra("action_bluetooth_type", 2));

        Intent started = CoreFixture.startedActivity(ConnectionNewActivity.class);
        assertEquals("ACTION_SHOW_QRVIEW", started.getAction());
    }

    @Test
    public void unknownOrMissingActionOnlyFinishes() {
        // An action the factory doesn't recognise and an intent with no action must both end with
        // the activity finishing and nothing started.
        for (Intent intent : new Intent[] {new Intent(PREFIX + "UNKNOWN"), new Intent()}) {
            MainActivity activity = launch(intent);

            assertTrue(activity.isFinishing());
            assertTrue(CoreFixture.startedServices().isEmpty());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void nfcConnectStartsTheServiceWithBluetoothOn() {
        launch(new Intent(PREFIX + "NFC_CONNECT_WINDOW_EXPAND").putExtra("devName", "Phone C"));

        Intent service = CoreFixture.startedService(FloatWindowService.class);
        // The default is true, so this fails unless the handler explicitly put false.
        assertFalse(service.getBooleanExtra("isKeepBtSilent", true));
        assertEquals("Phone C", service.getStringExtra("devName"));
    }

    @Test
    public void shortcutCloseAsksToConfirmTheExitAndDisconnectViewOpensTheConnectionScreen() {
        // The flag and the bus are set up before the launch; the dialog arrives through the bus's
        // own thread, so waitFor polls until it exists.
        Utils.secondaryFlag = true;
        EventBusManager.getInstance().init();

        launch(new Intent(PREFIX + "SHORTCUT_CLOSE"));
        CoreFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(app.getString(R.string.ensure_new),
                exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Dismissing the dialog keeps it from lingering into the second launch.
        exit.dismiss();

        launch(new Intent(PREFIX + "SHOW_DISCONNECTVIEW"));
        Intent started = CoreFixture.startedActivity(ConnectionNewActivity.class);
        assertEquals("ACTION_SHOW_CONNECTION_VIEW", started.getAction());
        assertEquals(2, started.getIntExtra("showConnectionView", -1));
    }

    @Test
    public void writeDataSavesTheFileToDownloadsAndOpensIt() {
        // The activity's resolver gives its first insert the id 1.
        Uri file = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);
        // Registering a stream for that URI captures the bytes the activity writes, so the file
        // contents can be compared with what the intent carried.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(file, written);

        launch(new Intent(PREFIX + "WRITE_DATA_AND_OPEN").putExtra("fileName", "notes.txt")
                .putExtra("data", "hello".getBytes(java.nio.charset.StandardCharsets.UTF_8)));

        // For notes.txt, the first inserted row must carry the display name and the text/plain
        // type.
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("notes.txt", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("text/plain", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer must open the same URI the data was written to.
        assertEquals(file, view.getData());
        assertEquals("hello", written.toString());
    }

    @Test
    public void superNotifyFromAnotherNodeWhileOneIsOpenIsRefused() {
        StateManager.getInstance().setVersion(106);
        // A request from node-2 arrives while node-1's entry is stored, so it must be refused with
        // a toast naming the open device, Phone A.
        OnehopSdkAdapter.getInstance().setSuperNotifyInfos(
                new SuperNotifyInfors("", "Phone A", "com.example.chat", "node-1", "", "", "", -10, 1));

        launch(new Intent(PREFIX + "ASSOCIATE_WINDOW_EXPAND").putExtra("deviceName", "Phone B")
                .putExtra("nodeId", "node-2"));

        assertEquals(app.getString(R.string.super_notify_p2p_conflict_update, "Phone A"),
                ShadowToast.getTextOfLatestToast());
        assertFalse(StateManager.getInstance().isMirroring());
        // The stored info must still be node-1's and not be replaced by the refused request.
        assertEquals("node-1", OnehopSdkAdapter.getInstance().getSuperNotifyInfos().notificationId);
    }
}

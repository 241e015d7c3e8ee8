/*
 * Starts each app service through Robolectric with a hand-built intent and checks what it leaves
 * behind. That includes the foreground notification and its tap intent, StateManager flags,
 * overlay views, and what it sends through a fake OneHop service from CoreFixture. setUp grants
 * the overlay permission the window UI needs to add its views. tearDown resets app state and
 * clears the SDK's current mode, because the services change singleton state that would otherwise
 * reach the next test.
 */
package com.hihonor.associateassistant.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.MainActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.service.FloatWindowService;
import com.hihonor.associateassistant.service.NotificationActionService;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistServiceStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The collaboration, PC and notification services: what each does with the intent it is started with.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CoreFixture.resetApp();
        // Lets FloatWindowService add its connect view over other apps; the collaboration test
        // asserts that such a view exists.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        CoreFixture.resetApp();
        // Clears the mode on the SDK singleton so no test sees one a previous test's service left
        // set.
        SdkEnvironment.getInstance().setCurrentMode(null);
    }

    @Test
    public void collaborationServiceGoesForegroundAndKeepsTheAccountResult() throws Exception {
        // auth_result true is what leads to the matched account asserted below.
        Intent start = new Intent(app, FloatWindowService.class).putExtra("devName", "Phone A")
                .putExtra("auth_result", true);
        // startCommand(0, 1) delivers the start intent with no flags and start id 1, after create,
        // as the system would.
        ServiceController<FloatWindowService> controller =
                Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        // Runs the work the service posted to the main looper, including its window setup, before
        // the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(10001, shadowOf(controller.get()).getLastForegroundNotificationId());
        // The notification opens the phone window again.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.hihonor.associateassistant.ASSOCIATE_WINDOW_EXPAND", tap.getAction());
        assertTrue(StateManager.getInstance().isAccountMatched());
        assertTrue(StateManager.getInstance().isPendingRequest());
        assertEquals(5, StateManager.getInstance().getState());
        // The window UI shows its connect view over other apps.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().isEmpty());
        // Destroying the service clears the pending request it set when it started.
        controller.destroy();
        assertFalse(StateManager.getInstance().isPendingRequest());
    }

    @Test
    public void pcAssistStartBindsOnehopAndTellsThePcItLaunched() {
        // Registered before the service starts, so its bind and the reply it sends reach this
        // fake.
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        Intent start = new Intent(app, PcPadAssistService.class).putExtra("cmd", 0).putExtra("cmdReason", 0)
                .putExtra("remotePairState", 1);

        ServiceController<PcPadAssistService> controller =
                Robolectric.buildService(PcPadAssistService.class, start).create().startCommand(0, 1);
        // The reply goes out as raw bytes rather than as a typed message, so the wait is on
        // getRawData.
        CoreFixture.waitFor(() -> !onehop.getRawData().isEmpty());

        assertTrue(StateManager.getInstance().isInputAllowed());
        assertEquals(10001, shadowOf(controller.get()).getLastForegroundNotificationId());
        // The loader for the ASSIST_BOOTSTRAP business type turns the first raw packet back into
        // the typed response.
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.ASSIST_BOOTSTRAP).get();
        byte[] sent = onehop.getRawData().get(0);
        PcPadAssistServiceStartResponse response =
                (PcPadAssistServiceStartResponse) loader.deserialize(sent, sent.length, 3);
        // The response is compared through its text form, which shows its error code.
        assertEquals("PcPadAssistServiceStartResponse{errorCode=0}", response.toString());
    }

    @Test
    public void mediaSwitchFromTheNotificationAsksThePeerToSwitchAudio() throws Exception {
        OnehopAssistantService onehop = CoreFixture.registerOnehop();
        // Binds the adapter the same way OnehopSdkAdapterTest does, so the switch request has a
        // bound service to go through.
        OnehopSdkAdapter.getInstance().init();
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new com.hihonor.associateassistant.adapter.PhonePadListener());
        ShadowLooper.idleMainLooper();

        // Audio goes to the side it is not on now.
        String target = com.hihonor.associateassistant.manager.event.notification.AaNotificationManager
                .getInstance().isSwitchToPad() ? "PHONE" : "PAD";
        // The target side is read before the service runs, because handling MEDIA_SWITCH acts on
        // the side audio is on now.
        Robolectric.buildService(NotificationActionService.class, new Intent("MEDIA_SWITCH")).create()
                .startCommand(0, 1);

        // Takes the last message, since the bind already sent its own connection messages before
        // the switch.
        OnehopAssistantService.Message message = onehop.getMessages().get(onehop.getMessages().size() - 1);
        assertEquals(171, message.type);
        assertEquals(target, new JSONObject(message.content).getString("mVoiceDeviceType"));
    }

    @Test
    public void collaborationServiceStartedForTheActivityUiSurvivesARotation() {
        // The activity UI is in use: the service makes no float-window managers.
        Utils.secondaryFlag = true;
        // Only create() runs; no start command is delivered, so the rotation hits a service that
        // has just been created.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class,
                new Intent(app, FloatWindowService.class).putExtra("devName", "Phone A")).create().get();
        ShadowLooper.idleMainLooper();

        // Copies the service's configuration and flips only the orientation, choosing the opposite
        // of what Environment holds so the change is always a real one.
        Configuration rotated = new Configuration(service.getResources().getConfiguration());
        rotated.orientation = Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(rotated);

        // Environment follows the new orientation after onConfigurationChanged even though no
        // float-window managers were made.
        assertEquals(rotated.orientation, Environment.getOrientation());
    }
}

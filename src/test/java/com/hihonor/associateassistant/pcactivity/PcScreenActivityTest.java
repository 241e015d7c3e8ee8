package com.hihonor.associateassistant.pcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.associateassistant.manager.event.sharescreen.PadPcShareScreenHandler;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.pcactivity.livedata.PcViewModel;
import com.hihonor.associateassistant.pcactivity.utils.PcScreenProvider;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistPcScreenStateNotify;
import com.hihonor.onehopassistantsdk.transfer.parcel.DefaultParcelerImp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PcScreenActivityTest {
    private ActivityController<PcScreenActivity> controller;
    private OnehopPeer peer;


    private PcScreenActivity start() {
        // Earlier tests may have run on another screen: the app keeps the screen size it saw.
        Environment.refreshScreenSize(android.content.res.Configuration.ORIENTATION_LANDSCAPE);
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
        ShadowLooper.idleMainLooper();

        View surface = activity.findViewById(R.id.surface_view);
        // 1280x800 window: the full width, 16:9 high.
        assertEquals(1280, surface.getLayoutParams().width);
        assertEquals(720, surface.getLayoutParams().height);
    }

    @Test
    public void providerTellsTheBoundsOfTheShownPcScreen() {
        PcScreenActivity activity = start();
        new ViewModelProvider(activity).get(PcViewModel.class).getPhoneInfoLiveData()
                .setValue(new PcInfoLiveData.PcInfo(1920, 1080, 0));
        ShadowLooper.idleMainLooper();
        Robolectric.buildContentProvider(PcScreenProvider.class).create("com.hihonor.associateassistant.pcscreen");

        Bundle bundle = activity.getContentResolver().call(
                Uri.parse("content://com.hihonor.associateassistant.pcscreen"), "getPcScreenViewBounds", null, null);

        Rect bounds = bundle.getParcelable("pcScreenViewBounds");
        assertEquals(new Rect(0, 40, 1280, 760), bounds);
    }

    @Test
    public void pcLockStateCoversAndUncoversTheScreen() throws Exception {
        PcScreenActivity activity = start();
        View lock = activity.findViewById(R.id.lock_screen_view);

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
        Robolectric.buildService(PcPadAssistService.class).create();
        View disconnect = activity.findViewById(R.id.disconnect_pad_with_pc);
        assertEquals(View.GONE, disconnect.getVisibility());
        // Else the service would exit the app.
        assertFalse(Environment.isConnected() || OnehopSdkAdapter.getInstance().isBasicMode());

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
        peer = new OnehopPeer(activity.getApplication());

        activity.findViewById(R.id.side_bar_view).findViewById(R.id.button_home).performClick();

        assertTrue(peer.awaitSidebarCommand(2));
    }

    @Test
    public void floatingSidebarSwitchesModeOnlyInAFloatingWindow() throws Exception {
        PcScreenActivity activity = start();
        peer = new OnehopPeer(activity.getApplication());
        // The PC puts its sidebar on the left: the left side button opens the floating sidebar.
        new ViewModelProvider(activity).get(PcViewModel.class).getPhoneInfoLiveData()
                .setValue(new PcInfoLiveData.PcInfo(1920, 1080, 1));
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.left_side_bar_btn).performClick();
        Dialog sidebar = ShadowDialog.getLatestDialog();
        assertTrue(sidebar.isShowing());

        sidebar.findViewById(R.id.extended_mode_txt).performClick();
        assertEquals(activity.getString(R.string.sidebar_not_support_switch_mode), ShadowToast.getTextOfLatestToast());

        Environment.setFloatWindowShown(true);
        sidebar.findViewById(R.id.extended_mode_txt).performClick();
        assertTrue(peer.awaitSidebarCommand(100));
    }

    @After
    public void restoreContext() {
        controller.destroy();
        // A left-behind assist service would exit the app on a later disconnect event.
        EventBus.getInstance().unregister(PcPadAssistService.class);
        EventBus.getInstance().unregister(PadPcShareScreenHandler.class);
        SdkEnvironment.getInstance().setCurrentMode(null);
        Environment.setFloatWindowShown(false);
        if (peer != null) {
            peer.release();
        }
        Environment.init(RuntimeEnvironment.getApplication());
    }

    private static PcPadAssistPcScreenStateNotify state(int value) {
        DefaultParcelerImp writer = new DefaultParcelerImp();
        writer.putInt2(1, value);
        byte[] bytes = writer.toBytes();
        DefaultParcelerImp reader = new DefaultParcelerImp();
        reader.loadBuffer(bytes, bytes.length, 0);
        return PcPadAssistPcScreenStateNotify.CREATOR.createFromParcel(reader);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

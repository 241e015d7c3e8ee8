/*
 * Runs the phone-to-pad mirror adapter against the DvManager from DvKit. After creating the Onehop
 * instance and starting MSDP, it checks that a connect request goes to the phone and that the data
 * listeners are bound. It then takes the display service from offered-but-refused, through a
 * successful start, to a stop. The main looper's clock is advanced by hand so the retries can be
 * counted, and FlagListener collects the message flags the adapter raises along the way.
 */
package com.hihonor.onehopassistantsdk.msdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.OnehopInstanceCreateParam;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.onehopassistantsdk.onehop.OnehopNotifyListener;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MsdpSinkAdapterTest {
    private final OnehopAdapter onehopAdapter = OnehopAdapter.getInstance();
    /**
     * Message flags in arrival order, filled by FlagListener.
     */
    private final List<Integer> flags = new ArrayList<>();
    private AbstractMsdpAdapter msdpAdapter;
    private DvManager dvManager;

    @After
    public void tearDown() {
        // Destroys the adapter, releases the shared Onehop instance and resets the manager so the
        // next test starts fresh.
        if (msdpAdapter != null) {
            msdpAdapter.destroy();
        }
        onehopAdapter.release();
        if (dvManager != null) {
            dvManager.reset();
        }
    }

    @Test
    public void phonePadAdapterRetriesARefusedStartThenProjectsAndStops() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
            OnehopAssistantService.COMPONENT, new OnehopAssistantService());
        onehopAdapter.setNotifyListener(new FlagListener(flags));
        onehopAdapter.createInstance(application, new OnehopInstanceCreateParam(false, "m", "s"),
            new OnehopConnectListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected() {
                }
            });
        // Registered with empty methods; nothing here checks its calls.
        onehopAdapter.registerShareScreenCallback(new ShareScreenCallback() {
            @Override
            public void onShareStarted() {
            }

            @Override
            public void onShareFailed(String errorReason) {
            }

            @Override
            public void onShareStopped() {
            }
        });
        OnehopDeviceInfo deviceInfo = OnehopDeviceInfo.builder()
            .deviceModel("phone-1").deviceType("pad-local").deviceName("Pad").deviceAddress("peer").build();
        msdpAdapter = onehopAdapter.initMsdp(AssistMode.PHONE_PAD_MIRROR, deviceInfo);
        // Runs only the tasks already due, without moving the clock.
        idle(Duration.ZERO);

        // DvKit connected: the data listeners are bound and the phone is asked to connect.
        dvManager = (DvManager) DvKit.j().k("DvManager");
        // The first recorded connect request names phone-1.
        assertEquals("phone-1", dvManager.getConnectRequests().get(0).b());
        // Accepted even though it is empty, which shows a listener for type 13 is bound.
        assertTrue(dvManager.deliverData(13, new byte[0]));
        // Data type 13 from the phone is its network-poor warning.
        assertTrue(flags.contains(12));

        // The phone connects and offers its display, which is not startable yet.
        DvService display = new DvService("phone-1", 8);
        // The device is reported up before the service notice arrives.
        dvManager.notifyDeviceState("phone-1", 101);
        dvManager.notifyServiceState(display, 203);
        // Giving the adapter a surface makes the first start attempt at once; new
        // SurfaceTexture(0) yields a non-null Surface.
        msdpAdapter.setSurfaceView(new ValidSurfaceView(application, new Surface(new SurfaceTexture(0))));
        // 250 ms covers retries due at 0, 100 and 200 ms but not one at 300.
        idle(Duration.ofMillis(250));
        // Keeps only start events (204) and maps them to their result codes.
        List<Integer> refused = dvManager.getServiceEvents().stream()
            .filter(event -> event.event == 204).map(event -> event.result).collect(Collectors.toList());
        // One try at once from the refresh, then retries at 0, 100 and 200 ms.
        assertEquals(List.of(-1, -1, -1, -1), refused);

        // Once the service is reported as 204, the next retry within 100 ms succeeds.
        dvManager.notifyServiceState(display, 204);
        idle(Duration.ofMillis(100));
        DvManager.ServiceEvent start = dvManager.getServiceEvents().get(dvManager.getServiceEvents().size() - 1);
        assertSame(display, start.service);
        assertEquals(204, start.event);
        assertEquals(0, start.result);
        // Flag 13 is raised after the successful start, alongside the 12 from the earlier warning.
        assertTrue(flags.contains(13));
        // The surface handed to the manager is the very object the view's holder returns.
        assertSame(dvManager.getDeviceInfo().getSurface(), msdpAdapter.surfaceView.getHolder().getSurface());

        msdpAdapter.onSurfaceDestroyed();
        // The stop is recorded synchronously, so the last event is checked without idling.
        DvManager.ServiceEvent stop = dvManager.getServiceEvents().get(dvManager.getServiceEvents().size() - 1);
        assertEquals(202, stop.event);
        assertEquals(0, stop.result);
    }

    /**
     * idle runs what is due now, and idleFor then advances the clock by the duration, running
     * tasks as they come due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Records only onMsgFlag; every other callback is ignored.
     */
    private static final class FlagListener implements OnehopNotifyListener {
        private final List<Integer> flags;

        FlagListener(List<Integer> flags) {
            this.flags = flags;
        }

        @Override
        public void onRefreshView() {
        }

        @Override
        public void onBitmap(int type, Bitmap icon) {
        }

        @Override
        public void onDragData(int dragFlag, String msg, Uri dragFileUri, Bitmap bitmap, ClipData clipData) {
        }

        @Override
        public void onStringMessage(int type, String msg) {
        }

        @Override
        public void onMsgFlag(int msgFlag, String msg) {
            flags.add(msgFlag);
        }

        @Override
        public void onMessage(int type, String msg) {
        }

        @Override
        public void onByteData(String winSessionName, int type, int lenght, byte[] content) {
        }
    }
}

/*
 * Exercises the client side of the Onehop service link against an in-process
 * OnehopAssistantService. Setup maps the assistant action and package to that service, installs a
 * RecordingListener and creates the instance, so every test starts bound with "connected" already
 * in events. The tests either send through the client proxy and read what the service captured, or
 * have the service deliver raw data and messages and check what reaches the listener or comes
 * back. Teardown clears the session name and releases the shared adapter.
 */
package com.hihonor.onehopassistantsdk.onehop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.hihonor.onehopassistantsdk.model.OnehopInstanceCreateParam;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcSidebarCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnehopServiceJobsTest {
    private final OnehopAdapter adapter = OnehopAdapter.getInstance();
    private final OnehopAssistantService service = new OnehopAssistantService();
    private final List<String> events = new ArrayList<>();
    private Application application;

    @Before
    public void bindService() {
        application = RuntimeEnvironment.getApplication();
        // A bind with the assistant action and package resolves to this service instance.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(OnehopAssistantService.ACTION_ASSISTANT).setPackage(OnehopAssistantService.PACKAGE_NAME),
            OnehopAssistantService.COMPONENT, service);
        adapter.setNotifyListener(new RecordingListener(events));
        // The two ids reappear in the bind intent as model_id and sub_model_id.
        adapter.createInstance(application, new OnehopInstanceCreateParam(false, "model-7", "sub-3"),
            new OnehopConnectListener() {
                @Override
                public void onConnected() {
                    events.add("connected");
                }

                @Override
                public void onDisconnected() {
                    events.add("disconnected");
                }
            });
        // Idling lets the connection callback run, so "connected" is recorded before any test body
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void release() {
        // Clears the session name that one test sets, so it cannot change the framing in later
        // tests.
        SdkEnvironment.getInstance().setConnectionInfo(null);
        adapter.release();
    }

    @Test
    public void bindsTheOnehopServiceAndHearsConnected() {
        // The recorded intent is the one used to bind.
        Intent bind = shadowOf(application).getNextStartedService();
        assertEquals(OnehopAssistantService.ACTION_ASSISTANT, bind.getAction());
        assertEquals("model-7", bind.getStringExtra("model_id"));
        assertEquals("sub-3", bind.getStringExtra("sub_model_id"));
        assertEquals(Arrays.asList("connected"), events);
        // Once connected, the service holds the client's callback and the proxy is present.
        assertTrue(service.hasCallback());
        assertTrue(adapter.getClientProxy().isPresent());
    }

    @Test
    public void jsonMessageReachesTheService() throws Exception {
        // Arrives as a type 55 message whose JSON "ip" field holds the address.
        adapter.getClientProxy().get().sendIpAddress("pad-address");

        OnehopAssistantService.Message message = service.getMessages().get(0);
        assertEquals(55, message.type);
        assertEquals("pad-address", new JSONObject(message.content).getString("ip"));
    }

    @Test
    public void tlvParcelReachesTheServiceFramedWithAndWithoutSessionName() {
        PcSidebarCommand command = new PcSidebarCommand();
        command.setState(5);
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.SIDEBAR_COMMAND).get();
        // The expected body, serialized by the same loader the client uses.
        byte[] body = loader.serialize(command);

        adapter.getClientProxy().get().sendSidebarCommand(command);
        SdkEnvironment.getInstance().setConnectionInfo("win-1");
        // The second send carries session name win-1, so it is framed with the name and filed
        // under that session.
        adapter.getClientProxy().get().sendSidebarCommand(command);

        // No session: business id, then the 2-byte sequence (the model type) and the TLVs.
        byte[] plain = service.getRawData().get(0);
        assertArrayEquals(BusinessType.SIDEBAR_COMMAND.getBusinessId(), Arrays.copyOf(plain, 3));
        // The first two body bytes, read big-endian, equal the command's type.
        assertEquals(command.getType(), ((plain[3] & 0xFF) << 8) | (plain[4] & 0xFF));
        assertArrayEquals(body, Arrays.copyOfRange(plain, 3, plain.length));
        // Session: business id, name length, name, then the same body, sent to that session.
        byte[] named = service.getRawData("win-1").get(0);
        assertArrayEquals(BusinessType.SIDEBAR_COMMAND.getBusinessId(), Arrays.copyOf(named, 3));
        // "win-1" is 5 UTF-8 bytes, so the length byte is 5, the name fills offsets 4 to 8, and
        // the body starts at 3 + 1 + 5 = 9.
        assertEquals(5, named[3]);
        assertEquals("win-1", new String(named, 4, 5, StandardCharsets.UTF_8));
        assertArrayEquals(body, Arrays.copyOfRange(named, 9, named.length));
    }

    @Test
    public void peerResolutionRequestIsDecodedRoutedAndAnswered() {
        ParcelCreatorLoader loader =
            ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.SCREEN_RESOLUTION_EXCHANGE).get();
        // addHeader frames the serialized request the way a peer would send it.
        service.deliverRawData(loader.addHeader(loader.serialize(new PcShareScreenResolutionRequest())));

        byte[] reply = service.getRawData().get(0);
        PcShareScreenResolutionResponse response =
            (PcShareScreenResolutionResponse) loader.deserialize(reply, reply.length, 3);
        Rect bounds = application.getSystemService(WindowManager.class).getCurrentWindowMetrics().getBounds();
        // Width and height must equal the current window bounds, while sidebar 1 and scale 100 are
        // fixed expected values.
        assertEquals(bounds.width(), response.getWidth());
        assertEquals(bounds.height(), response.getHeight());
        assertEquals(1, response.getSidebar());
        assertEquals(100, response.getScale());
    }

    @Test
    public void peerCommonMessagesReachTheListener() {
        // Type 2 arrives through onStringMessage and type 118 through onMessage, recorded in order
        // after "connected".
        service.deliverMessage(2, "connecting");
        service.deliverMessage(118, "{}");
        // The listener records the declared length 11, not the one-byte content size.
        service.deliverByteData("win-2", 400, 11, new byte[] {1});

        assertEquals(Arrays.asList("connected", "string 2 connecting", "message 118 {}", "bytes win-2 400 11"),
            events);
    }

    /**
     * Turns each callback into a short string so that the order and arguments of the calls compare
     * as one list.
     */
    private static final class RecordingListener implements OnehopNotifyListener {
        private final List<String> events;

        RecordingListener(List<String> events) {
            this.events = events;
        }

        @Override
        public void onRefreshView() {
            events.add("refresh");
        }

        @Override
        public void onBitmap(int type, Bitmap icon) {
            events.add("bitmap " + type);
        }

        @Override
        public void onDragData(int dragFlag, String msg, Uri dragFileUri, Bitmap bitmap, ClipData clipData) {
            events.add("drag " + dragFlag);
        }

        @Override
        public void onStringMessage(int type, String msg) {
            events.add("string " + type + " " + msg);
        }

        @Override
        public void onMsgFlag(int msgFlag, String msg) {
            events.add("flag " + msgFlag);
        }

        @Override
        public void onMessage(int type, String msg) {
            events.add("message " + type + " " + msg);
        }

        @Override
        public void onByteData(String winSessionName, int type, int lenght, byte[] content) {
            events.add("bytes " + winSessionName + " " + type + " " + lenght);
        }
    }
}

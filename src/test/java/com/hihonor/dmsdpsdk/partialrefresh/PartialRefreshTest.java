/*
 * Drives a pad-side mirror session from start to finish under Robolectric with native graphics. It
 * binds the assistant service, creates the Onehop instance, starts MSDP in PC-pad mirror mode with
 * partial refresh switched on, and wires a PartialRefreshDrawView in as the refresh target. The
 * DvManager fetched from DvKit is used to inject device and service state and to hand in encoded
 * frames. The view is then drawn into a bitmap and its pixels are checked. frame builds the byte
 * layout the decoder reads, and waitFor polls asynchronous results while pumping the main looper.
 */
package com.hihonor.dmsdpsdk.partialrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;

import com.hihonor.associateassistant.views.partialrefreash.PartialRefreshDrawView;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.OnehopInstanceCreateParam;
import com.hihonor.onehopassistantsdk.msdp.AbstractMsdpAdapter;
import com.hihonor.onehopassistantsdk.msdp.ValidSurfaceView;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartialRefreshTest {
    /**
     * Shared instance from getInstance, so tearDown must release it for the next test to start
     * without this session.
     */
    private final OnehopAdapter onehopAdapter = OnehopAdapter.getInstance();
    /**
     * Set by initMsdp and set back to null once the test destroys it itself, so tearDown destroys
     * it at most once.
     */
    private AbstractMsdpAdapter msdpAdapter;
    private DvManager dvManager;

    @After
    public void tearDown() {
        // Destroys the adapter before releasing the Onehop instance and resetting the manager,
        // then puts the partial-refresh flag back to false to undo the test's setting.
        if (msdpAdapter != null) {
            msdpAdapter.destroy();
        }
        onehopAdapter.release();
        if (dvManager != null) {
            dvManager.reset();
        }
        SdkEnvironment.getInstance().setPartialRefreshSupported(false);
    }

    @Test
    public void pcFrameRectIsDrawnIntoThePartialViewUntilTheServiceStops() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Makes bindService to the assistant component connect to this in-process service
        // instance.
        shadowOf(application).setComponentNameAndServiceForBindService(
            OnehopAssistantService.COMPONENT, new OnehopAssistantService());
        SdkEnvironment.getInstance().setPartialRefreshSupported(true);
        // No listener: the app's notifications are dropped.
        onehopAdapter.setNotifyListener(null);
        onehopAdapter.createInstance(application, new OnehopInstanceCreateParam(false, "m", "s"),
            new OnehopConnectListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected() {
                }
            });
        // The model "pc-1" is the device id that the later device and service notifications use.
        msdpAdapter = onehopAdapter.initMsdp(AssistMode.PC_PAD_MIRROR, OnehopDeviceInfo.builder()
            .deviceModel("pc-1").deviceType("pad-local").deviceName("Pad").deviceAddress("peer").build());
        // Drains the main looper so that anything posted while creating the instance and starting
        // MSDP has run before the manager is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        dvManager = (DvManager) DvKit.j().k("DvManager");
        dvManager.notifyDeviceState("pc-1", 101);
        // As PcScreenView sizes the refresh layer on a pad: a 100x100 PC screen in a 100x100 window.
        PartialRefreshDrawView view = new PartialRefreshDrawView(application, null);
        view.setWindowWidth(100);
        view.setWindowHeight(100);
        view.setVideoWidth(100);
        view.setVideoHeight(100);
        view.initRenderer();
        // ImageReader supplies a real RGBA_8888 Surface of the same 100x100 size that holds at
        // most one image, and ValidSurfaceView hands it out through its holder.
        msdpAdapter.setSurfaceViewRefresh(new ValidSurfaceView(application,
                ImageReader.newInstance(100, 100, PixelFormat.RGBA_8888, 1).getSurface()), view);

        // The PC offers its partial-refresh service; the adapter starts it.
        dvManager.notifyServiceState(new DvService("pc-1", 65536), 204);
        // A 10x10 red block covering (10,10) to (20,20), so pixel (15,15) lies inside it and (5,5)
        // lies outside.
        byte[] frame = frame(new Rect(10, 10, 20, 20), Color.RED);
        // deliverData reports whether the frame was taken, so it is polled until something accepts
        // data type 37 after the service start.
        waitFor(() -> dvManager.deliverData(37, frame));
        // The newest recorded service event is the start (204) that answered the offer.
        assertEquals(204, dvManager.getServiceEvents().get(dvManager.getServiceEvents().size() - 1).event);

        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Redraws the view into the same bitmap each round until the rect appears; the test asks
        // for red over 200 rather than exactly 255 to leave room for JPEG and scaling error.
        waitFor(() -> {
            view.draw(new Canvas(shown));
            return Color.red(shown.getPixel(15, 15)) > 200;
        });
        // Low green shows the pixel is red and not white, and alpha 0 at (5,5) shows only the
        // rect's area was painted.
        assertTrue(Color.green(shown.getPixel(15, 15)) < 60);
        assertEquals(0, Color.alpha(shown.getPixel(5, 5)));

        // Stopping the service (205) releases the frame listener.
        msdpAdapter.destroy();
        msdpAdapter = null;
        // With the listener released, the same frame is refused.
        assertFalse(dvManager.deliverData(37, frame));
    }

    /** One frame: a 34-byte header (see RefreshFrameDecoder) and one JPEG rect of the colour. */
    public static byte[] frame(Rect rect, int color) {
        // The bitmap has the rect's size, for example 10x10 for Rect(10,10,20,20).
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // The 12 is the rect record written before the image: four shorts (8 bytes) plus the JPEG
        // length int (4).
        int payload = 12 + jpeg.size();
        // The header is two bytes, two ints, two longs and two ints, which add up to
        // 1+1+4+4+8+8+4+4 = 34; its last int is the payload length.
        ByteBuffer buffer = ByteBuffer.allocate(34 + payload);
        buffer.put((byte) 1).put((byte) 0).putInt(100).putInt(100).putLong(0L).putLong(0L).putInt(1).putInt(payload);
        // ByteBuffer writes big-endian, and each coordinate is narrowed to short, so values above
        // 32767 would wrap.
        buffer.putShort((short) rect.left).putShort((short) rect.top).putShort((short) rect.right)
            .putShort((short) rect.bottom).putInt(jpeg.size()).put(jpeg.toByteArray());
        // allocate sized the buffer exactly, so the returned backing array ends with the last JPEG
        // byte.
        return buffer.array();
    }

    /**
     * Checks once before waiting, then runs up to 100 rounds of draining the main looper and
     * sleeping 20 ms, about two seconds in all; a condition that is never met fails the test
     * through assertTrue.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 100 && !met; i++) {
            // Idling runs queued main-thread work, and the sleep gives background threads time to
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }
}

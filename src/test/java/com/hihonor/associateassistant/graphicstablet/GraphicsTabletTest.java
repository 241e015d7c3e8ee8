/*
 * Opens PcGraphicsTabletActivity the way the device does, by its action resolved through the
 * package manager, with a OnehopPeer standing in for the PC and the app's share-screen handler
 * registered. PC resolution messages are serialized, given their header and delivered as raw data.
 * The tests then wait for the draw board's bounds, the stylus view and the sidebar row to follow.
 * Pen touches and sidebar button clicks are checked as the byte reports the last
 * HnDrawBoardManager receives. The class runs at mdpi so dp and pixels are equal, and closeBoard
 * tears down the activity, the handler and the peer after each test.
 */
package com.hihonor.associateassistant.graphicstablet;

import static com.hihonor.associateassistant.core.CoreFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.android.usb.HnDrawBoardManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.PcGraphicsTabletActivity;
import com.hihonor.associateassistant.manager.event.sharescreen.PadPcShareScreenHandler;
import com.hihonor.associateassistant.pcactivity.OnehopPeer;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionCommand;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionResponse;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GraphicsTabletTest {
    /**
     * Set by every test; closeBoard destroys it afterwards.
     */
    private ActivityController<PcGraphicsTabletActivity> controller;
    /**
     * Created in pcSessionAndBoardIntent and released in closeBoard; fromThePc delivers through
     * its service.
     */
    private OnehopPeer peer;

    /** A PC session is up; returns the intent the device opens the board by, the app's action as ProgramStart sends it. */
    private Intent pcSessionAndBoardIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // The app keeps the screen's portrait size, as at its start; an earlier test may have left another.
        Environment.refreshScreenSize(Configuration.ORIENTATION_PORTRAIT);
        Intent intent = new Intent("com.hihonor.associateassistant.GRAPHICS_TABLET").setPackage(app.getPackageName());
        // Resolving by action shows the manifest's intent filter reaches this activity; setting
        // the class name then makes the intent explicit.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Registered so PC resolution data delivered through the peer is handled; closeBoard
        // unregisters it.
        EventBus.getInstance().register(new PadPcShareScreenHandler());
        peer = new OnehopPeer(app);
        return intent;
    }

    @Test
    public void boardSendsStrokesKeysAndBoundsToTheUsbDrawBoardAndShutsDown() {
        Intent intent = pcSessionAndBoardIntent();
        // The PC tells its screen, its sidebar on the right, before the board opens.
        PcShareScreenResolutionResponse screen = new PcShareScreenResolutionResponse();
        screen.setWidth(2560);
        screen.setHeight(1600);
        screen.setSidebar(2);
        fromThePc(screen);
        // The activity is set up after the screen message, so the sidebar on the right is known
        // from the start.
        controller = Robolectric.buildActivity(PcGraphicsTabletActivity.class, intent).setup();
        PcGraphicsTabletActivity activity = controller.get();
        HnDrawBoardManager board = HnDrawBoardManager.getLast();
        View stylus = activity.findViewById(R.id.stylus_view);
        // Board width 1224 = 1280 - 56: the right-hand sidebar takes 56 px of the 1280 px screen,
        // leaving the full 800 px height.
        waitFor(() -> new Rect(0, 0, 1224, 800).equals(board.getBoardBounds()));
        assertEquals(new Rect(0, 0, 1224, 800), board.getBoardBounds());

        // The PC moves its sidebar to the left: the board is laid out beside it.
        sidebarFromThePc(1);
        // Same 1224 px width, now starting at x = 56 with the sidebar on the left; the stylus view
        // keeps that width.
        waitFor(() -> new Rect(56, 0, 1280, 800).equals(board.getBoardBounds()));
        assertEquals(new Rect(56, 0, 1280, 800), board.getBoardBounds());
        assertEquals(1224, stylus.getWidth());

        // A pen pressed at half pressure in the middle of the board, then lifted: (5000, 5000).
        int sent = board.getMotionEvents().size();
        stylus.dispatchTouchEvent(pen(MotionEvent.ACTION_DOWN, stylus, 0.5f));
        stylus.dispatchTouchEvent(pen(MotionEvent.ACTION_UP, stylus, 0f));
        // One report per dispatched touch event; the values are compared byte for byte.
        waitFor(() -> board.getMotionEvents().size() == sent + 2);
        assertArrayEquals(new byte[] {-63, -120, 19, -120, 19, 0, 8, 0, 0}, board.getMotionEvents().get(sent));
        assertArrayEquals(new byte[] {-64, -120, 19, -120, 19, 0, 0, 0, 0}, board.getMotionEvents().get(sent + 1));

        int keys = board.getShortcutKeys().size();
        activity.findViewById(R.id.button_undo).performClick();
        // A single click yields two shortcut reports, the second eight zero bytes.
        waitFor(() -> board.getShortcutKeys().size() == keys + 2);
        assertArrayEquals(new byte[] {1, 0, 29, 0, 0, 0, 0, 0}, board.getShortcutKeys().get(keys));
        assertArrayEquals(new byte[8], board.getShortcutKeys().get(keys + 1));

        // Shut down closes the board and ends the app's process.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so only exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, so the test keeps
                // running and can read which status was used.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            View shutDown = activity.findViewById(R.id.button_shut_down);
            // The message "exit 0" shows the click called System.exit with status 0.
            assertEquals("exit 0", assertThrows(SecurityException.class, shutDown::performClick).getMessage());
        } finally {
            // Runs even when the assertion fails, so the exit-blocking manager never reaches later
            // tests.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void sidebarAtTheBottomTakesOnlyItsRowOffTheBoardAndSitsBelowIt() {
        controller = Robolectric.buildActivity(PcGraphicsTabletActivity.class, pcSessionAndBoardIntent()).setup();
        HnDrawBoardManager board = HnDrawBoardManager.getLast();

        // The PC puts its sidebar at the bottom.
        sidebarFromThePc(4);
        View row = controller.get().findViewById(R.id.side_bar_view);
        int[] at = new int[2];
        // A bottom sidebar takes 56 px of the 1280 px height, leaving 1224 for the board; the wait
        // also needs the row laid out (height above 0).
        waitFor(() -> new Rect(0, 0, 800, 1224).equals(board.getBoardBounds()) && row.getHeight() > 0);
        assertEquals(new Rect(0, 0, 800, 1224), board.getBoardBounds());
        row.getLocationOnScreen(at);
        // The row spans y 1224 to 1280, directly below the board.
        assertEquals("1224-1280", at[1] + "-" + (at[1] + row.getHeight()));
        assertTrue(row.isShown());
    }

    @Test
    public void penInTheMiddleOfABoardCentredInALargerScreenReachesTheDrawBoardAsTheMiddle() {
        Intent intent = pcSessionAndBoardIntent();
        // The screen grows after the app read its size (1280x800): the board keeps that size, centred.
        RuntimeEnvironment.setQualifiers("w1440dp-h900dp-land-mdpi");
        controller = Robolectric.buildActivity(PcGraphicsTabletActivity.class, intent).setup();
        HnDrawBoardManager board = HnDrawBoardManager.getLast();
        // Sidebar 0 leaves the whole 1280x800 to the board.
        sidebarFromThePc(0);
        // Centred: (1440 - 1280) / 2 = 80 and (900 - 800) / 2 = 50 give left and top; right and
        // bottom are 80 + 1280 = 1360 and 50 + 800 = 850.
        waitFor(() -> new Rect(80, 50, 1360, 850).equals(board.getBoardBounds()));
        assertEquals(new Rect(80, 50, 1360, 850), board.getBoardBounds());

        View stylus = controller.get().findViewById(R.id.stylus_view);
        int sent = board.getMotionEvents().size();
        stylus.dispatchTouchEvent(pen(MotionEvent.ACTION_DOWN, stylus, 0.5f));
        waitFor(() -> board.getMotionEvents().size() == sent + 1);
        // Same bytes as the uncentred pen test, so the 80, 50 offset does not show in the report.
        assertArrayEquals(new byte[] {-63, -120, 19, -120, 19, 0, 8, 0, 0}, board.getMotionEvents().get(sent));
    }

    @After
    public void closeBoard() {
        // Destroys the activity, unregisters the handler and releases the peer, so the next test
        // registers fresh ones.
        controller.destroy();
        EventBus.getInstance().unregister(PadPcShareScreenHandler.class);
        peer.release();
    }

    /** The PC's resolution command for its 1920x1080 screen with the sidebar at {@code sidebar}. */
    private void sidebarFromThePc(int sidebar) {
        PcShareScreenResolutionCommand command = new PcShareScreenResolutionCommand();
        command.setWidth(1920);
        command.setHeight(1080);
        command.setSidebar(sidebar);
        fromThePc(command);
    }

    private void fromThePc(Parcelable data) {
        ParcelCreatorLoader loader =
                ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.SCREEN_RESOLUTION_EXCHANGE).get();
        // Serialized with the SCREEN_RESOLUTION_EXCHANGE loader and given its header, so it
        // arrives as the raw bytes the PC would send.
        peer.service.deliverRawData(loader.addHeader(loader.serialize(data)));
    }

    private static MotionEvent pen(int action, View board, float pressure) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        // Stylus tool type together with the stylus source below make this a pen event rather than
        // a finger touch.
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // The centre of the view in its own coordinates, so the view must already be laid out.
        coords.x = board.getWidth() / 2f;
        coords.y = board.getHeight() / 2f;
        coords.pressure = pressure;
        long now = SystemClock.uptimeMillis();
        // One pointer; zero meta and button state, precision 1, device 0, no edge flags, stylus
        // source and no flags.
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }
}

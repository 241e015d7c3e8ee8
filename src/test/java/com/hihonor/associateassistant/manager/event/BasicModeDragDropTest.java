/*
 * Drives a pad-to-PC drag in basic mode from start to drop. The system's multi-display drag hooks
 * report a drag start with a clip and a shadow bitmap, the PC's requests are posted on the
 * EventBus, and the test checks that the dragged clip reaches the test's OneHop service and that
 * no drag is left active. Peer supplies that service, and tearDown releases the drag manager and
 * the SDK adapter so no state carries into other tests.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.DragEvent;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.view.DragEventEx;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeDragDropManager;
import com.hihonor.eventbus.EventBus;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BasicModeDragDropTest {
    @After
    public void tearDown() {
        // The drag manager and the adapter are singletons, so both are torn down after every test,
        // passed or failed.
        BasicModeDragDropManager.getInstance().destroy();
        Peer.end(null);
    }

    @Test
    public void padFileDraggedToThePcIsSentWhenThePcDropsIt() throws Exception {
        OnehopAssistantService service = Peer.connect();
        BasicModeDragDropManager.getInstance().init();

        // The system starts a drag of a file on the pad while the mouse is shared.
        ClipData clip = ClipData.newRawUri("file", Uri.parse("content://files/1"));
        // The start goes through the multi-display notifier so the window side holds an active
        // drag, which the last assertion expects to be cleared after the drop.
        WindowManagerEx.notifyDragAndDropForMultiDisplay(10, 10, 0,
                DragEventEx.obtain(DragEvent.ACTION_DRAG_STARTED, 10, 10, null, clip.getDescription(), null, true));
        WindowManagerEx.getHwMultiDisplayBasicModeDragListener().onDragStart(clip,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The PC asks for the drag and gets its picture (the PC speaks the old protocol), then
        // drops it (1: transfer).
        EventBus.getInstance().post(1021, null);
        // The drag start sends data too: wait until the request has taken the drag's clip.
        assertTrue(Bus.await(() -> !service.getRawData().isEmpty() && ReflectionHelpers.getField(
                BasicModeDragDropManager.getInstance(), "clipData") != null));
        // Posted only after the manager's private clipData field is set, read by reflection; a
        // drop posted earlier could find no clip to send.
        EventBus.getInstance().post(1020, 1);

        // Sent clips can be null, so each is checked before its first item's URI is compared with
        // the dragged one.
        assertTrue(Bus.await(() -> service.getClips().stream().anyMatch(
                sent -> sent != null && Uri.parse("content://files/1").equals(sent.getItemAt(0).getUri()))));
        assertFalse(WindowManagerEx.isDragDropActive());
    }
}

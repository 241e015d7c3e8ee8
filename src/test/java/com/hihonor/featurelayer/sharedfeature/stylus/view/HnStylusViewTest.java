/*
 * Checks that a one-finger stroke on HnStylusView is drawn as a path and reported through
 * IHnPenViewListener. A listener records named callbacks into events and invalidated rects into
 * refreshed. The test lays the view out at 400x300 inside an activity and feeds it down, move and
 * up events. It then checks the note state flags, the reported dirty area and the pixels drawn
 * into a bitmap.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HnStylusViewTest {
    private final List<String> events = new ArrayList<>();

    private final List<RectF> refreshed = new ArrayList<>();

    /**
     * Each callback appends a token so the calls can be compared as one list; only the rect form
     * of onRefreshWindow writes to refreshed.
     */
    private final IHnPenViewListener listener = new IHnPenViewListener() {
        @Override
        public void onEngineInit() {
            events.add("engineInit");
        }

        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onOperationDone(int state) {
            events.add("done " + state);
        }

        @Override
        public void onRefreshWindow() {
            events.add("refresh");
        }

        @Override
        public void onRefreshWindow(RectF invalidateRect) {
            // Copied so that later changes to the passed RectF cannot alter what was recorded.
            refreshed.add(new RectF(invalidateRect));
        }

        @Override
        public void onStepChanged(int direction) {
            events.add("step " + direction);
        }
    };

    private static MotionEvent event(long downTime, int action, float x, float y) {
        // All events of one stroke share downTime so they form a single gesture; meta state is 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void touchStrokeIsDrawnAsAPathAndReportedToThePenViewListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HnStylusView view = new HnStylusView(activity);
        view.setPenViewListener(listener);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 300));
        // Raw 400 and 300 used as measure specs have mode bits 0, which is UNSPECIFIED with those
        // sizes; layout then fixes the bounds.
        view.measure(400, 300);
        view.layout(0, 0, 400, 300);
        view.setPenColor(Color.RED);
        view.setPenWidth(6f);
        long down = SystemClock.uptimeMillis();

        assertTrue(view.isNoteEmpty());
        assertTrue(view.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 50, 100)));
        view.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 150, 100));
        view.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 250, 100));
        view.onTouchEvent(event(down, MotionEvent.ACTION_UP, 300, 100));

        // The stroke produces no load, done, refresh or step callbacks; only the engine-init entry
        // is present.
        assertEquals(List.of("engineInit"), events);
        RectF last = refreshed.get(refreshed.size() - 1);
        // The last invalidated rect covers both ends of the stroke, (50,100) and (300,100).
        assertTrue(last.contains(50, 100) && last.contains(300, 100));
        assertFalse(view.isNoteEmpty());
        assertTrue(view.isNoteChanged());
        assertTrue(view.canUndo());
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // (200,100) lies on the horizontal stroke and is fully red; (200,150) is 50 px off the
        // stroke, far beyond its 6 px width, so it stays transparent 0.
        assertEquals(Color.RED, bitmap.getPixel(200, 100));
        assertEquals(0, bitmap.getPixel(200, 150));
    }
}

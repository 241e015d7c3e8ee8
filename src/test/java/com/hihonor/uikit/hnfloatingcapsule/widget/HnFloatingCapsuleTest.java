/*
 * Drives a floating capsule end to end under Robolectric. setUp builds a clickable content view,
 * hands it to an ONLY_WHOLE capsule, and records every listener callback and click in events in
 * the order they arrive. Each test shows the capsule, then leaves it alone, taps it, or drags it
 * onto the delete bin. It then checks the windows held by Robolectric's shadow window manager and
 * the event list. Timed steps run by idling the main looper, and touches are built either in
 * window coordinates or from screen points through screenEvent.
 */
package com.hihonor.uikit.hnfloatingcapsule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.hihonor.uikit.hnfloatingcapsule.view.CapsuleDeleteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HnFloatingCapsuleTest {
    /**
     * Each callback and the click append one entry, so a test checks both which of them happened
     * and in what order. JUnit makes a new instance for each test, so the list starts empty every
     * time.
     */
    private final List<String> events = new ArrayList<>();

    private Context context;

    private WindowManager windowManager;

    private HnFloatingCapsule capsule;

    private View content;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        FrameLayout root = new FrameLayout(context);
        root.setTag("canBeAddInFloatingCapsule");
        TextView text = new TextView(context);
        text.setText("Casting");
        // At 200 x 80, the content contains the tap point 50, 40 used below.
        root.addView(text, new FrameLayout.LayoutParams(200, 80));
        root.setOnClickListener(v -> events.add("click"));
        content = root;
        capsule = new HnFloatingCapsule(context, HnFloatingCapsule.CapsuleType.ONLY_WHOLE);
        capsule.setContentView(content, 24);
        capsule.setCapsuleListener(new HnFloatingCapsule.OnCapsuleListener() {
            @Override
            public void onStateChanged(int state) {
                events.add("state " + state);
            }

            @Override
            public void onCapsuleDeleted() {
                events.add("deleted");
            }

            @Override
            public void onCapsuleShown() {
                events.add("shown");
            }
        });
    }

    private List<View> windows() {
        // The views currently added through the window manager, read from Robolectric's shadow.
        // The tests expect the delete view first in this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs everything due in that span,
        // so posted and delayed work has finished before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MotionEvent event(long downTime, int action, float x, float y) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * A touch at a point of the screen, as the capsule window receives it: raw coordinates on the
     * screen, local ones in the window.
     */
    private static MotionEvent screenEvent(View window, long downTime, int action, float x, float y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        MotionEvent event = event(downTime, action, x, y);
        // Only the local coordinates move. For example, a window at x 30, y 500 and a screen point
        // 80, 540 give a local point of 50, 40.
        event.offsetLocation(-params.x, -params.y);
        return event;
    }

    /**
     * Shows the capsule and idles 1 s so that anything show posts to the main looper has run. It
     * returns the window view that holds the content.
     */
    private ViewGroup showCapsule() {
        capsule.show();
        idle(1000);
        return capsule.getParentView();
    }

    @Test
    public void showAddsCapsuleWindowWithItsContentAndTellsTheListener() {
        ViewGroup window = showCapsule();

        List<View> views = windows();
        assertTrue(views.contains(window));
        // The delete view is added before the capsule window, so it comes first.
        assertTrue(views.get(0) instanceof CapsuleDeleteView);
        assertSame(content, window.getChildAt(0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(0f, content.getX(), 0.01f);
        // Showing reports only onCapsuleShown, with no state change.
        assertEquals(List.of("shown"), events);
    }

    @Test
    public void tapOnCapsuleReachesTheContentsClickListener() {
        ViewGroup window = showCapsule();
        long down = SystemClock.uptimeMillis();

        // These coordinates go in as local ones, since a tap only has to land inside the content.
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 50, 40));
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 50, 40));
        // A view posts its click from the up event, so the looper has to run before the list is
        // checked.
        idle(100);

        assertEquals(List.of("shown", "click"), events);
        // A tap leaves the capsule window in place.
        assertTrue(windows().contains(window));
    }

    @Test
    public void dragOntoTheBinRemovesTheCapsuleAndTellsTheListener() throws Exception {
        ViewGroup window = showCapsule();
        View deleteView = windows().get(0);
        // The screen and bin sizes come from the resources, so the drop point lands on the bin
        // whatever the configuration.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int binSize = context.getResources().getDimensionPixelSize(
                com.hihonor.uikit.hnfloatingwindow.R.dimen.fast_delete_width);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The drag starts at 50, 40 inside the window, expressed as a screen point.
        float startX = params.x + 50;
        float startY = params.y + 40;
        long down = SystemClock.uptimeMillis();

        window.dispatchTouchEvent(screenEvent(window, down, MotionEvent.ACTION_DOWN, startX, startY));
        // The capsule turns into a ball once a drag has lasted 200 ms.
        Thread.sleep(250);
        // Two moves of 100 px down and to the left each, made after that 200 ms, make a drag that
        // should bring up the delete view. The following idle lets it show.
        window.dispatchTouchEvent(screenEvent(window, down, MotionEvent.ACTION_MOVE, startX - 100, startY + 100));
        window.dispatchTouchEvent(screenEvent(window, down, MotionEvent.ACTION_MOVE, startX - 200, startY + 200));
        idle(1000);
        assertEquals(View.VISIBLE, deleteView.getVisibility());
        // The bin point is at the horizontal centre, binSize above the bottom edge. On a 1080 x
        // 2340 screen with a 100 px bin, that is 540, 2240, inside the area that starts at y 2040.
        window.dispatchTouchEvent(screenEvent(window, down, MotionEvent.ACTION_MOVE, width / 2f, height - binSize));
        window.dispatchTouchEvent(screenEvent(window, down, MotionEvent.ACTION_UP, width / 2f, height - binSize));
        idle(2000);

        // Deleting reports onCapsuleDeleted, again with no state change, and removes both windows,
        // the delete view included.
        assertEquals(List.of("shown", "deleted"), events);
        assertTrue(windows().isEmpty());
    }
}

/*
 * Tests the mirroring of phone notifications on the pad: a post message creates a local
 * notification under the phone's id, a remove message deletes it, a tap sends a click message back
 * to the phone and removes it, and app notifications gain a summary once two are shown.
 * Notifications are read back by id through the NotificationManager shadow.
 */
package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.notification.NotificationEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.pcassistant.OnehopAssistantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationEventsTest {
    /**
     * A post in the phone's format: type 2 posts, and its id 7 is the id the tests read the local
     * notification back under.
     */
    private static final String POST = "{\"type\":2,\"id\":7,\"key\":\"k7\",\"packageName\":\"com.android.mms\","
            + "\"appName\":\"Messages\",\"title\":\"Ann\",\"content\":\"hi\",\"postTime\":1}";

    @After
    public void tearDown() {
        Peer.end(null);
    }

    @Test
    public void phoneNotificationIsMirroredAndRemoved() {
        Context context = Environment.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bus.start();
        // Set here so the result does not depend on what an earlier test left in the StateManager
        // singleton.
        StateManager.getInstance().setFloatingVisible(false);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        // The remote listener is started before any post, so the posts below are handled.
        Bus.send(new AaEvent(NotificationEventHandler.TriggerEventType.INIT_REMOTE_NOTIFICATION_LISTENER));

        Bus.send(new AaEvent(NotificationEventHandler.TriggerEventType.RECEIVE_NOTIFICATION_FROM_SOURCE, POST));
        assertEquals("Ann", shadowOf(shadowOf(manager).getNotification(7)).getContentTitle());

        // A type 1 message with only the id is enough to remove it; no key or package is sent.
        Bus.send(new AaEvent(NotificationEventHandler.TriggerEventType.RECEIVE_NOTIFICATION_FROM_SOURCE,
                "{\"type\":1,\"id\":7}"));
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void tappedNotificationOpensOnThePhoneAndGoesAway() throws Exception {
        OnehopAssistantService phone = Peer.connect();
        Context context = Environment.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bus.start();
        StateManager.getInstance().setFloatingVisible(false);
        EventBusManager.getInstance().getEventBusUtil().sendToEventBusHandler(10005, 1);
        Bus.send(new AaEvent(NotificationEventHandler.TriggerEventType.INIT_REMOTE_NOTIFICATION_LISTENER));
        Bus.send(new AaEvent(NotificationEventHandler.TriggerEventType.RECEIVE_NOTIFICATION_FROM_SOURCE, POST));

        // Sending the content intent acts as the user's tap; its effect runs on the main looper,
        // drained next.
        shadowOf(manager).getNotification(7).contentIntent.send();
        ShadowLooper.idleMainLooper();
        // The click is the last message the phone's service received.
        OnehopAssistantService.Message click = phone.getMessages().get(phone.getMessages().size() - 1);
        assertEquals(41, click.type);
        // The click echoes the posted key k7 and carries type 3, not the post's type 2.
        assertEquals("k7", new JSONObject(click.content).getString("key"));
        assertEquals(3, new JSONObject(click.content).getInt("type"));
        // Removal comes after a delay of at most the 50 ms of handler time passed here.
        Bus.idleFor(Duration.ofMillis(50));
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void appNotificationsGetASummaryOnceTwoAreShown() {
        Context context = Environment.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AaNotificationManager notifications = AaNotificationManager.getInstance();
        notifications.init(context);
        // Cleared first because the manager is a singleton and notifications left by earlier tests
        // would change when the summary appears.
        notifications.clearNotifications();

        notifications.notifyNotification(NotificationEnum.NOTIFICATION_APP_START_PROMPT.getCode());
        assertNotNull(shadowOf(manager).getNotification(10001));
        // With one app notification, 10001, there is no summary under 10014 yet.
        assertNull(shadowOf(manager).getNotification(10014));

        notifications.notifyNotification(NotificationEnum.NOTIFICATION_VOIP_RINGING.getCode());
        assertEquals(context.getString(R.string.voip_ringing),
                shadowOf(shadowOf(manager).getNotification(10012)).getContentTitle());
        // The second one, 10012 with the ringing title, brings the summary 10014.
        assertNotNull(shadowOf(manager).getNotification(10014));
    }
}

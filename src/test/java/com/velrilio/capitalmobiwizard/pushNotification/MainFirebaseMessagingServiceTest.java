/*
 * Starts the messaging service under Robolectric and hands it one push with message id m1 whose
 * data payload carries only a title and a body. It then reads back what the notification manager
 * holds. The message is expected under tag m1 and id 0 on the go_plus channel, with its title and
 * text copied from the data. Its tap target is MainActivity through an immutable PendingIntent. A
 * second notification must also be present under id 1.
 */
package com.velrilio.capitalmobiwizard.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.velrilio.capitalmobiwizard.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push with a data payload becomes a notification (and its group summary) that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MainFirebaseMessagingServiceTest {

    @Test
    public void dataMessageShowsANotificationThatOpensTheApp() {
        // setupService creates the service and runs it through onCreate, so it has a context and
        // can post notifications like a service started by the system.
        MainFirebaseMessagingService service = Robolectric.setupService(MainFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1")
                .addData("title", "成交回報").addData("body", "您的委託已成交").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Two entries: the message itself and its group summary, as the class comment describes.
        assertEquals(2, shown.size());
        Notification message = shadowOf(manager).getNotification("m1", 0);
        assertEquals("成交回報", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的委託已成交", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("go_plus_notification_channel", message.getChannelId());
        // The notification under id 1 is taken to be the summary; only that it carries some extras
        // is checked, not what they say.
        assertTrue(shadowOf(manager).getNotification(1).extras.size() > 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12+ refuses a PendingIntent without a mutability flag for this app's target SDK.
        assertTrue(shadowOf(message.contentIntent).isImmutable());
    }
}

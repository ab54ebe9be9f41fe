/*
 * Each incoming push that carries data becomes two notifications on one channel and group: a
 * per-message notification tagged with the message ID, and a group summary posted at a fixed ID.
 * onMessageReceived reads title and body from the data map and builds one launcher PendingIntent
 * that both notifications share. It builds both with the same icon, colour, text and big-text
 * style. On Android 8 and later it registers the channel, then posts the message notification
 * first and the summary last.
 */
package com.velrilio.capitalmobiwizard.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import com.velrilio.capitalmobiwizard.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

public class MainFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map leaves out the keys reserved by the messaging service
        Map<String, String> message = remoteMessage.getData();
        // Check if message contains a data payload.
        if (message != null && message.size() > 0) {

            // A missing key yields null, so that line of the notification is left blank.
            String title = message.get("title");
            String body = message.get("body");
            // The message ID becomes the notification tag, so different messages stack instead of
            // replacing each other. Two messages with a null ID share tag null and id 0, so the
            // second replaces the first.
            String name = remoteMessage.getMessageId();
            // Reopen the app through its launcher intent
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setPackage(null);
            // NEW_TASK is needed to start an activity from a non-activity context such as this
            // service. RESET_TASK_IF_NEEDED brings an existing app task forward as a launcher tap
            // would.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent,
            // updated in place. An explicit mutability flag such as FLAG_IMMUTABLE is required
            // when targeting Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Must match the channel created below, because from Android 8 a notification posted
            // to an unregistered channel is not shown.
            final String CHANNEL_ID = "go_plus_notification_channel";
            // The same key on both builders is what ties each message notification to the summary.
            final String GROUP_KEY = "NOTIFICATION_GROUP";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setContentTitle(title);
            builder.setSmallIcon(R.mipmap.ic_launcher_notification);
            builder.setColor(getApplicationContext().getColor(R.color.primaryColor));
            builder.setContentText(body);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            // DEFAULT_ALL and PRIORITY_HIGH act only before Android 8; from then on, sound,
            // vibration and importance come from the channel settings.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);

            // BigTextStyle lets the expanded view show the whole body rather than one truncated
            // line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);
            builder.setGroup(GROUP_KEY);

            Notification mainNotification = builder.build();

            // Summary notification of the same group
            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            summaryBuilder.setContentTitle(title);
            summaryBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
            summaryBuilder.setColor(getApplicationContext().getColor(R.color.primaryColor));
            summaryBuilder.setContentText(body);
            summaryBuilder.setAutoCancel(true);
            summaryBuilder.setContentIntent(pendingIntent);
            summaryBuilder.setDefaults(Notification.DEFAULT_ALL);
            summaryBuilder.setPriority(Notification.PRIORITY_HIGH);
            summaryBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationCompat.BigTextStyle summaryTextStyle = new NotificationCompat.BigTextStyle();
            summaryTextStyle.bigText(body);
            summaryBuilder.setStyle(summaryTextStyle);
            summaryBuilder.setGroup(GROUP_KEY);
            // Marks this as the header the system collapses the group under.
            summaryBuilder.setGroupSummary(true);

            Notification appGroupSummaryNotification = summaryBuilder.build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26. Creating a channel whose ID already exists does not
            // add a second one, so doing it on every message keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "訊息通知", importance);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Tag is the message ID and id is 0, so a repeated message ID replaces its own entry.
            notificationManager.notify(name, 0, mainNotification);

            // The summary has no tag and a fixed id of 1, so each new message replaces the
            // previous summary, which then shows the latest title and body.
            notificationManager.notify(1, appGroupSummaryNotification);
        }
    }
}

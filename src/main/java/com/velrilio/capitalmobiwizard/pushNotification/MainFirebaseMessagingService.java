package com.velrilio.capitalmobiwizard.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import b.g.a_2;
import b.j.b.j_2;
import b.j.b.k;

import c.d.c.u.f0;

import com.velrilio.capitalmobiwizard.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

/**
 * Turns each message with a non-empty data payload into a notification plus a group summary.
 */
public class MainFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void h(String s) {

    }

    @Override
    public void f(f0 remoteMessage) {
        // Build the data map from the bundle, skipping the keys reserved by the messaging service
        if (remoteMessage.b_4 == null) {
            Bundle bundle = remoteMessage.a;
            a_2<String, String> arrayMap = new a_2<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Only string values are copied; values of any other type are dropped.
                if (value instanceof String) {
                    String data = (String) value;
                    // Keys starting with google. or gcm., and from, message_type and collapse_key,
                    // are left out.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                            !key.equals("from") &&
                            !key.equals("message_type") && !key.equals("collapse_key")) {
                        arrayMap.put(key, data);
                    }
                }
            }
            // Stored back on the message, so the map is built only while that field is null.
            remoteMessage.b_4 = arrayMap;
        }

        Map<String, String> message = remoteMessage.b_4;
        // Check if message contains a data payload.
        if (message != null && message.size() > 0) {

            // title and body are null when the payload lacks those keys.
            String title = message.get("title");
            String body = message.get("body");
            // The message id becomes the notification tag and stays null when neither key is
            // present.
            String name = remoteMessage.a.getString("google.message_id");
            if (name == null) {
                name = remoteMessage.a.getString("message_id");
            }
            // Reopen the app through its launcher intent
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setPackage(null);
            // NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final String CHANNEL_ID = "go_plus_notification_channel";
            final String GROUP_KEY = "NOTIFICATION_GROUP";

            k builder = new k(this, CHANNEL_ID);
            builder.e(title);
            builder.t.icon = R.mipmap.ic_launcher_notification;
            builder.p = getApplicationContext().getColor(R.color.primaryColor);
            builder.d(body);
            builder.c(true);
            builder.f = pendingIntent;
            builder.f(Notification.DEFAULT_ALL);
            builder.i = Notification.PRIORITY_HIGH;
            builder.q = Notification.VISIBILITY_PUBLIC;

            j_2 bigTextStyle = new j_2();
            bigTextStyle.b(body);
            builder.h(bigTextStyle);
            // Same group key as the summary, so both land in one group.
            builder.l = GROUP_KEY;

            Notification mainNotification = builder.a();

            // Summary notification of the same group
            k summaryBuilder = new k(this, CHANNEL_ID);
            summaryBuilder.e(title);
            summaryBuilder.t.icon = R.mipmap.ic_launcher_notification;
            summaryBuilder.p = getApplicationContext().getColor(R.color.primaryColor);
            summaryBuilder.d(body);
            summaryBuilder.c(true);
            summaryBuilder.f = pendingIntent;
            summaryBuilder.f(Notification.DEFAULT_ALL);
            summaryBuilder.i = Notification.PRIORITY_HIGH;
            summaryBuilder.q = Notification.VISIBILITY_PUBLIC;

            j_2 summaryTextStyle = new j_2();
            summaryTextStyle.b(body);
            summaryBuilder.h(summaryTextStyle);
            summaryBuilder.l = GROUP_KEY;
            // This is the only setting the summary builder has that the main builder lacks.
            summaryBuilder.m = true;

            Notification appGroupSummaryNotification = summaryBuilder.a();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On O and later the channel must exist before notify, or the post is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "訊息通知", importance);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Tag plus id 0: a repeated message id replaces its notification, while distinct ids
            // stack.
            notificationManager.notify(name, 0, mainNotification);

            // Null tag and fixed id 1, so each new summary replaces the previous one.
            notificationManager.notify(1, appGroupSummaryNotification);
        }
    }
}

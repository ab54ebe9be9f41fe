/*
 * Follows one pushed message end to end against the local broker server. A push token is set
 * before sign-in, and the test waits until the broker has a device record. The broker then pushes
 * a message, which is handed to the app's messaging service so the system notification can be
 * checked. Next, drawer item 5 opens the list, a tap on the first row opens the detail, and next
 * and previous move through it. Finally a pull-to-refresh shows the read rows white and the unread
 * one tinted. Broker.await polls because the app's requests finish off the test's own steps.
 */
package app.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cert.AppConfig;

import broker.BrokerServer;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.notification.DetailNavigationActivity;
import com.velrilio.capitalmobiwizard.pushNotification.MainFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Broker;

/**
 * A member's push device registered at login, a message the broker pushes shown as a notification,
 * and the same message in the notification list (drawer item 5), read on tap, with the detail's
 * previous and next.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {

    /**
     * Child index matches adapter position only because the list is laid out from the top and
     * never scrolled.
     */
    static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.message_list_item_title_textView)).getText().toString();
    }

    @Test
    public void aPushedMessageIsNotifiedListedAndReadWithItsNeighbours() throws Exception {
        Broker.processStart();
        try (BrokerServer broker = Broker.start()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The token the host's messaging service gave this device.
            AppConfig.getInstance().pendingAccount = "fcm-token-1";
            Broker.signIn(activity, "A123456789", "pw1234", "1980", "1", "2");
            // Registration finishes asynchronously; waiting for a device record with an IDNO field
            // ensures the push below has a registered device to go to.
            Broker.await(() -> broker.store.devices.values().stream().anyMatch(d -> d.has("IDNO")));

            broker.members.push("A123456789", "成交回報", "您的委託已成交");
            // The broker records every push it sends; this test sends exactly one, so index 0 is
            // it.
            JsonObject pushed = broker.store.pushed.get(0);
            assertEquals("fcm-token-1", pushed.get("DeviceToken").getAsString());
            // The host's messaging service hands the push to the app.
            Robolectric.setupService(MainFirebaseMessagingService.class).onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId(pushed.get("msgGUID").getAsString())
                            .addData("title", pushed.get("title").getAsString()).addData("body", pushed.get("body").getAsString()).build());
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is looked up by tag, the message GUID, and id 0, so the service
            // must post it under that tag for this to find it.
            Notification shown = shadowOf(manager).getNotification(pushed.get("msgGUID").getAsString(), 0);
            assertEquals("成交回報", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

            activity.drawerAdapter.selectItem(5);
            ShadowLooper.idleMainLooper();
            RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                    .findViewById(R.id.message_list_recycler_view);
            // One pushed message plus two more held by the broker for this member gives three
            // rows.
            Broker.await(() -> list.getAdapter().getItemCount() == 3);
            // RecyclerView creates no child rows until measured and laid out; 480 by 1600 is tall
            // enough for all three.
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            assertEquals("成交回報", text(list, 0));
            assertEquals("憑證到期提醒", text(list, 1));

            list.getChildAt(0).findViewById(R.id.message_list_item_layout).performClick();
            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DetailNavigationActivity.class.getName(), detail.getComponent().getClassName());
            DetailNavigationActivity reading = Robolectric.buildActivity(DetailNavigationActivity.class, detail).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("成交回報", ((TextView) reading.findViewById(R.id.MessageTitle)).getText().toString());
            // The tapped row is the first of three, giving (1/3).
            assertEquals("(1/3)", ((TextView) reading.findViewById(R.id.PageNumberText)).getText().toString());

            reading.navigate("next");
            assertEquals("憑證到期提醒", ((TextView) reading.findViewById(R.id.MessageTitle)).getText().toString());
            reading.navigate("previous");
            assertEquals("成交回報", ((TextView) reading.findViewById(R.id.MessageTitle)).getText().toString());
            // Row 0 is read on opening and row 1 on next; going back to row 0 marks nothing new,
            // so the server count settles at 2, not 3.
            Broker.await(() -> readCount(broker) == 2);

            // A pull on the list asks again: the two read messages come back read, the third not.
            SwipeRefreshLayout refresh = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                    .findViewById(R.id.message_list_reFreshLayout);
            // Clearing the first row's colour ensures the white seen after refresh comes from
            // rebinding the server's answer, not from the earlier state.
            list.getChildAt(0).findViewById(R.id.message_list_item_layout).setBackgroundColor(0);
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            // The fragment turns refreshing off when the reload ends, so this waits out the server
            // round trip.
            Broker.await(() -> !refresh.isRefreshing());
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            assertEquals(Color.WHITE, background(list, 0));
            assertEquals(Color.WHITE, background(list, 1));
            // The third message was never opened, so its row keeps the unread tint rgb(247, 201,
            // 205).
            assertEquals(Color.rgb(247, 201, 205), background(list, 2));
        }
    }

    /**
     * The cast requires the row background to be a plain ColorDrawable.
     */
    static int background(RecyclerView list, int row) {
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.message_list_item_layout).getBackground()).getColor();
    }

    /**
     * Counts the member's stored messages that carry an isRead field; presence alone counts,
     * whatever its value.
     */
    static int readCount(BrokerServer broker) {
        int read = 0;
        for (com.google.gson.JsonElement m : broker.store.customer("A123456789").getAsJsonArray("messages")) {
            read += m.getAsJsonObject().has("isRead") ? 1 : 0;
        }
        return read;
    }
}

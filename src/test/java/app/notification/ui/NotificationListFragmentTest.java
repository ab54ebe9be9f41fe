package app.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cert.SessionManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.notification.DetailNavigationActivity;

import java.nio.charset.Charset;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/** Notifications (member drawer item 5): the list from the server, and a tap that marks read and opens the message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {

    private static final String HISTORY = "/Gateway/GatewayText.ashx";

    @Test
    public void listShowsTheMessagesAndATapMarksOneReadAndOpensIt() throws Exception {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(HISTORY, "{\"Code\":\"000\",\"Message\":\"\",\"datas\":["
                    + "{\"msgGUID\":\"G1\",\"subject\":\"成交回報\",\"sdate\":\"2026/12/01\",\"contentText\":\"內文一\"},"
                    + "{\"msgGUID\":\"G2\",\"subject\":\"系統公告\",\"sdate\":\"2026/12/02\",\"contentText\":\"內文二\",\"isRead\":\"Y\"}]}",
                    Charset.forName("Big5"));
            SessionManager.clearInstance();
            SessionManager member = SessionManager.getInstance();
            member.autoSaveEnabled = true;
            member.retryCount = 2;
            member.userAccount = "A123456789";
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.drawerAdapter.selectItem(5);
            ShadowLooper.idleMainLooper();
            RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                    .findViewById(R.id.message_list_recycler_view);
            LocalGateway.await(() -> list.getAdapter().getItemCount() == 2);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            String find = gw.to(HISTORY).get(0).body;
            assertTrue(find, find.contains("\"work\":\"find\"") && find.contains("\"custIdno\":\"A123456789\""));
            assertEquals("成交回報", ((TextView) list.getChildAt(0).findViewById(R.id.message_list_item_title_textView)).getText().toString());

            list.getChildAt(0).findViewById(R.id.message_list_item_layout).performClick();
            LocalGateway.await(() -> gw.to(HISTORY).size() >= 2);
            String read = gw.to(HISTORY).get(1).body;
            assertTrue(read, read.contains("\"work\":\"read\"") && read.contains("\"msgGUID\":\"G1\""));

            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DetailNavigationActivity.class.getName(), detail.getComponent().getClassName());
            DetailNavigationActivity shown = Robolectric.buildActivity(DetailNavigationActivity.class, detail).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("成交回報", ((TextView) shown.findViewById(R.id.MessageTitle)).getText().toString());
            assertEquals("(1/2)", ((TextView) shown.findViewById(R.id.PageNumberText)).getText().toString());

            // Next shows the second message and marks it read too.
            shown.navigate("next");
            assertEquals("系統公告", ((TextView) shown.findViewById(R.id.MessageTitle)).getText().toString());
            LocalGateway.await(() -> gw.to(HISTORY).size() >= 3);
            List<LocalGateway.Request> requests = gw.to(HISTORY);
            assertTrue(requests.get(2).body.contains("\"msgGUID\":\"G2\""));
        }
    }
}

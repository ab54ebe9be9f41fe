package app.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.widget.TextView;

import app.cert.SessionManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/** The member area of the drawer: the masked ID and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void logoutDropsTheSessionAndGivesBackTheLoggedOutDrawer() throws Exception {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        try (LocalGateway gw = new LocalGateway().point()) {
            SessionManager.clearInstance();
            SessionManager member = SessionManager.getInstance();
            member.autoSaveEnabled = true;
            member.retryCount = 2;
            member.userAccount = "A123456789";
            member.sessionId = "S1";
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            int memberRows = activity.drawerAdapter.getItemCount();
            activity.drawerAdapter.selectItem(2);
            ShadowLooper.idleMainLooper();
            LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals("A12345****", ((TextView) fragment.getView().findViewById(R.id.login_txt_login_id)).getText().toString());

            fragment.logoutButton.performClick();
            ShadowLooper.idleMainLooper();
            assertNotSame(member, SessionManager.getInstance());
            assertFalse(SessionManager.getInstance().autoSaveEnabled);
            assertEquals(View.GONE, fragment.logoutLayout.getVisibility());
            assertEquals(View.VISIBLE, fragment.loginTab.getVisibility());
            assertEquals(memberRows - 1, activity.drawerAdapter.getItemCount());
        }
    }
}

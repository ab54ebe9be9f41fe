package testsupport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.login.ui.LoginFragment;

import broker.BrokerServer;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The broker's stand-in server (stubs/broker) for a test or the start: started on 127.0.0.1 and
 * the app pointed at it as a tester does, test mode on and every host setting (those of the
 * test-URL screen, the mobile gateway's, S0022's, and the push and log-upload hosts') at its address.
 */
public final class Broker {

    private Broker() {
    }

    /** What the host does at process start: its key store, and the manifest's content providers created. */
    @SuppressWarnings("unchecked")
    public static void processStart() throws Exception {
        FakeAndroidKeyStore.install();
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider((Class<android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    public static BrokerServer start() throws IOException {
        BrokerServer server = BrokerServer.start();
        point(server.url());
        return server;
    }

    public static void point(String url) {
        AppConfig config = AppConfig.getInstance();
        // The preferences of this run's application, which MainActivity takes up too.
        config.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppConfig.testMode = true;
        config.goPlusUrl = url;
        config.apGatewayUrl = url;
        config.prefs.edit().putString("apgateway", url).putString("goplus", url).putString("s0022", url)
                .putString("mobilegw", url).putString("pushms", url).putString("pushdevice", url)
                .putString("logupload", url).commit();
    }

    /** The code of the last SMS the server sent for this ID or mobile, as its log shows it. */
    public static String smsCode(BrokerServer server, String key) {
        String line = server.lastLog("for " + key + ": code ");
        if (line == null) {
            throw new AssertionError("no SMS for " + key);
        }
        return line.substring(line.length() - 6);
    }

    /** Runs the main looper until the server has had no request for a moment: what a screen asked for is answered. */
    public static void settle(BrokerServer server) {
        int seen = -1;
        while (seen != server.log.size()) {
            seen = server.log.size();
            long quiet = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < quiet) {
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the app's requests run on their own threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The drawer's login screen, then its tab of this login type (1 securities, 3 futures, 2 member) chosen. */
    public static LoginContentFragment loginTab(MainActivity activity, int type) {
        activity.drawerAdapter.selectItem(2);
        ShadowLooper.idleMainLooper();
        LoginFragment screen = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        screen.tabs.getTabAt(type == 1 ? 0 : type == 3 ? 1 : 2).select();
        ShadowLooper.idleMainLooper();
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page instanceof LoginContentFragment && ((LoginContentFragment) page).loginType == type) {
                return (LoginContentFragment) page;
            }
        }
        return null;
    }

    /**
     * A member's first login from the drawer's login screen: the ID and password, then the
     * certificate's activation with the birthday (yyyy, m, d) and the first account.
     */
    public static void signIn(MainActivity activity, String id, String password, String year, String month, String day) {
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        LoginContentFragment member = loginTab(activity, 2);
        member.userIdEdit.setText(id);
        member.passwordEdit.setText(password);
        member.loginButton.performClick();
        Screens.activate(year, month, day);
        await(() -> SessionManager.getInstance().autoSaveEnabled);
    }
}

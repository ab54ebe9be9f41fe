package testsupport;

import android.preference.PreferenceManager;

import app.cert.AppConfig;

import broker.BrokerServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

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

    public static BrokerServer start() throws IOException {
        BrokerServer server = BrokerServer.start();
        point(server.url());
        return server;
    }

    public static void point(String url) {
        AppConfig config = AppConfig.getInstance();
        if (config.prefs == null) {
            config.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        }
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

    /** Runs the main looper until the condition holds (the app's requests run on their own threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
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
}

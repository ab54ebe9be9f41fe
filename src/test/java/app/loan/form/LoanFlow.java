package app.loan.form;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;

import com.google.gson.Gson;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/**
 * Opens the credit/loan application as OpenOptionLoanListener does, against a LocalGateway that
 * answers its OnlineID (S0008) and progress (S0016) queries and, as the mobile gateway, finds the
 * applicant's certificate (already on the device) valid. Signed requests then sign with it.
 */
public final class LoanFlow {
    public static final String GW = "/GatewayASHX.ashx";
    public static final String ID = "A123456789";
    static final String CERT = "MIIBkzCCAT2gAwIBAgIUIOZB9DqYcM96o2OwnZbBSOhYt00wDQYJKoZIhvcNAQELBQAwHTEbMBkGA1UEAwwSQTEyMzQ1Njc4"
            + "OS0wMC1URVNUMCAXDTI2MTIxNjEyMjgzM1oYDzIxMjYxMTIyMTIyODMzWjAdMRswGQYDVQQDDBJBMTIzNDU2Nzg5LTAwLVRF"
            + "U1QwXDANBgkqhkiG9w0BAQEFAANLADBIAkEA2b+SIgMcmhHcql3ylSCLUcYwWMaNWweFw+LrgQv9ai7XdgKCJ1XLxnVLAwzW"
            + "B6opNwngyWu6+fV452r4DC8AbQIDAQABo1MwUTAdBgNVHQ4EFgQUejxz38uHqmYuamQwhdvU6fMwekUwHwYDVR0jBBgwFoAU"
            + "ejxz38uHqmYuamQwhdvU6fMwekUwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAANBAEtUkdJ8RlWDXQowQ4mECxBH"
            + "SZci6VQdeM5YUFh0zH0CkmLSHxeRo1qPqm3thUlhOGkXNW8rw09U8AEv7dNlsSY=";
    static final String KEY = "-----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED\nDEK-Info: DES-EDE3-CBC,9BA25CF1CF5CBED7\n\n"
            + "jd1/SGyxhwzNe3gSYIyIOkzQFYXXYm25VWbM7kl9mys+C5wJhN/jnQo5JcKD4+A3\nZNPpsRthyK24EiB3NKFtViTrDjO3C7iXj+Ab1Tg0dht7kCIYjdejLkpvElYBv9Lj\n"
            + "knr69/T5i2PFnr7z72z8ilic4mgh/O4WxNjx/v8j+ptS0WHJyTF7L0qEpQduPO21\n8uyWmnhVzygMMevEnoO3V9T8yO5FxkIdJfOqGLX4U1wMIJKVeY3nim9K2Mx5sM4u\n"
            + "P8rhJzrUMBjOwgkMBvIqu3kFfuQy34wYT/iXBxzoYCUrLzZPShsMMxqGhHhEjJbE\n1/RbLGuQxOtRvC4k/ujOQZ3shz65EfZzKLsvQ539hVEJRNuLHZO0aIKoPu3oslEs\n"
            + "iK4cG/TF+ou+oYeg/En1NKpzQJnJD1HCs0hQ5IiyqiE=\n"
            + "-----END RSA PRIVATE KEY-----\n";

    private LoanFlow() {
    }

    /**
     * The device under each test: the encrypted-prefs key store, and spinners that report a
     * selection only when it changes, as Android does (Robolectric's default reports every
     * setSelection, so the app's listeners that reselect their own spinner would loop).
     */
    public static TestRule device() {
        return new ExternalResource() {
            @Override
            protected void before() {
                FakeAndroidKeyStore.install();
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            /** Lets the pages' last requests (refused once the gateway is closed) end within the test. */
            @Override
            protected void after() {
                for (boolean busy = true; busy; ShadowLooper.idleMainLooper()) {
                    busy = false;
                    for (Thread request : Thread.getAllStackTraces().keySet()) {
                        if (request instanceof HttpRequest) {
                            busy = true;
                            try {
                                request.join(10000);
                            } catch (InterruptedException e) {
                                throw new AssertionError(e);
                            }
                        }
                    }
                }
                System.clearProperty("robolectric.useRealSpinnerSelection");
                CertCenter.uiHandler = null;
                CertCenter.instance = null;
                CertCenter.certData = "";
                CertCenter.encryptedKey = "";
            }
        };
    }

    /** A gateway reply: {"Code":"000","Message":message}. */
    public static String ok(String message) {
        return reply("000", message);
    }

    public static String reply(String code, String message) {
        return "{\"Code\":\"" + code + "\",\"Message\":" + new Gson().toJson(message) + "}";
    }

    /** The reply for Program (e.g. "Credit/S0002") on the loan gateway. */
    public static void answer(LocalGateway gw, String program, String text) {
        gw.reply(GW, program + "\"", text);
    }

    /** Bodies posted to the loan gateway for Program, in order. */
    public static List<String> sent(LocalGateway gw, String program) {
        List<String> bodies = new java.util.ArrayList<>();
        for (LocalGateway.Request r : gw.to(GW)) {
            if (r.body.contains(program + "\"")) {
                bodies.add(r.body);
            }
        }
        return bodies;
    }

    public static void awaitSent(LocalGateway gw, String program, int count) {
        LocalGateway.await(() -> sent(gw, program).size() >= count);
    }

    /** Starts the application with the server's progress step; returns once the pager is placed. */
    public static LoanOpenActivity start(LocalGateway gw, int step) {
        SessionManager.getInstance().userAccount = ID;
        SessionManager.getInstance().sessionId = "TOKEN1";
        LoanSession.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        CertCenter.instance = new CertCenter();
        File certDir = app.getDir(CertCenter.certDirName, Context.MODE_PRIVATE);
        String stem = CommonUtils.sha256Hex(ID);
        try {
            Files.write(new File(certDir, stem + ".key").toPath(), ("\n" + KEY).getBytes(StandardCharsets.US_ASCII));
            Files.write(new File(certDir, stem + ".cert").toPath(), ("\n" + CERT).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        gw.reply("/Portal/SendMobileGW.ashx", "0|" + ID + "|" + CERT + "|0|x|x|x|1|-");
        answer(gw, "OpenAccount/S0008", ok("L0001"));
        answer(gw, "OpenAccount/S0016", ok(String.valueOf(step)));
        LoanOpenActivity activity = Robolectric.buildActivity(LoanOpenActivity.class,
                new Intent(app, LoanOpenActivity.class)).setup().get();
        LocalGateway.await(() -> CertCenter.getInstance().state == 2);
        return activity;
    }

    /** The message of the dialog shown last (the app's alerts are appcompat AlertDialogs). */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static <T> T page(LoanOpenActivity activity, int position) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.fragments.get(position);
        return fragment;
    }
}

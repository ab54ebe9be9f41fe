package app.loan.form;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.http.HttpRequest;
import app.http.LoanSession;

import broker.BrokerServer;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Broker;
import testsupport.Screens;

/**
 * The credit/loan opening as a member reaches it: home, the opening hub, its online-sign button,
 * the member login (with its certificate flow) it asks for, then LoanOpenActivity on the page of
 * the server's progress step; against the broker's stand-in server.
 */
public final class LoanFlow {
    public static final String ID = "A123456789";

    private LoanFlow() {
    }

    /**
     * The device under each test: the encrypted-prefs key store, and spinners that
     * report a selection only when it changes, as Android does (Robolectric's default reports
     * every setSelection, so the app's listeners that reselect their own spinner would loop).
     */
    public static TestRule device() {
        return new ExternalResource() {
            @Override
            protected void before() {
                FakeAndroidKeyStore.install();
                Robolectric.setupContentProvider(FirebaseInitProvider.class);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            /** Lets the pages' last requests (refused once the server is closed) end within the test. */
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
            }
        };
    }

    /** Home → "線上開戶": the opening hub. */
    public static OpenOptionActivity hub() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.home_btn_garsarex).performClick();
        return Screens.next(OpenOptionActivity.class);
    }

    /**
     * The hub's online-sign button: the member login it asks for (the first one applies for and
     * activates a certificate with the birthday, yyyy/m/d), then the application, once its
     * certificate check is done.
     */
    public static LoanOpenActivity open(OpenOptionActivity hub, String id, String password, String... birthday) {
        hub.findViewById(R.id.home_btn_onlinesign).performClick();
        if (!hub.userInfo.autoSaveEnabled) {
            OpenLoginActivity login = Screens.next(OpenLoginActivity.class);
            LoginContentFragment fragment = login.loginFragment;
            fragment.userIdEdit.setText(id);
            fragment.passwordEdit.setText(password);
            fragment.loginButton.performClick();
            Broker.await(() -> login.isFinishing() || Screens.activation() != null || expiry() != null);
            if (Screens.activation() != null) {
                Screens.activate(birthday[0], birthday[1], birthday[2]);
                Broker.await(() -> login.isFinishing() || expiry() != null);
            }
            if (expiry() != null) {
                // The password is past its date: "next time".
                expiry().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                Broker.await(login::isFinishing);
            }
            shadowOf(hub).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        LoanOpenActivity activity = Screens.next(LoanOpenActivity.class);
        // OnlineID, progress step and certificate check done: the page of the step is shown.
        Broker.await(() -> activity.progressDialog == null);
        return activity;
    }

    private static androidx.appcompat.app.AlertDialog expiry() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message != null && message.getText().toString().startsWith("1981;") ? (androidx.appcompat.app.AlertDialog) dialog : null;
    }

    /**
     * An application of the member already on the server at a status, with the services chosen
     * at the first account of the branch (as the staff's data file would hold it).
     */
    public static com.google.gson.JsonObject application(BrokerServer broker, String id, int status, String credit, String sbl, String any) {
        com.google.gson.JsonObject account = broker.store.customer(id).getAsJsonArray("accounts").get(0).getAsJsonObject();
        com.google.gson.JsonObject choice = new com.google.gson.JsonObject();
        choice.addProperty("unit", account.get("unit").getAsString());
        choice.addProperty("acno", account.get("acno").getAsString());
        choice.addProperty("isCredit", credit);
        choice.addProperty("issbl", sbl);
        choice.addProperty("isany", any);
        choice.addProperty("contacttime", "4");
        com.google.gson.JsonObject application = new com.google.gson.JsonObject();
        application.addProperty("onlineid", "L700001");
        application.addProperty("idno", id);
        application.addProperty("status", status);
        application.addProperty("createDate", "2026/12/01 09:30:00");
        application.add("qualification", choice);
        broker.store.applications("loan").put("L700001", application);
        return application;
    }

    /** The member's application on the server (the latest of the ID). */
    public static com.google.gson.JsonObject application(BrokerServer broker) {
        return broker.store.applications("loan").get(LoanSession.getInstance().loanId);
    }

    /** Waits for the alert with the text (the last alert is in the failure). */
    public static void alerted(String text) {
        try {
            Broker.await(() -> text.equals(Screens.message()));
        } catch (AssertionError e) {
            throw new AssertionError("no alert " + text + ", last: " + Screens.message(), e);
        }
    }

    /** Waits until the pager shows the page (the last alert and toast are in the failure). */
    public static void reach(LoanOpenActivity activity, int position) {
        try {
            Broker.await(() -> activity.viewPager.getCurrentItem() == position);
        } catch (AssertionError e) {
            throw new AssertionError("not on page " + position + " but " + activity.viewPager.getCurrentItem() + ", alert: " + Screens.message()
                    + ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
    }

    public static <T> T page(LoanOpenActivity activity, int position) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.fragments.get(position);
        return fragment;
    }
}

/*
 * Walks the EDDA identity screens against the broker from Broker.start. fromTheHub opens the home
 * screen and clicks its bind button. It checks that bind-only mode is set, builds
 * GarsaRexIdentifyActivity from the intent the click started, and keeps the controller in a static
 * field for TwidPage. identify types the ID, has the code sent, types the code the broker holds
 * for that ID, answers the CRS question yes and dismisses the dialog that shows the ID. The tests
 * then press Next and follow the result: the certificate page and the binding, the refusals, or
 * online opening when bind-only is off.
 */
package app.edda.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.message;
import static testsupport.Screens.startedBy;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.http.UserSession;

import broker.BrokerServer;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaBindAccountActivity;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivityTest;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Broker;
import testsupport.TwidPage;

/** EDDA identity check from the hub's "綁定交割帳戶": ID, SMS code and CRS declaration, then the TWID certificate. */
@RunWith(RobolectricTestRunner.class)
public class EddaIdentifyTest {

    @Before
    public void fresh() throws Exception {
        // A fake keystore is installed for each test, and the cached fragment is dropped so the
        // new activity creates its own.
        FakeAndroidKeyStore.install();
        EddaIdentifyFragment.instance = null;
    }

    /**
     * The step currently shown in the activity's container.
     */
    static Fragment shown(GarsaRexIdentifyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The hub's "綁定交割帳戶" button: the bind-only identity check. */
    static ActivityController<GarsaRexIdentifyActivity> controller;

    static GarsaRexIdentifyActivity fromTheHub() {
        OpenOptionActivity home = Robolectric.buildActivity(OpenOptionActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.home_btn_edda_bind_account).performClick();
        Intent launch = startedBy(home, GarsaRexIdentifyActivity.class);
        // Clicking the hub's button sets bind-only mode before the identify screen starts.
        assertTrue(AppConfig.getInstance().isOnlyBind());
        // Kept in the static field because TwidPage.enrolFrom is handed this controller.
        controller = Robolectric.buildActivity(GarsaRexIdentifyActivity.class, launch).setup();
        return controller.get();
    }

    /** Types the ID, has the SMS code sent, types the code the server sent and declares CRS "yes". */
    static EddaIdentifyFragment identify(BrokerServer broker, GarsaRexIdentifyActivity activity, String id) {
        EddaIdentifyFragment identify = (EddaIdentifyFragment) shown(activity);
        // Send stays off until an ID is typed.
        assertTrue(!identify.sendButton.isEnabled());
        identify.idInput.setText(id);
        identify.sendButton.performClick();
        Broker.await(() -> "簡訊發送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code read from the broker is the one it sent for this ID.
        identify.passwordInput.setText(Broker.smsCode(broker, id));
        identify.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
        // Choosing CRS yes shows a dialog with the ID in it; it is dismissed so later message()
        // calls see the next dialog.
        assertTrue(message().contains(id));
        ShadowDialog.getLatestDialog().dismiss();
        return identify;
    }

    @Test
    public void bindOnlyFromTheHubChecksTheSmsCodeThenGetsTheTwidCertificateAndOpensTheBinding() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            GarsaRexIdentifyActivity activity = fromTheHub();
            EddaIdentifyFragment identify = identify(broker, activity, "A123456789");

            identify.nextButton.performClick();
            // The server checked the code; the device has no TWID certificate for the ID, so the
            // certificate page is opened for it.
            Intent[] cert = new Intent[1];
            // A one-element array lets the lambda hand back the intent it found.
            Broker.await(() -> (cert[0] = startedBy(activity, EddaGetCertActivity.class)) != null);
            // The broker has marked the binding verified by the time the certificate page opens.
            assertEquals("verified", broker.electronic.edda.binding("A123456789").get("status").getAsString());
            assertEquals("A123456789", cert[0].getStringExtra("ID"));

            // Enrols a TWID certificate through the page with the PIN from
            // EddaGetCertActivityTest.
            TwidPage.enrolFrom(controller, cert[0], broker, EddaGetCertActivityTest.PIN);

            // Back from the page the certificate is found, and the binding opens.
            Broker.await(() -> startedBy(activity, EddaBindAccountActivity.class) != null);
            // Once the binding opens, the session's user ID is the identified one.
            assertEquals("A123456789", UserSession.getInstance().userId);
        }
    }

    @Test
    public void nextNeedsTheCodeAndTheCrsYesAndAWrongCodeIsRefused() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            GarsaRexIdentifyActivity activity = fromTheHub();
            EddaIdentifyFragment identify = (EddaIdentifyFragment) shown(activity);
            identify.idInput.setText("A123456789");
            // Next with an ID but no code is refused with the message asking for a correct ID and
            // code.
            identify.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("身份認證失敗：請輸入正確的身份證號及驗證碼", message());

            // Any six digits get past the code check to the CRS check.
            identify.passwordInput.setText("000000");
            identify.nextButton.performClick();
            assertEquals("請勾選CRS聲明選項", message());
            // Choosing CRS no shows the refusal at once, and Next repeats it rather than going on.
            identify.crsRadioGroup.check(R.id.open_identify_crs_radio_no);
            assertEquals("非僅為中華民國稅務居住者，請洽營業員辦理開戶", message());
            identify.nextButton.performClick();
            assertEquals("非僅為中華民國稅務居住者，請洽營業員辦理開戶", message());

            // A code the server never sent.
            identify.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
            // Dismisses the dialog raised by choosing yes before pressing Next.
            ShadowDialog.getLatestDialog().dismiss();
            identify.nextButton.performClick();
            Broker.await(() -> "驗證載具認證碼失敗：認證碼錯誤或已逾時".equals(ShadowToast.getTextOfLatestToast()));
            // The refused code leaves no binding on the broker and opens no certificate page.
            assertEquals(null, broker.electronic.edda.binding("A123456789"));
            assertEquals(null, startedBy(activity, EddaGetCertActivity.class));
        }
    }

    @Test
    public void openingPathChecksTheCodeSentToTheApplicantsMobileAndStartsOnlineOpening() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // Bind-only is off and the screen is built directly rather than from the hub, so the
            // option fragment comes first.
            AppConfig.getInstance().setOnlyBind(false);
            GarsaRexIdentifyActivity activity = Robolectric.buildActivity(GarsaRexIdentifyActivity.class, new Intent()).setup().get();
            ((app.garsarex.listeners.IdentifyOptionFragment) shown(activity)).naturalButton.performClick();
            ShadowLooper.idleMainLooper();
            // The natural-person option leads to the same identify step; here Next starts online
            // opening.
            identify(broker, activity, "B120000008").nextButton.performClick();
            Broker.await(() -> startedBy(activity, GarsaRexActivity.class) != null);
            // The identified ID is carried into GarsaRexAccount.
            assertEquals("B120000008", GarsaRexAccount.getInstance().getOOID());
            // The server answers with the mobile the code went to.
            assertTrue(broker.lastLog("SMS to " + GarsaRexAccount.getInstance().getOOPhone() + " for B120000008") != null);
        }
    }
}

package app.edda.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.http.UserSession;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.LocalGateway;

import static testsupport.LocalGateway.field;
import static testsupport.LocalGateway.await;
import static testsupport.LocalGateway.byProgram;

/** EDDA identity check: ID, SMS code and CRS declaration, for bind-only and for opening. */
@RunWith(RobolectricTestRunner.class)
public class EddaIdentifyTest {

    static final String NORMAL = "/EStock/ashx/GatewayASHXNormal.ashx";

    @Before
    public void fresh() {
        FakeAndroidKeyStore.install();
        EddaIdentifyFragment.instance = null;
    }

    static Fragment shown(GarsaRexIdentifyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Intent startedBy(Activity activity, Class<?> target) {
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Types the ID, sends the SMS code, types it and declares CRS "yes". */
    static EddaIdentifyFragment fillIn(LocalGateway gw, EddaIdentifyFragment identify) {
        assertTrue(!identify.sendButton.isEnabled());
        identify.idInput.setText("A123456789");
        assertTrue(identify.sendButton.isEnabled());
        identify.sendButton.performClick();
        await(() -> "簡訊發送成功".equals(ShadowToast.getTextOfLatestToast()));
        LocalGateway.Request sms = gw.to(NORMAL).get(0);
        assertEquals("/OpenAccount/eDDA/S01801", field(sms.body, "Program"));
        assertEquals("A123456789", field(sms.body, "IDNO"));
        identify.passwordInput.setText("778899");
        identify.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
        String statement = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(statement.contains("A123456789"));
        ShadowDialog.getLatestDialog().dismiss();
        identify.nextButton.performClick();
        return identify;
    }

    @Test
    public void bindOnlyChecksTheCarrierCodeThenTheTwidCertificate() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(NORMAL, byProgram(
                    "/OpenAccount/eDDA/S01801", "{\"Code\":\"000\",\"Message\":\"\"}",
                    "/Tool/S0006", "{\"Code\":\"000\",\"Message\":\"OK\"}"));
            // OpenOptionActivity's "綁定交割帳戶" button.
            OpenOptionActivity home = Robolectric.buildActivity(OpenOptionActivity.class, new Intent()).setup().get();
            home.findViewById(R.id.home_btn_edda_bind_account).performClick();
            Intent launch = startedBy(home, GarsaRexIdentifyActivity.class);
            assertTrue(AppConfig.getInstance().isOnlyBind());
            GarsaRexIdentifyActivity activity = Robolectric.buildActivity(GarsaRexIdentifyActivity.class, launch).setup().get();
            EddaIdentifyFragment identify = fillIn(gw, (EddaIdentifyFragment) shown(activity));

            await(() -> gw.to(NORMAL).size() == 2);
            LocalGateway.Request check = gw.to(NORMAL).get(1);
            assertEquals("CARRIEREDDA", field(check.body, "functionname"));
            assertEquals("778899", field(check.body, "authentication"));
            // Then the TWID certificate of that ID is looked for; this device has none, so the
            // certificate page is opened for it.
            Intent[] cert = new Intent[1];
            await(() -> "A123456789".equals(UserSession.getInstance().userId)
                    && (cert[0] = startedBy(activity, EddaGetCertActivity.class)) != null);
            assertEquals("A123456789", cert[0].getStringExtra("ID"));
        }
    }

    @Test
    public void openingPathVerifiesTheCodeAndStartsOnlineOpening() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(NORMAL, byProgram(
                    "/OpenAccount/eDDA/S01801", "{\"Code\":\"000\",\"Message\":\"\"}",
                    "/OpenAccount/eDDA/S01901", "{\"Code\":\"000\",\"Message\":\"0912345678\"}"));
            AppConfig.getInstance().setOnlyBind(false);
            GarsaRexIdentifyActivity activity = Robolectric.buildActivity(GarsaRexIdentifyActivity.class, new Intent()).setup().get();
            ((app.garsarex.listeners.IdentifyOptionFragment) shown(activity)).naturalButton.performClick();
            ShadowLooper.idleMainLooper();
            fillIn(gw, (EddaIdentifyFragment) shown(activity));

            await(() -> startedBy(activity, GarsaRexActivity.class) != null);
            LocalGateway.Request check = gw.to(NORMAL).get(1);
            assertEquals("778899", field(check.body, "OTP"));
            assertEquals("1", field(check.body, "Func"));
            assertEquals("A123456789", GarsaRexAccount.getInstance().getOOID());
            assertEquals("0912345678", GarsaRexAccount.getInstance().getOOPhone());
        }
    }

    static String dialogText() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void nextNeedsIdCodeAndTheCrsYesAndShowsARefusedCode() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(NORMAL, byProgram("/Tool/S0006", "{\"Code\":\"101\",\"Message\":\"認證碼錯誤\"}"));
            AppConfig.getInstance().setOnlyBind(true);
            GarsaRexIdentifyActivity activity = Robolectric.buildActivity(GarsaRexIdentifyActivity.class, new Intent()).setup().get();
            EddaIdentifyFragment identify = (EddaIdentifyFragment) shown(activity);
            identify.idInput.setText("A123456789");
            identify.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("身份認證失敗：請輸入正確的身份證號及驗證碼", dialogText());

            identify.passwordInput.setText("778899");
            identify.nextButton.performClick();
            assertEquals("請勾選CRS聲明選項", dialogText());
            identify.crsRadioGroup.check(R.id.open_identify_crs_radio_no);
            assertEquals("非僅為中華民國稅務居住者，請洽營業員辦理開戶", dialogText());
            identify.nextButton.performClick();
            assertEquals("非僅為中華民國稅務居住者，請洽營業員辦理開戶", dialogText());
            assertEquals(0, gw.requests.size());

            identify.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
            identify.nextButton.performClick();
            await(() -> "驗證載具認證碼失敗：認證碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, startedBy(activity, EddaGetCertActivity.class));
        }
    }
}

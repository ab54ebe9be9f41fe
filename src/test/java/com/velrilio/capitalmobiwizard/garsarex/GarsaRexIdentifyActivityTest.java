package com.velrilio.capitalmobiwizard.garsarex;

import static testsupport.LocalGateway.await;
import static testsupport.LocalGateway.field;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.edda.agreement.EddaIdentifyFragment;
import app.garsarex.listeners.GarsaRexIdentifyFragment;
import app.garsarex.listeners.IdentifyOptionFragment;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.LocalGateway;

/** Securities opening, step 1: the identification choice, then ID + mobile + CRS with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class GarsaRexIdentifyActivityTest {

    static final String GATEWAY = "/EStock/ashx/GatewayASHXNormal.ashx";

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        EddaIdentifyFragment.instance = null;
    }

    /** A gateway reply (Outputdata2); the message is written with ' for ". */
    static String out(String code, String message) {
        return "{\"Code\":\"" + code + "\",\"Message\":" + new com.google.gson.JsonPrimitive(message.replace('\'', '"')) + "}";
    }

    /** The text of the last dialog shown (title and message). */
    static String lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return "";
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static GarsaRexIdentifyActivity start() {
        // As OpenOptionActivity.startOpenFlow(2) does: only-bind off, then a plain intent.
        AppConfig.getInstance().setOnlyBind(false);
        GarsaRexIdentifyActivity activity = Robolectric.buildActivity(GarsaRexIdentifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GarsaRexIdentifyActivity.class)).setup().get();
        idleMainLooper();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the storage permission request
        }
        return activity;
    }

    static Fragment shown(GarsaRexIdentifyActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void choiceThenSmsCodeThenVerifyOpensPasswordScreen() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GATEWAY, LocalGateway.byProgram(
                    "/OpenAccount/eDDA/S01801", out("000", "OTP 123456"),
                    "/OpenAccount/eDDA/S01901", out("000", "")));
            GarsaRexIdentifyActivity activity = start();

            // The choice screen, with the age limit stressed in red.
            IdentifyOptionFragment choice = (IdentifyOptionFragment) shown(activity);
            Spanned age = (Spanned) choice.ageLimitText.getText();
            ForegroundColorSpan[] red = age.getSpans(0, age.length(), ForegroundColorSpan.class);
            assertEquals("年滿20歲", age.subSequence(age.getSpanStart(red[0]), age.getSpanEnd(red[0])).toString());

            choice.normalButton.performClick();
            idleMainLooper();
            GarsaRexIdentifyFragment input = (GarsaRexIdentifyFragment) shown(activity);

            input.accountIdField.setText("a123456789");
            input.cellphoneField.setText("0912345678");
            // A valid ID unlocks the CRS answer; "yes" shows the statement with the ID.
            assertTrue(input.crsRadioGroup.getChildAt(0).isEnabled());
            input.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
            assertTrue(lastDialog().contains("A123456789"));

            input.sendVerifyButton.performClick();
            await(() -> lastDialog().contains("OTP 123456"));
            LocalGateway.Request send = gw.to(GATEWAY).get(0);
            assertEquals("A123456789", field(send.body, "IDNO"));
            assertEquals("0912345678", field(send.body, "Phone"));

            // Verify is enabled by a six-digit code only.
            input.authCodeField.setText("12345");
            assertFalse(input.authCheckButton.isEnabled());
            input.authCodeField.setText("123456");
            input.authCheckButton.performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(GarsaRexActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("123456", field(gw.to(GATEWAY).get(1).body, "OTP"));
            assertEquals("A123456789", GarsaRexAccount.getInstance().getOOID());
        }
    }

    @Test
    public void naturalChoiceOpensCertificateCapture() {
        GarsaRexIdentifyActivity activity = start();
        ((IdentifyOptionFragment) shown(activity)).naturalButton.performClick();
        idleMainLooper();
        assertTrue(shown(activity) instanceof EddaIdentifyFragment);
    }

    @Test
    public void crsNoWrongIdAndRejectedCodeSendNothingOrShowTheServerReason() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GATEWAY, LocalGateway.byProgram(
                    "/OpenAccount/eDDA/S01801", out("000", ""),
                    "/OpenAccount/eDDA/S01901", out("101", "驗證碼錯誤")));
            GarsaRexIdentifyActivity activity = start();
            GarsaRexIdentifyActivity.showFragment(activity, 0);
            GarsaRexIdentifyFragment input = (GarsaRexIdentifyFragment) shown(activity);

            // No CRS answer, then "no": a hint, and nothing is sent.
            input.accountIdField.setText("A123456789");
            input.cellphoneField.setText("0912345678");
            input.sendVerifyButton.performClick();
            assertTrue(lastDialog().equals(activity.getString(R.string.crs_hint)));
            input.crsRadioGroup.check(R.id.open_identify_crs_radio_no);
            input.sendVerifyButton.performClick();
            assertEquals(activity.getString(R.string.crs_warning), lastDialog());

            // "Yes" with a wrong check digit or a short phone number: an alert, nothing sent.
            input.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
            input.accountIdField.setText("A123456788");
            input.sendVerifyButton.performClick();
            idleMainLooper();
            assertEquals("請輸入正確的身份證字號", lastDialog());
            input.accountIdField.setText("A123456789");
            input.cellphoneField.setText("09123");
            input.sendVerifyButton.performClick();
            idleMainLooper();
            assertEquals("請輸入正確的手機號碼", lastDialog());
            assertTrue(gw.requests.isEmpty());

            // A code the server rejects shows its reason and opens nothing.
            input.authCodeField.setText("654321");
            input.authCheckButton.performClick();
            await(() -> lastDialog().contains("驗證碼錯誤"));
            assertEquals("驗證認證碼失敗：驗證碼錯誤", lastDialog());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }
}

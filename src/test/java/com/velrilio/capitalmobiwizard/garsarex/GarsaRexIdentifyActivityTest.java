package com.velrilio.capitalmobiwizard.garsarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static testsupport.Screens.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.Fragment;

import app.edda.agreement.EddaIdentifyFragment;
import app.garsarex.listeners.GarsaRexIdentifyFragment;
import app.garsarex.listeners.IdentifyOptionFragment;

import broker.BrokerServer;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Broker;

/** Securities opening, step 1, from the home screen: the identification choice, then ID + mobile + CRS with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class GarsaRexIdentifyActivityTest {

    static final String NEW_ID = "C120000009";
    static final String MOBILE = "0955123456";

    @Before
    public void device() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        EddaIdentifyFragment.instance = null;
    }

    /** Closes every dialog on screen. */
    public static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        idleMainLooper();
    }

    /** Opens the next activity of this class that the app starts (others started meanwhile are passed over), as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        Broker.await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Whether the app has started an activity of this class since the last look (the record is used up). */
    static boolean started(Class<? extends Activity> type) {
        boolean found = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            found |= i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /** The app from its launcher: home, then the online opening hub. */
    public static OpenOptionActivity hub() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        idleMainLooper();
        dismissDialogs();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.home_btn_garsarex).performClick();
        return next(OpenOptionActivity.class);
    }

    /** The hub's securities button and the choice of a first application or a login to go on. */
    static void securities(OpenOptionActivity hub, int choice) {
        hub.garsaRexButton.performClick();
        idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        idleMainLooper();
    }

    static Fragment shown(GarsaRexIdentifyActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** From the hub's first application to the ID + mobile screen, the CRS answered "yes". */
    static GarsaRexIdentifyFragment identity(String id, String mobile) {
        securities(hub(), 0);
        GarsaRexIdentifyActivity activity = next(GarsaRexIdentifyActivity.class);
        ((IdentifyOptionFragment) shown(activity)).normalButton.performClick();
        idleMainLooper();
        GarsaRexIdentifyFragment input = (GarsaRexIdentifyFragment) shown(activity);
        input.accountIdField.setText(id);
        input.cellphoneField.setText(mobile);
        input.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
        dismissDialogs();
        return input;
    }

    /** The whole identity check with the code the server sent: the password screen opens. */
    static GarsaRexActivity identified(BrokerServer broker, String id, String mobile) {
        GarsaRexIdentifyFragment input = identity(id, mobile);
        input.sendVerifyButton.performClick();
        Broker.await(() -> dialogs().contains("簡訊認證碼發送完成"));
        dismissDialogs();
        input.authCodeField.setText(Broker.smsCode(broker, id));
        input.authCheckButton.performClick();
        return next(GarsaRexActivity.class);
    }

    @Test
    public void newApplicantVerifiesTheMobileWithTheSmsCodeAndGoesOnToThePassword() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            GarsaRexIdentifyFragment input = identity(NEW_ID.toLowerCase(), MOBILE);
            input.sendVerifyButton.performClick();
            Broker.await(() -> dialogs().contains("簡訊認證碼發送完成"));
            String code = Broker.smsCode(broker, NEW_ID);
            assertTrue(broker.lastLog("code " + code).startsWith("SMS to " + MOBILE));
            dismissDialogs();

            // A wrong code: the server's reason, and nothing opens.
            input.authCodeField.setText(code.equals("000000") ? "000001" : "000000");
            input.authCheckButton.performClick();
            Broker.await(() -> dialogs().contains("驗證認證碼失敗：驗證碼錯誤或已逾時"));
            dismissDialogs();
            assertFalse(started(GarsaRexActivity.class));

            input.authCodeField.setText(code);
            input.authCheckButton.performClick();
            next(GarsaRexActivity.class);
            assertEquals(MOBILE, broker.members.securities(NEW_ID).get("Mobile").getAsString());
            assertEquals(NEW_ID, GarsaRexAccount.getInstance().getOOID());
            assertEquals(MOBILE, GarsaRexAccount.getInstance().getOOPhone());
        }
    }

    @Test
    public void crsAgeIdAndPhoneRulesSendNothing() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            securities(hub(), 0);
            GarsaRexIdentifyActivity activity = next(GarsaRexIdentifyActivity.class);
            // The choice screen, with the age limit stressed in red; "natural" opens the certificate capture.
            IdentifyOptionFragment choice = (IdentifyOptionFragment) shown(activity);
            Spanned age = (Spanned) choice.ageLimitText.getText();
            ForegroundColorSpan[] red = age.getSpans(0, age.length(), ForegroundColorSpan.class);
            assertEquals("年滿20歲", age.subSequence(age.getSpanStart(red[0]), age.getSpanEnd(red[0])).toString());
            choice.naturalButton.performClick();
            idleMainLooper();
            assertTrue(shown(activity) instanceof EddaIdentifyFragment);
            activity.onBackPressed();
            idleMainLooper();
            ((IdentifyOptionFragment) shown(activity)).normalButton.performClick();
            idleMainLooper();
            GarsaRexIdentifyFragment input = (GarsaRexIdentifyFragment) shown(activity);

            // No CRS answer, then "no": a hint each, and nothing is sent.
            input.accountIdField.setText(NEW_ID);
            input.cellphoneField.setText(MOBILE);
            assertTrue(input.crsRadioGroup.getChildAt(0).isEnabled());
            input.sendVerifyButton.performClick();
            assertTrue(dialogs().contains(activity.getString(R.string.crs_hint)));
            dismissDialogs();
            input.crsRadioGroup.check(R.id.open_identify_crs_radio_no);
            input.sendVerifyButton.performClick();
            assertTrue(dialogs().contains(activity.getString(R.string.crs_warning)));
            dismissDialogs();

            // "Yes" states the ID; then a wrong check digit or a short phone number: an alert each.
            input.crsRadioGroup.check(R.id.open_identify_crs_radio_yes);
            assertTrue(dialogs().contains(NEW_ID));
            dismissDialogs();
            input.accountIdField.setText("C120000008");
            input.sendVerifyButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("請輸入正確的身份證字號"));
            dismissDialogs();
            input.accountIdField.setText(NEW_ID);
            input.cellphoneField.setText("09123");
            input.sendVerifyButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("請輸入正確的手機號碼"));
            // Verify is enabled by a six-digit code only.
            input.authCodeField.setText("12345");
            assertFalse(input.authCheckButton.isEnabled());
            assertEquals(null, broker.lastLog("SMS to"));
        }
    }
}

/*
 * Drives the electronic add-on entry through the hub's list dialog against the broker. fromTheHub
 * builds a fresh home screen, picks a list item and builds ElectronicIdentifyActivity from the
 * intent it started. idCheck and tradingLogin continue to the trading-password login;
 * identityCheck, smsChecked and passwordSet go through step 1, the SMS check and the set-password
 * step. The step fragments and AppState are singletons held in static fields, so the fragments are
 * cleared before each screen and AppState.instance is set to null between flows. Each wait polls
 * with await on the shown fragment, the last dialog's text or a started intent.
 */
package app.electronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.AppState;

import broker.BrokerServer;
import broker.Store;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicIdentifyActivity;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicOpenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import testsupport.Broker;
import testsupport.Screens;

import static testsupport.Broker.await;
import static testsupport.Screens.startedBy;

/**
 * The electronic add-on's entry from the hub's "加開電子戶": the ID check, the logins by trading
 * password and by opening password, setting the opening password by SMS code and birthday, and
 * changing it from the progress query; against the broker's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicIdentifyTest {

    @Before
    public void fresh() {
        FakeAndroidKeyStore.install();
        // Cached step fragments from another test would belong to a gone screen, so all four are
        // dropped.
        ElectronicIdentifyFragment.instance = null;
        ElectronicLoginFragment.instance = null;
        IdentifyFragment.instance = null;
        ElectronicSetPasswordFragment.instance = null;
    }

    static Fragment shown(ElectronicIdentifyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * True when the activity started an intent for the target class.
     */
    static boolean started(Activity activity, Class<?> target) {
        return startedBy(activity, target) != null;
    }

    /** The message of the dialog shown last, "" when there is none. */
    static String lastDialogText() {
        return Objects.toString(Screens.message(), "");
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it has no AppCompat title view, so callers can poll
        // before the dialog exists.
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    static void confirmDialog() {
        // button1 is the dialog's positive button; idling the main looper runs whatever the click
        // posts.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Home → online opening hub → "加開電子戶" → the item (0 "加開電子戶開戶", 1 "修改及進度查詢"). */
    static ElectronicIdentifyActivity fromTheHub(int item) {
        // The step fragments are cached in static fields; the screens of an earlier visit in this
        // test are never destroyed, so their fragments cannot join the new screen.
        ElectronicIdentifyFragment.instance = null;
        ElectronicLoginFragment.instance = null;
        IdentifyFragment.instance = null;
        ElectronicSetPasswordFragment.instance = null;
        // Built fresh each time, so the started intent is read from this home screen alone.
        OpenOptionActivity home = Robolectric.buildActivity(OpenOptionActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.home_btn_electronicOpen).performClick();
        // The hub button opens an AppCompat list dialog, and item is the row position in it.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick is given the row's view, position and id, all for the same position.
        items.performItemClick(items.getChildAt(item), item, items.getItemIdAtPosition(item));
        ShadowLooper.idleMainLooper();
        // The intent the list item started is replayed to build the identify activity.
        Intent launch = startedBy(home, ElectronicIdentifyActivity.class);
        return Robolectric.buildActivity(ElectronicIdentifyActivity.class, launch).setup().get();
    }

    /** The ID check for a customer with an electronic and a normal account: the trading password login. */
    static ElectronicLoginFragment idCheck(ElectronicIdentifyActivity activity, String id) {
        ElectronicIdentifyFragment identify = (ElectronicIdentifyFragment) shown(activity);
        identify.loginIdInput.setText(id);
        identify.confirmButton.performClick();
        // The step changes once the server has answered the ID check; for this kind of customer it
        // becomes the login fragment.
        await(() -> shown(activity) instanceof ElectronicLoginFragment);
        return (ElectronicLoginFragment) shown(activity);
    }

    /** From the hub to the opening tabs by trading password login: the ElectronicOpenActivity intent. */
    static Intent tradingLogin(String id, String password) {
        // Item 0 is the add-on opening path.
        ElectronicIdentifyActivity activity = fromTheHub(0);
        ElectronicLoginFragment login = idCheck(activity, id);
        login.userPwEdit.setText(password);
        login.loginButton.performClick();
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] open = new Intent[1];
        await(() -> (open[0] = startedBy(activity, ElectronicOpenActivity.class)) != null);
        return open[0];
    }

    @Test
    public void idCheckThenTradingPasswordLoginOpensTheTabs() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            ElectronicIdentifyActivity activity = fromTheHub(0);
            // A mistyped ID is refused before anything is sent.
            ElectronicIdentifyFragment identify = (ElectronicIdentifyFragment) shown(activity);
            identify.loginIdInput.setText("E123456784");
            identify.confirmButton.performClick();
            // Idled so the dialog posted by the click exists before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("身分證字號輸入錯誤，請重新輸入", lastDialogText());

            // An electronic and a normal account: the server has a trading password for this customer.
            ElectronicLoginFragment login = idCheck(activity, "e123456783");
            // The ID check fills accountInfos with four accounts.
            assertEquals(4, AppState.getInstance().accountInfos.size());
            // Step 0 marks the trading-password path; the later tests show step 1 for the identity
            // check and step 2 for the progress query.
            assertEquals(0, AppState.getInstance().loginStep);
            // The lower-case ID that was typed is shown upper-cased in the login step.
            assertEquals("E123456783", login.userIdEdit.getText().toString());
            assertEquals("交易密碼登入", login.descriptionText.getText().toString());

            // With no password typed, the login is refused with the account-or-password message.
            login.loginButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("帳號或密碼輸入錯誤，請重新確認輸入內容", lastDialogText());

            login.userPwEdit.setText("jh2468");
            login.loginButton.performClick();
            await(() -> started(activity, ElectronicOpenActivity.class));
            // Both flags are "Y" after a trading-password login; setting the opening password
            // instead leaves passwordFlag "N".
            assertEquals("Y", AppState.getInstance().passwordFlag);
            assertEquals("Y", AppState.getInstance().loginName);
            // No application yet: the online ID the server gave is empty.
            assertEquals("", AppState.getInstance().onlineId);
            // The broker logged the password check's 200 reply with code 000.
            assertTrue(broker.lastLog("/Password/S0001 -> 200 {\"Code\":\"000\"") != null);
        }
    }

    static void pickBirthday(IdentifyFragment step1, int year, int month, int day) {
        // Opens the picker from the birthday field and confirms the new date with its positive
        // button.
        step1.birthdayPicker.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in DatePicker, so March is 2.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the hub, a customer with only normal accounts: the identity check of step 1 with the mobile typed and the birthday on file. */
    static IdentifyFragment identityCheck(String id, String mobile, String birthday) {
        ElectronicIdentifyActivity activity = fromTheHub(0);
        ElectronicIdentifyFragment identify = (ElectronicIdentifyFragment) shown(activity);
        identify.loginIdInput.setText(id);
        identify.confirmButton.performClick();
        // A customer with only normal accounts is told to set an opening password, and confirming
        // moves on to step 1.
        await(() -> lastDialogText().equals("您尚未開立電子戶，請從自訂開戶密碼進行電子加戶流程"));
        confirmDialog();
        await(() -> shown(activity) instanceof IdentifyFragment);
        IdentifyFragment step1 = (IdentifyFragment) shown(activity);
        assertEquals(1, AppState.getInstance().loginStep);
        // The ID typed on the first screen is carried into step 1.
        assertEquals(id, step1.accountIdInput.getText().toString());
        step1.cellphoneInput.setText(mobile);
        // The yyyyMMdd text is split by position: "19750315" gives year 1975, month 3 − 1 = 2 and
        // day 15.
        pickBirthday(step1, Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(4, 6)) - 1,
                Integer.parseInt(birthday.substring(6)));
        return step1;
    }

    /** The SMS code sent to the typed mobile and checked: the set-password step. */
    static ElectronicSetPasswordFragment smsChecked(BrokerServer broker, IdentifyFragment step1) {
        // Sends the code, waits for the sent dialog, types the code the broker holds for the
        // step's ID, then waits for the set-password step.
        step1.sendVerifyButton.performClick();
        await(() -> lastDialogText().startsWith("驗證碼已發送至"));
        step1.verifyCodeInput.setText(Broker.smsCode(broker, step1.accountIdInput.getText().toString()));
        step1.authCheckButton.performClick();
        // The activity is taken from the fragment, since the caller passes only the step.
        ElectronicIdentifyActivity activity = (ElectronicIdentifyActivity) step1.getActivity();
        await(() -> shown(activity) instanceof ElectronicSetPasswordFragment);
        return (ElectronicSetPasswordFragment) shown(activity);
    }

    /** The opening password set: the ElectronicOpenActivity intent. */
    static Intent passwordSet(ElectronicSetPasswordFragment setPw, String password) {
        setPw.passwordInput.setText(password);
        setPw.passwordConfirmInput.setText(password);
        // Both fields are filled with the same text, since a mismatch keeps startButton off; the
        // await then watches the activity hosting the step.
        setPw.startButton.performClick();
        Intent[] open = new Intent[1];
        await(() -> (open[0] = startedBy(setPw.getActivity(), ElectronicOpenActivity.class)) != null);
        return open[0];
    }

    @Test
    public void identityCheckBySmsCodeAndBirthdayThenTheOpeningPasswordIsSet() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // The birthday given matches the one the broker holds for this customer, so the field
            // counts as valid.
            IdentifyFragment step1 = identityCheck("F223456786", "0933222111", "19750315");
            assertTrue(step1.birthdayValid);
            step1.sendVerifyButton.performClick();
            // The dialog masks the mobile, keeping the first four and last three digits and
            // showing the middle three as asterisks; the broker's log holds the full number.
            await(() -> lastDialogText().equals("驗證碼已發送至0933***111"));
            assertTrue(broker.lastLog("SMS to 0933222111 for F223456786") != null);

            // A code other than the one sent is refused by the server.
            step1.verifyCodeInput.setText(Broker.smsCode(broker, "F223456786").equals("000000") ? "111111" : "000000");
            // The ternary above picks a code sure to differ from the sent one, whichever code that
            // is.
            step1.authCheckButton.performClick();
            await(() -> lastDialogText().equals("驗證碼錯誤或已逾時"));

            ElectronicSetPasswordFragment setPw = smsChecked(broker, step1);
            // The checked mobile is kept in AppState.
            assertEquals("0933222111", AppState.getInstance().phone);

            // Passwords that differ keep the button off.
            setPw.passwordInput.setText("abcd1234");
            setPw.passwordConfirmInput.setText("abcd1235");
            // The mismatch message appears in passwordPrompt, and the start button stays off.
            assertEquals("確認密碼與原密碼不符合", setPw.passwordPrompt.getText().toString());
            assertTrue(!setPw.startButton.isEnabled());
            // A confirmed password made weak and then strong again needs its confirmation again.
            setPw.passwordConfirmInput.setText("abcd1234");
            setPw.passwordInput.setText("abcd");
            setPw.passwordInput.setText("abcd1234");
            assertTrue(!setPw.startButton.isEnabled());

            passwordSet(setPw, "abcd1234");
            JsonObject application = broker.store.applications("electronic").get("F223456786");
            // The broker stores the password as its MD5, which is compared through Store.md5.
            assertEquals(Store.md5("abcd1234"), application.get("Password").getAsString());
            assertEquals("0933222111", application.get("Mobile").getAsString());
            // The opening-password path leaves passwordFlag "N", unlike the "Y" of the trading
            // login.
            assertEquals("N", AppState.getInstance().passwordFlag);
        }
    }

    /** The screen turned while the password is sent: the late reply opens nothing on the gone screen. */
    @Test
    public void aScreenTurnedWhileThePasswordIsSentStartsOver() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            ElectronicSetPasswordFragment setPw = smsChecked(broker, identityCheck("F223456786", "0933222111", "19750315"));
            setPw.passwordInput.setText("abcd1234");
            setPw.passwordConfirmInput.setText("abcd1234");
            setPw.startButton.performClick();
            // The activity is recreated right after the click, while the request is under way.
            setPw.getActivity().recreate();
            // The old fragment's progress dialog being cleared shows that the late reply was
            // handled.
            await(() -> setPw.progressDialog == null);
            // The server still saved the password even though the screen went away.
            assertEquals(Store.md5("abcd1234"), broker.store.applications("electronic").get("F223456786").get("Password").getAsString());
            // ElectronicIdentifyActivity.instance now points to the recreated screen, which
            // started no opening and shows the first step again.
            assertTrue(!started(ElectronicIdentifyActivity.instance, ElectronicOpenActivity.class));
            assertTrue(shown(ElectronicIdentifyActivity.instance) instanceof ElectronicIdentifyFragment);
        }
    }

    @Test
    public void identityCheckNeedsTheBirthdayOnFileAndAgeTwenty() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // The customer on file turns 20 tomorrow.
            Calendar birthday = Calendar.getInstance();
            birthday.add(Calendar.YEAR, -20);
            birthday.add(Calendar.DAY_OF_MONTH, 1);
            String onFile = new SimpleDateFormat("yyyyMMdd").format(birthday.getTime());
            // The customer's birthday on file is replaced, so the birthday check passes with this
            // same date.
            broker.store.customer("F223456786").addProperty("birthday", onFile);
            IdentifyFragment step1 = identityCheck("F223456786", "0933222111", onFile);
            // The birthday passes; the age is checked only when the code is requested.
            assertTrue(step1.birthdayValid);
            step1.sendVerifyButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("電子戶加開年齡需年滿20歲", lastDialogText());
            // The refusal comes before any SMS, since the broker logged none.
            assertEquals(null, broker.lastLog("SMS to"));

            // A date other than the one on file is refused and locks the button.
            pickBirthday(step1, 1990, 0, 15);
            // The mismatch message is written into the birthday field itself.
            assertEquals("您所輸入的出生年月日與分公司基本資料不符", step1.birthdayPicker.getText().toString());
            assertTrue(!step1.sendVerifyButton.isEnabled());
        }
    }

    @Test
    public void idCheckFindsNoAddableAccountOrAnApplicationAlreadyOnFile() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // Every account of this customer is already electronic.
            ElectronicIdentifyActivity activity = fromTheHub(0);
            ElectronicIdentifyFragment identify = (ElectronicIdentifyFragment) shown(activity);
            // A customer whose accounts are all electronic already.
            identify.loginIdInput.setText("A123456789");
            identify.confirmButton.performClick();
            await(() -> "查無可申請電子戶之帳號".equals(lastDialogText()));
            // The refusal comes before any CheckPWD_1 request reaches the broker.
            assertEquals(null, broker.lastLog("CheckPWD_1"));

            // An application already on file: warned, then sent to the progress query.
            passwordSet(smsChecked(broker, identityCheck("F223456786", "0922333444", "19750315")), "abcd1234");
            // Cleared so the second entry does not see state from the completed application.
            AppState.instance = null;
            ElectronicIdentifyActivity again = fromTheHub(0);
            ((ElectronicIdentifyFragment) shown(again)).loginIdInput.setText("F223456786");
            ((ElectronicIdentifyFragment) shown(again)).confirmButton.performClick();
            // The ID check finds the application and warns; confirming moves to the progress-query
            // login at step 2.
            await(() -> lastDialogText().startsWith("目前流程已有資料"));
            confirmDialog();
            await(() -> shown(again) instanceof ElectronicLoginFragment);
            assertEquals(2, AppState.getInstance().loginStep);
            assertEquals("查詢申請進度流程", ((ElectronicLoginFragment) shown(again)).descriptionText.getText().toString());
        }
    }

    @Test
    public void progressQueryLogsInWithTheOpeningPasswordAndForgotPasswordChangesIt() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            passwordSet(smsChecked(broker, identityCheck("F223456786", "0933222111", "19750315")), "abcd1234");
            AppState.instance = null;

            // "修改及進度查詢": forgot password, the code to the mobile on the application.
            ElectronicIdentifyActivity activity = fromTheHub(1);
            // Item 1 opens straight into the login fragment in query mode, with no ID check first.
            ElectronicLoginFragment login = (ElectronicLoginFragment) shown(activity);
            assertEquals("查詢申請進度流程", login.descriptionText.getText().toString());
            login.userIdEdit.setText("F223456786");
            // The forgot-password request fills AppState.mobile with the application's mobile and
            // then reveals changePwLayout.
            login.forgotPwButton.performClick();
            await(() -> login.changePwLayout.getVisibility() == View.VISIBLE);
            assertEquals("0933222111", AppState.getInstance().mobile);
            login.sendCheckButton.performClick();
            // The mobile is masked the same way as in step 1.
            await(() -> lastDialogText().equals("驗證碼已發送至0933***111"));
            login.checkCodeEdit.setText(Broker.smsCode(broker, "F223456786"));
            login.checkCodeButton.performClick();
            // A correct code reveals the new-password fields and retitles the step.
            await(() -> login.newPwLayout.getVisibility() == View.VISIBLE);
            assertEquals("密碼變更", login.descriptionText.getText().toString());

            // New passwords that differ.
            login.newPwEdit.setText("wxyz6789");
            login.reNewPwEdit.setText("wxyz6780");
            login.changePwButton.performClick();
            ShadowLooper.idleMainLooper();
            // Differing new passwords are refused with the consistency message.
            assertEquals("請確認密碼是否輸入一致", lastDialogText());

            login.reNewPwEdit.setText("wxyz6789");
            login.changePwButton.performClick();
            // The broker now holds the MD5 of the new password, and the password login field is
            // shown again.
            await(() -> "密碼已成功完成變更".equals(lastDialogText()));
            assertEquals(Store.md5("wxyz6789"), broker.store.applications("electronic").get("F223456786").get("Password").getAsString());
            assertTrue(login.pwLayout.isShown());

            // The old password is refused; the new one opens the application's tabs.
            login.userPwEdit.setText("abcd1234");
            login.loginButton.performClick();
            // The old password gets the plain wrong-password message, while the new one opens the
            // tabs.
            await(() -> "密碼錯誤".equals(lastDialogText()));
            login.userPwEdit.setText("wxyz6789");
            login.loginButton.performClick();
            await(() -> started(activity, ElectronicOpenActivity.class));
            // The online ID in AppState is the one the broker gave the application.
            assertEquals(broker.store.applications("electronic").get("F223456786").get("OnlineID").getAsString(),
                    AppState.getInstance().onlineId);
        }
    }

    @Test
    public void aLockedTradingPasswordOffersTheOpeningPasswordAndCertificateUsersGetNoSmsReset() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            ElectronicLoginFragment login = idCheck(fromTheHub(0), "E123456783");
            // Three wrong passwords: the first two each show the running count, and the third
            // brings up the locked dialog.
            for (int i = 1; i <= 3; i++) {
                login.userPwEdit.setText("wrong" + i);
                login.loginButton.performClick();
                if (i < 3) {
                    // Copied into an effectively final local for the lambda.
                    int tries = i;
                    await(() -> lastDialogText().equals("密碼錯誤，已錯誤" + tries + "次"));
                }
            }
            // Waits until the latest dialog has a positive button labelled for the custom-password
            // route; confirming it moves to step 1.
            await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null
                    && "(2)前往『自訂密碼』".equals(((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString()));
            confirmDialog();
            ElectronicIdentifyActivity activity = (ElectronicIdentifyActivity) login.getActivity();
            await(() -> shown(activity) instanceof IdentifyFragment);
            assertEquals(1, AppState.getInstance().loginStep);

            // A trading-password applicant (certificate "Y") who forgot the password is sent to
            // customer service: no progress or SMS request follows.
            broker.store.customer("E123456783").addProperty("errTimes", 0);
            AppState.instance = null;
            // Completes an application through the trading-password login, using
            // ElectronicOpenTest's submission helper.
            ElectronicOpenTest.submitted(broker, tradingLogin("E123456783", "jh2468"));
            // The agreement page's certificate flow ends in its activation dialog, left unanswered.
            await(() -> Screens.activation() != null);
            Screens.activation().dismiss();
            // Cleared again so the progress query starts without the submitted application's
            // state.
            AppState.instance = null;
            ElectronicLoginFragment query = (ElectronicLoginFragment) shown(fromTheHub(1));
            query.userIdEdit.setText("E123456783");
            query.forgotPwButton.performClick();
            // Here forgot password shows only a dialog titled for forgotten passwords.
            await(() -> "忘記密碼".equals(dialogTitle()));
            // No progress request reached the broker, and the change layout stays hidden.
            assertEquals(null, broker.lastLog("/OpenAccount/PlusE/S00901"));
            assertEquals(View.GONE, query.changePwLayout.getVisibility());
        }
    }
}

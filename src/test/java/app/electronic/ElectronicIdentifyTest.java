package app.electronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.AppState;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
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

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import testsupport.LocalGateway;

import static testsupport.LocalGateway.coded;
import static testsupport.LocalGateway.field;
import static testsupport.LocalGateway.await;
import static testsupport.LocalGateway.byProgram;

/** The electronic add-on's entry: ID check, then login by trading or by opening password. */
@RunWith(RobolectricTestRunner.class)
public class ElectronicIdentifyTest {

    static final String GW = "/E-Account/ashx/GatewayASHX.ashx";
    static final String ACCOUNTS = accounts("19800101");

    static String accounts(String birthday) {
        return coded("000", "{'Status':'0','ListOfAccountInfo':["
                + "{'MarketCode':'S','UnitOut':'9A00','Acno':'1234567','CustName':'王小明','TradeMethod':'3','Birthday':'" + birthday + "'},"
                + "{'MarketCode':'S','UnitOut':'9A01','Acno':'7654321','CustName':'王小明','TradeMethod':'1','Birthday':'" + birthday + "'}]}");
    }

    @Before
    public void fresh() {
        FakeAndroidKeyStore.install();
        AppState.instance = null;
        ElectronicIdentifyFragment.instance = null;
        ElectronicLoginFragment.instance = null;
        IdentifyFragment.instance = null;
        ElectronicSetPasswordFragment.instance = null;
    }

    static Fragment shown(ElectronicIdentifyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void idCheckThenTradingPasswordLoginOpensTheTabs() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GW, byProgram(
                    "/OpenAccount/S01901", coded("000", "TKN1"),
                    "/OpenAccount/S00801", coded("000", "")));
            gw.reply("/E-Account/ashx/GatewayASHXGetAccInfo.ashx", ACCOUNTS);
            gw.reply("/E-Account/ashx/CheckPWD_1.ashx", coded("000", ""));
            gw.reply("/E-Account/ashx/GatewayASHXPd.ashx", "{\"Code\":\"000\",\"Status\":\"0\",\"Token\":\"{TKN2}\"}");

            // OpenOptionActivity's "加開電子戶開戶" starts the activity with no extras.
            ElectronicIdentifyActivity activity = Robolectric.buildActivity(ElectronicIdentifyActivity.class,
                    new Intent()).setup().get();
            ElectronicIdentifyFragment identify = (ElectronicIdentifyFragment) shown(activity);
            identify.loginIdInput.setText("a123456789");
            identify.confirmButton.performClick();

            await(() -> shown(activity) instanceof ElectronicLoginFragment);
            assertEquals("A123456789", field(gw.to(GW).get(0).body, "IDNO"));
            assertEquals("TKN1", field(gw.to(GW).get(1).body, "token"));
            assertEquals("A123456789", field(gw.to("/E-Account/ashx/GatewayASHXGetAccInfo.ashx").get(0).body, "IDNO"));
            assertEquals("A123456789", field(gw.to("/E-Account/ashx/CheckPWD_1.ashx").get(0).body, "IDNO"));
            assertEquals(2, AppState.getInstance().accountInfos.size());
            assertEquals(0, AppState.getInstance().loginStep);

            ElectronicLoginFragment login = (ElectronicLoginFragment) shown(activity);
            assertEquals("A123456789", login.userIdEdit.getText().toString());
            assertEquals("交易密碼登入", login.descriptionText.getText().toString());
            login.userPwEdit.setText("pw1234");
            login.loginButton.performClick();

            await(() -> started(activity, ElectronicOpenActivity.class));
            LocalGateway.Request check = gw.to("/E-Account/ashx/GatewayASHXPd.ashx").get(0);
            assertEquals("pw1234", field(check.body, "Password"));
            assertEquals("2", field(check.body, "Func"));
            assertEquals("TKN2", AppState.getInstance().token);
            assertEquals("Y", AppState.getInstance().passwordFlag);
        }
    }

    /** Whether the activity has started the given one (other intents, e.g. permission requests, are passed over). */
    static boolean started(Activity activity, Class<?> target) {
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return true;
            }
        }
        return false;
    }

    static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void forgotPasswordSendsSmsCodeAndChangesPassword() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GW, byProgram(
                    "/OpenAccount/S01901", coded("000", "TKN1"),
                    "/OpenAccount/S00801", coded("000", "OID7"),
                    "/OpenAccount/PlusE/S00101", coded("000", "[{'Page':'2','IsCert':'N'}]"),
                    "/OpenAccount/PlusE/S00901", coded("000", "[{'Mobile':'0912345678'}]"),
                    "/Tool/S0005", coded("000", "246810"),
                    "/Tool/S0006", coded("000", "OK"),
                    "/OpenAccount/S00101", coded("000", "OK")));

            // "修改及進度查詢": loginStep 2 and login_type 0.
            AppState.getInstance().loginStep = 2;
            ElectronicIdentifyActivity activity = Robolectric.buildActivity(ElectronicIdentifyActivity.class,
                    new Intent().putExtra("login_type", 0)).setup().get();
            ElectronicLoginFragment login = (ElectronicLoginFragment) shown(activity);
            assertEquals("查詢申請進度流程", login.descriptionText.getText().toString());
            login.userIdEdit.setText("A123456789");
            login.forgotPwButton.performClick();

            await(() -> login.changePwLayout.getVisibility() == View.VISIBLE);
            assertEquals("0912345678", AppState.getInstance().mobile);
            assertEquals("OID7", field(gw.to(GW).get(2).body, "OnlineID"));
            assertEquals("N", AppState.getInstance().loginName);

            login.sendCheckButton.performClick();
            await(() -> "246810".equals(lastDialogText()));
            LocalGateway.Request sms = gw.to(GW).get(4);
            assertEquals("0912345678", field(sms.body, "mobile"));
            assertEquals("online_change", field(sms.body, "functionname"));

            login.checkCodeEdit.setText(" 246810 ");
            login.checkCodeButton.performClick();
            await(() -> login.newPwLayout.getVisibility() == View.VISIBLE);
            assertEquals("246810", field(gw.to(GW).get(5).body, "authentication"));
            assertEquals("密碼變更", login.descriptionText.getText().toString());

            login.newPwEdit.setText("abcd1234");
            login.reNewPwEdit.setText("abcd1234");
            login.changePwButton.performClick();
            await(() -> login.newPwLayout.getVisibility() == View.GONE);
            LocalGateway.Request change = gw.to(GW).get(6);
            assertEquals(md5("abcd1234"), field(change.body, "Password"));
            assertEquals("2", field(change.body, "function"));
            assertEquals("密碼已成功完成變更", lastDialogText());
            assertTrue(login.pwLayout.isShown());
        }
    }

    /** ID check answered "999" (no trading password) leads to the identity check of step 1. */
    static IdentifyFragment identityCheck(LocalGateway gw, Calendar birthday) {
        String crm = new java.text.SimpleDateFormat("yyyyMMdd").format(birthday.getTime());
        gw.reply("/E-Account/ashx/GatewayASHXGetAccInfo.ashx", accounts(crm));
        gw.reply("/E-Account/ashx/CheckPWD_1.ashx", coded("999", ""));
        ElectronicIdentifyActivity activity = Robolectric.buildActivity(ElectronicIdentifyActivity.class,
                new Intent()).setup().get();
        ElectronicIdentifyFragment identify = (ElectronicIdentifyFragment) shown(activity);
        identify.loginIdInput.setText("A123456789");
        identify.confirmButton.performClick();
        await(() -> shown(activity) instanceof IdentifyFragment);
        IdentifyFragment step1 = (IdentifyFragment) shown(activity);
        assertEquals(1, AppState.getInstance().loginStep);
        assertEquals("A123456789", step1.accountIdInput.getText().toString());
        step1.cellphoneInput.setText("0912345678");
        step1.birthdayPicker.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH),
                birthday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return step1;
    }

    @Test
    public void identityCheckByPhoneCodeAndBirthdayThenSetOpeningPassword() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GW, byProgram(
                    "/OpenAccount/S01901", coded("000", "TKN1"),
                    "/OpenAccount/S00801", coded("000", ""),
                    "/Tool/S0005", coded("000", "135790"),
                    "/Tool/S0006", coded("000", "OK"),
                    "/OpenAccount/S00101", coded("000", "OK")));
            // Turned 20 yesterday: old enough (the month of the birthday counts from zero).
            Calendar birthday = Calendar.getInstance();
            birthday.add(Calendar.YEAR, -20);
            birthday.add(Calendar.DAY_OF_MONTH, -1);
            IdentifyFragment step1 = identityCheck(gw, birthday);
            assertTrue(step1.birthdayValid);
            assertTrue(step1.sendVerifyButton.isEnabled());

            step1.sendVerifyButton.performClick();
            await(() -> gw.to(GW).size() == 3);
            assertEquals("0912345678", field(gw.to(GW).get(2).body, "mobile"));
            step1.verifyCodeInput.setText("135790");
            assertTrue(step1.authCheckButton.isEnabled());
            step1.authCheckButton.performClick();

            ElectronicIdentifyActivity activity = (ElectronicIdentifyActivity) step1.getActivity();
            await(() -> shown(activity) instanceof ElectronicSetPasswordFragment);
            assertEquals("135790", field(gw.to(GW).get(3).body, "authentication"));
            assertEquals("0912345678", AppState.getInstance().phone);

            ElectronicSetPasswordFragment setPw = (ElectronicSetPasswordFragment) shown(activity);
            setPw.passwordInput.setText("abcd1234");
            assertTrue(!setPw.startButton.isEnabled());
            setPw.passwordConfirmInput.setText("abcd1234");
            assertTrue(setPw.startButton.isEnabled());
            setPw.startButton.performClick();
            await(() -> started(activity, ElectronicOpenActivity.class));
            LocalGateway.Request set = gw.to(GW).get(6);
            assertEquals(md5("abcd1234"), field(set.body, "Password"));
            assertEquals("1", field(set.body, "function"));
            assertEquals("N", AppState.getInstance().passwordFlag);
        }
    }

    static String onlyElectronic() {
        return ACCOUNTS.replace("\\\"TradeMethod\\\":\\\"1\\\"", "\\\"TradeMethod\\\":\\\"7\\\"");
    }

    @Test
    public void idCheckRejectsBadIdsNoAddableAccountAndAnExistingApplication() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GW, byProgram(
                    "/OpenAccount/S01901", coded("000", "TKN1"),
                    "/OpenAccount/S00801", coded("000", "")));
            gw.reply("/E-Account/ashx/GatewayASHXGetAccInfo.ashx", onlyElectronic());
            ElectronicIdentifyActivity activity = Robolectric.buildActivity(ElectronicIdentifyActivity.class,
                    new Intent()).setup().get();
            ElectronicIdentifyFragment identify = (ElectronicIdentifyFragment) shown(activity);

            identify.loginIdInput.setText("A123456788");
            identify.confirmButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("身分證字號輸入錯誤，請重新輸入", lastDialogText());
            assertEquals(0, gw.requests.size());

            // Every account is already electronic: nothing can be added.
            identify.loginIdInput.setText("A123456789");
            identify.confirmButton.performClick();
            await(() -> "查無可申請電子戶之帳號".equals(lastDialogText()));
            assertEquals(0, gw.to("/E-Account/ashx/CheckPWD_1.ashx").size());

            // An application already on file: warned, then sent to the progress query.
            gw.reply(GW, byProgram(
                    "/OpenAccount/S01901", coded("000", "TKN1"),
                    "/OpenAccount/S00801", coded("000", "OID7")));
            identify.confirmButton.performClick();
            await(() -> lastDialogText().startsWith("目前流程已有資料"));
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            await(() -> shown(activity) instanceof ElectronicLoginFragment);
            assertEquals(2, AppState.getInstance().loginStep);
            assertEquals("查詢申請進度流程", ((ElectronicLoginFragment) shown(activity)).descriptionText.getText().toString());
        }
    }

    @Test
    public void identityCheckNeedsTheCrmBirthdayAndAgeTwenty() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GW, byProgram(
                    "/OpenAccount/S01901", coded("000", "TKN1"),
                    "/OpenAccount/S00801", coded("000", "")));
            // Turns 20 tomorrow.
            Calendar birthday = Calendar.getInstance();
            birthday.add(Calendar.YEAR, -20);
            birthday.add(Calendar.DAY_OF_MONTH, 1);
            IdentifyFragment step1 = identityCheck(gw, birthday);
            step1.sendVerifyButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("電子戶加開年齡需年滿20歲", lastDialogText());
            assertEquals(2, gw.to(GW).size());

            // A date other than the one on file is refused and locks the button.
            step1.birthdayPicker.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(1990, 0, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("您所輸入的出生年月日與分公司基本資料不符", step1.birthdayPicker.getText().toString());
            assertTrue(!step1.sendVerifyButton.isEnabled());
        }
    }

    @Test
    public void lockedTradingPasswordOffersCustomPasswordAndCertUsersGetNoSmsReset() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/E-Account/ashx/GatewayASHXPd.ashx", "{\"Code\":\"999\",\"Status\":\"7998\",\"Message\":\"locked\"}");
            gw.reply(GW, byProgram(
                    "/OpenAccount/S01901", coded("000", "TKN1"),
                    "/OpenAccount/S00801", coded("000", "OID7"),
                    "/OpenAccount/PlusE/S00101", coded("000", "[{'Page':'2','IsCert':'Y'}]")));
            AppState.getInstance().userId = "A123456789";
            AppState.getInstance().loginStep = 0;
            ElectronicIdentifyActivity activity = Robolectric.buildActivity(ElectronicIdentifyActivity.class,
                    new Intent().putExtra("login_type", 0)).setup().get();
            ElectronicLoginFragment login = (ElectronicLoginFragment) shown(activity);
            login.userPwEdit.setText("pw1234");
            login.loginButton.performClick();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null
                    && "(2)前往『自訂密碼』".equals(((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString()));
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            await(() -> shown(activity) instanceof IdentifyFragment);
            assertEquals(1, AppState.getInstance().loginStep);

            // Progress query, forgot password: a certificate user (IsCert "Y") is sent to
            // customer service, and no progress or SMS request follows.
            AppState.getInstance().loginStep = 2;
            ElectronicIdentifyActivity query = Robolectric.buildActivity(ElectronicIdentifyActivity.class,
                    new Intent().putExtra("login_type", 0)).setup().get();
            ElectronicLoginFragment login2 = (ElectronicLoginFragment) shown(query);
            login2.userIdEdit.setText("A123456789");
            login2.forgotPwButton.performClick();
            await(() -> "忘記密碼".equals(dialogTitle()));
            assertEquals(3, gw.to(GW).size());
            assertEquals(View.GONE, login2.changePwLayout.getVisibility());
        }
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}

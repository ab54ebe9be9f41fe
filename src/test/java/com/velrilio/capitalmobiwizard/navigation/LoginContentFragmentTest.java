package com.velrilio.capitalmobiwizard.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cert.AppConfig;
import app.cert.SessionManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.R;

import java.net.URL;
import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/** The login screen's jobs: member login through LogInCenter, forgot password by SMS code, delete saved ID. */
@RunWith(RobolectricTestRunner.class)
public class LoginContentFragmentTest {

    private static final String LOGIN = "/SRVGWPortal.ashx";
    private static final String ACCOUNTS = "\"Authority\":[{\"MarketType\":\"001\",\"Unit\":\"9A00\",\"Acno\":\"1234567\",\"OrderType\":\"3\"}]";

    @Before
    public void device() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SessionManager.clearInstance();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** OpenLoginActivity as the opening hub starts it, the fragment's ID and password filled in. */
    private static LoginContentFragment open(ActivityController<OpenLoginActivity>[] holder, int type, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLoginActivity.class)
                .putExtra("login_index", index).putExtra("login_type", type);
        holder[0] = Robolectric.buildActivity(OpenLoginActivity.class, intent).setup();
        LoginContentFragment fragment = holder[0].get().loginFragment;
        fragment.userIdEdit.setText("A123456789");
        fragment.passwordEdit.setText("pw1234");
        return fragment;
    }

    private static String path(String url) throws Exception {
        return new URL(url).getPath();
    }

    /** The texts of the dialogs on screen. */
    static String dialogText() {
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void memberLoginWithCode000LogsInAndHandsBackToTheHub() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(LOGIN, "{\"Code\":\"000\",\"Message\":\"\",\"datas\":{\"SessionID\":\"{S1}\"," + ACCOUNTS + "}}");
            @SuppressWarnings("unchecked")
            ActivityController<OpenLoginActivity>[] holder = new ActivityController[1];
            LoginContentFragment fragment = open(holder, 2, 3004);
            fragment.loginButton.performClick();
            LocalGateway.await(() -> holder[0].get().isFinishing());

            assertTrue(gw.to(LOGIN).get(0).body.contains("\"idno\":\"A123456789\""));
            SessionManager session = SessionManager.getInstance();
            assertTrue(session.autoSaveEnabled);
            assertEquals(2, session.retryCount);
            assertEquals("S1", session.sessionId);
            assertEquals("1234567", session.httpSettings.tsOrders.get(0).accountNo);
            assertEquals(Activity.RESULT_OK, shadowOf(holder[0].get()).getResultCode());
            assertEquals(3004, shadowOf(holder[0].get()).getResultIntent().getIntExtra("login_index", -1));
        }
    }

    @Test
    public void aRefusedLoginShowsTheServerMessageAndAPasswordWarningOffersChangeOrNextTime() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            @SuppressWarnings("unchecked")
            ActivityController<OpenLoginActivity>[] holder = new ActivityController[1];
            LoginContentFragment fragment = open(holder, 2, 3004);

            // Any other code (1001): an error, still logged out.
            gw.reply(LOGIN, "{\"Code\":\"001\",\"Message\":\"密碼錯誤\"}");
            fragment.loginButton.performClick();
            LocalGateway.await(() -> dialogText().contains("密碼錯誤"));
            assertFalse(SessionManager.getInstance().autoSaveEnabled);
            assertFalse(holder[0].get().isFinishing());
            ShadowDialog.getLatestDialog().dismiss();

            // 000 with the 1981 password warning (1009): change now or next time; next time logs in.
            gw.reply(LOGIN, "{\"Code\":\"000\",\"Message\":\"1981;密碼即將到期\",\"datas\":{\"SessionID\":\"S2\"," + ACCOUNTS + "}}");
            fragment.loginButton.performClick();
            LocalGateway.await(() -> dialogText().contains("1981;密碼即將到期"));
            String choices = dialogText();
            assertTrue(choices, choices.contains(fragment.getString(R.string.login_change_now))
                    && choices.contains(fragment.getString(R.string.login_change_next_time)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(SessionManager.getInstance().autoSaveEnabled);
            assertTrue(holder[0].get().isFinishing());
        }
    }

    @Test
    public void forgottenPasswordIsChangedWithAnSmsCode() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            String gateway = path(AppConfig.getInstance().getGatewayUrl(22));
            gw.reply(gateway, "{\"Code\":\"000\",\"Message\":\"0912345678\",\"datas\":\"HASH\"}");
            @SuppressWarnings("unchecked")
            ActivityController<OpenLoginActivity>[] holder = new ActivityController[1];
            LoginContentFragment fragment = open(holder, 1, 3001);
            View root = fragment.rootView;

            fragment.forgotPwButton.performClick();
            assertEquals(View.VISIBLE, root.findViewById(R.id.login_ll_ChangePW).getVisibility());
            fragment.sendCheckButton.performClick();
            LocalGateway.await(() -> dialogText().contains("簡訊發送完成"));

            fragment.checkCodeEdit.setText("123456");
            fragment.checkCodeButton.performClick();
            LocalGateway.await(() -> root.findViewById(R.id.login_ll_NewPW).getVisibility() == View.VISIBLE);

            fragment.newPwEdit.setText("abcd1234");
            fragment.reNewPwEdit.setText("abcd1234");
            fragment.changePwButton.performClick();
            LocalGateway.await(() -> root.findViewById(R.id.login_ll_ChangePW).getVisibility() == View.GONE);

            assertEquals(3, gw.to(gateway).size());
            assertTrue(gw.to(gateway).get(0).body.contains("\"IDNO\":\"A123456789\""));
            assertTrue(gw.to(gateway).get(1).body.contains("\"OTP\":\"123456\""));
            String change = gw.to(gateway).get(2).body;
            assertTrue(change, change.contains("\"Password\":\"" + app.util.CommonUtils.md5("abcd1234") + "\"")
                    && change.contains("\"HashKey\":\"HASH\"") && change.contains("\"Mobile\":\"0912345678\""));
            assertTrue(dialogText().contains("密碼變更完成"));
        }
    }

    @Test
    public void deletingTheSavedIdAsksTheServer() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            String delete = path(AppConfig.getInstance().getServiceUrl(22));
            gw.reply(delete, "{\"Rcode\":\"0000\"}", Charset.forName("Big5"));
            @SuppressWarnings("unchecked")
            ActivityController<OpenLoginActivity>[] holder = new ActivityController[1];
            LoginContentFragment fragment = open(holder, 2, 3004);
            fragment.rootView.findViewById(R.id.btnDelete).performClick();
            LocalGateway.await(() -> dialogText().contains("帳號刪除成功"));
            assertTrue(gw.to(delete).get(0).body.contains("A123456789"));
        }
    }
}

/*
 * Exercises the login fragment, both in OpenLoginActivity started as the opening hub would start
 * it and in MainActivity's login tabs, against a broker server started per test. Each test types
 * into the fragment's fields and clicks its buttons. Broker.await then polls for the dialogs or
 * view visibility that the asynchronous server replies produce. Outcomes are checked in two
 * places: the app's SessionManager and GarsaRexAccount singletons, and the server's store of
 * certificates, sessions, applications and devices. The @Before setup runs ahead of each test so
 * that app-wide initialisation is done before any screen under test is built. SMS codes are read
 * back from the server through Broker.smsCode.
 */
package com.velrilio.capitalmobiwizard.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.cert.AppConfig;
import app.cert.SessionManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import broker.BrokerServer;

import testsupport.Broker;
import testsupport.Screens;

/** The login screen's jobs: member login through LogInCenter, forgot password by SMS code (typed or saved opening ID), delete saved ID. */
@RunWith(RobolectricTestRunner.class)
public class LoginContentFragmentTest {

    @Before
    public void device() {
        // The fake key store is installed before any activity is built.
        FakeAndroidKeyStore.install();
        // Robolectric does not start content providers by itself, so Firebase's init provider is
        // created and started explicitly before MainActivity.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // One MainActivity is set up and the looper drained, so its start-up work has finished
        // before a test builds its own screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The storage write permission is granted up front, so no permission prompt interrupts a
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** OpenLoginActivity as the opening hub starts it, the fragment's ID and password filled in. */
    private static LoginContentFragment open(ActivityController<OpenLoginActivity>[] holder, int type, int index) {
        // type and index travel as the login_type and login_index extras; the index comes back in
        // the result intent, as checked against 3004 below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLoginActivity.class)
                .putExtra("login_index", index).putExtra("login_type", type);
        // holder is a one-element array, so the caller gets the ActivityController back beside the
        // returned fragment.
        holder[0] = Robolectric.buildActivity(OpenLoginActivity.class, intent).setup();
        LoginContentFragment fragment = holder[0].get().loginFragment;
        fragment.userIdEdit.setText("A123456789");
        fragment.passwordEdit.setText("pw1234");
        return fragment;
    }

    @Test
    public void firstMemberLoginAppliesAndActivatesACertificateThenSignsIn() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            @SuppressWarnings("unchecked")
            ActivityController<OpenLoginActivity>[] holder = new ActivityController[1];
            LoginContentFragment fragment = open(holder, 2, 3004);
            // The helper's default ID is replaced with the member being tested.
            fragment.userIdEdit.setText("F223456786");

            // A wrong password yields an error dialog counting the failures. autoSaveEnabled stays
            // false because no login has succeeded.
            fragment.passwordEdit.setText("wrong1");
            fragment.loginButton.performClick();
            Broker.await(() -> Screens.dialogs().contains("密碼錯誤，已錯誤1次"));
            assertFalse(SessionManager.getInstance().autoSaveEnabled);
            // The error dialog is dismissed so later dialog checks see only the next dialogs.
            ShadowDialog.getLatestDialog().dismiss();

            // The right password: 508 asks for a certificate, which is applied for and activated
            // with the birthday and an account on file; the login then goes again, signed.
            fragment.passwordEdit.setText("mh5678");
            fragment.loginButton.performClick();
            // The 508 reply leads to certificate activation, which takes the birthday year, month
            // and day.
            Screens.activate("1975", "3", "15");
            // A password past its date: 000 with the 1981 warning; "next time" logs in.
            Broker.await(() -> Screens.dialogs().contains("1981;"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The looper is drained after "next time" so the signed login finishes before the
            // assertions.
            ShadowLooper.idleMainLooper();

            assertEquals("1", broker.members.certificates.get("F223456786").get("activated").getAsString());
            assertTrue(broker.lastLog("/Common/Login/Password -> 200").contains("\"Code\":\"000\""));
            SessionManager session = SessionManager.getInstance();
            assertTrue(session.autoSaveEnabled);
            // retryCount matches the type or tab each test logs in with: 2 here, 1 and 3 in the
            // tests below.
            assertEquals(2, session.retryCount);
            assertEquals("F223456786", broker.store.sessions.get(session.sessionId));
            assertEquals("3333333", session.httpSettings.tsOrders.get(0).accountNo);
            // A successful login finishes the activity with RESULT_OK and hands back the
            // login_index it was given.
            assertTrue(holder[0].get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(holder[0].get()).getResultCode());
            assertEquals(3004, shadowOf(holder[0].get()).getResultIntent().getIntExtra("login_index", -1));
        }
    }

    @Test
    public void securitiesNewCustomerResetsTheOpeningPasswordBySmsAndLogsInWithIt() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            @SuppressWarnings("unchecked")
            ActivityController<OpenLoginActivity>[] holder = new ActivityController[1];
            LoginContentFragment fragment = open(holder, 1, 3001);
            fragment.userIdEdit.setText("B120000008");
            View root = fragment.rootView;

            fragment.forgotPwButton.performClick();
            // Forgot password reveals the change-password panel, whose visibility marks the flow's
            // progress.
            assertEquals(View.VISIBLE, root.findViewById(R.id.login_ll_ChangePW).getVisibility());
            fragment.sendCheckButton.performClick();
            Broker.await(() -> Screens.dialogs().contains("簡訊發送完成"));
            assertTrue(fragment.checkCodeEdit.isShown() && fragment.checkCodeButton.isShown());
            String code = Broker.smsCode(broker, "B120000008");

            // The test types a code that is sure to differ from the real one: if the real code
            // were 000000 it types 000001, otherwise 000000, so the failure dialog always follows.
            fragment.checkCodeEdit.setText(code.equals("000000") ? "000001" : "000000");
            fragment.checkCodeButton.performClick();
            Broker.await(() -> Screens.dialogs().contains("驗證認證碼失敗：驗證碼錯誤或已逾時"));
            fragment.sendCheckButton.performClick();
            // The test waits until the server holds a fresh code, so the old code is never typed.
            Broker.await(() -> !code.equals(Broker.smsCode(broker, "B120000008")));
            fragment.checkCodeEdit.setText(Broker.smsCode(broker, "B120000008"));
            fragment.checkCodeButton.performClick();
            // Only after a code is verified does the new-password panel become visible.
            Broker.await(() -> root.findViewById(R.id.login_ll_NewPW).getVisibility() == View.VISIBLE);

            fragment.newPwEdit.setText("abcd1234");
            fragment.reNewPwEdit.setText("abcd1234");
            fragment.changePwButton.performClick();
            // The change-password panel hides on success, and the completion dialog is then
            // checked.
            Broker.await(() -> root.findViewById(R.id.login_ll_ChangePW).getVisibility() == View.GONE);
            assertTrue(Screens.dialogs().contains("密碼變更完成"));

            // A password other than the new one is refused after the change.
            fragment.passwordEdit.setText("open1234");
            fragment.loginButton.performClick();
            Broker.await(() -> Screens.dialogs().contains("登入失敗：密碼錯誤"));
            fragment.passwordEdit.setText("abcd1234");
            fragment.loginButton.performClick();
            Broker.await(() -> holder[0].get().isFinishing());
            assertEquals(1, SessionManager.getInstance().retryCount);
            // The app's OnlineID must equal the one the server stored in this ID's securities
            // application.
            assertEquals(broker.store.applications("securities").get("B120000008").get("OnlineID").getAsString(),
                    com.velrilio.capitalmobiwizard.include.GarsaRexAccount.getInstance().getOnlineID());
        }
    }

    @Test
    public void futuresNewCustomerWithASavedIdResetsTheOpeningPasswordBySmsFromTheLauncher() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // The opening ID saved by an earlier login on this tab, a member's ID saved beside it.
            AppConfig.getInstance().putString("loginID", "A123456789", true);
            AppConfig.getInstance().putString("open_id", "B120000008", true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            LoginContentFragment fragment = Broker.loginTab(activity, 3);
            // Tab 3 shows the saved opening ID, not loginID, with its last four characters masked:
            // B120000008 becomes B12000****.
            assertEquals("B12000****", fragment.userIdEdit.getText().toString());
            View root = fragment.rootView;

            fragment.forgotPwButton.performClick();
            // On this tab the mobile number is typed before the code is sent.
            fragment.mobileEdit.setText("0933111222");
            fragment.sendCheckButton.performClick();
            Broker.await(() -> Screens.dialogs().contains("驗證碼發送成功"));
            assertTrue(fragment.checkCodeEdit.isShown() && fragment.checkCodeButton.isShown());
            fragment.checkCodeEdit.setText(Broker.smsCode(broker, "B120000008"));
            fragment.checkCodeButton.performClick();
            Broker.await(() -> fragment.newPwEdit.isShown());
            fragment.newPwEdit.setText("fut56789");
            fragment.reNewPwEdit.setText("fut56789");
            fragment.changePwButton.performClick();
            Broker.await(() -> root.findViewById(R.id.login_ll_ChangePW).getVisibility() == View.GONE);

            fragment.passwordEdit.setText("fut1234");
            fragment.loginButton.performClick();
            Broker.await(() -> Screens.dialogs().contains("登入失敗：密碼錯誤"));
            // The failure dialog is dismissed before the retry with the new password.
            ShadowDialog.getLatestDialog().dismiss();
            fragment.passwordEdit.setText("fut56789");
            fragment.loginButton.performClick();
            // As in the first test, autoSaveEnabled turns true only after a successful login, so
            // it serves as the wait condition.
            Broker.await(() -> SessionManager.getInstance().autoSaveEnabled);
            assertEquals(3, SessionManager.getInstance().retryCount);
            // The session account is the saved opening ID, not the member ID stored as loginID.
            assertEquals("B120000008", SessionManager.getInstance().userAccount);
        }
    }

    @Test
    public void deletingTheSavedIdForgetsTheDeviceOfTheTabsOwnSavedId() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // A device record is seeded on the server for each saved ID, so a deletion shows up as
            // a missing key.
            for (String id : new String[] {"A123456789", "B120000008"}) {
                com.google.gson.JsonObject device = new com.google.gson.JsonObject();
                device.addProperty("IDNO", id);
                broker.store.devices.put(id, device);
            }
            AppConfig.getInstance().putString("loginID", "A123456789", true);
            AppConfig.getInstance().putString("open_id", "B120000008", true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            // A new-customer tab forgets the saved opening ID's device, not the member's.
            Broker.loginTab(activity, 1).rootView.findViewById(R.id.btnDelete).performClick();
            Broker.await(() -> Screens.dialogs().contains("帳號刪除成功"));
            assertFalse(broker.store.devices.containsKey("B120000008"));
            assertTrue(broker.store.devices.containsKey("A123456789"));
            ShadowDialog.getLatestDialog().dismiss();

            // Tab 2 then deletes the member's device, the only one left, so the store ends up
            // empty.
            Broker.loginTab(activity, 2).rootView.findViewById(R.id.btnDelete).performClick();
            Broker.await(() -> broker.store.devices.isEmpty());
        }
    }
}

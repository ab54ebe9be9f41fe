/*
 * Drives step 2 of securities opening under Robolectric against a broker server started anew in
 * each test. Each test reaches GarsaRexActivity through GarsaRexIdentifyActivityTest.identified,
 * then sets branch, visit time and password with fill, and goes through start and the agreement
 * with agree or by hand. The assertions read the application record the broker stored, along with
 * the GarsaRexAccount and SessionManager singletons the app filled in. The tests use fill before
 * agree because start stays off while the passwords break a rule or differ. The start button's own
 * checks are tested on their own, after the inline messages.
 */
package com.velrilio.capitalmobiwizard.garsarex;

import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.MOBILE;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.NEW_ID;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.dismissDialogs;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.identified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static testsupport.Screens.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.cert.SessionManager;
import app.util.CommonUtils;

import broker.BrokerServer;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Broker;

/** Securities opening, step 2: branch, visit time and opening password, the agreement, then the application is added. */
@RunWith(RobolectricTestRunner.class)
public class GarsaRexActivityTest {

    /**
     * Before every test the fake Android key store is installed and the Firebase init provider is
     * set up, so each activity built later finds both in place.
     */
    @Before
    public void device() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Branch (city, branch), visit time and the password twice, as typed on the screen. */
    static void fill(GarsaRexActivity activity, int city, int branch, int visit, String password, String again) {
        // The city list gets its adapter later, so a selection made before it exists would be
        // lost; the wait polls until the adapter is set.
        Broker.await(() -> activity.citySpinner.getAdapter() != null);
        activity.citySpinner.setSelection(city);
        // Idling after the city choice lets that city's branch list be rebuilt before a branch row
        // is chosen; city 1 with branch 0 is the pairing the first test checks by name.
        idleMainLooper();
        activity.branchSpinner.setSelection(branch);
        activity.visitSpinner.setSelection(visit);
        activity.pwEditText.setText(password);
        activity.pwConfirmEdit.setText(again);
        // Lets any work posted by the selections and text changes run before the caller checks the
        // message or the start button.
        idleMainLooper();
    }

    /** Start, the agreement page, "I agree": the application is added and the opening pager asked for. */
    static void agree(GarsaRexActivity activity) {
        // Start brings up the agreement page; the idle lets it show before its agree button is
        // clicked.
        activity.startButton.performClick();
        idleMainLooper();
        activity.agreeNextButton.performClick();
    }

    /**
     * The stored record reflects each choice: branch row 0 of city 1 gives Unit 9B00, visit row 2
     * gives ContactTime 2, and the password is kept as its MD5 hash.
     */
    @Test
    public void branchVisitAndPasswordThenTheAgreementAddTheApplication() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            GarsaRexActivity activity = identified(broker, NEW_ID, MOBILE);
            Broker.await(() -> activity.citySpinner.getAdapter() != null);
            // Checked before fill moves the selection, so row 0 is the list's own first city.
            assertEquals("台北市", activity.citySpinner.getAdapter().getItem(0));
            // The confirm text differs from the password by its last digit on purpose, to reach
            // the mismatch message.
            fill(activity, 1, 0, 2, "Abcd1357", "Abcd1358");
            assertEquals("新竹分公司", activity.branchSpinner.getSelectedItem());
            // Passwords that differ: the screen says so and start stays off.
            assertEquals("確認密碼與原密碼不符合", activity.pwCheckText.getText().toString());
            assertFalse(activity.startButton.isEnabled());
            // Start turns on right after the confirm text is corrected, with no idle in between,
            // so the check runs inside the text change itself.
            activity.pwConfirmEdit.setText("Abcd1357");
            assertTrue(activity.startButton.isEnabled());

            activity.startButton.performClick();
            idleMainLooper();
            assertEquals(View.VISIBLE, activity.agreementLayout.getVisibility());
            assertEquals(broker.url() + "Form/Credit/AgreeInfo.html", shadowOf(activity.agreementWebView).getLastLoadedUrl());
            activity.agreeNextButton.performClick();
            // The test waits until the pager has been started, since agree asks for it only after
            // the application is added, and then reads the broker's record.
            GarsaRexIdentifyActivityTest.next(OnlineOpeningActivity.class);

            JsonObject application = broker.members.securities(NEW_ID);
            assertEquals("1", application.get("Status").getAsString());
            assertEquals("9B00", application.get("Unit").getAsString());
            assertEquals("2", application.get("ContactTime").getAsString());
            // The same CommonUtils.md5 is computed here, so the check compares hash to hash.
            assertEquals(CommonUtils.md5("Abcd1357"), application.get("Password").getAsString());
            // The online ID and hash key the server stored must match what the app kept in
            // GarsaRexAccount and SessionManager.
            assertEquals(application.get("OnlineID").getAsString(), GarsaRexAccount.getInstance().getOnlineID());
            assertEquals(application.get("HashKey").getAsString(), SessionManager.getInstance().extraInfo);
            assertEquals("O", GarsaRexAccount.getInstance().getBindType());
            assertEquals(1, GarsaRexAccount.getInstance().getAccountType());
            // Whatever the pager returns, this screen closes.
            shadowOf(activity).receiveResult(new Intent(activity, OnlineOpeningActivity.class), Activity.RESULT_CANCELED, null);
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Uses an ID that already has a customer record, so the profile starts from that record, and
     * then tries a second first application after a restart.
     */
    @Test
    public void aCustomerAddsAnAccountWhoseProfileStartsFromTheCustomerRecord() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            GarsaRexActivity activity = identified(broker, "A123456789", "0912345678");
            fill(activity, 0, 0, 1, "Wxyz2468", "Wxyz2468");
            agree(activity);
            GarsaRexIdentifyActivityTest.next(OnlineOpeningActivity.class);

            // Back on the hub in the same session, the button goes on with the application: the
            // pager opens at the photos, with the customer's name from the customer record on file.
            GarsaRexIdentifyActivityTest.hub().garsaRexButton.performClick();
            OnlineOpeningActivity pager = GarsaRexIdentifyActivityTest.next(OnlineOpeningActivity.class);
            assertEquals("王大明", GarsaRexAccount.getInstance().GetCustData().name);
            assertEquals("9A00", GarsaRexAccount.getInstance().GetCustData().unit);
            assertEquals(1, GarsaRexAccount.getInstance().GetOpenStatus());
            // The pager's page is chosen after layout, so the test idles before reading the
            // current item.
            idleMainLooper();
            assertEquals("docUpload", pager.tags.get(pager.viewPager.getCurrentItem()));

            // After the app restarts, a second first application for the same ID is refused with the server's reason.
            SessionManager.clearInstance();
            GarsaRexAccount.freeInstance();
            GarsaRexActivity again = identified(broker, "A123456789", "0912345678");
            fill(again, 0, 0, 1, "Wxyz2468", "Wxyz2468");
            agree(again);
            Broker.await(() -> dialogs().contains("新增開戶資料失敗：已有開戶資料，請由「查詢進度/輸入資料」登入"));
            // The refused attempt leaves the stored record in place, still holding the hash of the
            // password.
            assertEquals(CommonUtils.md5("Wxyz2468"), broker.members.securities("A123456789").get("Password").getAsString());
        }
    }

    /**
     * Tests the inline rule messages first and then the checks that run only when start is
     * clicked; no password may reach the server.
     */
    @Test
    public void passwordRulesKeepStartOff() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            GarsaRexActivity activity = identified(broker, NEW_ID, MOBILE);
            fill(activity, 0, 0, 1, "abc", "");
            assertEquals("密碼強度不足，請輸入『英數字』八碼以上", activity.pwCheckText.getText().toString());
            // This text brings up the ID-number message in place of the strength message, and
            // start stays off.
            activity.pwEditText.setText("x120000009");
            assertEquals("密碼不可使用身分證字號", activity.pwCheckText.getText().toString());
            assertFalse(activity.startButton.isEnabled());

            // The start button's own checks: length, then runs of one character or steps of one.
            activity.pwEditText.setText("Abcd13579Xyz1");
            activity.startButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("密碼請輸入8-12個字元英數字"));
            dismissDialogs();
            // Eight letters passes the length check, but each letter is one step past the one
            // before it, so the run rule refuses it.
            activity.pwEditText.setText("abcdefgh");
            activity.startButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("密碼不可使用連續數字或字元"));
            // Neither click passed, so the record has no Password field.
            assertTrue(broker.members.securities(NEW_ID).get("Password") == null);
        }
    }
}

/*
 * Drives the four pages of CalsaFenActivity against the broker server: phone check on page 0,
 * password on page 1, statements on page 2 and branch and seller on page 3. Pages are either
 * reached from the opening hub through firstApplication, with each following page taken from the
 * started-activity queue by Screens.next, or opened directly with open(page) and its showView and
 * PageIndex extras. Server effects are checked in the broker's store. The on-device rules are
 * shown by the dialog texts and by the broker's log holding no request. The ServiceData instance
 * carries the ID, OnlineID, status and error code from page to page.
 */
package com.velrilio.capitalmobiwizard.calsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.dialogs;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.http.ServiceData;

import broker.BrokerServer;
import broker.Store;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Broker;
import testsupport.Screens;

/** The futures pre-wizard (CalsaFenActivity pages 0-3) against the broker's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CalsaFenActivityTest {

    @Before
    public void setUp() {
        FuturesFlow.device();
    }

    /** The hub's futures button, "first application": page 0 of CalsaFenActivity. */
    static CalsaFenActivity firstApplication() {
        OpenOptionActivity hub = FuturesFlow.hub();
        hub.findViewById(R.id.home_btn_opennewfutureaccount).performClick();
        // Picks the first of the choices the futures button offers, the first application, which
        // leads to page 0.
        FuturesFlow.choose(0);
        return Screens.next(CalsaFenActivity.class);
    }

    /**
     * Skips the earlier pages, so the page has only what the test already put into ServiceData or
     * the broker store.
     */
    static CalsaFenActivity open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalsaFenActivity.class)
                .putExtra("showView", "showAccount").putExtra("PageIndex", page);
        return Robolectric.buildActivity(CalsaFenActivity.class, intent).setup().get();
    }

    @Test
    public void newApplicantVerifiesThePhoneSetsAPasswordAndOpensWithHerSecuritiesBranch() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            CalsaFenActivity id = firstApplication();
            id.accountIdEditText.setText("F223456786");
            id.findViewById(R.id.open_identify_mobile_code_radio_taiwan).performClick();
            id.cellphoneEditText.setText("0922333444");
            id.findViewById(R.id.open_identify_crs_radio_yes).performClick();
            id.sendVerifyButton.performClick();
            // The check button becomes enabled once the send request succeeds, so this waits for
            // the server to issue a code before it is read.
            Broker.await(() -> id.authCheckButton.isEnabled());
            // The broker keeps the code it issued for this ID, so the test reads it there instead
            // of from an SMS.
            String code = Broker.smsCode(broker, "F223456786");

            // A mistyped code: the server refuses it and the page stays.
            id.authCodeEditText.setText(code.equals("000000") ? "000001" : "000000");
            id.authCheckButton.performClick();
            FuturesFlow.shown("驗證手機認證碼失敗：驗證碼錯誤或已逾時");
            id.authCodeEditText.setText(code);
            id.authCheckButton.performClick();
            // Each page finishes itself when it starts the next, so isFinishing marks the step as
            // passed.
            Broker.await(id::isFinishing);

            CalsaFenActivity password = Screens.next(CalsaFenActivity.class);
            password.accountPasswordEditText.setText("mh20260101");
            password.passwordConfirmEditText.setText("mh20260101");
            password.startOpenButton.performClick();
            Broker.await(password::isFinishing);

            CalsaFenActivity statements = Screens.next(CalsaFenActivity.class);
            statements.chooseBranchButton.performClick();
            statements.statementAgreeCheckBox.setChecked(true);
            statements.userInfoAgreeCheckBox.setChecked(true);
            statements.confirmOpenButton.performClick();

            CalsaFenActivity branch = Screens.next(CalsaFenActivity.class);
            // Her securities account is at the Hsinchu branch: the server's seller and branch are picked.
            Broker.await(() -> "李雅婷".equals(branch.branchRemarkEditText.getText().toString()) && branch.selectedBranchName == null);
            assertEquals("新竹市", branch.citySpinner.getSelectedItem().toString());
            branch.nextPageButton.performClick();
            FutureOpeningActivity wizard = Screens.next(FutureOpeningActivity.class);

            JsonObject application = broker.store.applications("futures").get("F223456786");
            // The broker stores the MD5 of the password, so the expected value is hashed the same
            // way.
            assertEquals(Store.md5("mh20260101"), application.get("password").getAsString());
            assertEquals("0922333444", application.get("mobile").getAsString());
            assertEquals("9B00", application.get("IBNO").getAsString());
            assertEquals(1, application.get("status").getAsInt());
            // The OnlineID the server created must match the one ServiceData passes on to the
            // wizard.
            assertEquals(application.get("onlineid").getAsString(), ServiceData.getInstance().getOnlineID());
            assertEquals(1, ServiceData.getInstance().getStatus());
            // The wizard opens on its first page.
            assertEquals(0, wizard.viewPager.getCurrentItem());
        }
    }

    /**
     * Page 0 stops before the server: CRS "no", an international number without a country code,
     * a code check before sending; then the server refuses a futures customer and an ID that has
     * already applied.
     */
    @Test
    public void page0RulesAndTheServersRefusalsStopTheChain() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            CalsaFenActivity a = open(0);
            a.accountIdEditText.setText("B120000008");
            a.findViewById(R.id.open_identify_mobile_code_radio_international).performClick();
            // Choosing an international number reveals the country-code field.
            assertEquals(View.VISIBLE, a.countryCodeEdit.getVisibility());
            a.cellphoneEditText.setText("98765432");
            a.findViewById(R.id.open_identify_crs_radio_no).performClick();
            a.sendVerifyButton.performClick();
            // With CRS answered no, sending is stopped by the futures CRS warning before any
            // request.
            assertTrue(dialogs(true).contains(a.getString(R.string.crs_warning_future)));
            a.findViewById(R.id.open_identify_crs_radio_yes).performClick();
            a.sendVerifyButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs(true).contains("請確認是否已填寫國碼"));
            // Enabled by hand, since it stays disabled until a code is sent; this reaches the
            // check that a code was sent.
            a.authCheckButton.setEnabled(true);
            a.authCheckButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs(true).contains("請確認已發送驗證碼"));
            // No request under Service/ reached the broker, so all three refusals above happened
            // on the device.
            assertEquals(null, broker.lastLog("Service/"));

            a.countryCodeEdit.setText("852");
            a.sendVerifyButton.performClick();
            // With the country code filled in, the request now goes out, and the server refuses
            // this ID because it already applied.
            FuturesFlow.shown("您已有申請過線上開戶，請先至登入頁面登入。");
            a.accountIdEditText.setText("A123456789");
            a.sendVerifyButton.performClick();
            // A second ID is refused at the eligibility query; no S0028 request is logged, so the
            // chain stopped before it.
            FuturesFlow.shown("查詢期貨資格失敗：您已是本公司期貨客戶，無須線上開戶");
            assertEquals(null, broker.lastLog("S0028"));
        }
    }

    /** The password watcher tests the typed password (not the ID field) against the ID digits and strength. */
    @Test
    public void page1PasswordRulesBlockStart() throws Exception {
        // Set before the page opens because the watcher compares the typed password with this ID's
        // digits.
        ServiceData.getInstance().setID("A123456789");
        try (BrokerServer broker = Broker.start()) {
            CalsaFenActivity a = open(1);
            // Differs from the ID only in its first letter, so the digit rule fires.
            a.accountPasswordEditText.setText("x123456789");
            assertEquals("密碼不可使用身分證字號", a.passwordHintText.getText().toString());
            assertEquals(View.VISIBLE, a.passwordHintText.getVisibility());
            // Five characters, below the eight the strength rule requires.
            a.accountPasswordEditText.setText("abc12");
            assertEquals("密碼強度不足，請輸入『英數字』八碼以上", a.passwordHintText.getText().toString());
            a.accountPasswordEditText.setText("abcd1234");
            // The confirmation differs in its last digit, so the mismatch hint replaces the
            // earlier ones.
            a.passwordConfirmEditText.setText("abcd1235");
            assertEquals("確認密碼與原密碼不符合", a.passwordHintText.getText().toString());
            a.startOpenButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs(true).contains("請檢查密碼與確認密碼是否輸入正確"));
            // Start was refused on the device: no S0025 request reached the broker.
            assertEquals(null, broker.lastLog("S0025"));
        }
    }

    @Test
    public void page2StatementsNeedBothBoxes() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            CalsaFenActivity a = open(2);
            WebView web = a.findViewById(R.id.webView_future_open_agree);
            // The statements page loads its agreement form from the broker's base URL.
            assertEquals(broker.url() + "Form/Futures/AgreeInfo.html", shadowOf(web).getLastLoadedUrl());
            a.chooseHeadButton.performClick();
            assertEquals(0, ServiceData.getInstance().errorCode);
            assertEquals(View.GONE, a.chooseLayout.getVisibility());
            a.statementAgreeCheckBox.setChecked(true);
            a.confirmOpenButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs(true).contains("請確實閱讀個資蒐集、確認事項，並勾選同意"));
            // Only one of the two boxes is checked, so the page stays open.
            assertFalse(a.isFinishing());
        }
    }

    /** Page 3, head office: a designated seller needs an ID or a name; the server keeps the seller and the Taichung office. */
    @Test
    public void page3HeadOfficeSellerIsKeptByTheServer() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // Seeds a futures application with a hashed password, as page 1 would have left it for
            // this ID.
            JsonObject application = broker.members.futures("F223456786");
            application.addProperty("password", Store.md5("mh20260101"));
            ServiceData data = ServiceData.getInstance();
            data.setID("F223456786");
            data.errorCode = 0;
            CalsaFenActivity password = open(1);
            // The OnlineID as the pre-wizard gets it (S0030), then the sales page.
            CalsaFenActivity.requestOnlineId(password);
            Broker.await(password::isFinishing);
            CalsaFenActivity a = open(3);
            Broker.await(() -> a.visitTimeSpinner.getAdapter() != null);
            // The server supplies the four visit-time choices.
            assertEquals(4, a.visitTimeSpinner.getAdapter().getCount());
            a.designateSellerCheckBox.performClick();
            // Designating a seller with no ID or name is refused before any request.
            a.nextPageButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs(true).contains("請輸入營業員代號或名稱"));
            a.salesIdEditText.setText("1234");
            a.secondBranchButton.performClick();
            a.visitTimeSpinner.setSelection(1);
            a.nextPageButton.performClick();
            Broker.await(() -> data.getStatus() == 1);
            assertEquals("002", application.get("IBNO").getAsString());
            assertEquals("1", application.get("IsDesignateSeller").getAsString());
            assertEquals("1234", application.get("SellerNo").getAsString());
            // Spinner index 1 was stored as contacttime 2, one more than the index.
            assertEquals("2", application.get("contacttime").getAsString());
            // The server set status 1, the value the wait on ServiceData above watched for.
            assertEquals(1, application.get("status").getAsInt());
        }
    }
}

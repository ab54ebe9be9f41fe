package com.velrilio.capitalmobiwizard.trustopen;

import static testsupport.LocalGateway.await;
import static testsupport.LocalGateway.field;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import android.widget.RadioGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.TrustSession;
import app.trust.ui.CheckUserFragment;
import app.trust.ui.UploadBankBookFragment;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.R;

import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.LocalGateway;

/**
 * Trust opening: TrustOpenActivity asks for the PlusID and the stage, and each page opens only at
 * its stage. The certificate check (CertCenter) goes to the mobile gateway, whose host no setting
 * points here, so its report (message 1002, as CertCenter sends it) is given by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrustOpenActivityTest.RealTabHost.class, TrustOpenActivityTest.RealTabSpec.class})
public class TrustOpenActivityTest {

    /**
     * Runs the real TabHost: Robolectric's stand-in has no tab widget and calls the tab listener
     * even for the tab already shown, so RiskAgreementFragment (page 6) would not open.
     */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    static final Charset BIG5 = Charset.forName("Big5");

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        SessionManager.clearInstance();
        SessionManager.getInstance().userAccount = "A123456789";
        TrustSession.instance = null;
        CheckUserFragment.instance = null;
        CertCenter.getInstance().state = 2;
    }

    /** A trust service reply (SendResult); Meg is written with ' for ". */
    static String meg(String rcode, String meg) {
        return "{\"Rcode\":\"" + rcode + "\",\"Meg\":" + new com.google.gson.JsonPrimitive(meg.replace('\'', '"')) + "}";
    }

    static String lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Opens the screen as OpenOptionActivity does after a trust login (3004). */
    static TrustOpenActivity start(LocalGateway gw) {
        gw.reply("/Service/S0002.ashx", meg("000", "GP01"));
        TrustOpenActivity activity = Robolectric.buildActivity(TrustOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrustOpenActivity.class)).setup().get();
        await(() -> gw.to("/Service/S0010.ashx").size() == 1);
        idleMainLooper();
        return activity;
    }

    /** CertCenter's report at the end of its check: the certificate is in state 2 (usable). */
    static void certificateReady(TrustOpenActivity activity) {
        activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(1002, 0, 0, ""));
        idleMainLooper();
    }

    static String body(LocalGateway gw, String path) {
        return gw.to(path).get(gw.to(path).size() - 1).body;
    }

    @Test
    public void startAsksPlusIdAndStageThenBankBooksLoadBanksAndBranches() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0010.ashx", meg("001", "查無申請資料"));
            gw.reply("/Service/S0017.ashx", "\"Type\":\"1\"", meg("000", "[{'BANKNO':'004','cname_':'臺灣銀行'},{'BANKNO':'005','cname_':'土地銀行'}]"));
            gw.reply("/Service/S0017.ashx", "\"Type\":\"2\"", meg("000", "[{'BANKNO':'005','BANKBRANCH':'0050','cname_':'台中分行'},{'BANKNO':'005','BANKBRANCH':'0051','cname_':'豐原分行'}]"));
            TrustOpenActivity activity = start(gw);
            assertEquals("GP01", field(body(gw, "/Service/S0010.ashx"), "goplusid"));
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("查無申請資料", ShadowToast.getTextOfLatestToast());

            // At stage 3 the certificate report opens the bank-book page, which loads banks and branches.
            TrustSession.getInstance().stage = 3;
            certificateReady(activity);
            assertEquals(2, activity.viewPager.getCurrentItem());
            UploadBankBookFragment books = UploadBankBookFragment.instance;
            await(() -> books.tWDBankSpinner.getAdapter() != null && TrustSession.getInstance().bankMap.size() == 1);
            assertEquals("005 土地銀行", books.tWDBankSpinner.getAdapter().getItem(2));
            books.tWDBankSpinner.setSelection(2);
            idleMainLooper();
            assertEquals("0050051 豐原分行", books.tWDSubbranchSpinner.getAdapter().getItem(2));

            // At this stage the first bank-book photo is required before anything else.
            books.nextButton.performClick();
            idleMainLooper();
            assertEquals("請上傳台幣出入金存摺照片", lastDialog());
        }
    }

    @Test
    public void pagesOpenOnlyAtTheirStage() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0010.ashx", meg("001", ""));
            TrustOpenActivity activity = start(gw);

            // Stage 2: the questionnaire page falls back page by page to the ID photos.
            TrustSession.getInstance().stage = 2;
            activity.viewPager.setCurrentItem(4);
            idleMainLooper();
            assertEquals(1, activity.viewPager.getCurrentItem());
            assertTrue(gw.to("/Service/S0003.ashx").isEmpty() && gw.to("/Service/S0017.ashx").isEmpty());

            // Stage 5: trust profile, questionnaire and the digital agreement each ask for their data.
            TrustSession.getInstance().stage = 5;
            activity.viewPager.setCurrentItem(3);
            await(() -> gw.to("/Service/S0003.ashx").size() == 1);
            assertEquals("GP01", field(body(gw, "/Service/S0003.ashx"), "goplusid"));
            activity.viewPager.setCurrentItem(4);
            await(() -> gw.to("/Service/S0016.ashx").size() == 1);
            assertEquals("3", field(body(gw, "/Service/S0016.ashx"), "Q_SEQ"));
            activity.viewPager.setCurrentItem(5);
            await(() -> gw.to("/Service/S0012.ashx").size() == 1);
            assertEquals(5, activity.viewPager.getCurrentItem());
            // The risk agreements (6) are not reached yet.
            activity.viewPager.setCurrentItem(6);
            idleMainLooper();
            assertEquals(5, activity.viewPager.getCurrentItem());

            // Stage 9: every page leads to the status page, which asks for the status.
            TrustSession.getInstance().stage = 9;
            certificateReady(activity);
            assertEquals(8, activity.viewPager.getCurrentItem());
            activity.viewPager.setCurrentItem(2);
            idleMainLooper();
            assertEquals(8, activity.viewPager.getCurrentItem());
            await(() -> gw.to("/Service/S0023.ashx").size() >= 2);

            // Stage 12: opened at the counter already; the screen closes with the page to show.
            TrustSession.getInstance().stage = 12;
            certificateReady(activity);
            assertTrue(activity.isFinishing());
            assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("Position", -1));
        }
    }
    @Test
    public void checkUserEligibilitySmsCodeCrsThenNextUpdatesStageAndMovesOn() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0010.ashx", meg("001", ""));
            gw.reply("/Service/S0001.ashx", meg("000", "[{'UnitName':'台中','Acno':1234567,'AccountClass':'1'}]"), BIG5);
            gw.reply("/Service/S0005.ashx", meg("000", "OTP 123456"), BIG5);
            gw.reply("/Service/S0006.ashx", meg("000", ""), BIG5);
            gw.reply("/Service/S0018.ashx", meg("000", ""), BIG5);
            gw.reply("/Service/S0011.ashx", meg("000", ""), BIG5);
            TrustOpenActivity activity = start(gw);
            TrustSession.getInstance().stage = 1;
            CheckUserFragment check = CheckUserFragment.instance;

            // The three checks of Msg_StartCert: eligibility and PlusID here, the certificate as CertCenter reports it.
            CheckUserFragment.showProgress(check, "資格確認中，請稍後...");
            CheckUserFragment.checkTrust(check);
            CheckUserFragment.queryPlusId(check);
            check.messageHandler.sendMessage(check.messageHandler.obtainMessage(1002, 1, 0, ""));
            await(() -> check.trustChecked && check.userDataChecked && check.certChecked && check.trustCheckBox.isChecked());
            check.messageHandler.sendMessage(check.messageHandler.obtainMessage(9007));
            idleMainLooper();
            assertEquals(null, check.progressDialog);
            assertEquals("台中-1234567", check.companySpinner.getAdapter().getItem(0));

            check.phoneNumberEdit.setText("0912345678");
            check.sendShortTextButton.performClick();
            // In test mode the code comes as a second message: look among all dialogs shown.
            await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
                TextView message = d.findViewById(android.R.id.message);
                return message != null && message.getText().toString().equals("OTP 123456");
            }));
            assertEquals("0912345678", field(body(gw, "/Service/S0005.ashx"), "mobile"));
            check.shortTextEdit.setText("123456");
            check.verifyShortTextButton.performClick();
            await(() -> check.phoneVerified);
            assertEquals("123456", field(body(gw, "/Service/S0006.ashx"), "Authentication"));

            // Not a US person, and CRS answered "yes": the branch is saved and the stage moves to 2.
            ((RadioGroup) check.rootView.findViewById(R.id.trust_checkuser_rdo_USA)).check(R.id.radioButton6);
            check.crsRadioGroup.check(R.id.trust_checkuser_crs_radio_yes);
            check.nextButton.performClick();
            await(() -> TrustSession.getInstance().stage == 2);
            assertEquals("台中", field(body(gw, "/Service/S0018.ashx"), "unitname"));
            assertEquals("2", field(body(gw, "/Service/S0011.ashx"), "status"));
            // The page is chosen before the stage update answers; once it has, Next moves on
            // without sending the update again.
            check.nextButton.performClick();
            idleMainLooper();
            assertEquals(1, activity.viewPager.getCurrentItem());
            assertEquals(1, gw.to("/Service/S0011.ashx").size());
        }
    }

    @Test
    public void refusedEligibilityStillEndsTheWaitAndNextNeedsThePhone() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0010.ashx", meg("001", ""));
            gw.reply("/Service/S0001.ashx", meg("999", "無信託資格"), BIG5);
            start(gw);
            TrustSession.getInstance().stage = 1;
            CheckUserFragment check = CheckUserFragment.instance;
            CheckUserFragment.checkTrust(check);
            await(() -> lastDialog().equals("信託資格檢查失敗：無信託資格"));
            assertTrue(check.trustChecked);
            assertFalse(check.trustCheckBox.isChecked());

            check.nextButton.performClick();
            idleMainLooper();
            assertEquals("手機驗證未完成，請先完成手機驗證", lastDialog());
            assertTrue(gw.to("/Service/S0018.ashx").isEmpty());
        }
    }

    @Test
    public void bankBookForeignAccountIdAloneMakesTheForeignPartRequired() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0010.ashx", meg("001", ""));
            gw.reply("/Service/S0017.ashx", "\"Type\":\"1\"", meg("000", "[{'BANKNO':'005','cname_':'土地銀行'}]"));
            gw.reply("/Service/S0017.ashx", "\"Type\":\"2\"", meg("000", "[{'BANKNO':'005','BANKBRANCH':'0050','cname_':'台中分行'}]"));
            TrustOpenActivity activity = start(gw);
            // Past stage 3 the bank-book photo is on file already.
            TrustSession.getInstance().stage = 4;
            activity.viewPager.setCurrentItem(2);
            UploadBankBookFragment books = UploadBankBookFragment.instance;
            await(() -> books.tWDBankSpinner.getAdapter() != null && TrustSession.getInstance().bankMap.size() == 1);
            books.tWDBankSpinner.setSelection(1);
            idleMainLooper();
            books.tWDSubbranchSpinner.setSelection(1);
            books.taiwanAccountID.setText("0051234567");
            books.taiwanAccountName.setText("王小明");

            books.foreignAccountID.setText("9876543");
            books.nextButton.performClick();
            idleMainLooper();
            assertEquals("請上傳外幣出入金存摺照片", lastDialog());

            books.foreignAccountID.setText("");
            books.nextButton.performClick();
            idleMainLooper();
            assertEquals("請至少上傳一份財力證明文件", lastDialog());
        }
    }
}

package com.velrilio.capitalmobiwizard.garsarex;

import static testsupport.LocalGateway.await;
import static testsupport.LocalGateway.field;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioButton;
import app.garsarex.listeners.AccountFormFragment;
import app.garsarex.listeners.AgreementSignFragment;
import app.garsarex.listeners.BindBankRootFragment;
import app.garsarex.listeners.SettlementBankFragment;
import app.garsarex.listeners.UploadCredentialsFragment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.GATEWAY;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.lastDialog;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.cert.SessionManager;
import app.garsarex.listeners.HandVisitFragment;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.LocalGateway;

/** Securities opening, step 3: the pages of OnlineOpeningActivity, each opened at its stage. */
@RunWith(RobolectricTestRunner.class)
public class OnlineOpeningActivityTest {

    /** FileProvider keeps the roots of an earlier test's sandbox folders (static sCache). */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        SessionManager.clearInstance();
        SessionManager.getInstance().userAccount = "A123456789";
        SessionManager.getInstance().extraInfo = "HASH1";
        GarsaRexAccount.freeInstance();
        GarsaRexAccount account = GarsaRexAccount.getInstance();
        account.setOOID("A123456789");
        account.setOnlineID("OL0001");
        account.setUnit("8880");
        account.setBindType("O");
    }

    /** Opens the pager as GarsaRexActivity does, at the given opening status. */
    static OnlineOpeningActivity start(int status) {
        GarsaRexAccount.getInstance().SetOpenStatus(status);
        OnlineOpeningActivity activity = Robolectric.buildActivity(OnlineOpeningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineOpeningActivity.class)).setup().get();
        idleMainLooper();
        return activity;
    }

    static String tag(OnlineOpeningActivity activity) {
        return activity.tags.get(activity.viewPager.getCurrentItem());
    }

    static List<String> startedActivities(OnlineOpeningActivity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /** The body of the last gateway request for a program. */
    static String program(LocalGateway gw, String program) {
        String body = null;
        for (LocalGateway.Request r : gw.to(GATEWAY)) {
            if (program.equals(field(r.body, "Program"))) {
                body = r.body;
            }
        }
        return body;
    }

    @Test
    public void onlineVisitShowsStatusAndClearDataRestartsTheApp() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GATEWAY, LocalGateway.byProgram(
                    "/OpenAccount/eDDA/S00301", out("000", "[{'name':'王小明','createdate':'2026/12/01','unitname':'台中','seller':'李營業員','unitphone':'04-1234567','contacttime':'2','OnlineStatus':'12','OnlineStatusDesc':'審核中','PDF':'Y','Binding':'O','OpenAccountPDF':'Y','LedgerPDF':'N'}]"),
                    "/OpenAccount/eDDA/S02801", out("000", "")));
            gw.reply("/EStock/ashx/GatewayBinaryPDFASHX.ashx", "%PDF-1.4".getBytes());
            OnlineOpeningActivity activity = start(8);
            await(() -> activity.onlineVisitFragment.selfRef != null
                    && "審核中".contentEquals(activity.onlineVisitFragment.selfRef.progressText.getText()));
            assertEquals("onlineVisit", tag(activity));
            HandVisitFragment visit = activity.onlineVisitFragment.selfRef;
            String status = program(gw, "/OpenAccount/eDDA/S00301");
            assertEquals("OL0001", field(status, "OnlineID"));
            assertEquals("王小明", visit.principalNameText.getText().toString());
            assertEquals("台中", visit.branchNameText.getText().toString());
            assertEquals("下午", visit.visitTimeText.getText().toString());
            assertEquals(View.VISIBLE, visit.clearDataButton.getVisibility());
            assertTrue(visit.openPdfButton.isEnabled());

            // At this status every other tab leads back here.
            activity.viewPager.setCurrentItem(activity.tags.indexOf("docUpload"));
            idleMainLooper();
            assertEquals("onlineVisit", tag(activity));

            // The entrust letter is saved in the storage folder and its place is shown.
            visit.pdfDownloadButton.performClick();
            await(() -> visit.pdfFinishText.getVisibility() == View.VISIBLE && visit.pdfFinishText.getText().length() > 0);
            String letter = app.cert.AppConfig.storageDir + "/Download/劃撥帳戶扣款委託書/A123456789.pdf";
            assertEquals("委託書已下載至：" + letter, visit.pdfFinishText.getText().toString());
            assertTrue(new java.io.File(letter).exists());

            startedActivities(activity);
            visit.clearDataButton.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_btn_clear_data).performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            String clear = program(gw, "/OpenAccount/eDDA/S02801");
            assertEquals("1", field(clear, "Type"));
            assertTrue(startedActivities(activity).contains(MainActivity.class.getName()));
            assertNull(SessionManager.getInstance().userAccount);
        }
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Ticks row `row` of the radio list in the last dialog and confirms it. */
    static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        View item = list.getAdapter().getView(row, null, list);
        ((RadioButton) item.findViewById(R.id.radioButton)).performClick();
        dialog.findViewById(android.R.id.button1).performClick();
        idleMainLooper();
    }

    @Test
    public void settlementBankWithBankAndBranchPickersThenSignedSubmit() throws Exception {
        GarsaRexAccount.getInstance().setAccountType(1);
        GarsaRexAccount.getInstance().GetCustData().name = "王小明";
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/EStock/ashx/GatewayBinaryASHX.ashx", png());
            gw.reply(GATEWAY, LocalGateway.byProgram(
                    "/OpenAccount/eDDA/S00301", out("000", "[{'OnlineStatus':'5','Binding':'O','unit':'8890','unitname':'台中','unitOut':'IB01','BankCode':'','PDF':'N'}]"),
                    "/OpenAccount/eDDA/S01101", out("000", ""),
                    "/OpenAccount/eDDA/S00201", out("000", "")));
            gw.reply(GATEWAY, "\"Code\":\"\"", out("000", "[{'Bank_FullName':'臺灣銀行','Bank_Unit':'004'},{'Bank_FullName':'土地銀行','Bank_Unit':'005'}]"));
            gw.reply(GATEWAY, "\"Code\":\"005\"", out("000", "[{'Bank_Name':'台中分行','Bank_Branch':'0050'},{'Bank_Name':'豐原分行','Bank_Branch':'0051'}]"));
            OnlineOpeningActivity activity = start(5);
            assertEquals("openCard", tag(activity));

            activity.findViewById(R.id.oopening_open_card_btn_next).performClick();
            idleMainLooper();
            assertEquals("bankUpload", tag(activity));
            SettlementBankFragment bank = (SettlementBankFragment)
                    BindBankRootFragment.selfRef.getChildFragmentManager().findFragmentById(R.id.root_frame);
            await(() -> bank.bankList.size() == 2 && bank.imageLoaded);

            // Nothing goes out before a bank is chosen.
            bank.nextButton.performClick();
            assertEquals("請選擇出金銀行", lastDialog());

            bank.bankNameText.performClick();
            pick(1);
            await(() -> bank.branchLayout.getVisibility() == View.VISIBLE);
            assertEquals("土地銀行", bank.bankNameText.getText().toString());
            bank.branchNameText.performClick();
            pick(1);
            assertEquals("豐原分行", bank.branchNameText.getText().toString());
            bank.nextButton.performClick();
            assertEquals("請輸入出金銀行帳號", lastDialog());

            // With every field filled, the account is signed; no certificate here, so it fails.
            bank.accountIdEdit.setText("00512345678");
            bank.nextButton.performClick();
            await(() -> lastDialog().startsWith("壓簽失敗！"));

            // The signer's answer when it succeeds (TWID needs a certificate, which Robolectric has not).
            bank.submitBankAccount(true, "SIG==");
            await(() -> "onlineVisit".equals(tag(activity)));
            String bind = program(gw, "/OpenAccount/eDDA/S01101");
            assertEquals("005", field(bind, "Bank"));
            assertEquals("豐原分行", field(bind, "BankName"));
            assertEquals("A123456789:BankBook", field(bind, "plain"));
            assertEquals("6", field(program(gw, "/OpenAccount/eDDA/S00201"), "OnlineStatus"));
        }
    }

    @Test
    public void idPhotosStoredOnesThenCameraUploadThenNext() throws Exception {
        byte[] png = png();
        try (LocalGateway gw = new LocalGateway().point()) {
            // Types 1-3 are on the server already; the selfie with the ID (5) is not.
            gw.reply("/EStock/ashx/GatewayBinaryIDASHX.ashx", r -> r.query.contains("ImageType=5") ? null
                    : new String(png, StandardCharsets.ISO_8859_1));
            gw.reply("/EStock/ashx/GatewayASHXIDImg.ashx", out("000", ""));
            gw.reply(GATEWAY, LocalGateway.byProgram("/OpenAccount/eDDA/S00201", out("000", "")));
            OnlineOpeningActivity activity = start(1);
            assertEquals("docUpload", tag(activity));
            UploadCredentialsFragment photos = activity.docUploadFragment.pageFragment;
            await(() -> gw.to("/EStock/ashx/GatewayBinaryIDASHX.ashx").size() == 4);
            assertTrue(photos.uploadedFlags[0] && photos.uploadedFlags[1] && photos.uploadedFlags[2]);

            photos.nextButton.performClick();
            assertEquals("請上傳手持身份證照片", lastDialog());

            // The camera itself cannot run here: it is asked for, and its photo file is written as it would.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            startedActivities(activity);
            photos.photoButton.performClick();
            Dialog source = ShadowDialog.getLatestDialog();
            ((android.app.AlertDialog) source).getListView().performItemClick(null, 0, 0);
            assertTrue(startedActivities(activity).contains(MediaStore.ACTION_IMAGE_CAPTURE));
            Files.write(new File(photos.cacheDir + photos.photoFileName).toPath(), png);
            photos.onActivityResult(0, android.app.Activity.RESULT_OK, null);
            await(() -> photos.uploadedFlags[4]);
            LocalGateway.Request upload = gw.to("/EStock/ashx/GatewayASHXIDImg.ashx").get(0);
            assertTrue(upload.body.contains("name=\"ImageType\"\r\n\r\n5"));

            photos.nextButton.performClick();
            await(() -> "personalData".equals(tag(activity)));
            assertEquals("2", field(program(gw, "/OpenAccount/eDDA/S00201"), "OnlineStatus"));
        }
    }

    @Test
    public void personalProfileOptionsThenSignedSubmitGoesToAgreement() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GATEWAY, LocalGateway.byProgram(
                    "/ISS/OpenAccount/S02001", out("000", "{'Module1':'[{\\'GMK_NAME\\':\\'日本\\',\\'GMK_SUB_MARK\\':\\'JP\\'},{\\'GMK_NAME\\':\\'中華民國\\',\\'GMK_SUB_MARK\\':\\'TA\\'}]'}"),
                    "/OpenAccount/eDDA/S00601", out("000", ""),
                    "/OpenAccount/eDDA/S00801", out("000", ""),
                    "/OpenAccount/eDDA/S00201", out("000", "")));
            OnlineOpeningActivity activity = start(2);
            assertEquals("personalData", tag(activity));
            AccountFormFragment profile = activity.personalDataFragment.selfRef;
            await(() -> profile.countryList != null && profile.countryList.size() == 2);
            // Taiwan leads the nationality list.
            assertEquals("中華民國", profile.countryList.getKeyAt(0));

            // The confirm step's signature (TWID needs a certificate, which Robolectric has not).
            profile.submitProfile(false, "5001");
            idleMainLooper();
            assertEquals("壓簽失敗！5001", lastDialog());
            GarsaRexAccount.getInstance().GetCustData().name = "王小明";
            profile.submitProfile(true, "SIG==");
            await(() -> "agreement".equals(tag(activity)));
            String cust = program(gw, "/OpenAccount/eDDA/S00601");
            assertTrue(cust.contains("\"name\":\"王小明\""));
            assertEquals("A123456789:CustData", field(cust, "plain"));
            assertEquals("SIG==", field(program(gw, "/OpenAccount/eDDA/S00801"), "sign"));
            assertEquals("3", field(program(gw, "/OpenAccount/eDDA/S00201"), "OnlineStatus"));
        }
    }

    @Test
    public void agreementTicksBothTabsThenSignedAgreementOpensTheCardPage() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GATEWAY, LocalGateway.byProgram("/OpenAccount/eDDA/S01001", out("000", "")));
            OnlineOpeningActivity activity = start(3);
            assertEquals("agreement", tag(activity));
            AgreementSignFragment agreement = activity.agreementFragment.selfRef;
            assertEquals(gw.url() + "agreebook.html", shadowOf(agreement.agreementWebView).getLastLoadedUrl());

            agreement.signButton.performClick();
            idleMainLooper();
            assertEquals("請先勾選同意事項，再進行同意書簽署", lastDialog());
            // The three boxes of the contract lead on to the second tab and its two boxes.
            agreement.agreeCheck1.setChecked(true);
            agreement.agreeCheck2.setChecked(true);
            agreement.agreeCheck3.setChecked(true);
            idleMainLooper();
            assertEquals(1, agreement.tabLayout.getSelectedTabPosition());
            assertEquals(gw.url() + "agreebook_ipa.html", shadowOf(agreement.agreementWebView).getLastLoadedUrl());
            agreement.agreeCheck4.setChecked(true);
            agreement.agreeCheck5.setChecked(true);
            agreement.signButton.performClick();
            await(() -> lastDialog().startsWith("壓簽失敗！"));

            // The signer's answer when it succeeds (TWID needs a certificate, which Robolectric has not).
            agreement.submitSignature(true, "SIG==", "CN=A123456789");
            await(() -> "openCard".equals(tag(activity)));
            String sign = program(gw, "/OpenAccount/eDDA/S01001");
            assertEquals("A123456789:Agreement", field(sign, "plain"));
            assertEquals("CN=A123456789", field(sign, "cn"));
            assertEquals(1, GarsaRexAccount.getInstance().getAccountType());
        }
    }

    @Test
    public void withoutCertificateItIsFetchedThenTheScreenGivesUp() throws Exception {
        OnlineOpeningActivity activity = start(8);
        await(() -> activity.retryCount == 1);
        assertTrue(startedActivities(activity).contains("com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity"));
        // Each return from the certificate screen asks for the signer again, three times at most.
        for (int tries = 2; tries <= 3; tries++) {
            final int expected = tries;
            activity.onActivityResult(4001, 0, null);
            await(() -> activity.retryCount == expected);
        }
        activity.onActivityResult(4001, 0, null);
        await(() -> "憑證取得失敗".equals(lastDialog()));
    }
}

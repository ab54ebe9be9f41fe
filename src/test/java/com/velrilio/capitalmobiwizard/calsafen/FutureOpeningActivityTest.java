/*
 * Drives the futures account-opening wizard under Robolectric against a BrokerServer started
 * inside each test. The hub's futures button leads, after a login when the user is not yet logged
 * in, to FutureOpeningActivity, whose certificate step is finished through EddaGetCertActivity
 * before any page is driven. Static helpers find a page fragment by type, fill photo slots through
 * a faked camera result, press dialog buttons by label, pick option rows and move the main
 * looper's clock forward. The long test walks every page, with server reviews in between; the
 * other tests use at() to seed a status in the server and check how single pages refuse input.
 * Assertions read the ServiceData singleton's status and the server's stored application, which
 * the app and server share.
 */
package com.velrilio.capitalmobiwizard.calsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import app.calsafen.callbacks.AgreementSignFragment;
import app.calsafen.callbacks.CalsaFenFragment;
import app.calsafen.callbacks.CalsaFenPdfFragment;
import app.calsafen.callbacks.ElectronicDataConfirmFragment;
import app.calsafen.callbacks.FutureAuthorizationFragment;
import app.calsafen.callbacks.FutureOpeningCompleteFragment;
import app.calsafen.callbacks.FutureUploadBankBooksFragment;
import app.calsafen.callbacks.PdfDownloadDialogFragment;
import app.calsafen.callbacks.UploadCredentialsFragment;
import app.cert.AppConfig;
import app.http.ServiceData;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import testsupport.Broker;
import testsupport.Screens;
import testsupport.TwidPage;

/** The futures wizard (FutureOpeningActivity, 8 pages) against the broker's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FutureOpeningActivityTest {

    /**
     * Used for the login, the CSR and certificate subjects, and as the key of the server's
     * application records; the sex check compares against it, so boyRadio passes where girlRadio
     * is refused.
     */
    static final String ID = "B120000008";

    /**
     * Runs before each test, so no key store or cached list carries over from one test to the
     * next.
     */
    @Before
    public void setUp() throws Exception {
        FuturesFlow.device();
        // Granted before any activity starts, because the photo slots start the camera and write
        // image files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The hub's futures button after the login of "query progress" (or at once when logged in): the wizard. */
    static FutureOpeningActivity progress(OpenOptionActivity hub, boolean loggedIn) {
        // When logged out the button shows a list dialog, and item 1 is the progress query that
        // asks for a login.
        hub.findViewById(R.id.home_btn_opennewfutureaccount).performClick();
        if (!loggedIn) {
            FuturesFlow.choose(1);
            OpenLoginActivity login = Screens.next(OpenLoginActivity.class);
            LoginContentFragment fragment = login.loginFragment;
            fragment.userIdEdit.setText(ID);
            fragment.passwordEdit.setText("fut1234");
            fragment.loginButton.performClick();
            // The result can only be forwarded once the login screen has finished and set it.
            Broker.await(login::isFinishing);
            // Robolectric does not deliver activity results by itself, so the login's result code
            // and intent are handed to the hub by hand.
            shadowOf(hub).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        return Screens.next(FutureOpeningActivity.class);
    }

    /** The TWID page's part in EddaGetCertActivity: the bridge's MakeCSREx, the post to WebForm1, the bridge's ImportCert; then back. */
    static void twidCertificate(FutureOpeningActivity wizard, BrokerServer broker) throws Exception {
        // The wizard opens the certificate page first, so it must be the next activity started.
        EddaGetCertActivity page = Screens.next(EddaGetCertActivity.class);
        TwidPage twid = new TwidPage(page);
        String csr = twid.csr(ID, "123456", 2, "");
        // With no broker the certificate comes from otherCa, which gives the same key but an
        // issuer the broker's CA never signed.
        String cert = broker == null ? otherCa(csr) : TwidPage.webForm1(broker, ID, csr);
        TwidPage.Answer imported = twid.importCert(ID, "123456", cert);
        // Import must answer code "0"; the bridge's message becomes the failure text.
        assertEquals(imported.msg, "0", imported.code);
        // The back key finishes the certificate page, which sets the result that is then forwarded
        // to the wizard.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(wizard).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** A certificate for the same CSR from a CA the broker does not know. */
    static String otherCa(String csr) throws Exception {
        // A fresh 2048-bit RSA key pair acts as the foreign CA on every call.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair ca = generator.generateKeyPair();
        // The CSR arrives Base64-encoded DER, so it is decoded before parsing.
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(csr));
        // Subject and public key come from the CSR, so the certificate fits the device key; only
        // the issuer differs. Validity runs from 60000 ms (one minute) before now to 86400000 ms
        // (one day) after.
        byte[] cert = new X509v3CertificateBuilder(new X500Name("C=TW,CN=Other CA"), BigInteger.valueOf(0x7001),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
                new X500Name("C=TW,CN=" + ID), request.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
        // Returned as Base64 DER, the same form the import expects from WebForm1.
        return Base64.getEncoder().encodeToString(cert);
    }

    /**
     * The cast is backed by the isInstance check in the loop.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FutureOpeningActivity a, Class<T> type) {
        // Returns the first attached fragment of the type, so a page found here is one the pager
        // has already created.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Failing with the type's simple name shows which page never appeared.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A photo slot: the button, "拍攝照片", the camera writes the file the page names. */
    static void photo(Activity a, View button, Supplier<String> file) throws Exception {
        // The click opens a list dialog whose row 0 is the take-photo entry.
        button.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        // Only an image-capture intent counts; any other next activity fails the test here.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The supplier is read after the click, so it gets the file name the page set when it
        // opened the camera.
        Files.write(new File(file.get()).toPath(), Screens.jpeg());
        // RESULT_OK comes with no data intent; the image exists only in the file written above.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Presses the button of the dialog shown last that reads label (確認, 確定...). */
    static void press(String label) {
        // The dialog may be a framework or an AppCompat AlertDialog, so both button lookups are
        // tried.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Positive is checked before negative, so a label present on both presses the positive
        // one.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            android.widget.Button button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                    : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
            // contentEquals compares the button's CharSequence text by content, whatever its
            // runtime type.
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                // Idling lets the work the click posts run before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure lists the dialogs seen, to show what was on screen instead.
        throw new AssertionError("no " + label + " in " + dialogs(true));
    }

    /** Picks a row of the profile's option dialog (occupation, job title) and confirms. */
    static void option(View select, int row) {
        select.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rows live in the dialog's own listView, not in a standard list dialog.
        ListView list = dialog.findViewById(R.id.listView);
        ((RadioButton) list.getAdapter().getView(row, null, list).findViewById(R.id.radioButton)).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the selection's posted work before the next field is filled.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Moves the main looper's clock forward, running every delayed task that falls due in that
     * time.
     */
    static void frames(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    @Test
    public void applicantCompletesTheWizardAndTheStaffOpensTheAccount() throws Exception {
        // try-with-resources closes the broker even when an assertion fails.
        try (BrokerServer broker = Broker.start()) {
            OpenOptionActivity hub = FuturesFlow.hub();
            FutureOpeningActivity wizard = progress(hub, false);
            twidCertificate(wizard, broker);
            // The online ID keys the server's image map and the PDF file name.
            String onlineId = ServiceData.getInstance().getOnlineID();
            // The application is read at later checkpoints for what the pages saved to the server.
            JsonObject application = broker.store.applications("futures").get(ID);

            // Page 0, ID photos; Next before the second ID is refused by the server's image list.
            UploadCredentialsFragment ids = page(wizard, UploadCredentialsFragment.class);
            // Each photo slot uploads under its own key ("1", "2", "3"), and each upload is
            // awaited before the next click.
            photo(wizard, ids.positiveButton, () -> ids.credentialsDir + ids.fileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("1"));
            photo(wizard, ids.negativeButton, () -> ids.credentialsDir + ids.fileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("2"));
            // Next with two images is refused until the second ID's front is uploaded.
            ids.nextButton.performClick();
            FuturesFlow.shown("請上傳第二證件正面照");
            photo(wizard, ids.secondButton, () -> ids.credentialsDir + ids.fileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("3"));
            ids.nextButton.performClick();
            // Page changes come from server answers, so the index is awaited rather than asserted.
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 1);

            // Page 1, the NTD bank book at Taishin's Hsinchu branch, no foreign one.
            FutureUploadBankBooksFragment books = page(wizard, FutureUploadBankBooksFragment.class);
            // The bank spinner's adapter appears only once the bank list has loaded.
            Broker.await(() -> books.taiwanBankSpinner.getAdapter() != null);
            photo(wizard, books.taiwanImageButton, () -> books.credentialsDir + books.photoFileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("4"));
            books.taiwanBankSpinner.setSelection(2);
            // Picking a bank loads its branches; this bank has exactly two.
            Broker.await(() -> books.taiwanBranchList.size() == 2);
            books.taiwanBranchSpinner.setSelection(1);
            // This account number is searched for later in the downloaded opening PDF.
            books.taiwanAccountIdEdit.setText("20001234567");
            books.nextButton.performClick();
            // Next asks for confirmation before it uploads.
            press("確認");
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 2);

            // Page 2, the profile: basic data, assets, confirm; both signed.
            CalsaFenFragment profile = page(wizard, CalsaFenFragment.class);
            // Both spinners and the occupation list load separately, so all three must be ready
            // before any field is filled.
            Broker.await(() -> profile.openReasonSpinner.getAdapter() != null && profile.urgentRelationSpinner.getAdapter() != null
                    && !profile.occupations.keys.isEmpty());
            Broker.settle(broker);
            // The name comes from the server, not from input.
            assertEquals("陳志明", profile.nameEdit.getText().toString());
            profile.birthYearEdit.setText("1995");
            profile.birthMonthSpinner.setSelection(5);
            profile.birthDaySpinner.setSelection(19);
            profile.nativeZipEdit.setText("100");
            profile.nativeAddrEdit.setText("台北市中正區重慶南路一段10號");
            profile.mailZipEdit.setText("100");
            profile.mailAddrEdit.setText("台北市中正區重慶南路一段10號");
            profile.educationSpinner.setSelection(3);
            option(profile.occupationSelect, 0);
            profile.officeNameEdit.setText("範例銀行");
            option(profile.officePostSelect, 2);
            profile.urgentRelationSpinner.setSelection(2);
            profile.urgentNameEdit.setText("陳大明");
            profile.urgentMobileEdit.setText("0911222333");
            profile.billWay1Radio.performClick();
            profile.warnSmsRadio.performClick();
            profile.openReasonSpinner.setSelection(1);
            // Next shows a confirmation dialog before step 0 is sent.
            profile.nextButton.performClick();
            press("確定");
            // The same fragment type now shows step 1, so it is looked up again.
            CalsaFenFragment assets = page(wizard, CalsaFenFragment.class);
            // The asset spinner is checked for null first, because its view is only present once
            // step 1 is shown.
            Broker.await(() -> assets.step == 1 && assets.assetTotalSpinner != null && assets.assetTotalSpinner.getAdapter() != null
                    && assets.incomeFamilySpinner.getAdapter() != null && assets.incomePersonalSpinner.getAdapter() != null);
            assets.incomePersonalSpinner.setSelection(2);
            assets.incomeFamilySpinner.setSelection(2);
            assets.assetRealtyNoRadio.performClick();
            assets.assetLoanNoRadio.performClick();
            assets.assetBankEdit.setText("300");
            assets.assetOtherNoRadio.performClick();
            assets.investNoRadio.performClick();
            assets.assetTotalSpinner.setSelection(0);
            assets.nextButton.performClick();
            // Idling lets step 2 show, so the step can be asserted directly.
            ShadowLooper.idleMainLooper();
            CalsaFenFragment confirm = page(wizard, CalsaFenFragment.class);
            assertEquals(2, confirm.step);
            confirm.nextButton.performClick();
            // The confirm step submits, and the success dialog must be dismissed before the pager
            // moves to page 3.
            FuturesFlow.shown("資料更新成功！");
            press("確認");
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 3);
            // The server stored both the basic data and the asset step, as entered above.
            assertEquals("範例銀行", application.getAsJsonObject("basic").get("OfficeName").getAsString());
            assertEquals("300", application.getAsJsonObject("asset").get("AssetBankAmt").getAsString());

            // Page 3, agreements: no day trading, every tab read (the risk tabs lock for 10 s), signed.
            AgreementSignFragment agreements = page(wizard, AgreementSignFragment.class);
            // Signing needs both day-trade answers; see
            // agreementsNeedAnswersAndTabsAndAVerifiedSignature.
            agreements.tfNoRadio.performClick();
            agreements.ofNoRadio.performClick();
            // One agree click for each tab, after 11 s so the 10 s reading lock has passed.
            for (int tab = 0; tab < agreements.tabLayout.getTabCount(); tab++) {
                frames(11);
                agreements.agreeCheckBox.performClick();
            }
            agreements.nextButton.performClick();
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 4);
            // Checks the stored agreement mark after day trading was declined.
            assertEquals("0", application.getAsJsonObject("agreement").get("IFOffsetMark").getAsString());

            // Page 4, the authorization photo; its upload sends the application to review.
            FutureAuthorizationFragment authorization = page(wizard, FutureAuthorizationFragment.class);
            photo(wizard, authorization.photoButton, () -> authorization.credentialsDir + authorization.fileName);
            // The authorization upload moves the status to 10 (in review) before Next is pressed.
            Broker.await(() -> ServiceData.getInstance().getStatus() == 10);
            authorization.nextButton.performClick();
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 5);
            ElectronicDataConfirmFragment visit = page(wizard, ElectronicDataConfirmFragment.class);
            // The visit page shows the status the server holds, code first.
            Broker.await(() -> "10-審核中".equals(visit.progressStatusText.getText().toString()));

            // The staff reviews it: the opening PDF is ready. The applicant comes back through the hub.
            assertEquals(20, broker.futures.review(ID));
            // Logged in now, the hub opens a new wizard instance with no login; status 20 starts
            // it on page 6.
            FutureOpeningActivity again = progress(hub, true);
            Broker.await(() -> again.viewPager.getCurrentItem() == 6);
            CalsaFenPdfFragment pdf = page(again, CalsaFenPdfFragment.class);
            // The URL is built from the server's base URL and the online ID.
            Broker.await(() -> (broker.url() + "Form/Futures/PDF/" + onlineId + ".pdf").equals(pdf.pdfUrl));
            pdf.agreeCheckBox.setChecked(true);
            pdf.nextButton.performClick();
            // Idling shows the download dialog fragment, which is found by its tag.
            ShadowLooper.idleMainLooper();
            ((PdfDownloadDialogFragment) again.getSupportFragmentManager().findFragmentByTag("PDFDownloadDialog")).keepButton.performClick();
            FuturesFlow.shown(again.getString(R.string.download_pdf_complete));
            press("確認");
            // Finishing the download moves the status to 25.
            Broker.await(() -> ServiceData.getInstance().getStatus() == 25);
            Intent viewer = shadowOf(again).getNextStartedActivity();
            assertEquals("application/pdf", viewer.getType());
            // ISO-8859-1 maps each byte to one char, so the account number from page 1 can be
            // found in the raw PDF bytes.
            assertTrue(new String(Files.readAllBytes(pdf.pdfFile.toPath()), StandardCharsets.ISO_8859_1).contains("20001234567"));

            // A second review moves the status to 30.
            assertEquals(30, broker.futures.review(ID));
            FutureOpeningActivity done = progress(hub, true);
            // Asserted with no wait: at status 30 the wizard opens straight on the last page.
            assertEquals(7, done.viewPager.getCurrentItem());
            FutureOpeningCompleteFragment complete = page(done, FutureOpeningCompleteFragment.class);
            assertEquals("恭喜您已完成期貨開戶", ((android.widget.TextView) complete.rootView.findViewById(R.id.oopening_complete_final_txt_finish)).getText().toString());
        }
    }

    /** The wizard at a status the server holds, after the login of "query progress", with a TWID certificate from the CA (or another). */
    static FutureOpeningActivity at(BrokerServer broker, int status, boolean brokersCa) throws Exception {
        // The status is set before login, so the wizard starts from it.
        JsonObject application = broker.members.futures(ID);
        application.addProperty("status", status);
        FutureOpeningActivity wizard = progress(FuturesFlow.hub(), false);
        // Passing null makes twidCertificate take the certificate from otherCa.
        twidCertificate(wizard, brokersCa ? broker : null);
        // Idling lets the status choose the page before tests look at it.
        ShadowLooper.idleMainLooper();
        return wizard;
    }

    /** No certificate on the device: the signer check asks EddaGetCertActivity three times, then gives up. */
    @Test
    public void missingCertificateIsRequestedThreeTimesThenFails() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            FutureOpeningActivity a = progress(FuturesFlow.hub(), false);
            // Each round returns RESULT_OK without importing a certificate, so the signer check
            // still finds none.
            for (int i = 0; i < 3; i++) {
                EddaGetCertActivity page = Screens.next(EddaGetCertActivity.class);
                // Each request carries the login ID.
                assertEquals(ID, page.getIntent().getStringExtra("ID"));
                shadowOf(a).receiveResult(page.getIntent(), Activity.RESULT_OK, null);
            }
            FuturesFlow.shown("憑證取得失敗");
            // After the third round no further activity is started.
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        }
    }

    /** The status picks the start page, and the pager is held to the pages the status allows. */
    @Test
    public void statusPicksAndHoldsThePage() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            FutureOpeningActivity a = at(broker, 2, true);
            // Status 2 starts on page 1.
            assertEquals(1, a.viewPager.getCurrentItem());
            // A later page than the status allows is undone once the looper idles.
            a.viewPager.setCurrentItem(4);
            ShadowLooper.idleMainLooper();
            assertEquals(1, a.viewPager.getCurrentItem());
            // An earlier page is allowed, at once.
            a.viewPager.setCurrentItem(0);
            assertEquals(0, a.viewPager.getCurrentItem());
            ServiceData.getInstance().setStatus(30);
            // At status 30 any page change lands on page 5.
            a.viewPager.setCurrentItem(2);
            assertEquals(5, a.viewPager.getCurrentItem());
        }
    }

    /** Page 2, basic step: sex and age are checked against the ID before anything is signed. */
    @Test
    public void profileChecksSexAndAge() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            FutureOpeningActivity a = at(broker, 3, true);
            CalsaFenFragment p = page(a, CalsaFenFragment.class);
            Broker.await(() -> "陳志明".equals(p.nameEdit.getText().toString()));
            assertEquals("1995", p.birthYearEdit.getText().toString());
            // The girl radio is disabled, yet setChecked still checks it, so the sex check on Next
            // is reached.
            assertFalse(p.girlRadio.isEnabled());
            p.girlRadio.setChecked(true);
            p.nextButton.performClick();
            FuturesFlow.shown("性別與身分證首碼數字不符合(1男 2女)");
            p.boyRadio.setChecked(true);
            // A birth year ten years before the current year fails the age check.
            p.birthYearEdit.setText(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10));
            p.nextButton.performClick();
            FuturesFlow.shown("未滿２０歲及年滿７０歲申請人，請洽本公司提供專人開戶服務");
            // Both refusals keep step 0 and send no basic data to the server.
            assertEquals(0, p.step);
            assertFalse(broker.members.futures(ID).has("basic"));
        }
    }

    /** Page 2, basic step: a two-digit birth year is refused, not passed on as the birthday "95MMdd". */
    @Test
    public void aBirthYearOfTwoDigitsIsRefused() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            FutureOpeningActivity a = at(broker, 3, true);
            CalsaFenFragment p = page(a, CalsaFenFragment.class);
            Broker.await(() -> "陳志明".equals(p.nameEdit.getText().toString()));
            // Only two digits are typed, which would otherwise form a short birthday.
            p.birthYearEdit.setText("95");
            p.nextButton.performClick();
            FuturesFlow.shown("生日年請輸入西元年4碼數字");
            assertEquals(0, p.step);
            assertFalse(broker.members.futures(ID).has("basic"));
        }
    }

    /**
     * Page 3: signing needs both day-trade answers and every tab read; a signature whose
     * certificate the broker's CA did not issue is refused and the status stays.
     */
    @Test
    public void agreementsNeedAnswersAndTabsAndAVerifiedSignature() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // Status 4 starts on the agreements page, signed with a certificate the broker's CA
            // did not issue.
            FutureOpeningActivity a = at(broker, 4, false);
            AgreementSignFragment p = page(a, AgreementSignFragment.class);
            // Seventeen tabs show before day trading is answered; a yes answer adds one more.
            assertEquals(17, p.tabLayout.getTabCount());
            p.nextButton.performClick();
            FuturesFlow.shown("請選擇國內當沖申請");
            p.tfYesRadio.performClick();
            assertEquals(18, p.tabLayout.getTabCount());
            p.ofNoRadio.performClick();
            p.nextButton.performClick();
            FuturesFlow.shown("請詳閱各風險預告書，並勾選『我同意』，再進行同意書簽署");
            // Selecting a risk tab starts its reading lock: Next is disabled and the activity
            // flags reading.
            p.tabLayout.getTabAt(5).select();
            assertFalse(p.nextButton.isEnabled());
            assertTrue(a.isReading);
            for (int tab = 0; tab < p.tabLayout.getTabCount(); tab++) {
                p.tabLayout.getTabAt(tab).select();
                // Each tab waits 11 s, past its 10 s lock, before it is checked.
                frames(11);
                p.agreeCheckBox.setChecked(true);
            }
            p.nextButton.performClick();
            // The server refuses the signature, and the status stays 4 on both the server and the
            // device.
            FuturesFlow.shown("同意書簽署更新失敗：簽章驗證失敗");
            assertEquals(4, broker.members.futures(ID).get("status").getAsInt());
            assertEquals(4, ServiceData.getInstance().getStatus());
        }
    }

    /** Page 5 (in review): the status the server computed, and the CRS statement the server makes for the signed request. */
    @Test
    public void visitShowsTheReviewAndDownloadsTheCrsStatement() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // Basic data is seeded before the wizard opens, so the server can fill the CRS
            // statement from it.
            JsonObject basic = new JsonObject();
            basic.addProperty("Name", "陳志明");
            basic.addProperty("CountryID", "TW");
            basic.addProperty("NativeADDR", "Taipei");
            broker.members.futures(ID).add("basic", basic);
            // Status 10 starts on page 5.
            FutureOpeningActivity a = at(broker, 10, true);
            assertEquals(5, a.viewPager.getCurrentItem());
            ElectronicDataConfirmFragment p = page(a, ElectronicDataConfirmFragment.class);
            Broker.await(() -> "10-審核中".equals(p.progressStatusText.getText().toString()));
            assertEquals(ID, p.principalIdText.getText().toString());
            assertTrue(p.crsPdfButton.isEnabled());
            p.crsPdfButton.performClick();
            // The statement is fetched before the viewer starts, so the start is awaited.
            Broker.await(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals("application/pdf", shadowOf(a).getNextStartedActivity().getType());
            // The server's statement text is searched for in the saved file's raw bytes.
            assertTrue(new String(Files.readAllBytes(p.pdfFile.toPath()), StandardCharsets.ISO_8859_1).contains("CRS self-certification"));
        }
    }
}

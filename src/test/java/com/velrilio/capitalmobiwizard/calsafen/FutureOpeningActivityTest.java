package com.velrilio.capitalmobiwizard.calsafen;

import static com.velrilio.capitalmobiwizard.calsafen.FuturesFlow.dialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import app.cert.TwidWebHelper;
import app.http.ServiceData;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.welnotix.twid.client.ClientSession;
import com.welnotix.twid.component.Twid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Broker;

/** The futures wizard (FutureOpeningActivity, 8 pages) against the broker's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FutureOpeningActivityTest {

    static final String ID = "B120000008";

    @Before
    public void setUp() throws Exception {
        FuturesFlow.device();
        // The TWID SDK keeps its component and signer in statics: each test starts afresh.
        TwidWebHelper.instance = null;
        Field twid = Twid.class.getDeclaredField("instance");
        twid.setAccessible(true);
        twid.set(null, null);
        ClientSession.getInstance().expiresAt = null;
        AppConfig.storageDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The hub's futures button after the login of "query progress" (or at once when logged in): the wizard. */
    static FutureOpeningActivity progress(OpenOptionActivity hub, boolean loggedIn) {
        hub.findViewById(R.id.home_btn_opennewfutureaccount).performClick();
        if (!loggedIn) {
            FuturesFlow.choose(1);
            OpenLoginActivity login = FuturesFlow.next(OpenLoginActivity.class);
            LoginContentFragment fragment = login.loginFragment;
            fragment.userIdEdit.setText(ID);
            fragment.passwordEdit.setText("fut1234");
            fragment.loginButton.performClick();
            Broker.await(login::isFinishing);
            shadowOf(hub).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        return FuturesFlow.next(FutureOpeningActivity.class);
    }

    /** The TWID page's part in EddaGetCertActivity: the bridge's MakeCSREx, the post to WebForm1, the bridge's ImportCert; then back. */
    static void twidCertificate(FutureOpeningActivity wizard, BrokerServer broker) throws Exception {
        EddaGetCertActivity page = FuturesFlow.next(EddaGetCertActivity.class);
        ShadowWebView web = shadowOf(page.webView);
        page.certHelper.browserClient.MakeCSREx(2048, "YOUR_TWID_ID", ID, "123456", 2, "", "onCsr");
        String csr = answer(web, "onCsr").getString("csr");
        HttpURLConnection post = (HttpURLConnection) new URL(broker.url() + "WebForm1.aspx").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("idno=" + ID + "&csr=" + URLEncoder.encode(csr, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String cert;
        try (InputStream in = post.getInputStream()) {
            cert = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        page.certHelper.browserClient.ImportCert("YOUR_TWID_ID", ID, "123456", cert, "onImport");
        answer(web, "onImport");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(wizard).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** The JSON the bridge hands to the page's callback, once it is evaluated; fails on a non-zero code. */
    static JSONObject answer(ShadowWebView web, String callback) throws Exception {
        Broker.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith(callback + "("));
        String js = web.getLastEvaluatedJavascript();
        JSONArray args = new JSONArray("[" + js.substring(callback.length() + 1, js.length() - 1).replace("JSON.stringify(", "").replaceAll("\\)$", "") + "]");
        assertEquals(js, "0", args.getString(0));
        return args.getJSONObject(args.length() - 1);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FutureOpeningActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A photo slot: the button, "拍攝照片", the camera writes the file the page names. */
    static void photo(Activity a, View button, Supplier<String> file) throws Exception {
        button.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.write(new File(file.get()).toPath(), jpeg());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Presses the button of the dialog shown last that reads label (確認, 確定...). */
    static void press(String label) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            android.widget.Button button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                    : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + dialogs());
    }

    /** Picks a row of the profile's option dialog (occupation, job title) and confirms. */
    static void option(View select, int row) {
        select.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        ((RadioButton) list.getAdapter().getView(row, null, list).findViewById(R.id.radioButton)).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void frames(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    @Test
    public void applicantCompletesTheWizardAndTheStaffOpensTheAccount() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            OpenOptionActivity hub = FuturesFlow.hub();
            FutureOpeningActivity wizard = progress(hub, false);
            twidCertificate(wizard, broker);
            String onlineId = ServiceData.getInstance().getOnlineID();
            JsonObject application = broker.store.applications("futures").get(ID);

            // Page 0, ID photos; Next before the second ID is refused by the server's image list.
            UploadCredentialsFragment ids = page(wizard, UploadCredentialsFragment.class);
            photo(wizard, ids.positiveButton, () -> ids.credentialsDir + ids.fileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("1"));
            photo(wizard, ids.negativeButton, () -> ids.credentialsDir + ids.fileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("2"));
            ids.nextButton.performClick();
            FuturesFlow.shown("請上傳第二證件正面照");
            photo(wizard, ids.secondButton, () -> ids.credentialsDir + ids.fileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("3"));
            ids.nextButton.performClick();
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 1);

            // Page 1, the NTD bank book at Taishin's Hsinchu branch, no foreign one.
            FutureUploadBankBooksFragment books = page(wizard, FutureUploadBankBooksFragment.class);
            Broker.await(() -> books.taiwanBankSpinner.getAdapter() != null);
            photo(wizard, books.taiwanImageButton, () -> books.credentialsDir + books.photoFileName);
            Broker.await(() -> broker.futures.images.get(onlineId).containsKey("4"));
            books.taiwanBankSpinner.setSelection(2);
            Broker.await(() -> books.taiwanBranchList.size() == 2);
            books.taiwanBranchSpinner.setSelection(1);
            books.taiwanAccountIdEdit.setText("20001234567");
            books.nextButton.performClick();
            press("確認");
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 2);

            // Page 2, the profile: basic data, assets, confirm; both signed.
            CalsaFenFragment profile = page(wizard, CalsaFenFragment.class);
            Broker.await(() -> profile.openReasonSpinner.getAdapter() != null && profile.urgentRelationSpinner.getAdapter() != null
                    && !profile.occupations.keys.isEmpty());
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
            profile.nextButton.performClick();
            press("確定");
            CalsaFenFragment assets = page(wizard, CalsaFenFragment.class);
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
            ShadowLooper.idleMainLooper();
            CalsaFenFragment confirm = page(wizard, CalsaFenFragment.class);
            assertEquals(2, confirm.step);
            confirm.nextButton.performClick();
            FuturesFlow.shown("資料更新成功！");
            press("確認");
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 3);
            assertEquals("範例銀行", application.getAsJsonObject("basic").get("OfficeName").getAsString());
            assertEquals("300", application.getAsJsonObject("asset").get("AssetBankAmt").getAsString());

            // Page 3, agreements: no day trading, every tab read (the risk tabs lock for 10 s), signed.
            AgreementSignFragment agreements = page(wizard, AgreementSignFragment.class);
            agreements.tfNoRadio.performClick();
            agreements.ofNoRadio.performClick();
            for (int tab = 0; tab < agreements.tabLayout.getTabCount(); tab++) {
                frames(11);
                agreements.agreeCheckBox.performClick();
            }
            agreements.nextButton.performClick();
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 4);
            assertEquals("0", application.getAsJsonObject("agreement").get("IFOffsetMark").getAsString());

            // Page 4, the authorization photo; its upload sends the application to review.
            FutureAuthorizationFragment authorization = page(wizard, FutureAuthorizationFragment.class);
            photo(wizard, authorization.photoButton, () -> authorization.credentialsDir + authorization.fileName);
            Broker.await(() -> ServiceData.getInstance().getStatus() == 10);
            authorization.nextButton.performClick();
            Broker.await(() -> wizard.viewPager.getCurrentItem() == 5);
            ElectronicDataConfirmFragment visit = page(wizard, ElectronicDataConfirmFragment.class);
            Broker.await(() -> "10-審核中".equals(visit.progressStatusText.getText().toString()));

            // The staff reviews it: the opening PDF is ready. The applicant comes back through the hub.
            assertEquals(20, broker.futures.review(ID));
            FutureOpeningActivity again = progress(hub, true);
            Broker.await(() -> again.viewPager.getCurrentItem() == 6);
            CalsaFenPdfFragment pdf = page(again, CalsaFenPdfFragment.class);
            Broker.await(() -> (broker.url() + "Form/Futures/PDF/" + onlineId + ".pdf").equals(pdf.pdfUrl));
            pdf.agreeCheckBox.setChecked(true);
            pdf.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            ((PdfDownloadDialogFragment) again.getSupportFragmentManager().findFragmentByTag("PDFDownloadDialog")).keepButton.performClick();
            FuturesFlow.shown(again.getString(R.string.download_pdf_complete));
            press("確認");
            Broker.await(() -> ServiceData.getInstance().getStatus() == 25);
            Intent viewer = shadowOf(again).getNextStartedActivity();
            assertEquals("application/pdf", viewer.getType());
            assertTrue(new String(Files.readAllBytes(pdf.pdfFile.toPath()), StandardCharsets.ISO_8859_1).contains("20001234567"));

            assertEquals(30, broker.futures.review(ID));
            FutureOpeningActivity done = progress(hub, true);
            assertEquals(7, done.viewPager.getCurrentItem());
            FutureOpeningCompleteFragment complete = page(done, FutureOpeningCompleteFragment.class);
            assertEquals("恭喜您已完成期貨開戶", ((android.widget.TextView) complete.rootView.findViewById(R.id.oopening_complete_final_txt_finish)).getText().toString());
        }
    }
}

package com.velrilio.capitalmobiwizard.calsafen;

import static com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivityTest.dialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import android.webkit.WebView;

import app.calsafen.callbacks.AgreementSignCallback;
import app.calsafen.callbacks.AgreementSignFragment;
import app.calsafen.callbacks.CalsaFenFragment;
import app.calsafen.callbacks.CalsaFenPdfFragment;
import app.calsafen.callbacks.ElectronicDataConfirmFragment;
import app.calsafen.callbacks.FutureAuthorizationFragment;
import app.calsafen.callbacks.FutureOpeningCompleteFragment;
import app.calsafen.callbacks.FutureUploadBankBooksFragment;
import app.calsafen.callbacks.PdfDownloadDialogFragment;
import app.cert.AppConfig;
import app.calsafen.callbacks.UploadCredentialsFragment;
import app.ddl.DdlCache;
import app.http.ServiceData;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custBasicData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/** FutureOpeningActivity as CalsaFenActivity (9004) or OpenOptionActivity opens it: no extras, the page comes from the status. */
@RunWith(RobolectricTestRunner.class)
public class FutureOpeningActivityTest {

    static final String OK = "{\"Rcode\":\"000\",\"Meg\":\"\"}";

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        ServiceData.instance = null;
    }

    static FutureOpeningActivity open(int status) {
        ServiceData data = ServiceData.getInstance();
        data.setID("A123456789");
        data.setOnlineID("F0001");
        data.setStatus(status);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FutureOpeningActivity.class);
        FutureOpeningActivity a = Robolectric.buildActivity(FutureOpeningActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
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

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** No certificate on the device: the signer check asks EddaGetCertActivity three times, then gives up. */
    @Test
    public void missingCertificateIsRequestedThreeTimesThenFails() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            FutureOpeningActivity a = open(1);
            for (int i = 0; i < 3; i++) {
                LocalGateway.await(() -> shadowOf(a).peekNextStartedActivity() != null);
                Intent cert = shadowOf(a).getNextStartedActivity();
                assertEquals(EddaGetCertActivity.class.getName(), cert.getComponent().getClassName());
                assertEquals("A123456789", cert.getStringExtra("ID"));
                shadowOf(a).receiveResult(cert, Activity.RESULT_OK, null);
                ShadowLooper.idleMainLooper();
            }
            LocalGateway.await(() -> dialogs().contains("憑證取得失敗"));
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        }
    }

    /** The status picks the start page, and the pager is held to the pages the status allows. */
    @Test
    public void statusPicksAndHoldsThePage() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            FutureOpeningActivity a = open(2);
            assertEquals(1, a.viewPager.getCurrentItem());
            a.viewPager.setCurrentItem(4);
            ShadowLooper.idleMainLooper();
            assertEquals(1, a.viewPager.getCurrentItem());
            a.viewPager.setCurrentItem(0);
            assertEquals(0, a.viewPager.getCurrentItem());
            assertEquals(4, open(5).viewPager.getCurrentItem());
            assertEquals(6, open(25).viewPager.getCurrentItem());
            FutureOpeningActivity done = open(30);
            assertEquals(7, done.viewPager.getCurrentItem());
            done.viewPager.setCurrentItem(2);
            assertEquals(5, done.viewPager.getCurrentItem());
        }
    }

    /** Page 0: stored ID photos are shown, a camera photo is uploaded to its slot, and Next needs slots 1-3, then status 2 opens page 1. */
    @Test
    public void idPhotosFetchUploadAndNext() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0033.ashx", jpeg()).reply("/Service/S0032.ashx", OK)
              .reply("/Service/S04102.ashx", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"Name\\\":\\\"Wang\\\"}]\"}")
              .reply("/Service/S0035.ashx", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"IMAGE_TYPE\\\":1},{\\\"IMAGE_TYPE\\\":2}]\"}")
              .reply("/Service/S0048.ashx", OK);
            FutureOpeningActivity a = open(1);
            UploadCredentialsFragment p = page(a, UploadCredentialsFragment.class);
            LocalGateway.await(() -> p.positiveButton.getDrawable() instanceof BitmapDrawable
                    && p.negativeButton.getDrawable() instanceof BitmapDrawable && p.secondButton.getDrawable() instanceof BitmapDrawable);
            java.util.Set<String> slots = new java.util.TreeSet<>();
            for (LocalGateway.Request r : gw.to("/Service/S0033.ashx")) {
                slots.add(new JSONObject(r.body).getString("function"));
            }
            assertTrue(slots.containsAll(java.util.Arrays.asList("1", "2", "3", "7")));
            assertFalse(p.eidButton.isEnabled());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(a).clearNextStartedActivities();
            p.negativeButton.performClick();
            AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(chooser.getListView()).performItemClick(0);
            Intent camera = shadowOf(a).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Files.write(new File(p.credentialsDir + p.fileName).toPath(), jpeg());
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
            LocalGateway.await(() -> dialogs().contains("上傳成功"));
            String form = gw.to("/Service/S0032.ashx").get(0).body;
            assertTrue(form.contains("name=\"function\"\r\n\r\n2\r\n"));
            assertTrue(form.contains("name=\"onlineid\"\r\n\r\nF0001\r\n"));
            assertTrue(form.contains("name=\"image\""));

            p.nextButton.performClick();
            LocalGateway.await(() -> dialogs().contains("請上傳第二證件正面照"));
            assertTrue(gw.to("/Service/S0048.ashx").isEmpty());
            assertEquals("Wang", ServiceData.getInstance().custBasicData.Name);

            gw.reply("/Service/S0035.ashx", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"IMAGE_TYPE\\\":1},{\\\"IMAGE_TYPE\\\":2},{\\\"IMAGE_TYPE\\\":3}]\"}");
            p.nextButton.performClick();
            LocalGateway.await(() -> a.viewPager.getCurrentItem() == 1);
            assertEquals("2", new JSONObject(gw.to("/Service/S0048.ashx").get(0).body).getString("status"));
            assertEquals(2, ServiceData.getInstance().getStatus());
        }
    }

    /** The customer basic data the server returns (every text field present), as page 0's Next stores it. */
    static void basicDataLoaded() throws Exception {
        OutputData_custBasicData basic = new OutputData_custBasicData();
        for (java.lang.reflect.Field f : OutputData_custBasicData.class.getFields()) {
            if (f.getType() == String.class) {
                f.set(basic, "");
            }
        }
        ServiceData.getInstance().custBasicData = basic;
    }

    /** Page 1: banks, saved data and branches fill the form; Next with no foreign account deletes slot 5, needs slot 4, saves and opens page 2. */
    @Test
    public void bankBooksLoadSavedDataAndSubmit() throws Exception {
        DdlCache.listsByCategory.clear();
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0045.ashx", "\"function\":\"11\"", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"BNKX_UNIT\\\":\\\"700\\\",\\\"BNKX_FULL_NAME\\\":\\\"Post\\\"},"
                    + "{\\\"BNKX_UNIT\\\":\\\"812\\\",\\\"BNKX_FULL_NAME\\\":\\\"Taishin\\\"}]\"}")
              .reply("/Service/S0045.ashx", "\"function\":\"12\"", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"BNKX_UNIT\\\":\\\"812\\\",\\\"BNKX_BRANCH\\\":\\\"0010\\\",\\\"BNKX_FULL_NAME\\\":\\\"A\\\"},"
                    + "{\\\"BNKX_UNIT\\\":\\\"812\\\",\\\"BNKX_BRANCH\\\":\\\"0011\\\",\\\"BNKX_FULL_NAME\\\":\\\"B\\\"}]\"}")
              .reply("/Service/S0055.ashx", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"OutNTDBankID\\\":\\\"812\\\",\\\"OutNTDBankBranchID\\\":\\\"0011\\\",\\\"OutNTDBankAccount\\\":\\\"1234567\\\"}]\"}")
              .reply("/Service/S0034.ashx", OK)
              .reply("/Service/S0035.ashx", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"IMAGE_TYPE\\\":4}]\"}")
              .reply("/Service/S0054.ashx", OK).reply("/Service/S0048.ashx", OK);
            basicDataLoaded();
            FutureOpeningActivity a = open(2);
            FutureUploadBankBooksFragment p = page(a, FutureUploadBankBooksFragment.class);
            LocalGateway.await(() -> p.taiwanBranchSpinner.getAdapter() != null && p.taiwanBranchSpinner.getSelectedItemPosition() == 1);
            assertEquals("1234567", p.taiwanAccountIdEdit.getText().toString());
            assertEquals(1, p.taiwanBankSpinner.getSelectedItemPosition());
            boolean asked = false;
            for (LocalGateway.Request r : gw.to("/Service/S0045.ashx")) {
                asked |= r.body.contains("\"BankCode\":\"812\"");
            }
            assertTrue(asked);

            p.nextButton.performClick();
            confirm();
            LocalGateway.await(() -> a.viewPager.getCurrentItem() == 2);
            assertEquals("5", new JSONObject(gw.to("/Service/S0034.ashx").get(0).body).getString("function"));
            JSONObject book = new JSONObject(gw.to("/Service/S0054.ashx").get(0).body);
            assertEquals("F0001", book.getString("onlineid"));
            assertEquals("812", book.getString("OutNTDBankID"));
            assertEquals("0011", book.getString("OutNTDBankBranchID"));
            assertEquals("1234567", book.getString("OutNTDBankAccount"));
            assertEquals("", book.getString("OutFBankAccount"));
            assertEquals("3", new JSONObject(gw.to("/Service/S0048.ashx").get(0).body).getString("status"));
            assertEquals(3, ServiceData.getInstance().getStatus());
        }
    }

    /** Page 5 (status 10-12): the visit status is shown, and any page change re-queries it and snaps back. */
    @Test
    public void onlineVisitStatusShownAndRequeried() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0046.ashx", "{\"Rcode\":\"000\",\"Meg\":\"{\\\"Name\\\":\\\"Wang\\\",\\\"IDNO\\\":\\\"A123456789\\\",\\\"CreateDate\\\":\\\"2026/12/01\\\","
                    + "\\\"IBNO\\\":\\\"000\\\",\\\"CRSPDF\\\":\\\"Y\\\",\\\"OnlineStatus\\\":\\\"10\\\",\\\"STATUS_NAME\\\":\\\"Review\\\"}\"}");
            FutureOpeningActivity a = open(10);
            assertEquals(5, a.viewPager.getCurrentItem());
            ElectronicDataConfirmFragment p = page(a, ElectronicDataConfirmFragment.class);
            LocalGateway.await(() -> "10-Review".equals(p.progressStatusText.getText().toString()));
            assertEquals("Wang", p.principalNameText.getText().toString());
            assertEquals("A123456789", p.principalIdText.getText().toString());
            assertEquals("2026/12/01", p.entrustDateText.getText().toString());
            assertTrue(p.crsPdfButton.isEnabled());
            assertEquals("F0001", new JSONObject(gw.to("/Service/S0046.ashx").get(0).body).getString("onlineid"));
            int asked = gw.to("/Service/S0046.ashx").size();
            a.viewPager.setCurrentItem(3);
            ShadowLooper.idleMainLooper();
            assertEquals(5, a.viewPager.getCurrentItem());
            LocalGateway.await(() -> gw.to("/Service/S0046.ashx").size() > asked);
        }
    }

    /** Page 6 (status 20): the agreement PDF link is shown; Next needs the box, then "keep" downloads the PDF and reports it. */
    @Test
    public void pdfAgreementShownAndKeptDownload() throws Exception {
        AppConfig.storageDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0039.ashx", "{\"Rcode\":\"000\",\"Meg\":\"PDF/F0001.pdf\"}")
              .reply("/PDF/F0001.pdf", "%PDF-1.4 agreement".getBytes("UTF-8"));
            FutureOpeningActivity a = open(20);
            assertEquals(6, a.viewPager.getCurrentItem());
            CalsaFenPdfFragment p = page(a, CalsaFenPdfFragment.class);
            WebView web = p.rootView.findViewById(R.id.fopen_pdf_webView);
            LocalGateway.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(gw.url() + "PDF/F0001.pdf"));
            assertEquals(gw.url() + "PDF/F0001.pdf", p.pdfUrl);
            assertTrue(p.nextButton.isEnabled());
            p.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請先勾選確認按鈕"));
            p.agreeCheckBox.setChecked(true);
            p.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            PdfDownloadDialogFragment choice = (PdfDownloadDialogFragment) a.getSupportFragmentManager().findFragmentByTag("PDFDownloadDialog");
            choice.keepButton.performClick();
            LocalGateway.await(() -> dialogs().contains(a.getString(R.string.download_pdf_complete)));
            assertEquals("GET", gw.to("/PDF/F0001.pdf").get(0).method);
            assertEquals("%PDF-1.4 agreement", new String(Files.readAllBytes(p.pdfFile.toPath()), "UTF-8"));
        }
    }

    /** Page 3 (status 4): day-trade answers add their tabs, a risk tab locks the page for 10 s, and signing needs the answers and every tab read. */
    @Test
    public void agreementsNeedAnswersAndEveryTabRead() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            FutureOpeningActivity a = open(4);
            assertEquals(3, a.viewPager.getCurrentItem());
            AgreementSignFragment p = page(a, AgreementSignFragment.class);
            WebView web = p.webView;
            assertEquals(gw.url() + "Form/Futures/risk0.html", shadowOf(web).getLastLoadedUrl());
            assertEquals(17, p.tabLayout.getTabCount());
            p.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請選擇國內當沖申請"));
            p.tfYesRadio.performClick();
            assertEquals(18, p.tabLayout.getTabCount());
            p.ofNoRadio.performClick();
            assertEquals(18, p.tabLayout.getTabCount());

            p.tabLayout.getTabAt(5).select();
            assertEquals(gw.url() + "Form/Futures/risk5.html", shadowOf(web).getLastLoadedUrl());
            assertFalse(p.nextButton.isEnabled());
            assertTrue(a.isReading);
            a.viewPager.setCurrentItem(2);
            assertEquals(3, a.viewPager.getCurrentItem());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
            assertTrue(p.nextButton.isEnabled());
            assertFalse(a.isReading);
            p.agreeCheckBox.setChecked(true);
            assertTrue(p.tabRead[5]);
            assertEquals(6, p.tabLayout.getSelectedTabPosition());

            p.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請詳閱各風險預告書，並勾選『我同意』，再進行同意書簽署"));
            assertEquals(0, p.tabLayout.getSelectedTabPosition());
            assertEquals(4, ServiceData.getInstance().getStatus());

            // The TWID signature needs a certificate (none under Robolectric), so the gateway's
            // reply to the signed agreement is handed to the app's callback: status 5 goes to S0048.
            gw.reply("/Service/S0048.ashx", OK);
            new AgreementSignCallback(p, "{}").onStringResult(1, "{\"Code\":\"000\",\"Message\":\"\"}");
            LocalGateway.await(() -> a.viewPager.getCurrentItem() == 4);
            assertEquals("5", new JSONObject(gw.to("/Service/S0048.ashx").get(0).body).getString("status"));
            assertEquals(5, ServiceData.getInstance().getStatus());
        }
    }

    /** Page 4 (status 5): Next needs the authorization photo; with the stored photo shown it posts status 10. */
    @Test
    public void authorizationPhotoNeededThenStatus10() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            FutureOpeningActivity empty = open(5);
            assertEquals(4, empty.viewPager.getCurrentItem());
            FutureAuthorizationFragment none = page(empty, FutureAuthorizationFragment.class);
            LocalGateway.await(() -> !gw.to("/Service/S0033.ashx").isEmpty());
            none.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請先完成照片上傳，再進行下一步驟。"));
            assertTrue(gw.to("/Service/S0048.ashx").isEmpty());

            gw.reply("/Service/S0033.ashx", jpeg()).reply("/Service/S0048.ashx", OK);
            FutureOpeningActivity a = open(5);
            FutureAuthorizationFragment p = page(a, FutureAuthorizationFragment.class);
            LocalGateway.await(() -> p.photoButton.getDrawable() instanceof BitmapDrawable);
            boolean slot6 = false;
            for (LocalGateway.Request r : gw.to("/Service/S0033.ashx")) {
                slot6 |= "6".equals(new JSONObject(r.body).getString("function"));
            }
            assertTrue(slot6);
            p.nextButton.performClick();
            LocalGateway.await(() -> ServiceData.getInstance().getStatus() == 10);
            assertEquals("10", new JSONObject(gw.to("/Service/S0048.ashx").get(0).body).getString("status"));
        }
    }

    /** Page 7 (status 30/40): the finish text and the store link. */
    @Test
    public void doneShowsFinishAndStoreLink() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            FutureOpeningActivity a = open(40);
            assertEquals(7, a.viewPager.getCurrentItem());
            FutureOpeningCompleteFragment p = page(a, FutureOpeningCompleteFragment.class);
            android.widget.TextView finish = p.rootView.findViewById(R.id.oopening_complete_final_txt_finish);
            assertEquals("恭喜您已完成期貨開戶", finish.getText().toString());
            shadowOf(a).clearNextStartedActivities();
            p.androidButton.performClick();
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("details?id=" + a.getPackageName()));
        }
    }

    /** Page 2 (status 3), basic step: the form is filled from the stored data, the lists are asked for, and sex and age are checked against the ID. */
    @Test
    public void profileBasicStepLoadsAndChecksSexAndAge() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            basicDataLoaded();
            ServiceData.getInstance().custBasicData.Name = "Wang";
            ServiceData.getInstance().custBasicData.Birthday = "19900101";
            FutureOpeningActivity a = open(3);
            assertEquals(2, a.viewPager.getCurrentItem());
            CalsaFenFragment p = page(a, CalsaFenFragment.class);
            LocalGateway.await(() -> gw.to("/Service/S06001.ashx").size() == 1 && gw.to("/Service/S0045.ashx").size() >= 2);
            JSONObject lists = new JSONObject(gw.to("/Service/S06001.ashx").get(0).body);
            assertEquals("A123456789", lists.getString("idno"));
            assertEquals("4", lists.getString("function"));
            java.util.Set<String> categories = new java.util.TreeSet<>();
            for (LocalGateway.Request r : gw.to("/Service/S0045.ashx")) {
                categories.add(new JSONObject(r.body).getString("function"));
            }
            assertTrue(categories.containsAll(java.util.Arrays.asList("4", "5")));
            assertEquals("Wang", p.nameEdit.getText().toString());
            assertEquals("A123456789", p.idEdit.getText().toString());
            assertEquals("1990", p.birthYearEdit.getText().toString());

            p.girlRadio.performClick();
            p.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("性別與身分證首碼數字不符合(1男 2女)"));
            p.boyRadio.performClick();
            p.birthYearEdit.setText(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10));
            p.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("未滿２０歲及年滿７０歲申請人，請洽本公司提供專人開戶服務"));
            assertEquals(0, p.step);
        }
    }
}

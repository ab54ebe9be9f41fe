/*
 * Checks each page of the trust opening flow against a local broker server. Most tests seed the
 * server's trust application at a stage with application(), then use trust() to walk from home
 * through the hub and the member login to TrustOpenActivity at that stage's page. A test then
 * drives that page's fields and buttons. Pages check input locally first, then save to the server
 * and move the stage. The tests read the server's JsonObject directly to see what arrived. Page
 * fragments are reached through static fields that outlive a test, so device() clears that state
 * before each one.
 */
package com.velrilio.capitalmobiwizard.trustopen;

import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.dismissDialogs;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static testsupport.Screens.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import app.http.TrustSession;
import app.trust.ui.CertUploadFragment;
import app.trust.ui.CheckUserFragment;
import app.trust.ui.RequestDataFragment;
import app.trust.ui.RiskAgreementFragment;
import app.trust.ui.TrustAgreementFragment;
import app.trust.ui.TrustProfileFragment;
import app.trust.ui.TrustStatusFragment;
import app.trust.ui.UploadBankBookFragment;

import broker.BrokerServer;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest;

import java.util.Base64;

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

import testsupport.Broker;
import testsupport.Screens;

/**
 * Trust opening from the home screen: the hub's trust button asks for the member login (the
 * member's certificate is applied for and activated on the way), then TrustOpenActivity asks for
 * the PlusID and the stage, and each page does its job against the server at that stage.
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

    // Listed with RealTabHost in @Config; with no shadow methods of its own it lets TabSpec's own
    // code run together with the real TabHost.
    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // The ID number used for the seeded application, the logins and every server lookup.
    static final String ID = "A123456789";

    @Before
    public void device() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        CheckUserFragment.instance = null;
        RiskAgreementFragment.agreedTab0 = RiskAgreementFragment.agreedTab1 = RiskAgreementFragment.agreedTab2 = RiskAgreementFragment.agreedTab3 = false;
        RiskAgreementFragment.isLocked = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The member's trust application as the earlier steps leave it at this stage. */
    static JsonObject application(BrokerServer broker, int stage) throws Exception {
        // Holds the fields the server expects to have on file by this stage: the PlusID, the stage
        // as a string, the branch unit and name, and the securities account.
        JsonObject application = new JsonObject();
        application.addProperty("idno", ID);
        application.addProperty("goplusid", "GP700001");
        application.addProperty("stage", String.valueOf(stage));
        application.addProperty("createdate", "2026-12-01T09:30:00");
        application.addProperty("mobileVerified", "2026-12-01");
        application.addProperty("unit", "9A00");
        application.addProperty("unitname", "台北分公司");
        application.addProperty("acno", "1111111");
        // The number of photos follows the stage. Stage 2 or lower adds none, stage 3 adds image1
        // to image3, and stage 4 or higher adds image1 to image7, each the same test JPEG.
        for (int type = 1; type <= (stage > 3 ? 7 : stage > 2 ? 3 : 0); type++) {
            application.addProperty("image" + type, Base64.getEncoder().encodeToString(Screens.jpeg()));
        }
        // Stored under the ID number in the server's trust applications and returned as the same
        // object. Tests can therefore assert on the stage and saved data the server writes into it
        // later.
        broker.store.applications("trust").put(ID, application);
        return application;
    }

    /** Home, the hub's trust button, the member login with its certificate: the trust screen at the server's stage. */
    static TrustOpenActivity trust(BrokerServer broker, int page) {
        // The hub here is the one GarsaRexIdentifyActivityTest provides; its new-account button is
        // the trust button that leads to the member login.
        OpenOptionActivity hub = GarsaRexIdentifyActivityTest.hub();
        hub.openNewAccountButton.performClick();
        OpenLoginActivity login = next(OpenLoginActivity.class);
        login.loginFragment.userIdEdit.setText(ID);
        login.loginFragment.passwordEdit.setText("pw1234");
        login.loginFragment.loginButton.performClick();
        Screens.activate("1980", "1", "2");
        Broker.await(login::isFinishing);
        // Robolectric does not deliver a finished activity's result on its own, so the login's
        // result intent is handed to the hub by hand. The hub reacts by starting the trust screen.
        shadowOf(hub).receiveResult(new Intent(hub, OpenLoginActivity.class), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        TrustOpenActivity activity = next(TrustOpenActivity.class);
        // The certificate check (the mobile gateway's QUERY) reports back and the page of the stage opens.
        Broker.await(() -> broker.log.stream().filter(line -> line.contains("SendMobileGW")).count() == 4
                && activity.viewPager.getCurrentItem() == page);
        // page is the ViewPager index for the seeded stage: 0 for a new application, 1 for stage
        // 2, 2 for stage 3 and 3 for stage 4, as the tests below use it.
        return activity;
    }

    @Test
    public void checkUserEligibilitySmsCodeCrsThenNextSavesTheBranchAndMovesToStage2() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            TrustOpenActivity activity = trust(broker, 0);
            JsonObject application = broker.store.applications("trust").get(ID);
            assertEquals(application.get("goplusid").getAsString(), TrustSession.getInstance().token);
            assertEquals(1, TrustSession.getInstance().stage);
            assertEquals(0, activity.viewPager.getCurrentItem());
            CheckUserFragment check = CheckUserFragment.instance;

            // The eligibility check lists the member's securities accounts from the customer record.
            check.trustCheckBox.performClick();
            Broker.await(() -> check.companySpinner.getAdapter().getCount() == 1);
            assertEquals("台北分公司-1111111", check.companySpinner.getAdapter().getItem(0));

            check.phoneNumberEdit.setText("0912345678");
            check.sendShortTextButton.performClick();
            Broker.await(() -> dialogs().contains("驗證碼發送成功!"));
            dismissDialogs();
            // The code the server sent for this ID. The wrong code tried next is 000000, or 000001
            // when the real code happens to be 000000, so it always differs.
            String code = Broker.smsCode(broker, ID);
            // A wrong code: the server's reason, and the phone stays unverified.
            check.shortTextEdit.setText(code.equals("000000") ? "000001" : "000000");
            check.verifyShortTextButton.performClick();
            Broker.await(() -> dialogs().contains("簡訊認證失敗：驗證碼錯誤或已逾時"));
            dismissDialogs();
            check.shortTextEdit.setText(code);
            check.verifyShortTextButton.performClick();
            // phoneVerified turns true only after the correct code is accepted.
            Broker.await(() -> check.phoneVerified);
            dismissDialogs();

            // Not a US person, and CRS answered "yes": the branch is saved and the stage moves to 2.
            ((RadioGroup) check.rootView.findViewById(R.id.trust_checkuser_rdo_USA)).check(R.id.radioButton6);
            check.crsRadioGroup.check(R.id.trust_checkuser_crs_radio_yes);
            dismissDialogs();
            // With eligibility, a verified phone and both answers in place, Next saves the chosen
            // branch and account on the server.
            check.nextButton.performClick();
            Broker.await(() -> TrustSession.getInstance().stage == 2);
            // The server's record now has stage "2" and the account picked from the spinner.
            assertEquals("2", application.get("stage").getAsString());
            assertEquals("1111111", application.get("acno").getAsString());
            // The page is chosen before the stage update answers; once it has, Next moves on.
            dismissDialogs();
            check.nextButton.performClick();
            // idleMainLooper runs the page change that the second click posted, so the current
            // item is read after it.
            idleMainLooper();
            assertEquals(1, activity.viewPager.getCurrentItem());
        }
    }

    @Test
    public void pagesOpenOnlyAtTheirStage() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // Stage 2: the questionnaire page falls back page by page to the ID photos, asking nothing.
            application(broker, 2);
            TrustOpenActivity activity = trust(broker, 1);
            // Page 4 is asked for at stage 2; the flow steps back until it lands on page 1.
            activity.viewPager.setCurrentItem(4);
            idleMainLooper();
            assertEquals(1, activity.viewPager.getCurrentItem());
            // No request to /Service/S0003.ashx was logged while it did so.
            assertEquals(null, broker.lastLog("/Service/S0003.ashx"));

            // Under review (9): every page leads to the status page, which shows the server's status.
            application(broker, 8);
            assertTrue(broker.trust.review(ID, 9, ""));
            // The member, still logged in, opens the trust screen again from the hub.
            GarsaRexIdentifyActivityTest.hub().openNewAccountButton.performClick();
            TrustOpenActivity reviewed = next(TrustOpenActivity.class);
            Broker.await(() -> reviewed.viewPager.getCurrentItem() == 8);
            Broker.await(() -> "審核中(無法更改資料)".contentEquals(TrustStatusFragment.instance.currentStatusText.getText()));
            reviewed.viewPager.setCurrentItem(2);
            idleMainLooper();
            // Any other page asked for while under review leaves the pager on the status page,
            // index 8.
            assertEquals(8, reviewed.viewPager.getCurrentItem());
        }
    }

    @Test
    public void idPhotosAreTakenAndTheStageMovesToTheBankBooks() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 2);
            TrustOpenActivity activity = trust(broker, 1);
            assertEquals(1, activity.viewPager.getCurrentItem());
            CertUploadFragment photos = CertUploadFragment.instance;
            // The two sides of the first ID are uploaded in turn. Screens.camera gets the path
            // built from cacheDir and fileName, and each upload ends in a success dialog that is
            // cleared before the next one.
            ImageButton[] buttons = {photos.btnPositive, photos.btnNegative};
            for (ImageButton button : buttons) {
                button.performClick();
                Screens.camera(photos, photos.cacheDir + photos.fileName);
                Broker.await(() -> dialogs().contains("照片上傳成功"));
                dismissDialogs();
            }
            photos.nextButton.performClick();
            idleMainLooper();
            // Next with only the two sides uploaded is refused until the second ID's front is in.
            assertTrue(dialogs().contains("請上傳第二證件正面照"));
            dismissDialogs();
            photos.btnSecond.performClick();
            Screens.camera(photos, photos.cacheDir + photos.fileName);
            // Waiting on uploadedFlags[2] marks the end of the third upload; the server then holds
            // image1 to image3.
            Broker.await(() -> photos.uploadedFlags[2]);
            assertTrue(application.has("image1") && application.has("image2") && application.has("image3"));
            dismissDialogs();

            // As on the first page, the first valid Next saves stage 3 on the server. A second
            // Next then moves the pager to page 2.
            photos.nextButton.performClick();
            Broker.await(() -> TrustSession.getInstance().stage == 3);
            assertEquals("3", application.get("stage").getAsString());
            dismissDialogs();
            photos.nextButton.performClick();
            idleMainLooper();
            assertEquals(2, activity.viewPager.getCurrentItem());
        }
    }

    @Test
    public void bankBooksWithPassbookAndProofOfFundsSaveTheAccountAndMoveToTheProfile() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 3);
            TrustOpenActivity activity = trust(broker, 2);
            assertEquals(2, activity.viewPager.getCurrentItem());
            UploadBankBookFragment books = UploadBankBookFragment.instance;
            // The bank list loads from the server: the spinner has its adapter and bankMap holds
            // three banks. The spinner still has an item at index 3, so the adapter holds one
            // entry more than the map.
            Broker.await(() -> books.tWDBankSpinner.getAdapter() != null && TrustSession.getInstance().bankMap.size() == 3);
            books.ibtnBankbookTaiwan.performClick();
            // The picture path is built from cWhatsInThePin and imageFileName; proof1Uploaded
            // marks the Taiwan passbook as sent.
            Screens.camera(books, books.cWhatsInThePin + books.imageFileName);
            Broker.await(() -> books.proof1Uploaded);
            dismissDialogs();
            assertEquals("812 台新國際商業銀行", books.tWDBankSpinner.getAdapter().getItem(3));
            books.tWDBankSpinner.setSelection(3);
            // Choosing the bank fills the branch spinner once the main looper has run, here with
            // branch 8120025 at index 2.
            idleMainLooper();
            assertEquals("8120025 新竹分行", books.tWDSubbranchSpinner.getAdapter().getItem(2));
            books.tWDSubbranchSpinner.setSelection(2);
            books.taiwanAccountID.setText("28880001234567");
            books.taiwanAccountName.setText("王大明");

            // A foreign account number alone makes the whole foreign part required, its passbook first.
            books.foreignAccountID.setText("9876543");
            // The checks come in order. With a foreign account number typed, the missing foreign
            // passbook is reported first.
            books.nextButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("請上傳外幣出入金存摺照片"));
            dismissDialogs();
            books.foreignAccountID.setText("");
            books.nextButton.performClick();
            idleMainLooper();
            // With the foreign number cleared, the next check is the rule of at least one
            // proof-of-funds document.
            assertTrue(dialogs().contains("請至少上傳一份財力證明文件"));
            dismissDialogs();
            // The first proof-of-funds button sets proof3Uploaded, so the flag numbers do not
            // follow the button numbers.
            books.ibtnProfOfRes1.performClick();
            Screens.camera(books, books.cWhatsInThePin + books.imageFileName);
            Broker.await(() -> books.proof3Uploaded);
            dismissDialogs();

            // No foreign account: the app asks before it drops that part.
            books.nextButton.performClick();
            idleMainLooper();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the positive button drops the foreign part. The server then saves
            // twdAccount with bank number 8120025, moves the stage to 4 and the pager to page 3.
            Broker.await(() -> activity.viewPager.getCurrentItem() == 3);
            assertEquals("8120025", application.getAsJsonObject("twdAccount").get("bankno").getAsString());
            assertEquals("4", application.get("stage").getAsString());
        }
    }

    @Test
    public void profileOnFileWithTheEnglishNameIsSignedAndSaved() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 4);
            TrustOpenActivity activity = trust(broker, 3);
            assertEquals(3, activity.viewPager.getCurrentItem());
            TrustProfileFragment profile = TrustProfileFragment.instance;
            // The page is edited only after it is filled from the server's record: the name shown
            // and the work subtype list loaded. Birth year and mobile come from the same record.
            Broker.await(() -> "王大明".contentEquals(profile.nameEdit.getText()) && profile.workSubtypeList != null);
            assertEquals("1980", profile.birthYearEdit.getText().toString());
            assertEquals("0912345678", profile.cellPhoneEdit.getText().toString());

            profile.englishNameEdit.setText("wang da-ming");
            // Lower-case letters and a hyphen are refused; the same name in capitals with spaces
            // passes.
            profile.nextButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("英文姓名只可填寫英文"));
            dismissDialogs();
            profile.englishNameEdit.setText("WANG DA MING");
            profile.companyAreaSpinner.setSelection(1);
            profile.nextButton.performClick();
            // The profile appears on the server first and the page change follows. ename_ is
            // stored exactly as typed.
            Broker.await(() -> application.has("profile"));
            Broker.await(() -> activity.viewPager.getCurrentItem() == 4);
            assertEquals("WANG DA MING", application.getAsJsonObject("profile").get("ename_").getAsString());
        }
    }

    @Test
    public void aHomeAreaCodeOfOneZeroBeforeAnEightDigitNumberIsRefused() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 4);
            TrustOpenActivity activity = trust(broker, 3);
            TrustProfileFragment profile = TrustProfileFragment.instance;
            Broker.await(() -> "王大明".contentEquals(profile.nameEdit.getText()) && profile.workSubtypeList != null);
            profile.englishNameEdit.setText("WANG DA MING");
            profile.homePhoneAreaEdit.setText("0");
            profile.homePhoneEdit.setText("12345678");
            // Area code 0 before the eight-digit number 12345678 is refused on the device. Nothing
            // reaches the server and the pager stays on page 3.
            profile.nextButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("住家聯絡電話不可皆為0"));
            assertTrue(!application.has("profile"));
            assertEquals(3, activity.viewPager.getCurrentItem());
        }
    }

    @Test
    public void questionnaireAnsweredAgainOnItsRemadePageMovesTheStageToTheAgreement() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 4);
            // The profile as the profile page sent it.
            JsonObject profile = broker.store.seed.getAsJsonObject("trust").getAsJsonObject("profiles").getAsJsonObject(ID).deepCopy();
            profile.addProperty("ename_", "WANG DA MING");
            profile.addProperty("cbrief_", "王大明");
            profile.addProperty("id_", ID);
            profile.addProperty("birthday_", "1980-01-02T00:00:00");
            profile.addProperty("email_", "daming@example.com");
            application.add("profile", profile);
            // At stage 4 the screen opens on page 3, and the questionnaire page 4 is then asked
            // for directly.
            TrustOpenActivity activity = trust(broker, 3);
            activity.viewPager.setCurrentItem(4);
            idleMainLooper();
            RequestDataFragment questions = RequestDataFragment.instance;
            // Answers are given only after the page has called /Service/S0016.ashx.
            Broker.await(() -> broker.lastLog("/Service/S0016.ashx") != null);
            questions.group1Button2.setChecked(true);
            questions.group2Button3.setChecked(true);
            questions.group3Button2.setChecked(true);
            questions.group4Button1.setChecked(true);
            // With groups 1 to 4 answered the save fails, naming question 5 as unanswered.
            questions.nextButton.performClick();
            Broker.await(() -> dialogs().contains("財富管理資料修改失敗：第5題尚未作答"));
            dismissDialogs();
            // Another tab and back: the page is made again and answered again.
            activity.viewPager.setCurrentItem(2, false);
            idleMainLooper();
            activity.viewPager.setCurrentItem(4, false);
            idleMainLooper();
            questions.group1Button2.setChecked(true);
            questions.group2Button3.setChecked(true);
            questions.group3Button2.setChecked(true);
            questions.group4Button1.setChecked(true);
            questions.group6Button4.setChecked(true);
            // The second round also answers group 6, and this time the save moves the stage to 5
            // and the pager to page 5.
            questions.nextButton.performClick();
            Broker.await(() -> activity.viewPager.getCurrentItem() == 5);
            assertTrue(dialogs(true).contains("財富管理資料修改成功！"));
            assertEquals("5", application.get("stage").getAsString());
        }
    }

    @Test
    public void threeSignedAgreementsSendTheApplicationWhichTheTrustDepartmentReviews() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 5);
            TrustOpenActivity activity = trust(broker, 5);
            assertEquals(5, activity.viewPager.getCurrentItem());
            TrustAgreementFragment open = TrustAgreementFragment.instance;
            // Next with no boxes ticked only asks the member to read and tick the consent first.
            open.nextButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("閱讀完畢請先勾選同意書下方的同意字樣，再進行同意書簽署"));
            dismissDialogs();
            open.agreeCheckBox.setChecked(true);
            open.agreeCheckBox2.setChecked(true);
            open.agreeCheckBox3.setChecked(true);
            // With all three boxes ticked, the open agreement is saved with open "1" and the pager
            // moves to page 6.
            open.nextButton.performClick();
            Broker.await(() -> activity.viewPager.getCurrentItem() == 6);
            assertEquals("1", application.getAsJsonObject("openAgreement").get("open").getAsString());
            dismissDialogs();

            // The risk notices: each of the four tabs is read and ticked.
            RiskAgreementFragment risk = null;
            // The risk page is not read from a static field; it is found among the activity's
            // fragments, and the last match wins.
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                risk = f instanceof RiskAgreementFragment ? (RiskAgreementFragment) f : risk;
            }
            for (int tab = 0; tab < 4; tab++) {
                risk.tabHost.setCurrentTab(tab);
                // Running the pending child transactions makes the fragment for the tab just shown
                // exist, so it can be looked up by the tab's tag. This relies on the real TabHost
                // shadows registered above.
                risk.getChildFragmentManager().executePendingTransactions();
                ((RiskAgreementFragment.AgreementTabFragment) risk.getChildFragmentManager()
                        .findFragmentByTag(risk.tabHost.getCurrentTabTag())).checkBox.setChecked(true);
            }
            risk.nextButton.performClick();
            // Only with all four tabs ticked does Next save riskAgreement and move to page 7.
            Broker.await(() -> activity.viewPager.getCurrentItem() == 7);
            assertTrue(application.has("riskAgreement"));
            dismissDialogs();

            // TrustAgreementFragment.instance now points at the page-7 agreement, which needs its
            // single box ticked.
            TrustAgreementFragment w8ben = TrustAgreementFragment.instance;
            w8ben.agreeCheckBox.setChecked(true);
            w8ben.nextButton.performClick();
            Broker.await(() -> activity.viewPager.getCurrentItem() == 8);
            // After the last agreement the stage is 8 and the status page shows that the customer
            // finished the form.
            assertEquals("8", application.get("stage").getAsString());
            Broker.await(() -> "客戶完成填寫流程".contentEquals(TrustStatusFragment.instance.currentStatusText.getText()));

            // The trust department takes it up: the status page says so when asked again.
            assertTrue(broker.trust.review(ID, 9, ""));
            // After the review to status 9, the query button fetches the status again. It shows
            // the review status and the branch name that the seeded unitname gives.
            TrustStatusFragment.instance.queryButton.performClick();
            Broker.await(() -> "審核中(無法更改資料)".contentEquals(TrustStatusFragment.instance.currentStatusText.getText()));
            assertEquals("台北分公司", TrustStatusFragment.instance.branchNameText.getText().toString());
        }
    }
}

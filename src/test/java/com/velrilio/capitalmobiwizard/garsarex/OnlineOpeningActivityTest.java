/*
 * Tests the later pages of securities opening in OnlineOpeningActivity against a broker server
 * started anew in each test. A test first writes NEW_ID's application into the broker at a chosen
 * status with application. It then logs in from the hub with pager, which also finishes the
 * certificate page through TwidPage and feeds back its 4001 result, so the pager opens on the page
 * that status selects. The status values used here are 1 for photos, 2 for profile, 3 for the
 * agreement, 4 for the card and 6 for the visit. Each test then works the page's fragment, reads
 * the page tag through tag, and checks the broker's live record as the status moves on. The order
 * is application, then pager, then page actions, because the login reads the record the first step
 * wrote.
 */
package com.velrilio.capitalmobiwizard.garsarex;

import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.MOBILE;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.NEW_ID;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.dismissDialogs;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.next;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static testsupport.Screens.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.garsarex.listeners.AccountFormFragment;
import app.garsarex.listeners.AgreementSignFragment;
import app.garsarex.listeners.BindBankRootFragment;
import app.garsarex.listeners.HandVisitFragment;
import app.garsarex.listeners.SettlementBankFragment;
import app.garsarex.listeners.UploadCredentialsFragment;
import app.util.CommonUtils;

import broker.BrokerServer;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Broker;
import testsupport.Screens;
import testsupport.TwidPage;

/**
 * Securities opening, step 3: the pages of OnlineOpeningActivity, reached from the hub's
 * "查詢進度/輸入資料" with the opening password, each at the status the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineOpeningActivityTest {

    /**
     * The record stores this password as its MD5 hash, and the login screen is given the plain
     * text.
     */
    static final String PASSWORD = "Abcd1357";

    /**
     * Granted before each test, because the photo steps use the camera and the visit page writes
     * files to storage.
     */
    @Before
    public void device() throws Exception {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** NEW_ID's application as the earlier steps leave it at this status: branch 9B00, visit in the afternoon, the opening password. */
    static JsonObject application(BrokerServer broker, int status) throws Exception {
        // This is the object the broker keeps for NEW_ID. The tests later read Status and other
        // fields from it after page actions, so changes the server makes show up here.
        JsonObject application = broker.members.securities(NEW_ID);
        application.addProperty("Mobile", MOBILE);
        application.addProperty("Password", CommonUtils.md5(PASSWORD));
        application.addProperty("Unit", "9B00");
        application.addProperty("OpenKind", "16");
        application.addProperty("ContactTime", "2");
        application.addProperty("Binding", "O");
        application.addProperty("CreateDate", "2026/12/01");
        application.addProperty("Status", String.valueOf(status));
        JsonObject cust = new JsonObject();
        // Images 1 to 3 are always put on file, and image 5 only when the status is above 1. At
        // status 1 the photo page therefore finds types 1 to 3 and stops at 5.
        for (int type : new int[] {1, 2, 3, 5}) {
            if (status > 1 || type < 5) {
                application.addProperty("image" + type, Base64.getEncoder().encodeToString(Screens.jpeg()));
            }
        }
        // From status 3 on, the profile and credit pages count as done: the customer data gets a
        // name and an empty CreditData is added.
        if (status > 2) {
            cust.addProperty("name", "陳小華");
            application.add("CreditData", new JsonObject());
        }
        application.add("CustData", cust);
        return application;
    }

    /**
     * From the hub with the opening password: the pager opens at the server's status. The device
     * has no TWID certificate yet, so the certificate page opens first and its part is done.
     */
    static OnlineOpeningActivity pager(BrokerServer broker, String password) throws Exception {
        // Choice 1 on the hub's dialog is the login that goes on with an existing application.
        OpenOptionActivity hub = GarsaRexIdentifyActivityTest.hub();
        GarsaRexIdentifyActivityTest.securities(hub, 1);
        OpenLoginActivity login = next(OpenLoginActivity.class);
        login.loginFragment.userIdEdit.setText(NEW_ID);
        login.loginFragment.passwordEdit.setText(password);
        login.loginFragment.loginButton.performClick();
        // Waits for either outcome. On a failed login the screen stays open with the failure
        // dialog, and null is returned so the caller can check the message.
        Broker.await(() -> login.isFinishing() || dialogs().contains("登入失敗"));
        if (!login.isFinishing()) {
            return null;
        }
        // Robolectric does not pass results between activities by itself, so the login's result
        // intent is given to the hub by hand.
        shadowOf(hub).receiveResult(new Intent(hub, OpenLoginActivity.class), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        OnlineOpeningActivity pager = next(OnlineOpeningActivity.class);
        // With no TWID certificate in the fake key store, the pager opens the certificate page
        // before it shows any page.
        EddaGetCertActivity page = next(EddaGetCertActivity.class);
        new TwidPage(page).enrol(broker, NEW_ID, "246810", 2);
        // 4001 is the result code the certificate page sets when it is left with the back key.
        // Passing it to the pager lets the pager go on to the status page.
        shadowOf(pager).receiveResult(page.getIntent(), 4001, new Intent());
        idleMainLooper();
        return pager;
    }

    /**
     * Maps the pager's current item to its tag, such as docUpload or personalData.
     */
    static String tag(OnlineOpeningActivity activity) {
        return activity.tags.get(activity.viewPager.getCurrentItem());
    }

    /** Ticks row `row` of the radio list in the last dialog and confirms it. */
    static void pick(int row) {
        // The row view is made through the adapter's getView with no view to reuse, its radio
        // button is clicked, and then the dialog's positive button confirms the choice.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        View item = list.getAdapter().getView(row, null, list);
        ((RadioButton) item.findViewById(R.id.radioButton)).performClick();
        dialog.findViewById(android.R.id.button1).performClick();
        idleMainLooper();
    }

    /**
     * Without TwidPage enrolment, the back key leaves the certificate page with no certificate
     * each time, and the pager counts the tries.
     */
    @Test
    public void withoutACertificateTheCertificatePageOpensThreeTimesThenThePagerGivesUp() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            application(broker, 1);
            OpenOptionActivity hub = GarsaRexIdentifyActivityTest.hub();
            GarsaRexIdentifyActivityTest.securities(hub, 1);
            OpenLoginActivity login = next(OpenLoginActivity.class);
            login.loginFragment.userIdEdit.setText(NEW_ID);
            login.loginFragment.passwordEdit.setText(PASSWORD);
            login.loginFragment.loginButton.performClick();
            Broker.await(login::isFinishing);
            shadowOf(hub).receiveResult(new Intent(hub, OpenLoginActivity.class), Activity.RESULT_OK, shadowOf(login).getResultIntent());
            OnlineOpeningActivity pager = next(OnlineOpeningActivity.class);
            // Each time the user leaves the certificate page without one, it is asked for again, three times at most.
            for (int tries = 1; tries <= 3; tries++) {
                EddaGetCertActivity page = next(EddaGetCertActivity.class);
                page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                // Each page's result code and intent go to the pager just as an activity result
                // would.
                shadowOf(pager).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            }
            // After the third refusal the pager shows the failure dialog, and no fourth
            // certificate page is started.
            Broker.await(() -> dialogs().contains("憑證取得失敗"));
            assertFalse(started(EddaGetCertActivity.class));
        }
    }

    @Test
    public void idPhotosOnFileComeBackTheSelfieIsTakenThenNextGoesToTheProfile() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 1);
            OnlineOpeningActivity activity = pager(broker, PASSWORD);
            assertEquals("docUpload", tag(activity));
            UploadCredentialsFragment photos = activity.docUploadFragment.pageFragment;
            // Types 1-3 are on the server already; the chain stops at the selfie with the ID (5), which is not.
            Broker.await(() -> photos.uploadedFlags[0] && photos.uploadedFlags[1] && photos.uploadedFlags[2]);
            // Next is refused while the selfie is missing.
            photos.nextButton.performClick();
            assertTrue(dialogs().contains("請上傳手持身份證照片"));
            dismissDialogs();

            photos.photoButton.performClick();
            // Screens.camera supplies the capture at the path the fragment expects, cacheDir plus
            // photoFileName, and the upload then sets flag 4 and image5 on the server.
            assertTrue(Screens.camera(photos, photos.cacheDir + photos.photoFileName));
            Broker.await(() -> photos.uploadedFlags[4]);
            assertTrue(application.has("image5"));

            photos.nextButton.performClick();
            // With all four photos on file, Next moves the pager to the profile and the server
            // status becomes 2.
            Broker.await(() -> "personalData".equals(tag(activity)));
            assertEquals("2", application.get("Status").getAsString());
        }
    }

    /** Picks row `row` of the option dialog that the text opens (occupation, position). */
    static void option(View text, int row) {
        // The text view opens a radio list dialog; the idle lets it show before pick reads the
        // latest dialog.
        text.performClick();
        idleMainLooper();
        pick(row);
    }

    /** Fills the profile page with plain, valid data and no recommendation code. */
    private static void fillProfile(AccountFormFragment form) {
        form.nameEdit.setText("陳小華");
        form.sexRadioGroup.check(R.id.oopening_profile_rb_male);
        form.birthdayText.performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is stored as May: 1990/5/12, as the
        // profile test checks.
        birthday.updateDate(1990, 4, 12);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.emailEdit.setText("xiaohua@example.com");
        form.usaRadioGroup.check(R.id.radioButton5);
        form.residenceNoEdit.setText("300");
        form.residenceAddressEdit.setText("新竹市東區光復路二段101號");
        form.communicationNoEdit.setText("300");
        form.communicationAddressEdit.setText("新竹市東區光復路二段101號");
        form.marryStatusSpinner.setSelection(1);
        form.educateSpinner.setSelection(2);
        // Occupation and position are both set to row 2 of their dialogs.
        option(form.occupationText, 2);
        option(form.officePostText, 2);
        form.companyEdit.setText("範例科技");
        form.titlesEdit.setText("工程師");
        form.companyPhoneAreaEdit.setText("03");
        form.companyPhoneEdit.setText("5771234");
        form.companyAddressEdit.setText("新竹市東區研發一路1號");
        form.emergencyNameEdit.setText("陳大華");
        form.emergencyRelationSpinner.setSelection(1);
        form.emergencyCellPhoneEdit.setText("0988777666");
        form.emergencyCompanyPhoneAreaEdit.setText("02");
        form.emergencyCompanyPhoneEdit.setText("23456789");
        // Choosing no introducer leaves the recommendation code as the only referral input the
        // tests change.
        form.introducerRadioGroup.check(R.id.oopening_profile_rb_none);
    }

    /**
     * Runs the profile, the credit page and the confirm page in order through form.step (0, then
     * 1, then 2), then checks the stored customer data and status 3.
     */
    @Test
    public void profileWithTheRecommendersNameThenCreditThenTheSignedFormsGoToTheAgreement() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 2);
            OnlineOpeningActivity activity = pager(broker, PASSWORD);
            assertEquals("personalData", tag(activity));
            AccountFormFragment form = activity.personalDataFragment.selfRef;
            // The form's option lists come from the server, so filling starts only once all four
            // positions have arrived.
            Broker.await(() -> form.positionList != null && form.positionList.size() == 4);
            // Taiwan leads the nationality list the server gave.
            assertEquals("中華民國", form.countryList.getKeyAt(0));
            assertEquals(NEW_ID, form.idEdit.getText().toString());
            assertEquals(MOBILE, form.cellPhoneEdit.getText().toString());

            fillProfile(form);

            // A recommendation code the server does not know is cleared; a known one shows the
            // recommender's name, and the second Next confirms it.
            form.recommendEdit.setText("RC0000");
            // An unknown code makes Next show a toast and clear the field instead of moving on.
            form.nextButton.performClick();
            Broker.await(() -> "推薦碼輸入錯誤".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals("", form.recommendEdit.getText().toString());
            form.recommendEdit.setText("RC2468");
            // With a known code, the first Next only shows the recommender's name, and a second
            // Next is needed to go on.
            form.nextButton.performClick();
            Broker.await(() -> "王大明".contentEquals(form.recommendNameText.getText()));
            form.nextButton.performClick();
            // Step 1 is the credit page, and its radio groups are used only once they are attached
            // to the window.
            Broker.await(() -> form.step == 1 && form.refundRadioGroup != null && form.refundRadioGroup.isAttachedToWindow());

            form.refundRadioGroup.check(R.id.oopening_investment_refundRecord_radioButton_none);
            form.openReasonRadioGroup.check(R.id.oopening_investment_openReason_radioButton_invest);
            form.brokerageRadioGroup.check(R.id.oopening_investment_hasBrokerage_radioButton_none);
            form.insiderRadioGroup.check(R.id.oopening_investment_isInsider_radioButton_N);
            form.realEstateRadioGroup.check(R.id.oopening_investment_realEstate_radioButton_N);
            form.investmentExperienceSpinner.setSelection(1);
            form.investmentTermSpinner.setSelection(1);
            form.investmentFrequencySpinner.setSelection(1);
            form.agreeCheckBox.setChecked(true);
            form.nextButton.performClick();
            idleMainLooper();
            // All answers are valid, so Next moves straight to the confirm step.
            assertEquals(2, form.step);
            form.nextButton.performClick();
            // Next on the confirm step sends the form, and the pager moves to the agreement.
            Broker.await(() -> "agreement".equals(tag(activity)));

            JsonObject cust = application.getAsJsonObject("CustData");
            assertEquals("陳小華", cust.get("name").getAsString());
            assertEquals("1990/5/12", cust.get("birthday").getAsString());
            // The office phone area code and number are joined in the form (03)5771234.
            assertEquals("(03)5771234", cust.get("officetel").getAsString());
            assertTrue(application.has("CreditData"));
            assertEquals("3", application.get("Status").getAsString());
        }
    }

    /**
     * Makes the credit page refuse an answer set once, then shows that correcting it on the same
     * form goes on with no leftover error.
     */
    @Test
    public void afterAnEarlyRefusalOfTheCreditPageTheCorrectedFormGoesOn() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            application(broker, 2);
            OnlineOpeningActivity activity = pager(broker, PASSWORD);
            AccountFormFragment form = activity.personalDataFragment.selfRef;
            Broker.await(() -> form.positionList != null && form.positionList.size() == 4);
            fillProfile(form);
            form.nextButton.performClick();
            Broker.await(() -> form.step == 1 && form.refundRadioGroup != null && form.refundRadioGroup.isAttachedToWindow());

            // "Other" with no text, and another broker with no count: the count is asked for first.
            form.openReasonRadioGroup.check(R.id.oopening_investment_openReason_radioButton_other);
            form.brokerageRadioGroup.check(R.id.oopening_investment_hasBrokerage_radioButton_have);
            form.investmentExperienceSpinner.setSelection(1);
            form.investmentTermSpinner.setSelection(1);
            form.investmentFrequencySpinner.setSelection(1);
            form.agreeCheckBox.setChecked(true);
            form.nextButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("請選擇於其他證券商開戶數量"));
            dismissDialogs();
            // Both put right, the next tap goes on to the confirm page.
            form.openReasonOtherEdit.setText("退休規劃");
            // Choosing no other broker removes the need for a count, and the other-reason text
            // fills the second gap.
            form.brokerageRadioGroup.check(R.id.oopening_investment_hasBrokerage_radioButton_none);
            form.nextButton.performClick();
            idleMainLooper();
            // The general error dialog does not appear, and the form reaches step 2.
            assertFalse(dialogs().contains("資料有誤，請再次確認"));
            assertEquals(2, form.step);
        }
    }

    /**
     * Starts at status 3, so the pager opens on the agreement with the contract page loaded from
     * the broker.
     */
    @Test
    public void agreementTicksBothTabsThenTheSignedAgreementOpensTheCardPage() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 3);
            OnlineOpeningActivity activity = pager(broker, PASSWORD);
            assertEquals("agreement", tag(activity));
            AgreementSignFragment agreement = activity.agreementFragment.selfRef;
            assertEquals(broker.url() + "agreebook.html", shadowOf(agreement.agreementWebView).getLastLoadedUrl());

            // Signing before any box is ticked is refused with a dialog.
            agreement.signButton.performClick();
            idleMainLooper();
            assertTrue(dialogs().contains("請先勾選同意事項，再進行同意書簽署"));
            dismissDialogs();
            // The three boxes of the contract lead on to the second tab and its two boxes.
            agreement.agreeCheck1.setChecked(true);
            agreement.agreeCheck2.setChecked(true);
            agreement.agreeCheck3.setChecked(true);
            idleMainLooper();
            // Ticking the third box switches to tab 1, which loads the second agreement page.
            assertEquals(1, agreement.tabLayout.getSelectedTabPosition());
            assertEquals(broker.url() + "agreebook_ipa.html", shadowOf(agreement.agreementWebView).getLastLoadedUrl());
            agreement.agreeCheck4.setChecked(true);
            agreement.agreeCheck5.setChecked(true);
            agreement.signButton.performClick();
            // Signing moves the pager to the card page and the server status to 4, and marks the
            // agreement signed.
            Broker.await(() -> "openCard".equals(tag(activity)));
            assertEquals("4", application.get("Status").getAsString());
            assertTrue(application.has("AgreementSigned"));
            assertEquals(1, GarsaRexAccount.getInstance().getAccountType());
        }
    }

    @Test
    public void cardThenSettlementBankWithPassbookBankAndBranchSignedGoesToTheVisit() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 4);
            OnlineOpeningActivity activity = pager(broker, PASSWORD);
            assertEquals("openCard", tag(activity));
            // The card page's next button is found through the activity, since the test keeps no
            // reference to that fragment.
            activity.findViewById(R.id.oopening_open_card_btn_next).performClick();
            idleMainLooper();
            assertEquals("bankUpload", tag(activity));
            // The settlement page is the child fragment in BindBankRootFragment's root frame,
            // reached through its static selfRef.
            SettlementBankFragment bank = (SettlementBankFragment)
                    BindBankRootFragment.selfRef.getChildFragmentManager().findFragmentById(R.id.root_frame);
            // The bank list is filled from the server, and rows are picked only once all three
            // have arrived.
            Broker.await(() -> bank.bankList.size() == 3);

            // Nothing goes out before the passbook is on file.
            bank.nextButton.performClick();
            assertTrue(dialogs().contains("請上傳出金銀行存摺"));
            dismissDialogs();
            bank.uploadButton.performClick();
            assertTrue(Screens.camera(bank, bank.credentialsDir + bank.photoFileName));
            Broker.await(() -> bank.imageLoaded);
            assertTrue(application.has("bankbook"));

            bank.bankNameText.performClick();
            // Bank row 2 shows its branch list. Together with branch row 1, it is stored as Bank
            // 812 and BankBranch 0025, as checked below.
            pick(2);
            Broker.await(() -> bank.branchLayout.getVisibility() == View.VISIBLE);
            assertEquals("台新國際商業銀行", bank.bankNameText.getText().toString());
            bank.branchNameText.performClick();
            pick(1);
            assertEquals("新竹分行", bank.branchNameText.getText().toString());
            bank.accountIdEdit.setText("28881234567890");
            bank.nextButton.performClick();
            Broker.await(() -> "onlineVisit".equals(tag(activity)));
            JsonObject account = application.getAsJsonObject("Bank");
            assertEquals("812", account.get("Bank").getAsString());
            assertEquals("0025", account.get("BankBranch").getAsString());
            // The account name is the customer name that application put in CustData for status 3
            // and above.
            assertEquals("陳小華", account.get("AccountName").getAsString());
            // A finished settlement page takes the status from 4 straight to 6.
            assertEquals("6", application.get("Status").getAsString());

            // The finish tab, two away, and back: the bank page is made again with the same fragment.
            activity.viewPager.setCurrentItem(activity.tags.indexOf("finish"), false);
            Broker.settle(broker);
            activity.viewPager.setCurrentItem(activity.tags.indexOf("bankUpload"), false);
            Broker.settle(broker);
            assertEquals("bankUpload", tag(activity));
            assertSame(bank, BindBankRootFragment.selfRef.getChildFragmentManager().findFragmentById(R.id.root_frame));
        }
    }

    @Test
    public void visitShowsTheServersStatusTheEntrustLetterAndClearDataDeletesTheApplication() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 6);
            JsonObject bank = new JsonObject();
            bank.addProperty("Bank", "004");
            bank.addProperty("BankBranch", "0037");
            bank.addProperty("BankAccount", "123456789012");
            // The entrust letter is made from this bank record, and the account number is checked
            // in the PDF below.
            application.add("Bank", bank);
            OnlineOpeningActivity activity = pager(broker, PASSWORD);
            // The progress text comes from the server, and the test waits for the text that
            // belongs to a record still under branch review.
            Broker.await(() -> activity.onlineVisitFragment.selfRef != null
                    && "資料已送出，分公司審核中".contentEquals(activity.onlineVisitFragment.selfRef.progressText.getText()));
            assertEquals("onlineVisit", tag(activity));
            HandVisitFragment visit = activity.onlineVisitFragment.selfRef;
            assertEquals("陳小華", visit.principalNameText.getText().toString());
            assertEquals("新竹分公司", visit.branchNameText.getText().toString());
            assertEquals("張美玲", visit.branchClerkText.getText().toString());
            assertEquals("下午", visit.visitTimeText.getText().toString());
            // The finish tab leads back here.
            activity.viewPager.setCurrentItem(activity.tags.indexOf("finish"));
            idleMainLooper();
            assertEquals("onlineVisit", tag(activity));

            // The entrust letter is saved in the storage folder and its place is shown.
            visit.pdfDownloadButton.performClick();
            Broker.await(() -> visit.pdfFinishText.getVisibility() == View.VISIBLE && visit.pdfFinishText.getText().length() > 0);
            // The letter is stored under AppConfig.storageDir in a folder named as shown, with the
            // ID as its file name. ISO-8859-1 maps each byte to one character, so the search for
            // the account text works on the raw PDF.
            File letter = new File(AppConfig.storageDir + "/Download/劃撥帳戶扣款委託書/" + NEW_ID + ".pdf");
            assertTrue(new String(Files.readAllBytes(letter.toPath()), "ISO-8859-1").contains("account 123456789012"));

            // "Cancel" in the clear-data dialog keeps everything; "clear" deletes the application and restarts the app.
            visit.clearDataButton.performClick();
            // Dismissing the dialog leaves the application on the server.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_dismiss).performClick();
            assertTrue(broker.store.applications("securities").containsKey(NEW_ID));
            visit.clearDataButton.performClick();
            // The clear button deletes the record, starts MainActivity and empties the session's
            // user account.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_clear_data).performClick();
            next(MainActivity.class);
            assertFalse(broker.store.applications("securities").containsKey(NEW_ID));
            assertEquals(null, SessionManager.getInstance().userAccount);
        }
    }

    /**
     * The broker approves the application first. A login with the wrong password must fail, and
     * then the correct one opens the completed visit page.
     */
    @Test
    public void afterTheBranchApprovesTheSignedContractIsDownloadedAndShown() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = application(broker, 6);
            application.add("Bank", new JsonObject());
            assertTrue(broker.garsarex.approve(NEW_ID));
            // pager returns null when the login fails, and the failure dialog gives the server's
            // reason.
            assertEquals(null, pager(broker, "Abcd9999"));
            assertTrue(dialogs().contains("登入失敗：密碼錯誤"));
            dismissDialogs();

            OnlineOpeningActivity activity = pager(broker, PASSWORD);
            Broker.await(() -> activity.onlineVisitFragment.selfRef != null
                    && "開戶完成".contentEquals(activity.onlineVisitFragment.selfRef.progressText.getText()));
            HandVisitFragment visit = activity.onlineVisitFragment.selfRef;
            // Once the opening is complete, the clear-data button is hidden.
            assertEquals(View.GONE, visit.clearDataButton.getVisibility());
            // Drains the record of started activities, so the wait below sees only the intent that
            // opens the PDF.
            started(Activity.class);
            visit.openPdfButton.performClick();
            // The contract is downloaded into pdfFile, and its text must carry the contract title
            // and the ID.
            Broker.await(() -> visit.pdfFile != null && visit.pdfFile.length() > 0);
            String contract = new String(Files.readAllBytes(visit.pdfFile.toPath()), "ISO-8859-1");
            assertTrue(contract, contract.contains("(Securities account contract)") && contract.contains("(IDNO: " + NEW_ID + ")"));
            // Waits for an ACTION_VIEW intent of type application/pdf, which the app starts to
            // show the contract.
            Broker.await(() -> {
                Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return shown != null && Intent.ACTION_VIEW.equals(shown.getAction()) && "application/pdf".equals(shown.getType());
            });
        }
    }
}

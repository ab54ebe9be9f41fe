/*
 * Drives loan opening from the hub to the approved application under Robolectric, against a broker
 * server started for each test. LoanFlow opens LoanOpenActivity from the hub and fetches each
 * ViewPager page's fragment. The test fills the fragment through its public widgets and uses
 * Broker.await to wait for server replies. After each next click it calls LoanFlow.reach. The
 * stored application is then read back from the server and approved. Reopening through the same
 * hub resumes on the last page with the limit and contract. A second test drops the server's
 * sessions and reopens the activity.
 */
package com.velrilio.capitalmobiwizard.loanopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.cert.AppConfig;
import app.http.LoanSession;
import app.loan.form.LoanAgreementFragment;
import app.loan.form.LoanEngagementFragment;
import app.loan.form.LoanFlow;
import app.loan.form.LoanInvestmentFragment;
import app.loan.form.LoanOnlineVisitFragment;
import app.loan.form.LoanPersonalProfileFragment;
import app.loan.form.LoanRelationFragment;
import app.loan.form.QualificationFragment;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Broker;

/** The credit/loan opening from the hub to the approved application, against the broker's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoanOpenActivityTest {

    /**
     * LoanFlow.device() supplies the rule that every test in this class runs under.
     */
    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void memberAppliesForCreditAndDownloadsTheContractOnceApproved() throws Exception {
        // AppConfig.storageDir is pointed at a directory inside the test application's files and
        // created first, so writes under it need no external storage.
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "iGoPlus");
        storage.mkdirs();
        AppConfig.storageDir = storage.getPath();
        // Try-with-resources closes the broker server when the test ends, even after a failed
        // assertion.
        try (BrokerServer broker = Broker.start()) {
            OpenOptionActivity hub = LoanFlow.hub();
            // The three extra strings are given only for this first opening; the reopen near the
            // end passes only the ID and password.
            LoanOpenActivity activity = LoanFlow.open(hub, LoanFlow.ID, "pw1234", "1980", "1", "2");
            assertEquals(0, activity.viewPager.getCurrentItem());

            // Page 0: the server's trading record qualifies the member for credit; nothing chosen is refused.
            QualificationFragment qualification = LoanFlow.page(activity, 0);
            // dataLoaded is a static field on the fragment class; waiting for 1 keeps the checkbox
            // assertions from running before the server's record is applied.
            Broker.await(() -> QualificationFragment.dataLoaded == 1);
            assertTrue(qualification.openOver3MonthCheckBox.isChecked() && qualification.over10OrdersCheckBox.isChecked());
            // Clicking next with nothing chosen must alert instead of moving the pager, so
            // validation runs before navigation.
            qualification.nextButton.performClick();
            LoanFlow.alerted("請選擇至少一項服務");
            // Credit, one time option and the first branch button together make the page valid.
            qualification.creditCheckBox.performClick();
            qualification.anytimeRadio.performClick();
            qualification.branchButtons[0].performClick();
            qualification.nextButton.performClick();
            // After each next click, reach confirms that the pager arrived on the given page.
            LoanFlow.reach(activity, 1);

            // Page 1: the profile the broker has, with an emergency contact.
            LoanPersonalProfileFragment profile = LoanFlow.page(activity, 1);
            // Both the loaded name and the occupation dictionary are awaited, because the
            // occupation label asserted next is shown from that dictionary.
            Broker.await(() -> "王大明".equals(profile.nameEdit.getText().toString()) && profile.occupationDictionary != null);
            assertEquals("軍公教", profile.occupationText.getText().toString());
            profile.emergencyNameEdit.setText("王小美");
            // The emergency phone is split into an area code field and a number field.
            profile.emergencyPhoneAddrEdit.setText("02");
            profile.emergencyPhoneEdit.setText("87654321");
            profile.nextButton.performClick();
            LoanFlow.reach(activity, 2);

            // Page 2: the engagement; the profile is signed and sent.
            LoanEngagementFragment engagement = LoanFlow.page(activity, 2);
            // Both checkboxes are ticked before next, and the pager then moves on.
            engagement.engageCheckBox.performClick();
            engagement.changeAgreeCheckBox.performClick();
            engagement.nextButton.performClick();
            LoanFlow.reach(activity, 3);

            // Page 3: investment and assets.
            LoanInvestmentFragment investment = LoanFlow.page(activity, 3);
            investment.incomeReasonInvestRadio.performClick();
            investment.incomeConditionHaveRadio.performClick();
            investment.incomeRetureNoneRadio.performClick();
            investment.incomeOtherOpenNoneRadio.performClick();
            // Spinners are set by position, not by value, so reordering a spinner's options
            // changes what is sent.
            investment.assetYearSpinner.setSelection(2);
            investment.assetTotalSpinner.setSelection(2);
            investment.experienceSpinner.setSelection(3);
            investment.expLimitSpinner.setSelection(1);
            investment.expFrequencySpinner.setSelection(1);
            investment.moveBankCheckBox.performClick();
            // Spinner selection callbacks are posted to the main looper, so the looper is drained
            // before next reads the choices.
            ShadowLooper.idleMainLooper();
            investment.nextButton.performClick();
            LoanFlow.reach(activity, 4);

            // Page 4: one related person; then the agreements of the services applied for.
            LoanRelationFragment relations = LoanFlow.page(activity, 4);
            relations.nameInput1.setText("王美麗");
            relations.idInput1.setText("B123456780");
            relations.relationSpinner1.setSelection(1);
            // As on page 3, the looper is drained so the relation spinner's selection is applied
            // before next.
            ShadowLooper.idleMainLooper();
            relations.nextButton.performClick();
            LoanFlow.reach(activity, 5);

            LoanAgreementFragment agreements = LoanFlow.page(activity, 5);
            // A single agreement tab is expected because credit was the only service chosen on
            // page 0.
            Broker.await(() -> agreements.tabLayout.getTabCount() == 1);
            agreements.agreeBoxes[0].performClick();
            agreements.agreeBoxes[1].performClick();
            agreements.nextButton.performClick();
            LoanFlow.reach(activity, 6);
            LoanOnlineVisitFragment visit = LoanFlow.page(activity, 6);
            // The visit page reports the pending-review status only after the submission has
            // reached the server.
            Broker.await(() -> "審核中".equals(visit.statusText.getText().toString()));

            // The server's copy shows what was sent: status 10 after submission, plus the
            // emergency contact and the related person's ID typed earlier.
            JsonObject application = LoanFlow.application(broker);
            assertEquals(10, application.get("status").getAsInt());
            assertEquals("王小美", application.getAsJsonObject("profile").get("emgname").getAsString());
            assertEquals("B123456780", application.getAsJsonArray("relations").get(0).getAsJsonObject().get("relationidno").getAsString());

            // The staff approves it; back through the hub, the member sees the limit and gets the contract.
            assertEquals(30, broker.loans.approve(LoanFlow.ID));
            // Reopening with only the ID and password lands on page 6, because the server already
            // holds the application.
            LoanOpenActivity again = LoanFlow.open(hub, LoanFlow.ID, "pw1234");
            assertEquals(6, again.viewPager.getCurrentItem());
            LoanOnlineVisitFragment done = LoanFlow.page(again, 6);
            // The contract link appears only once the approved state has loaded, so it is awaited
            // before the limit text is checked.
            Broker.await(() -> done.pdfCreditText.getVisibility() == android.view.View.VISIBLE);
            assertEquals("信用帳戶額度： 100萬元", done.creditLimitText.getText().toString());
            done.pdfCreditText.performClick();
            // The viewer activity starts asynchronously: peek waits without consuming it, then
            // getNext takes it for the MIME check.
            Broker.await(() -> shadowOf(again).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(again).getNextStartedActivity();
            assertEquals("application/pdf", viewer.getType());
            // The file is named from the application's onlineid plus "Credit.pdf". ISO-8859-1 maps
            // each byte to one char, so the raw PDF bytes can be searched as text without decoding
            // errors.
            String pdf = new String(Files.readAllBytes(new File(done.downloadDir, application.get("onlineid").getAsString() + "Credit.pdf").toPath()),
                    StandardCharsets.ISO_8859_1);
            assertTrue(pdf, pdf.contains("Limit in 10k NTD: 100"));
        }
    }

    /** The session ended on the server (logged in elsewhere): the application, opened again, is refused with the server's message. */
    @Test
    public void anEndedSessionIsRefusedWithTheServersMessage() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            LoanOpenActivity first = LoanFlow.open(LoanFlow.hub(), LoanFlow.ID, "pw1234", "1980", "1", "2");
            Broker.await(() -> QualificationFragment.dataLoaded == 1);
            // The last S0016 entry is captured before the session is dropped, to be compared by
            // reference afterwards.
            String lastStatus = broker.lastLog("S0016");
            // Clearing the server's sessions ends the login on the server side, as a login
            // elsewhere would.
            broker.store.sessions.clear();
            // A new activity built from the first one's intent repeats the opening with the same
            // extras.
            Robolectric.buildActivity(LoanOpenActivity.class, first.getIntent()).setup();
            Broker.await(() -> "登入逾時，請重新登入".equals(ShadowToast.getTextOfLatestToast()));
            // assertSame shows the last S0016 entry is still the very same object, so no new S0016
            // call was logged once the session was gone.
            assertSame(lastStatus, broker.lastLog("S0016"));
        }
    }
}

package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.http.LoanSession;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LocalGateway;

/** Page 0, qualification: trade flags, held accounts, branch, contact time, submit, age rule. */
@RunWith(RobolectricTestRunner.class)
public class QualificationFragmentTest {
    static final String FLAGS = "[{\"OpenThreeMonth\":\"Y\",\"ISTAMT\":\"Y\",\"ISTransCut\":\"Y\",\"ISEmp\":\"N\"}]";

    LoanOpenActivity activity;

    @Rule
    public final TestRule device = LoanFlow.device();

    /** Starts at step 0 and waits until the three queries have built the page. */
    QualificationFragment open(LocalGateway gw, String heldAccounts, String birthday, String held) {
        String branch = "{\"I_UNIT\":\"%s\",\"I_ACNO\":\"%s\",\"UnitName\":\"%s\",\"Birthday\":\"" + birthday + "\"}";
        LoanFlow.answer(gw, "Credit/S0002", LoanFlow.ok(FLAGS));
        LoanFlow.answer(gw, "Credit/S0003", LoanFlow.ok(heldAccounts));
        LoanFlow.answer(gw, "Credit/S0004", LoanFlow.ok("[" + String.format(branch, "9A00", "1234567", "總公司") + ","
                + String.format(branch, "9A61", "7654321", "台中分公司") + "]"));
        LoanFlow.answer(gw, "Credit/S0005", LoanFlow.ok("OK"));
        LoanFlow.answer(gw, "Credit/S0001", LoanFlow.ok("OK"));
        activity = LoanFlow.start(gw, 0);
        // Documents of an earlier application were offered for these accounts (LoanOnlineVisitFragment).
        LoanSession.getInstance().term = held;
        LoanSession.getInstance().rate = held;
        LocalGateway.await(() -> QualificationFragment.dataLoaded == 1);
        return LoanFlow.page(activity, 0);
    }

    static void applyForCredit(QualificationFragment page) {
        page.creditCheckBox.performClick();
        page.anytimeRadio.performClick();
        page.branchButtons[0].performClick();
        page.nextButton.performClick();
    }

    static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    public void applicantPicksServiceContactTimeAndBranchThenGoesToProfile() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            QualificationFragment page = open(gw, "[]", "19800101", "0");
            assertTrue(page.openOver3MonthCheckBox.isChecked() && page.tradeOver250kCheckBox.isChecked());
            assertTrue(page.creditCheckBox.isEnabled());
            assertEquals(2, page.branchRadioGroup.getChildCount());

            page.creditCheckBox.performClick();
            page.afternoonRadio.performClick();
            page.branchButtons[1].performClick();
            page.nextButton.performClick();
            LocalGateway.await(() -> activity.viewPager.getCurrentItem() == 1);

            JsonObject modify = json(LoanFlow.sent(gw, "Credit/S0005").get(0));
            assertEquals("9A61", modify.get("unit").getAsString());
            assertEquals("7654321", modify.get("acno").getAsString());
            assertEquals("L0001", modify.get("onlineid").getAsString());
            assertEquals("1", modify.get("isCredit").getAsString());
            assertEquals("0", modify.get("issbl").getAsString());
            assertEquals("1", modify.get("contacttime").getAsString());
            assertEquals("1", modify.get("openthreemonth").getAsString());
            JsonObject status = json(LoanFlow.sent(gw, "Credit/S0001").get(0));
            assertEquals("1", status.get("status").getAsString());
            assertEquals(1, LoanSession.getInstance().currentStep);
            LoanFlow.awaitSent(gw, "Credit/S0006", 1);
        }
    }

    @Test
    public void accountsAlreadyHeldAreTickedAndLockedEachInItsOwnBox() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            String creditHeld = "[{\"BUSID\":\"1\",\"BUS\":\"信用\",\"IX_UNIT\":\"9A00\",\"IX_ACNO\":\"1234567\",\"UnitName\":\"總公司\"}]";
            QualificationFragment page = open(gw, creditHeld, "19800101", "1");

            assertTrue(page.creditCheckBox.isChecked() && !page.creditCheckBox.isEnabled());
            assertEquals(View.VISIBLE, page.creditStatusText.getVisibility());
            assertEquals(View.GONE, page.creditConditionLayout.getVisibility());
            assertTrue(page.sblAccountCheckBox.isChecked() && !page.sblAccountCheckBox.isEnabled());
            assertTrue(page.unlimitedAccountCheckBox.isChecked() && !page.unlimitedAccountCheckBox.isEnabled());
            // The held account's own branch is the one offered.
            assertEquals(1, page.branchRadioGroup.getChildCount());
            assertEquals("總公司", page.branchButtons[0].getText().toString());

            // Nothing new is chosen, so the submit asks for a service.
            page.morningRadio.performClick();
            page.branchButtons[0].performClick();
            page.nextButton.performClick();
            LocalGateway.await(() -> "請選擇至少一項服務".equals(LoanFlow.alert()));
        }
    }

    @Test
    public void applicantNotYet20OnTheBranchRecordsBirthdayIsRefused() throws Exception {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.MONTH, 1);
        birthday.set(Calendar.DAY_OF_MONTH, 1);
        birthday.add(Calendar.YEAR, -20);
        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyyMMdd");
        try (LocalGateway gw = new LocalGateway().point()) {
            QualificationFragment page = open(gw, "[]", yyyymmdd.format(birthday.getTime()), "0");
            applyForCredit(page);

            LocalGateway.await(() -> "資格不符：您尚未滿20足歲".equals(LoanFlow.alert()));
            assertTrue(LoanFlow.sent(gw, "Credit/S0005").isEmpty());
        }
        Calendar twentieth = Calendar.getInstance();
        twentieth.add(Calendar.YEAR, -20);
        try (LocalGateway gw = new LocalGateway().point()) {
            QualificationFragment page = open(gw, "[]", yyyymmdd.format(twentieth.getTime()), "0");
            applyForCredit(page);
            LoanFlow.awaitSent(gw, "Credit/S0005", 1);
            assertFalse("資格不符：您尚未滿20足歲".equals(LoanFlow.alert()));
        }
    }
}

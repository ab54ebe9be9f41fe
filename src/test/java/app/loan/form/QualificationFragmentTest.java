package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import broker.BrokerServer;

import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Broker;

/**
 * Page 0, qualification, for a member whose record holds credit and securities lending already
 * and too few orders for credit (F223456786): what the server's record allows, and the age rule.
 */
@RunWith(RobolectricTestRunner.class)
public class QualificationFragmentTest {
    static final String ID = "F223456786";

    @Rule
    public final TestRule device = LoanFlow.device();

    /** The member, born on the day (yyyyMMdd) as the broker's record now says, opens the application at page 0. */
    static QualificationFragment open(BrokerServer broker, String id, String password, String birthday) {
        broker.store.customer(id).addProperty("birthday", birthday);
        LoanOpenActivity activity = LoanFlow.open(LoanFlow.hub(), id, password, birthday.substring(0, 4),
                String.valueOf(Integer.parseInt(birthday.substring(4, 6))), String.valueOf(Integer.parseInt(birthday.substring(6))));
        Broker.await(() -> QualificationFragment.dataLoaded == 1);
        return LoanFlow.page(activity, 0);
    }

    @Test
    public void servicesHeldAreTickedAndLockedEachInItsOwnBoxAndCreditNeedsTheOrders() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            QualificationFragment page = open(broker, ID, "mh5678", "19750315");

            assertTrue(page.creditCheckBox.isChecked() && !page.creditCheckBox.isEnabled());
            assertEquals(View.VISIBLE, page.creditStatusText.getVisibility());
            assertEquals(View.GONE, page.creditConditionLayout.getVisibility());
            assertTrue(page.sblAccountCheckBox.isChecked() && !page.sblAccountCheckBox.isEnabled());
            assertEquals(View.VISIBLE, page.sblStatusText.getVisibility());
            assertFalse(page.unlimitedAccountCheckBox.isChecked());
            assertTrue(page.unlimitedAccountCheckBox.isEnabled());
            assertFalse(page.over10OrdersCheckBox.isChecked());
            // The held account's own branch is the one offered.
            assertEquals(1, page.branchRadioGroup.getChildCount());
            assertEquals("新竹分公司", page.branchButtons[0].getText().toString());

            // Nothing new chosen: the submit asks for a service.
            page.morningRadio.performClick();
            page.branchButtons[0].performClick();
            page.nextButton.performClick();
            LoanFlow.alerted("請選擇至少一項服務");
            assertEquals(null, broker.lastLog("Credit/S0005"));
        }
    }

    /** A member with no trading record (D222222220) holds nothing and has none of credit's conditions: both boxes locked. */
    @Test
    public void memberWithNoTradingRecordReachesThePageWithCreditAndLendingLocked() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            QualificationFragment page = open(broker, "D222222220", "ya8888", "19880808");
            assertFalse(page.creditCheckBox.isEnabled() || page.creditCheckBox.isChecked());
            assertFalse(page.sblAccountCheckBox.isEnabled() || page.sblAccountCheckBox.isChecked());
            assertTrue(page.unlimitedAccountCheckBox.isEnabled());
            assertEquals("台中分公司", page.branchButtons[0].getText().toString());
            page.anytimeRadio.performClick();
            page.branchButtons[0].performClick();
            page.nextButton.performClick();
            LoanFlow.alerted("請選擇至少一項服務");
        }
    }

    static String yearsAgo(int years, int months) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -years);
        day.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    /** A month short of 20 on the birthday the record holds: the page refuses. */
    @Test
    public void applicantNotYet20IsRefused() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            QualificationFragment page = open(broker, ID, "mh5678", yearsAgo(20, 1));
            page.unlimitedAccountCheckBox.performClick();
            page.anytimeRadio.performClick();
            page.branchButtons[0].performClick();
            page.nextButton.performClick();
            LoanFlow.alerted("資格不符：您尚未滿20足歲");
            assertEquals(null, broker.lastLog("Credit/S0005"));
        }
    }

    /** 20 today: the page lets the application on, and the server, computing the age too, keeps the choice. */
    @Test
    public void applicant20TodayGoesOn() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            QualificationFragment page = open(broker, ID, "mh5678", yearsAgo(20, 0));
            page.unlimitedAccountCheckBox.performClick();
            page.anytimeRadio.performClick();
            page.branchButtons[0].performClick();
            page.nextButton.performClick();
            Broker.await(() -> LoanFlow.application(broker).get("status").getAsInt() == 1);
            assertEquals("1", LoanFlow.application(broker).getAsJsonObject("qualification").get("isany").getAsString());
            assertEquals("0", LoanFlow.application(broker).getAsJsonObject("qualification").get("isCredit").getAsString());
        }
    }
}

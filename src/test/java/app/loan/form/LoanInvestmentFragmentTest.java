/*
 * Logs in with an application at status 1 that already holds investment answers on the server,
 * then opens page 3 directly. It checks that the page shows those answers, adds one choice, and
 * submits. The submit must write the merged answers back into the server's record and move the
 * pager to page 4. Each test holds its own BrokerServer, which try-with-resources closes.
 */
package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.LoanSession;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Broker;

/** Page 3, investment: the answers the server kept are shown again, changed, signed and kept. */
@RunWith(RobolectricTestRunner.class)
public class LoanInvestmentFragmentTest {

    /**
     * Installs the key store and the real spinner selection before each test, and afterwards waits
     * for any HttpRequest threads still running.
     */
    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void savedAnswersAreShownSignedAndKeptThenRelationsOpen() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // Status 1 with only credit chosen ("1", "0", "0") makes the activity open on page 1,
            // as the reach below expects.
            JsonObject application = LoanFlow.application(broker, LoanFlow.ID, 1, "1", "0", "0");
            // The keys are the ones the server record holds. AssetYear "3" must come back as the
            // spinner text asserted below, and StatusUnmoveLand must still be there after the
            // submit.
            application.add("investment", JsonParser.parseString("{\"IncomeReason\":\"1\",\"IncomeCondition\":\"2\",\"IncomeReture\":\"2\","
                    + "\"IncomeOtherOpen\":\"2\",\"AssetYear\":\"3\",\"AssetAll\":\"2\",\"ExpExperience\":\"4\",\"ExpLimit\":\"1\","
                    + "\"ExpFrequency\":\"2\",\"StatusMoveBank\":\"1\",\"StatusUnmoveLand\":\"1\"}"));
            LoanOpenActivity activity = LoanFlow.open(LoanFlow.hub(), LoanFlow.ID, "pw1234", "1980", "1", "2");
            LoanFlow.reach(activity, 1);
            // Marks steps 1 and 2 as done in the session, so page 3 can be shown without filling
            // the two pages before it.
            LoanSession.getInstance().stepAmounts[1] = 1;
            LoanSession.getInstance().stepAmounts[2] = 1;
            activity.viewPager.setCurrentItem(3);
            LoanInvestmentFragment page = LoanFlow.page(activity, 3);
            // Waits for the stored answers to be applied, using the moveBank box (StatusMoveBank
            // "1") as the sign.
            Broker.await(() -> page.moveBankCheckBox.isChecked());
            assertTrue(page.incomeReasonInvestRadio.isChecked());
            assertEquals("100萬元～300萬元", page.assetYearSpinner.getSelectedItem().toString());
            assertEquals(4, page.experienceSpinner.getSelectedItemPosition());

            // The stock box is the only change, so the submit must send it together with all the
            // untouched stored answers.
            page.moveStockCheckBox.performClick();
            page.nextButton.performClick();
            LoanFlow.reach(activity, 4);
            // Read from the same object the server store holds, after the pager has reached page
            // 4, so the submit has already been answered.
            JsonObject kept = application.getAsJsonObject("investment");
            assertEquals("3", kept.get("AssetYear").getAsString());
            assertEquals("1", kept.get("StatusMoveStock").getAsString());
            assertEquals("1", kept.get("StatusUnmoveLand").getAsString());
            assertEquals(1, LoanSession.getInstance().stepAmounts[3]);
        }
    }
}

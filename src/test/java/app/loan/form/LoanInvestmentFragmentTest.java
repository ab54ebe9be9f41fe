package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.http.LoanSession;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LocalGateway;

/** Page 3, investment: answers prefilled from S0008, signed and posted as S0009. */
@RunWith(RobolectricTestRunner.class)
public class LoanInvestmentFragmentTest {

    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void savedAnswersAreShownSignedAndPostedThenRelationsOpen() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanFlow.answer(gw, "Credit/S0008", LoanFlow.ok("[{\"IncomeReason\":\"1\",\"IncomeCondition\":\"2\",\"IncomeReture\":\"2\","
                    + "\"IncomeOtherOpen\":\"2\",\"AssetYear\":\"3\",\"AssetAll\":\"2\",\"ExpExperience\":\"4\",\"ExpLimit\":\"1\","
                    + "\"ExpFrequency\":\"2\",\"StatusMoveBank\":\"1\",\"StatusUnmoveLand\":\"1\"}]"));
            LoanFlow.answer(gw, "Credit/S0009", LoanFlow.ok("徵信資料上傳成功"));
            LoanOpenActivity activity = LoanFlow.start(gw, 1);
            LoanSession.getInstance().stepAmounts[1] = 1;
            LoanSession.getInstance().stepAmounts[2] = 1;
            activity.viewPager.setCurrentItem(3);
            LoanInvestmentFragment page = LoanFlow.page(activity, 3);
            LocalGateway.await(() -> page.moveBankCheckBox.isChecked());
            assertTrue(page.incomeReasonInvestRadio.isChecked());
            assertEquals("100萬元～300萬元", page.assetYearSpinner.getSelectedItem().toString());
            assertEquals(4, page.experienceSpinner.getSelectedItemPosition());

            page.moveStockCheckBox.performClick();
            page.nextButton.performClick();
            LocalGateway.await(() -> activity.viewPager.getCurrentItem() == 4);

            JsonObject sent = JsonParser.parseString(LoanFlow.sent(gw, "Credit/S0009").get(0)).getAsJsonObject();
            assertEquals("L0001", sent.get("onlineid").getAsString());
            assertEquals("1", sent.get("IncomeReason").getAsString());
            assertEquals("3", sent.get("AssetYear").getAsString());
            assertEquals("4", sent.get("ExpExperience").getAsString());
            assertEquals("1", sent.get("StatusMoveStock").getAsString());
            assertEquals("1", sent.get("StatusUnmoveLand").getAsString());
            assertEquals("A123456789-00-TEST", sent.get("cn").getAsString());
            assertFalse(sent.get("b64p7sig").getAsString().isEmpty());
            assertEquals(1, LoanSession.getInstance().stepAmounts[3]);
            LoanFlow.awaitSent(gw, "Credit/S0010", 1);
        }
    }
}

package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.http.LoanSession;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.LocalGateway;

/** Page 4, relations: up to four contacts, signed (S0011), then status 2 (S0001) opens page 5. */
@RunWith(RobolectricTestRunner.class)
public class LoanRelationFragmentTest {
    static final String SAVED = "[{\"Seq\":\"1\",\"CustName\":\"王美麗\",\"IDNO\":\"B123456780\",\"Relation\":\"1\"},"
            + "{\"Seq\":\"2\",\"CustName\":\"王爸爸\",\"IDNO\":\"D123456782\",\"Relation\":\"2\"}]";

    LoanOpenActivity activity;

    @Rule
    public final TestRule device = LoanFlow.device();

    LoanRelationFragment open(LocalGateway gw, String statusReply) {
        LoanFlow.answer(gw, "Credit/S0010", LoanFlow.ok(SAVED));
        LoanFlow.answer(gw, "Credit/S0011", LoanFlow.ok("關係人資料上傳成功"));
        LoanFlow.answer(gw, "Credit/S0001", statusReply);
        activity = LoanFlow.start(gw, 1);
        LoanSession.getInstance().applyDate = "王小明";
        for (int i = 1; i <= 3; i++) {
            LoanSession.getInstance().stepAmounts[i] = 1;
        }
        activity.viewPager.setCurrentItem(4);
        LoanRelationFragment page = LoanFlow.page(activity, 4);
        LocalGateway.await(() -> "王爸爸".equals(page.nameInput2.getText().toString()) && "2".equals(page.spareText2));
        return page;
    }

    @Test
    public void fourContactsAreSignedAndPostedThenAgreementsOpen() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanRelationFragment page = open(gw, LoanFlow.ok("OK"));
            assertEquals("B123456780", page.idInput1.getText().toString());
            assertEquals(1, page.relationSpinner1.getSelectedItemPosition());

            page.nameInput3.setText("王小美");
            page.idInput3.setText("C223456783");
            page.relationSpinner3.setSelection(3);
            page.nameInput4.setText("王小弟");
            page.idInput4.setText("E223456785");
            page.relationSpinner4.setSelection(4);
            ShadowLooper.idleMainLooper();
            page.nextButton.performClick();
            LocalGateway.await(() -> activity.viewPager.getCurrentItem() == 5);

            JsonObject sent = JsonParser.parseString(LoanFlow.sent(gw, "Credit/S0011").get(0)).getAsJsonObject();
            JsonArray relations = sent.getAsJsonArray("relations");
            assertEquals(4, relations.size());
            JsonObject fourth = relations.get(3).getAsJsonObject();
            assertEquals("王小弟", fourth.get("relationname").getAsString());
            assertEquals("E223456785", fourth.get("relationidno").getAsString());
            assertEquals("4", fourth.get("relationtype").getAsString());
            assertEquals("A123456789-00-TEST", sent.get("cn").getAsString());
            assertFalse(sent.get("b64p7sig").getAsString().isEmpty());
            assertEquals("2", JsonParser.parseString(LoanFlow.sent(gw, "Credit/S0001").get(0)).getAsJsonObject().get("status").getAsString());
            assertEquals(2, LoanSession.getInstance().currentStep);
            LoanFlow.awaitSent(gw, "Credit/S0012", 1);
        }
    }

    @Test
    public void refusedStatusUpdateKeepsTheApplicantOnRelations() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanRelationFragment page = open(gw, LoanFlow.reply("999", "狀態更新失敗"));
            page.nextButton.performClick();
            LocalGateway.await(() -> "狀態更新失敗".equals(ShadowToast.getTextOfLatestToast()));

            assertEquals(4, activity.viewPager.getCurrentItem());
            assertEquals(1, LoanSession.getInstance().currentStep);
            assertEquals(0, LoanSession.getInstance().stepAmounts[4]);
        }
    }
}

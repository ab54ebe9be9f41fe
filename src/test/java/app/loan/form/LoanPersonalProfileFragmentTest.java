package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.LoanSession;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanCustData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/** Page 1, personal profile: prefilled from S0006 and the occupation list, checked, kept for page 2. */
@RunWith(RobolectricTestRunner.class)
public class LoanPersonalProfileFragmentTest {
    static final String PROFILE = "[{\"I_UNIT\":\"9A61\",\"I_ACNO\":\"7654321\",\"I_NAME\":\"王小明\",\"I_OCCUPATION\":\"11\","
            + "\"IV_TEL_HOME_CODE\":\"2\",\"IV_TEL_HOME\":\"27208889\",\"IV_TEL_OFFICE_CODE\":\"4\",\"IV_TEL_OFFICE\":\"23456789\","
            + "\"CH_CELL_PHONE\":\"0912345678\",\"EMAIL\":\"ming@mail.example\",\"IN_MAIL_CODE\":\"110\",\"IN_ADDRESS\":\"台北市信義路五段7號\","
            + "\"CH_INTRO_NAME\":\"王大明\",\"CH_INTRO_TEL_CODE\":\"02\",\"CH_INTRO_TEL\":\"27001234\"}]";

    LoanOpenActivity activity;

    @Rule
    public final TestRule device = LoanFlow.device();

    LoanPersonalProfileFragment open(LocalGateway gw) {
        JsonObject lists = new JsonObject();
        lists.addProperty("Module2", "[{\"OCCU_KIND\":\"22\",\"OCCU_MEMO_L\":\"其他\"},{\"OCCU_KIND\":\"11\",\"OCCU_MEMO_L\":\"軍警\"}]");
        gw.reply("/EStock/ashx/GatewayASHXNormal.ashx", LoanFlow.ok(lists.toString()));
        LoanFlow.answer(gw, "Credit/S0006", LoanFlow.ok(PROFILE));
        activity = LoanFlow.start(gw, 1);
        LoanPersonalProfileFragment page = LoanFlow.page(activity, 1);
        LocalGateway.await(() -> page.occupationDictionary != null && "王小明".equals(page.nameEdit.getText().toString()));
        return page;
    }

    @Test
    public void prefilledProfileIsCheckedAndKeptForTheEngagementPage() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanPersonalProfileFragment page = open(gw);
            assertEquals(1, activity.viewPager.getCurrentItem());
            assertTrue(gw.to("/EStock/ashx/GatewayASHXNormal.ashx").get(0).body.contains("/ISS/OpenAccount/S02001"));
            assertTrue(LoanFlow.sent(gw, "Credit/S0006").get(0).contains("\"onlineid\":\"L0001\""));
            assertEquals("02", page.homePhoneAddrEdit.getText().toString());
            assertEquals("軍警", page.occupationText.getText().toString());

            page.cellPhoneEdit.setText("0922333444");
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(2, activity.viewPager.getCurrentItem());
            LoanCustData kept = LoanSession.getInstance().custData;
            assertEquals("/OpenAccount/Credit/S0007", kept.Program);
            assertEquals("L0001", kept.onlineid);
            assertEquals("0922333444", kept.mobile);
            assertEquals("11", kept.job);
            assertEquals("7654321", kept.acno);
            assertEquals("Y", kept.change);
            assertEquals(1, LoanSession.getInstance().stepAmounts[1]);
            assertTrue(LoanFlow.sent(gw, "Credit/S0007").isEmpty());
        }
    }

    @Test
    public void areaCodesOfOneDigitAreRefused() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanPersonalProfileFragment page = open(gw);

            page.homePhoneAddrEdit.setText("2");
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("住家電話請入正確格式 EX:02 87898888", LoanFlow.alert());

            page.homePhoneAddrEdit.setText("02");
            page.emergencyPhoneAddrEdit.setText("2");
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("請輸入緊急聯絡人聯絡電話區域碼或手機前四碼", LoanFlow.alert());
            assertEquals(1, activity.viewPager.getCurrentItem());
        }
    }
}

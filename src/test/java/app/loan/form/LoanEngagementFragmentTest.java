package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.http.LoanSession;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanCustData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/**
 * Page 2, engagement agreement: the agreement page and the two boxes, then the profile of page 1
 * is signed and posted (S0007). The page itself is a WebView; Robolectric loads no web content,
 * so only the URL it is given is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanEngagementFragmentTest {

    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void agreedChangesAreSignedAndPostedThenInvestmentOpens() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanFlow.answer(gw, "Credit/S0007", LoanFlow.ok("OK"));
            LoanOpenActivity activity = LoanFlow.start(gw, 1);
            // Page 1 done: its profile is kept in the session.
            LoanCustData profile = new LoanCustData();
            profile.Program = "/OpenAccount/Credit/S0007";
            profile.onlineid = "L0001";
            profile.name = "王小明";
            profile.change = "Y";
            LoanSession.getInstance().custData = profile;
            LoanSession.getInstance().stepAmounts[1] = 1;
            activity.viewPager.setCurrentItem(2);
            ShadowLooper.idleMainLooper();
            LoanEngagementFragment page = LoanFlow.page(activity, 2);
            assertEquals(gw.url() + "Form/Credit/agreement_for_change.html", shadowOf(page.webView).getLastLoadedUrl());

            page.engageCheckBox.performClick();
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("請勾選電子憑證變更資料保管劃撥帳戶約定書", LoanFlow.alert());
            assertTrue(LoanFlow.sent(gw, "Credit/S0007").isEmpty());

            page.changeAgreeCheckBox.performClick();
            page.nextButton.performClick();
            LocalGateway.await(() -> activity.viewPager.getCurrentItem() == 3);

            JsonObject sent = JsonParser.parseString(LoanFlow.sent(gw, "Credit/S0007").get(0)).getAsJsonObject();
            assertEquals("王小明", sent.get("name").getAsString());
            assertEquals("1", sent.get("changelimitmark").getAsString());
            assertEquals("A123456789-00-TEST", sent.get("cn").getAsString());
            assertEquals("A123456789_NotifyCustData", sent.get("rawdata").getAsString());
            assertFalse(sent.get("b64p7sig").getAsString().isEmpty());
            assertEquals(1, LoanSession.getInstance().stepAmounts[2]);
            LoanFlow.awaitSent(gw, "Credit/S0008", 1);
        }
    }
}

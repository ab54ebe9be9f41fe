package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.http.LoanSession;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

/**
 * Page 5, agreements per product: one tab per product applied for (S0012), every box of every tab
 * ticked, signed (S01302), then status 10 opens the visit page. The documents are WebView pages;
 * Robolectric shows no web content, so only the URL each tab loads is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanAgreementFragmentTest {

    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void everyProductsBoxesTickedAreSignedAndPostedThenVisitOpens() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanFlow.answer(gw, "Credit/S0012", LoanFlow.ok("[{\"IsCredit\":\"1\",\"IsSBL\":\"1\",\"IsAny\":\"0\","
                    + "\"CreditMark\":\"0\",\"SBLMark\":\"0\",\"AnyMark\":\"0\"}]"));
            LoanFlow.answer(gw, "Credit/S01302", LoanFlow.ok("OK"));
            LoanFlow.answer(gw, "Credit/S0001", LoanFlow.ok("同意書簽署完成"));
            LoanOpenActivity activity = LoanFlow.start(gw, 2);
            assertEquals(5, activity.viewPager.getCurrentItem());
            LoanAgreementFragment page = LoanFlow.page(activity, 5);
            LocalGateway.await(() -> page.tabLayout.getTabCount() == 2);
            assertEquals("信用契約書", page.tabLayout.getTabAt(0).getText().toString());
            assertEquals(gw.url() + "Form/Credit/risk0.html", shadowOf(page.webView).getLastLoadedUrl());
            assertEquals(View.GONE, page.agreeBoxes[2].getVisibility());

            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("請詳閱各風險預告書，並確認勾選所有同意事項都已勾選", LoanFlow.alert());

            page.agreeBoxes[0].performClick();
            page.agreeBoxes[1].performClick();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals(1, page.tabLayout.getSelectedTabPosition());
            assertEquals(gw.url() + "Form/Credit/risk1.html", shadowOf(page.webView).getLastLoadedUrl());
            assertEquals(View.VISIBLE, page.agreeBoxes[2].getVisibility());
            for (int i = 0; i < 3; i++) {
                page.agreeBoxes[i].performClick();
            }
            page.nextButton.performClick();
            LocalGateway.await(() -> activity.viewPager.getCurrentItem() == 6);

            JsonObject sent = JsonParser.parseString(LoanFlow.sent(gw, "Credit/S01302").get(0)).getAsJsonObject();
            assertEquals("1", sent.get("CreditMark").getAsString());
            assertEquals("1", sent.get("SBLSecertMark").getAsString());
            assertEquals("0", sent.get("AnyMark").getAsString());
            assertEquals("A123456789-00-TEST", sent.get("cn").getAsString());
            assertFalse(sent.get("b64p7sig").getAsString().isEmpty());
            assertTrue(LoanFlow.sent(gw, "Credit/S0001").get(0).contains("\"status\":\"10\""));
            assertEquals(10, LoanSession.getInstance().currentStep);
            LoanFlow.awaitSent(gw, "Credit/S0014", 1);
        }
    }
}

/*
 * Drives the loan flow's agreement page against a local broker server that holds one application
 * record, and asserts on the page's tabs, WebView URL, checkboxes and error message. Ticking every
 * visible box on one tab moves to the next tab; Next then signs and moves the application on to
 * the visit page. The test reads the stored JSON afterwards to see what the page sent.
 */
package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Broker;
import testsupport.Screens;

/**
 * Page 5, agreements: one tab per service the server has on file for the application, every box
 * of every tab ticked, signed, then status 10 opens the visit page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanAgreementFragmentTest {

    /**
     * Sets up the device the loan flow runs on, shared with the other loan page tests.
     */
    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void everyServicesBoxesAreTickedThenSignedAndTheApplicationGoesToReview() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = LoanFlow.application(broker, LoanFlow.ID, 2, "1", "1", "0");
            LoanOpenActivity activity = LoanFlow.open(LoanFlow.hub(), LoanFlow.ID, "pw1234", "1980", "1", "2");
            LoanFlow.reach(activity, 5);
            LoanAgreementFragment page = LoanFlow.page(activity, 5);
            // The tabs are filled from the server, so the test waits until both exist before
            // reading them.
            Broker.await(() -> page.tabLayout.getTabCount() == 2);
            assertEquals("信用契約書", page.tabLayout.getTabAt(0).getText().toString());
            assertEquals(broker.url() + "Form/Credit/risk0.html", shadowOf(page.webView).getLastLoadedUrl());
            // The first tab hides its third box, so ticking the two visible boxes is enough there.
            assertEquals(View.GONE, page.agreeBoxes[2].getVisibility());

            // Pressing Next with nothing ticked shows this message, run once the main looper is
            // idled.
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("請詳閱各風險預告書，並確認勾選所有同意事項都已勾選", Screens.message());

            page.agreeBoxes[0].performClick();
            page.agreeBoxes[1].performClick();
            // The switch to the next tab is posted on the main looper, so 200 ms of looper time is
            // idled before the tab is checked.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals(1, page.tabLayout.getSelectedTabPosition());
            assertEquals(broker.url() + "Form/Credit/risk1.html", shadowOf(page.webView).getLastLoadedUrl());
            // The second tab shows all three boxes, and each must be ticked before Next.
            for (int i = 0; i < 3; i++) {
                page.agreeBoxes[i].performClick();
            }
            page.nextButton.performClick();
            LoanFlow.reach(activity, 6);
            // The broker's stored record is changed in place, so these reads show what the page
            // sent.
            assertEquals("1", application.getAsJsonObject("agreement").get("SBLMark").getAsString());
            assertEquals(10, application.get("status").getAsInt());
        }
    }
}

/*
 * Walks the loan flow from the personal profile page to the engagement page against a local broker
 * server, then ticks its two checkboxes one at a time. With one box ticked, Next only shows a
 * message and no Credit/S0007 call is logged. With both ticked, the profile is stored on the
 * server and the flow reaches page 3. The stored JSON then shows the name from the server plus the
 * emergency contact typed on page 1.
 */
package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Broker;
import testsupport.Screens;

/**
 * Page 2, engagement agreement: both boxes, then the profile of page 1 is signed with the member's
 * certificate and the server keeps it. The page itself is a WebView; Robolectric loads no web
 * content, so only the URL it is given is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanEngagementFragmentTest {

    /**
     * Sets up the device the loan flow runs on, shared with the other loan page tests.
     */
    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void agreedChangesAreSignedAndKeptThenInvestmentOpens() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = LoanFlow.application(broker, LoanFlow.ID, 1, "1", "0", "0");
            LoanOpenActivity activity = LoanFlow.open(LoanFlow.hub(), LoanFlow.ID, "pw1234", "1980", "1", "2");
            LoanFlow.reach(activity, 1);
            LoanPersonalProfileFragment profile = LoanFlow.page(activity, 1);
            // The profile page loads both the member's data and the occupation list, so the test
            // waits for both before typing.
            Broker.await(() -> "王大明".equals(profile.nameEdit.getText().toString()) && profile.occupationDictionary != null);
            // These emergency contact fields are filled before Next so that page 1 passes on to
            // page 2.
            profile.emergencyNameEdit.setText("王小美");
            profile.emergencyPhoneAddrEdit.setText("0933");
            profile.emergencyPhoneEdit.setText("444555");
            profile.nextButton.performClick();
            LoanFlow.reach(activity, 2);

            LoanEngagementFragment page = LoanFlow.page(activity, 2);
            // Only the URL is checked, since Robolectric renders no web content.
            assertEquals(broker.url() + "Form/Credit/agreement_for_change.html", shadowOf(page.webView).getLastLoadedUrl());
            page.engageCheckBox.performClick();
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            // With only the engagement box ticked, Next shows this message instead of moving on.
            assertEquals("請勾選電子憑證變更資料保管劃撥帳戶約定書", Screens.message());
            // Nothing has been sent to Credit/S0007 yet, so its log is still null.
            assertEquals(null, broker.lastLog("Credit/S0007"));

            // Ticking the second box as well lets Next sign the profile and send it.
            page.changeAgreeCheckBox.performClick();
            page.nextButton.performClick();
            LoanFlow.reach(activity, 3);
            // application is the broker's live record, so it now holds the profile the page sent.
            JsonObject kept = application.getAsJsonObject("profile");
            assertEquals("王大明", kept.get("name").getAsString());
            assertEquals("1", kept.get("changelimitmark").getAsString());
            assertEquals("0933", kept.get("emgtelcode").getAsString());
        }
    }
}

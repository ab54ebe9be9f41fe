/*
 * Reaches page 4 with steps 1 to 3 marked done in the session. It fills four related persons with
 * relation positions 1 to 4 and submits twice against the same server record. The first submit
 * stores the persons but is refused the status change, so the pager stays on page 4 and the
 * session step stays at 1. After the test adds empty profile and investment objects to the record,
 * the second submit reaches page 5 and status 2, and the person list is not duplicated.
 */
package app.loan.form;

import static org.junit.Assert.assertEquals;

import app.http.LoanSession;

import broker.BrokerServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Broker;

/**
 * Page 4, related persons: four are signed and kept; the server refuses the next status while the
 * profile and the investment are not on file, and the applicant stays on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanRelationFragmentTest {

    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void fourPersonsAreKeptAndTheStatusWaitsForTheProfile() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = LoanFlow.application(broker, LoanFlow.ID, 1, "1", "0", "0");
            LoanOpenActivity activity = LoanFlow.open(LoanFlow.hub(), LoanFlow.ID, "pw1234", "1980", "1", "2");
            LoanFlow.reach(activity, 1);
            // Pages 1-3 were done in this session.
            LoanSession.getInstance().applyDate = "王大明";
            for (int i = 1; i <= 3; i++) {
                LoanSession.getInstance().stepAmounts[i] = 1;
            }
            activity.viewPager.setCurrentItem(4);
            LoanRelationFragment page = LoanFlow.page(activity, 4);
            // Waits for the page's Credit/S0010 request to be answered before the inputs are
            // filled.
            Broker.await(() -> broker.lastLog("Credit/S0010 -> 200") != null);
            String[][] persons = {{"王美麗", "B123456780"}, {"王爸爸", "D123456782"}, {"王小美", "C223456783"}, {"王小弟", "E223456785"}};
            android.widget.EditText[][] inputs = {{page.nameInput1, page.idInput1}, {page.nameInput2, page.idInput2},
                {page.nameInput3, page.idInput3}, {page.nameInput4, page.idInput4}};
            android.widget.Spinner[] relations = {page.relationSpinner1, page.relationSpinner2, page.relationSpinner3, page.relationSpinner4};
            // Person i gets relation position i + 1, so the fourth person is stored with
            // relationtype "4", as checked below.
            for (int i = 0; i < 4; i++) {
                inputs[i][0].setText(persons[i][0]);
                inputs[i][1].setText(persons[i][1]);
                relations[i].setSelection(i + 1);
            }
            // Lets the spinner selection callbacks run before the submit reads the inputs.
            ShadowLooper.idleMainLooper();
            page.nextButton.performClick();
            // The refusal shows as a toast, not an alert, and the persons are already stored by
            // then.
            Broker.await(() -> "請先完成基本資料".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(4, activity.viewPager.getCurrentItem());
            assertEquals(1, LoanSession.getInstance().currentStep);
            JsonArray kept = application.getAsJsonArray("relations");
            assertEquals(4, kept.size());
            // The stored array keeps the input order.
            assertEquals("E223456785", kept.get(3).getAsJsonObject().get("relationidno").getAsString());
            assertEquals("4", kept.get(3).getAsJsonObject().get("relationtype").getAsString());

            // With the profile and the investment on file, the same submit goes on to the agreements.
            application.add("profile", new JsonObject());
            application.add("investment", new JsonObject());
            // The same inputs are sent again. The count stays 4, so the stored list is replaced
            // rather than appended to.
            page.nextButton.performClick();
            LoanFlow.reach(activity, 5);
            assertEquals(2, application.get("status").getAsInt());
            assertEquals(4, application.getAsJsonArray("relations").size());
        }
    }
}

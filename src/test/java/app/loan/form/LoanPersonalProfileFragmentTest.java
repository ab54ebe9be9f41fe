/*
 * Logs in with an application at status 1 to reach page 1. It checks that the home and emergency
 * phone area codes are validated before the page moves on. A one-digit code gives an alert each
 * time. With two digits the pager reaches page 2, and no profile has been stored on the server.
 */
package app.loan.form;

import static org.junit.Assert.assertEquals;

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

/** Page 1, the profile the broker has: the phone area codes are checked before it is kept for the engagement page. */
@RunWith(RobolectricTestRunner.class)
public class LoanPersonalProfileFragmentTest {

    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void areaCodesOfOneDigitAreRefused() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            JsonObject application = LoanFlow.application(broker, LoanFlow.ID, 1, "1", "0", "0");
            LoanOpenActivity activity = LoanFlow.open(LoanFlow.hub(), LoanFlow.ID, "pw1234", "1980", "1", "2");
            LoanFlow.reach(activity, 1);
            LoanPersonalProfileFragment page = LoanFlow.page(activity, 1);
            // Waits until the record's home area code is filled in and the occupation list has
            // loaded, so the occupation text check runs on loaded data.
            Broker.await(() -> "02".equals(page.homePhoneAddrEdit.getText().toString()) && page.occupationDictionary != null);
            assertEquals("軍公教", page.occupationText.getText().toString());

            // A single digit fails the home-phone format check. Idling the main looper lets the
            // alert show before it is read.
            page.homePhoneAddrEdit.setText("2");
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("住家電話請入正確格式 EX:02 87898888", Screens.message());
            page.homePhoneAddrEdit.setText("02");
            // The emergency name and number are filled so that the one-digit emergency area code
            // is the fault being tested.
            page.emergencyNameEdit.setText("王小美");
            page.emergencyPhoneAddrEdit.setText("2");
            page.emergencyPhoneEdit.setText("87654321");
            page.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("請輸入緊急聯絡人聯絡電話區域碼或手機前四碼", Screens.message());
            page.emergencyPhoneAddrEdit.setText("02");
            page.nextButton.performClick();
            LoanFlow.reach(activity, 2);
            // Moving on does not send the profile, so the server record still has none.
            assertEquals(null, application.get("profile"));
        }
    }
}

package com.velrilio.capitalmobiwizard.loanopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.cert.SessionManager;
import app.loan.form.LoanFlow;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.LocalGateway;

/** Opening the credit/loan application: OnlineID, progress step, certificate check, page of the step. */
@RunWith(RobolectricTestRunner.class)
public class LoanOpenActivityTest {

    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void opensOnThePageOfTheServersStepAndKeepsTheApplicantThere() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanFlow.answer(gw, "Credit/S0014", LoanFlow.ok("[{\"Name\":\"王小明\",\"OnlineStatus\":\"10\"}]"));
            LoanOpenActivity activity = LoanFlow.start(gw, 10);

            String onlineIdQuery = LoanFlow.sent(gw, "OpenAccount/S0008").get(0);
            assertTrue(onlineIdQuery, onlineIdQuery.contains("\"idno\":\"A123456789\"") && onlineIdQuery.contains("\"module\":\"5\""));
            assertTrue(LoanFlow.sent(gw, "OpenAccount/S0016").get(0).contains("\"onlineid\":\"L0001\""));
            String certQuery = gw.to("/Portal/SendMobileGW.ashx").get(0).body;
            assertTrue(certQuery, certQuery.contains("\"PID\":\"A123456789\"") && certQuery.contains("\"STATUS\":\"QUERY\""));
            assertEquals(6, activity.viewPager.getCurrentItem());
            LoanFlow.awaitSent(gw, "Credit/S0014", 1);

            // A page the step does not allow yet sends the applicant back to the step's page.
            activity.viewPager.setCurrentItem(2);
            assertEquals(6, activity.viewPager.getCurrentItem());
            assertEquals("申辦進度", activity.getTitle().toString());
        }
    }

    @Test
    public void refusedOnlineIdShowsTheServersMessageAndGoesNoFurther() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            SessionManager.getInstance().userAccount = LoanFlow.ID;
            LoanFlow.answer(gw, "OpenAccount/S0008", LoanFlow.reply("001", "非本公司客戶"));
            Robolectric.buildActivity(LoanOpenActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LoanOpenActivity.class)).setup();

            LocalGateway.await(() -> "非本公司客戶".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(LoanFlow.sent(gw, "OpenAccount/S0016").isEmpty());
        }
    }
}

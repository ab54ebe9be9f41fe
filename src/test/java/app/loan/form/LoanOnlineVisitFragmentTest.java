/*
 * Logs in with an application at status 30 that has a credit limit, which opens page 6, and checks
 * its date, status and limit texts. It then downloads the credit contract. The page's
 * messageHandler is swapped for a wrapper that records the file size when message 9005 is sent and
 * forwards every message to the original handler. The test checks that the file was complete by
 * then and that a PDF view is started. Finally, confirming a new application must bring the pager
 * back to page 0 with a fresh record at status 0.
 */
package app.loan.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.cert.AppConfig;
import app.http.LoanSession;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Broker;

/** Page 6 of an approved application: its state and limit, its contract, and a new application. */
@RunWith(RobolectricTestRunner.class)
public class LoanOnlineVisitFragmentTest {

    @Rule
    public final TestRule device = LoanFlow.device();

    @Test
    public void approvedApplicationDownloadsItsContractThenANewOneStartsAtQualification() throws Exception {
        // Creates a folder under the app's files directory and points AppConfig.storageDir at it
        // before the activity starts.
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "iGoPlus");
        storage.mkdirs();
        AppConfig.storageDir = storage.getPath();
        try (BrokerServer broker = Broker.start()) {
            // Only credit is chosen ("1", "0", "0"), so the credit contract link is expected and
            // the lending one stays hidden.
            JsonObject application = LoanFlow.application(broker, LoanFlow.ID, 30, "1", "0", "0");
            // The limit "50" is shown with its unit, as asserted on creditLimitText.
            application.addProperty("CreditLimit", "50");
            LoanOpenActivity activity = LoanFlow.open(LoanFlow.hub(), LoanFlow.ID, "pw1234", "1980", "1", "2");
            LoanFlow.reach(activity, 6);
            LoanOnlineVisitFragment page = LoanFlow.page(activity, 6);
            // Waits for the credit contract link as the sign that the application has loaded, so
            // the text checks below run on loaded data.
            Broker.await(() -> page.pdfCreditText.getVisibility() == View.VISIBLE);
            // Only the date part of createDate is shown.
            assertEquals("2026/12/01", page.createDateText.getText().toString());
            assertEquals("開戶完成", page.statusText.getText().toString());
            assertEquals("信用帳戶額度： 50萬元", page.creditLimitText.getText().toString());
            assertEquals(View.GONE, page.pdfSblText.getVisibility());

            // The "download done" message must leave only once the file is written.
            File saved = new File(page.downloadDir, "L700001Credit.pdf");
            Handler screen = page.messageHandler;
            // A one-element array lets the anonymous handler write the size. If the message is
            // never sent, the value stays -1 and the check below fails.
            long[] sizeWhenDone = {-1};
            page.messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    // Every send passes through here, including sends from a download thread. The
                    // file length is recorded at that moment, then the same message and time are
                    // forwarded so the page still shows its toast.
                    if (msg.what == 9005) {
                        sizeWhenDone[0] = saved.length();
                    }
                    return screen.sendMessageAtTime(msg, uptimeMillis);
                }
            };
            page.pdfCreditText.performClick();
            Broker.await(() -> "下載成功".equals(ShadowToast.getTextOfLatestToast()));
            // A size above zero that equals the final length shows the file was fully written
            // before the message went out.
            assertTrue(sizeWhenDone[0] > 0);
            assertEquals(saved.length(), sizeWhenDone[0]);
            // After the toast the page starts an activity whose intent has the type
            // application/pdf.
            Broker.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/pdf", view.getType());

            page.newProgressButton.performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您將另外開始新的開戶流程", shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The pager back on page 0, a session loan id other than L700001, and a server record
            // at status 0 together show that a new application was created.
            LoanFlow.reach(activity, 0);
            JsonObject fresh = LoanFlow.application(broker);
            assertEquals(0, fresh.get("status").getAsInt());
            assertTrue(!"L700001".equals(LoanSession.getInstance().loanId));
            // Waits for the server to log an answered Credit/S0002 call before the server is
            // closed.
            Broker.await(() -> broker.lastLog("Credit/S0002 -> 200") != null);
        }
    }
}

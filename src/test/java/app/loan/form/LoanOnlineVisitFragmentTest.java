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

import androidx.core.content.FileProvider;

import app.cert.AppConfig;
import app.http.LoanSession;

import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.LocalGateway;

/** Page 6, online visit status: the application's state and limits, its PDFs, a new application. */
@RunWith(RobolectricTestRunner.class)
public class LoanOnlineVisitFragmentTest {
    static final String STATUS = "[{\"Name\":\"王小明\",\"IDNO\":\"A123456789\",\"CreateDate\":\"2026/12/01 10:20:30\","
            + "\"UNIT_NAME\":\"台中分公司\",\"STATUS_NAME\":\"開戶完成\",\"CreditLimit\":\"50\",\"OnlineStatus\":\"30\","
            + "\"pdfCredit\":\"Y;L0001\",\"pdfSBL\":\"N;\",\"pdfUnlimited\":\"N;\"}]";

    LoanOpenActivity activity;
    String storageDir = AppConfig.storageDir;

    /** FileProvider keeps the roots it found (this test's own folders) in a static cache: drop them. */
    @After
    public void restoreStorage() throws Exception {
        AppConfig.storageDir = storageDir;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Rule
    public final TestRule device = LoanFlow.device();

    LoanOnlineVisitFragment open(LocalGateway gw) {
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "iGoPlus");
        storage.mkdirs();
        AppConfig.storageDir = storage.getPath();
        LoanFlow.answer(gw, "Credit/S0014", LoanFlow.ok(STATUS));
        activity = LoanFlow.start(gw, 30);
        LoanOnlineVisitFragment page = LoanFlow.page(activity, 6);
        LocalGateway.await(() -> page.pdfCreditText.getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void finishedApplicationShowsItsStateAndDownloadsThenOpensItsPdf() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            byte[] pdf = "%PDF-1.4 credit agreement".getBytes(StandardCharsets.US_ASCII);
            gw.reply("/GatewayBinaryASHX.ashx", pdf);
            LoanOnlineVisitFragment page = open(gw);
            assertEquals("王小明", page.nameText.getText().toString());
            assertEquals("2026/12/01", page.createDateText.getText().toString());
            assertEquals("開戶完成", page.statusText.getText().toString());
            assertEquals("信用帳戶額度： 50萬元", page.creditLimitText.getText().toString());
            assertEquals(View.VISIBLE, page.fileDownloadLayout.getVisibility());
            assertEquals("信用帳戶開戶文件下載", page.pdfCreditText.getText().toString());
            assertEquals(View.GONE, page.pdfSblText.getVisibility());

            // The "download done" message must leave only once the file is written.
            File saved = new File(page.downloadDir, "L0001Credit.pdf");
            Handler screen = page.messageHandler;
            long[] sizeWhenDone = {-1};
            page.messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    if (msg.what == 9005) {
                        sizeWhenDone[0] = saved.length();
                    }
                    return screen.sendMessageAtTime(msg, uptimeMillis);
                }
            };
            page.pdfCreditText.performClick();
            LocalGateway.await(() -> "下載成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(pdf.length, sizeWhenDone[0]);

            String query = gw.to("/GatewayBinaryASHX.ashx").get(0).query;
            assertTrue(query, query.contains("Program=/OpenAccount/S0018&idno=A123456789&onlineid=L0001&filetype=1&module=5&token=TOKEN1"));
            LocalGateway.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertTrue(java.util.Arrays.equals(pdf, Files.readAllBytes(saved.toPath())));
        }
    }

    @Test
    public void newApplicationGetsANewOnlineIdAndStartsAtQualification() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            LoanFlow.answer(gw, "Credit/S0015", LoanFlow.ok("L0002"));
            LoanOnlineVisitFragment page = open(gw);

            page.newProgressButton.performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您將另外開始新的開戶流程", shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LocalGateway.await(() -> activity.viewPager.getCurrentItem() == 0);

            assertTrue(LoanFlow.sent(gw, "Credit/S0015").get(0).contains("\"idno\":\"A123456789\""));
            assertEquals("L0002", LoanSession.getInstance().loanId);
            assertEquals(0, LoanSession.getInstance().currentStep);
            LoanFlow.awaitSent(gw, "Credit/S0002", 1);
        }
    }
}

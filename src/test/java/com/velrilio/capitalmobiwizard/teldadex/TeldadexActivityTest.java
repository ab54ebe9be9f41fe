/*
 * Signs a member in through MainActivity against a local broker server, then opens
 * TeldadexActivity with UrlType 3. The test drives the activity's WebViewClient by hand with the
 * command URLs the page would load. Each command is answered by loading a javascript: URL into the
 * same WebView, which answer() waits for and decodes. The sign-in must come first: its session
 * token goes into the page URL and is the token the PDF download has to carry.
 */
package com.velrilio.capitalmobiwizard.teldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.cert.AppConfig;
import app.cert.SessionManager;

import broker.BrokerServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Broker;
import testsupport.Screens;

/**
 * A home button's web page (the e-statement on the goplus host): its URL with the member's
 * session, its !!checkCert!! and !!signCert!! commands answered through the broker's server with
 * javascript:<callbackFunc>(kind, code, text), and its !!pdfdownload!! of the member's statement.
 */
@RunWith(RobolectricTestRunner.class)
public class TeldadexActivityTest {

    /**
     * Polls until the WebView's last loaded URL starts with javascript:<callback>, then cuts that
     * prefix and URL-decodes the rest. For callback certDone the result is the argument list, such
     * as ('Check','0','…'). Only the last URL is seen, so each command must be answered before the
     * next one is sent.
     */
    static String answer(WebView page, String callback) throws Exception {
        Broker.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:" + callback));
        return URLDecoder.decode(shadowOf(page).getLastLoadedUrl().substring(("javascript:" + callback).length()), "UTF-8");
    }

    @Test
    public void thePageChecksTheCertificateAndHasDataSigned() throws Exception {
        Broker.processStart();
        // try-with-resources closes the broker server when the test ends, even after a failed
        // assertion.
        try (BrokerServer broker = Broker.start()) {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            Broker.signIn(home, "A123456789", "pw1234", "1980", "1", "2");
            String session = SessionManager.getInstance().sessionId;

            Intent intent = new Intent(home, TeldadexActivity.class).putExtra("UrlType", 3);
            TeldadexActivity activity = Robolectric.buildActivity(TeldadexActivity.class, intent).setup().get();
            WebView page = activity.findViewById(R.id.webView);
            // The page URL is the broker's Ebill/index.aspx with source=android, the session token
            // just issued, the member's ID number and the device's local IP.
            assertEquals(broker.url() + "Ebill/index.aspx?source=android&token=" + session + "&idno=A123456789&clientip="
                    + AppConfig.getInstance().getLocalIp(), shadowOf(page).getLastLoadedUrl());

            // A true return means the activity takes the command URL itself instead of letting the
            // WebView navigate to it.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    broker.url() + "Ebill/!!checkCert!!id=A123456789&broker=9A00&account=1111111&callbackFunc=certDone"));
            String checked = answer(page, "certDone");
            // Kind Check with code 0 is the success answer; the whole string is passed as the
            // assertion message so a failure shows what came back.
            assertTrue(checked, checked.startsWith("('Check','0','"));

            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    broker.url() + "Ebill/!!signCert!!id=A123456789&rawdata=2026-11&callbackFunc=signed"));
            String signed = answer(page, "signed");
            assertTrue(signed, signed.startsWith("('Sign','0','"));
            // After the ('Sign','0',' prefix and without the three closing characters, the text is
            // a JSON object holding sn and verify_P7.
            JsonObject data = JsonParser.parseString(signed.substring("('Sign','0','".length(), signed.length() - 3)).getAsJsonObject();
            // The broker's CA checks the verify_P7 signature for the sn value against the raw data
            // 2026-11, so the app must have signed exactly what the page sent.
            assertTrue(broker.ca.verify(data.get("sn").getAsString(), "2026-11", data.get("verify_P7").getAsString()));

            // The page's statement PDF: the app fetches the URL the page gives and keeps the file.
            String statement = broker.url() + "Ebill/PdfDownload.ashx?idno=A123456789&month=202611&token=";
            // A statement URL whose token is not the member's session (someone-else) makes the
            // download fail with the app's error message.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    broker.url() + "Ebill/!!pdfdownload!!id=A123456789&strUrl=" + statement + "someone-else");
            Broker.await(() -> "下載pdf發生錯誤，請稍後再試".equals(Screens.message()));
            // The same URL with the real session token succeeds.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    broker.url() + "Ebill/!!pdfdownload!!id=A123456789&strUrl=" + statement + session);
            Broker.await(() -> "下載成功".equals(Screens.message()));
            // The file is saved under AppConfig.storageDir/Download and named after the ID number.
            // The %PDF- header shows real PDF bytes were kept, not an error body.
            byte[] pdf = Files.readAllBytes(new File(AppConfig.storageDir + "/Download", "A123456789電子對帳單.pdf").toPath());
            assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));

        }
    }
}

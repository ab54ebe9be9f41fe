package com.velrilio.capitalmobiwizard.teldadex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.cert.CertCenter;
import app.cert.SessionManager;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.R;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LocalGateway;

/** A web page's !!checkCert!! command is answered through CertCenter with javascript:<callbackFunc>('Check',code,text). */
@RunWith(RobolectricTestRunner.class)
public class TeldadexActivityTest {

    private static final String GATEWAY = "/Portal/SendMobileGW.ashx";

    @Test
    public void checkCertCommandIsAnsweredToThePage() throws Exception {
        FakeAndroidKeyStore.install();
        try (LocalGateway gw = new LocalGateway().point()) {
            CertCenter.clearInstance();
            SessionManager.clearInstance();
            SessionManager.getInstance().sessionId = "S1";
            gw.reply(GATEWAY, "ErrorMessageIPEC: 查無憑證");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeldadexActivity.class).putExtra("UrlType", 0);
            TeldadexActivity activity = Robolectric.buildActivity(TeldadexActivity.class, intent).setup().get();
            WebView page = activity.findViewById(R.id.webView);

            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "https://ebill.example/app/!!checkCert!!id=A123456789&broker=9A00&account=1234567&callbackFunc=certDone"));
            LocalGateway.await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:certDone"));
            String answer = URLDecoder.decode(shadowOf(page).getLastLoadedUrl().substring("javascript:certDone".length()), "UTF-8");
            assertTrue(answer, answer.startsWith("('Check','999','") && answer.contains("查無憑證"));
            assertTrue(gw.to(GATEWAY).get(0).body.contains("\"PID\":\"A123456789\""));

            // The certificate host knows an opened certificate: the page is told so.
            gw.reply(GATEWAY, "0|CN|CERTDATA|0|20260101|20270101|x|1");
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "https://ebill.example/app/!!checkCert!!id=A123456789&broker=9A00&account=1234567&callbackFunc=certOk"));
            LocalGateway.await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:certOk"));
            String opened = URLDecoder.decode(shadowOf(page).getLastLoadedUrl().substring("javascript:certOk".length()), "UTF-8");
            assertTrue(opened, opened.startsWith("('Check','0','"));
        }
    }
}

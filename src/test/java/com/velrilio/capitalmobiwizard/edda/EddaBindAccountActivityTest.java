package com.velrilio.capitalmobiwizard.edda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.cert.AppConfig;
import app.edda.agreement.EddaAgreementFragment;
import app.edda.agreement.EddaBindAccountFragment;
import app.http.UserSession;

import broker.BrokerServer;
import broker.EddaService;
import broker.MemberService;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.R;
import com.welnotix.twid.client.TwidBrowserClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Broker;
import testsupport.Screens;
import testsupport.TwidPage;

/**
 * Binding the settlement bank account (bind-only EDDA) after the identity check: the account the
 * server has on file, then the agreement page. That page's WebView runs nothing here, so the test
 * does its part through the page's TWID bridge: the signer, the PKCS#7 signature of the
 * authorisation and the post to the page's server.
 */
@RunWith(RobolectricTestRunner.class)
public class EddaBindAccountActivityTest {

    @Before
    public void fresh() throws Exception {
        FakeAndroidKeyStore.install();
    }

    /** The identity check as its screen leaves it: the SMS code sent and checked by the server, the ID in the session. */
    static void identified(BrokerServer broker, String id) throws Exception {
        TwidPage.post(broker, MemberService.ESTOCK, "Program", "/OpenAccount/eDDA/S01801", "IDNO", id, "Func", "1", "Binding", "N");
        TwidPage.post(broker, MemberService.ESTOCK, "Program", "/Tool/S0006", "functionname", "CARRIEREDDA", "IDNO", id,
                "authentication", Broker.smsCode(broker, id));
        AppConfig.getInstance().setOnlyBind(true);
        UserSession.getInstance().userId = id;
    }

    @Test
    public void theAccountOnFileIsBoundWithTheSignedAgreement() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            identified(broker, "A123456789");
            ActivityController<EddaBindAccountActivity> controller = Robolectric.buildActivity(EddaBindAccountActivity.class, new Intent()).setup();
            EddaBindAccountActivity activity = controller.get();
            assertEquals("交割帳戶綁定", activity.getTitle().toString());
            EddaBindAccountFragment bind = EddaBindAccountFragment.instance;
            Broker.await(() -> bind.accountView.getText().length() > 0);
            assertEquals("王大明", bind.nameView.getText().toString());
            assertEquals("812", bind.bankView.getText().toString());
            assertEquals("00123456789", bind.accountView.getText().toString());

            bind.bindButton.performClick();
            ShadowLooper.idleMainLooper();
            EddaAgreementFragment agreement = (EddaAgreementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_frame);
            ShadowWebView web = shadowOf(agreement.webView);
            Uri page = Uri.parse(web.getLastLoadedUrl());
            assertEquals("/WebForm2.aspx", page.getPath());
            assertEquals("A123456789", page.getQueryParameter("idno"));
            assertEquals("台新國際商業銀行", page.getQueryParameter("bank"));
            assertEquals("台北分公司(9A00)", page.getQueryParameter("unit_name"));

            // The page's part: the customer's TWID certificate (from the certificate page), the
            // signer, the authorisation signed, posted with the account shown.
            TwidBrowserClient mobile = agreement.webHelper.browserClient;
            TwidPage twid = new TwidPage(mobile, web);
            twid.enrol(broker, "A123456789", EddaGetCertActivityTest.PIN, 2);
            TwidPage.Answer signer = twid.call(cb -> mobile.SelectSignerEx("//S_C=TW,S_CN=A123456789", "", "", "", "", 12L, 0L, "", cb));
            assertEquals(signer.msg, "0", signer.code);
            String text = EddaService.authorisation("A123456789", page.getQueryParameter("bank_unit"), page.getQueryParameter("account"));
            TwidPage.Answer signed = twid.call(cb -> mobile.SignPkcs7(text, 0x2000L, cb));
            assertEquals(signed.msg, "0", signed.code);

            // An account other than the one shown is refused; the one shown is bound.
            assertEquals("ERROR|帳戶資料不符", TwidPage.post(broker, "WebForm2.aspx", "idno", "A123456789",
                    "bank_unit", "812", "account", "00123456780", "signature", signed.json.getString("signature")));
            assertEquals("0|交割帳戶綁定完成", TwidPage.post(broker, "WebForm2.aspx", "idno", "A123456789",
                    "bank_unit", page.getQueryParameter("bank_unit"), "account", page.getQueryParameter("account"),
                    "signature", signed.json.getString("signature")));
            assertEquals("bound", broker.electronic.edda.binding("A123456789").get("status").getAsString());

            // Coming back to the page (e.g. from another app) builds the same URL, not "(9A00)(9A00)".
            controller.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper();
            assertEquals("台北分公司(9A00)", Uri.parse(web.getLastLoadedUrl()).getQueryParameter("unit_name"));
            assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        }
    }

    @Test
    public void aCustomerWithNoSettlementAccountOnFileIsToldAndNothingIsBound() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            identified(broker, "F223456786");
            Robolectric.buildActivity(EddaBindAccountActivity.class, new Intent()).setup();
            Broker.await(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("取得載具資料失敗：查無約定交割帳戶，請洽營業員", Screens.message());
            assertEquals("", EddaBindAccountFragment.instance.accountView.getText().toString());
        }
    }
}

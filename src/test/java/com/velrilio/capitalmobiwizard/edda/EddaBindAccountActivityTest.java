package com.velrilio.capitalmobiwizard.edda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.cert.AppConfig;
import app.edda.agreement.EddaAgreementFragment;
import app.edda.agreement.EddaBindAccountFragment;
import app.http.UserSession;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.LocalGateway;

import static testsupport.LocalGateway.field;
import static testsupport.LocalGateway.await;

/**
 * Binding the settlement bank account (bind-only EDDA): the bound bank data, then the agreement
 * page. The signing inside that page is the page's own JavaScript with the TWID browser client,
 * which does not run under Robolectric; the URL handed to it is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class EddaBindAccountActivityTest {

    static final String NORMAL = "/EStock/ashx/GatewayASHXNormal.ashx";

    @Before
    public void boundUser() {
        FakeAndroidKeyStore.install();
        UserSession.instance = null;
        UserSession.getInstance().userId = "A123456789";
    }

    @Test
    public void showsTheBoundBankAndOpensTheAgreementPageWithItsData() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            AppConfig.getInstance().setOnlyBind(true);
            gw.reply(NORMAL, "{\"Code\":\"000\",\"Message\":\"{\\\"Name\\\":\\\"王小明\\\",\\\"Unit\\\":\\\"台北\\\",\\\"IBNO\\\":\\\"9A00\\\","
                    + "\\\"BankName\\\":\\\"範例銀行\\\",\\\"BankUnit\\\":\\\"8120012\\\",\\\"BankAccount\\\":\\\"00123456789\\\"}\"}");
            ActivityController<EddaBindAccountActivity> controller = Robolectric.buildActivity(EddaBindAccountActivity.class, new Intent()).setup();
            EddaBindAccountActivity activity = controller.get();
            assertEquals("交割帳戶綁定", activity.getTitle().toString());
            EddaBindAccountFragment bind = EddaBindAccountFragment.instance;
            await(() -> bind.accountView.getText().length() > 0);
            assertEquals("/OpenAccount/eDDA/S02301", field(gw.to(NORMAL).get(0).body, "Program"));
            assertEquals("A123456789", field(gw.to(NORMAL).get(0).body, "IDNO"));
            assertEquals("王小明", bind.nameView.getText().toString());
            assertEquals("812", bind.bankView.getText().toString());
            assertEquals("00123456789", bind.accountView.getText().toString());

            bind.bindButton.performClick();
            ShadowLooper.idleMainLooper();
            EddaAgreementFragment agreement = (EddaAgreementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_frame);
            Uri page = Uri.parse(Shadows.shadowOf(agreement.webView).getLastLoadedUrl());
            assertEquals("/WebForm2.aspx", page.getPath());
            assertEquals("A123456789", page.getQueryParameter("idno"));
            assertEquals("812", page.getQueryParameter("bank_unit"));
            assertEquals("00123456789", page.getQueryParameter("account"));
            assertEquals("9A00", page.getQueryParameter("unit"));
            assertEquals("台北(9A00)", page.getQueryParameter("unit_name"));

            // Coming back to the page (e.g. from another app) builds the same URL, not "台北(9A00)(9A00)".
            controller.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper();
            page = Uri.parse(Shadows.shadowOf(agreement.webView).getLastLoadedUrl());
            assertEquals("台北(9A00)", page.getQueryParameter("unit_name"));
            assertEquals("台北", UserSession.getInstance().bindData.Unit);
            assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        }
    }

    @Test
    public void aRefusedBankQueryIsShownAndNothingIsBound() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            AppConfig.getInstance().setOnlyBind(true);
            gw.reply(NORMAL, "{\"Code\":\"404\",\"Message\":\"查無約定帳戶\"}");
            Robolectric.buildActivity(EddaBindAccountActivity.class, new Intent()).setup();
            await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
            android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("取得載具資料失敗：查無約定帳戶", message.getText().toString());
            assertEquals("", EddaBindAccountFragment.instance.accountView.getText().toString());
        }
    }
}

package com.velrilio.capitalmobiwizard.garsarex;

import static testsupport.LocalGateway.await;
import static testsupport.LocalGateway.field;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.GATEWAY;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.lastDialog;
import static com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivityTest.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.cert.SessionManager;
import app.util.CommonUtils;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LocalGateway;

/** Securities opening, step 2: branch and visit time, opening password, agreement, account and status. */
@RunWith(RobolectricTestRunner.class)
public class GarsaRexActivityTest {

    static final String BRANCHES = out("000", "{'unitgroup':[{'name':'台北市','value':'TP'},{'name':'台中市','value':'TC'}],'TP':[{'name':'總公司','value':'8880'}],'TC':[{'name':'台中','value':'8890'},{'name':'豐原','value':'8891'}]}");

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        SessionManager.clearInstance();
        GarsaRexAccount.freeInstance();
        GarsaRexAccount.getInstance().setOOID("A123456789");
        GarsaRexAccount.getInstance().setOOPhone("0912345678");
    }

    static GarsaRexActivity start() {
        // As OpenOptionActivity and GarsaRexIdentifyFragment start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GarsaRexActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("showView", "showAccount");
        GarsaRexActivity activity = Robolectric.buildActivity(GarsaRexActivity.class, intent).setup().get();
        await(() -> activity.citySpinner.getAdapter() != null);
        return activity;
    }

    @Test
    public void branchPasswordAgreementThenAccountAndStatusOpenThePager() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GATEWAY, LocalGateway.byProgram(
                    "/OpenAccount/eDDA/S02101", BRANCHES,
                    "/OpenAccount/eDDA/S00101", "{\"Code\":\"000\",\"Message\":\"OL0001\",\"datas\":\"HASH1\"}",
                    "/OpenAccount/eDDA/S00301", out("000", "[{'Binding':'F','IsIPS':'Y'}]")));
            GarsaRexActivity activity = start();

            assertEquals(2, activity.citySpinner.getAdapter().getCount());
            activity.citySpinner.setSelection(1);
            idleMainLooper();
            assertEquals("豐原", activity.branchSpinner.getAdapter().getItem(1));
            activity.branchSpinner.setSelection(1);

            activity.pwEditText.setText("Abcd1357");
            activity.pwConfirmEdit.setText("Abcd1357");
            assertFalse(activity.startButton.isEnabled());
            activity.visitSpinner.setSelection(3);
            idleMainLooper();
            assertTrue(activity.startButton.isEnabled());

            activity.startButton.performClick();
            idleMainLooper();
            assertEquals(View.VISIBLE, activity.agreementLayout.getVisibility());
            assertEquals(gw.url() + "Form/Credit/AgreeInfo.html", shadowOf(activity.agreementWebView).getLastLoadedUrl());

            activity.agreeNextButton.performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            String add = gw.to(GATEWAY).get(1).body;
            assertEquals(CommonUtils.md5("Abcd1357"), field(add, "Password"));
            assertEquals("8891", field(add, "Unit"));
            assertEquals("4", field(add, "convenienttime"));
            String status = gw.to(GATEWAY).get(2).body;
            assertEquals("OL0001", field(status, "OnlineID"));
            assertEquals("HASH1", field(status, "HashKey"));

            assertEquals(OnlineOpeningActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("F", GarsaRexAccount.getInstance().getBindType());
            assertEquals("A123456789", SessionManager.getInstance().userAccount);

            // Whatever the pager returns, this screen closes.
            shadowOf(activity).receiveResult(new Intent(activity, OnlineOpeningActivity.class), Activity.RESULT_CANCELED, null);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void passwordRulesAndRefusedAccountKeepTheScreen() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply(GATEWAY, LocalGateway.byProgram(
                    "/OpenAccount/eDDA/S02101", BRANCHES,
                    "/OpenAccount/eDDA/S00101", out("E01", "已有開戶資料")));
            start();
            GarsaRexActivity activity = start();
            // A second visit lists each city once.
            assertEquals(2, activity.citySpinner.getAdapter().getCount());
            activity.visitSpinner.setSelection(1);

            activity.pwEditText.setText("abc");
            assertEquals("密碼強度不足，請輸入『英數字』八碼以上", activity.pwCheckText.getText().toString());
            activity.pwEditText.setText("x123456789");
            assertEquals("密碼不可使用身分證字號", activity.pwCheckText.getText().toString());
            activity.pwEditText.setText("Abcd1357");
            activity.pwConfirmEdit.setText("Abcd1358");
            assertEquals("確認密碼與原密碼不符合", activity.pwCheckText.getText().toString());
            assertFalse(activity.startButton.isEnabled());

            // The start button's own checks: length, then runs of one character or steps of one.
            activity.pwEditText.setText("Abcd13579Xyz1");
            activity.startButton.performClick();
            idleMainLooper();
            assertEquals("密碼請輸入8-12個字元英數字", lastDialog());
            activity.pwEditText.setText("abcdefgh");
            activity.startButton.performClick();
            idleMainLooper();
            assertTrue(lastDialog().startsWith("密碼不可使用連續數字或字元"));

            activity.pwEditText.setText("Abcd1357");
            activity.agreeNextButton.performClick();
            await(() -> lastDialog().contains("已有開戶資料"));
            assertEquals("新增開戶資料失敗：已有開戶資料", lastDialog());
            assertEquals(3, gw.to(GATEWAY).size());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }
}

package com.velrilio.capitalmobiwizard.calsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.http.ServiceData;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.webkit.WebView;

import app.ddl.DdlCache;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import testsupport.LocalGateway;

/** The four pages of CalsaFenActivity as OpenOptionActivity opens them, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CalsaFenActivityTest {

    static final String OK = "{\"Rcode\":\"000\",\"Meg\":\"\"}";

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        ServiceData.instance = null;
    }

    static CalsaFenActivity open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalsaFenActivity.class);
        intent.putExtra("showView", "showAccount");
        if (page > 0) {
            intent.putExtra("PageIndex", page);
        }
        return Robolectric.buildActivity(CalsaFenActivity.class, intent).setup().get();
    }

    /** The texts of every dialog shown so far, joined. */
    static String dialogs() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null) {
                texts(d.getWindow().getDecorView(), texts);
            }
        }
        return texts.toString();
    }

    static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void page0IdPhoneAndCodeOpenPasswordPage() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0031.ashx", OK)
              .reply("/Service/S0027.ashx", "{\"Rcode\":\"000\",\"Meg\":\"N\"}")
              .reply("/Service/S0028.ashx", "{\"Rcode\":\"000\",\"Meg\":\"654321\"}")
              .reply("/Service/S0029.ashx", OK);
            CalsaFenActivity a = open(0);
            assertFalse(a.sendVerifyButton.isEnabled());
            assertFalse(a.crsRadioGroup.getChildAt(0).isEnabled());
            a.accountIdEditText.setText("a123456789");
            assertEquals("A123456789", a.accountIdEditText.getText().toString());
            assertTrue(a.crsRadioGroup.getChildAt(0).isEnabled());
            a.findViewById(R.id.open_identify_mobile_code_radio_taiwan).performClick();
            a.cellphoneEditText.setText("0912345678");
            assertTrue(a.sendVerifyButton.isEnabled());
            a.findViewById(R.id.open_identify_crs_radio_yes).performClick();
            assertTrue(dialogs().contains("A123456789"));

            a.sendVerifyButton.performClick();
            LocalGateway.await(() -> a.authCheckButton.isEnabled());
            JSONObject spec = new JSONObject(gw.to("/Service/S0031.ashx").get(0).body);
            assertEquals("A123456789", spec.getString("idno"));
            assertEquals("4", spec.getString("function"));
            assertEquals("A123456789", new JSONObject(gw.to("/Service/S0027.ashx").get(0).body).getString("idno"));
            JSONObject code = new JSONObject(gw.to("/Service/S0028.ashx").get(0).body);
            assertEquals("0912345678", code.getString("mobile"));
            assertFalse(code.has("mobileCode"));
            assertTrue(dialogs().contains("654321"));

            a.authCodeEditText.setText("654321");
            a.authCheckButton.performClick();
            LocalGateway.await(() -> a.isFinishing());
            JSONObject check = new JSONObject(gw.to("/Service/S0029.ashx").get(0).body);
            assertEquals("654321", check.getString("authentication"));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(1, next.getIntExtra("PageIndex", -1));
            assertEquals("showAccount", next.getStringExtra("showView"));
            assertEquals("A123456789", ServiceData.getInstance().getID());
            assertEquals("0912345678", ServiceData.getInstance().getPhone());
        }
    }

    /** CRS "no", an international number without a country code, a code check before sending, and an ID already applied all stop page 0. */
    @Test
    public void page0RulesStopTheChain() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0031.ashx", OK).reply("/Service/S0027.ashx", "{\"Rcode\":\"000\",\"Meg\":\"Y\"}");
            CalsaFenActivity a = open(0);
            a.accountIdEditText.setText("A123456789");
            a.findViewById(R.id.open_identify_mobile_code_radio_international).performClick();
            assertEquals(View.VISIBLE, a.countryCodeEdit.getVisibility());
            a.cellphoneEditText.setText("98765432");
            a.findViewById(R.id.open_identify_crs_radio_no).performClick();
            a.sendVerifyButton.performClick();
            assertTrue(dialogs().contains(a.getString(R.string.crs_warning_future)));
            a.findViewById(R.id.open_identify_crs_radio_yes).performClick();
            a.sendVerifyButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請確認是否已填寫國碼"));
            a.authCheckButton.setEnabled(true);
            a.authCheckButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請確認已發送驗證碼"));
            assertTrue(gw.requests.isEmpty());

            a.countryCodeEdit.setText("852");
            a.sendVerifyButton.performClick();
            LocalGateway.await(() -> dialogs().contains("您已有申請過線上開戶，請先至登入頁面登入。"));
            assertEquals(1, gw.to("/Service/S0027.ashx").size());
            assertTrue(gw.to("/Service/S0028.ashx").isEmpty());
        }
    }

    @Test
    public void page1PasswordSavedThenOnlineIdOpensStatements() throws Exception {
        ServiceData.getInstance().setID("A123456789");
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0025.ashx", OK).reply("/Service/S0030.ashx", "{\"Rcode\":\"000\",\"Meg\":\"F0001\"}");
            CalsaFenActivity a = open(1);
            a.accountPasswordEditText.setText("abcd1234");
            assertEquals("請輸入確認密碼", a.passwordHintText.getText().toString());
            a.passwordConfirmEditText.setText("abcd1234");
            assertEquals(View.GONE, a.passwordHintText.getVisibility());
            a.startOpenButton.performClick();
            LocalGateway.await(() -> a.isFinishing());
            JSONObject body = new JSONObject(gw.to("/Service/S0025.ashx").get(0).body);
            assertEquals("A123456789", body.getString("idno"));
            assertEquals("1", body.getString("function"));
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest("abcd1234".getBytes("UTF-8"))) {
                md5.append(String.format("%02x", b));
            }
            assertTrue(md5.toString().equalsIgnoreCase(body.getString("password")));
            assertEquals("4", new JSONObject(gw.to("/Service/S0030.ashx").get(0).body).getString("function"));
            assertEquals("F0001", ServiceData.getInstance().getOnlineID());
            assertEquals("abcd1234", ServiceData.getInstance().getPW());
            assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("PageIndex", -1));
        }
    }

    /** The password watcher tests the typed password (not the ID field) against the ID digits and strength. */
    @Test
    public void page1PasswordRulesBlockStart() throws Exception {
        ServiceData.getInstance().setID("A123456789");
        try (LocalGateway gw = new LocalGateway().point()) {
            CalsaFenActivity a = open(1);
            a.accountPasswordEditText.setText("x123456789");
            assertEquals("密碼不可使用身分證字號", a.passwordHintText.getText().toString());
            assertEquals(View.VISIBLE, a.passwordHintText.getVisibility());
            a.accountPasswordEditText.setText("abc12");
            assertEquals("密碼強度不足，請輸入『英數字』八碼以上", a.passwordHintText.getText().toString());
            a.accountPasswordEditText.setText("abcd1234");
            a.passwordConfirmEditText.setText("abcd1235");
            assertEquals("確認密碼與原密碼不符合", a.passwordHintText.getText().toString());
            a.startOpenButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請檢查密碼與確認密碼是否輸入正確"));
            assertTrue(gw.requests.isEmpty());
        }
    }

    @Test
    public void page2StatementsNeedBothBoxesThenOpenSalesPage() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            CalsaFenActivity a = open(2);
            WebView web = a.findViewById(R.id.webView_future_open_agree);
            assertEquals(gw.url() + "Form/Futures/AgreeInfo.html", shadowOf(web).getLastLoadedUrl());
            a.chooseBranchButton.performClick();
            assertEquals(1, ServiceData.getInstance().errorCode);
            assertEquals(View.GONE, a.chooseLayout.getVisibility());
            assertEquals(View.VISIBLE, a.statementLayout.getVisibility());
            assertEquals(a.getString(R.string.future_open_txt_open_conditionS), a.statementConditionText.getText().toString());
            a.statementAgreeCheckBox.setChecked(true);
            a.confirmOpenButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請確實閱讀個資蒐集、確認事項，並勾選同意"));
            assertFalse(a.isFinishing());
            a.userInfoAgreeCheckBox.setChecked(true);
            a.confirmOpenButton.performClick();
            assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("PageIndex", -1));
        }
    }

    @Test
    public void page3HeadOfficeSellerUploadsAndOpensWizard() throws Exception {
        ServiceData data = ServiceData.getInstance();
        data.setOnlineID("F0001");
        data.errorCode = 0;
        DdlCache.listsByCategory.clear();
        try (LocalGateway gw = new LocalGateway().point()) {
            gw.reply("/Service/S0045.ashx", "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"DDL_ITEM\\\":\\\"上午\\\",\\\"DDL_VALUE\\\":\\\"1\\\"},{\\\"DDL_ITEM\\\":\\\"下午\\\",\\\"DDL_VALUE\\\":\\\"2\\\"}]\"}", Charset.forName("Big5"))
              .reply("/Service/S0056.ashx", OK).reply("/Service/S0048.ashx", OK);
            CalsaFenActivity a = open(3);
            LocalGateway.await(() -> a.visitTimeSpinner.getAdapter() != null);
            assertEquals("3", new JSONObject(gw.to("/Service/S0045.ashx").get(0).body).getString("function"));
            assertEquals(2, a.visitTimeSpinner.getAdapter().getCount());
            a.designateSellerCheckBox.performClick();
            a.nextPageButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogs().contains("請輸入營業員代號或名稱"));
            a.salesIdEditText.setText("1234");
            a.secondBranchButton.performClick();
            a.visitTimeSpinner.setSelection(1);
            a.nextPageButton.performClick();
            LocalGateway.await(() -> shadowOf(a).peekNextStartedActivity() != null);
            JSONObject ib = new JSONObject(gw.to("/Service/S0056.ashx").get(0).body);
            assertEquals("F0001", ib.getString("onlineid"));
            assertEquals("002", ib.getString("IBNO"));
            assertEquals("1", ib.getString("IsDesignateSeller"));
            assertEquals("1234", ib.getString("SellerNo"));
            assertEquals("2", ib.getString("contacttime"));
            JSONObject status = new JSONObject(gw.to("/Service/S0048.ashx").get(0).body);
            assertEquals("1", status.getString("status"));
            assertEquals(1, data.getStatus());
            assertEquals(FutureOpeningActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void page3BranchTakesSecuritiesBranchAndFallsBackToDefaultVisitTimes() throws Exception {
        ServiceData data = ServiceData.getInstance();
        data.setID("A123456789");
        data.setOnlineID("F0001");
        data.errorCode = 1;
        int before = data.getStatus();
        DdlCache.listsByCategory.clear();
        DdlCache.putCategory("city", list(ddl("台北市", "A", null, null), ddl("台中市", "B", null, null)));
        DdlCache.putCategory("branch", list(ddl("台北分公司", null, "101", "A"), ddl("Taichung2", null, "202", "B"), ddl("Taichung", null, "201", "B")));
        DdlCache.rebuildLookups();
        try (LocalGateway gw = new LocalGateway().point()) {
            // The securities reply comes after the first frames, as from a real server.
            gw.reply("/Service/S0053.ashx", r -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return "{\"Rcode\":\"000\",\"Meg\":\"[{\\\"UnitName\\\":\\\"Taichung\\\",\\\"SellerName\\\":\\\"Wang\\\"}]\"}";
            })
              .reply("/Service/S0045.ashx", "{\"Rcode\":\"001\",\"Meg\":\"\"}")
              .reply("/Service/S0056.ashx", OK).reply("/Service/S0048.ashx", "{\"Rcode\":\"001\",\"Meg\":\"忙線\"}", Charset.forName("Big5"));
            CalsaFenActivity a = open(3);
            assertEquals(View.VISIBLE, a.branchLayout.getVisibility());
            assertEquals(View.GONE, a.headLayout.getVisibility());
            LocalGateway.await(() -> frame() && a.branchVisitTimeSpinner.getAdapter() != null);
            LocalGateway.await(() -> frame() && "Wang".equals(a.branchRemarkEditText.getText().toString()));
            frame();
            assertEquals("A123456789", new JSONObject(gw.to("/Service/S0053.ashx").get(0).body).getString("idno"));
            assertEquals(1, a.citySpinner.getSelectedItemPosition());
            // The securities branch ("Taichung", shown as "201-Taichung") was found and applied.
            LocalGateway.await(() -> frame() && a.selectedBranchName == null);
            assertEquals(a.getResources().getStringArray(R.array.visit_time_name).length, a.branchVisitTimeSpinner.getAdapter().getCount());
            a.nextPageButton.performClick();
            LocalGateway.await(() -> dialogs().contains("更新狀態失敗：忙線"));
            JSONObject ib = new JSONObject(gw.to("/Service/S0056.ashx").get(0).body);
            assertEquals(a.branchSpinner.getSelectedItem().toString().substring(0, 3), ib.getString("IBNO"));
            assertEquals(a.getResources().getStringArray(R.array.visit_time_value)[0], ib.getString("contacttime"));
            assertEquals(before, data.getStatus());
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        }
    }

    static boolean frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return true;
    }

    static ArrayList<OutputData_ddlFormat> list(OutputData_ddlFormat... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    static OutputData_ddlFormat ddl(String item, String key, String value, String parent) {
        OutputData_ddlFormat d = new OutputData_ddlFormat();
        d.DDL_ITEM = item;
        d.DDL_KEY = key;
        d.DDL_VALUE = value;
        d.DDL_PARENT = parent;
        return d;
    }
}

/*
 * Handles taps on the securities-lending area of the home screen. Each tap first logs an analytics
 * event, then passes through ordered gates. Without autoSaveEnabled, a two-item menu handled by
 * LoanOptionsListener is shown. Otherwise retryCount must be 2, tsOrders must be non-empty, at
 * least one order must have remark "3" or "7", and CommonUtils.hasOrders must be true; only then
 * does TeldadexActivity open with UrlType 6. A failed gate shows a toast or posts message 2001 and
 * stops.
 */
package app.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.OrderRecord;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

import java.util.Vector;

public class LoanAreaClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public LoanAreaClickListener(HomeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("securityLending", "1");
        fragment.analytics.logEvent("android_借券專區", bundle);
        if (!SessionManager.getInstance().autoSaveEnabled) {
            // The item order must match the index switch in LoanOptionsListener: index 0 leads to
            // the lending and query entry, index 1 to the explanation page.
            String[] items = {"我要股票出借/查詢", "借券是什麼?"};
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle("請選擇");
            builder.setItems(items, new LoanOptionsListener(fragment));

            builder.setNegativeButton(
                    R.string.btn_cancel,
                    new DismissDialogListener(fragment));

            if (!fragment.getActivity().isFinishing()) {
                builder.create().show();
            }
        } else if (SessionManager.getInstance().retryCount != 2) {
            StringHelpers.showToast(fragment, "抱歉，該功能限制舊戶使用", Toast.LENGTH_SHORT);
        } else if (SessionManager.getInstance().httpSettings.tsOrders.size() == 0) {
            StringHelpers.showToast(fragment, "您沒有證券戶，無法使用借券專區功能", Toast.LENGTH_SHORT);
        } else {
            // Set to 1 when any order qualifies; for remarks "1" and "7" the loop ends with oooct
            // 1 and the flow continues.
            int oooct = 0;
            try {
                Vector<OrderRecord> vfobr;
                vfobr = SessionManager.getInstance().httpSettings.tsOrders;
                if (vfobr == null || vfobr.size() <= 0) {
                    Toast.makeText(fragment.getActivity(), "您沒有證券戶，無法使用借券專區功能", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < vfobr.size(); i++) {
                        if (vfobr.get(i).remark.equals("3") || vfobr.get(i).remark.equals("7")) {
                            oooct = 1;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while scanning, such as a null remark, aborts with a retry toast.
                StringHelpers.showToast(fragment, "帳號取得錯誤，請再試一次", Toast.LENGTH_SHORT);
                return;
            }

            if (oooct == 0) {
                StringHelpers.showToast(fragment,
                        "抱歉，您沒有加開電子戶，無法使用借券專區功能",
                        Toast.LENGTH_SHORT);
                return;
            }

            // This gate posts message 2001 with arg1 1 and the No_Token_info string through
            // fragment.handler instead of showing a toast.
            if (!CommonUtils.hasOrders()) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getString(R.string.No_Token_info)));
                return;
            }
            Intent it = new Intent(fragment.getActivity(), TeldadexActivity.class);
            it.putExtra("UrlType", 6);
            // Started for result with request code 0, unlike the plain startActivity that
            // LoanOptionsListener uses for the same page.
            fragment.startActivityForResult(it, 0);
        }
    }


}

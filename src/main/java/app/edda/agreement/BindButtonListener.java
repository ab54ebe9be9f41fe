package app.edda.agreement;

import android.view.View;

import b.n.b.a_2;
import b.n.b.r;

import app.http.UserSession;

import com.velrilio.capitalmobiwizard.R;

/**
 * 點擊綁定按鈕後，儲存綁定資料並轉入「約定事項」
 */
public class BindButtonListener implements View.OnClickListener {
    public final EddaBindAccountFragment fragment;

    /**
     * @param fragment - 綁定帳號的 EddaBindAccountFragment
     */
    public BindButtonListener(EddaBindAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // 儲存綁定數據
        UserSession.getInstance().bindData = fragment.bindData;

        // 轉入「約定事項」
        r fragmentManager = fragment.r_2;
        a_2 trans = new a_2(fragmentManager);
        trans.i(R.id.root_frame, EddaAgreementFragment.newInstance(0));
        // TRANSIT_FRAGMENT_OPEN
        trans.f = 4097;
        trans.c(null);
        trans.d();
    }
}

/*
 * Saves the account data fetched for EddaBindAccountFragment into the shared UserSession, then
 * swaps the screen in root_frame for EddaAgreementFragment. Because the transaction is on the back
 * stack, Back returns to the binding screen.
 */
package app.edda.agreement;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
        if (fragment.bindData == null) {
            // bindData stays null until EddaBindCallback parses a successful reply, so a click
            // before then, or after a failed query, does nothing.
            return;
        }
        // Later screens read the binding data from the UserSession singleton, not from this
        // fragment.
        UserSession.getInstance().bindData = fragment.bindData;

        // 轉入「約定事項」
        FragmentManager fragmentManager = fragment.getParentFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.root_frame, EddaAgreementFragment.newInstance(0));
        // TRANSIT_FRAGMENT_OPEN
        trans.setTransition(4097);
        // A null name puts an unnamed entry on the back stack, so Back pops this replace and shows
        // the binding screen again.
        trans.addToBackStack(null);
        trans.commit();
    }
}

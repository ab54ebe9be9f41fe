/*
 * Reacts to tab changes in ElectronicDataConfirmTabsFragment. Tabs 0 and 1 show item lists
 * filtered by status and reload customer data, while tab 2 is the progress page. For account type
 * "5" or login step 2, the user is sent back to tab 2 until allStatusDone is set. Each accepted
 * switch swaps the child fragment into the container and records currentTab, which
 * SubmitClickListener reads.
 */
package app.electronic;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;
import com.google.android.material.tabs.TabLayout;

import app.http.AppState;

public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final ElectronicDataConfirmTabsFragment fragment;

    public TabSelectedListener(ElectronicDataConfirmTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if ((AppState.getInstance().accountType.equals("5") || AppState.getInstance().loginStep == 2) && tab.getPosition() != 2 && this.fragment.allStatusDone == false) {
            // 如果資料未確認，直接跳到第3個頁籤，且不動作
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.tabLayout.getTabAt(2).select();
                }
            }, 100);
        } else {
            this.fragment.currentTab = tab.getPosition();
            FragmentManager m = this.fragment.getChildFragmentManager();
            FragmentTransaction transaction = m.beginTransaction();
            Fragment f = this.fragment.tabFragments.get(this.fragment.currentTab);
            transaction.replace(R.id.electronic_openAccount_container, f);
            // Each switch is added to the back stack, so Back steps through earlier tabs.
            transaction.addToBackStack(null);
            transaction.commit();

            if (this.fragment.currentTab != 2) { // index不為進度頁面
                this.fragment.requestCustomerData();
                // tabFragments at positions 0 and 1 must be ElectronicDataConfirmFragment for this
                // cast to work.
                ElectronicDataConfirmFragment p = (ElectronicDataConfirmFragment) f;
                if (this.fragment.currentTab == 0) {
                    p.statusFilter = "可加開";
                } else {
                    p.statusFilter = "已開立";
                }

                // 僅第一個頁籤顯示加開項目按鈕
                if (this.fragment.currentTab == 0) {
                    this.fragment.nextButton.setVisibility(View.VISIBLE); // Show NEXT button.
                } else {
                    this.fragment.nextButton.setVisibility(View.GONE); // Hide NEXT button.
                }
            } else {
                // Progress is requested only when both an online id and a token exist, and then
                // only for market flag "Y" or login step 2.
                if ((!AppState.getInstance().onlineId.isEmpty()) && (!AppState.getInstance().token.isEmpty())) {
                    // 呼叫進度查詢
                    if ((AppState.getInstance().marketFlag.equals("Y")) ||
                            (AppState.getInstance().loginStep == 2))
                        this.fragment.requestProgress();
                }

                this.fragment.nextButton.setVisibility(View.GONE); // Hide NEXT button.
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}

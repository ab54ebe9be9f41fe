/*
 * Decides whether a tap on one tab of a PagerSlidingTabStrip may change pages, based on the
 * strip's openType and the progress held in that flow's session singleton. Each check returns
 * early to ignore the tap. A tap that gets through either moves the pager to this tab or, if the
 * tab is already showing, raises a toast. Stage or status values that no check covers leave every
 * tab open.
 */
package app.ui.layout;

import android.view.View;
import android.widget.Toast;

import app.http.LoanSession;
import app.http.ServiceData;
import app.http.TrustSession;

import com.velrilio.capitalmobiwizard.calsafen.FutureOpeningActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.view.PagerSlidingTabStrip;

/**
 * Switches the view pager to the tapped tab when the status of the current
 * opening flow allows it; tapping the current tab again shows a toast.
 */
public class TabClickListener implements View.OnClickListener {
    public final PagerSlidingTabStrip strip;
    /**
     * Zero-based tab index this listener was built for; each limit below is compared against it.
     */
    public final int position;

    public TabClickListener(PagerSlidingTabStrip strip, final int position1) {
        this.strip = strip;
        position = position1;
    }


    @Override
    public void onClick(View v) { //點選 Tab 切頁
        if(this.strip.openType.equals("Trust")){
            // Stages 1 to 4 open only the tabs before the stage number, so stage 3 allows 0–2, and
            // -1 shares stage 1's limit. Stages 5 to 8 open tabs up to the stage number itself, 10
            // shares 8's limit, and 0 and 9 block every tab.
            switch(TrustSession.getInstance().stage){
                case 0:
                    return;
                case 1:
                case -1:
                    if(position > 0){
                        return;
                    }
                    break;
                case 2:
                    if(position > 1){
                        return;
                    }
                    break;
                case 3:
                    if(position > 2){
                        return;
                    }
                    break;
                case 4:
                    if(position > 3){
                        return;
                    }
                    break;
                case 5:
                    if (position >5) {
                        return;
                    }
                    break;
                case 6:
                    if(position > 6){
                        return;
                    }
                    break;
                case 7:
                    if(position > 7){
                        return;
                    }
                    break;
                case 8:
                case 10:
                    if(position > 8){
                        return;
                    }
                    break;
                case 9:
                    return;
            }
        } else if (this.strip.openType.equals("CalsaFen")) {
            // Statuses 2–5 open tabs 0 to status−1, and status 4 also blocks every tab while the
            // strip is locked. Statuses 10–12, 20 and 25–29 open only tab 5, 18 opens tabs 0–4,
            // and 30 or more blocks all.
            int status = ServiceData.getInstance().getStatus();
            if (status >= 30) {
                return;
            } else if (status <= 1) {
                if (position > 0) return;
            } else if (status == 2) {
                if (position > 1) return;
            } else if (status == 3) {
                if (position > 2) return;
            } else if (status == 4) {
                if (this.strip.locked || position > 3) return;
            } else if (status == 5) {
                if (position > 4) return;
            } else if (status >= 10 && status <= 12) {
                if (position != 5) return;
            } else if (status == 18) {
                if (position >= 5) return;
            } else if (status == 20) {
                if (position >= 6) return;
                else if (position < 5) return;
            } else if (status >= 25 && status < 30) {
                if (position >= 6) return;
                else if (position < 5) return;
            }
        } else if (this.strip.openType.equals("LoanOpen")) {
            // Step 0 opens only tab 0 and step 2 only tab 5. Steps 10, 11, 25, 26 and 30 open only
            // tabs 6 and above, step 18 closes tab 0, and any step above 30 closes everything.
            int step = LoanSession.getInstance().currentStep;
            if (step > 30) {
                return;
            } else if (step == 0) {
                if (position > 0) {
                    return;
                }
            } else if (step == 1) {
                // Step 1 opens only tabs 2, 3 and 4, each only when stepAmounts at the index one
                // lower is non-zero. For example, a tap on tab 3 with stepAmounts[2] == 0 is
                // ignored.
                if (position < 1) {
                    return;
                } else if (position == 2) {
                    if (LoanSession.getInstance().stepAmounts[1] == 0) {
                        return;
                    }
                } else if (position == 3) {
                    if (LoanSession.getInstance().stepAmounts[2] == 0) {
                        return;
                    }
                } else if (position != 4 || LoanSession.getInstance().stepAmounts[3] == 0) {
                    return;
                }
            } else if (step == 2) {
                if (position < 5) {
                    return;
                } else if (position > 5) {
                    return;
                }

            } else if (step != 10 && step != 11 && step != 25 && step != 26 && step <= 30) {
                if (step == 18) {
                    if (position < 1) return;
                } else if (step == 30) {
                    if (position < 6) {
                        return;
                    }
                }
            } else {
                if (position < 6) {
                    return;
                }
            }
        } else {
            // Status 0, 8 and 10 or more block all tabs. Status 1 and -1 open only tab 0, 3 opens
            // tabs 0–2, and 4–7 and 9 open every tab but 6.
            int status = GarsaRexAccount.getInstance().GetOpenStatus();
            if (status == 0) {
                return;
            } else if (status == 1 || status == -1) {
                if (position > 0) {
                    return;
                }
            } else if (status == 3) {
                if (position > 2) {
                    return;
                }
            } else if (status >= 4 && status <= 7 || status == 9) {
                if (position == 6) {
                    return;
                }
            } else if (status >= 8) {
                return;
            }
        }

        // The old tab is deselected before the pager moves, using the current item to find its
        // view in tabsContainer.
        if (this.strip.pager.getCurrentItem() != this.position) {
            strip.deselectTab(strip.tabsContainer.getChildAt(strip.pager.getCurrentItem()));
            this.strip.pager.setCurrentItem(this.position);
        } else {
            // A repeat tap only shows a toast, and only when a reselection listener is set. The
            // listener is cast to FutureOpeningActivity.TabReselectedListener so that its activity
            // can serve as the toast context.
            if (this.strip.tabReselectedListener != null) { // reselected
                Toast.makeText(((FutureOpeningActivity.TabReselectedListener) this.strip.tabReselectedListener).activity, "Tab reselected: " + this.position, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

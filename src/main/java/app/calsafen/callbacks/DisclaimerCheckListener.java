package app.calsafen.callbacks;

import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * CompoundButton.OnCheckedChangeListener for disclaimer agreement checkboxes.
 * Stores the checked state and moves on to the next tab.
 */
public class DisclaimerCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final AgreementSignFragment holder;

    public DisclaimerCheckListener(AgreementSignFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While ignoreChanges is set, check changes are neither recorded nor used to advance.
        if (holder.ignoreChanges) return;
        holder.tabRead[holder.targetTab] = isChecked;
        int tabCount = holder.tabLayout.getTabCount();
        // It advances only when a tab exists after selectedTab. On the last tab the state is
        // stored and nothing moves.
        if (tabCount > holder.selectedTab + 1) {
            // This is the next tab's left offset inside the tab strip, used as the scroll x
            // target.
            int tabWidth = ((ViewGroup) holder.tabLayout.getChildAt(0))
                    .getChildAt(holder.selectedTab + 1).getLeft();
            holder.tabLayout.getTabAt(holder.selectedTab + 1).select();
            holder.scrollView.smoothScrollTo(tabWidth, 0);
        }
    }
}

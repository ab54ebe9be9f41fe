package app.calsafen.callbacks;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

/**
 * Selects the first spinner item ("VALUE-ITEM") whose item is selectedBranchName, then clears it.
 * If nothing matches, selectedBranchName stays set and the selection is unchanged.
 */
public class SpinnerSelectRunnable implements Runnable {
    public final CalsaFenActivity activity;

    public SpinnerSelectRunnable(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < activity.branchNames.size(); i++) {
            if (activity.branchNames.get(i).endsWith("-" + activity.selectedBranchName)) {
                activity.branchSpinner.setSelection(i);
                activity.selectedBranchName = null;
                break;
            }
        }
    }
}

package app.calsafen.callbacks;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

/**
 * Selects the first spinner item equal to pendingSelection, then clears it. If nothing matches,
 * pendingSelection stays set and the selection is unchanged.
 */
public class SpinnerSelectRunnable implements Runnable {
    public final CalsaFenActivity activity;

    public SpinnerSelectRunnable(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < activity.branchNames.size(); i++) {
            if (activity.branchNames.get(i).equals(activity.selectedBranchName)) {
                activity.branchSpinner.setSelection(i);
                activity.selectedBranchName = null;
                break;
            }
        }
    }
}

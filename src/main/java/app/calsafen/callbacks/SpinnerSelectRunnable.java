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
        for (int i = 0; i < activity.spinnerItems.size(); i++) {
            if (activity.spinnerItems.get(i).equals(activity.pendingSelection)) {
                activity.itemSpinner.setSelection(i);
                activity.pendingSelection = null;
                break;
            }
        }
    }
}

/*
 * Filters the bank radio list as the user types in the search box, and clears the adapter's
 * selected position before each filter.
 */
package app.garsarex.listeners;

import android.widget.SearchView;

import app.radio.RadioGroupAdapter;

public class BankSearchQueryListener implements SearchView.OnQueryTextListener {
    public final RadioGroupAdapter bankAdapter;

    public BankSearchQueryListener(SettlementBankFragment bankForm, RadioGroupAdapter bankAdapter) {
        this.bankAdapter = bankAdapter;
    }

    @Override public boolean onQueryTextSubmit(String query) { return false; }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Cleared first because a position taken from the old list would point at a different row
        // once the list is filtered.
        bankAdapter.selectedPosition = -1;
        bankAdapter.getFilter().filter(newText);
        // Returning false leaves the SearchView's default handling in place, and submit adds
        // nothing because filtering already ran on each keystroke.
        return false;
    }
}

/*
 * Filters the settlement bank list as the user types by passing each new query to the adapter's
 * filter.
 */
package app.garsarex.listeners;

import android.widget.SearchView;

import app.radio.RadioGroupAdapter;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final RadioGroupAdapter adapter;

    public SearchQueryListener(SettlementBankFragment settlementBankFragment, RadioGroupAdapter radioGroupAdapter) {
        // The fragment argument is accepted but not stored.
        this.adapter = radioGroupAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clears the selection before filtering, because the filtered list's positions no longer
        // match the old one.
        this.adapter.selectedPosition = -1;
        this.adapter.getFilter().filter(newText);
        // Returning false leaves default handling to the SearchView; submitting a query does
        // nothing extra.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}

/*
 * Opens the branch picker for the settlement bank form, a dialog from dialog_radio_list holding a
 * searchable radio list of the fragment's branch names. Confirm goes to BankSelectDialogListener,
 * search text to BankSearchQueryListener and cancel to DismissClickListener, all given the same
 * fragment. Any exception while building or showing the dialog is caught and its stack trace is
 * logged through LogCenter, so a failure means no dialog instead of a crash.
 */
package app.garsarex.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;

import app.cert.LogCenter;
import app.ddl.StringPairList;
import app.radio.RadioGroupAdapter;

import com.velrilio.capitalmobiwizard.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class BranchPickerClickListener implements View.OnClickListener {

    public final SettlementBankFragment fragment;

    public BranchPickerClickListener(SettlementBankFragment paramSettlementBankFragment) {
        this.fragment = paramSettlementBankFragment;
    }

    @Override
    public void onClick(View paramView) {
        SettlementBankFragment fragment = this.fragment;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            View dialogView = fragment.requireActivity().getLayoutInflater().inflate(R.layout.dialog_radio_list, null);
            builder.setView(dialogView);
            ListView listView = (ListView) dialogView.findViewById(R.id.listView);
            SearchView searchView = (SearchView) dialogView.findViewById(R.id.searchView);
            // 0 is View.VISIBLE. The search field is shown because the adapter is filtered through
            // BankSearchQueryListener.
            searchView.setVisibility(0);
            ArrayList<String> list = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            // -1 means no row is preselected; it stays so when branchList is null or the field
            // still shows the 請選擇 placeholder.
            int selectedIndex = -1;
            StringPairList branchList = fragment.branchList;
            if (branchList != null) {
                // list now refers to branchList.keys itself; with no branch list it stays empty,
                // so the dialog opens with no rows.
                list = branchList.keys;
                if (fragment.branchNameText.getText() != null
                        && !fragment.branchNameText.getText().toString().equals("請選擇")) {
                    // Preselects the row whose key matches the shown branch name, e.g. a name that
                    // is the third key gives index 2.
                    selectedIndex = fragment.branchList.indexOfKey(fragment.branchNameText.getText().toString());
                }
            }
            // map is always empty here.
            RadioGroupAdapter adapter = new RadioGroupAdapter(fragment.requireContext(), list, map, selectedIndex, 10);
            listView.setAdapter(adapter);
            builder.setTitle("分行");
            // The confirm and search listeners get this same adapter, so the filtered rows and the
            // chosen row come from one object.
            builder.setPositiveButton(R.string.btn_confirm, new BankSelectDialogListener(fragment, adapter));
            searchView.setOnQueryTextListener(new BankSearchQueryListener(fragment, adapter));
            builder.setNegativeButton(R.string.btn_cancel, new DismissClickListener(fragment));
            AlertDialog dialog = builder.create();
            dialog.show();
            Window window = dialog.getWindow();
            // Throws NullPointerException if there is no window, which the catch below logs.
            Objects.requireNonNull(window);
            // Clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the search field can get the keyboard
            window.clearFlags(131080);
            // Mode 4 is SOFT_INPUT_STATE_VISIBLE, which asks for the keyboard when the dialog
            // window gets focus.
            dialog.getWindow().setSoftInputMode(4);
        } catch (Exception e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            // Logged under the fragment's name and popUpRadioButtonDialog rather than this class.
            LogCenter.getInstance().logError("SettlementBankFragment", "popUpRadioButtonDialog", writer.toString());
        }
    }
}

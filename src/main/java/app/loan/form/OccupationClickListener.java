/*
 * Opens a single-choice dialog for picking an occupation on the owning
 * LoanPersonalProfileFragment, reading the choices from its occupationDictionary and the current
 * pick from its custData. The list is backed by a RadioGroupAdapter. The confirm button hands that
 * adapter to JobOptionClickListener to read the selection back, and cancel goes to
 * DismissClickListener. The entry whose dictionary value is "22" also carries the free text kept
 * in custData.jobOther.
 */
package app.loan.form;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.velrilio.capitalmobiwizard.R;

import app.radio.RadioGroupAdapter;

import java.util.ArrayList;
import java.util.HashMap;

// 職業類別選擇對話框
public class OccupationClickListener implements View.OnClickListener
{
    public final LoanPersonalProfileFragment fragment;

    public OccupationClickListener(LoanPersonalProfileFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View clickedView) {
        String title = fragment.getContext().getResources().getString(R.string.title_occupation);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_radio_list, null);
        builder.setView(view);
        ListView dlgView = view.findViewById(R.id.listView);

        // With no dictionary both collections stay empty and checkedItem stays -1, so the dialog
        // opens with an empty list and no row checked.
        ArrayList<String> keyList = new ArrayList<String>();
        HashMap<String, String> subKeyList = new HashMap<String, String>();
        int checkedItem = -1;

        if(fragment.occupationDictionary!=null)
        {
            keyList = fragment.occupationDictionary.keys;

            if(fragment.custData.job!=null && fragment.custData.job.length()>0)
                checkedItem = fragment.occupationDictionary.indexOfValue(fragment.custData.job);

            // The extra text is keyed by that option's display key, not by "22". It falls back to
            // an empty string when jobOther is null or blank, so the option has a sub-entry
            // whenever it exists in the dictionary.
            String otherKey = fragment.occupationDictionary.getKeyByValue("22");
            if(otherKey!=null)
            {
                if(fragment.custData.jobOther!=null && fragment.custData.jobOther.length()>0)
                    subKeyList.put(fragment.occupationDictionary.getKeyByValue("22"), fragment.custData.jobOther);
                else
                    subKeyList.put(fragment.occupationDictionary.getKeyByValue("22"), "");
            }
        }

        RadioGroupAdapter adapter = new RadioGroupAdapter(
                fragment.getContext(), keyList, subKeyList, checkedItem, 10);
        dlgView.setAdapter(adapter);

        builder.setTitle(title);
        builder.setPositiveButton(R.string.btn_confirm, new JobOptionClickListener(fragment, adapter));
        builder.setNegativeButton(R.string.btn_cancel, new DismissClickListener(fragment));

        AlertDialog dialog = builder.create();

        if (!fragment.getActivity().isFinishing())
            dialog.show();

        // Clearing these two flags lets the dialog window take focus and text input, and the
        // visible state asks for the soft keyboard to open, so typing inside the dialog is
        // possible.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}

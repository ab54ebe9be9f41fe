/*
 * Inflates the open-card layout and attaches a BankUploadClickListener to its next button; the
 * page keeps no other state.
 */
package app.garsarex.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

/**
 * Open-card page of the opening pager; its button moves on to the bankUpload page.
 */
public class BankInfoFragment extends Fragment {

    public View rootView;
    public Button nextButton;

    public BankInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_opening_open_card, container, false);
        nextButton = (Button) rootView.findViewById(R.id.oopening_open_card_btn_next);
        nextButton.setOnClickListener(new BankUploadClickListener(this));
        return rootView;
    }
}

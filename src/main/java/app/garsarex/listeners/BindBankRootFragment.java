package app.garsarex.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;

/**
 * Container of the bankUpload page. It holds root_frame, where SettlementBankFragment is shown
 * and where the EDDA agreement is pushed for bind types F and N.
 */
public class BindBankRootFragment extends Fragment {

    public static BindBankRootFragment selfRef;

    public BindBankRootFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bind_bank_root, container, false);
        if (getChildFragmentManager().findFragmentById(R.id.root_frame) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.root_frame, new SettlementBankFragment());
            transaction.commit();
        }
        return rootView;
    }
}

/*
 * Builds the final page of the opening flow from fragment_opening_open_complete_final.
 * onCreateView inflates the layout, raises its elevation and looks up its buttons. When
 * GarsaRexAccount's open status is not 0, it attaches FacebookLinkClickListener and
 * AndroidButtonClickListener to the two buttons kept as fields; with status 0 those buttons get no
 * click handlers.
 */
package app.garsarex.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class OpenCompleteFinalFragment extends Fragment {
    public OpenCompleteFinalFragment selfRef;
    public View rootView;
    public ImageButton androidButton;
    public ImageButton facebookButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppConfig config = AppConfig.getInstance();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_opening_open_complete_final,
                container, false);

        // ViewCompat.setElevation takes pixels, so this depth is not scaled by screen density.
        ViewCompat.setElevation(rootView, 50);
        final LogCenter logger = LogCenter.getInstance();

        EditText enterCellPhoneEditText = (EditText) rootView.findViewById(R.id.oopening_complete_final_edit_enterCellPhone);
        Button sendMsgButton = (Button) rootView.findViewById(R.id.oopening_complete_final_btn_sendMsg);
        ImageButton capitalHandButton = (ImageButton) rootView.findViewById(R.id.oopening_complete_final_btn_capitalHand);
        androidButton = (ImageButton) rootView.findViewById(R.id.oopening_complete_final_btn_android);
        facebookButton = (ImageButton) rootView.findViewById(R.id.oopening_complete_final_btn_capitalHandFB);
        // The status is read once when the view is created, so a later change takes effect only
        // when the view is created again.
        if (GarsaRexAccount.getInstance().GetOpenStatus() != 0) {

            facebookButton.setOnClickListener(new FacebookLinkClickListener(this));
            androidButton.setOnClickListener(new AndroidButtonClickListener(this));
        }

        return rootView;
    }
}

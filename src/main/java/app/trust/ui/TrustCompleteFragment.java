/*
 * Builds the finished-opening screen and wires two of its image buttons: one opens an external
 * page through FacebookClickListener, the other goes to AndroidClickListener.
 */
package app.trust.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

/**
 * 開戶完成
 */
public class TrustCompleteFragment extends Fragment {
    public View rootView;
    public ImageButton androidButton;
    public ImageButton facebookButton;


    /**
     * 創建畫面
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trust_complete, container, false);

        // 抓元件
        ImageButton capitalHandButton = (ImageButton) rootView.findViewById(R.id.turst_complete_btn_capitalHand);
        androidButton = (ImageButton)rootView.findViewById(R.id.turst_complete_btn_android);
        facebookButton = (ImageButton)rootView.findViewById(R.id.turst_complete_btn_capitalHandFB);
        // The listener keeps this fragment and starts its view intent through it, so the click can
        // only succeed while the fragment is attached to an activity.
        facebookButton.setOnClickListener(new FacebookClickListener(this));

        androidButton.setOnClickListener(new AndroidClickListener(this));

        return rootView;
    }
}

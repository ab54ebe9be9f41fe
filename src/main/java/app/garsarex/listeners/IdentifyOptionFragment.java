/*
 * Inflates the identity option screen, colours part of two notice texts dark red and wires two
 * image buttons to click listeners. Neither listener uses the fragment passed to it. Each queues
 * an IdentifyActivityTask on the static GarsaRexIdentifyActivity.instance, with option 0 for the
 * normal button and 1 for the natural button.
 */
package app.garsarex.listeners;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

public class IdentifyOptionFragment extends Fragment {

    public View rootView;
    public ImageView normalButton;
    public ImageView naturalButton;
    public TextView warnText;
    public TextView ageLimitText;
    public IdentifyOptionFragment identifyFragment;

    public IdentifyOptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_online_open_identify_option, container, false);
        ageLimitText = rootView.findViewById(R.id.oopen_txt_agelimit);
        SpannableString spGreetings = new SpannableString(getResources().getString(R.string.oopen_txt_agelimit));
        // The span colours the characters at indices 12 to 16, because the end index 17 is
        // exclusive. The range is fixed, so a string resource shorter than 17 characters makes
        // setSpan throw IndexOutOfBoundsException.
        spGreetings.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_red)), 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ageLimitText.setText(spGreetings);
        normalButton = rootView.findViewById(R.id.btn_identify_normal);
        naturalButton = rootView.findViewById(R.id.btn_identify_natural);

        warnText = rootView.findViewById(R.id.oopen_txt_warn);
        SpannableString spGreetings2 = new SpannableString(getResources().getString(R.string.oopen_txt_warn));
        // Same fixed-range colouring, here indices 36 to 45 of the warning text; the resource must
        // be at least 46 characters long.
        spGreetings2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_red)), 36, 46, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        warnText.setText(spGreetings2);
        // The listeners are created per view creation, so a recreated view gets new listeners
        // bound to the new buttons.
        normalButton.setOnClickListener(new NormalIdentifyClickListener(this));
        naturalButton.setOnClickListener(new NaturalIdentifyClickListener(this));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

package app.login.ui;

import android.content.Intent;
import android.view.View;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

public class TeldadexClickListener implements View.OnClickListener {
    public final LoginContentFragment fragment;

    public TeldadexClickListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), TeldadexActivity.class);
        // TeldadexActivity reads the UrlType extra. Its result comes back to the fragment with
        // request code 0.
        intent.putExtra("UrlType", 8);
        this.fragment.startActivityForResult(intent, 0);
    }
}

package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;

import app.strings.StringHelpers;

/**
 * Click handler that moves on to the bank upload step.
 */
public class BankUploadClickListener implements View.OnClickListener {
    public final BankInfoFragment host;

    public BankUploadClickListener(BankInfoFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Casts the result of getActivity() to OnlineOpeningActivity. Any other type throws
        // ClassCastException before the pager is posted to.
        OnlineOpeningActivity activity = (OnlineOpeningActivity) host.getActivity();
        StringHelpers.postToPager(activity, "bankUpload", activity.viewPager, "bankUpload");
    }
}

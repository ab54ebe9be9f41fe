/*
 * Opens TeldadexActivity for online billing from OpenOptionActivity, with no token check before
 * the launch.
 */
package app.openaccount.click;

import android.content.Intent;
import android.view.View;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

/**
 * Listener of online billing.
 */

public class OpenOptionTeldaDexListener implements View.OnClickListener {
    public final OpenOptionActivity activity;

    public OpenOptionTeldaDexListener(OpenOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, TeldadexActivity.class);
        // UrlType 0x01 selects the page for this entry point. TeldaDexOptionListener passes 0x00
        // and the landscape listener passes 0x03.
        intent.putExtra("UrlType", 0x01);
        activity.startActivityForResult(intent, 0);
    }
}

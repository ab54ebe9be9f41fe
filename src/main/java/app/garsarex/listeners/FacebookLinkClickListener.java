/*
 * On click, opens a fixed web address through an ACTION_VIEW intent started from the owning
 * OpenCompleteFinalFragment, leaving the choice of app to the system.
 */
package app.garsarex.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class FacebookLinkClickListener implements View.OnClickListener {
    public final OpenCompleteFinalFragment fragment;

    public FacebookLinkClickListener(
            final OpenCompleteFinalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        Uri uri = Uri
                .parse("http://www.facebook.com/ExampleFanPage");
        Intent it = new Intent(
                Intent.ACTION_VIEW, uri);
        fragment.startActivity(it);
    }
}

/*
 * Opens a fixed external page when the bound view is clicked. It starts an ACTION_VIEW intent
 * through TrustCompleteFragment, so the system picks the app that handles the URL.
 */
package app.trust.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class FacebookClickListener implements View.OnClickListener {
    public final TrustCompleteFragment fragment;

    public FacebookClickListener(TrustCompleteFragment tcf)    {
        fragment = tcf;
    }

    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse("http://www.facebook.com/ExampleBrokerPage");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        fragment.startActivity(it);
    }
}

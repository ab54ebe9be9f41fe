/*
 * Ignores its fragment argument. On click it runs IdentifyActivityTask with option 0 on the UI
 * thread of GarsaRexIdentifyActivity.instance, which must be non-null at that moment.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;

public class NormalIdentifyClickListener implements View.OnClickListener {

    public NormalIdentifyClickListener(IdentifyOptionFragment fm) { }

    @Override
    public void onClick(View v) {
        GarsaRexIdentifyActivity x = GarsaRexIdentifyActivity.instance;
        x.runOnUiThread(new IdentifyActivityTask(x, 0));
    }
}

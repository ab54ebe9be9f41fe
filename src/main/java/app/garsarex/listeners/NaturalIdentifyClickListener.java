/*
 * Ignores its fragment argument. On click it runs IdentifyActivityTask with option 1 on the UI
 * thread of GarsaRexIdentifyActivity.instance, which must be non-null at that moment.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;

public class NaturalIdentifyClickListener implements View.OnClickListener {

    public NaturalIdentifyClickListener(IdentifyOptionFragment fm) {
    }

    @Override
    public void onClick(View v) {
        GarsaRexIdentifyActivity x = GarsaRexIdentifyActivity.instance;
        x.runOnUiThread(new IdentifyActivityTask(x, 1));
    }
}

/*
 * Runnable that asks GarsaRexIdentifyActivity to show its fragment for a given retry count, for
 * example when it is posted to a handler.
 */
package app.garsarex.listeners;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;

public class IdentifyActivityTask implements Runnable {
    public final GarsaRexIdentifyActivity activity;
    public final int retryCount;

    public IdentifyActivityTask(GarsaRexIdentifyActivity activity, int retryCount) {
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        try {
            GarsaRexIdentifyActivity.showFragment(this.activity, this.retryCount);
        } catch (Exception exception) {
            // Any exception is printed and swallowed, so a failure leaves the screen unchanged and
            // does not reach whoever ran the task.
            exception.printStackTrace();
        }
    }
}

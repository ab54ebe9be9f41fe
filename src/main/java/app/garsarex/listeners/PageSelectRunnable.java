/*
 * When run, moves the activity's ViewPager to the page whose tag equals pageKey and sets the title
 * from titles at that same index, so tags and titles must be parallel. A key missing from tags
 * gives index -1, and titles[-1] throws ArrayIndexOutOfBoundsException.
 */
package app.garsarex.listeners;

import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;

public class PageSelectRunnable implements Runnable {
    public final OnlineOpeningActivity activity;
    public final String pageKey;

    public PageSelectRunnable(OnlineOpeningActivity onlineOpeningActivity, String str) {
        this.activity = onlineOpeningActivity;
        this.pageKey = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        OnlineOpeningActivity onlineOpeningActivity = this.activity;
        onlineOpeningActivity.viewPager.setCurrentItem(onlineOpeningActivity.tags.indexOf(this.pageKey));
        OnlineOpeningActivity onlineOpeningActivity2 = this.activity;
        onlineOpeningActivity2.setTitle(onlineOpeningActivity2.titles[onlineOpeningActivity2.tags.indexOf(this.pageKey)]);
    }
}

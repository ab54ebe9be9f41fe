/*
 * Switches ElectronicOpenActivity to the page whose tag equals tabName and sets the matching
 * title.
 */
package app.electronic;

import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicOpenActivity;

public class SelectTabRunnable implements Runnable {
    public final ElectronicOpenActivity activity;
    public final String tabName;

    public SelectTabRunnable(ElectronicOpenActivity activity, String str) {
        this.activity = activity;
        this.tabName = str;
    }

    @Override
    public void run() {
        // tags and titles are parallel, so the tag's index picks both the page and its title.
        this.activity.viewPager.setCurrentItem(this.activity.tags.indexOf(this.tabName));
        this.activity.setTitle(this.activity.titles[this.activity.tags.indexOf(this.tabName)]);
    }
}

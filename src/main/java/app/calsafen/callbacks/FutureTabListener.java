package app.calsafen.callbacks;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.cert.AppConfig;
import app.strings.StringHelpers;
import timber.log.Timber;

/**
 * Listener for the agreement tabs. Only onTabSelected reacts; the other two are empty.
 */
public class FutureTabListener implements TabLayout.OnTabSelectedListener {

  public final AgreementSignFragment fragment;

  public FutureTabListener(AgreementSignFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    Timber.d(StringHelpers.newBuilderWith("TabSelect")
        .append(tab.getPosition()).toString(), new Object[0]);
    fragment.selectedTab = tab.getPosition();
    // upper tab index for which the reading delay applies
    int lastTab;
    // The tab position maps to a page number. With both "yes" it is used as is. With tf "yes" only, values
    // above 8 shift by one (9 shows page 10). With both "no", values above 7 shift by two (8 shows
    // page 10).
    if (fragment.tfYesRadio.isChecked()) {
      if (fragment.ofYesRadio.isChecked()) {
        fragment.targetTab = tab.getPosition();
        lastTab = 11;
      } else {
        fragment.targetTab = tab.getPosition() <= 8 ? tab.getPosition() : tab.getPosition() + 1;
        lastTab = 10;
      }
    } else if (!fragment.ofYesRadio.isChecked()) {
      fragment.targetTab = tab.getPosition() <= 7 ? tab.getPosition() : tab.getPosition() + 2;
      lastTab = 9;
    } else {
      fragment.targetTab = tab.getPosition() <= 7 ? tab.getPosition() : tab.getPosition() + 1;
      lastTab = 10;
    }
    // ignoreChanges brackets the programmatic setChecked. Keep the two assignments around it.
    fragment.ignoreChanges = true;
    fragment.agreeCheckBox.setChecked(fragment.tabRead[fragment.targetTab]);
    fragment.ignoreChanges = false;
    String url = AppConfig.getInstance().getBaseUrl()
        + "Form/Futures/risk" + String.valueOf(fragment.targetTab) + ".html";
    fragment.webView.loadUrl(url);
    // An unagreed tab from 5 to lastTab locks the tabs, radios, checkbox and next button, and
    // starts readTimer.
    if (fragment.selectedTab >= 5
        && fragment.selectedTab <= lastTab
        && !fragment.agreeCheckBox.isChecked()) {
      for (View view : fragment.tabLayout.getTouchables()) {
        view.setClickable(false);
      }

      fragment.tfYesRadio.setClickable(false);
      fragment.tfNoRadio.setClickable(false);
      fragment.ofYesRadio.setClickable(false);
      fragment.ofNoRadio.setClickable(false);
      fragment.agreeCheckBox.setClickable(false);
      fragment.nextButton.setEnabled(false);
      fragment.readTimer.start();
      if (fragment.signCallback != null) {
        fragment.signCallback.onReadingChanged(true);
      }
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }
}

/*
 * Click handler for the loan details button. It logs an analytics event and opens the loan
 * introduction page through an ACTION_VIEW intent, with no login checks.
 */
package app.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velrilio.capitalmobiwizard.unlimitedCredit.UnlimitedCreditActivity;

/**
 * OnClickListener for the loan details button.
 * Opens the loan introduction page in the browser.
 */
public class LoanDetailClickListener implements View.OnClickListener {

   public final HomeFragment host;

   public LoanDetailClickListener(HomeFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View v) {
      Bundle b = new Bundle();
      b.putString("loanDetail", "1");
      this.host.analytics.logEvent("android_了解便利金", b);

      // host.homeIntent is overwritten here, which replaces any intent an earlier button stored.
      host.homeIntent = new Intent(host.getActivity(), UnlimitedCreditActivity.class);
      // The page path, query and section anchor are appended to the base URL from host.appConfig.
      String url = host.appConfig.getGoPlusBaseUrl()
         + "UnlimitedCredit/loan_index.aspx?source=app#section_02";
      Uri uri = Uri.parse(url);
      Intent i = new Intent(Intent.ACTION_VIEW, uri);
      host.startActivity(i);
   }
}

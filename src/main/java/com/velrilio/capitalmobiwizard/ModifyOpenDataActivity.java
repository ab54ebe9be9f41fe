/*
 * Presents a screen with two image buttons and a toolbar back button, each wired to a listener
 * that is handed this activity. It also exposes a public Handler that acts on the activity.
 * Message 2001 shows an alert from the message text; message 2003 either opens a web page in a
 * Custom Tab, with the session ID and user account in its query, or starts TeldadexActivity for a
 * result. The handler holds the activity only weakly, so messages arriving after it is gone are
 * dropped.
 */
package com.velrilio.capitalmobiwizard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.openaccount.click.FinishModifyDataListener;
import app.openaccount.click.StockAccountClickListener;
import app.openaccount.click.FutureAccountClickListener;
import app.http.CommonUtils;
import app.cert.AppConfig;
import app.cert.SessionManager;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;
import com.velrilio.capitalmobiwizard.view.CapToolBar;

import java.lang.ref.WeakReference;

public class ModifyOpenDataActivity extends AppCompatActivity {
  public CapToolBar toolbar;
  public ImageView stockButton;
  public ImageView futureButton;

  /**
   * Created along with the activity object, so it binds to the Looper of the thread that
   * constructs the activity and handles its messages there. It is public so code outside the class
   * can post to it.
   */
  public final Handler messageHandler = new ModifyOpenDataHandler(this, null);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modify_open_data);

    toolbar = findViewById(R.id.toolbar);
    toolbar.setDisplayBackButton(true);

    stockButton = findViewById(R.id.btn_modify_stock_data);
    futureButton = findViewById(R.id.btn_modify_future_data);

    toolbar.setButtonBackOnOnClickListener(new FinishModifyDataListener(this));
    stockButton.setOnClickListener(new StockAccountClickListener(this));
    futureButton.setOnClickListener(new FutureAccountClickListener(this));
  }

  public static class ModifyOpenDataHandler extends Handler {
    public final WeakReference<ModifyOpenDataActivity> activityRef;

    public ModifyOpenDataHandler(ModifyOpenDataActivity activity, FinishModifyDataListener finishModifyDataListener) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // A cleared reference means the activity has been collected, so the message is ignored
      // rather than touching a screen that no longer exists.
      ModifyOpenDataActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      switch (msg.what) {
        case 2001:
          String text = (String) msg.obj;
          // A null text skips the dialog entirely; arg1 is passed through as the dialog's first
          // argument, and the title is null.
          if (text != null) {
            CommonUtils.showAlertDialog(msg.arg1, null, text, activity);
          }
          break;
        case 2003:
          // arg1 picks the target: 0 opens the data change page in a Custom Tab, 1 opens
          // TeldadexActivity, and any other value does nothing.
          final int index = msg.arg1;
          Intent intent = new Intent(activity, TeldadexActivity.class);
          if (index == 0) {
            // The base address switches on AppConfig's testMode, and the current session ID is
            // appended to it. The user account and the fixed query tail then go to buildTwoStrings
            // to finish the URL.
            String url = StringHelpers.buildTwoStrings(
                    new StringBuilder().append(AppConfig.getInstance()
                            .testMode ? "https://dev-www.securities.example/Service2/Member/Login/Default.asp"
                            : "https://www.securities.example/Service2/Member/Login/Default.asp").append("?SessionID=")
                            .append(SessionManager.getInstance().getSessionId())
                            .append("&CustID="),
                    SessionManager.getInstance().userAccount,
                    "&Source=GOA&GoToURL=/Service2/Member/ChangeData/Change.asp"
            );
            // Open the data change page in a Custom Tab
            CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(activity, R.color.primaryColor)).build();
            // Key 2 is the dark color scheme
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setColorSchemeParams(2, params)
                    .build();
            Uri uri = Uri.parse(url);
            customTabsIntent.launchUrl(activity, uri);
          } else if (index == 1) {
            intent.putExtra("UrlType", 10);
            // Request code 0 tags the result that comes back to this activity.
            activity.startActivityForResult(intent, 0);
          }
          break;
      }
    }
  }
}

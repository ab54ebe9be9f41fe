/*
 * Offers a choice between two options as image buttons, plus a toolbar back button, each wired to
 * a listener that receives this activity. A public Handler holds the activity weakly; it shows an
 * alert when it gets message 2001 and ignores every other message.
 */
package com.velrilio.capitalmobiwizard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.openaccount.click.TeldaDexLandscapeListener;
import app.openaccount.click.TeldaDexOptionListener;
import app.openaccount.click.FinishTeldaDexListener;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.view.CapToolBar;

import java.lang.ref.WeakReference;

public class TeldadexOptionActivity extends AppCompatActivity {
  public CapToolBar toolbar;
  public ImageView comprehensiveButton;
  public ImageView dfpButton;

  /**
   * Public so other code can post messages to it. Messages are handled on the Looper of the thread
   * that created the activity.
   */
  public final Handler messageHandler = new TeldadexOptionHandler(this, null);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teldadex_option);

    toolbar = findViewById(R.id.toolbar);
    toolbar.setDisplayBackButton(true);

    dfpButton = findViewById(R.id.option_btn_dfp_teldadex);
    comprehensiveButton = findViewById(R.id.option_btn_comprehensive_teldadex);

    comprehensiveButton.setOnClickListener(new TeldaDexLandscapeListener(this));
    dfpButton.setOnClickListener(new TeldaDexOptionListener(this));
    toolbar.setButtonBackOnOnClickListener(new FinishTeldaDexListener(this));
  }

  public static class TeldadexOptionHandler extends Handler {
    public final WeakReference<TeldadexOptionActivity> activityRef;

    public TeldadexOptionHandler(TeldadexOptionActivity activity, TeldaDexLandscapeListener landscapeListener) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      TeldadexOptionActivity activity = activityRef.get();
      // Once the activity has been collected, the message is dropped.
      if (activity == null) {
        return;
      }

      if (msg.what == 2001) {
        String text = (String) msg.obj;
        // A null text shows nothing; arg1 goes to the dialog as its first argument, with a null
        // title.
        if (text != null) {
          CommonUtils.showAlertDialog(msg.arg1, null, text, activity);
        }
      }
    }
  }
}

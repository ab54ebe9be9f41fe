package app.openaccount.click;

import android.view.View;

import androidx.appcompat.app.AlertController;

import b.b.c.f_2.a_2;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

import java.util.Objects;

/**
 * Shows a two-item choice dialog whose selection goes to ElectronicIdentifyDialogListener built
 * with 0x04.
 */
public class AccountOptionsDialogListener implements View.OnClickListener {
    public final OpenOptionActivity activity;

    public AccountOptionsDialogListener(OpenOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OpenOptionActivity activity = this.activity;
        // Throws here on a null activity, before any dialog is built.
        Objects.requireNonNull(activity);
        String[] items = {"加開電子戶開戶", "修改及進度查詢"};
        a_2 builder = new a_2(activity);
        AlertController.b_2 params = builder.a;
        params.e = "請選擇";
        ElectronicIdentifyDialogListener listener = new ElectronicIdentifyDialogListener(activity, 0x04);
        params.p = items;
        params.r = listener;
        builder.b(R.string.btn_cancel, new DismissDialogListener(activity));
        // Showing a dialog on a finishing activity may throw, so it is skipped then.
        if (!activity.isFinishing()) {
            builder.a().show();
        }
    }
}

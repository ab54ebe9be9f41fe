/*
 * Shows a two-item choice dialog over OpenOptionActivity when a view is clicked. Tapping an item
 * is handled by one ElectronicIdentifyDialogListener built with 0x04, and the negative button
 * closes the dialog through DismissDialogListener.
 */
package app.openaccount.click;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

import java.util.Objects;

public class AccountOptionsDialogListener implements View.OnClickListener {
    public final OpenOptionActivity activity;

    public AccountOptionsDialogListener(OpenOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OpenOptionActivity activity = this.activity;
        Objects.requireNonNull(activity);
        String[] items = {"加開電子戶開戶", "修改及進度查詢"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("請選擇");
        // This single listener serves both items, and DialogInterface.OnClickListener gives it the
        // tapped index (0 or 1).
        ElectronicIdentifyDialogListener listener = new ElectronicIdentifyDialogListener(activity, 0x04);
        builder.setItems(items, listener);
        builder.setNegativeButton(R.string.btn_cancel, new DismissDialogListener(activity));
        // Showing a dialog on a finishing activity can fail for lack of a window, so the dialog is
        // skipped in that case.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }
}

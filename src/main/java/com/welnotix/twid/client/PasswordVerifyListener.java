/*
 * Dialog button listener that closes the soft keyboard and then reports to a ValueSink: the
 * trimmed text of the password field on the positive button, or null on any other button or when
 * no view is given.
 */
package com.welnotix.twid.client;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.welnotix.async.ValueSink;
import com.welnotix.twid.core.R;
import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.util.DialogUtil;
import com.welnotix.twid.util.KeyboardUtil;

/**
 * Hands the password typed into the verify dialog to the sink; any other button sends null.
 */
final class PasswordVerifyListener extends DialogUtil.ViewClickListener {
    private final TwidBrowserClient client;
    private final ValueSink<String> sink;
    private final Context context;
    private final CertDetail certDetail;

    PasswordVerifyListener(TwidBrowserClient client, ValueSink<String> sink, Context context, CertDetail certDetail) {
        this.client = client;
        this.sink = sink;
        this.context = context;
        this.certDetail = certDetail;
    }

    @Override
    public final void onItemChosen(int which, View view) {
        // This runs before the branch, so the keyboard closes on cancel as well as on confirm.
        KeyboardUtil.hideKeyboard(context, view);
        if (which == DialogInterface.BUTTON_POSITIVE && view != null) {
            // Trimming turns "  pw1 " into "pw1", and an empty field arrives as "", which stays
            // distinct from the null of a cancel.
            String password = ((EditText) view.findViewById(R.id.dialog_edit_pw)).getText().toString().trim();
            sink.onValue(password);
        } else {
            sink.onValue(null);
        }
    }
}

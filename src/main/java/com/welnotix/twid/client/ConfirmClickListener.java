/*
 * Handles a dialog button press by hiding the soft keyboard for the pressed view and reporting the
 * choice to a Boolean sink.
 */
package com.welnotix.twid.client;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.welnotix.async.ValueSink;
import com.welnotix.twid.util.DialogUtil;
import com.welnotix.twid.util.KeyboardUtil;

final class ConfirmClickListener extends DialogUtil.ViewClickListener {
    private final TwidBrowserClient client;
    private final Context context;
    private final ValueSink<Boolean> sink;

    public ConfirmClickListener(TwidBrowserClient client, Context context, ValueSink<Boolean> sink) {
        this.client = client;
        this.context = context;
        this.sink = sink;
    }

    @Override
    public final void onItemChosen(int which, View view) {
        KeyboardUtil.hideKeyboard(context, view);
        // Any button other than the positive one yields null rather than false, so the sink only
        // ever sees true or null.
        sink.onValue(which == DialogInterface.BUTTON_POSITIVE ? true : null);
    }
}

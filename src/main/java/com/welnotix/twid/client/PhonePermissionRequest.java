package com.welnotix.twid.client;

import android.Manifest;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;

/**
 * Asks the client's permission listener for READ_PHONE_STATE; the sink gets whether it is granted.
 */
final class PhonePermissionRequest implements AsyncFunction<Object, Boolean> {
    private final TwidBrowserClient client;

    PhonePermissionRequest(TwidBrowserClient client) {
        this.client = client;
    }

    @Override
    public final void process(Object value, ValueSink<Boolean> sink) {
        client.permissionListener.onRequestPermission(Manifest.permission.READ_PHONE_STATE,
                new PermissionResultCallback(client.context, sink));
    }
}

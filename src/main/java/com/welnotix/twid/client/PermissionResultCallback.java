/*
 * Adapts a ValueCallback answer to a permission request into a ValueSink<Boolean>. It forwards
 * false for a null answer, or for a true answer when DeviceInfo.checkPermission still returns
 * nonzero for READ_PHONE_STATE.
 */
package com.welnotix.twid.client;

import android.content.Context;
import android.webkit.ValueCallback;

import com.welnotix.async.ValueSink;
import com.welnotix.twid.util.DeviceInfo;

final class PermissionResultCallback implements ValueCallback {
	final ValueSink<Boolean> callback;
	final Context context;

	PermissionResultCallback(Context context, ValueSink<Boolean> callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void onReceiveValue(Object obj) {
		Boolean b = (Boolean) obj;
		// 使用者同意後仍須確認權限確實已授與
		if (b == null || b && 0 != DeviceInfo.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
			b = Boolean.FALSE;
		}

		callback.onValue(b);
	}
}

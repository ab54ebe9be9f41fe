/*
 * An AsyncFunction that ignores its input value and asks the TwidCrypto permission listener for
 * READ_PHONE_STATE.
 */
package com.welnotix.twid.client;

import android.Manifest;
import android.content.Context;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;

public final class CheckPhonePermissionFunction 
implements AsyncFunction
{
	public final TwidCrypto outer;
	public final Context context;
	
	public CheckPhonePermissionFunction(TwidCrypto outer, Context context)
	{
		this.outer = outer;
		this.context = context;
	}
	
	@Override
	public final void process(Object value, final ValueSink sink)
	{
		// The sink is not written here. The answer reaches it later through the
		// PermissionResultCallback, which also holds the context.
		this.outer.permissionListener.onRequestPermission(Manifest.permission.READ_PHONE_STATE, new PermissionResultCallback(this.context, sink));
	}
}

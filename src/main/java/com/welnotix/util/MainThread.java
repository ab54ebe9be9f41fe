/*
 * Posts a runnable to the main looper's queue without waiting for it to run.
 */
package com.welnotix.util;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
	public static void postToMainThread(Runnable r) {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(r);
	}
}

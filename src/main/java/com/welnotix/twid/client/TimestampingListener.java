/*
 * TaskScheduler that calls the callback's onDone at once on the calling thread, so schedule
 * returns only after the callback finishes.
 */
package com.welnotix.twid.client;

import java.util.Date;

public final class TimestampingListener implements TaskScheduler {
  public final TwidClientModule module;

  public TimestampingListener(TwidClientModule twidClientModule) {
    this.module = twidClientModule;
  }

  @Override
  public void schedule(final Callback callback) {
    Date timestamp = new Date();

    callback.onDone();
  }
}

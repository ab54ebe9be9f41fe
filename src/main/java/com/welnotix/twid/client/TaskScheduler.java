/*
 * Accepts a Callback to schedule; when and on which thread onDone runs is left to the
 * implementation.
 */
package com.welnotix.twid.client;

public interface TaskScheduler {
    void schedule(Callback callback);
}

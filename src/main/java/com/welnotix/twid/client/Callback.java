/*
 * Single no-argument completion hook, onDone, that TaskScheduler.schedule accepts.
 */
package com.welnotix.twid.client;

public interface Callback {
    void onDone();
}

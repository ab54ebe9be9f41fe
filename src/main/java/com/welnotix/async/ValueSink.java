package com.welnotix.async;

/**
 * Receives a single value.
 *
 * @param <T> the value type
 */
public interface ValueSink<T> {
	/**
	 * InvokeCallback releases the waiting thread on each call; null means no value.
	 */
	void onValue(T result);
}

package com.welnotix.async;

/**
 * Callback for use with an asynchronous task.
 *
 * @param <V> the type of the result value
 */
public interface ResultCallback<V> {
    /**
     * Called with the two keys of the result identifier and the result value.
     */
	public void onResult(String value, String key, V result);
}

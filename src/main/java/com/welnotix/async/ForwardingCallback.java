package com.welnotix.async;

/**
 * An ImmediateCallback that forwards results to another callback.
 *
 * @param <V>
 */
public class ForwardingCallback<V> implements ImmediateCallback<V>
{
	/**
	 * Wrapping a callback here makes dispatch deliver it as a top-level result, resetting the
	 * nesting depth.
	 */
	public ResultCallback<V> delegate;

	public ForwardingCallback(ResultCallback<V> callback) {
		this.delegate = callback;
	}

	@Override
	public void onResult(String value, String key, V value2) {
		delegate.onResult(value, key, value2);
	}
}

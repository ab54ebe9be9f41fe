package com.welnotix.async;

/**
 * Function that delivers its result asynchronously to a ValueSink.
 *
 * @param <P> the parameter type
 * @param <R> the result type
 */
public interface AsyncFunction<P, R> {
	/**
	 * Through executeBlocking, passing null to the sink is reported as the timeout error.
	 */
	void process(P params, ValueSink<R> result);
}

package com.welnotix.async;

/**
 * Marker for callbacks that, when dispatched from a nested post on the
 * queue thread, reset the nesting depth and are delivered like a
 * top-level result.
 *
 * @param <V> the type of the result value
 */
public interface ImmediateCallback<V> extends ResultCallback<V> {
}

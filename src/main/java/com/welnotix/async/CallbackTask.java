/*
 * Base for work run on a ThreadQueue: run calls call, which by default calls the subclass's
 * execute. Outcomes reach the callback through the queue's dispatch, either as the queue's
 * completed key with a value or none, or as a failure key.
 */
package com.welnotix.async;

import com.welnotix.crypto.CryptoException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task run on a ThreadQueue that reports its outcome to a ResultCallback.
 */
public abstract class CallbackTask<V, E extends Keyed> implements Runnable
{
	private static final Logger log = LoggerFactory.getLogger(CallbackTask.class);
	private ThreadQueue<E> queue;
	public ResultCallback<V> callback;

	public CallbackTask(ThreadQueue<E> queue, ResultCallback<V> callback) {
		this.queue = queue;
		this.callback = callback;
	}
	
	public abstract void execute() throws CryptoException;

	public final void fail(E reason) {
		queue.dispatch(callback, reason, null);
	}
	
	public final void succeed(V result) {
		queue.dispatch(callback, queue.completed, result);
	}
	
	public void call() throws CryptoException {
		execute();
	}
	
	public final void complete() {
		queue.dispatch(callback, queue.completed, null);
	}

	@Override
	public final void run() {
		// Any exception, checked or not, is logged and turned into a dispatch of the queue's
		// failure key, so a throwing task still reports to its callback with a null value.
		try {
			call();
		}
		catch (Exception e) {
			log.error("error: ", e);
			fail(queue.failure);
		}
	}

}

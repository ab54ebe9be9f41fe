/*
 * Runs a function on whatever thread executes it, handing it an InvokeCallback that fills the
 * shared Result and releases the latch a blocked caller waits on.
 */
package com.welnotix.async;

import java.util.concurrent.CountDownLatch;

/**
 * Runs an AsyncFunction and stores its outcome in a Result.
 */
public final class InvokeTask implements Runnable {
	public final ThreadQueue queue;
	public final AsyncFunction function;
	public final Object input;
	public final Result result;
	public final CountDownLatch latch;
	
	public InvokeTask(ThreadQueue queue, AsyncFunction fn, Object params, Result result, CountDownLatch latch) {
		this.queue = queue;
		this.function = fn;
		this.input = params;
		this.result = result;
		this.latch = latch;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		// If process throws, the failure key is stored and the latch released here, so the waiting
		// caller is released rather than left blocked.
		try {
			function.process(input, new InvokeCallback(this));
		} catch (Throwable e) {
			ThreadQueue.getLogger().error("invoke error", e);
			result.error = queue.failure;
			latch.countDown();
		}
	}
}

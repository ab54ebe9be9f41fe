package com.welnotix.async;

/**
 * Stores the value of an InvokeTask, or the timeout error when it is null.
 */
public final class InvokeCallback implements ValueSink {
	public final InvokeTask task;
	public InvokeCallback(InvokeTask task) {
		this.task = task;
	}

	@Override
	public final void onValue(Object result) {
		// A null value is stored as the timeout error; the latch is released either way, waking
		// executeBlocking.
		if (result != null) {
			task.result.value = result;
		}
		else {
			task.result.error = task.queue.timeout;
		}
		
		task.latch.countDown();
	}
}

package com.welnotix.async;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.welnotix.util.MainThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a dedicated background HandlerThread and delivers their
 * results to the looper of the posting thread, or directly when the
 * posting thread has no looper.
 */
@SuppressLint("HandlerLeak")
public class ThreadQueue<E extends Keyed> {
	private final static Logger logger = LoggerFactory.getLogger(ThreadQueue.class);
	/**
	 * Counter used to give each queue thread a unique name.
	 */
	private final static AtomicInteger threadCounter = new AtomicInteger(1);
	
	public final HandlerThread thread;
	public volatile boolean shutdown;

	private final Handler handler;
	private int nestingDepth;
	private QueuedTask currentTask;
	/**
	 * Task that the calling thread is running itself after posting it without a looper.
	 */
	private final ThreadLocal<QueuedTask> callerTask = new ThreadLocal<QueuedTask>();
	
	public final E completed, failure, timeout;

	/**
	 * Creates the queue and starts its thread.
	 * @param completed The result used for success.
	 * @param failure The result used when a task fails.
	 * @param timeout The result used when no value arrives in time.
	 */
	public ThreadQueue(E completed, E failure, E timeout) {
		this.completed = completed;
		this.failure = failure;
		this.timeout = timeout;
		this.thread = new HandlerThread("Thread-queue-" + threadCounter.getAndIncrement(), 5);
		this.thread.start();
		this.shutdown = false;
		// getLooper blocks until the started thread has its looper, so start must come first.
		this.handler = new QueueHandler(this.thread.getLooper());
	}
	
	/**
	 * Execute a function on the main thread and wait for its result.
	 * A timeout of zero or less waits without limit; otherwise it is
	 * in seconds.
	 */
	public final <P, R> Result<R, E> executeBlocking(P input, AsyncFunction<P, R> function, int timeout) {
		// The InvokeTask runs on the main looper, so waiting for it here would never end.
		boolean onMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
		if (onMainThread) {
			throw new IllegalThreadStateException("caller should not be running on main thread");
		}
		
		Result<R, E> result = new Result<R, E>();
		CountDownLatch latch = new CountDownLatch(1);
		MainThread.postToMainThread(new InvokeTask(this, function, input, result, latch));
		
		try {
			if (timeout > 0) {
				if (!latch.await(timeout, TimeUnit.SECONDS)) {
					// A late value still lands in the discarded result.
					return new Result<R, E>(this.timeout);
				}
			} else {
				latch.await();				
			}
		} catch (InterruptedException e) {
			throw rethrowUnchecked(e);
		}
		
		return result;
	}
	
	/**
	 * The erased cast lets a checked exception pass unwrapped; the return type only lets callers
	 * write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
		throw (T) e;
	}
	
	/**
	 * Delivers a result to the callback. Inside a nested post on the queue
	 * thread the callback is called directly, unless it is an
	 * ImmediateCallback, which resets the nesting depth. Otherwise the
	 * callback is called directly for a task posted without a looper, or
	 * posted to the looper of the thread that posted the current task.
	 */
	public final <V> void dispatch(final ResultCallback<V> callback, final E key, final V value) {		
		// A positive depth means a post from the queue thread is running; the callback is then
		// called inline.
		if (nestingDepth > 0) {
			if (!(callback instanceof ImmediateCallback)) {
				if (callback != null) {
					callback.onResult(key.getKey(), key.getSubKey(), value);
				}
				
				return;
			}
			
			// post only decrements a positive depth, so this reset cannot make it negative.
			nestingDepth = 0;
		}
		
		if (callback != null) {
			QueuedTask task = callerTask.get();
			if (task == null) {
				task = currentTask;
			}
			// A task posted without a looper gets the callback on the calling thread.
			if (task.isSynchronous()) {
				callback.onResult(key.getKey(), key.getSubKey(), value);				
			} else {
				task.owner.post(new Runnable() {
					@Override
					public final void run() {
						callback.onResult(key.getKey(), key.getSubKey(), value);
					}
				});				
			}
		}
	}

	public final class QueueHandler extends Handler {
		private QueueHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			currentTask = (QueuedTask)msg.obj;
			// Here only the latch is released; the posting thread then runs the task itself.
			if (currentTask.isSynchronous()) {
				CountDownLatch latch = currentTask.latch;
				if (latch != null) {
					latch.countDown();
				}
			} else {
				// Catching keeps one failing task from ending the queue thread.
				try {
					currentTask.task.run();
				} catch (Exception e) {
					logger.error("task execution error: ", e);
				}				
			}
		}
	}
	
	public final boolean isOnThread() {
		return Thread.currentThread() == this.thread;
	}
	
	public final boolean submit(Runnable task) {
		if (shutdown) {
			return false;
		} else if (isOnThread()) {
			// On the queue thread the task runs inline instead of waiting behind the current
			// message.
			++nestingDepth;
			task.run();
			if (nestingDepth > 0) {
				--nestingDepth;
			}					
		} else {
			// A null Looper.myLooper makes the task synchronous.
			QueuedTask queuedTask = new QueuedTask(task, Looper.myLooper());
			Message message = handler.obtainMessage(0, queuedTask);
			if (!handler.sendMessage(message)) {
				return false;				
			}
			
			if (queuedTask.isSynchronous()) {
				try {
					CountDownLatch latch = queuedTask.latch;
					if (latch != null) {
						latch.await();
					}
				} catch (InterruptedException e) {
					// The interrupt flag is restored and the task is not run.
					Thread.currentThread().interrupt();
					return false;
				}
				
				QueuedTask previous = callerTask.get();
				callerTask.set(queuedTask);
				try {
					queuedTask.task.run();
				} finally {
					callerTask.set(previous);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Gets the logger of this class.
	 * @return The logger
	 */
	public final static Logger getLogger(){
		return logger;
	}

	/**
	 * Task posted to the queue. Without a looper of the posting thread it
	 * runs on that thread once the queue thread reaches it.
	 */
	public final static class QueuedTask {
		public CountDownLatch latch;
		public Runnable task;
		public Handler owner;

		public QueuedTask(Runnable task, Looper looper) {
			this.task = task;
			if (looper != null) {
				this.owner = new Handler(looper);
			} else {
				latch = new CountDownLatch(1);
			}
		}

		public final boolean isSynchronous() {
			return owner == null;
		}
	}
}

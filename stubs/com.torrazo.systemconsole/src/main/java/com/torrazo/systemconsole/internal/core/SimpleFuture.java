package com.torrazo.systemconsole.internal.core;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the System Console API's future: a value or an exception set once by another
 * thread. While a caller waits, {@link #push()} is called every {@link #getPushInterval()}
 * nanoseconds, so a subclass can fail the future from there (e.g. on a time-out).
 */
public class SimpleFuture<T> implements Future<T> {

	private T value;
	private Throwable exception;
	private boolean done;
	private boolean cancelled;

	/** @return the interval between calls of {@link #push()} while waiting, in ns; 0 for none */
	protected long getPushInterval() {
		return 0;
	}

	/** Called while a caller waits; does nothing here. */
	protected void push() {
	}

	public synchronized void set(T value) {
		if (done)
			return;
		this.value = value;
		done = true;
		notifyAll();
	}

	public synchronized void setException(Exception e) {
		if (done)
			return;
		exception = e;
		done = true;
		notifyAll();
	}

	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if (done)
			return false;
		cancelled = done = true;
		notifyAll();
		return true;
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public synchronized boolean isDone() {
		return done;
	}

	public T get() throws InterruptedException, ExecutionException {
		try {
			return get(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		} catch (TimeoutException e) {
			throw new ExecutionException(e);
		}
	}

	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		long end = System.nanoTime() + Math.min(unit.toNanos(timeout), Long.MAX_VALUE / 2);
		while (true) {
			synchronized (this) {
				if (done) {
					if (cancelled)
						throw new CancellationException();
					if (exception != null)
						throw new ExecutionException(exception);
					return value;
				}
				long left = end - System.nanoTime();
				if (left <= 0)
					throw new TimeoutException();
				long wait = getPushInterval() > 0 ? Math.min(left, getPushInterval()) : left;
				TimeUnit.NANOSECONDS.timedWait(this, wait);
			}
			if (getPushInterval() > 0)
				push();
		}
	}
}

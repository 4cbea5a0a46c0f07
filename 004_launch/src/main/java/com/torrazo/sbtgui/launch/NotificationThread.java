package com.torrazo.sbtgui.launch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread that tells its {@link ThreadListener}s when its work is done. Subclasses put the work
 * in {@link #doRun()}; the listeners are told once it returns, also when it ends by an exception.
 */
public abstract class NotificationThread extends Thread {

	/**
	 * Listeners may be added or removed from any thread while run() loops; the loop sees the list
	 * as it was when the loop began.
	 */
	private final List<ThreadListener> listeners = new CopyOnWriteArrayList<ThreadListener>();

	/**
	 * Adds a listener that is told when this thread has completed.
	 * 
	 * @param listener the listener to add
	 */
	public void addListener(ThreadListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener added by {@link #addListener(ThreadListener)}.
	 * 
	 * @param listener the listener to remove
	 */
	public void removeListener(ThreadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Final, so a subclass cannot skip the notification.
	 */
	@Override
	public final void run() {
		try {
			doRun();
		} finally {
			// Runs even when doRun() throws; the exception goes on after the listeners. A listener
			// that throws stops the ones after it.
			for (ThreadListener listener : listeners) {
				listener.threadComplete(this);
			}
		}
	}

	/**
	 * The work of this thread.
	 */
	public abstract void doRun();
}

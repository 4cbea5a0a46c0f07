package com.torrazo.systemconsole.core;

/**
 * Stand-in for the System Console API's console: the root of the system tree, with a task thread
 * on which work on the services runs.
 */
public interface ISystemConsole {

	/** Queues a task for the console's task thread. */
	void addTask(ISystemTask task);

	/** Waits until every task queued so far has run. */
	void waitForCurrentTasksToComplete() throws InterruptedException;

	/** @return the root node; its children are the devices found at the last {@link #refresh()} */
	ISystemNode getRoot();

	/** Looks for the devices and services again. */
	void refresh();
}

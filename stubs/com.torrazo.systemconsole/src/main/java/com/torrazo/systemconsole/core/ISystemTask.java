package com.torrazo.systemconsole.core;

import com.torrazo.systemconsole.internal.core.TaskPriority;

/**
 * Stand-in for the System Console API's task, run on the console's task thread.
 */
public interface ISystemTask {

	void run();

	TaskPriority getPriority();
}

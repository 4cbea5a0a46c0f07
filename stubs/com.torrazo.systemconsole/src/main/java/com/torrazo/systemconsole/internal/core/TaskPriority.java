package com.torrazo.systemconsole.internal.core;

/**
 * Stand-in for the System Console API's task priority.
 */
public enum TaskPriority {
	STARTUP
}

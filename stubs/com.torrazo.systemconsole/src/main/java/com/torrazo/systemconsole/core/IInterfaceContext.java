package com.torrazo.systemconsole.core;

/**
 * Stand-in for the System Console API's interface look-up context.
 */
public interface IInterfaceContext {

	/** Where an interface is looked up: {@link #THIS} is the node itself. */
	enum Route {
		THIS
	}
}

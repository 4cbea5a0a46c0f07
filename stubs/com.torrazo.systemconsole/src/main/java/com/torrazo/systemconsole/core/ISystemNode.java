package com.torrazo.systemconsole.core;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the System Console API's node of the system tree (the console itself, a device on
 * a cable, or a service of that device). Written from the calls of the SBT GUI plug-ins.
 */
public interface ISystemNode {

	/** @return the last part of the path */
	String getName();

	/** @return the full path, e.g. <tt>/devices/nios2_board@1#USB-Blaster [1-1]/jtag_uart_0</tt> */
	String getPath();

	ISystemNode getParent();

	List<ISystemNode> getChildren();

	boolean hasChildren();

	/** @return the interfaces this node offers (e.g. {@code IByteStreamService.class}) */
	Collection<Class<?>> getAvailableInterfaces();

	/** @return this node's implementation of the interface, or null */
	<T> T getInterface(Class<T> type);

	/** @return the implementation of the interface reached by the route, or null */
	<T> T getInterface(Class<T> type, IInterfaceContext.Route route);
}

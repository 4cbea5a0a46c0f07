package com.torrazo.embeddedsw.flash.model.internal.utils;

import com.torrazo.systemconsole.core.IDevice;
import com.torrazo.systemconsole.core.IInterfaceContext;
import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.core.services.IMemoryService;
import com.torrazo.systemconsole.gui.ByteStreamConsole;
import com.torrazo.systemconsole.internal.core.SystemConsole;

/**
 * Access to the System Console of this workbench and to the nodes of its system tree.
 */
public class SystemConsoleModel {

	/**
	 * Guarded by the class lock in getInstance.
	 */
	private static SystemConsoleModel instance;

	/** @return the shared instance */
	public static synchronized SystemConsoleModel getInstance() {
		if (instance == null)
			instance = new SystemConsoleModel();
		return instance;
	}

	/** @return the System Console of this workbench */
	public ISystemConsole getSystemConsole() {
		return SystemConsole.getInstance();
	}

	/** @return the cable a service node's device is on, or "" */
	public static String getCableName(ISystemNode node) {
		// The device is the parent of the service node. A null node, or one without a parent,
		// gives "".
		IDevice device = getDevice(node);
		return device == null ? "" : device.getCableName(); //$NON-NLS-1$
	}

	/** @return the index of a service node's device on its cable, or "" */
	public static String getDeviceIndex(ISystemNode node) {
		IDevice device = getDevice(node);
		return device == null ? "" : String.valueOf(device.getDeviceIndex()); //$NON-NLS-1$
	}

	/** @return the JTAG instance of a service node */
	public static String getInstanceId(ISystemNode node) {
		return String.valueOf(SystemConsole.getInstanceId(node));
	}

	private static IDevice getDevice(ISystemNode node) {
		ISystemNode parent = node == null ? null : node.getParent();
		return parent == null ? null : parent.getInterface(IDevice.class);
	}

	/**
	 * @return the id of a byte stream that a launch's connection attributes give as well: device
	 *         index, instance and cable, e.g. "10USB-Blaster [1-1]"
	 */
	public static String getByteStreamServiceUniqueId(IByteStreamService service) {
		// The three parts are joined without separators, so the id only works as a whole string to
		// compare. The service must not be null.
		ISystemNode node = service.getNode();
		return getDeviceIndex(node) + getInstanceId(node) + getCableName(node);
	}

	/**
	 * @return a new terminal showing the byte stream of the node, or null when the node has none
	 *         or it is open already
	 */
	public static ByteStreamConsole getByteStreamConsole(ISystemNode node) {
		IByteStreamService service = node.getInterface(IByteStreamService.class);
		// A stream that is already open gets no second terminal.
		if (service == null || service.isOpen())
			return null;
		ByteStreamConsole console = new ByteStreamConsole();
		console.setByteStream(node.getInterface(IByteStreamChannelFactory.class, IInterfaceContext.Route.THIS),
				node.getName());
		return console;
	}

	/** @return the first memory master of the console's devices, or null */
	public IMemoryService getMemoryService(ISystemConsole console) {
		// The tree is refreshed only when it is empty, so a tree that is filled but out of date is
		// searched as it is.
		if (!console.getRoot().hasChildren())
			console.refresh();
		// The search goes device by device and then through each device's children, and the first
		// match wins.
		for (ISystemNode device : console.getRoot().getChildren()) {
			for (ISystemNode node : device.getChildren()) {
				IMemoryService memory = node.getInterface(IMemoryService.class);
				if (memory != null)
					return memory;
			}
		}
		return null;
	}
}

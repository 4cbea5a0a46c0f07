package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.IInterfaceContext;
import com.torrazo.systemconsole.core.ISystemNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the System Console API stand-in: a node of the system tree with the interfaces it
 * offers.
 */
public class SystemNode implements ISystemNode {

	private final String name;
	private final String path;
	private final SystemNode parent;
	private final List<ISystemNode> children = new ArrayList<ISystemNode>();
	private final Map<Class<?>, Object> interfaces = new LinkedHashMap<Class<?>, Object>();

	public SystemNode(SystemNode parent, String name, String path) {
		this.parent = parent;
		this.name = name;
		this.path = path;
		if (parent != null)
			parent.children.add(this);
	}

	/** Offers the implementation as the interface. */
	public void addInterface(Class<?> type, Object implementation) {
		interfaces.put(type, implementation);
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public ISystemNode getParent() {
		return parent;
	}

	public List<ISystemNode> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public Collection<Class<?>> getAvailableInterfaces() {
		return interfaces.keySet();
	}

	public <T> T getInterface(Class<T> type) {
		return type.cast(interfaces.get(type));
	}

	public <T> T getInterface(Class<T> type, IInterfaceContext.Route route) {
		return getInterface(type);
	}

	@Override
	public String toString() {
		return path;
	}
}

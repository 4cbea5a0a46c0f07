package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.IDevice;
import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.ISystemTask;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.core.services.IDebugMarker;
import com.torrazo.systemconsole.core.services.IMemoryService;
import com.torrazo.systemconsole.core.services.IProcessorService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the System Console API stand-in: the console of this JVM. It asks the running
 * <tt>system-console</tt> stand-in (started on demand) for the board's service paths, which look
 * like <tt>/devices/DEVICE@INDEX#CABLE/NAME#INSTANCE</tt>, and builds the system tree from them.
 */
public class SystemConsole implements ISystemConsole {

	private static final Pattern SERVICE_PATH = Pattern.compile("(/devices/([^/@]*)@(\\d+)#([^/]*))/(([^/#]*)#(\\d+))");

	private static SystemConsole instance;

	private final ExecutorService tasks = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "System Console tasks"); //$NON-NLS-1$
			thread.setDaemon(true);
			return thread;
		}
	});
	private SystemNode root = newRoot();
	private BoardConnection connection;

	/** @return the console of this JVM */
	public static synchronized SystemConsole getInstance() {
		if (instance == null)
			instance = new SystemConsole();
		return instance;
	}

	private SystemNode newRoot() {
		SystemNode node = new SystemNode(null, "System Console", "/");
		node.addInterface(ISystemConsole.class, this);
		return node;
	}

	public void addTask(final ISystemTask task) {
		tasks.execute(new Runnable() {
			public void run() {
				task.run();
			}
		});
	}

	public void waitForCurrentTasksToComplete() throws InterruptedException {
		try {
			tasks.submit(new Runnable() {
				public void run() {
				}
			}).get();
		} catch (ExecutionException e) {
			// the empty task does not fail
		}
	}

	public synchronized ISystemNode getRoot() {
		return root;
	}

	/**
	 * Builds the tree again from the services the System Console offers; with no System Console the
	 * root has no children.
	 */
	public synchronized void refresh() {
		SystemNode newRoot = newRoot();
		Map<String, SystemNode> devices = new HashMap<String, SystemNode>();
		for (String type : new String[] { "bytestream", "processor", "master" }) {
			String paths;
			try {
				paths = eval("join [get_service_paths " + type + "] \\n");
			} catch (IOException e) {
				break;
			}
			for (String path : paths.split("\n")) {
				Matcher m = SERVICE_PATH.matcher(path);
				if (!m.matches())
					continue;
				SystemNode device = devices.get(m.group(1));
				if (device == null) {
					device = new SystemNode(newRoot, m.group(2), m.group(1));
					final String cable = m.group(4);
					final int index = Integer.parseInt(m.group(3));
					device.addInterface(IDevice.class, new IDevice() {
						public String getCableName() {
							return cable;
						}

						public int getDeviceIndex() {
							return index;
						}
					});
					devices.put(m.group(1), device);
				}
				SystemNode node = new SystemNode(device, m.group(5), path);
				if (type.equals("bytestream")) {
					BoardByteStream stream = new BoardByteStream(this, node);
					node.addInterface(IByteStreamService.class, stream);
					node.addInterface(IByteStreamChannelFactory.class, stream);
				} else if (type.equals("processor")) {
					node.addInterface(IProcessorService.class, new BoardProcessor(this, node));
					node.addInterface(IDebugMarker.class, new IDebugMarker() {
					});
				} else {
					node.addInterface(IMemoryService.class, new BoardMemory(this, node));
				}
			}
		}
		root = newRoot;
	}

	/** @return the JTAG instance of a service node, from its path */
	public static int getInstanceId(ISystemNode node) {
		Matcher m = SERVICE_PATH.matcher(node.getPath());
		return m.matches() ? Integer.parseInt(m.group(7)) : -1;
	}

	/** Runs a Tcl command on the System Console, connecting (again) when needed. */
	synchronized String eval(String command) throws IOException {
		if (connection == null || !connection.isOpen())
			connection = new BoardConnection();
		try {
			return connection.eval(command);
		} catch (IOException e) {
			if (connection.isOpen())
				throw e;
			// the connection broke (the System Console ended): try once with a new one
			connection = new BoardConnection();
			return connection.eval(command);
		}
	}
}

package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IChannelService;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the System Console API stand-in: a service of the simulated board, claimed by
 * {@link #open()}; the listeners hear of it.
 */
abstract class BoardService implements IChannelService {

	protected final SystemConsole console;
	protected final SystemNode node;
	private final List<IChannelListener> listeners = new CopyOnWriteArrayList<IChannelListener>();
	private boolean open;

	BoardService(SystemConsole console, SystemNode node) {
		this.console = console;
		this.node = node;
	}

	public ISystemNode getNode() {
		return node;
	}

	/** Claims the service on the board. */
	protected void claim() throws IOException {
	}

	/** Releases the service on the board. */
	protected void release() {
	}

	public synchronized void open() throws IOException {
		if (open)
			return;
		claim();
		open = true;
		for (IChannelListener listener : listeners)
			listener.channelOpened(this);
	}

	public synchronized void close() {
		if (!open)
			return;
		release();
		open = false;
		for (IChannelListener listener : listeners)
			listener.channelClosed(this);
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public void addChannelListener(IChannelListener listener) {
		listeners.add(listener);
	}
}

package com.torrazo.systemconsole.core.services;

import com.torrazo.systemconsole.core.ISystemNode;

import java.io.IOException;

/**
 * Stand-in for the System Console API's service that is opened (claimed) before use and closed
 * after it.
 */
public interface IChannelService {

	/** Told when the service opens and closes. */
	interface IChannelListener {
		void channelOpened(IChannelService channel);

		void channelClosed(IChannelService channel);
	}

	/** @return the node that offers this service */
	ISystemNode getNode();

	/** Claims the service; the listeners are told. */
	void open() throws IOException;

	/** Releases the service, if open; the listeners are told. */
	void close();

	boolean isOpen();

	void addChannelListener(IChannelListener listener);
}

package com.torrazo.systemconsole.core.services;

import java.io.IOException;

/**
 * Stand-in for the System Console API's maker of byte-stream channels, offered by a byte-stream
 * node.
 */
public interface IByteStreamChannelFactory {

	/** @return a new, open channel to the node's byte stream */
	IByteStreamChannel openChannel() throws IOException;
}

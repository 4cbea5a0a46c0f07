package com.torrazo.systemconsole.core.services;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the System Console API's open connection to a byte stream.
 */
public interface IByteStreamChannel {

	boolean isOpen();

	void close();

	InputStream getInput();

	OutputStream getOutput();
}

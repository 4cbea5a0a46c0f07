package com.torrazo.systemconsole.core.services;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the System Console API's byte stream (e.g. a JTAG UART): once open, the bytes the
 * device sends are read from {@link #getInput()} and the bytes written to {@link #getOutput()}
 * reach the device.
 */
public interface IByteStreamService extends IChannelService {

	InputStream getInput();

	OutputStream getOutput();
}

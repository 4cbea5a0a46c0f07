package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.services.IByteStreamChannel;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the System Console API stand-in: a byte stream of the simulated board (its JTAG UART).
 * Opening it, or a channel to it, claims it on the System Console over a connection of its own.
 */
class BoardByteStream extends BoardService implements IByteStreamService, IByteStreamChannelFactory {

	private BoardConnection connection;

	BoardByteStream(SystemConsole console, SystemNode node) {
		super(console, node);
	}

	@Override
	protected void claim() throws IOException {
		connection = connect(node.getPath());
	}

	@Override
	protected void release() {
		connection.close();
	}

	public InputStream getInput() {
		return connection == null ? null : connection.getInput();
	}

	public OutputStream getOutput() {
		return connection == null ? null : connection.getOutput();
	}

	public IByteStreamChannel openChannel() throws IOException {
		final BoardConnection channel = connect(node.getPath());
		return new IByteStreamChannel() {
			public boolean isOpen() {
				return channel.isOpen();
			}

			public void close() {
				channel.close();
			}

			public InputStream getInput() {
				return channel.getInput();
			}

			public OutputStream getOutput() {
				return channel.getOutput();
			}
		};
	}

	private static BoardConnection connect(String path) throws IOException {
		BoardConnection connection = new BoardConnection();
		try {
			connection.enterBinary(path);
		} catch (IOException e) {
			connection.close();
			throw e;
		}
		return connection;
	}
}

package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.internal.plugin.jtag.aji.AJIRecord;
import com.torrazo.systemconsole.internal.plugin.jtag.aji.StandaloneAJIRecordFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Part of the System Console API stand-in: one TCP connection to the running <tt>system-console</tt>
 * stand-in on 127.0.0.1, which simulates the board. A command is one Tcl line; the reply is Tcl
 * text whose last line is <tt>return "..."</tt> or <tt>error "..."</tt>. After
 * {@link #enterBinary(String)} the connection carries the bytes of a byte stream both ways.
 */
public class BoardConnection {

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	/**
	 * Connects to the running System Console; when none runs, starts
	 * <tt>$QUARTUS_ROOTDIR/sopc_builder/bin/system-console.tcl</tt> (the
	 * <tt>system-console</tt> stand-in) first, as a JTAG client starts its
	 * server on demand.
	 */
	public BoardConnection() throws IOException {
		int port = port();
		if (port == 0) {
			startServer();
			port = port();
		}
		if (port == 0)
			throw new IOException("No System Console runs on this machine");
		socket = new Socket();
		socket.connect(new InetSocketAddress("127.0.0.1", port), 5000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/** @return the published port of the running System Console, or 0 */
	static int port() {
		List<AJIRecord> records = StandaloneAJIRecordFinder.getPublishedRecords(AJIRecord.Type.SYSTEMCONSOLE);
		return records == null ? 0 : records.get(0).getNumbers()[0];
	}

	private static synchronized void startServer() throws IOException {
		if (port() != 0)
			return;
		String root = System.getenv("QUARTUS_ROOTDIR");
		File program = new File(root + "/sopc_builder/bin/system-console.tcl");
		if (root == null || !program.isFile())
			throw new IOException("No System Console: " + program + " cannot be run");
		ProcessBuilder builder = new ProcessBuilder("tclsh", program.getPath());
		builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		builder.start();
		for (int i = 0; i < 100 && port() == 0; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	/**
	 * Runs one Tcl command on the System Console.
	 *
	 * @return the command's result
	 * @throws IOException with the command's error message, or when the connection fails (then
	 *             the connection is closed)
	 */
	public synchronized String eval(String command) throws IOException {
		while (true) {
			String line;
			try {
				if (command != null)
					out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
				command = null;
				line = readLine();
			} catch (IOException e) {
				close();
				throw e;
			}
			if (line.startsWith("return \"") && line.endsWith("\""))
				return unquote(line.substring(7));
			if (line.startsWith("error \"") && line.endsWith("\""))
				throw new IOException(unquote(line.substring(6)));
		}
	}

	/**
	 * Claims the byte stream at the path and switches this connection to its bytes.
	 */
	public void enterBinary(String path) throws IOException {
		eval("set bc [ claim_service bytestream {" + path + "} \"\" ]");
		if (!"OK".equals(eval("enable_binary_protocol $bc")))
			throw new IOException("The byte stream " + path + " did not switch to binary");
	}

	/** @return the bytes from the board (after {@link #enterBinary(String)}) */
	public InputStream getInput() {
		return in;
	}

	/** @return the bytes to the board (after {@link #enterBinary(String)}) */
	public OutputStream getOutput() {
		return out;
	}

	public boolean isOpen() {
		return !socket.isClosed();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Reads one line byte by byte, so that no byte after it is taken from the socket. */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				throw new IOException("The System Console closed the connection");
			if (c != '\r')
				line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	/** @return the value of a Tcl string in double quotes, its backslash escapes undone */
	static String unquote(String quoted) {
		StringBuilder value = new StringBuilder();
		for (int i = 1; i < quoted.length() - 1; i++) {
			char c = quoted.charAt(i);
			if (c == '\\' && i + 1 < quoted.length() - 1) {
				c = quoted.charAt(++i);
				if (c == 'n')
					c = '\n';
				else if (c == 'r')
					c = '\r';
				else if (c == 't')
					c = '\t';
				else if (c == 'u' && i + 4 < quoted.length() - 1) {
					c = (char) Integer.parseInt(quoted.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			value.append(c);
		}
		return value.toString();
	}
}

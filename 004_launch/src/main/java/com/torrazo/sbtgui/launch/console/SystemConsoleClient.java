/*
 * Talks to a System Console server over a local TCP socket, finding its port in the first
 * published AJI record. connect() opens the socket channel and starts a receiver thread. Each
 * sendCommand or receiveRaw call queues a pending future, and the receiver completes the oldest
 * one when a full text reply or a raw chunk arrives, so replies must come back in the order they
 * were requested. The shared mode field decides how incoming bytes are parsed, and each completed
 * text reply sets the mode for what follows. A receiver failure is stored so that timed futures
 * can fail with it.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.launch.NotificationThread;
import com.torrazo.sbtgui.launch.SystemConsoleQueryException;
import com.torrazo.sbtgui.launch.ThreadListener;
import com.torrazo.systemconsole.internal.core.SimpleFuture;
import com.torrazo.systemconsole.internal.plugin.jtag.aji.AJIRecord;
import com.torrazo.systemconsole.internal.plugin.jtag.aji.StandaloneAJIRecordFinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class SystemConsoleClient {

	private final int timeoutMillis;
	/**
	 * Futures waiting for replies, in request order; the receiver thread takes from the head.
	 */
	private final LinkedBlockingQueue<Response> responses = new LinkedBlockingQueue<Response>();
	/**
	 * Holds the first exception from the receiver thread; compareAndSet keeps only the first, and
	 * a timed future clears it when it reports it.
	 */
	private final AtomicReference<Exception> fail = new AtomicReference<Exception>();
	private final boolean debug = false;
	private SocketChannel socketChannel;
	private NotificationThread receiverThread;

	enum Mode {
		TEXT,
		BINARY,
		RAW
	};
	/**
	 * Written by the receiver thread when a text reply completes and read by getMode from other
	 * threads.
	 */
	private Mode mode = Mode.TEXT;

	public SystemConsoleClient() {
		this.timeoutMillis = 60000;
		receiverThread = newRecevierThread();
		receiverThread.setName("SystemConsoleClient Receiver Thread");
	}

	public SystemConsoleClient(int timeout) {
		// The argument is in seconds, so 30 becomes 30000 ms; the no-argument constructor uses
		// 60000 ms.
		this.timeoutMillis = timeout * 1000;
		receiverThread = newRecevierThread();
		receiverThread.setName("SystemConsoleClient Receiver Thread");
	}

	private NotificationThread newRecevierThread() {
		return new NotificationThread() {
			@Override
			public void doRun() {
				try {
					doReceiveThread();
				} catch (Exception e) {
					// Not rethrown; it is exposed through getException and through pending
					// TimedSimpleFutures on their next push.
					fail.compareAndSet(null, e);
				}
			}
		};
	}

	public void addListener(ThreadListener listener) {
		receiverThread.addListener(listener);
	}

	public void removeListener(ThreadListener listener) {
		receiverThread.removeListener(listener);
	}

	public Future<String> sendCommand(String cmd, Mode nextMode) throws IOException {

		if (!isConnected()) {
			throw new IOException("Not yet connected to server");
		}

		logInfo("Sending: "  + cmd);

		// The command is encoded with the platform default charset; flip sets the limit to the
		// byte count so write sends exactly those bytes.
		ByteBuffer buffer = ByteBuffer.allocate(cmd.getBytes().length);
		buffer.put(cmd.getBytes());
		buffer.flip();
		socketChannel.write(buffer);

		// nextMode takes effect once this command's text reply has been received.
		SimpleFuture<String> response = new TimedSimpleFuture<String>(String.class, timeoutMillis);
		responses.add(new Response(response, nextMode));
		return response;
	}

	public Future<String> sendCommand(String cmd) throws IOException {
		return sendCommand(cmd, Mode.TEXT);
	}

	/**
	 * No connection check and no queued future; call receiveRaw to get whatever the server sends
	 * back.
	 */
	public void sendRaw(ByteBuffer data) throws IOException {
		socketChannel.write(data);
	}

	/**
	 * A plain SimpleFuture, not a TimedSimpleFuture, so the timeout and receiver-failure checks in
	 * push do not apply to it.
	 */
	public Future<ByteBuffer> receiveRaw() {
		SimpleFuture<ByteBuffer> response = new SimpleFuture<ByteBuffer>();
		responses.add(new Response(response, Mode.RAW));
		return response;
	}

	public int getServerPort() {
		// Returns 0 when no record list is published; otherwise the first number of the first
		// record is taken as the port.
		List<AJIRecord> records = StandaloneAJIRecordFinder.getPublishedRecords(AJIRecord.Type.SYSTEMCONSOLE);
		if (records == null) {
			return 0;
		}
		AJIRecord record = records.get(0);
		return record.getNumbers()[0];
	}

	/**
	 * Does nothing when already connected; a missing port or a failed open is reported as
	 * SystemConsoleQueryException.
	 */
	public void connect() throws SystemConsoleQueryException {

		if (isConnected()) {
			return;
		}

		int port = getServerPort();
		if (port == 0) {
			throw new SystemConsoleQueryException("Unable to connect to JTAG Server");
		}

		logInfo("Connecting to port " + port);

		try {
			socketChannel = SocketChannel.open(new InetSocketAddress("localhost", port));
			socketChannel.finishConnect();
		} catch(IOException e) {
			throw new SystemConsoleQueryException("Unable to connect to System Console", e);
		}
		receiverThread.start();
	}

	public void close() throws IOException {
		if (socketChannel != null) {
			socketChannel.close();
		}
		// Closing the channel ends the receiver loop's isConnected condition, and the interrupt
		// wakes the thread if it is blocked in select.
		receiverThread.interrupt();
	}

	public boolean isConnected() {
		return socketChannel != null && socketChannel.isConnected();
	}

	public Exception getException() {
		return fail.get();
	}

	public Mode getMode() {
		return mode;
	}

	private void doReceiveThread() throws IOException, Exception {
		ByteBuffer buff = ByteBuffer.allocate(16384);
		StringBuilder fullResponse = new StringBuilder();
		StringBuilder partialResponse = new StringBuilder();
		boolean responseComplete;
		Selector selector = Selector.open();

		// A channel must be non-blocking to register with a selector.
		socketChannel.configureBlocking(false);
		socketChannel.register(selector, SelectionKey.OP_READ);
		while (socketChannel.isConnected()) {
			selector.select();
			Set<SelectionKey> selectedKeys = selector.selectedKeys();
			while (!selectedKeys.isEmpty()) {
				SelectionKey key = selectedKeys.iterator().next();
				// The key must be removed by hand, or it stays in the selected set and is handled
				// again after the next select.
				selectedKeys.remove(key);
				SelectableChannel channel = key.channel();
				if (channel == socketChannel) {
					 buff.clear();
					 socketChannel.read(buff);
					 buff.flip();
					 // Only this flag is reset per read; fullResponse and partialResponse persist,
					 // so a line or reply split across reads is joined.
					 responseComplete = false;
					 while (buff.hasRemaining()) {
						 if (mode == Mode.TEXT) {
							 // Each byte becomes one char, so multi-byte characters are not
							 // rebuilt.
							 char c = (char) buff.get();
							 if (c == '\r') {
								 // discard carriage return
								 continue;
							 }
							 partialResponse.append(c);
							 if (c == '\n') {
								 String partialResp = partialResponse.toString();
								 partialResponse.setLength(0);

								 logInfo("Partial response: " + partialResp);

								 if (partialResp.equals("tcl>\n")) {
									 // Discard prompt
								 }
								 else if (!responseComplete){
									 // build up full response
									 fullResponse.append(partialResp);
									 // A line such as return "ok" or error "bad", ending in a
									 // quote and newline, ends the reply; a return line without a
									 // closing quote keeps the reply open for further lines.
									 if (
										 (partialResp.startsWith("return \"") && partialResp.endsWith("\"\n")) ||
										 (partialResp.startsWith("error \"") && partialResp.endsWith("\"\n"))
									 ) {
										 responseComplete = true;
									 }
									 if (partialResp.startsWith("# Multi-line command")) {
										 responseComplete = true; // TODO: need to work on multi-line commands
									 }
									 if (responseComplete) {
										 logInfo("Complete response received");
										 // take blocks the receiver if no future has been queued
										 // yet.
										 Response response = responses.take();
										 SimpleFuture<String> textResponse = response.getResp(String.class);
										 textResponse.set(fullResponse.toString());
										 fullResponse.setLength(0);
										 // The rest of this buffer is parsed in the new mode, so a
										 // command sent with RAW hands the bytes after its reply
										 // to the next receiveRaw future.
										 mode = response.nextMode;
										 responseComplete = false;
									 }
								}
							 }
						} else if (mode == Mode.BINARY) {
							// TODO: Need to check if complete response received
						} else if (mode == Mode.RAW) {
							// All bytes left in this read go to a single future, and the mode
							// stays RAW, so each later read consumes another queued raw future.
							Response response = responses.take();
							SimpleFuture<ByteBuffer> rawResponse = response.getResp(ByteBuffer.class);
							ByteBuffer data = ByteBuffer.allocate(buff.remaining());
							data.put(buff);
							data.flip();
							rawResponse.set(data);
						}
					}
					if (mode == Mode.TEXT && !responseComplete) {
						logInfo("Response is incomplete: " + fullResponse.toString());
					}
				}
			}
		}
	}

	/**
	 * debug is a constant false, so this does nothing; when enabled it prints the message with a
	 * stack trace.
	 */
	private void logInfo(String message) {
		/* for debugging */
		if (debug) {
			Exception e = new Exception(message);
			e.printStackTrace();
		}

	}

	static class Response {
		final SimpleFuture<?> resp;
		final Mode nextMode;

		Response(SimpleFuture<?> resp, Mode nextMode) {
			this.resp = resp;
			this.nextMode = nextMode;
		}

		/**
		 * The caller must ask for the type the future was created with: String for sendCommand,
		 * ByteBuffer for receiveRaw.
		 */
		@SuppressWarnings("unchecked")
		<T> SimpleFuture<T> getResp(Class<T> clazz) {
			return (SimpleFuture<T>) resp;
		}
	};

	public class TimedSimpleFuture<T> extends SimpleFuture<T> {

		final private long failAfterMillis;

		public TimedSimpleFuture(Class<T> clazz, int timeout) {
			// The deadline is fixed at creation; with 60000 ms the future fails on the first push
			// more than 60 s later.
			this.failAfterMillis = System.currentTimeMillis() + timeout;
		}

		@Override
		protected long getPushInterval() {
			// push is polled every 100 ms.
			return TimeUnit.MILLISECONDS.toNanos(100);
		}

		@Override
		protected void push() {
			if (fail.get() != null) {
				// getAndSet(null) hands the receiver failure to whichever future polls first; the
				// others only fail on their own timeout.
				setException(new Exception(fail.getAndSet(null)));
			}

			if (System.currentTimeMillis() - failAfterMillis >  0) {
				setException(new TimeoutException("timeout"));
			}
		}
	}
}

/*
 * Connects an Eclipse console to a remote System Console client and to a local Jacl interpreter.
 * The input thread reads typed lines and sends them through the client as commands, then queues
 * each reply's future for the output thread. The output thread appends the reply text to a shared
 * buffer and posts an event to the interpreter thread, which evaluates the buffer and echoes the
 * result. When a line starting "enable_binary_protocol " gets a reply containing return "OK", mode
 * becomes RAW: lines go out as UTF-8 bytes, and a receiver thread hands incoming buffers to the
 * output thread, which writes them directly.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.launch.NotificationThread;
import com.torrazo.sbtgui.launch.SystemConsoleQueryException;
import com.torrazo.sbtgui.launch.ThreadListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;

import tcl.lang.Interp;
import tcl.lang.Notifier;
import tcl.lang.ReflectObject;
import tcl.lang.TCL;
import tcl.lang.TclEvent;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class SystemConsoleRemoteConsole extends IOConsole implements IDisconnectableConsole {

	private Interp interp;
	/**
	 * Filled by the output thread and read by eval on the interpreter thread.
	 */
	private final StringBuffer expr = new StringBuffer();
	private final NotificationThread inputThread;
	private final NotificationThread outputThread;
	private final NotificationThread receiverThread;
	final private InterpThread interpThread;
	final private IOConsoleInputStream consoleInputStream;
	final private IOConsoleOutputStream consoleOutputStream;
	/**
	 * Reply futures in sending order, so replies print in the order the commands were typed.
	 */
	final private LinkedBlockingQueue<Future<String>> textResponseQueue = new LinkedBlockingQueue<Future<String>>();
	final private LinkedBlockingQueue<Future<ByteBuffer>> rawResponseQueue = new LinkedBlockingQueue<Future<ByteBuffer>>();
	/**
	 * Set by start before connecting so that a second start returns early; cleared by disconnect.
	 */
	private boolean running = false;
	private SystemConsoleClient client;
	/**
	 * Switched to RAW only by the input thread and never switched back.
	 */
	private SystemConsoleClient.Mode mode = SystemConsoleClient.Mode.TEXT;
	private final boolean debug = false;

	public SystemConsoleRemoteConsole(String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);
		client = new SystemConsoleClient();

		consoleInputStream = getInputStream();
		this.consoleOutputStream = newOutputStream();
		// A width of zero or less means the console has no fixed width.
		this.setConsoleWidth(0);

		// All four threads share one listener, so whichever thread finishes first disconnects the
		// console.
		ThreadListener listener = newThreadCompletedListener();
		inputThread = newInputThread();
		inputThread.setName("SystemConsoleRemoteConsole Input Thread");
		inputThread.addListener(listener);

		outputThread = newOutputThread();
		outputThread.setName("SystemConsoleRemoteConsole Output Thread");
		outputThread.addListener(listener);

		receiverThread = newReceiverThread();
		receiverThread.setName("SystemConsoleRemoteConsole Receiver Thread");
		receiverThread.addListener(listener);

		interpThread = new InterpThread();
		interpThread.setName("SystemConsoleRemoteConsole Interp Thread");
		interpThread.addListener(listener);
	}

	@Override
	public void disconnect() {

		inputThread.interrupt();
		outputThread.interrupt();
		interpThread.interrupt();
		try {
			consoleOutputStream.write("\nDisconnected from System Console\n");
			consoleOutputStream.close();
			consoleInputStream.close();
		} catch (IOException e) {

		} finally {
			// The previous running state is passed as the old value of the "disconnected"
			// property.
			this.firePropertyChange(this, "disconnected", running, false);
			running = false;
		}
	}

	private ThreadListener newThreadCompletedListener() {
		return new ThreadListener() {
			@Override
			public void threadComplete(Thread thread) {
				logInfo(thread.getName() + " completed");
				disconnect();
			}
		};
	}

	private NotificationThread newInputThread() {
		return new NotificationThread() {
			@Override
			public void doRun() {
				doInput();
			}
		};
	}

	private NotificationThread newOutputThread() {
		return new NotificationThread() {
			@Override
			public void doRun() {
				try {
					doOutput();
				} catch (IOException e) {
					logError(e.getMessage());
				} catch (InterruptedException e) {
					logError(e.getMessage());
				} catch (ExecutionException e) {
					logError(e.getMessage());
				} catch (Exception e) {
					logError(e.getMessage());
				}
			}
		};
	}

	private NotificationThread newReceiverThread() {
		return new NotificationThread() {
			@Override
			public void doRun() {
				try {
					doReceive();
				} catch (InterruptedException e) {
					logError(e.getMessage());
				} catch (ExecutionException e) {
					logError(e.getMessage());
				}
			}
		};
	}

	/**
	 * Tcl scripts reach this method through the redefined puts; text is encoded with the platform
	 * default charset.
	 */
	public void putsStdout(String text) {

		try {
			consoleOutputStream.write(text.getBytes());
		} catch (IOException e) {
			logError(e.getMessage());
		}
	}

	public boolean isRunning() {
		return running;
	}

	void start() throws SystemConsoleQueryException {

		if (running) {
			return;
		}
		running = true;

		client.connect();
		interpThread.start();
		// interp must be assigned before the output thread starts, because doOutput posts events
		// to it.
		interp = interpThread.getInterp();
		try {
			interp.setVar("systemConsoleRemoteConsole",
					ReflectObject.newInstance(interp, this.getClass(), this),
					0);
			// Replaces Tcl's puts so script output goes to this console. The channel argument is
			// ignored and a newline is added, so puts stdout hi writes "hi\n".
			interp.eval("proc puts {channel string} {global systemConsoleRemoteConsole; $systemConsoleRemoteConsole putsStdout $string\\n}");
		} catch (TclException e) {
			logError(e.getMessage());
		}
		inputThread.start();
		outputThread.start();
	}

	/**
	 * Runs on the interpreter thread through ConsoleEvent. A complete command is evaluated and its
	 * result is written unescaped with a newline; an empty result writes only a newline.
	 */
	void eval() {
		if (expr.length() == 0) {
			return;
		}
		try {
			if (Interp.commandComplete(expr.toString())) {
				try {
					logInfo("Evaluate: " + expr.toString());
					interp.eval(expr.toString());
					TclObject evalResult = interp.getResult();
					// preserve and release keep the result object alive while it is converted and
					// written.
					evalResult.preserve();
					String s = evalResult.toString();
					logInfo("Result: " + s);
					if (s.length() > 0) {
						consoleOutputStream.write(unescape(s) + "\n");
					} else {
						consoleOutputStream.write("\n");
					}
					evalResult.release();
				} catch (TclException e) {
					// ERROR prints the interpreter's error text, BREAK and CONTINUE print fixed
					// messages, and RETURN is only logged.
					int code = e.getCompletionCode();

					switch (code) {
						case TCL.ERROR:
							consoleOutputStream.write(unescape(interp.getResult().toString()) + "\n");
							break;
						case TCL.RETURN:
							logError("TCL.RETURN");
							break;
						case TCL.BREAK:
							consoleOutputStream.write("Error: Invoked \"break\" outside of a loop\n");
							break;
						case TCL.CONTINUE:
							consoleOutputStream.write("Error: Invoked \"continue\" outside of a loop\n");
							break;
						default:
							consoleOutputStream.write("Error: Command returned bad code: " + code + "\n");
							break;
					}
				}
			} else {
				logInfo("...");
			}
		} catch (IOException e) {
			logError(e.getMessage());
		} catch (Exception e) {
			logError(e.getMessage());
		} finally {
			// The buffer is cleared even when the command was incomplete, so the next reply starts
			// fresh.
			expr.setLength(0);
		}
	}

	void doInput() {
		BufferedReader in = new BufferedReader(new InputStreamReader(consoleInputStream));

		try {
			consoleOutputStream.write("Connected to System Console\n");
			consoleOutputStream.write("% ");
			boolean exit = false;
			boolean enableBinaryProtocol = false;
			while (!exit) {
				String input = in.readLine();
				if (input != null) {
					if (mode == SystemConsoleClient.Mode.TEXT) {
						// Blank lines are not sent and no new prompt is printed.
						if (input.isEmpty()) {
							continue;
						}
						// The flag is never reset, so every later text command is also sent with
						// RAW mode.
						if (input.matches("enable_binary_protocol .*")) {
							enableBinaryProtocol = true;
						}
						input += "\n";
						Future<String> futureString = client.sendCommand(input, enableBinaryProtocol ? SystemConsoleClient.Mode.RAW : SystemConsoleClient.Mode.TEXT);
						logInfo("Sent: " + input);
						if (input.equals("exit\n")) {
							exit = true;
						}
						else {
							if (enableBinaryProtocol) {
								// Blocks for the reply so the mode changes before the next line is
								// read.
								String string = futureString.get();
								if (string.contains("return \"OK\"")) {
									mode = SystemConsoleClient.Mode.RAW;
								}
							}
							// The reply to "exit" is not queued, so it is never printed.
							textResponseQueue.put(futureString);
						}
					} else {
						// In raw mode the newline stripped by readLine is restored, and no reply
						// future is kept.
						ByteBuffer data = ByteBuffer.wrap((input + "\n").getBytes("UTF-8"));
						client.sendRaw(data);
					}
				} else {
					// the console's input is closed (console removed): stop instead of spinning
					exit = true;
				}
			}
			// Runs after "exit" or when input ends; replies still pending are dropped.
			client.close();
			textResponseQueue.clear();
		} catch (IOException e) {
			logError(e.getMessage());
		} catch (InterruptedException e) {
			logError(e.getMessage());
		} catch (ExecutionException e) {
			logError(e.getMessage());
		}
	}

	void doOutput() throws IOException, InterruptedException, ExecutionException {
		while (true) {
			Future<String> futureResponse = textResponseQueue.take();
			String response = futureResponse.get();
			logInfo("Received: " + response);
			expr.append(response);
			// False only when the reply is empty and nothing is buffered, so no event is posted.
			if (expr.length() > 0) {
				ConsoleEvent evt = new ConsoleEvent(this);
				interp.getNotifier().queueEvent(evt, TCL.QUEUE_TAIL);
				// Waits until the interpreter thread has handled the event, so the prompt appears
				// after the result.
				evt.sync();
			}
			// Once in raw mode this loop never returns to text handling and no further prompts are
			// written; each buffer's whole backing array is written.
			if (mode != SystemConsoleClient.Mode.TEXT) {
				logInfo("Changing to raw mode");
				receiverThread.start();
				while (true) {
					Future<ByteBuffer> futureData = rawResponseQueue.take();
					ByteBuffer data = futureData.get();
					consoleOutputStream.write(data.array());
				}
			}
			consoleOutputStream.write("% ");
		}
	}

	/**
	 * Each receive is awaited before it is queued, so the output thread's get returns at once; the
	 * loop ends only on an exception.
	 */
	void doReceive() throws InterruptedException, ExecutionException {
		while (true) {
			Future<ByteBuffer> futureData = client.receiveRaw();
			futureData.get();
			rawResponseQueue.add(futureData);
		}
	}

	/**
	 * While debug is false, the logging methods do nothing.
	 */
	private void logInfo(String message) {
		/* for debugging */
		if (debug) {
			Exception e = new Exception(message);
			e.printStackTrace();
		}

	}

	private void logError(String message) {
		/* for debugging */
		if (debug) {
			Exception e = new Exception(message);
			e.printStackTrace();
		}
	}

	/**
	 * Owns the interpreter, which is created when the thread object is built so getInterp works
	 * before start. It handles Tcl events forever, which keeps every eval on this one thread.
	 */
	class InterpThread extends NotificationThread {

		private Interp interp = new Interp();

		public Interp getInterp() {
			return interp;
		}

		public InterpThread() {
		}

		@Override
		public void doRun() {
			Notifier notifier = interp.getNotifier();

			while (true) {
				notifier.doOneEvent(TCL.ALL_EVENTS);
			}
		}
	}

	class ConsoleEvent extends TclEvent {
		private SystemConsoleRemoteConsole console;

		ConsoleEvent(SystemConsoleRemoteConsole console) {
			this.console = console;
		}

		@Override
		public int processEvent(int flags) {
			console.eval();
			return 1;
		}
	};

	/**
	 * Un-escapes "\n" and "\\uXXXX" sequences; any other escaped character is
	 * kept without its backslash.
	 */
	public static String unescape(final String input) {
		// Walks the input once; characters without a backslash are copied as they are.
		StringBuilder sb = new StringBuilder(input.length());
		StringBuilder unicode = new StringBuilder(4);
		int i = 0;
		while (i < input.length()) {
			char c = input.charAt(i++);
			if (c == '\\') {
				// slash
				c = input.charAt(i++);
				if (c == 'n') {
					// Line feed
					sb.append('\n');
				} else if (c == 'u') {
					// Unicode
					int j = 0;
					while (j < 4) {
						try {
							unicode.append(input.charAt(i));
							i++;
							j++;
						} catch (IndexOutOfBoundsException e) {
							break;
						}
					}
					if (unicode.length() == 4) {
						try {
							int cc = Integer.parseInt(unicode.toString(), 16);
							sb.append((char) cc);
						} catch (NumberFormatException e) {
						} finally {
							unicode.setLength(0);
						}
					}
				} else {
					// For example "\t" becomes 't' and "\\" becomes '\'.
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

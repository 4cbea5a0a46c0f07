/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.mi.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDILocation;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.core.cdi.model.ICDITargetConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A GDB process driven through its machine interface (--interpreter=mi2): the session, its one
 * target, the target's options and capabilities. GDB's console, target and log output is handed
 * on through {@link #getProcess()}, whose input is GDB's CLI.
 */
public class MISession implements ICDISession, ICDITarget, ICDIRuntimeOptions, ICDITargetConfiguration {

	static final String PLUGIN_ID = "org.eclipse.cdt.debug.mi.core"; //$NON-NLS-1$
	private static final long TIMEOUT = 30000;
	private static final Pattern FIELD = Pattern.compile("([\\w-]+)=(\"(?:[^\"\\\\]|\\\\.)*\")"); //$NON-NLS-1$

	private final Process gdb;
	private final PrintWriter toGdb;
	private final PipedOutputStream console = new PipedOutputStream();
	private final PipedInputStream consoleIn;
	private final Map<Integer, String> results = new HashMap<Integer, String>();
	private int token;
	private volatile boolean suspended = true;
	private volatile boolean terminated;
	private volatile Consumer<Map<String, String>> stateListener;

	/**
	 * Starts GDB on the program.
	 */
	MISession(String gdbCommand, File executable) throws CoreException {
		try {
			consoleIn = new PipedInputStream(console, 65536);
			gdb = new ProcessBuilder(gdbCommand, "--interpreter=mi2", "-nx", "-q", executable.getPath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.redirectErrorStream(true).start();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot start " + gdbCommand, e)); //$NON-NLS-1$
		}
		toGdb = new PrintWriter(gdb.getOutputStream(), true);
		Thread reader = new Thread("GDB reader") { //$NON-NLS-1$
			@Override
			public void run() {
				read();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(gdb.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				int i = 0;
				while (i < line.length() && Character.isDigit(line.charAt(i))) {
					i++;
				}
				String record = line.substring(i);
				if (record.startsWith("^") && i > 0) { //$NON-NLS-1$
					synchronized (results) {
						results.put(Integer.valueOf(line.substring(0, i)), record);
						results.notifyAll();
					}
				} else if (record.startsWith("*stopped")) { //$NON-NLS-1$
					suspended = true;
					changed(fields(record));
				} else if (record.startsWith("*running")) { //$NON-NLS-1$
					suspended = false;
					changed(null);
				} else if (record.startsWith("~\"") || record.startsWith("@\"") || record.startsWith("&\"")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					write(unquote(record.substring(1)));
				} else if (!record.startsWith("(gdb)") && !record.startsWith("=")) { //$NON-NLS-1$ //$NON-NLS-2$
					write(line + "\n"); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			// GDB ended
		} finally {
			terminated = true;
			try {
				console.close();
			} catch (IOException e) {
				// already closed
			}
			synchronized (results) {
				results.notifyAll();
			}
		}
	}

	/**
	 * Tells the state listener, in GDB's order, that the program runs (null) or stopped.
	 */
	private void changed(Map<String, String> stop) {
		Consumer<Map<String, String>> listener = stateListener;
		if (listener != null) {
			listener.accept(stop);
		}
	}

	/**
	 * @return the string fields (name="value") of an MI record, those of its tuples included
	 */
	private static Map<String, String> fields(String record) {
		Map<String, String> fields = new HashMap<String, String>();
		for (Matcher m = FIELD.matcher(record); m.find();) {
			fields.put(m.group(1), unquote(m.group(2)));
		}
		return fields;
	}

	private void write(String text) {
		try {
			console.write(text.getBytes(StandardCharsets.UTF_8));
			console.flush();
		} catch (IOException e) {
			// nobody reads the console any more
		}
	}

	private static String unquote(String c) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < c.length() - 1; i++) {
			char ch = c.charAt(i);
			if (ch == '\\' && i + 1 < c.length() - 1) {
				char n = c.charAt(++i);
				b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
			} else {
				b.append(ch);
			}
		}
		return b.toString();
	}

	/**
	 * Sends an MI command and waits for its result.
	 *
	 * @return null when GDB answered ^done/^running/^connected, else the error text
	 */
	String command(String mi) {
		int t;
		synchronized (results) {
			t = ++token;
		}
		toGdb.println(t + mi);
		long end = System.currentTimeMillis() + TIMEOUT;
		synchronized (results) {
			while (!results.containsKey(t) && !terminated && System.currentTimeMillis() < end) {
				try {
					results.wait(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return "interrupted"; //$NON-NLS-1$
				}
			}
			String r = results.remove(t);
			if (r == null) {
				return terminated ? "GDB ended" : "no answer from GDB"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return r.startsWith("^error") ? r.replaceFirst("^\\^error,msg=", "") : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void check(String mi) throws CDIException {
		String error = command(mi);
		if (error != null) {
			throw new CDIException(error);
		}
	}

	/**
	 * Kills GDB.
	 */
	void destroy() {
		gdb.destroy();
	}

	@Override
	public ICDITarget[] getTargets() {
		return new ICDITarget[] { this };
	}

	@Override
	public ICDIRuntimeOptions getRuntimeOptions() {
		return this;
	}

	@Override
	public ICDITargetConfiguration getConfiguration() {
		return this;
	}

	@Override
	public void setArguments(String[] args) throws CDIException {
		check("-exec-arguments " + String.join(" ", args)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setEnvironment(Properties props) throws CDIException {
		for (String name : props.stringPropertyNames()) {
			check("-gdb-set environment " + name + "=" + props.getProperty(name)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public boolean supportsBreakpoints() {
		return true;
	}

	@Override
	public boolean supportsResume() {
		return true;
	}

	@Override
	public ICDILocation createFunctionLocation(String file, final String function) {
		return new ICDILocation() {
			@Override
			public String getLocation() {
				return file == null ? function : file + ":" + function; //$NON-NLS-1$
			}
		};
	}

	@Override
	public void setTemporaryBreakpoint(ICDILocation location) throws CDIException {
		check("-break-insert -t " + location.getLocation()); //$NON-NLS-1$
	}

	@Override
	public void resume() throws CDIException {
		check("-exec-continue"); //$NON-NLS-1$
	}

	@Override
	public void suspend() throws CDIException {
		check("-exec-interrupt"); //$NON-NLS-1$
	}

	/**
	 * Serves as both the session's and the target's terminate: it asks GDB to exit and destroys it
	 * after five seconds, so the program ends with GDB, whereas CDT's target terminate ends only
	 * the debugged program.
	 */
	@Override
	public void terminate() {
		if (!terminated) {
			toGdb.println("-gdb-exit"); //$NON-NLS-1$
			try {
				if (!gdb.waitFor(5, TimeUnit.SECONDS)) {
					gdb.destroy();
				}
			} catch (InterruptedException e) {
				gdb.destroy();
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * CDT reports state changes as ICDIEventListener events through the session's event manager;
	 * this stub keeps one listener, called on the GDB reader thread with the string fields of each
	 * stop record and with null on each run.
	 */
	@Override
	public void setStateListener(Consumer<Map<String, String>> listener) {
		stateListener = listener;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public boolean isSuspended() {
		return suspended && !terminated;
	}

	/**
	 * In CDT the target's process is the debugged program; this one stands for GDB itself, so its
	 * error stream is always empty and destroying it exits GDB.
	 */
	@Override
	public Process getProcess() {
		return new Process() {
			@Override
			public OutputStream getOutputStream() {
				return new OutputStream() {
					private final StringBuilder line = new StringBuilder();

					@Override
					public void write(int b) {
						if (b == '\n') {
							toGdb.println("-interpreter-exec console \"" + line.toString().replace("\"", "\\\"") + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							line.setLength(0);
						} else {
							line.append((char) b);
						}
					}
				};
			}

			@Override
			public InputStream getInputStream() {
				return consoleIn;
			}

			@Override
			public InputStream getErrorStream() {
				return InputStream.nullInputStream();
			}

			@Override
			public int waitFor() throws InterruptedException {
				return gdb.waitFor();
			}

			@Override
			public int exitValue() {
				return gdb.exitValue();
			}

			@Override
			public void destroy() {
				MISession.this.terminate();
			}
		};
	}
}

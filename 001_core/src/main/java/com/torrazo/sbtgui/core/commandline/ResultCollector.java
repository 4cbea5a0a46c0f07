package com.torrazo.sbtgui.core.commandline;

import com.torrazo.utilities.AlteraNativeLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Collects standard out/err, return code of a running process.
 *
 * Use {@link #setProcess(Process)} to start collecting the results.
 */
public class ResultCollector implements IResultCollector, AlteraNativeLauncher.IProcessReader {
	/**
	 * A null stream means output is only buffered, not echoed to the console.
	 */
	public ResultCollector(MessageConsoleStream mcs) {
		super();

		this.mcs = mcs;
		this.stdout = new StringBuffer();
		this.stderr = new StringBuffer();
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getStderr() {
		return stderr.toString();
	}

	public String getStdout() {
		return stdout.toString();
	}

	/**
	 * Default to 0.
	 *
	 * @param returnCode
	 */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 *  Start collecting std {error, out} from a running process.
	 *
	 * @param process p must be a non-finished process. Check this yourself.
	 */
	public void setProcess(Process process) {
		// One thread per stream, so stdout and stderr drain at the same time and neither pipe can
		// fill up and block the process.
		stdoutCopier =
			new StreamCopier( process.getInputStream(), mcs, stdout);
		stderrCopier =
			new StreamCopier( process.getErrorStream(),
				mcs,
							stderr);
		stdoutCopier.start();
		stderrCopier.start();
	}

	/**
	 * Block until the process's stdout/stderr have been fully copied.
	 */
	public void waitForResults() {
		// Each join's interruption is ignored separately, so an interrupted wait can return before
		// all output has been collected.
		try {
			if (stdoutCopier != null)
				stdoutCopier.join();
		} catch (InterruptedException e) {
			// Nothing to see here.
		}

		try {
			if (stderrCopier != null)
				stderrCopier.join();
		} catch (InterruptedException e) {
			// Nothing to see here.
		}
	}

	/**
	 * Helper class for distributing the stream output from process to a
	 * specified buffer and possibly a message stream.
	 **/
	protected class StreamCopier extends Thread {
		protected InputStream in;
		protected MessageConsoleStream out;
		protected StringBuffer buffer;
		protected final String NL = System.getProperty("line.separator");

		/**
		 * The buffer is shared with the collector's getters, so readers can see partial output
		 * while the copy is still running.
		 */
		public StreamCopier(InputStream in, MessageConsoleStream out,
							StringBuffer buffer) {
			this.in = in;
			this.out = out;
			this.buffer = buffer;
		}

		@Override
		public void run() {
			try {
		         BufferedReader reader =
		                 new BufferedReader(new InputStreamReader(in));
		         String line;
		         line = reader.readLine();

		         while (line != null) {
		        	 if (out != null)
		        		 out.println(line);

		             // Lines are stored with the platform separator, whatever line ending the
		             // process used.
		             buffer.append(line + NL);
		             line = reader.readLine();
		         }
		     }

		     // Stream ended
		     catch (IOException e) {
		     }
		}
	}

	private int returnCode = 0;
	private final StringBuffer stdout;
	private final StringBuffer stderr;
	private StreamCopier stdoutCopier;
	private StreamCopier stderrCopier;
	private MessageConsoleStream mcs;

}

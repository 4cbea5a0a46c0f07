/*
 * Models a process with no external program behind it. Writes are discarded and reads block until
 * destroy() sets each stream's die flag. After that, reads and writes throw IOException. waitFor
 * polls every 100 ms until destroy, and exitValue reports 0 only once terminated.
 */
package com.torrazo.sbtgui.launch.hardware;

import com.torrazo.sbtgui.launch.LaunchMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemConsoleProcess extends Process {

	public static class DummyOutputStream extends OutputStream {
		public boolean die = false;
		public void write(int b) throws IOException {
			if (die)
				throw new IOException();
		}
	}

	public static class DummyInputStream extends InputStream {
		public boolean die = false;

		/**
		 * Never returns a byte. It sleeps in 100 ms steps, ignoring interrupts, until die is set,
		 * then throws to signal end of stream.
		 */
		public int read() throws IOException {
			while (!die)
				try {
					Thread.sleep(POLL_RESOLUTION);
				} catch (InterruptedException e) {
				}
			throw new IOException();
		}
	}

	private boolean terminated = false;
	private DummyOutputStream out = new DummyOutputStream();
	private DummyInputStream in = new DummyInputStream();
	private DummyInputStream err = new DummyInputStream();

	/**
	 * The polling resolution for various busy wait spins.
	 */
	private static final int POLL_RESOLUTION = 100;

	@Override
	public void destroy() {
		// A second call changes nothing.
		if (terminated)
			return;
		in.die = true;
		out.die = true;
		err.die = true;
		terminated = true;
	}

	@Override
	public int exitValue() {
		// Matches the Process contract for a still-running process.
		if (!terminated)
			throw new IllegalThreadStateException(LaunchMessages.getString("SystemConsoleProcess.0")); //$NON-NLS-1$
		return 0;
	}

	@Override
	public InputStream getErrorStream() {
		return err;
	}

	@Override
	public InputStream getInputStream() {
		return in;
	}

	@Override
	public OutputStream getOutputStream() {
		return out;
	}

	@Override
	public int waitFor() throws InterruptedException {
		while (!terminated)
			Thread.sleep(POLL_RESOLUTION);
		return 0;
	}

}

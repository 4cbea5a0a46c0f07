package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;

/**
 * Creates the process that {@link AlteraNativeLauncher} starts, so a caller can choose how it is
 * spawned (for example through a pty-capable spawner).
 */
public interface IProcessFactory {

	/**
	 * @param cmd the program and its arguments
	 * @param env the whole environment, as <tt>NAME=value</tt> entries
	 * @param dir the working directory, or null for the JVM's own
	 * @return the started process
	 */
	Process createProcess(String[] cmd, String[] env, File dir) throws IOException;
}

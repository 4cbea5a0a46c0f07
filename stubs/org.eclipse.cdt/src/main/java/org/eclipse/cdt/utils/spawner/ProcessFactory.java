/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.spawner;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Starts operating-system processes with {@link ProcessBuilder}.
 */
public class ProcessFactory {

	private static final ProcessFactory INSTANCE = new ProcessFactory();

	/**
	 * @return the shared factory
	 */
	public static ProcessFactory getFactory() {
		return INSTANCE;
	}

	/**
	 * Starts a process with the current environment and directory.
	 */
	public Process exec(String[] cmdarray) throws IOException {
		return exec(cmdarray, null, null);
	}

	/**
	 * Starts a process; a non-null envp ("NAME=value" entries) replaces the whole environment.
	 */
	public Process exec(String[] cmdarray, String[] envp) throws IOException {
		return exec(cmdarray, envp, null);
	}

	/**
	 * Starts a process in dir (the current directory when null).
	 */
	public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(cmdarray);
		if (envp != null) {
			Map<String, String> env = pb.environment();
			env.clear();
			for (String e : envp) {
				int eq = e.indexOf('=');
				if (eq > 0) {
					env.put(e.substring(0, eq), e.substring(eq + 1));
				}
			}
		}
		if (dir != null) {
			pb.directory(dir);
		}
		return pb.start();
	}
}

package com.torrazo.utilities;

import com.torrazo.sbtgui.core.environ.Nios2Environ;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Starts a Nios II tool as a process. A command string is run by the POSIX shell
 * (<tt>/bin/sh -c</tt>; on Windows Cygwin <tt>bash -c</tt> once {@link #enableCygwin()} was called,
 * else <tt>cmd.exe /c</tt>), so the shell's quoting applies, e.g.
 * <tt>'--cable=USB-Blaster [1-1]'</tt> stays one argument. An argv array is run as given, with its
 * program looked up in the tool folders. The tool folders that the path set-up methods name
 * ({@link Nios2Environ}) go in front of the child's <tt>PATH</tt>.
 */
public class AlteraNativeLauncher {

	/**
	 * Collects the return code, standard output and standard error of a started process.
	 */
	public interface IProcessReader {

		/** Starts reading the output of the running process. */
		void setProcess(Process process);

		/** Blocks until all output of the process has been read. */
		void waitForResults();

		void setReturnCode(int returnCode);

		int getReturnCode();

		String getStdout();

		String getStderr();
	}

	/**
	 * Read once for the class; every launcher picks its shell by it.
	 */
	private static final boolean isWindows = Nios2Environ.isWindows();

	/** The command string, or null when an argv array is run */
	private final StringBuilder command;

	/** The program and its arguments, or null when a command string is run */
	private final String[] argv;

	/** Variables added to (or replacing those of) the JVM's environment */
	private final Map<String, String> extraEnv = new LinkedHashMap<String, String>();

	/** Folders put in front of PATH, in this order */
	private final List<String> toolDirs = new ArrayList<String>();

	private boolean cygwin = false;
	private File startingDirectory = null;
	private IProcessFactory processFactory = null;
	private boolean outputEnable = true;
	private boolean stdoutEnable = false;
	private boolean stderrEnable = false;

	/**
	 * A launcher with an empty command, for the installation queries such as {@link #getPerlExe()}.
	 */
	public AlteraNativeLauncher() {
		this("");
	}

	/**
	 * @param command the command line, as the shell reads it
	 */
	public AlteraNativeLauncher(String command) {
		this.command = new StringBuilder(command);
		this.argv = null;
	}

	/**
	 * @param argv the program and its arguments, passed without a shell
	 */
	public AlteraNativeLauncher(String[] argv) {
		this.command = null;
		this.argv = argv;
	}

	/**
	 * Appends text to the end of the command string.
	 */
	public void appendCmd(String text) {
		// Only for a launcher made from a command string; an argv launcher has no command.
		command.append(text);
	}

	/**
	 * Sets a variable in the child's environment.
	 */
	public void appendExtraEnv(String name, String value) {
		// A second value for the same name replaces the first.
		extraEnv.put(name, value);
	}

	/**
	 * Puts the Nios II EDS folders (sdk2/bin, bin and the GNU tool chain's bin) on the PATH.
	 */
	public void nios2edsPathSetup() {
		// The order here is the PATH order and the order resolveProgram searches; the first folder
		// wins.
		toolDirs.add(Nios2Environ.getSdk2Bin());
		toolDirs.add(Nios2Environ.getNios2Bin());
		toolDirs.add(Nios2Environ.getNios2GnuToolsBin());
	}

	/**
	 * Puts the Nios II EDS folders and the SOPC Builder's bin folder on the PATH.
	 */
	public void nios2edsSopcBuilderPathSetup() {
		// Each setup call adds its folders again, so calling both puts the EDS folders in twice.
		nios2edsPathSetup();
		toolDirs.add(getSopcBuilderRootDir() + "/bin");
	}

	/**
	 * Puts the Cygwin tools' folder on the PATH.
	 */
	public void cygwinPathSetup() {
		toolDirs.add(Nios2Environ.getCygwinToolsBin());
	}

	/**
	 * On Windows, runs a command string with Cygwin's bash instead of cmd.exe.
	 */
	public void enableCygwin() {
		cygwin = true;
	}

	/**
	 * @param dir the working directory, or null for the JVM's own
	 */
	public void setStartingDirectory(File dir) {
		startingDirectory = dir;
	}

	/**
	 * @param factory creates the process; null starts it with {@link Runtime#exec}
	 */
	public void setProcessFactory(IProcessFactory factory) {
		processFactory = factory;
	}

	/**
	 * @param enable whether {@link #exec()} prints the command and its exit code on standard out
	 */
	public void setOutputEnable(boolean enable) {
		outputEnable = enable;
	}

	/**
	 * @param enable whether {@link #exec()} copies the child's standard out to the JVM's
	 */
	public void setStdoutEnable(boolean enable) {
		stdoutEnable = enable;
	}

	/**
	 * @param enable whether {@link #exec()} copies the child's standard error to the JVM's
	 */
	public void setStderrEnable(boolean enable) {
		stderrEnable = enable;
	}

	/**
	 * Starts the process; the caller reads its output and waits for it.
	 *
	 * @return the running process
	 * @throws IOException when it can't be started
	 */
	public Process getProcess() throws IOException {
		String[] cmd;
		// An argv array is never run through a shell, whatever the platform or Cygwin setting.
		if (argv != null)
			cmd = resolveProgram(argv);
		else if (!isWindows)
			cmd = new String[] { "/bin/sh", "-c", command.toString() };
		else if (cygwin)
			cmd = new String[] { Nios2Environ.getCygwinToolsBin() + File.separator + "bash", "-c",
					command.toString() };
		else
			cmd = new String[] { "cmd.exe", "/c", command.toString() };

		Properties env = new Properties();
		env.putAll(System.getenv());
		// Extra variables replace same-named ones from the JVM; a null value throws, as Properties
		// rejects nulls.
		env.putAll(extraEnv);
		String[] envp = Nios2Environ.convertPropertiesToStrings(env);
		// Folders are joined with File.pathSeparator: "a" and "b" give "a;b" on Windows, "a:b"
		// elsewhere.
		if (!toolDirs.isEmpty())
			envp = Nios2Environ.appendToEnv(envp, "PATH", String.join(File.pathSeparator, toolDirs),
					File.pathSeparator);

		if (processFactory != null)
			return processFactory.createProcess(cmd, envp, startingDirectory);
		return Runtime.getRuntime().exec(cmd, envp, startingDirectory);
	}

	/**
	 * Runs the process to its end, copying its output as enabled.
	 *
	 * @return the exit code
	 * @throws IOException when it can't be started, or the wait is interrupted
	 */
	public int exec() throws IOException {
		Process process = getProcess();
		// For display only: argv elements joined by spaces, without quoting.
		String shown = argv != null ? String.join(" ", argv) : command.toString();
		if (outputEnable)
			System.out.println("Executing: " + shown);
		// Both streams are connected even when not shown, since a child whose pipe fills up
		// blocks.
		Nios2Environ.connectStream(process.getInputStream(),
				stdoutEnable ? System.out : OutputStream.nullOutputStream());
		Nios2Environ.connectStream(process.getErrorStream(),
				stderrEnable ? System.err : OutputStream.nullOutputStream());
		try {
			int code = process.waitFor();
			if (outputEnable)
				System.out.println(shown + ": exit code " + code);
			return code;
		} catch (InterruptedException e) {
			// The child is stopped before giving up; waitFor has already cleared the thread's
			// interrupt flag.
			process.destroy();
			throw new InterruptedIOException("Interrupted while waiting for: " + shown);
		}
	}

	/**
	 * @return the Perl interpreter, found on the PATH the launcher sets up
	 */
	public String getPerlExe() {
		return "perl";
	}

	/**
	 * @return <tt>$QUARTUS_ROOTDIR/sopc_builder</tt>, with forward slashes
	 */
	public String getSopcBuilderRootDir() {
		// For example, a root of "C:\q" gives "C:/q/sopc_builder".
		return AltFile.goodSlash(AltFile.ensureTrailingSlash(Nios2Environ.getQuartusRootdir()) + "sopc_builder");
	}

	/**
	 * @return the path with forward slashes, the form both Windows programs and Cygwin tools read
	 */
	public static String mixedpath(String path) {
		return AltFile.goodSlash(path);
	}

	/**
	 * The JVM looks a bare program name up in its own PATH, not the child's, so a program found
	 * in the tool folders is given by its full path.
	 */
	private String[] resolveProgram(String[] cmd) {
		// Cloned, so the caller's array is never changed.
		String[] resolved = cmd.clone();
		// Only a bare name is searched; one with a slash or separator is used as given.
		if (cmd.length > 0 && cmd[0].indexOf('/') < 0 && cmd[0].indexOf(File.separatorChar) < 0) {
			for (String dir : toolDirs) {
				// On Windows only name.exe is tried, so "tool.exe" is looked for as
				// "tool.exe.exe".
				File program = new File(dir, isWindows ? cmd[0] + ".exe" : cmd[0]);
				if (program.isFile() && program.canExecute()) {
					// The first match in folder order wins; with none, the bare name is left to
					// the JVM's own PATH.
					resolved[0] = program.getPath();
					break;
				}
			}
		}
		return resolved;
	}
}

package com.torrazo.sbtgui.core.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class CommandExecutor implements ICommandExecutor {
	private List<String> stdout;
	private List<String> stderr;
    private int returnCode;

	private final String NL = System.getProperty("line.separator");

    /**
     * Reuses the console with this name if one exists, so repeated runs share one console instead
     * of opening a new one each time.
     */
    public static MessageConsoleStream getMessageConsoleStream() {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        MessageConsole sbtConsole = null;
        final String SBT_GUI_CONSOLE = "Nios II Software Build Tools";
        for (IConsole console : manager.getConsoles()) {
            if ((console instanceof MessageConsole) && console.getName().equals(SBT_GUI_CONSOLE)) {
                sbtConsole = ((MessageConsole) console);
                break;
            }
        }
        // Only a newly created console is brought into view; an existing one is left as it is.
        if (sbtConsole == null) {
            sbtConsole = new MessageConsole(SBT_GUI_CONSOLE, null);
            manager.addConsoles(new IConsole[] { sbtConsole });
            manager.showConsoleView(sbtConsole);
        }
        return sbtConsole.newMessageStream();
    }

	/*
	 * Sequesters the InputStream from the process and handles it in a separate thread.
	 */
	protected class InputStreamAdapter extends Thread {
		/**
		 * Drains one process stream line by line; without a reader the process can block once its
		 * output buffer fills.
		 */
		protected InputStream in;
        protected MessageConsoleStream out;
        protected List<String> buffer;

        public InputStreamAdapter(InputStream in, MessageConsoleStream out, List<String> buffer) {
            this.in = in;
            this.out = out;
            this.buffer = buffer;
		}

		@Override
		public void run() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
	                if (out != null) {
                        out.println(line);
	                }
					// The buffer is written by this thread and read only after join() in
					// execute(), so no locking is used.
					buffer.add(line);
				}
			} catch (IOException e) {
			    // A read failure ends this stream's capture; the lines collected so far stay in
			    // the buffer.
			    e.printStackTrace();
			}
		}
	}

	/**
	 * Executes a command in the current working directory.
	 * 
	 * @param command
	 *            Command or script to execute.
	 * @throws ExecutionFailedException
	 * @throws ExecutionErrorException
	 * @throws InterruptedException
	 */
	public void execute(String command) throws ExecutionFailedException, ExecutionErrorException, InterruptedException {
		// Runs in the JVM working directory, not in any project directory.
		File dir = new File(System.getProperty("user.dir"));
		execute(command, dir);
	}

	/**
	 * Executes a command in a user-specified directory.
	 * 
	 * @param command
	 *            Command or script to execute.
	 * @param dir
	 *            Directory to execute in.
	 * @throws ExecutionFailedException
	 * @throws ExecutionErrorException
	 * @throws InterruptedException
	 */
	public void execute(String command, File dir) throws ExecutionFailedException, ExecutionErrorException, InterruptedException {
        execute(command, dir, false);
    }

	/**
	 * Executes a command in a user-specified directory.
	 * 
	 * @param command
	 *            Command or script to execute.
	 * @param dir
	 *            Directory to execute in.
     * @param showConsole
     *            Show console output.
	 * @throws ExecutionFailedException
	 * @throws ExecutionErrorException
	 * @throws InterruptedException
	 */
    public void execute(String command, File dir, boolean showConsole) throws ExecutionFailedException, ExecutionErrorException,
                                                                              InterruptedException {
        // Fresh lists on every call, so getStdout()/getStderr() reflect only the most recent
        // command.
        this.stdout = new ArrayList<String>();
        this.stderr = new ArrayList<String>();
		try {
			// The command string is split on single spaces by the factory, so arguments containing
			// spaces cannot be passed through this method.
			Process process = Nios2ShellFactory.getFactory().run(command, dir);
            MessageConsoleStream consoleStream = null;
            if (showConsole) {
                consoleStream = getMessageConsoleStream();
                // stdout and stderr both go to the same console stream, so their lines may
                // interleave.
                consoleStream.println(NL + "Executing: " + command + " (" + dir.getAbsolutePath() + ")");
            }
            // add stream adapters
            InputStreamAdapter inputAdapter = new InputStreamAdapter(process.getInputStream(), consoleStream, stdout);
            InputStreamAdapter errorAdapter = new InputStreamAdapter(process.getErrorStream(), consoleStream, stderr);
            inputAdapter.start();
            errorAdapter.start();
            // Both readers are started before waitFor() so a process with heavy output cannot
            // stall on a full pipe.
            this.returnCode = process.waitFor();
            // Join after waitFor() so every output line is buffered before the return code is
            // checked and the output read.
            inputAdapter.join();
            errorAdapter.join();
        } catch (IOException e) {
            throw new ExecutionErrorException("Error executing command", e);
        }
        // see if there was some kind of error
        if (this.returnCode != 0) {
            String message = "";
            if (this.stderr.size() > 0) {
                for (String s : this.stderr) {
                    message += s + NL;
                }
            } else {
                message = "Non-zero return code";
            }
            throw new ExecutionFailedException(message);
        }
	}

	/**
	 * Return the output from stdout.
	 * 
	 * @return String containing the stdout output, previously executed command.
	 */
	public String getStdout() {
		return listToString(this.stdout);
	}

	/**
	 * Return the output from stderr.
	 * 
	 * @return String containing the stderr output, previously executed command.
	 */
	public String getStderr() {
		return listToString(this.stderr);
	}

    /**
     * Return the last known return code. This value is only meaningful if no exception was thrown during execute();
     * 
     * @return int
     */
    public int getReturnCode() {
        // Keeps the previous command's value if the process could not be started.
        return this.returnCode;
	}

    /**
     * Converts the output from stdout or stderr, stored in a List, to a String.
     * 
     * @param list
     *            stdout or stderr.
     * @return the lines, each followed by a line separator.
     */
    private String listToString(List<String> list) {
        String string = "";
        for (String s : list) {
            string += s + NL;
		}
		return string;
	}
}

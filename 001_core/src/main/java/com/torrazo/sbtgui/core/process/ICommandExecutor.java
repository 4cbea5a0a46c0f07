package com.torrazo.sbtgui.core.process;

import java.io.File;

/**
 * Implementations keep the output of the last execute() call for the getters below.
 */
public interface ICommandExecutor {

	/**
	 * Return the output from stdout.
	 * 
	 * @return String containing the stdout output, previously executed command.
	 */
    String getStdout();

    /**
     * Executes a command.
     *
     * @param command Command to execute
     * @throws ExecutionFailedException
     * @throws ExecutionErrorException
     * @throws InterruptedException
     */
    @SuppressWarnings("javadoc")
    void execute(String command) throws ExecutionFailedException, ExecutionErrorException, InterruptedException;

    /**
     * Runs in dir instead of the current working directory.
     */
    void execute(String command, File dir) throws ExecutionFailedException, ExecutionErrorException, InterruptedException;

    /**
     * When console is true, the command line and its output are also written to the shared
     * console.
     */
    void execute(String command, File dir, boolean console) throws ExecutionFailedException, ExecutionErrorException,
                                                                   InterruptedException;

    /**
	 * Return the output from stderr.
	 * 
	 * @return String containing the stderr output, previously executed command.
	 */
    String getStderr();

    /**
     * Only meaningful when the last execute() did not throw.
     */
    int getReturnCode();

}

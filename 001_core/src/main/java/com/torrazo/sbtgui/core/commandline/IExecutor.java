package com.torrazo.sbtgui.core.commandline;

import java.io.IOException;

/**
 * Executes a command returned
 * by {@link com.torrazo.sbtgui.core.commandline.ICommandBuilder}
 */
public interface IExecutor {

    /**
     * It is expected that the message will be printed to the Eclipse console
     * (SBTGUI_CONSOLE).
     *
     * @param command a {@link com.torrazo.sbtgui.core.commandline.IExecutable}
     *        with the command to be executed
     * @return a IResult object storing the process's return value,
     *         standard output and standard error
     */
    IResult exec(IExecutable command);

    /**
     * Execute a given command
     *
     * @param p the process
     * @param cmd command string to be printed
     * @param consoleLog whether to print the stderr and stdout to the
     *        SBTGUI_CONSOLE Eclipse console
     * @return a IResult object storing the process's return value,
     *         standard output and standard error
     */
    IResult exec(Process p, String cmd, boolean consoleLog);

    /**
     * Execute the given command
     *
     * If consoleLog is true, stderr and stdout is printed to the
     * SBTGUI_CONSOLE console in the Eclipse workbench.
     *
     * @param command a {@link com.torrazo.sbtgui.core.commandline.IExecutable}
     *        with the command to be executed
     * @param consoleLog
     *            When true, the process's std{err,out} is piped to the
     *            SBTGUI_CONSOLE console view within the Eclipse Workbench.
     * @return a IResult object storing the return value, stdout and stderr
     */
    IResult exec(IExecutable command, boolean consoleLog);

    /**
     * Builds and starts the process without waiting for it; IOException means it could not be
     * launched.
     */
    Process getProcess(IExecutable executable)
        throws IOException;
}

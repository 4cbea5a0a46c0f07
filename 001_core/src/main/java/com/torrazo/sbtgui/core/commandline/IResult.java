package com.torrazo.sbtgui.core.commandline;

/**
 * Summary of a process's result value, standard out and standard err.
 *
 */
public interface IResult {
    /**
     * -1 when the process could not be started or waiting for it was interrupted.
     */
    int getReturnCode();
    String getStdout();
    String getStderr();
}

package com.torrazo.sbtgui.core.process;

/**
 * The command ran but ended with a non-zero return code; the message holds its error output.
 */
public class ExecutionFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message
     */
    public ExecutionFailedException(String message) {
        // Only the message is kept: no return code and no cause.
        super(message);
    }
}

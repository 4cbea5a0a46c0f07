/*
 * Checked exception holding a message and, optionally, a cause. The command executor wraps an
 * IOException from starting a process in it.
 */
package com.torrazo.sbtgui.core.process;

public class ExecutionErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message
     * @param cause
     */
    public ExecutionErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     * 
     * @param message
     */
    public ExecutionErrorException(String message) {
        super(message);
    }
}

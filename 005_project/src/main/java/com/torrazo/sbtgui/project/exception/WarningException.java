package com.torrazo.sbtgui.project.exception;

/**
 * Exception that is handled as a regular exception, but is also a WARNING.
 * 
 */
public class WarningException extends Exception {

    /**
     * Carries a message only, with no cause.
     */
    private static final long serialVersionUID = 1L;

    public WarningException(String message) {
	super(message);
    }

}

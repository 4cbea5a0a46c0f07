/*
 * Checked exception for this plug-in, built from a message, from a wrapped exception, or from a
 * message with a cause.
 */
package com.torrazo.sbtgui.project.exception;

public class SBTGUIException extends Exception {

	private static final long serialVersionUID = 1L;

	public SBTGUIException(String exception) {
		super(exception);
	}

	public SBTGUIException(Exception exception) {
		super(exception);
	}

	public SBTGUIException(String exception, Throwable t) {
	    super(exception, t);
	}
	
	
}

/*
 * Checked exception built either from a message or by wrapping another exception as its cause.
 */
package com.torrazo.sbtgui.core.exception;

public class SBTGUIException extends Exception {

	private static final long serialVersionUID = 1L;

	public SBTGUIException (String exception) {
		super (exception);
	}
	
	public SBTGUIException (Exception exception) {
		super (exception);
	}
}

/*
 * Checked exception for failed system-console queries or connections; each constructor passes its
 * message and cause to Exception.
 */
package com.torrazo.sbtgui.launch;

public class SystemConsoleQueryException extends Exception {

	public SystemConsoleQueryException() {
		super();
	}

	public SystemConsoleQueryException(String message) {
		super(message);
	}

	public SystemConsoleQueryException(Throwable cause) {
		super(cause);
	}

	public SystemConsoleQueryException(String message, Throwable cause) {
		super(message, cause);
	}

}

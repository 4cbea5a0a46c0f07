/*
 * Extends Throwable directly, so a catch of Exception does not catch it.
 */
package com.torrazo.sbtgui.core.exception;

public class WarningException extends Throwable {

	private static final long serialVersionUID = 1L;

	public WarningException (String message) {
		super(message);
	}
}

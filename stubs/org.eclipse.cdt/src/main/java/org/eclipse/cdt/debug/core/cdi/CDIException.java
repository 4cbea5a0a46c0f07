/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.cdi;

/**
 * A failure of the debugger interface.
 */
public class CDIException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public CDIException(String message) {
		super(message);
	}
}

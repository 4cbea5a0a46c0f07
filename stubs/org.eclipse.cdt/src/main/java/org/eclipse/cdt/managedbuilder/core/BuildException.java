/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A failure of the managed build model.
 */
public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public BuildException(String message) {
		super(message);
	}
}

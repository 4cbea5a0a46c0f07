/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.CoreException;

/**
 * The builder settings of a configuration.
 */
public interface IBuilder {

	/**
	 * @return whether makefiles are generated (true) or the project's own Makefile is used
	 */
	boolean isManagedBuildOn();

	/**
	 * Switches makefile generation on or off.
	 */
	void setManagedBuildOn(boolean on) throws CoreException;

	/**
	 * @return the directory make runs in, possibly with ${workspace_loc:...} variables
	 */
	String getBuildPath();

	/**
	 * Sets the directory make runs in.
	 */
	void setBuildPath(String path);
}

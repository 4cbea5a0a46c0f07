/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed-build data of a project.
 */
public interface IManagedBuildInfo {

	/**
	 * @return the active configuration, or null
	 */
	IConfiguration getDefaultConfiguration();
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed-build view of a build configuration.
 */
public interface IConfiguration {

	/**
	 * @return the configuration identifier
	 */
	String getId();

	/**
	 * @return the configuration name
	 */
	String getName();

	/**
	 * @return the tool-chain, or null when none was chosen
	 */
	IToolChain getToolChain();

	/**
	 * @return the settings of the project root folder
	 */
	IFolderInfo getRootFolderInfo();

	/**
	 * @return the builder settings
	 */
	IBuilder getBuilder();

	/**
	 * Switches makefile generation on or off.
	 */
	void setManagedBuildOn(boolean on) throws BuildException;
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The build settings of a folder of a configuration.
 */
public interface IFolderInfo {

	/**
	 * Gives the folder (the configuration, for the root folder) a new tool-chain derived from
	 * superClass, with the given id and name.
	 */
	void changeToolChain(IToolChain superClass, String id, String name) throws BuildException;
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

/**
 * A build configuration of a C project description.
 */
public interface ICConfigurationDescription extends ICSettingObject {

	/**
	 * Renames the configuration.
	 */
	void setName(String name);

	/**
	 * @return the settings of the project root folder
	 */
	ICFolderDescription getRootFolderDescription();

	/**
	 * Drops the own settings of a resource.
	 */
	void removeResourceDescription(ICResourceDescription description) throws CoreException;

	/**
	 * @return the source folders with their exclusions
	 */
	ICSourceEntry[] getSourceEntries();

	/**
	 * Replaces the source folders.
	 */
	void setSourceEntries(ICSourceEntry[] entries) throws CoreException;

	/**
	 * @return the project description holding the configuration
	 */
	ICProjectDescription getProjectDescription();

	/**
	 * @return whether this is the active configuration
	 */
	boolean isActive();
}

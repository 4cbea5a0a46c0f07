/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * The C settings of a project: its build configurations.
 */
public interface ICProjectDescription {

	/**
	 * @return the project
	 */
	IProject getProject();

	/**
	 * @return all configurations
	 */
	ICConfigurationDescription[] getConfigurations();

	/**
	 * @return the active configuration, or null when there is none
	 */
	ICConfigurationDescription getActiveConfiguration();

	/**
	 * Makes the configuration the active one.
	 */
	void setActiveConfiguration(ICConfigurationDescription cfg);

	/**
	 * @return the configuration of that name, or null
	 */
	ICConfigurationDescription getConfigurationByName(String name);
}

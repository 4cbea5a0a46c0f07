/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Gives the build environment of a configuration.
 */
public interface IEnvironmentVariableProvider {

	/**
	 * @return the variable in the configuration's build environment, or null
	 */
	IBuildEnvironmentVariable getVariable(String name, IConfiguration configuration);

	/**
	 * @return the whole build environment of the configuration
	 */
	IBuildEnvironmentVariable[] getVariables(IConfiguration configuration);
}

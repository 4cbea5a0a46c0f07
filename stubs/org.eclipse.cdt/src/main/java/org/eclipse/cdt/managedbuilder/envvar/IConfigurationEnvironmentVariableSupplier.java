/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Supplies the build-environment variables of a tool-chain (its
 * configurationEnvironmentSupplier attribute).
 */
public interface IConfigurationEnvironmentVariableSupplier {

	/**
	 * @return the variable of that name, or null when this supplier has none
	 */
	IBuildEnvironmentVariable getVariable(String name, IConfiguration configuration,
			IEnvironmentVariableProvider provider);

	/**
	 * @return all variables of this supplier, or null
	 */
	IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider);
}

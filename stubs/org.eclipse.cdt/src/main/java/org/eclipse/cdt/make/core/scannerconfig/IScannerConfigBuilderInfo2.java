/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.runtime.CoreException;

/**
 * The scanner discovery settings of a configuration: per discovery provider, the command it runs.
 */
public interface IScannerConfigBuilderInfo2 {

	/**
	 * @return the command the provider runs (for the "specsFile" provider: the compiler)
	 */
	String getProviderRunCommand(String providerId);

	/**
	 * Sets the command the provider runs.
	 */
	void setProviderRunCommand(String providerId, String command);

	/**
	 * Saves the settings in the project.
	 */
	void save() throws CoreException;
}

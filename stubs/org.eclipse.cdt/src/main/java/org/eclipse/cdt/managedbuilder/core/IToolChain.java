/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;

/**
 * A tool-chain: from the buildDefinitions extension point, or a configuration's copy of one
 * (whose super-class is the extension tool-chain).
 */
public interface IToolChain {

	/**
	 * @return the identifier
	 */
	String getId();

	/**
	 * @return the name, or null
	 */
	String getName();

	/**
	 * @return the tool-chain this one is derived from, or null
	 */
	IToolChain getSuperClass();

	/**
	 * @return the operating systems the tool-chain runs on (own or inherited "osList")
	 */
	String[] getOSList();

	/**
	 * @return the environment supplier (own or inherited), or null
	 */
	IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier();

	/**
	 * @return whether the tool-chain's isToolChainSupported class (own or inherited) accepts it;
	 *         true when there is none
	 */
	boolean isSupported();
}

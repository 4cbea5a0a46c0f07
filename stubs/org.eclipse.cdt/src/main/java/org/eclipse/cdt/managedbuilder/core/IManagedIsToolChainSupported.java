/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

import org.osgi.framework.Version;

/**
 * Decides whether a tool-chain can be used on this host.
 */
public interface IManagedIsToolChainSupported {

	/**
	 * @return whether the tool-chain is supported
	 */
	boolean isSupported(IToolChain toolChain, Version version, String instance);
}

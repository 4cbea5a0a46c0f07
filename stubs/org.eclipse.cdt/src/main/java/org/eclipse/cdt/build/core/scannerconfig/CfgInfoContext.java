/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.build.core.scannerconfig;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * The context scanner discovery settings apply to: here always a whole configuration.
 */
public final class CfgInfoContext {

	private final IConfiguration configuration;

	/**
	 * @param configuration the configuration
	 */
	public CfgInfoContext(IConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return the configuration
	 */
	public IConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CfgInfoContext && ((CfgInfoContext) o).configuration.equals(configuration);
	}

	@Override
	public int hashCode() {
		return configuration.hashCode();
	}
}

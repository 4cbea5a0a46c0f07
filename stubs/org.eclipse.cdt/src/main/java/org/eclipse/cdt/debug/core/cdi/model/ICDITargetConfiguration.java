/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.cdi.model;

/**
 * What a debugger target can do.
 */
public interface ICDITargetConfiguration {

	/**
	 * @return whether breakpoints can be set
	 */
	boolean supportsBreakpoints();

	/**
	 * @return whether the target can be resumed
	 */
	boolean supportsResume();
}

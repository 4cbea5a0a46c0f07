/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.cdi.model;

import java.util.Properties;

import org.eclipse.cdt.debug.core.cdi.CDIException;

/**
 * Options of the program run by the debugger.
 */
public interface ICDIRuntimeOptions {

	/**
	 * Sets the program arguments.
	 */
	void setArguments(String[] args) throws CDIException;

	/**
	 * Sets the program environment.
	 */
	void setEnvironment(Properties props) throws CDIException;
}

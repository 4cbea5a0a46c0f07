/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;

/**
 * A debugger declared at the org.eclipse.cdt.debug.core.CDebugger extension point.
 */
public interface ICDebugConfiguration {

	/**
	 * @return a new instance of the debugger class
	 */
	ICDIDebugger2 createDebugger() throws CoreException;

	/**
	 * @return the debugger id
	 */
	String getID();

	/**
	 * @return the debugger name
	 */
	String getName();

	/**
	 * @return the CPUs declared (the "cpu" attribute, comma separated)
	 */
	String[] getCPUList();

	/**
	 * @return whether the CPU is declared or the debugger declares "*"
	 */
	boolean supportsCPU(String cpu);
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.cdi;

/**
 * A code location of the debugger (a function, or file and line).
 */
public interface ICDILocation {

	/**
	 * @return the location as the debugger takes it (for GDB: "file:function" or "function")
	 */
	String getLocation();
}

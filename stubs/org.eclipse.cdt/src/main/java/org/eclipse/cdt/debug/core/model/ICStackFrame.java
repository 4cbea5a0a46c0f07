/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.model.IStackFrame;

/**
 * A stack frame of a C program.
 */
public interface ICStackFrame extends IStackFrame {

	/**
	 * @return the source file of the frame as the debugger reports it
	 */
	String getFile();
}

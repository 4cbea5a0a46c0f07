/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.cdi.model;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDILocation;

/**
 * A program under the control of the debugger.
 */
public interface ICDITarget {

	/**
	 * @return the options of the program
	 */
	ICDIRuntimeOptions getRuntimeOptions();

	/**
	 * @return the debugger process
	 */
	Process getProcess();

	/**
	 * @return what the target can do
	 */
	ICDITargetConfiguration getConfiguration();

	/**
	 * @return the location of a function (file may be null)
	 */
	ICDILocation createFunctionLocation(String file, String function);

	/**
	 * Sets a breakpoint that is deleted when hit.
	 */
	void setTemporaryBreakpoint(ICDILocation location) throws CDIException;

	/**
	 * Resumes the program.
	 */
	void resume() throws CDIException;

	/**
	 * Stops the program.
	 */
	void suspend() throws CDIException;

	/**
	 * Ends the debugging of the program.
	 */
	void terminate() throws CDIException;

	/**
	 * Sets what is told, in the debugger's order, that the program runs (null) or stopped: the
	 * fields the debugger reports with the stop (reason, and func, file and line of the frame it
	 * stopped in; thread-id).
	 */
	void setStateListener(Consumer<Map<String, String>> listener);

	/**
	 * @return whether the debugger has ended
	 */
	boolean isTerminated();

	/**
	 * @return whether the program is stopped
	 */
	boolean isSuspended();
}

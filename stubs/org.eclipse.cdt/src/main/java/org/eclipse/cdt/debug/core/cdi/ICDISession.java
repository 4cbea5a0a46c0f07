/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.cdi;

import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;

/**
 * A debugger session with its targets.
 */
public interface ICDISession {

	/**
	 * @return the targets of the session
	 */
	ICDITarget[] getTargets();

	/**
	 * Ends the session and its debugger.
	 */
	void terminate() throws CDIException;
}

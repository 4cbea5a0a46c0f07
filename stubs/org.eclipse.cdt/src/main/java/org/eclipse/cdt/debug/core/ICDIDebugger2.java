/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core;

import java.io.File;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

/**
 * A debugger that starts sessions for a launch.
 */
public interface ICDIDebugger2 {

	/**
	 * Starts a debugger session for the program of the launch.
	 */
	ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException;
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;

/**
 * Creates the debug targets of C programs.
 */
public class CDIDebugModel {

	/**
	 * Creates a debug target for the debugger target, adds it to the launch and, when asked,
	 * resumes the program.
	 */
	public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name,
			IProcess debuggerProcess, IBinaryObject file, boolean allowTerminate, boolean allowDisconnect,
			boolean resumeTarget) throws DebugException {
		CDebugTarget target = new CDebugTarget(launch, project, cdiTarget, name, debuggerProcess, file, allowTerminate,
				allowDisconnect);
		launch.addDebugTarget(target);
		target.fireCreationEvent();
		if (resumeTarget) {
			target.resume();
		}
		return target;
	}
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

/**
 * Debugger helpers.
 */
public class CDebugUtils {

	/**
	 * Asks the status handler registered for the status (a yes/no question to the user).
	 *
	 * @return the handler's answer; true when no handler is registered
	 */
	public static boolean question(IStatus status, Object source) {
		IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
		if (handler == null) {
			return true;
		}
		try {
			Object answer = handler.handleStatus(status, source);
			return !(answer instanceof Boolean) || ((Boolean) answer).booleanValue();
		} catch (CoreException e) {
			return true;
		}
	}
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.mi.core;

import java.io.File;

import org.eclipse.cdt.debug.core.ICDIDebugger2;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A debugger that runs GDB (machine interface) and connects it to a GDB server. The GDB command
 * is the launch attribute org.eclipse.cdt.dsf.gdb.DEBUG_NAME (default nios2-elf-gdb, found on
 * PATH); the server is localhost (or org.eclipse.cdt.dsf.gdb.HOST) at the port in the launch
 * attribute com.torrazo.sbtgui.launch.REMOTE_PORT, else org.eclipse.cdt.dsf.gdb.PORT.
 */
public class GDBServerCDIDebugger2 implements ICDIDebugger2 {

	/** Launch attribute of the GDB server port found by the launch. */
	public static final String ATTR_REMOTE_PORT = "com.torrazo.sbtgui.launch.REMOTE_PORT"; //$NON-NLS-1$

	@Override
	public ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		String gdb = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUG_NAME, "nios2-elf-gdb"); //$NON-NLS-1$
		String host = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_HOST, "localhost"); //$NON-NLS-1$
		String port = config.getAttribute(ATTR_REMOTE_PORT,
				config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PORT, "")); //$NON-NLS-1$
		if (port.length() == 0) {
			throw new CoreException(new Status(IStatus.ERROR, MISession.PLUGIN_ID, "No GDB server port given")); //$NON-NLS-1$
		}
		MISession session = new MISession(gdb, executable);
		String error = session.command("-target-select remote " + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
		if (error != null) {
			session.destroy();
			throw new CoreException(new Status(IStatus.ERROR, MISession.PLUGIN_ID,
					"GDB could not connect to " + host + ":" + port + ": " + error)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return session;
	}
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.dsf.gdb.internal.ui.launching;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.internal.ui.AttributeTab;

/**
 * Debugger page of GDB server launches: the GDB command and the server's host and port.
 */
public class GdbServerDebuggerPage extends AttributeTab {

	/**
	 * A page with the GDB, host and port fields.
	 */
	public GdbServerDebuggerPage() {
		super("Debugger"); //$NON-NLS-1$
		// TCP only; CDT's page also offers a serial connection.
		addText(ICDTLaunchConfigurationConstants.ATTR_DEBUG_NAME, "GDB debugger:", "gdb"); //$NON-NLS-1$ //$NON-NLS-2$
		addText(ICDTLaunchConfigurationConstants.ATTR_HOST, "Host name or IP address:", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		addText(ICDTLaunchConfigurationConstants.ATTR_PORT, "Port number:", "10000"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.launch.internal.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * C/C++ launch UI plug-in entry.
 */
public class LaunchUIPlugin {

	/** Plug-in identifier. */
	public static final String PLUGIN_ID = "org.eclipse.cdt.launch"; //$NON-NLS-1$

	/**
	 * @return the plug-in identifier
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * @return the shell of the active workbench window, else the display's active shell
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				: null;
		if (window != null) {
			return window.getShell();
		}
		return Display.getDefault().getActiveShell();
	}
}

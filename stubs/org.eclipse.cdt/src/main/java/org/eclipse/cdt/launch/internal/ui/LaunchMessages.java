/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.launch.internal.ui;

/**
 * Messages of the C/C++ launches.
 */
public class LaunchMessages {

	/** The runtime options could not be handed to the debugger. */
	public static String LocalRunLaunchDelegate_Failed_setting_runtime_option_though_debugger = "Failed to set program arguments, environment or working directory."; //$NON-NLS-1$
}

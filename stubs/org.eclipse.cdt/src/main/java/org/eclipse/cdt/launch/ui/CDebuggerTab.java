/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.launch.ui;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.internal.ui.AttributeTab;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;

/**
 * Debugger tab: the debugger id and whether to stop at main; the start mode is "attach" for
 * attach tabs, else "run".
 */
public class CDebuggerTab extends AttributeTab {

	private final boolean attachMode;

	/**
	 * @param attachMode whether the tab is for attach launches
	 */
	public CDebuggerTab(boolean attachMode) {
		super("Debugger"); //$NON-NLS-1$
		this.attachMode = attachMode;
		// Here the debugger id is typed as text, while CDT's tab picks it from the installed
		// debuggers.
		addText(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, "Debugger:", null); //$NON-NLS-1$
		addCheck(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, "Stop on startup at main", true); //$NON-NLS-1$
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		super.setDefaults(configuration);
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE,
				attachMode ? "attach" : "run"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Image getImage() {
		return LaunchImages.get(LaunchImages.IMG_VIEW_DEBUGGER_TAB);
	}
}

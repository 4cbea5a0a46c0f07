/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.launch.ui;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.internal.ui.AttributeTab;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.swt.graphics.Image;

/**
 * Main tab of attach launches: the project and the program.
 */
public class CMainAttachTab extends AttributeTab {

	/**
	 * A tab with the project and program fields.
	 */
	public CMainAttachTab() {
		super("Main"); //$NON-NLS-1$
		addText(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "Project:", null); //$NON-NLS-1$
		addText(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "C/C++ Application:", null); //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return LaunchImages.get(LaunchImages.IMG_VIEW_MAIN_TAB);
	}
}

/*
 * Builds the hardware launch dialog from four tabs: main attach, debugger, source lookup and
 * common, in that order. The mode argument is ignored, so every launch mode gets the same tabs.
 */
package com.torrazo.sbtgui.launch.hardware.ui;

import org.eclipse.cdt.launch.ui.CMainAttachTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class Nios2DpxHardwareLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
	    setTabs(new ILaunchConfigurationTab[] {
	            new CMainAttachTab(),
	            new Nios2DpxDebuggerTab(),
	            new SourceLookupTab(),
	            new CommonTab()
	        });	
	}
}

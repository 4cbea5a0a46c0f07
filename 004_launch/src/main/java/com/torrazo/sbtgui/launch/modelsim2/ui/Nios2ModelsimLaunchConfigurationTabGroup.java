/*
 * Gives the ModelSim launch dialog a main tab and the common tab, and clears shared model state
 * before the default configuration values are set.
 */
package com.torrazo.sbtgui.launch.modelsim2.ui;

import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class Nios2ModelsimLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// The ELF query model and the other shared models are reset first; only then do the tabs
		// write their defaults.
		ElfQueryModel.getInstance().reset();
		ModelUtilities.resetModels();
		super.setDefaults(configuration);
	}
	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
	    fTabs = new ILaunchConfigurationTab[] {
	            new MainTab(),
	         new CommonTab()
	     };
	}

}

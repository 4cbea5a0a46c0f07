/*
 * Supplies a single MainTab for every launch mode, ignoring the mode argument, and resets the ELF
 * query model and the models handled by ModelUtilities before default values are written.
 */
package com.torrazo.sbtgui.launch.modelsim.ui;

import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class Nios2ModelsimLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy workingCopy) {

        // The resets run before super.setDefaults, which calls each tab's setDefaults, so the tab
        // starts from cleared models.
        ElfQueryModel.getInstance().reset();
        ModelUtilities.resetModels();

        super.setDefaults(workingCopy);
    }

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(createSupportedTabs(mode));
	}

	private ILaunchConfigurationTab[] createSupportedTabs(String mode) {
		return new ILaunchConfigurationTab[] {
                new MainTab(),
        };
	}
}

package com.torrazo.sbtgui.launch.hardware.ui;

import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Overrides AbstractLaunchConfigurationTabGroup. Resets the launch models
 * when defaults are set and provides an empty set of tabs.
 *
 */
public class Nios2HardwareLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        super.initializeFrom(configuration);
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // Models are singletons shared across dialogs, so they are reset before the superclass
        // applies defaults from the tabs.
        resetModels();
        super.setDefaults(configuration);
    }

    private void resetModels()
    {
        // Reset Models to defaults explicitly
        SystemConsoleConnectionModel.getInstance().reset();
        ElfQueryModel.getInstance().reset();
        ModelSimModel.getInstance().reset();

        LoggingModelUtils.clearStatusAndConsole();
    }

    /**
     * With no tabs, the superclass loops over an empty array and contribute nothing.
     */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode)
    {
        // Tab group allows the launch dialog to be completely empty
        setTabs(new ILaunchConfigurationTab[0]);
    }

}

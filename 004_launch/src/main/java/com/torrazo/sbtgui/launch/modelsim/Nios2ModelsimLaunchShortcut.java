package com.torrazo.sbtgui.launch.modelsim;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.ConfigurationUtils;
import com.torrazo.sbtgui.launch.hardware.Nios2HardwareLaunchShortcut;

import java.util.logging.Level;

import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Shortcut class for invoking ModelSim through the launch configuration
 * dialogs.
 * 
 * 
 */
public class Nios2ModelsimLaunchShortcut extends Nios2HardwareLaunchShortcut
{
    private static final String DEFAULT_NEW_LAUNCH_NAME = "ModelSim"; //$NON-NLS-1$

    @Override
    protected String getConfigID()
    {
        return "com.torrazo.sbtgui.launch.modelsim.Nios2ModelsimLaunchConfiguration"; //$NON-NLS-1$
    }

    @Override
    protected String getConfigType()
    {
        return "Nios II ModelSim";
    }

    @Override
    protected String getLaunchName()
    {
        return DEFAULT_NEW_LAUNCH_NAME;
    }

    /**
     * Determines if the given launch is valid or not
     * @param config
     * @return True if the elf and ModelSim models validate
     */
    @Override
    protected boolean isValidLaunch(ILaunchConfiguration config)
    {
        boolean valid = true;

        IElfQueryModel elfModel = ElfQueryModel.getInstance();
        // Both models are always validated, even when the first fails, so each can report its own
        // status.
        valid &= elfModel.validate();

        IModelSimModel model = ModelSimModel.getInstance();
        valid &= model.validate();

        return valid;
    }

    /**
     * Set the default values for this launch
     * @param config The launch configuration
     * @return True if we should continue the launch, false otherwise
     */
    @Override
    protected boolean setDefaults(ILaunchConfiguration config)
    {
        // This is never set to false, so the launch always continues even when setup fails.
        boolean continueLaunch = true;
        // Check against the debug configurations we already support.
        ICDebugConfiguration debugConfig = getNios2DebugConfig();
        // Without a Nios II debug configuration no defaults are written and the configuration
        // stays as passed.
        if (debugConfig != null)
        {
            try
            {
                ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
                // If a CoreException occurs after this point, status logging is not re-enabled.
                Level level = LoggingModelUtils.disableStatus();

                // Reset Models to defaults explicitly
                ElfQueryModel.getInstance().reset();
                ModelSimModel.getInstance().reset();

                LoggingModelUtils.clearStatusAndConsole();

                setDefaultsCDT(wc);

                // Initialize Models based on selected project
                ConfigurationUtils.setAvailableProjects(ElfQueryModel.getInstance());
                com.torrazo.sbtgui.launch.ConfigurationUtils.setSelectedProject(config, ElfQueryModel.getInstance(), false);

                // Sync Models to launch configuration (without validation since
                // we are first creating
                // the launch configuration)
                ConfigurationUtils.syncLaunchConfigurationToModel(wc, ElfQueryModel.getInstance());
                ConfigurationUtils.syncLaunchConfigurationToModel(wc, ModelSimModel.getInstance());
                // The saved configuration replaces the local reference only; the caller's
                // reference is unchanged.
                config = wc.doSave();
                LoggingModelUtils.enableStatus(level);
            }
            catch (CoreException ce)
            {
                Activator.log(ce);
            }
        }
        return continueLaunch;
    }

}

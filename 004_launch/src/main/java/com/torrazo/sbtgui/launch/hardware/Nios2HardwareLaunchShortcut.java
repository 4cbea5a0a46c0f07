package com.torrazo.sbtgui.launch.hardware;

import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.ConfigurationUtils;

import java.util.logging.Level;

import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Shortcut for the "Nios II Hardware" launch configuration type.
 */
public class Nios2HardwareLaunchShortcut extends  AbstractNios2LaunchShortcut {
	private static final String DEFAULT_NEW_LAUNCH_NAME = "Nios II Hardware"; //$NON-NLS-1$

	@Override
	protected String getConfigID() {
		return "com.torrazo.sbtgui.launch.hardware.Nios2HardwareLaunchConfiguration";
	}
	
	@Override
	protected String getConfigType() {
		return DEFAULT_NEW_LAUNCH_NAME;
	}

	protected String getLaunchName() {
		return DEFAULT_NEW_LAUNCH_NAME ;
	}
	
	/**
	 * Reset the models and fill the newly created launch configuration from them.
	 * @param config newly created launch configuration
	 */
	protected boolean setDefaults(ILaunchConfiguration config) {
		boolean continueLaunch = true;
		ICDebugConfiguration debugConfig = getNios2DebugConfig(); 
		if(debugConfig != null){
			try{
				//setAttributes on a working copy and then save() in order to properly lock and unlock 
				ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
				// Status output is turned on again only when the save succeeds; a CoreException
				// skips enableStatus.
				Level level = LoggingModelUtils.disableStatus();

				//Clean the models
				ElfQueryModel.getInstance().reset();
				SystemConsoleConnectionModel.getInstance().reset();
				
				//Enable the byte stream device model
				SystemConsoleConnectionModel.getInstance().enableByteStreamDeviceModel(true);
				
				//Clear the log
				LoggingModelUtils.clearStatusAndConsole();

				//Select system console connection if available
				SystemConsoleConnectionModel.getInstance().selectIfSingleProcessorAvailable();

				//Set default values for CDT tab
				setDefaultsCDT(wc);	
				// The project list is filled before a project is selected, because the selection
				// picks from that list.
				ConfigurationUtils.setAvailableProjects(ElfQueryModel.getInstance());
				ConfigurationUtils.setSelectedProject(config, ElfQueryModel.getInstance(), false);  //Out of the box, set the first available

				//Set launch config attributes using the models that should control those values.
				ConfigurationUtils.syncLaunchConfigurationToModel(wc, ElfQueryModel.getInstance());
				ConfigurationUtils.syncLaunchConfigurationToModel(wc, SystemConsoleConnectionModel.getInstance());

				//Save working copy
				config = wc.doSave();
				LoggingModelUtils.enableStatus(level);				
			} catch (CoreException ce) {
				Activator.log(ce);
			}
		}
		return continueLaunch;
	}

	
}

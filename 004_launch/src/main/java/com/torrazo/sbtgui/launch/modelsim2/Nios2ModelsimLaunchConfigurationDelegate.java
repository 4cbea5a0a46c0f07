/*
 * Runs the make `sim` target for a ModelSim launch. It reads the project, SPD file, ELF file and
 * ModelSim path from the launch configuration and builds them into one command line. It runs that
 * command in the project directory with the tool bin paths enabled. A nonzero exit terminates the
 * launch and throws a CoreException that carries the command text and the return code.
 */
package com.torrazo.sbtgui.launch.modelsim2;

import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.launch.LaunchUtils;
import com.torrazo.sbtgui.launch.modelsim2.ui.ModelsimLaunchConfigurationModel;
import com.torrazo.utilities.AlteraNativeLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class Nios2ModelsimLaunchConfigurationDelegate
	extends LaunchConfigurationDelegate {
	
	/**
	 * Creates the executor that launch uses; a subclass can override this to supply a different
	 * IExecutor.
	 */
	protected IExecutor getExecutor() {
		return new Executor();
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		
        // A missing attribute reads as an empty string rather than null, so the command is still
        // assembled.
        String projectName = configuration.getAttribute(ModelsimLaunchConfigurationModel.PROJECT_PROPERTY, "");
        String spdFile = configuration.getAttribute(ModelsimLaunchConfigurationModel.SPD_FILE_PROPERTY, "");
        String elfFile = configuration.getAttribute(ModelsimLaunchConfigurationModel.ELF_FILE_PROPERTY, "");
        String modelsimPath = configuration.getAttribute(ModelsimLaunchConfigurationModel.MODELSIM_PATH_PROPERTY, "");
		
		List<String> commandArgs = new ArrayList<String>();
		commandArgs.add("make");
		commandArgs.add("sim");
		commandArgs.add("SPD='" + AlteraNativeLauncher.mixedpath(spdFile) + "'");
		commandArgs.add("ELF='" + AlteraNativeLauncher.mixedpath(elfFile) + "'");
		commandArgs.add("ENABLE_VSIM_GUI=1");
		// Each path is single-quoted so a path containing spaces stays one make variable.
		commandArgs.add("VSIM_DIR='" + AlteraNativeLauncher.mixedpath(modelsimPath) + "'");
		
		// Joins the arguments with single spaces, which leaves a trailing space; the same string
		// is executed and is quoted in the error message.
		StringBuilder sBuilder = new StringBuilder();
		for (String arg : commandArgs) {			
			sBuilder.append(arg);
			sBuilder.append(" ");
		}
		
		IProject project = LaunchUtils.getProject(projectName);
		// If no project is found under that name, startDirectory stays null and is passed to
		// Executable as is.
		File startDirectory = null;
		if (project != null) {
			startDirectory = project.getLocation().toFile();
		}

		boolean isWindows = System.getProperty("os.name").startsWith("Windows");
		Executable executable = new Executable(sBuilder.toString(), startDirectory, isWindows);
		executable.enableSopcBuilderBinPath();
		executable.enableGcc4BinPath();
		IExecutor e = getExecutor();
		IResult iresult = e.exec(executable, true);
		
		// Only a zero return code counts as success.
		if (iresult.getReturnCode() != 0) {
			launch.terminate();
			throw new CoreException(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch",
					"Failed Executing: " + sBuilder.toString() + " return code: " + iresult.getReturnCode()));
		}
	}
}

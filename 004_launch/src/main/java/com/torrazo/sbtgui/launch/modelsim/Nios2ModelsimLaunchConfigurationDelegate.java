/*
 * Runs a simulation for the selected project by building a shell command and executing it,
 * choosing between two paths from a flag held in the shared ELF query model. When the flag is
 * true, it runs the make target sim in the project directory, passing the SPD file, the chosen ELF
 * file and the simulator directory. Otherwise it builds the project's mem_init_install make target
 * and runs a Perl script from the tool root directory reported by the native launcher. On either
 * path it blocks on the command, and on a non-zero return code it terminates the launch and throws
 * a CoreException that carries the command text.
 */
package com.torrazo.sbtgui.launch.modelsim;

import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;
import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.LaunchUtils;
import com.torrazo.utilities.AlteraNativeLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Implementation of AbstractCLaunchDelegate for launching ModelSim.
 * 
 * 
 */
public class Nios2ModelsimLaunchConfigurationDelegate extends AbstractCLaunchDelegate
{
    /**
     * Creates and returns Executor object.
     * 
     * Subclasses may override this to supply their own Executor.
     */
    protected IExecutor getExecutor()
    {
        // Each launch gets a fresh executor; launch calls this once and uses the result for
        // whichever command it runs.
        return new Executor();
    }

    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
    {
        Boolean qsysGeneratedSystem = ElfQueryModel.getInstance().getElfQsysGeneratedSystem();
        // A missing project name reads as the empty string; when no project matches,
        // startDirectory stays null.
        String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
        IProject project = LaunchUtils.getProject(projectName);
        File startDirectory = null;
        if (project != null)
        {
            startDirectory = project.getLocation().toFile();
        }
        IExecutor executor = getExecutor();
        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        // A null flag is treated like false and takes the script path below.
        if (qsysGeneratedSystem != null && qsysGeneratedSystem == true)
        {

            List<String> commandArgs = new ArrayList<String>();
            commandArgs.add("make");
            commandArgs.add("sim");
            // Each path value is converted with mixedpath and wrapped in single quotes, so a path
            // containing spaces stays one make variable.
            commandArgs.add("SPD='" + AlteraNativeLauncher.mixedpath(configuration.getAttribute("spdPath", "")) + "'");
            // When enableElfUserFile is set, the elfUserFile attribute is passed as ELF, otherwise
            // elfFile; a missing attribute gives an empty quoted value.
            boolean enableElfUserFile = configuration.getAttribute("enableElfUserFile",
                    false);
            // use the elf user file if the user chose to override ELF.
            if (enableElfUserFile)
                commandArgs.add("ELF='" + AlteraNativeLauncher.mixedpath(configuration.getAttribute("elfUserFile", "")) + "'");
            else
                commandArgs.add("ELF='" + AlteraNativeLauncher.mixedpath(configuration.getAttribute("elfFile", "")) + "'");
            commandArgs.add("ENABLE_VSIM_GUI=1");
            IModelSimModel modelsimModel = ModelSimModel.getInstance();
            String modelsimPath = modelsimModel.getModelSimPath().getPath();
            commandArgs.add("VSIM_DIR='" + AlteraNativeLauncher.mixedpath(modelsimPath) + "'");

            // Arguments are joined with a space after each one, so make, sim and SPD='a.spd'
            // become "make sim SPD='a.spd' " with a trailing space.
            StringBuilder sBuilder = new StringBuilder();
            for (String arg : commandArgs)
            {
                sBuilder.append(arg);
                sBuilder.append(" ");
            }
            Executable executable = new Executable(sBuilder.toString(), startDirectory, isWindows);
            executable.enableSopcBuilderBinPath();
            IResult iresult = executor.exec(executable, true);
            // A non-zero exit code terminates the launch before the error is thrown.
            if (iresult.getReturnCode() != 0)
            {
                launch.terminate();
                throw new CoreException(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", "Failed Executing: " + sBuilder.toString()
                        + " return code: " + iresult.getReturnCode()));
            }
            // Returning here keeps the make path from also running the script path.
            return;
        }

        // Used twice below: as the working directory when it exists on disk, and as the middle
        // field of the script argument even when it does not.
        String quartusProjectDir = ElfQueryModel.getInstance().getElfQuartusProjectDir();
        // Prefer the Quartus project directory as the working directory
        // when it exists; otherwise keep the project directory.
        if (quartusProjectDir != null && new File(quartusProjectDir).exists())
        {
            startDirectory = new File(quartusProjectDir);
        }

        // Build the mem_init_install make target before running ModelSim
        if (project != null)
        {
            // The make target is built synchronously with the launch's monitor before the script
            // runs; a missing target or project is only logged, and the script still runs.
            IMakeTarget makeTarget = MakeCorePlugin.getDefault().getTargetManager().findTarget(project, "mem_init_install");
            if (makeTarget != null)
            {
                makeTarget.build(monitor);
            }
            else
            {
                Activator.logError("No mem_init_install make target found for this launch's selected project");
            }
        }
        else
        {
            Activator.logError("No project selected for this launch");
        }

        List<String> commandArgs = new ArrayList<String>();

        AlteraNativeLauncher runModelSim = new AlteraNativeLauncher();
        commandArgs.add(runModelSim.getPerlExe());
        commandArgs.add(runModelSim.getSopcBuilderRootDir() + "/bin/run_modelsim.pl");
        IModelSimModel modelsimModel = ModelSimModel.getInstance();
        String modelsimPath = modelsimModel.getModelSimPath().getPath();
        String sopcDesignName = ElfQueryModel.getInstance().getElfSystemName();

        // The script takes one comma-joined argument; for example, simulator path /opt/sim,
        // directory /work/q and system name top give "/opt/sim,/work/q,top".
        commandArgs.add(modelsimPath + "," + quartusProjectDir + "," + sopcDesignName);

        StringBuilder sBuilder = new StringBuilder();
        for (String arg : commandArgs)
        {
            sBuilder.append(arg);
            sBuilder.append(" ");
        }
        // Unlike the make path, this path passes false as the third Executable argument whatever
        // the platform.
        IResult iresult = executor.exec(new Executable(sBuilder.toString(), startDirectory, false), true);
        if (iresult.getReturnCode() != 0)
        {
            launch.terminate();
            throw new CoreException(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", "Failed Executing: " + sBuilder.toString()
                    + " return code: " + iresult.getReturnCode()));
        }
    }

    @Override
    protected String getPluginID()
    {
        return "com.torrazo.sbtgui.launch";
    }
}

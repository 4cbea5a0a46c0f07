/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.launch;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Base of C/C++ launch delegates: reads and checks the project, program, arguments, environment,
 * working directory and debugger of a launch configuration.
 */
public abstract class AbstractCLaunchDelegate extends LaunchConfigurationDelegate {

	/**
	 * @return the plug-in id used in the statuses of this delegate
	 */
	protected abstract String getPluginID();

	/**
	 * Throws a CoreException with the message, cause and code.
	 */
	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginID(), code, message, exception));
	}

	/**
	 * @return the project name of the configuration, or null
	 */
	public static String getProjectName(ILaunchConfiguration configuration) throws CoreException {
		return configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
	}

	/**
	 * @return the C project of the configuration, or null when it names none or no C project
	 */
	protected ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
		String name = getProjectName(configuration);
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		return CoreModel.getDefault().create(ResourcesPlugin.getWorkspace().getRoot().getProject(name.trim()));
	}

	/**
	 * @return the C project of the configuration
	 * @throws CoreException when it names no open C project
	 */
	protected ICProject verifyCProject(ILaunchConfiguration configuration) throws CoreException {
		String name = getProjectName(configuration);
		if (name == null) {
			abort("C/C++ project not specified", null, //$NON-NLS-1$
					ICDTLaunchConfigurationConstantsCodes.ERR_UNSPECIFIED_PROJECT);
		}
		ICProject cproject = getCProject(configuration);
		if (cproject == null) {
			abort("Project " + name + " does not exist or is not a C/C++ project", null, //$NON-NLS-1$ //$NON-NLS-2$
					ICDTLaunchConfigurationConstantsCodes.ERR_NOT_A_C_PROJECT);
		}
		return cproject;
	}

	/**
	 * @return the location of the program of the configuration
	 * @throws CoreException when the program is not named or is not a file of the project
	 */
	protected IPath verifyProgramFile(ILaunchConfiguration configuration) throws CoreException {
		ICProject cproject = verifyCProject(configuration);
		String program = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, (String) null);
		if (program == null || program.length() == 0) {
			abort("Program file not specified", null, ICDTLaunchConfigurationConstantsCodes.ERR_UNSPECIFIED_PROGRAM); //$NON-NLS-1$
		}
		IFile file = cproject.getProject().getFile(new Path(program));
		if (file.getLocation() == null || !file.getLocation().toFile().exists()) {
			abort("Program file does not exist", null, ICDTLaunchConfigurationConstantsCodes.ERR_PROGRAM_NOT_EXIST); //$NON-NLS-1$
		}
		return file.getLocation();
	}

	/**
	 * @return the program as a binary object
	 * @throws CoreException when it is not an ELF file
	 */
	protected IBinaryParser.IBinaryObject verifyBinary(ICProject project, final IPath exePath) throws CoreException {
		try {
			// This stub accepts only ELF files, while CDT tries the binary parsers configured for
			// the project.
			new Elf(exePath.toOSString()).dispose();
		} catch (IOException e) {
			abort("Program is not a recognized executable", e, ICDTLaunchConfigurationConstantsCodes.ERR_PROGRAM_NOT_BINARY); //$NON-NLS-1$
		}
		return new IBinaryParser.IBinaryObject() {
			@Override
			public IPath getPath() {
				return exePath;
			}

			@Override
			public String getName() {
				return exePath.lastSegment();
			}
		};
	}

	/**
	 * @return the program arguments, with variables substituted, split like a command line
	 */
	protected String[] getProgramArgumentsArray(ILaunchConfiguration configuration) throws CoreException {
		String args = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, ""); //$NON-NLS-1$
		args = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(args);
		return DebugPlugin.parseArguments(args);
	}

	/**
	 * @return the environment the configuration gives the program (all of it when it appends to
	 *         the native one)
	 */
	protected Properties getEnvironmentAsProperty(ILaunchConfiguration configuration) throws CoreException {
		Properties p = new Properties();
		String[] env = DebugPlugin.getDefault().getLaunchManager().getEnvironment(configuration);
		if (env == null) {
			for (Map.Entry<String, String> e : System.getenv().entrySet()) {
				p.setProperty(e.getKey(), e.getValue());
			}
			return p;
		}
		for (String e : env) {
			int eq = e.indexOf('=');
			if (eq > 0) {
				p.setProperty(e.substring(0, eq), e.substring(eq + 1));
			}
		}
		return p;
	}

	/**
	 * @return the working directory of the configuration; the project directory when none is set
	 */
	protected File getWorkingDirectory(ILaunchConfiguration configuration) throws CoreException {
		String dir = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, (String) null);
		if (dir != null && dir.length() > 0) {
			dir = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(dir);
			return new File(dir);
		}
		ICProject cproject = getCProject(configuration);
		return cproject == null ? null : cproject.getProject().getLocation().toFile();
	}

	/**
	 * @return the debugger the configuration names
	 * @throws CoreException when it names none that is declared
	 */
	protected ICDebugConfiguration getDebugConfig(ILaunchConfiguration configuration) throws CoreException {
		String id = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, ""); //$NON-NLS-1$
		ICDebugConfiguration dbg = CDebugCorePlugin.getDefault().getDebugConfiguration(id);
		if (dbg == null) {
			abort("Debugger " + id + " is not installed", null, //$NON-NLS-1$ //$NON-NLS-2$
					ICDTLaunchConfigurationConstantsCodes.ERR_DEBUGGER_NOT_INSTALLED);
		}
		return dbg;
	}

	/**
	 * Gives the launch the configuration's source locator (or a C source lookup director) when
	 * it has none.
	 */
	protected void setDefaultSourceLocator(ILaunch launch, ILaunchConfiguration configuration) throws CoreException {
		if (launch.getSourceLocator() != null) {
			return;
		}
		String id = configuration.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, (String) null);
		if (id == null) {
			id = configuration.getType().getSourceLocatorId();
		}
		ISourceLocator locator;
		if (id != null) {
			IPersistableSourceLocator l = DebugPlugin.getDefault().getLaunchManager().newSourceLocator(id);
			String memento = configuration.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, (String) null);
			if (memento == null) {
				l.initializeDefaults(configuration);
			} else {
				l.initializeFromMemento(memento);
			}
			locator = l;
		} else {
			CSourceLookupDirector d = new CSourceLookupDirector();
			d.initializeDefaults(configuration);
			locator = d;
		}
		launch.setSourceLocator(locator);
	}

	/**
	 * @return the label of a debug target
	 */
	protected String renderTargetLabel(ICDebugConfiguration debugConfig) {
		return debugConfig == null ? "" : renderProcessLabel(debugConfig.getName()); //$NON-NLS-1$
	}

	/**
	 * @return the label of a process: the command and the start time
	 */
	protected String renderProcessLabel(String commandLine) {
		return commandLine + " (" + DateFormat.getDateTimeInstance().format(new Date()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Status codes of the checks.
	 */
	private interface ICDTLaunchConfigurationConstantsCodes {
		int ERR_UNSPECIFIED_PROJECT = 100;
		int ERR_NOT_A_C_PROJECT = 101;
		int ERR_UNSPECIFIED_PROGRAM = 102;
		int ERR_PROGRAM_NOT_EXIST = 103;
		int ERR_PROGRAM_NOT_BINARY = 107;
		int ERR_DEBUGGER_NOT_INSTALLED = 108;
	}
}

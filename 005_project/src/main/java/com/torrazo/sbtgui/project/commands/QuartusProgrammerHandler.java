/*
 * Command handler that runs the Quartus programmer asynchronously for an application project, in
 * the Quartus project directory named by that project's Makefile. run keeps the base selection
 * only if it has the application nature. Because getProject is overridden to return that field,
 * getAppProject exists to reach the base class's selection. getWorkingDirectory reads
 * QUARTUS_PROJECT_DIR from the Makefile and turns it into an absolute directory, logging every
 * failure as an error and returning null.
 */
package com.torrazo.sbtgui.project.commands;

import com.torrazo.sbtgui.core.commandline.AbstractNios2Handler;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.builder.QuartusProgrammerBuilder;
import com.torrazo.sbtgui.core.commandline.model.Nios2AppMakefile;
import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class QuartusProgrammerHandler extends AbstractNios2Handler {
	private static Messages m = new Messages(QuartusProgrammerHandler.class);

	private enum Message {
		JOBNAME
	}

	static final String jobName = m.getString(Message.JOBNAME);
	IProject appProject;


	public QuartusProgrammerHandler() {
		this(Activator.getDefault().getLog());
	}

	protected QuartusProgrammerHandler(ILog log) {
		super(jobName, true);
		setLog(log);
	}

	@Override
	protected void run() {
		try {
			// appProject is set only for projects with the application nature; a non-app selection
			// leaves it null.
			appProject = null;
			// A CoreException from hasNature, such as for a project that is missing or not open,
			// leaves appProject null and is logged without its stack trace.
			if (getAppProject() != null && getAppProject().hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature")) {
				appProject = getAppProject();
			}
		} catch (CoreException e) {
			getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, Activator.PLUGIN_ID, e.getMessage()));
		}

		// This runs even when appProject is null, and the working directory is then null too.
		super.runAsync();
	}

	protected IProject getAppProject() {
		return super.getProject();
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	protected Shell getShell(){
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	protected ICommandBuilder getBuilder() {
		return new QuartusProgrammerBuilder();
	}

	protected IProject getProject() {
		return appProject;
	}

	protected File getWorkingDirectory() {
		if (appProject == null) {
			return null;
		}

		File appProjectDir = appProject.getLocation().toFile();
		Nios2AppMakefile appMakefile = new Nios2AppMakefile(appProjectDir);
		if (!appMakefile.load()) {
			getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, Activator.PLUGIN_ID, "Unable to read from Makefile in " + appProjectDir.getAbsolutePath()));
			return null;
		}

		String path = appMakefile.getValue("QUARTUS_PROJECT_DIR");
		if (path == null || path.length() == 0) {
			getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, Activator.PLUGIN_ID, "Unknown Quartus project directory"));
			return null;
		}

		/* Now we need to determine the absolute path referenced. */
		File quartusProjectDir = new File(path);
		// An absolute path is used as written but must exist; a relative path is only
		// canonicalized and is not checked for existence.
		if (quartusProjectDir.isAbsolute()) {
			/* Verify if the directory exists. */
			if (!quartusProjectDir.exists()) {
				getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, Activator.PLUGIN_ID, "Quartus project directory '" + quartusProjectDir.getAbsolutePath() + "' does not exist"));
				quartusProjectDir = null;
			}
		} else {
			/*
			 * Resolve the relative path against the application project directory.
			 */
			try {
				// For example, app directory /work/app and path ../hw give /work/app/../hw, which
				// is canonicalized to /work/hw.
				quartusProjectDir = new File(appProjectDir.getAbsolutePath() + File.separator + path).getCanonicalFile();
			} catch (IOException e) {
				// quartusProjectDir still holds the unresolved relative File here, so the message
				// shows the path exactly as written in the Makefile.
				getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, Activator.PLUGIN_ID, "Unable to determine Quartus project directory using relative path '" + quartusProjectDir.getPath() + "'"));
				quartusProjectDir = null;
			}
		}

		return quartusProjectDir;
	}
}

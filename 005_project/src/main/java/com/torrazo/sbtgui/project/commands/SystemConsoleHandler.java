/*
 * Command handler that launches System Console asynchronously, optionally tied to an application
 * project chosen in a dialog. run prompts for the project. getExecutable then builds the command,
 * adding --project_dir when the project's Makefile names a resolvable Quartus project directory,
 * and runs it in the application project's directory. getProject is overridden to return the
 * dialog choice, so the base class's own selection is read through super.getProject only to
 * preselect it. With no project chosen, both directories are null and the tool starts without a
 * project.
 */
package com.torrazo.sbtgui.project.commands;

import com.torrazo.sbtgui.core.commandline.AbstractNios2Handler;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.SystemConsoleBuilder;
import com.torrazo.sbtgui.core.commandline.model.Nios2AppMakefile;
import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.fieldeditor.NatureFilter;
import com.torrazo.sbtgui.project.fieldeditor.ProjectSelectionAllowEmptyDialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SystemConsoleHandler extends AbstractNios2Handler {
	private static Messages m = new Messages(SystemConsoleHandler.class);

	private enum Message {
		JOBNAME
	}

	static final String jobName = m.getString(Message.JOBNAME);
	IProject appProject;


	public SystemConsoleHandler() {
		this(Activator.getDefault().getLog());
	}

	protected SystemConsoleHandler(ILog log) {
		super(jobName, true);
		setLog(log);
	}

	@Override
	protected void run() {
		// The filter limits the list to projects with the application nature, and the code below
		// handles the dialog finishing with nothing selected.
		ProjectSelectionAllowEmptyDialog dialog =
				new ProjectSelectionAllowEmptyDialog(getShell(), null, "System Console",
						"Select an application project",
						new NatureFilter("com.torrazo.sbtgui.project.SBTGUIAppNature"));

		IProject initialSelection = super.getProject();
		if (initialSelection != null) {
			dialog.setInitialSelections(new IProject [] { initialSelection });
		}

		/* Prompt the project. */
		appProject = null;
		// Cancelling the dialog, or answering no to the follow-up question, returns without
		// launching anything.
		if (dialog.open() == Window.OK) {
			if (dialog.getFirstResult() == null) {
				/* No project has been selected. Ask the user if we should continue. */
				if (!MessageDialog.openQuestion(getShell(), "System Console", "No application project has been selected. Continue to launch System Console anyway?")) {
					return;
				}
			} else {
				appProject = (IProject)dialog.getFirstResult();
			}

			/* Run asynchronously. */
			super.runAsync();
		}
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	protected Shell getShell(){
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	protected ICommandBuilder getBuilder() {
		return new SystemConsoleBuilder();
	}

	protected IProject getProject() {
		return appProject;
	}

	protected File getWorkingDirectory() {
		if (appProject == null) {
			return null;
		}

		File appProjectDir = appProject.getLocation().toFile();

		/* The working directory is the same as the application directory. */
		return appProjectDir.getAbsoluteFile();
	}

	protected IExecutable getExecutable() {
		ICommandBuilder builder = getBuilder();

		/* Determine the quartus dir. It may be null. */
		File quartusProjectDir = getQuartusProjectDir();
		// The Quartus directory is optional here, so a null result just leaves out --project_dir.
		if (quartusProjectDir != null) {
			builder.addOption("--project_dir", quartusProjectDir.getPath());
		}

		// Passes null as the working directory when no project was chosen.
		return builder.toExecutable(getWorkingDirectory());
	}

	/**
	 * Resolves the Quartus directory the same way as the programmer handler, but logs at warning
	 * severity because a null result only drops an option. An absolute path must exist. A relative
	 * one is joined to the application directory and canonicalized; for example, /work/app plus
	 * ../hw gives /work/hw.
	 */
	protected File getQuartusProjectDir() {
		if (appProject == null) {
			return null;
		}

		File appProjectDir = appProject.getLocation().toFile();
		Nios2AppMakefile appMakefile = new Nios2AppMakefile(appProjectDir);
		if (!appMakefile.load()) {
			getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.WARNING, Activator.PLUGIN_ID, "Unable to read from Makefile in " + appProjectDir.getAbsolutePath()));
			return null;
		}

		String path = appMakefile.getValue("QUARTUS_PROJECT_DIR");
		if (path == null || path.length() == 0) {
			getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.WARNING, Activator.PLUGIN_ID, "Unable to determine Quartus project directory: " + appProject.getName()));
			return null;
		}

		/* Now we need to determine the absolute path referenced. */
		File quartusProjectDir = new File(path);
		if (quartusProjectDir.isAbsolute()) {
			/* Verify if the directory exists. */
			if (!quartusProjectDir.exists()) {
				getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.WARNING, Activator.PLUGIN_ID, "Quartus project directory does not exist: " + quartusProjectDir.getAbsolutePath()));
				quartusProjectDir = null;
			}
		} else {
			/*
			 * Resolve the relative path against the application project directory.
			 */
			try {
				quartusProjectDir = new File(appProjectDir.getAbsolutePath() + File.separator + path).getCanonicalFile();
			} catch (IOException e) {
				// quartusProjectDir is still the relative File at this point, so the message shows
				// the unresolved path.
				getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.WARNING, Activator.PLUGIN_ID, "Unable to determine absolute Quartus project directory: " + quartusProjectDir.getPath()));
				quartusProjectDir = null;
			}
		}

		return quartusProjectDir;
	}
}

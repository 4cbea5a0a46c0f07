/*
 * Creates an SBTGUI project by running the model's sbt commands and then importing the result into
 * the workspace. createProjectWithProgress builds a runnable that runs every command through
 * runCommand, then imports either the single model location or each listed project, running that
 * project's own command first. executeCommands runs that runnable in the given runnable context
 * and turns any failure into an error dialog. runCommand creates the working directory when needed
 * and turns a non-zero exit code into an InvocationTargetException that carries stderr.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.project.importer.IImporter;
import com.torrazo.sbtgui.project.importer.Importer;
import com.torrazo.sbtgui.ui.model.IImportProject;
import com.torrazo.sbtgui.ui.model.ISbtguiProject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Create an SBTGUI project.
 */
public class NewSbtGuiProject {

	private ISbtguiProject model;
	private Messages messages;
	/**
	 * Created in the constructor; runCommand reaches it only through getExecutor.
	 */
	private IExecutor executor;
	private IRunnableContext runnableContext;

	private enum Message {
		CANT_CREATE_WORKING_DIR,
		CREATE_NEW_PROJECT,
		IMPORTING_PROJECT_TO_WORKSPACE,
		UNABLE_TO_CREATE_PROJECT,
		UNABLE_TO_EXECUTE,
		FAILED_BSP_CREATE
	}

	public ISbtguiProject getModel() {
		return model;
	}

	public IExecutor getExecutor() {
		return executor;
	}

	public NewSbtGuiProject(ISbtguiProject model,
			IRunnableContext runnableContext) {
		this.model = model;
		executor = new Executor();
		// The lookup is keyed on the wizard class, not on this class, so the texts come from the
		// wizard's messages.
		messages = new Messages(NewSbtguiProjectWizard.class);
        this.runnableContext = runnableContext;
	}

    IImporter importer = new Importer();

	/**
	 * Create a Runnable with Progress that can be run to create the project
	 */
	protected IRunnableWithProgress createProjectWithProgress() {
		return new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				monitor.worked(1);
				monitor.setTaskName(messages
						.getString(Message.CREATE_NEW_PROJECT));
				List<IExecutable> sbtCommands = getModel().getSbtCommands();
				for (IExecutable cmd : sbtCommands) {
					// A failing command throws out of the runnable, so no import is attempted.
					runCommand(cmd);
				}
				monitor.worked(1);
				monitor.setTaskName(messages
						.getString(Message.IMPORTING_PROJECT_TO_WORKSPACE));
				try {
					List<IImportProject> list = getModel().getProjects();
					// With no listed projects, the model's own location is imported as one project
					// under the model's name.
					if (list == null || list.size() == 0) {
						importer.importProject(getModel().getLocation(),
								getModel().getName(), monitor, true, true,
								false, null);
					} else {
						for (IImportProject project : list) {
							// Some projects have a command to run before
							// they are imported.
							if (project.getCommand() != null) {
								// The project's command runs before its own import, and a failure
								// stops the loop, so later projects are not imported.
								runCommand(project.getCommand());
							}
							importer.importProject(project.getLocation(),
									project.getName(), monitor, true, true,
									false, null);
						}
					}
				} catch (InvocationTargetException e) {
					// Rethrown as is so it is not wrapped a second time; any other exception is
					// wrapped below for the runnable context.
					throw e;
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
				// Reached only when every command and import has succeeded.
				monitor.done();
			}
		};
	}

	protected void runCommand(IExecutable cmd) throws InvocationTargetException {
		File dir = cmd.getDirectory();
		// mkdirs is tried only when the directory is missing; if it cannot be created, the error
		// text ends with the absolute path.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new InvocationTargetException(
					new Exception(messages
							.getString(Message.CANT_CREATE_WORKING_DIR)
							+ cmd.getDirectory().getAbsolutePath()));
		}
		IResult result = getExecutor().exec(cmd, true);
		// A non-zero exit code fails with a message naming the command, and the command's stderr
		// becomes the nested cause.
		if (result.getReturnCode() != 0) {
			throw new InvocationTargetException(new Exception(
					messages.getString(Message.UNABLE_TO_EXECUTE)
							+ cmd.getCommand(), new Exception(result
							.getStderr())));
		}
	}

    /*
     * called internally by the wizard
     */
    public void executeCommands(boolean bspWizard) {
        try {
            // Runs the runnable forked from the UI thread and allows cancelling, then blocks until
            // it finishes.
            runnableContext.run(true, true, createProjectWithProgress());
        } catch (InvocationTargetException e) {
            IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench()
                    .getWorkbenchWindows();
            MessageBox box = new MessageBox(workbenchWindows[0].getShell(),
                    SWT.ICON_ERROR);
            // For the BSP wizard a fixed text replaces the exception message; if there is no
            // target exception, the box has no message text.
            if (e.getTargetException() != null) {
                if (bspWizard)
                    box.setMessage(messages.getString(Message.FAILED_BSP_CREATE));
                else
                    box.setMessage(e.getTargetException().getMessage());
            }
            box.setText("Error Creating Project");
            box.open();
        } catch (InterruptedException e) {
            IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench()
                    .getWorkbenchWindows();
            MessageBox box = new MessageBox(workbenchWindows[0].getShell(),
                    SWT.ICON_ERROR);
            box.setMessage(e.getMessage());
            box.setText("Error Creating Project");
            box.open();
        }
    }


	protected IStatus getStatus(Throwable t) {
		// A null throwable gives an empty message and a null cause.
		String message = t == null ? "" : t.getMessage(); //$NON-NLS-1$
		Throwable cause = t == null ? null : t.getCause();
		return new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", 0, //$NON-NLS-1$
				message, cause);
	}
}

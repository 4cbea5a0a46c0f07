/*
 * Command handler that launches the BSP editor tool through the shared handler base, pointing it
 * at the project's BSP settings when that project has the BSP nature. run resolves bspProject from
 * the base class's selection before delegating to super.run. getProject is overridden to return
 * that field, so getExecutable sees null for any non-BSP selection and builds a bare command with
 * no working directory.
 */
package com.torrazo.sbtgui.project.commands;

import com.torrazo.sbtgui.core.commandline.AbstractNios2Handler;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspEditorBuilder;
import com.torrazo.sbtgui.core.helper.SBTGUIProjectHelper;
import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class BSPEditorHandler extends AbstractNios2Handler {
	private static Messages m = new Messages(BSPEditorHandler.class);

	private enum Message {
		JOBNAME
	}

	IProject bspProject;
	/**
	 * Depends on m being initialized first, because static initializers run in declaration order;
	 * a missing JOBNAME key yields "!JOBNAME!".
	 */
	static final String jobName = m.getString(Message.JOBNAME);

	public BSPEditorHandler() {
		this(Activator.getDefault().getLog());
		// Only this public constructor sets the expected exit code to zero; the log-injecting
		// constructor does not set it.
		setExpectedReturnCode(0);
	}

	protected BSPEditorHandler(ILog log) {
		super(jobName, true);
		setLog(log);
	}

	protected ICommandBuilder getBuilder(){
		return new Nios2BspEditorBuilder();
	}

	@Override
	protected void run() {
		try {
			// bspProject is assigned only for BSP-nature projects; otherwise it is null.
			bspProject = null;
			if (super.getProject() != null && super.getProject().getNature("com.torrazo.sbtgui.project.SBTGUIBspNature") != null) {
				bspProject = super.getProject();
			}
		} catch (CoreException e) {
			getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
		}
		super.run();
	}

	protected Shell getShell(){
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	protected IProject getProject() {
		return bspProject;
	}

	protected IExecutable getExecutable() {
		ICommandBuilder builder = getBuilder();

		if(getProject() == null) {
			return builder.toExecutable();
		}

		String bspSettings = null;
		try {
			bspSettings = new SBTGUIProjectHelper().getBspName(getProject().getLocation().toFile());
			// If the settings name cannot be read, the error is logged and the tool still runs in
			// the project directory, just without the --settings option.
			builder.addOption("--settings", bspSettings);
		} catch (IOException e) {
			getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, Activator.PLUGIN_ID, "Unable to determine BSP settings file", e));
		}

		return builder.toExecutable(getProject().getLocation().toFile());
	}

}

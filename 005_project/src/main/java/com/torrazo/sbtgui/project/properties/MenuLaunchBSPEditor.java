/*
 * Opens the BSP editor for the selected project as a user job, passing a --settings path when one
 * can be found. For application and library projects, the path comes from BSP_ROOT_DIR in the
 * project Makefile. For other projects, it comes from the working directory. The job holds a
 * modify rule on the project.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspEditorBuilder;
import com.torrazo.sbtgui.core.commandline.model.Nios2AppMakefile;
import com.torrazo.sbtgui.core.commandline.model.Nios2LibMakefile;
import com.torrazo.sbtgui.core.helper.SBTGUIProjectHelper;
import com.torrazo.sbtgui.project.Messages;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IObjectActionDelegate;

public class MenuLaunchBSPEditor extends AbstractMenuLauncher implements IObjectActionDelegate {

	private enum Message {
		JOBNAME
	}

	private static Messages m = new Messages(MenuLaunchBSPEditor.class);
	protected static final String JOB_NAME = m.getString(Message.JOBNAME);

	public MenuLaunchBSPEditor() {
		super(JOB_NAME);
	}
	
	/**
	 * Returns null when no single project with a local location is selected.
	 */
	protected String getSettingsFile() throws CoreException, IOException {
		if (getWorkingDirectory() == null)
            return null;

		// Both nature branches run the same steps and differ only in the Makefile class they load.
		if (getProject().hasNature(
                "com.torrazo.sbtgui.project.SBTGUIAppNature")) {
			Nios2AppMakefile makefile = new Nios2AppMakefile(
					new File(getProject().getLocationURI().getPath()));
			makefile.load();
			String bspDir = makefile.getValue("BSP_ROOT_DIR");
			// BSP_ROOT_DIR is resolved against the project directory, and canonicalising removes
			// "..". For example, "../bsp" under /ws/app becomes /ws/bsp, and the name from
			// getBspName is then appended.
			String absBspDir = new File(getWorkingDirectory(), bspDir).getCanonicalPath();
			String absSettingsDir = new File(absBspDir, SBTGUIProjectHelper.getBspName(new File(getWorkingDirectory(), bspDir))).getAbsolutePath();
			return absSettingsDir;
		} else if (getProject().hasNature(
				"com.torrazo.sbtgui.project.SBTGUILibNature")) {
			Nios2LibMakefile makefile = new Nios2LibMakefile(
					new File(getProject().getLocationURI()
									.getPath()));
			makefile.load();
			String bspDir = makefile.getValue("BSP_ROOT_DIR");
			String absBspDir = new File(getWorkingDirectory(), bspDir).getCanonicalPath();
			String absSettingsDir = new File(absBspDir, SBTGUIProjectHelper.getBspName(new File(getWorkingDirectory(), bspDir))).getAbsolutePath();
			return absSettingsDir;
		}else{
			try {
				// For other projects, the helper's result is returned as is, without joining it to
				// any directory.
				return SBTGUIProjectHelper.getBspName(getWorkingDirectory());
			} catch (IOException e) {
				return null;
			}
		}
	}

	@Override
	public IExecutable getExecutable() {
		Nios2BspEditorBuilder builder = new Nios2BspEditorBuilder();
		String bspSettings = null;
		try {
			// The dialogs below open synchronously, so this must run on the UI thread. runAsJob
			// calls it from run(IAction).
			bspSettings = getSettingsFile();
		} catch (CoreException e) {
			e.printStackTrace();
			MessageDialog.openError(this.getShell(),"Error getting project nature","Internal Error, failed to get project nature");
			// Returning null here hands ExecutableJob a null executable.
			return null;
		} catch (IOException e) {
			MessageDialog.openError(this.getShell(),"Error getting bsp directory","Internal Error, failed to get settings.bsp in bsp directory");
			e.printStackTrace();
			return null;
		}
		// Without a settings path, the editor starts with no --settings option.
		if (bspSettings!=null) {
		  builder.addOption("--settings", bspSettings);
		}
		
		return builder.toExecutable(getWorkingDirectory());
	}
	

	@Override
	protected ISchedulingRule getSchedulingRule() {
		return getResourceRuleFactory().modifyRule(getProject());
	}

	
}

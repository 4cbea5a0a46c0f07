/*
 * Provides the common wizard for SBTGUI project creation, with each subclass supplying the project
 * model. Finish switches perspective according to the extension configuration, saves preferences,
 * and then runs project creation with the wizard container as its runnable context.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.Activator;
import com.torrazo.sbtgui.ui.model.ISbtguiProject;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public abstract class NewSbtguiProjectWizard extends Wizard implements
		IExecutableExtension {

	/**
	 * Kept from setInitializationData so performFinish can update the perspective.
	 */
	private IConfigurationElement config;

	public NewSbtguiProjectWizard() {
		// Needed because the wizard container serves as the runnable context for project creation.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		this.config = config;
	}

	@Override
	public boolean performFinish() {
		BasicNewProjectResourceWizard.updatePerspective(config);
		savePreferences();

		NewSbtGuiProject newSbtGuiProject = new NewSbtGuiProject(getModel(),
				getContainer());
        // Creation errors are shown in a dialog inside executeCommands, so Finish still returns
        // true and the wizard closes.
        newSbtGuiProject.executeCommands(this instanceof NewBspWizard);

		return true;
	}

	public void savePreferences() {
		try {
			((IPersistentPreferenceStore) getPreferenceStore()).save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Do nothing
	}

	abstract public ISbtguiProject getModel();

}

/*
 * Wizard that shares one NewSoftwareExampleProjectModel between its two pages and seeds it with
 * the workspace root's folder. On save it stores three model values as preferences before the
 * superclass saves its own.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.ISbtguiProject;
import com.torrazo.sbtgui.ui.model.NewSoftwareExampleProjectModel;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewSoftwareExampleWizard extends NewSbtguiProjectWizard implements INewWizard {
	private enum Message {
		PAGE_NAME, PAGE_NAME_2, WINDOW_TITLE
	}

	private NewSoftwareExampleProjectModel model = new NewSoftwareExampleProjectModel();

	private Messages m = new Messages(NewSoftwareExampleWizard.class);

	public NewSoftwareExampleWizard() {
		setWindowTitle(m.getString(Message.WINDOW_TITLE));
		// set workspace location for default location
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		File location = workspace.getRoot().getLocation().toFile();
		model.setWorkspaceLocation(location);
	}

	public void addPages() {
		addPage(new NewSoftwareExampleWizardPage(model, m.getString(Message.PAGE_NAME)));
		addPage(new NewSoftwareExampleWizardPage2(model, m.getString(Message.PAGE_NAME_2)));
	}

	public ISbtguiProject getModel() {
		return model;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
	}

	public boolean performFinish() {
		boolean result = super.performFinish();
		// Only a failed finish refreshes the model; the superclass result is returned unchanged
		// either way.
		if (!result) {
			model.refresh();
		}
		return result;
	}

	@Override
	public void savePreferences() {
		// newSoftwareExampleWizardPage2.newBspLocation is also the key the page's browse dialog
		// passes to useDefaultIfNotSet.
		getPreferenceStore().setValue("newSoftwareExampleWizardPage.sopcinfoFile", model.getSopcinfoFile());
		getPreferenceStore().setValue("newSoftwareExampleWizardPage.defaultLocation", model.getDefaultLocation());
		getPreferenceStore().setValue("newSoftwareExampleWizardPage2.newBspLocation", model.getNewBspLocation());
		super.savePreferences();
	}
}

/*
 * A wizard that holds one NewLibraryProjectModel, seeded at construction with the workspace root's
 * file-system location, and shows it through a single NewLibraryWizardPage. savePreferences stores
 * the BSP and default locations under the keys that NewLibraryUI's browse buttons read back, then
 * calls the superclass.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.ISbtguiProject;
import com.torrazo.sbtgui.ui.model.NewLibraryProjectModel;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.INewWizard;

public class NewLibraryWizard extends NewSbtguiProjectWizard implements
		INewWizard {

	private NewLibraryProjectModel model = new NewLibraryProjectModel();

	private Messages m;

	private enum Message {
		PAGE_NAME,
		WINDOW_TITLE,
	}

	public NewLibraryWizard() {

		m = new Messages(NewLibraryWizard.class);
		setWindowTitle(m.getString(Message.WINDOW_TITLE));

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		File location = workspace.getRoot().getLocation().toFile();
		model.setWorkspaceLocation(location);
	}

	public void addPages() {
		addPage(new NewLibraryWizardPage(model, m.getString(Message.PAGE_NAME)));
	}

	@Override
	public ISbtguiProject getModel() {
		return model;
	}

	@Override
	public boolean performFinish() {
		boolean result = super.performFinish();
		if (!result) {
			// The model is refreshed only when the superclass reports failure, because a false
			// result keeps the wizard open on the current model.
			model.refresh();
		}
		return result;
	}

	@Override
	public void savePreferences() {
		this.getPreferenceStore().setValue("newLibraryWizardPage.bspLocation",
				model.getBspLocation());
		this.getPreferenceStore().setValue(
				"newLibraryWizardPage.defaultLocation",
				model.getDefaultLocation());
		super.savePreferences();
	}

}

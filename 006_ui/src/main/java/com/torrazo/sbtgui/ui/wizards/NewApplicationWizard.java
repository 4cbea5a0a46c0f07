/*
 * Runs an Eclipse new-project wizard for an application: it seeds a model with the workspace root
 * folder, adds one page bound to that model, and hands the model to the NewSbtguiProjectWizard
 * base through getModel. Finishing defers to the base, and when that fails model.refresh() is
 * called. savePreferences stores the chosen default location under the key the page's directory
 * browser reads back, then lets the base save its own settings.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.ISbtguiProject;
import com.torrazo.sbtgui.ui.model.NewApplicationProjectModel;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.INewWizard;

/** Creates NewApplicationWizardPage
 *  @see NewApplicationWizardPage
 */
public class NewApplicationWizard extends NewSbtguiProjectWizard implements INewWizard {
	
	private enum Message {
		PAGE_NAME,
		WINDOW_TITLE
	}
	
	private NewApplicationProjectModel model = new NewApplicationProjectModel();
	private Messages m = new Messages(NewApplicationWizard.class);
	
	/**
	 * Constructs an Eclipse wizard for SBTUGI support Application
	 */
	public NewApplicationWizard() {
		setWindowTitle(m.getString(Message.WINDOW_TITLE));
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		File location = workspace.getRoot().getLocation().toFile();
		model.setWorkspaceLocation(location);
	}
	
	public void addPages() {
		addPage( new NewApplicationWizardPage(model, m.getString(Message.PAGE_NAME)));
	}
	
	public ISbtguiProject getModel() {
		return model;
	}
	
	public boolean performFinish() {
		boolean result = super.performFinish();
		if (!result) {
			model.refresh();
		}
		return result;
	}

	public void savePreferences() {
		getPreferenceStore().setValue("newApplicationWizardPage.defaultLocation", model.getDefaultLocation());
		super.savePreferences();
	}

}

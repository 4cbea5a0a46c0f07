/*
 * Wizard that creates a BSP project from a NewBspProjectModel and adds one
 * SoftwareExampleBspWizardPage to edit it. The constructor stores the workspace root's file-system
 * location in the model, where the page validates the chosen output location against it. When the
 * parent's finish fails, the model is refreshed. When preferences are saved, the chosen location
 * is written under the page's preference key before the parent class saves its own.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.ISbtguiProject;
import com.torrazo.sbtgui.ui.model.NewBspProjectModel;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizard;

public class SoftwareExampleBspWizard extends NewSbtguiProjectWizard implements IWizard {

    private enum Message {
    	PAGE_NAME,
    	WINDOW_TITLE
    }

	NewBspProjectModel model = null;
	
	private Messages m;

	//
	// CONSTRUCTION
	//

	public SoftwareExampleBspWizard(NewBspProjectModel model) {
		m = new Messages(SoftwareExampleBspWizard.class);
		this.setWindowTitle(m.getString(Message.WINDOW_TITLE));
		this.model = model;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();  
		File location = workspace.getRoot().getLocation().toFile();
		this.model.setWorkspaceLocation(location);
	}
	
	//
	// implements IWizard
	//

	@Override
	public void addPages() {
		this.addPage(new SoftwareExampleBspWizardPage(model, m.getString(Message.PAGE_NAME)));
	}
	
	@Override
	public ISbtguiProject getModel() {
		return model;
	}

	@Override
	public boolean performFinish() {
		boolean result = super.performFinish();
		if (!result) { // finish failed
			model.refresh(); 
		}
		return result;
	}

	@Override
	public void savePreferences() {
		getPreferenceStore().setValue(SoftwareExampleBspWizardPage.PREF_DEFAULT_LOCATION, model.getDefaultLocation());
		super.savePreferences();
	}

}

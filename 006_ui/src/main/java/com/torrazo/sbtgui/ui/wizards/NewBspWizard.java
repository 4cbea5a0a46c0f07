/*
 * Eclipse new-project wizard for a BSP project that wraps a single NewBspWizardPage bound to a
 * shared model. The constructor gives the model the workspace root location before any page
 * exists. On finish it defers to the superclass and refreshes the model when the finish fails. It
 * saves the last sopcinfo file and location under the preference keys that NewBspUI reads as
 * fallbacks.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.ISbtguiProject;
import com.torrazo.sbtgui.ui.model.NewBspProjectModel;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.INewWizard;

public class NewBspWizard extends NewSbtguiProjectWizard implements INewWizard {

    private static enum Message {
        PAGE_NAME,
        WINDOW_TITLE
    }

    private NewBspProjectModel model;

    private Messages m;

    public NewBspWizard(NewBspProjectModel model) {
        this.model = model;
        this.m = new Messages(NewBspWizard.class);
        setWindowTitle(m.getString(Message.WINDOW_TITLE));
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        File location = workspace.getRoot().getLocation().toFile();
        this.model.setWorkspaceLocation(location);
    }

    /**
     * The no-argument constructor, used when Eclipse creates the wizard, starts from a fresh
     * model.
     */
    public NewBspWizard() {
        this(new NewBspProjectModel());
    }

    @Override
    public void addPages() {
        addPage(new NewBspWizardPage(model, m.getString(Message.PAGE_NAME)));
    }

    @Override
    public ISbtguiProject getModel() {
        return model;
    }

    @Override
    public boolean performFinish() {
        boolean result = super.performFinish();
        if (!result) {
            // After a failed finish the wizard stays open, and the model is refreshed so the page
            // shows current values.
            model.refresh();
        }
        return result;
    }

    @Override
    public void savePreferences() {
        getPreferenceStore().setValue("newBspWizardPage.sopcinfoFile", model.getSopcinfoFile());
        getPreferenceStore().setValue("newBspWizardPage.defaultLocation", model.getDefaultLocation());
        super.savePreferences();
    }

}

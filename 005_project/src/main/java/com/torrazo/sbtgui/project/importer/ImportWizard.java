/*
 * Runs a two-page import wizard, with a main page and a tree linking page sharing one model. init
 * must run before addPages because it creates both pages, and Finish is enabled only when both
 * pages report valid. createPageControls resets the model to a managed, non-clean import with
 * toolchain index 1. performFinish records the location as the default import location before the
 * performer builds the project.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class ImportWizard extends Wizard implements IImportWizard, IExecutableExtension {

    private static enum Message {
        WINDOW_TITLE, PAGE_NAME;
    }

    private Messages m = new Messages(ImportWizard.class);
    protected IConfigurationElement config;

    /**
     * Kept for updatePerspective when Finish is pressed.
     */
    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        this.config = config;
    }

    protected IPerformer performer = new Performer();

    private IModel model = new Model();

    public IModel getModel() {
        return model;
    }

    ImportWizardPage mainPage;

    public ImportWizardPage getMainPage() {
        return mainPage;
    }

    Validator validator = new Validator();

    public IPreferenceStore store = Activator.getDefault().getPreferenceStore();

    public TreeLinkingPage treeLinkingPage;

    public ImportWizard() {
        setNeedsProgressMonitor(true);
    }

    @Override
    public boolean canFinish() {
        // Both pages come from init, so calling this before init throws a NullPointerException.
        if (getMainPage().isValid() && treeLinkingPage.isValid())
            return true;
        return false;
    }

    /**
     * This method will create the new project depending on the kind of import specified. It is invoked when the user clicks "Finish".
     * This method calls the performer.
     */
    @Override
    public boolean performFinish() {
        // Open perspective, if not already open
        BasicNewProjectResourceWizard.updatePerspective(config);

        // save project location for default import location
        store.setValue("default_import_location", getModel().getFileLocation().getValue().toString());
        // Uses the two-argument performer form, which has no importAsNew flag.
        return performer.performFinish(getModel(), getContainer());
    }

    /**
     * Initializes values of text fields and objects in ImportWizardPage.
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {

        setWindowTitle(m.getString(Message.WINDOW_TITLE));
        setNeedsProgressMonitor(true);

        mainPage = new ImportWizardPage(m.getString(Message.PAGE_NAME), getModel());
        // Both pages receive the same model instance that getModel returns, so they edit the same
        // values the performer later reads.
        treeLinkingPage = new TreeLinkingPage(m.getString(Message.PAGE_NAME), getModel());
    }

    @Override
    public void addPages() {
        super.addPages();
        addPage(mainPage);
        // Pages are shown in the order added, so the main page comes first.
        addPage(treeLinkingPage);
    }

    /**
     * Set default values to import model
     */
    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        getModel().getCanManage().setValue(false);
        getModel().getManaged().setValue(true);
        getModel().getClean().setValue(false);

        getModel().getProjectName().setValue("");
        getModel().getFileLocation().setValue("");
        getModel().getToolChain().setValue(1);

        // Unlike the single-page custom makefile wizard, this wizard also resets validApp, to
        // false.
        getModel().getValidApp().setValue(false);
    }
}

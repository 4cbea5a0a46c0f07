/*
 * Runs a one-page import wizard whose page edits the shared model. init must run before addPages,
 * since it creates the page that addPages adds. init also attaches a change listener that
 * validates the folder and project name, shows any failure as the page message and refreshes the
 * buttons. canFinish repeats both validations, and createPageControls resets the model to
 * unmanaged defaults. performFinish records the location as the default import location and hands
 * the model to the performer with importAsNew set.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;

import java.io.File;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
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

public class CustomMakefileImportWizard extends Wizard implements IImportWizard,
IExecutableExtension {

	private static enum Message {
		WINDOW_TITLE, PAGE_NAME;
	}

	private Messages m = new Messages(CustomMakefileImportWizard.class);
	protected IConfigurationElement config;

	/**
	 * Kept so that performFinish can pass it to updatePerspective.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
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

	/**
	 * Looked up when the wizard is constructed; performFinish writes the chosen location here.
	 */
	public IPreferenceStore store = Activator.getDefault()
			.getPreferenceStore();

	public TreeLinkingPage treeLinkingPage;

	public CustomMakefileImportWizard() {
		setNeedsProgressMonitor(true);
	}

	/**
	 * Finish is enabled only when both validators return without throwing. An exception of any
	 * kind, including a ClassCastException from a location that is not a String, yields false.
	 */
	@Override
	public boolean canFinish() {
		try {
			Validator.validateProjectPath(new File((String) getModel()
					.getFileLocation().getValue()), ResourcesPlugin
					.getWorkspace().getRoot().getProjects());
			Validator.validateProjectName(
					(String) getModel().getProjectName().getValue(),
					ResourcesPlugin.getWorkspace().getRoot().getProjects());

			return true;

		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * This method will create the new project depending on the kind of import
	 * specified. It is invoked when the user clicks "Finish". This method calls
	 * the performer.
	 */
	public boolean performFinish() {
		// Open perspective, if not already open
		BasicNewProjectResourceWizard.updatePerspective(config);
		
		// save project location for default import location
		store.setValue("default_import_location", getModel()
				.getFileLocation().getValue().toString());
		// The trailing true is the importAsNew flag.
		return performer.performFinish(getModel(), getContainer(), true);
	}

	/*
	 * Initializes values of text fields and objects in ImportWizardPage.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		setWindowTitle(m.getString(Message.WINDOW_TITLE));
		setNeedsProgressMonitor(true);

		mainPage = new ImportWizardPage(m.getString(Message.PAGE_NAME), getModel());

		// Revalidate location and project name whenever the main page reports a change
		mainPage.changeListener = new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				// Only existence decides here, since a missing path is never a directory. An
				// existing plain file passes this check and is left to the validators.
				if (!(new File(model.getFileLocation().getValue().toString()).exists()) && !(new File(model.getFileLocation().getValue().toString()).isDirectory())){
					mainPage.setMessage("Folder not found");
					// updateButtons is skipped while the container has no current page, such as
					// before the wizard is shown.
					if (getContainer().getCurrentPage() != null){
						getContainer().updateButtons();
					}
					return;
				}
				try {
					
					Validator.validateProjectPath(new File((String) getModel()
							.getFileLocation().getValue()), ResourcesPlugin
							.getWorkspace().getRoot().getProjects());
					
					Validator.validateProjectName((String) getModel()
							.getProjectName().getValue(), ResourcesPlugin
							.getWorkspace().getRoot().getProjects());
				} catch (Exception e) {
					// The validator's exception text becomes the page message, and the buttons are
					// refreshed on this path too.
					mainPage.setMessage(e.getMessage());
					if (getContainer().getCurrentPage() != null){
						getContainer().updateButtons();
					}
					return;
				}
				// Both checks passed, so any earlier error message is cleared.
				mainPage.setMessage(null);
				if (getContainer().getCurrentPage() != null){
					getContainer().updateButtons();
				}
			}};
	}

	@Override
	public void addPages() {
		super.addPages();
		addPage(mainPage);

	}

	/*
	 * Set default values to import model
	 */
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// These defaults are applied after the pages' controls are built. The imported project
		// starts unmanaged and not cleaned, with an empty name and location and toolchain index 0.
		getModel().getCanManage().setValue(false);
		getModel().getManaged().setValue(false);
		getModel().getClean().setValue(false);

		getModel().getProjectName().setValue("");
		getModel().getFileLocation().setValue("");
		getModel().getToolChain().setValue(0);


	}
}

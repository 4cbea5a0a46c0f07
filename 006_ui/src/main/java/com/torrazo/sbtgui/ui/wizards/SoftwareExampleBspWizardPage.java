/*
 * Wizard page that owns the BSP form, creating it once, and acts as a listener on the same model.
 * Every model change runs one pass. It searches for supported BSPs when none are known yet or when
 * the sopcinfo file has changed. It then checks the project name and output location and shows the
 * first error on the page. The page counts as complete only when that pass finds no error.
 * Validation messages are built on whatever thread fires the event, and page state is set on the
 * UI thread.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.ui.model.NewBspProjectModel;
import com.torrazo.sbtgui.ui.utils.BspUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SoftwareExampleBspWizardPage extends AbstractNios2WizardPage implements PropertyChangeListener { 

	private NewBspProjectModel model;
    /**
     * Created on the first getUI call and reused after that, so the page has a single form bound
     * to the model.
     */
    private SoftwareExampleBspUI singleton;
	private Messages m;

	private enum Message {
		BSP_NAME_DUPLICATE,
		BSP_NAME_EMPTY,
		BSP_NAME_INVALID_CHARACTERS,
		CANT_FIND_BSP,
		DESCRIPTION,
		LOCATION_EMPTY,
		LOCATION_HAS_MAKEFILE,
		LOCATION_HAS_PROJECT,
		LOCATION_NOT_ABSOLUTE,
		LOCATION_NOT_CREATABLE,
		LOCATION_NOT_DIRECTORY,
		LOCATION_NOT_WRITABLE,
		LOCATION_OVERLAPS_WITH_WORKSPACE,
		LOOKING_FOR_BSP,
		TITLE,
		LOCATION_NAME_NOT_EQUALS_WS_FOLDER
	}

    /**
     * The prefix keeps this page's preference keys apart. The location key is read when the form's
     * browse button runs and written when the wizard saves its preferences.
     */
    private static final String PREF_WIZARD_PAGE_PREFIX = "softwareExampleBspWizardPage.";
	public static final String PREF_DEFAULT_LOCATION = PREF_WIZARD_PAGE_PREFIX + "defaultLocation";

	//
	// CONSTRUCTION
	//

	protected SoftwareExampleBspWizardPage(NewBspProjectModel model, String pageName) {
		super(pageName);
		m = new Messages(SoftwareExampleBspWizardPage.class);
		setTitle(getString(Message.TITLE));
		setDescription(getString(Message.DESCRIPTION));
		this.model = model;
		// Registered in the constructor, before any controls exist, so this page sees every model
		// change from the start.
		this.model.addPropertyChangeListener(this);
	}

	protected String getString(Object o) {
		return m.getString(o);
	}

	//
	// IMPLEMENTATION
	//

	public NewBspProjectModel getModel() {
		return this.model;
	}

    public SoftwareExampleBspUI getUI() {
        if (this.singleton == null) {
            this.singleton = new SoftwareExampleBspUI(model);
        }
        return this.singleton;
	}
	
	//
	// implements IDialogPage
	//

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		
		getUI().createControl(container);

		setControl(container);

		// Runs after the form has created its widgets and registered its own model listener, so
		// any change events that refresh raises reach both listeners.
		this.model.refresh(); 
	}
	
	//
	// implements PropertyChangeListener
	//

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		final List<String>errors = new ArrayList<String>();
		final List<IMessageProvider>messages = new ArrayList<IMessageProvider>();
		
		// The search runs only when the BSP list is empty or the event concerns the sopcinfo file;
		// other changes go straight to validation. run(true, false, ...) runs the search on a
		// separate thread, and it cannot be cancelled while the wizard shows progress.
		if ((model.getBspNames().size() == 0) || evt.getPropertyName().equals("sopcinfoFile")) {
			try {
				getContainer().run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.setTaskName(getString(Message.LOOKING_FOR_BSP));
						searchForBsp(model.getSopcinfoFile());
					}
				});
			} catch (InvocationTargetException e) {
				// InvocationTargetException wraps what the search threw, so its cause is attached
				// to the status shown in the dialog.
				IStatus status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", IStatus.OK, e.getMessage(), e.getCause());
				ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.CANT_FIND_BSP), status);
			} catch (InterruptedException e) {
				IStatus status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", IStatus.OK, e.getMessage(), e);
				ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.CANT_FIND_BSP), status);
			}
		}

		try {
			// The name is checked against every project in the workspace, and since the check ends
			// at the first exception, the name adds at most one error.
			Utils.validateProjectName(model.getName(), ResourcesPlugin.getWorkspace().getRoot().getProjects());
		} catch (Utils.EmptyStringException e) {
			errors.add(getString(Message.BSP_NAME_EMPTY));
		} catch (Utils.InvalidCharacterException e) {
			errors.add(getString(Message.BSP_NAME_INVALID_CHARACTERS));
		} catch (Utils.DuplicateNameException e) {
			errors.add(getString(Message.BSP_NAME_DUPLICATE));
		}
		
		try {
			// The three location checks run in sequence, and the first exception ends the block,
			// so at most one location problem is reported per pass.
			Utils.validateAbsoluteOutputDirectory(model.getDefaultLocation(), model.getWorkspaceLocation());
			Utils.validateProjectOutputDirectory(model.getDefaultLocation());
			Utils.validateWorkspaceName(model.getDefaultLocation(), model.getWorkspaceLocation(), model.getName());
		} catch (Utils.EmptyStringException e) {
			errors.add(getString(Message.LOCATION_EMPTY));
		} catch (Utils.NotADirectoryException e) {
			errors.add(getString(Message.LOCATION_NOT_DIRECTORY));
		} catch (Utils.FileNotAbsoluteException e) {
			errors.add(getString(Message.LOCATION_NOT_ABSOLUTE));
		} catch (Utils.FileNotWritableException e) {
			errors.add(getString(Message.LOCATION_NOT_WRITABLE));
		} catch (Utils.CannotCreateFileException e) {
			errors.add(getString(Message.LOCATION_NOT_CREATABLE));
		} catch (Utils.MakefileFoundException e) {
			errors.add(getString(Message.LOCATION_HAS_MAKEFILE));
		} catch (Utils.LocationContainsProjectException e) {
			errors.add(getString(Message.LOCATION_HAS_PROJECT));
		} catch (Utils.LocationInWorkspaceException e){
			errors.add(getString(Message.LOCATION_OVERLAPS_WITH_WORKSPACE));
		} catch (Utils.NameNotEqualsWorkspaceFolderException e) {
			// This mismatch goes to the message list, not the error list, so it is shown with
			// ERROR type but does not stop the page from completing.
			messages.add(new MessageProvider(getString(Message.LOCATION_NAME_NOT_EQUALS_WS_FOLDER), IMessageProvider.ERROR));
		}
		
		// Only the first entry of each list is shown. For example, an empty name and an empty
		// location together show the name error, since the name is checked first, and the page
		// stays incomplete.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (errors.size() == 0) {
					setErrorMessage(null);
				}
				else {
					setErrorMessage(errors.get(0));
				}
				if (messages.size() == 0) {
					setMessage(null);
				}
				else {
					setMessage(messages.get(0).getMessage(), messages.get(0).getMessageType());
				}
				setPageComplete(errors.size() == 0);
			}
		});
		
	}

	//
	// Helpers
	//

	protected void searchForBsp(String sopcInfo) {
		// Passes null as the first argument and stores the supported BSP list for the given
		// sopcinfo file in the model, from which the form fills its BSP combo.
		BspUtils utils = new BspUtils();
		getModel().setBspTypeList(utils.getSupportedBspList(null, sopcInfo));
	}

}

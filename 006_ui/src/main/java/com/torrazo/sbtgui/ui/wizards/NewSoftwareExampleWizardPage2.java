/*
 * Validates the wizard's second page, where the user either names a new BSP project to create or
 * picks an existing one, re-running on every model property change. In create mode it checks the
 * BSP name, that it differs from the application name, and the BSP location; otherwise it only
 * requires a chosen BSP project. As on the first page, missing input gives a neutral message that
 * still blocks completion, ERROR messages block it through the final loop, and only the first
 * message is shown.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.ui.model.NewSoftwareExampleProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class NewSoftwareExampleWizardPage2 extends AbstractNios2WizardPage implements PropertyChangeListener {


	private NewSoftwareExampleProjectModel model;
	private Composite container;
	private NewSoftwareExampleUI2 singleton;

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static enum Message {
		BSP_LOCATION_EMPTY,
		BSP_LOCATION_HAS_MAKEFILE,
		BSP_LOCATION_HAS_PROJECT,
		BSP_LOCATION_NOT_ABSOLUTE,
		BSP_LOCATION_NOT_CREATABLE,
		BSP_LOCATION_NOT_DIRECTORY,
		BSP_LOCATION_NOT_WRITABLE,
		BSP_LOCATION_OVERLAPS_WITH_WORKSPACE,
		BSP_NAME_DUPLICATE,
		BSP_NAME_EMPTY,
		BSP_NAME_INVALID_CHARACTERS,
		BSP_NAME_SAME_AS_APP_NAME,
		DESCRIPTION,
		SELECT_OR_CREATE_BSP,
		TITLE,
		BSP_LOCATION_NAME_NOT_EQUALS_WS_FOLDER
	}

	/**
	 * Recomputed on every propertyChange and read by setPageComplete.
	 */
	private boolean noErrors = false;
	private Messages m;

	private static final String PREF_WIZARD_PAGE_PREFIX = "newSoftwareExampleWizardPage2."; //$NON-NLS-1$
	/**
	 * Resolves to "newSoftwareExampleWizardPage2.newBspLocation".
	 */
	public static final String PREF_NEW_BSP_LOCATION = PREF_WIZARD_PAGE_PREFIX+"newBspLocation"; //$NON-NLS-1$

	@SuppressWarnings("unchecked")
	protected NewSoftwareExampleWizardPage2(NewSoftwareExampleProjectModel model, String pageName) {
		super(pageName);
		m = new Messages(NewSoftwareExampleWizardPage2.class);
		setTitle(m.getString(Message.TITLE));
		setDescription(m.getString(Message.DESCRIPTION));
		this.model = model;
		// Both pages listen to the same model, so one change validates both.
		this.model.addPropertyChangeListener(this);
	}


	/**
	 * Built lazily once and shared between createControl and other callers.
	 */
	public NewSoftwareExampleUI2 getUI(){
		if (singleton == null) {
			singleton = new NewSoftwareExampleUI2(model);
		}
		return singleton;
	}


	public NewSoftwareExampleProjectModel getModel() {
		return model;
	}


	public void createControl(Composite parent) {
		parent.setSize(600, 500);
		container = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		getUI().createControl(container);
		setControl(container);
		model.refresh();
	}

	protected boolean isNoErrors() {
		return noErrors;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Starts true; missing input and ERROR messages below clear it.
		noErrors = true;
		List<IMessageProvider> messages = new ArrayList<IMessageProvider>();

		// The mode flag chooses which settings are validated; the other mode's fields are ignored.
		if (model.isCreateNewBsp()){
			try {
				Utils.validateProjectName(model.getNewBspName(), ResourcesPlugin.getWorkspace().getRoot().getProjects());
			} catch (Utils.EmptyStringException e) {
				// NONE type shows an empty name as a prompt rather than an error, so completion
				// must be blocked directly here.
				messages.add(new MessageProvider(m.getString(Message.BSP_NAME_EMPTY), IMessageProvider.NONE));
				noErrors = false;
			} catch (Utils.InvalidCharacterException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_NAME_INVALID_CHARACTERS), IMessageProvider.ERROR));
			} catch (Utils.DuplicateNameException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_NAME_DUPLICATE), IMessageProvider.ERROR));
			}
			
			// Plain equals compares the exact text, so "demo" for both names is an error, while
			// "Demo" against "demo" passes this check.
			if (model.getNewBspName().equals(model.getName())){
				messages.add(new MessageProvider(m.getString(Message.BSP_NAME_SAME_AS_APP_NAME), IMessageProvider.ERROR));
			}

			try {
				// The first failing location check stops the other two, so one location problem is
				// reported at a time.
				Utils.validateAbsoluteOutputDirectory(model.getNewBspLocation(), model.getWorkspaceLocation());
				Utils.validateProjectOutputDirectory(model.getNewBspLocation());
				Utils.validateWorkspaceName(model.getNewBspLocation(), model.getWorkspaceLocation(), model.getNewBspName());
			} catch (Utils.EmptyStringException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_EMPTY), IMessageProvider.NONE));
				noErrors = false;
			} catch (Utils.NotADirectoryException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_NOT_DIRECTORY), IMessageProvider.ERROR));
			} catch (Utils.FileNotAbsoluteException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_NOT_ABSOLUTE), IMessageProvider.ERROR));
			} catch (Utils.FileNotWritableException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_NOT_WRITABLE), IMessageProvider.ERROR));
			} catch (Utils.CannotCreateFileException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_NOT_CREATABLE), IMessageProvider.ERROR));
			} catch (Utils.MakefileFoundException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_HAS_MAKEFILE), IMessageProvider.ERROR));
			} catch (Utils.LocationContainsProjectException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_HAS_PROJECT), IMessageProvider.ERROR));
			} catch (Utils.LocationInWorkspaceException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_OVERLAPS_WITH_WORKSPACE), IMessageProvider.ERROR));
			} catch (Utils.NameNotEqualsWorkspaceFolderException e) {
				messages.add(new MessageProvider(m.getString(Message.BSP_LOCATION_NAME_NOT_EQUALS_WS_FOLDER), IMessageProvider.ERROR));
			}

		} else {
			// No chosen project blocks the page with a neutral prompt to select or create one.
			if (model.getBspProject() == null){
				messages.add(new MessageProvider(m.getString(Message.SELECT_OR_CREATE_BSP), IMessageProvider.NONE));
				noErrors = false;
			}
		}


		// Any ERROR-typed message, such as a duplicate BSP name, makes the page incomplete.
		for (IMessageProvider mp: messages){
			noErrors &= (mp.getMessageType() != IMessageProvider.ERROR);
		}

		// The message and completion state are set on the UI thread; only the first gathered
		// message is shown.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (messages.size() == 0) {
					setMessage(null);
				} else {
					setMessage(messages.get(0).getMessage(), messages.get(0).getMessageType());
				}
				setPageComplete(isNoErrors());
			}
		});

	}
}

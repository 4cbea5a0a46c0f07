/*
 * Validates the new-library wizard settings each time the model reports a change. The page
 * registers itself as the model's listener when it is built. It creates its widgets through a
 * lazily made NewLibraryUI, then asks the model to refresh. On every property change it checks the
 * project name, the BSP directory when one is used, and the output location. It collects localized
 * error texts, shows the first one on the display thread, and marks the page complete only when no
 * errors were found.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.ui.model.NewLibraryProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class NewLibraryWizardPage extends AbstractNios2WizardPage implements
		PropertyChangeListener {

	private Composite container;
	private NewLibraryProjectModel model;
	private NewLibraryUI singleton;
	/**
	 * Texts for the Message constants below are looked up through this helper, keyed on this
	 * page's class.
	 */
	private Messages m = new Messages(NewLibraryWizardPage.class);

	public NewLibraryProjectModel getModel() {
		return model;
	}

	private enum Message {
		BSP_LOCATION_DONT_EXIST,
		BSP_LOCATION_EMPTY,
		BSP_LOCATION_MISSING_MAKEFILE,
		BSP_LOCATION_NOT_ABSOLUTE,
		BSP_LOCATION_NOT_DIRECTORY,

		DESCRIPTION,

		LOCATION_EMPTY,
		LOCATION_HAS_MAKEFILE,
		LOCATION_HAS_PROJECT,
		LOCATION_NOT_ABSOLUTE,
		LOCATION_NOT_CREATABLE,
		LOCATION_NOT_DIRECTORY,
		LOCATION_NOT_WRITABLE,
		LOCATION_OVERLAPS_WITH_WORKSPACE,

		PROJECT_NAME_DUPLICATE,
		PROJECT_NAME_EMPTY,
		PROJECT_NAME_INVALID_CHARACTER,
		TITLE,
		LOCATION_NAME_NOT_EQUALS_WS_FOLDER
	}

	protected NewLibraryWizardPage(NewLibraryProjectModel model, String pageName) {
		super(pageName);
		setTitle(m.getString(Message.TITLE));
		setDescription(m.getString(Message.DESCRIPTION));
		this.model = model;
		// Because the listener is added here, validation runs for any model change, even one that
		// fires before createControl has built the widgets.
		this.model.addPropertyChangeListener(this);

	}

	/**
	 * Built on first call and then reused, so createControl and any later caller work with the
	 * same UI instance.
	 */
	public NewLibraryUI getUI() {
		if (singleton == null) {
			singleton = new NewLibraryUI(model);
		}
		return singleton;
	}

	public void createControl(Composite parent) {
		container = new Composite(parent, 0);
		getUI().createControl(container);
		setControl(container);
		// The refresh comes after setControl, so any validation it triggers updates a page that
		// already has its control.
		model.refresh();
	}

	private static final String PREF_WIZARD_PAGE_PREFIX = "newLibraryWizardPage.";

	/**
	 * Keys share the prefix, so this one is "newLibraryWizardPage.defaultLocation".
	 */
	public static final String PREF_DEFAULT_LOCATION = PREF_WIZARD_PAGE_PREFIX
			+ "defaultLocation";

	public static final String PREF_BSP_LOCATION = PREF_WIZARD_PAGE_PREFIX
			+ "bspLocation";

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Errors are appended in the order name, BSP, location, and only the first is displayed.
		final List<String> errors = new ArrayList<String>();
		final List<IMessageProvider> messages = new ArrayList<IMessageProvider>();

		// The validator throws on its first failing rule, so each try block adds at most one
		// error; a page can gather up to three.
		try {
			Utils.validateProjectName(model.getName(), ResourcesPlugin
					.getWorkspace().getRoot().getProjects());
		} catch (Utils.EmptyStringException e) {
			errors.add(m.getString(Message.PROJECT_NAME_EMPTY));
		} catch (Utils.InvalidCharacterException e) {
			errors.add(m.getString(Message.PROJECT_NAME_INVALID_CHARACTER));
		} catch (Utils.DuplicateNameException e) {
			errors.add(m.getString(Message.PROJECT_NAME_DUPLICATE));
		}

		// The BSP directory is checked only when the model says a BSP is used; otherwise its
		// location is ignored.
		if (model.isUseBsp()) {
			try {
				Utils.validateBspDirectory(model.getBspLocation());
			} catch (FileNotFoundException e) {
				errors.add(m.getString(Message.BSP_LOCATION_DONT_EXIST));
			} catch (Utils.EmptyStringException e) {
				errors.add(m.getString(Message.BSP_LOCATION_EMPTY));
			} catch (Utils.NotADirectoryException e) {
				errors.add(m.getString(Message.BSP_LOCATION_NOT_DIRECTORY));
			} catch (Utils.MakefileNotFoundException e) {
				errors.add(m.getString(Message.BSP_LOCATION_MISSING_MAKEFILE));
			} catch (Utils.FileNotAbsoluteException e) {
				errors.add(m.getString(Message.BSP_LOCATION_NOT_ABSOLUTE));
			}
		}

		// The three location checks run in sequence, so the first failure skips the remaining
		// ones.
		try {
			Utils.validateAbsoluteOutputDirectory(model.getDefaultLocation(),
					model.getWorkspaceLocation());
			Utils.validateProjectOutputDirectory(model.getDefaultLocation());
			Utils.validateWorkspaceName(model.getDefaultLocation(),
					model.getWorkspaceLocation(), model.getName());
		} catch (Utils.EmptyStringException e) {
			errors.add(m.getString(Message.LOCATION_EMPTY));
		} catch (Utils.NotADirectoryException e) {
			errors.add(m.getString(Message.LOCATION_NOT_DIRECTORY));
		} catch (Utils.FileNotAbsoluteException e) {
			errors.add(m.getString(Message.LOCATION_NOT_ABSOLUTE));
		} catch (Utils.FileNotWritableException e) {
			errors.add(m.getString(Message.LOCATION_NOT_WRITABLE));
		} catch (Utils.CannotCreateFileException e) {
			errors.add(m.getString(Message.LOCATION_NOT_CREATABLE));
		} catch (Utils.MakefileFoundException e) {
			errors.add(m.getString(Message.LOCATION_HAS_MAKEFILE));
		} catch (Utils.LocationContainsProjectException e) {
			errors.add(m.getString(Message.LOCATION_HAS_PROJECT));
		} catch (Utils.LocationInWorkspaceException e) {
			errors.add(m.getString(Message.LOCATION_OVERLAPS_WITH_WORKSPACE));
		} catch (Utils.NameNotEqualsWorkspaceFolderException e) {
			errors.add(m
					.getString(Message.LOCATION_NAME_NOT_EQUALS_WS_FOLDER));
		}

		// syncExec runs the update on the SWT display thread and waits for it, so page state can
		// be set even if the model fires from another thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				if (errors.size() == 0) {
					setErrorMessage(null);
				} else {
					setErrorMessage(errors.get(0));
				}
				if (messages.size() == 0) {
					setMessage(null);
				} else {
					setMessage(messages.get(0).getMessage(), messages.get(0)
							.getMessageType());
				}
				// Completion depends only on errors; the message shown above does not block
				// Finish.
				setPageComplete(errors.size() == 0);
			}

		});
	}

}

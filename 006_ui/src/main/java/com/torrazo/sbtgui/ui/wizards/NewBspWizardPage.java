/*
 * Wizard page for a new BSP project that draws its form through a NewBspUI bound to a shared
 * NewBspProjectModel and listens to every property change of that model. On each change it may
 * first run a one-time BSP type search. It reacts to sopcinfo file and CPU selection changes by
 * reading CPUs and supported BSP types inside a progress runnable. It then validates the whole
 * model and shows the first message and the page completion on the UI thread.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.ui.model.NewBspProjectModel;
import com.torrazo.sbtgui.ui.utils.BspUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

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

public class NewBspWizardPage extends AbstractNios2WizardPage implements PropertyChangeListener {

	private Composite container;
	private NewBspProjectModel model;
	private NewBspUI singleton;
	private Messages messageBundle;
	/**
	 * Preference keys built from one shared prefix, so PREF_SOPCINFO_FILE is
	 * "newBspWizardPage.sopcinfoFile".
	 */
	private static final String PREF_WIZARD_PAGE_PREFIX = "newBspWizardPage.";
	public static final String PREF_SOPCINFO_FILE = PREF_WIZARD_PAGE_PREFIX + "sopcinfoFile";
	public static final String PREF_DEFAULT_LOCATION = PREF_WIZARD_PAGE_PREFIX + "defaultLocation";


	/**
	 * Enum that represents the messages shown on this wizard page.
	 */
	private enum Message {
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
		NO_BSP_AVAILABLE, 
		NO_BSP_SELECTED, 
		NO_CPU_AVAILABLE, 
		NO_CPU_SELECTED,
		PROJECT_NAME_DUPLICATE, 
		PROJECT_NAME_EMPTY, 
		PROJECT_NAME_INVALID_CHARACTER, 
		READING_SOPCINFO,
		SOPCINFO_EMPTY,
		SOPCINFO_EXTENSION_MISMATCH,
		SOPCINFO_NOT_FILE,
		SOPCINFO_NOT_FOUND,
		SOPCINFO_NOT_READABLE,
		SOPCINFO_PATH_CONTAINS_SPACES,
		SOPCINFO_PATH_NOT_ABSOLUTE,
		TITLE,
		UNABLE_TO_LOOK_FOR_BSP,
		LOCATION_NAME_NOT_EQUALS_WS_FOLDER;
	}

	/**
	 * Looks up the text for a Message constant in the bundle made for this class in the
	 * constructor.
	 */
	protected String getString(Object key) {
		return messageBundle.getString(key);
	}
	/**
	 * Constructor for NewBspWizardPage.
	 * @param model
	 * @param pageName
	 */
	protected NewBspWizardPage(NewBspProjectModel model, String pageName) {
		super(pageName);
		messageBundle = new Messages(NewBspWizardPage.class);
		setTitle(getString(Message.TITLE));
		setDescription(getString(Message.DESCRIPTION));
		this.model = model;
		// The listener is registered in the constructor, so model changes reach propertyChange
		// even before createControl has built the widgets.
		this.model.addPropertyChangeListener(this);
	}

	public NewBspProjectModel getModel() {
		return model;
	}

	/**
	 * Creates the NewBspUI on first call and returns that same instance afterwards, so the UI
	 * built in createControl and any later caller share one object.
	 */
	public NewBspUI getUI() {
		if (singleton == null) {
			singleton = new NewBspUI(model);
		}
		return singleton;
	}

	@Override
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		getUI().createControl(container);
		setControl(container);
		// Refresh runs after setControl, so any property events it fires find the page's control
		// in place and trigger the validation in propertyChange.
		model.refresh();
	}

	/**
	 * One permit. The sopcinfo-change runnable holds it while it reads CPUs and BSP types, and the
	 * cpuIndex branch checks it to decide how to run the same work.
	 */
	Semaphore sem = new Semaphore(1);

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Runs once per model: if no BSP names are known yet, BSP types are searched with no
		// sopcinfo (null). The runnable is forked and not cancelable. Initialized is set even when
		// the search fails, so a failure is reported once and not retried on every event.
		if (!model.isInitialized()) {
			if (model.getBspNames().size() == 0) {
				try {
					getContainer().run(true, false, new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.setTaskName(getString(Message.LOOKING_FOR_BSP));
							searchForBspTypes(null);
						}
					});
				} catch (InvocationTargetException e) {
					// The cause of the InvocationTargetException is the exception thrown inside
					// the runnable, so it is what the error dialog shows as detail.
					IStatus status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", 0, e.getMessage(), e.getCause());
					ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.UNABLE_TO_LOOK_FOR_BSP), status);
				} catch (InterruptedException e) {
					IStatus status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", 0, e.getMessage(), e);
					ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.UNABLE_TO_LOOK_FOR_BSP), status);
				}
			}
			model.setInitialized(true);
		}
		if (evt.getPropertyName().equals("sopcinfoFile")) {
			String sopcinfo = (String) evt.getNewValue();
			// The index is reset to -1 before the list is emptied, so the selection never points
			// past the end of an empty list.
			if (model.getCpuList().size() > 0) {
				model.setCpuIndex(-1);
				model.setCpuList(new ArrayList<String>());
			}

			// Only a path that ends in ".sopcinfo" and exists as a regular file is read. Any other
			// value leaves the CPU list empty, which the checks below report as NO_CPU_AVAILABLE.
			if (sopcinfo != null && sopcinfo.endsWith(".sopcinfo")) {
				File sopcinfoFile = new File(sopcinfo);
				if (sopcinfoFile.exists() && sopcinfoFile.isFile()) {
					try {

						getContainer().run(true, false, new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException, InterruptedException {
								monitor.setTaskName(getString(Message.READING_SOPCINFO));
								// The permit is taken before reading and released in finally, so
								// it is returned even if reading or the BSP search throws.
								sem.acquire();
								try {
									getCpuFromSopcinfo(sopcinfo);
									searchForBspTypes(sopcinfo);
								} finally {
									sem.release();
								}
							}
						});
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}

		// A new CPU selection re-reads the CPU list and repeats the BSP search, which then uses
		// the selected CPU if its index is in range.
		if (evt.getPropertyName().equals("cpuIndex")) {
			String sopcinfo = getModel().getSopcinfoFile();
			if (sopcinfo != null && sopcinfo.endsWith(".sopcinfo")) {
				File sopcinfoFile = new File(sopcinfo);
				if (sopcinfoFile.exists() && sopcinfoFile.isFile()) {
					// With a free permit the work runs in a progress runnable. When the sopcinfo
					// runnable holds the permit, the same two calls run directly in the calling
					// thread instead.
					if (sem.availablePermits() > 0) {
						try {

							getContainer().run(true, false, new IRunnableWithProgress() {

								@Override
								public void run(IProgressMonitor monitor)
										throws InvocationTargetException, InterruptedException {
									monitor.setTaskName(getString(Message.READING_SOPCINFO));
									getCpuFromSopcinfo(sopcinfo);
									searchForBspTypes(sopcinfo);
								}

							});
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {

						getCpuFromSopcinfo(sopcinfo);
						searchForBspTypes(sopcinfo);
					}
				}
			}
		}
		// Let's check for errors!
		final List<String> errors = new ArrayList<String>();
		List<IMessageProvider> messages = new ArrayList<IMessageProvider>();
		final List<String> infoMessages = new ArrayList<String>();
		// Validation sorts findings into two lists. Empty required fields go to infoMessages,
		// marking the page incomplete without an error, while bad values go to errors.
		try {
			Utils.validateProjectName(model.getName(), ResourcesPlugin.getWorkspace().getRoot().getProjects());
		} catch (Utils.EmptyStringException e) {
			infoMessages.add(getString(Message.PROJECT_NAME_EMPTY));
		} catch (Utils.InvalidCharacterException e) {
			errors.add(getString(Message.PROJECT_NAME_INVALID_CHARACTER));
		} catch (Utils.DuplicateNameException e) {
			errors.add(getString(Message.PROJECT_NAME_DUPLICATE));
		}
		try {
			Utils.validateSopcinfoFile(model.getSopcinfoFile());
		} catch (Utils.FileNotAbsoluteException e) {
			errors.add(getString(Message.SOPCINFO_PATH_NOT_ABSOLUTE));
		} catch (Utils.SpacesInPathException e) {
			errors.add(getString(Message.SOPCINFO_PATH_CONTAINS_SPACES));
		} catch (FileNotFoundException e) {
			errors.add(getString(Message.SOPCINFO_NOT_FOUND));
		} catch (Utils.FileNotReadableException e) {
			errors.add(getString(Message.SOPCINFO_NOT_READABLE));
		} catch (Utils.EmptyStringException e) {
			infoMessages.add(getString(Message.SOPCINFO_EMPTY));
		} catch (Utils.NotAFileException e) {
			errors.add(getString(Message.SOPCINFO_NOT_FILE));
		} catch (Utils.FileExtensionMismatchException e) {
			errors.add(getString(Message.SOPCINFO_EXTENSION_MISMATCH));
		}
		// The three location checks run in order, and the first exception skips the rest, so at
		// most one location message is added.
		try {
			Utils.validateAbsoluteOutputDirectory(model.getDefaultLocation(), model.getWorkspaceLocation());			
			Utils.validateProjectOutputDirectory(model.getDefaultLocation());
			Utils.validateWorkspaceName(model.getDefaultLocation(), model.getWorkspaceLocation(), model.getName());
		} catch (Utils.EmptyStringException e) {
			infoMessages.add(getString(Message.LOCATION_EMPTY));
		}catch (Utils.NotADirectoryException e) {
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
		} catch (Utils.LocationInWorkspaceException e) {
			errors.add(getString(Message.LOCATION_OVERLAPS_WITH_WORKSPACE)); 
		} catch (Utils.NameNotEqualsWorkspaceFolderException e) {
			errors.add(messageBundle.getString(Message.LOCATION_NAME_NOT_EQUALS_WS_FOLDER));
		} 


		// An empty BSP list and a list with no selection (index -1) give different errors. The CPU
		// check below follows the same pattern.
		if (model.getBspNames().size() == 0) {
			errors.add(getString(Message.NO_BSP_AVAILABLE));
		} else if (model.getBspIndex() == -1) {
			errors.add(getString(Message.NO_BSP_SELECTED));
		}
		if (model.getCpuList().size() == 0) {
			errors.add(getString(Message.NO_CPU_AVAILABLE));
		} else if (model.getCpuIndex() == -1) {
			errors.add(getString(Message.NO_CPU_SELECTED));
		}
		// syncExec runs the page updates on the SWT UI thread and waits for them, because these
		// setters touch widgets and propertyChange may be called from another thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				// Info messages take precedence. For example, an empty name together with a
				// non-writable location shows only PROJECT_NAME_EMPTY, clears the error text and
				// leaves the page incomplete.
				if (infoMessages.size() != 0) {
					setErrorMessage(null);
					setMessage(infoMessages.get(0));
					setPageComplete(false);
				} else {
					if (errors.size() == 0) {
						setErrorMessage(null);
					} else {
						setErrorMessage(errors.get(0));
					}
					if (messages.size() == 0) {
						setMessage(null);
					} else {
						setMessage(messages.get(0).getMessage(), messages
								.get(0).getMessageType());
					}
					// The page is complete only when there is neither an info message nor an
					// error.
					setPageComplete(errors.size() == 0);
				}

			}
		});
	}

	/**
	 * Replaces the model's CPU list with the CPUs that BspUtils reads from the given sopcinfo
	 * path.
	 */
	protected void getCpuFromSopcinfo(String sopcinfo) {
		BspUtils utils = new BspUtils();

		getModel().setCpuList(utils.getCpuFromSopcinfo(sopcinfo));

	}

	protected void searchForBspTypes(String sopcinfo) {

		BspUtils utils = new BspUtils();

		List<String> cpuList = getModel().getCpuList();
		int cpuIndex = getModel().getCpuIndex();
		// The selected CPU is passed only when its index is within the list. With two CPUs and
		// index -1 or 2, the search gets a null CPU.
		if (cpuList.size() > 0 && cpuIndex >= 0 && cpuIndex < cpuList.size()) {

			getModel().setBspTypeList(utils.getSupportedBspList(cpuList.get(cpuIndex), sopcinfo));
		} else {

			getModel().setBspTypeList(utils.getSupportedBspList(null, sopcinfo));
		}
		if (getModel().getBspList().size() > 0) {
			// Setting -1 before 0 makes the final assignment a change even when the index was
			// already 0, in case the model notifies only on changed values.
			getModel().setBspIndex(-1);
			getModel().setBspIndex(0);

			String bspTypeSelected = getModel().getBspList().get(0).getType();
			List<String> bspVersionList = new LinkedList<String>();
			// The version list always starts with "default", followed by the versions found for
			// the first BSP's type and the model's sopcinfo file.
			bspVersionList.add("default");
			bspVersionList.addAll(utils.getBspVersionList(bspTypeSelected, getModel().getSopcinfoFile()));
			getModel().setBspVersions(bspVersionList);
		}

	}

}

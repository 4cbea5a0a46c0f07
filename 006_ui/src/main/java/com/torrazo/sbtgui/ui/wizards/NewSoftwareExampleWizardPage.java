/*
 * Drives the first page of a wizard that creates a software example project, validating every
 * setting each time the shared model reports a property change. A new sopcinfo path is checked and
 * then read in a progress run to fill the model's CPU list. A CPU list or index change reloads the
 * sorted template list through the factory for the chosen CPU. Each pass gathers messages in a
 * fixed order, shows the first one and sets page completion, so earlier checks take priority. The
 * semaphore ties the CPU read to template loading so the two never open nested progress runs.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.core.commandline.model.ISoftwareTemplateFactory;
import com.torrazo.sbtgui.core.commandline.model.SoftwareTemplate;
import com.torrazo.sbtgui.core.commandline.model.SoftwareTemplateFactory;
import com.torrazo.sbtgui.ui.model.NewSoftwareExampleProjectModel;
import com.torrazo.sbtgui.ui.utils.BspUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class NewSoftwareExampleWizardPage extends AbstractNios2WizardPage implements PropertyChangeListener {

	private NewSoftwareExampleProjectModel model;
	private Composite container;
	/**
	 * Created on first call to getUI and reused after that, so createControl and outside callers
	 * work on the same UI.
	 */
	private NewSoftwareExampleUI singleton;

	/**
	 * Each constant is a key that m turns into localized text for this page class.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static enum Message {
		CANT_FIND_SOFTWARE_EXAMPLES,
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
		PROJECT_NAME_INVALID_CHARACTERS,
		READING_SOPCINFO,
		SOPCINFO_EMPTY,
		SOPCINFO_EXTENSION_MISMATCH,
		SOPCINFO_NOT_FILE,
		SOPCINFO_NOT_FOUND,
		SOPCINFO_NOT_READABLE,
		SOPCINFO_PATH_CONTAINS_SPACES,
		SOPCINFO_PATH_NOT_ABSOLUTE,
		TITLE,
		LOCATION_NAME_NOT_EQUALS_WS_FOLDER,

		NO_CPU_AVAILABLE,
		NO_SOFTWARE_EXAMPLE_SELECTED,
		NO_SOFTWARE_EXAMPLE_AVAILABLE
	}

	/**
	 * Rebuilt on every propertyChange; it is false while any ERROR message is present or any
	 * required input is still missing.
	 */
	private boolean noErrors = false;
	private Messages m;

	private static final String PREF_WIZARD_PAGE_PREFIX = "newSoftwareExampleWizardPage."; //$NON-NLS-1$
	/**
	 * With the prefix this key reads "newSoftwareExampleWizardPage.sopcinfoFile"; the keys are
	 * public so other classes can store and read the same values.
	 */
	public static final String PREF_SOPCINFO_FILE = PREF_WIZARD_PAGE_PREFIX+"sopcinfoFile"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_LOCATION = PREF_WIZARD_PAGE_PREFIX+"defaultLocation"; //$NON-NLS-1$

	@SuppressWarnings("unchecked")
	protected NewSoftwareExampleWizardPage(NewSoftwareExampleProjectModel model, String pageName) {
		super(pageName);
		// m must exist before setTitle and setDescription, because getString reads through it.
		m = new Messages(NewSoftwareExampleWizardPage.class);
		setTitle(getString(Message.TITLE));
		setDescription(getString(Message.DESCRIPTION));
		this.model = model;
		// From here on, every property change in the model runs a full validation pass of this
		// page.
		this.model.addPropertyChangeListener(this);
	}

	@SuppressWarnings("rawtypes")
	protected String getString(Object o){
		return m.getString(o);
	}

	public NewSoftwareExampleProjectModel getModel() {
		return model;
	}

	public NewSoftwareExampleUI getUI(){
		if (singleton == null){
			singleton = new NewSoftwareExampleUI(model);
		}
		return singleton;
	}

	public void createControl(Composite parent) {
		// The ScrolledComposite lets the UI scroll when its controls do not fit in the fixed 600
		// by 500 area.
		parent.setSize(600, 500);
		container = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);

		getUI().createControl(container);
		setControl(container);
		// Runs once the UI is built and set as the page control, so any events it causes find the
		// page's controls in place.
		model.refresh();
	}

	protected boolean isNoErrors() {
		return noErrors;
	}

	/**
	 * The monitor may be null when templates are loaded inline rather than inside a progress run.
	 */
	protected List<SoftwareTemplate> getTemplates(IProgressMonitor monitor){
		List<SoftwareTemplate> templates;
		try {
			// A negative index means no CPU is chosen, and null is passed as the CPU; for example,
			// index 1 with list [cpu_a, cpu_b] passes cpu_b.
			if (getModel().getCpuIndex() >= 0){
				templates = stfactory.getTemplates(getModel().getSopcinfoFile(), getModel().getCpuList().get(getModel().getCpuIndex()), monitor);
			} else {
				templates = stfactory.getTemplates(getModel().getSopcinfoFile(), null, monitor);
			}
			return templates;
		} catch (CoreException e) {
			// A failed lookup yields an empty list, which the later check reports as no software
			// example available.
			return new ArrayList<SoftwareTemplate>();
		}
	}

	List<String> allErrors = new ArrayList<String>();
	protected static final boolean isWindows = System.getProperty("os.name").startsWith("Windows ");
	protected Semaphore sem = new Semaphore(1); //held while the cpu list is being read from the sopcinfo file




	/**
	 * Field, not local, so a subclass or test can swap in another ISoftwareTemplateFactory.
	 */
	protected ISoftwareTemplateFactory stfactory = new SoftwareTemplateFactory();

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Starts true; later checks can only clear it.
		this.noErrors = true;
		List<IMessageProvider> messages = new ArrayList<IMessageProvider>();

		if (evt.getPropertyName().equals("cpuIndex") || evt.getPropertyName().equals("cpuList")) { //$NON-NLS-1$ //$NON-NLS-2$
			// No permit left means the CPU read below is still running, so the templates are
			// loaded here without opening a second progress run inside it.
			if (sem.availablePermits() <= 0) {
				//the sopcinfo file is being read, so load the templates directly
				getModel().setIntialized(true);
				List<SoftwareTemplate> list = getTemplates(null);
				Collections.sort(list);
				getModel().setTemplates(list);
			} else {
				try {
					// Forked (true) and not cancelable (false); the dialog blocks the wizard until
					// the template list is set.
					getContainer().run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							getModel().setIntialized(true);
							List<SoftwareTemplate> list = getTemplates(monitor);
							Collections.sort(list);
							getModel().setTemplates(list);
						}
					});
				} catch (InvocationTargetException e) {
					// The wrapped cause is attached so the error dialog shows what the runnable
					// threw.
					Status status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", IStatus.OK, e.getMessage(), e.getCause()); //$NON-NLS-1$
					ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.CANT_FIND_SOFTWARE_EXAMPLES), status); //$NON-NLS-1$
				} catch (InterruptedException e) {
					Status status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", IStatus.OK, e.getMessage(), e); //$NON-NLS-1$
					ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.CANT_FIND_SOFTWARE_EXAMPLES), status); //$NON-NLS-1$
				}
			}
		}

		// Runs once per model, on the first event that arrives before anything has marked it
		// initialized.
		if (!model.isIntialized()) {
			try {
				getContainer().run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Marked before loading, so events raised by setTemplates do not start
						// this load again.
						getModel().setIntialized(true);
						List<SoftwareTemplate> list = new ArrayList<SoftwareTemplate>();
						list = getTemplates(monitor);
						Collections.sort(list);
						getModel().setTemplates(list);
					}
				});
			} catch (InvocationTargetException e) {
				Status status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", IStatus.OK, e.getMessage(), e.getCause()); //$NON-NLS-1$
				ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.CANT_FIND_SOFTWARE_EXAMPLES), status); //$NON-NLS-1$
			} catch (InterruptedException e) {
				Status status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.ui", IStatus.OK, e.getMessage(), e); //$NON-NLS-1$
				ErrorDialog.openError(getContainer().getShell(), "Error", getString(Message.CANT_FIND_SOFTWARE_EXAMPLES), status); //$NON-NLS-1$
			}
		}

		if (evt.getPropertyName().equals("sopcinfoFile")) { //$NON-NLS-1$
			final String sopcinfo = (String) evt.getNewValue();
			// Clears a CPU list left over from the previous file, so old CPUs and their index
			// cannot carry over to the new file.
			if (model.getCpuList().size() > 0) {
				model.setCpuIndex(-1);
				model.setCpuList(new ArrayList<String>());
			}
			try {
				// A path that fails validation is not read; the exception is dropped here because
				// the validation block below reports the same problem to the user.
				Utils.validateSopcinfoFile(sopcinfo);
				try {
					getContainer().run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.setTaskName(getString(Message.READING_SOPCINFO));
							monitor.subTask(""); //$NON-NLS-1$
							// Holding the permit while getCpuFromSopcinfo runs makes a nested
							// cpuList event take the inline branch above.
							sem.acquire(); //we make sure the sopcinfo file is read before checking cpu, etc....
							try {
								getCpuFromSopcinfo(sopcinfo);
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
			} catch (Utils.ValidationException e) {
				//do nothing
			} catch (FileNotFoundException e) {
				//do nothing
			}
		}

		// The order of the checks below sets priority, since only the first message is shown; a
		// bad sopcinfo path hides a bad project name.
		try {
			Utils.validateSopcinfoFile(model.getSopcinfoFile());
		} catch (Utils.FileNotAbsoluteException e) {
			messages.add(new MessageProvider(getString(Message.SOPCINFO_PATH_NOT_ABSOLUTE), IMessageProvider.ERROR));
		} catch (Utils.SpacesInPathException e) {
			messages.add(new MessageProvider(getString(Message.SOPCINFO_PATH_CONTAINS_SPACES), IMessageProvider.ERROR));
		} catch (FileNotFoundException e) {
			messages.add(new MessageProvider(getString(Message.SOPCINFO_NOT_FOUND), IMessageProvider.ERROR));
		} catch (Utils.FileNotReadableException e) {
			messages.add(new MessageProvider(getString(Message.SOPCINFO_NOT_READABLE), IMessageProvider.ERROR));
		} catch (Utils.EmptyStringException e) {
			// NONE type gives an empty field a neutral prompt rather than an error, so noErrors
			// must be cleared by hand here; the final loop only reacts to ERROR.
			messages.add(new MessageProvider(getString(Message.SOPCINFO_EMPTY), IMessageProvider.NONE));
			noErrors = false;
		} catch (Utils.NotAFileException e) {
			messages.add(new MessageProvider(getString(Message.SOPCINFO_NOT_FILE), IMessageProvider.ERROR));
		} catch (Utils.FileExtensionMismatchException e) {
			messages.add(new MessageProvider(getString(Message.SOPCINFO_EXTENSION_MISMATCH), IMessageProvider.ERROR));
		}

		// Checked after the read, so a file that parses but has no CPUs still keeps the page
		// incomplete.
		if (model.getCpuList().size() == 0) { //we check if any cpu is available
			messages.add(new MessageProvider(getString(Message.NO_CPU_AVAILABLE), IMessageProvider.NONE));
			noErrors = false;
		}

		if (model.getTemplates().size() == 0) {
			messages.add(new MessageProvider(m.getString(Message.NO_SOFTWARE_EXAMPLE_AVAILABLE), IMessageProvider.NONE));
			noErrors = false;
		}

		try {
			Utils.validateProjectName(model.getName(), ResourcesPlugin.getWorkspace().getRoot().getProjects());
		} catch (Utils.EmptyStringException e) {
			messages.add(new MessageProvider(getString(Message.PROJECT_NAME_EMPTY), IMessageProvider.NONE));
			noErrors = false;
		} catch (Utils.InvalidCharacterException e) {
			messages.add(new MessageProvider(getString(Message.PROJECT_NAME_INVALID_CHARACTERS), IMessageProvider.ERROR));
		} catch (Utils.DuplicateNameException e) {
			messages.add(new MessageProvider(getString(Message.PROJECT_NAME_DUPLICATE), IMessageProvider.ERROR));
		}

		try {
			// The three checks run in order and the first failure stops the rest, so one location
			// problem is reported at a time.
			Utils.validateAbsoluteOutputDirectory(model.getDefaultLocation(), model.getWorkspaceLocation());
			Utils.validateProjectOutputDirectory(model.getDefaultLocation());
			Utils.validateWorkspaceName(model.getDefaultLocation(), model.getWorkspaceLocation(), model.getName());
		} catch (Utils.EmptyStringException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_EMPTY), IMessageProvider.NONE));
			noErrors = false;
		} catch (Utils.NotADirectoryException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_NOT_DIRECTORY), IMessageProvider.ERROR));
		} catch (Utils.FileNotAbsoluteException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_NOT_ABSOLUTE), IMessageProvider.ERROR));
		} catch (Utils.FileNotWritableException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_NOT_WRITABLE), IMessageProvider.ERROR));
		} catch (Utils.CannotCreateFileException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_NOT_CREATABLE), IMessageProvider.ERROR));
		} catch (Utils.MakefileFoundException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_HAS_MAKEFILE), IMessageProvider.ERROR));
		} catch (Utils.LocationContainsProjectException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_HAS_PROJECT), IMessageProvider.ERROR));
		} catch (Utils.LocationInWorkspaceException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_OVERLAPS_WITH_WORKSPACE), IMessageProvider.ERROR));
		} catch (Utils.NameNotEqualsWorkspaceFolderException e) {
			messages.add(new MessageProvider(getString(Message.LOCATION_NAME_NOT_EQUALS_WS_FOLDER), IMessageProvider.ERROR));
		}

		if (model.getTemplates().size() > 0) { //a selection is only required when templates exist
			try {
				Utils.validateTemplateSelection(model.getTypeIndex());
			} catch (Utils.NoTemplateSelectedException e) {
				messages.add(new MessageProvider(m.getString(Message.NO_SOFTWARE_EXAMPLE_SELECTED), IMessageProvider.NONE));
				noErrors = false;
			}
		}



		// Turns any ERROR message into an incomplete page; for example, a duplicate project name
		// adds ERROR and this sets noErrors to false.
		for (IMessageProvider mp: messages){
			noErrors &= (mp.getMessageType() != IMessageProvider.ERROR);
		}

		// Model setters called inside the forked runs can reach this listener off the UI thread,
		// so the widget updates are moved onto the display thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (messages.size() == 0) {
					setMessage(null);
				} else {
					// Only the first gathered message is shown; with none gathered,
					// setMessage(null) clears the one shown before.
					setMessage(messages.get(0).getMessage(), messages.get(0).getMessageType());
				}
				setPageComplete(isNoErrors());
			}
		});

	}

	/**
	 * Sets the CPU list on the model, which can raise a cpuList event that loads the templates.
	 */
	protected void getCpuFromSopcinfo(String sopcinfo) {
		BspUtils utils = new BspUtils();
		getModel().setCpuList(utils.getCpuFromSopcinfo(sopcinfo));
	}
}

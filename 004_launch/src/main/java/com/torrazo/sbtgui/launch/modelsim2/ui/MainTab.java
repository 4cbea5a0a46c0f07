/*
 * Provides a launch-configuration tab where the user picks a project, an ELF file, an SPD file and
 * a ModelSim directory. The widgets are two-way bound to a ModelsimLaunchConfigurationModel, and
 * property-change listeners link that model to an ELF query model and a ModelSim model. When
 * default options are on, values those two models report are copied back into the configuration
 * model. isValid checks the configuration model's values in a fixed order, and initializeFrom and
 * performApply move them to and from the launch configuration. createControl must run before the
 * listeners and bindings exist, and dispose detaches the listeners again.
 */
package com.torrazo.sbtgui.launch.modelsim2.ui;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.LaunchUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.cdt.ui.CElementLabelProvider;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

@SuppressWarnings("restriction")
public class MainTab extends AbstractLaunchConfigurationTab {

	/**
	 * Both models come from getInstance() rather than being owned by this tab, so listeners added
	 * to them here must be removed in dispose.
	 */
	private IElfQueryModel elfModel = ElfQueryModel.getInstance();
	private IModelSimModel modelsimModel = ModelSimModel.getInstance();

	/**
	 * Holds the values shown in the widgets; it is what isValid checks and what performApply
	 * writes, and it is owned by this tab alone.
	 */
	private ModelsimLaunchConfigurationModel modelsimLaunchConfigurationModel = new ModelsimLaunchConfigurationModel();

	/**
	 * Kept in fields so removeListeners can detach exactly the instances that addListeners
	 * registered.
	 */
	private PropertyChangeListener elfModelChangeListener;
	private PropertyChangeListener modelsimModelChangeListener;
	private PropertyChangeListener modelsimLaunchConfigurationModelChangeListener;

	protected Label projectLabel;
	protected Text projectText;
	protected Button projectButton;

	protected Label elfLabel;
	protected Text elfText;
	protected Button elfSearchButton;
	protected Button elfBrowseButton;

	protected Label spdLabel;
	protected Text spdText;
	protected Button spdButton;

	protected Button checkButton;

	protected Label modelsimLabel;
	protected Text modelsimText;
	protected Button modelsimButton;

	@Override
	public String getName() {
		return "Main";
	}

	@Override
	public Image getImage() {
		return LaunchImages.get(LaunchImages.IMG_VIEW_MAIN_TAB);
	}

	@Override
	public void createControl(Composite parent) {
		Composite parentComposite = new Composite(parent, SWT.NONE);
		// Registers the new composite as this tab's control before it is filled, as
		// AbstractLaunchConfigurationTab expects of createControl.
		super.setControl(parentComposite);

		// Two columns: labels span both, and each text field shares a row with its push button.
		GridLayout projectLayout = new GridLayout();
		projectLayout.numColumns = 2;
		parentComposite.setLayout(projectLayout);

		createVerticalSpacer(parentComposite, 2);

		createProjectGroup(parentComposite, 2);

		createVerticalSpacer(parentComposite, 2);

		createSimulationOptionsGroup(parentComposite, 2);

		// Both calls read the widget fields, so they must follow the create calls above; otherwise
		// they would dereference null widgets.
		addListeners();
		bindValues();

	}

	protected void addListeners() {
		// Reacts to the ELF model: a project name change starts a scan, and an ELF file change is
		// copied into the configuration model.
		elfModelChangeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Reached, for example, after the project listener below calls
				// elfModel.setProjectName; a name that resolves to no project gives a null
				// IProject, which scanProject ignores.
				if (evt.getPropertyName().equals("projectName")) {
					String projectName = (String) evt.getNewValue();
					IProject project = LaunchUtils.getProject(projectName);
					scanProject(project);
				}
				if (evt.getPropertyName().equals("elfFile")) {
					// A null ELF file always clears the field, but a non-null one is copied only
					// while default options are on. For example, with useDefault false and a
					// hand-picked path, a new scan result leaves that path untouched.
					if (elfModel.getElfFile() != null) {
						if (modelsimLaunchConfigurationModel.getUseDefault()) {
							modelsimLaunchConfigurationModel.setElfFile(elfModel.getElfFile().getPath());
						}
					} else {
						modelsimLaunchConfigurationModel.setElfFile("");
					}
				}
				// Runs for every property, so the dialog re-checks isValid and refreshes its
				// buttons and messages after any model change.
				updateLaunchConfigurationDialog();
			}

		};

		modelsimModelChangeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Same rule as for the ELF file: null clears the SPD field, while a real path
				// replaces it only under default options.
				if (evt.getPropertyName().equals("spdPath")) {
					if (modelsimModel.getSpdPath() != null) {
						if (modelsimLaunchConfigurationModel.getUseDefault()) {
							modelsimLaunchConfigurationModel.setSpdFile(modelsimModel.getSpdPath().getPath());
						}
					} else {
						modelsimLaunchConfigurationModel.setSpdFile("");
					}
				}
				if (evt.getPropertyName().equals("modelSimPath")) {
					if (modelsimModel.getModelSimPath() != null) {
						if (modelsimLaunchConfigurationModel.getUseDefault()) {
							modelsimLaunchConfigurationModel.setModelsimPath(modelsimModel.getModelSimPath().getPath());
						}
					} else {
						modelsimLaunchConfigurationModel.setModelsimPath("");
					}
				}
				updateLaunchConfigurationDialog();
			}

		};

		// Reacts to user-driven changes in the configuration model, which arrive through the bound
		// widgets or the selection dialogs.
		modelsimLaunchConfigurationModelChangeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String propertyName = event.getPropertyName();

				if (propertyName.equals("project")) {
					String projectName = modelsimLaunchConfigurationModel.getProject();
					// Choosing a project switches back to default options, then asks the ELF model
					// to load that project. It also copies whatever SPD and ModelSim paths the
					// ModelSim model already knows, leaving the fields unchanged when those are
					// null.
					modelsimLaunchConfigurationModel.setUseDefault(true);
					elfModel.setProjectName(projectName);
					File spdFile = modelsimModel.getSpdPath();
					if (spdFile != null) {
						modelsimLaunchConfigurationModel.setSpdFile(spdFile.getPath());
					}
					File modelsimPath = modelsimModel.getModelSimPath();
					if (modelsimPath != null) {
						modelsimLaunchConfigurationModel.setModelsimPath(modelsimPath.getPath());
					}
				}

				if (propertyName.equals("useDefault")) {
					// Only turning defaults on acts: both models are reset and the project name is
					// set again, so defaults are worked out afresh. Turning defaults off keeps the
					// current field values for the user to edit.
					if (modelsimLaunchConfigurationModel.getUseDefault()) {
						modelsimModel.reset();
						elfModel.reset();
						elfModel.setProjectName(modelsimLaunchConfigurationModel.getProject());
					}
				}

				updateLaunchConfigurationDialog();
			}

		};

		elfModel.addPropertyChangeListener(elfModelChangeListener);
		modelsimModel.addPropertyChangeListener(modelsimModelChangeListener);
		modelsimLaunchConfigurationModel.addPropertyChangeListener(modelsimLaunchConfigurationModelChangeListener);
	}

	/**
	 * The null checks cover a tab disposed before createControl ran, when no listener was ever
	 * created.
	 */
	protected void removeListeners() {
		if (elfModelChangeListener != null) {
			elfModel.removePropertyChangeListener(elfModelChangeListener);
		}
		if (modelsimModelChangeListener != null) {
			modelsimModel.removePropertyChangeListener(modelsimModelChangeListener);
		}
		if (modelsimLaunchConfigurationModelChangeListener != null) {
			modelsimLaunchConfigurationModel.removePropertyChangeListener(modelsimLaunchConfigurationModelChangeListener);
		}
	}

	protected void scanProject(final IProject project) {

		// asyncExec defers the scan to the UI thread after the current event finishes, instead of
		// running it inside the property-change callback. Failures are only logged, so the tab
		// stays usable with empty defaults.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (project != null) {
					try {
						LaunchUtils.setElfModelElfLocation(project, true);
					} catch (CModelException e) {
						Activator.log(e);
					} catch (Exception e) {
						Activator.log(e);
					}
				}
			}
		});

	}

	protected void createProjectGroup(Composite parent, int columnSpan) {
		// The label spans the full row, so the text and Search button fall on the next row, one
		// column each.
		projectLabel = new Label(parent, SWT.NONE);
		projectLabel.setText("Project:");
		GridData projectLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
		projectLabelGridData.horizontalSpan = columnSpan;
		projectLabel.setLayoutData(projectLabelGridData);

		projectText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData projectTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		projectText.setLayoutData(projectTextGridData);

		projectButton = createPushButton(parent, "Search...", null);
		projectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleProjectButtonSelected();
			}
		});

	}

	protected void createSimulationOptionsGroup(Composite parent, int columnSpan) {
		// Three columns, so that each option row fits a label spanning all three, then text plus
		// buttons.
		Group simulationGroup = new Group(parent, SWT.NULL);
		GridData simulationGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		simulationGroupGridData.horizontalSpan = columnSpan;
		simulationGroup.setLayoutData(simulationGroupGridData);

		GridLayout simulationGroupGridLayout = new GridLayout();
		simulationGroupGridLayout.numColumns = 3;
		simulationGroupGridLayout.marginHeight = 5;
		simulationGroupGridLayout.marginWidth = 5;
		simulationGroup.setLayout(simulationGroupGridLayout);

		simulationGroup.setText("Simulation options");

		createVerticalSpacer(simulationGroup, simulationGroupGridLayout.numColumns);

		// Row widths must add up to three: the ELF row has text plus two buttons, while the SPD
		// and ModelSim rows have text spanning two plus one button.
		createElfGroup(simulationGroup, simulationGroupGridLayout.numColumns);
		createSpdGroup(simulationGroup, simulationGroupGridLayout.numColumns);
		createModelsimGroup(simulationGroup, simulationGroupGridLayout.numColumns);

		createVerticalSpacer(simulationGroup, simulationGroupGridLayout.numColumns);

		createCheckBox(simulationGroup, simulationGroupGridLayout.numColumns);
	}

	protected void createElfGroup(Composite parent, int columnSpan) {
		elfLabel = new Label(parent, SWT.NONE);
		GridData elfLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
		elfLabelGridData.horizontalSpan = columnSpan;
		elfLabel.setLayoutData(elfLabelGridData);
		elfLabel.setText("ELF file:");

		// The ELF text takes one column because the Search and Browse buttons fill the other two.
		elfText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData elfTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		elfText.setLayoutData(elfTextGridData);

		elfSearchButton = createPushButton(parent, "Search Project...", null);
		elfSearchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleElfSearchButtonSelected();
			}
		});

		elfBrowseButton = createPushButton(parent, "Browse...", null);
		elfBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleElfBrowseButtonSelected();
			}
		});
	}

	protected void createSpdGroup(Composite parent, int columnSpan) {
		spdLabel = new Label(parent, SWT.NONE);
		GridData spdLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
		spdLabelGridData.horizontalSpan = columnSpan;
		spdLabel.setLayoutData(spdLabelGridData);
		spdLabel.setText("SPD file:");

		spdText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData spdTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans two columns because this row has only one button.
		spdTextGridData.horizontalSpan = 2;
		spdText.setLayoutData(spdTextGridData);

		spdButton = createPushButton(parent, "Browse...", null);
		spdButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleSpdButtonSelected();
			}
		});

	}

	protected void createModelsimGroup(Composite parent, int columnSpan) {
		modelsimLabel = new Label(parent, SWT.NONE);
		GridData modelsimLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
		modelsimLabelGridData.horizontalSpan = columnSpan;
		modelsimLabel.setLayoutData(modelsimLabelGridData);
		modelsimLabel.setText("Modelsim path:");

		modelsimText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData modelsimTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans two columns to match the single Browse button, like the SPD row.
		modelsimTextGridData.horizontalSpan = 2;
		modelsimText.setLayoutData(modelsimTextGridData);

		modelsimButton = createPushButton(parent, "Browse...", null);
		modelsimButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleModelsimButtonSelected();
			}
		});

	}

	protected void createCheckBox(Composite parent, int columnSpan) {
		checkButton = createCheckButton(parent, "Use default options");
		// This initial state is overwritten when bindValues syncs the checkbox with the model's
		// useDefault value.
		checkButton.setSelection(true);
		GridData checkButtonGridData = new GridData(GridData.FILL_HORIZONTAL);
		checkButtonGridData.horizontalSpan = columnSpan;
		checkButton.setLayoutData(checkButtonGridData);
	}

	protected void handleProjectButtonSelected() {
		try {
			// Lists the C projects from LaunchUtils and preselects the currently selected project
			// when there is one. Cancelling or choosing nothing returns without changes, and any
			// exception is logged rather than thrown.
			ICProject[] projects = LaunchUtils.getCProjects();

			ILabelProvider labelProvider = new CElementLabelProvider();
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
			dialog.setTitle("Project Selection");
			dialog.setMessage("Choose a project");
			dialog.setElements(projects);
			IProject currentProject = LaunchUtils.getSelectedProject();
			if (currentProject != null) {
				dialog.setInitialSelections(new Object[] { currentProject });
			}

			ICProject selectedProject = null;
			if (dialog.open() == Window.OK) {
				selectedProject = (ICProject) dialog.getFirstResult();
			}
			if (selectedProject == null) {
				return;
			}

			// Setting the project fires the project listener, which turns default options on and
			// starts the ELF lookup for the new project.
			modelsimLaunchConfigurationModel.setProject(selectedProject.getElementName());

		} catch (Exception e) {
			Activator.log(e);
		}

	}

	protected void handleElfSearchButtonSelected() {
		// Shows only the file name; the full path is what ends up in the model.
		ILabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object arg0) {
				return ((File) arg0).getName();
			}
		};

		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle("ELF Selection");
		dialog.setMessage("Choose an ELF file");

		List<File> elfFileList = elfModel.getElfFiles();
		// A null list from the ELF model leaves the dialog with no elements, so the user can only
		// cancel.
		if (elfFileList != null) {
			dialog.setElements(elfFileList.toArray());
		}

		File selectedElf = null;
		if (dialog.open() == Window.OK) {
			selectedElf = (File) dialog.getFirstResult();
		}
		if (selectedElf == null) {
			return;
		}

		// Stored as is, even under default options; a later ELF model event while defaults are on
		// can replace it.
		modelsimLaunchConfigurationModel.setElfFile(selectedElf.getPath());

	}

	protected void handleElfBrowseButtonSelected() {
		FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
		String[] filterExtensions = { "*.elf" };
		dialog.setFilterExtensions(filterExtensions);
		dialog.setText("Select ELF File");
		// On cancel SWT's FileDialog.open returns null, which is handed to the model unchanged;
		// isValid then treats the ELF as not specified.
		String fileName = dialog.open();
		modelsimLaunchConfigurationModel.setElfFile(fileName);
	}

	protected void handleSpdButtonSelected() {
		FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
		String[] filterExtensions = { "*.spd" };
		dialog.setFilterExtensions(filterExtensions);
		dialog.setText("Select SPD File");
		String fileName = dialog.open();
		// As with the ELF browser, a cancelled dialog stores null.
		modelsimLaunchConfigurationModel.setSpdFile(fileName);
	}

	protected void handleModelsimButtonSelected() {
		// A directory is chosen, not the program; isValid then looks for the vsim executable
		// inside it.
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.NONE);
		dialog.setText("Select ModelSim Location");
		String pathName = dialog.open();
		modelsimLaunchConfigurationModel.setModelsimPath(pathName);
	}

	private void bindValues() {

		// The context is not kept in a field; the bindings live as long as the widgets and model
		// they observe.
		DataBindingContext context = new DataBindingContext();

		// SWT.Modify updates the model on every keystroke, so each typed character fires the
		// configuration model listener and refreshes the dialog.
		IObservableValue widgetValue = WidgetProperties.text(SWT.Modify).observe(projectText);
		IObservableValue modelValue = BeanProperties.value(ModelsimLaunchConfigurationModel.class,
				"project").observe(modelsimLaunchConfigurationModel);
		context.bindValue(widgetValue, modelValue);

		widgetValue = WidgetProperties.text(SWT.Modify).observe(elfText);
		modelValue = BeanProperties.value(ModelsimLaunchConfigurationModel.class,
				"elfFile").observe(modelsimLaunchConfigurationModel);
		context.bindValue(widgetValue, modelValue);

		widgetValue = WidgetProperties.text(SWT.Modify).observe(spdText);
		modelValue = BeanProperties.value(ModelsimLaunchConfigurationModel.class,
				"spdFile").observe(modelsimLaunchConfigurationModel);
		context.bindValue(widgetValue, modelValue);

		widgetValue = WidgetProperties.text(SWT.Modify).observe(modelsimText);
		modelValue = BeanProperties.value(ModelsimLaunchConfigurationModel.class,
				"modelsimPath").observe(modelsimLaunchConfigurationModel);
		context.bindValue(widgetValue, modelValue);

		// The checkbox selection is bound two-way to useDefault, so clicking it fires the
		// useDefault branch of the configuration model listener.
		widgetValue = WidgetProperties.selection().observe(checkButton);
		modelValue = BeanProperties.value(ModelsimLaunchConfigurationModel.class,
				"useDefault").observe(modelsimLaunchConfigurationModel);
		context.bindValue(widgetValue, modelValue);

		// The option widgets are enabled only while the default options are not used
		modelValue = BeanProperties.value(ModelsimLaunchConfigurationModel.class,
				"useDefaultInverted").observe(modelsimLaunchConfigurationModel);

		widgetValue = WidgetProperties.enabled().observe(elfLabel);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(elfText);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(elfText);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(elfSearchButton);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(elfBrowseButton);
		context.bindValue(widgetValue, modelValue);

		widgetValue = WidgetProperties.enabled().observe(spdLabel);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(spdText);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(spdButton);
		context.bindValue(widgetValue, modelValue);

		widgetValue = WidgetProperties.enabled().observe(modelsimLabel);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(modelsimText);
		context.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(modelsimButton);
		context.bindValue(widgetValue, modelValue);

	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration) {
		// Clears earlier messages, then checks in order: project, ELF, SPD and ModelSim. The first
		// failing check sets its message and returns false.
		setErrorMessage(null);
		setMessage(null);

		String projectName = modelsimLaunchConfigurationModel.getProject();
		if ((projectName == null) || (projectName.trim().length() == 0)) {
			setErrorMessage("Project not specified");
			return false;
		}

		// getProject returns a handle even for a missing name, so exists() is what tells whether
		// the project is really in the workspace.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (!project.exists()) {
			setErrorMessage("Project does not exist");
			return false;
		}

		String elfName = modelsimLaunchConfigurationModel.getElfFile();
		if ((elfName == null) || (elfName.trim().length() == 0)) {
			setErrorMessage("ELF file not specified");
			return false;
		}

		File elfFile = new File(elfName);
		if (!elfFile.exists()) {
			setErrorMessage("ELF file does not exist");
			return false;
		}

		// The ELF model's answer refers to whatever ELF it last resolved, not necessarily the path
		// typed in the field.
		Boolean isQsysGenerated = elfModel.getElfQsysGeneratedSystem();
		if (isQsysGenerated == null || !isQsysGenerated.booleanValue()) {
			setErrorMessage("The ELF file is not intended for simulation of a Qsys design, please verify .sopcinfo file is generated by Qsys");
		}

		String spdName = modelsimLaunchConfigurationModel.getSpdFile();
		// Explains an empty SPD field differently by mode. For example, with no Quartus project
		// directory known and defaults on, it asks for a manual SPD file; with defaults off, it
		// just reports "SPD file not specified".
		if ((spdName == null) || (spdName.trim().length() == 0)) {
			String quartusProjectDir = elfModel.getElfQuartusProjectDir();
			if ((quartusProjectDir == null) && modelsimLaunchConfigurationModel.getUseDefault()) {
				setErrorMessage("Unable to determine default SPD file because Quartus II project location has not been set in the ELF section, please manually specify a valid SPD file");
			} else {
				setErrorMessage("SPD file not specified");
			}
			return false;
		}

		File spdFile = new File(spdName);
		if (!spdFile.exists()) {
			setErrorMessage("SPD file does not exist");
			return false;
		}

		String modelsimName = modelsimLaunchConfigurationModel.getModelsimPath();
		if ((modelsimName == null) || (modelsimName.length() == 0)) {
			setErrorMessage("ModelSim path not specified");
			return false;
		}

		IPath modelsimPath = new Path(modelsimName);
		if (!modelsimPath.toFile().exists()) {
			setErrorMessage("ModelSim path does not exist");
			return false;
		}

		String modelsimProgram;
		// The executable name depends on the platform. For example, a ModelSim path of
		// /tools/ms/bin is checked for /tools/ms/bin/vsim, or for vsim.exe in that directory on
		// Windows.
		if (ModelSimModel.isWin32()) {
			modelsimProgram = "vsim.exe";
		} else {
			modelsimProgram = "vsim";
		}

		File modelsimFile = new File(modelsimName, modelsimProgram);
		if (!modelsimFile.exists()) {
			setErrorMessage("Executable file \"" + modelsimProgram + "\" does not exist in ModelSim path");
			return false;
		}

		return true;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// The project is set first because its listener turns defaults on and fills in paths. The
		// stored modelsim path, useDefault, ELF and SPD values set afterwards then overwrite
		// those, so the saved configuration wins. Missing attributes default to empty strings and
		// useDefault true.
		try {
			String project = configuration.getAttribute(ModelsimLaunchConfigurationModel.PROJECT_PROPERTY, "");
			modelsimLaunchConfigurationModel.setProject(project);

			String modelsimPath = configuration.getAttribute(ModelsimLaunchConfigurationModel.MODELSIM_PATH_PROPERTY,
					"");
			modelsimLaunchConfigurationModel.setModelsimPath(modelsimPath);

			boolean useDefault = configuration.getAttribute(ModelsimLaunchConfigurationModel.USE_DEFAULT_PROPERTY, true);
			modelsimLaunchConfigurationModel.setUseDefault(useDefault);

			String elfFile = configuration.getAttribute(ModelsimLaunchConfigurationModel.ELF_FILE_PROPERTY, "");
			modelsimLaunchConfigurationModel.setElfFile(elfFile);

			String spdFile = configuration.getAttribute(ModelsimLaunchConfigurationModel.SPD_FILE_PROPERTY, "");
			modelsimLaunchConfigurationModel.setSpdFile(spdFile);

		} catch (CoreException e) {
			Activator.log(e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Writes the same five attributes that initializeFrom reads, so an apply followed by a
		// reload gives back the same values.
		configuration.setAttribute(ModelsimLaunchConfigurationModel.PROJECT_PROPERTY,
				modelsimLaunchConfigurationModel.getProject());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.MODELSIM_PATH_PROPERTY,
				modelsimLaunchConfigurationModel.getModelsimPath());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.USE_DEFAULT_PROPERTY,
				modelsimLaunchConfigurationModel.getUseDefault());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.ELF_FILE_PROPERTY,
				modelsimLaunchConfigurationModel.getElfFile());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.SPD_FILE_PROPERTY,
				modelsimLaunchConfigurationModel.getSpdFile());

	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Stores the model's current values rather than fixed constants, so a new configuration
		// starts from whatever this tab currently holds.
		configuration.setAttribute(ModelsimLaunchConfigurationModel.PROJECT_PROPERTY,
				modelsimLaunchConfigurationModel.getProject());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.MODELSIM_PATH_PROPERTY,
				modelsimLaunchConfigurationModel.getModelsimPath());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.USE_DEFAULT_PROPERTY,
				modelsimLaunchConfigurationModel.getUseDefault());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.ELF_FILE_PROPERTY,
				modelsimLaunchConfigurationModel.getElfFile());

		configuration.setAttribute(ModelsimLaunchConfigurationModel.SPD_FILE_PROPERTY,
				modelsimLaunchConfigurationModel.getSpdFile());

	}

	@Override
	public void dispose() {
		// Listeners are removed before the control is disposed so that later model events no
		// longer call into this tab.
		removeListeners();
		super.dispose();
	}

}

/*
 * Builds a form with two radio choices: create a new BSP (name, default-location checkbox,
 * location field and browse button) or reuse an existing one picked from a table of open workspace
 * projects that have SBTGUIBspNature. Two side buttons open a BSP creation wizard or an import
 * wizard, then select the resulting project. Data flows both ways. Each widget listener writes its
 * value into the shared NewSoftwareExampleProjectModel, and one property change listener on that
 * model writes values back into the widgets and enables or disables controls. createControl must
 * run before any getter returns a widget, and before model changes reach this page.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.project.importer.ImportWizard;
import com.torrazo.sbtgui.project.nature.SBTGUIBspNature;
import com.torrazo.sbtgui.ui.model.NewBspProjectModel;
import com.torrazo.sbtgui.ui.model.NewSoftwareExampleProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class NewSoftwareExampleUI2 extends AbstractWizardUI implements IWizardUI {

	/**
	 * Keys passed to getString for the texts of the labels, buttons and directory dialog title.
	 */
	private enum Message {
		BSP_NAME_LABEL, CREATE_NEW_BSP_BUTTON, DEFAUL_LOCATION_LABEL, DEFAULT_LOCATION_BUTTON, DEFAULT_LOCATION_DIRECTORY_DIALOG, IMPORT_NEW_BSP_BUTTON, NEW_BSP_BUTTON, REUSE_BSP_BUTTON, USE_DEFAULT_LOCATION_CHECKBOX
	}

	/**
	 * Set once in the constructor and never replaced, so the listener registered in createControl
	 * stays attached to this same model for the page's life.
	 */
	private NewSoftwareExampleProjectModel model;

	private Button newBspButton;
	private Label bspNameLabel;
	private Text bspNameText;
	private Button useDefaultLocationCheckbox;
	private Label defaultLocationLabel;
	private Text defaultLocationText;
	private Button defaultLocationBrowseButton;
	private Button reuseBspButton;
	private TableViewer tableViewer;
	private Button createNewBspButton;
	private Button importNewBspButton;

	private Messages m;

	public Button getNewBspButton() {
		return this.newBspButton;
	}

	public Label getBspNameLabel() {
		return this.bspNameLabel;
	}

	public Text getBspNameText() {
		return this.bspNameText;
	}

	public Button getUseDefaultLocationCheckbox() {
		return this.useDefaultLocationCheckbox;
	}

	public Label getDefaultLocationLabel() {
		return this.defaultLocationLabel;
	}

	public Text getDefaultLocationText() {
		return this.defaultLocationText;
	}

	public Button getDefaultLocationBrowseButton() {
		return this.defaultLocationBrowseButton;
	}

	public Button getReuseBspButton() {
		return this.reuseBspButton;
	}

	public TableViewer getTableViewer() {
		return this.tableViewer;
	}

	public Button getCreateNewBspButton() {
		return this.createNewBspButton;
	}

	public Button getImportNewBspButton() {
		return this.importNewBspButton;
	}

	/**
	 * Only stores the model; no widgets exist and no model listener is registered until
	 * createControl runs.
	 */
	public NewSoftwareExampleUI2(NewSoftwareExampleProjectModel model) {
		super();
		this.model = model;
		this.m = new Messages(NewSoftwareExampleUI2.class);
	}

	public NewSoftwareExampleProjectModel getModel() {
		return this.model;
	}

	/**
	 * root must be a ScrolledComposite, or the cast throws ClassCastException. The method creates
	 * the widgets, then assigns their layout data, then wires the widget-to-model listeners, and
	 * finally adds the model-to-widget listener.
	 */
	@Override
	public void createControl(Composite root) {
		// Pixel spacing: offset is the outer margin and vertical step, indent is the left inset of
		// controls under a radio button (30 versus 10), and gap separates the two side buttons.
		int offset = 10;
		int indent = 30;
		int gap = 5;
		ScrolledComposite scroll = (ScrolledComposite) root;
		scroll.setLayout(new FillLayout());
		final Composite parent = new Composite(scroll, SWT.NONE);
		parent.setLayout(new FormLayout());
		scroll.setContent(parent);

		parent.setLayout(new FormLayout());

		this.newBspButton = new Button(parent, SWT.RADIO);
		this.newBspButton.setText(this.m.getString(Message.NEW_BSP_BUTTON));

		this.bspNameLabel = new Label(parent, SWT.NONE);
		this.bspNameLabel.setText(this.m.getString(Message.BSP_NAME_LABEL));

		this.bspNameText = new Text(parent, SWT.BORDER);

		this.useDefaultLocationCheckbox = new Button(parent, SWT.CHECK);
		this.useDefaultLocationCheckbox.setText(this.m.getString(Message.USE_DEFAULT_LOCATION_CHECKBOX));

		this.defaultLocationLabel = new Label(parent, SWT.NONE);
		this.defaultLocationLabel.setText(this.m.getString(Message.DEFAUL_LOCATION_LABEL));

		this.defaultLocationText = new Text(parent, SWT.BORDER);

		this.defaultLocationBrowseButton = new Button(parent, SWT.NONE);
		this.defaultLocationBrowseButton.setText(this.m.getString(Message.DEFAULT_LOCATION_BUTTON));

		this.reuseBspButton = new Button(parent, SWT.RADIO);
		this.reuseBspButton.setText(this.m.getString(Message.REUSE_BSP_BUTTON));

		this.tableViewer = new TableViewer(parent, SWT.BORDER);
		// If setting the providers or input throws, the exception is swallowed and the table stays
		// empty while the rest of the page is still built.
		try {
			this.tableViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
			this.tableViewer.setContentProvider(getProjectsProvider());
			this.tableViewer.setInput(ResourcesPlugin.getWorkspace());
		} catch (Exception e) {
			// NOP
		}

		this.createNewBspButton = new Button(parent, SWT.NONE);
		this.createNewBspButton.setText(this.m.getString(Message.CREATE_NEW_BSP_BUTTON));

		this.importNewBspButton = new Button(parent, SWT.NONE);
		this.importNewBspButton.setText(this.m.getString(Message.IMPORT_NEW_BSP_BUTTON));

		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, offset);
		data.left = new FormAttachment(0, offset);
		this.newBspButton.setLayoutData(data);

		data = new FormData();
		// The label's top aligns with the text's top, while the text itself sits offset below the
		// radio button; FormLayout resolves this reference to bspNameText even though its data is
		// set later.
		data.top = new FormAttachment(this.bspNameText, 0, SWT.TOP);
		data.left = new FormAttachment(0, indent);
		this.bspNameLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.newBspButton, offset);
		data.left = new FormAttachment(this.bspNameLabel, offset);
		// The text starts 10 px right of the label and stretches to 10 px from the right edge, so
		// it grows with the page width.
		data.right = new FormAttachment(100, -offset);
		this.bspNameText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.bspNameText, offset);
		data.left = new FormAttachment(this.bspNameLabel, 0, SWT.LEFT);
		this.useDefaultLocationCheckbox.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.defaultLocationText, 0, SWT.TOP);
		// The checkbox is aligned with the name label at 30 px, so this label starts 30 px further
		// in, at 60 px from the page edge.
		data.left = new FormAttachment(this.useDefaultLocationCheckbox, indent, SWT.LEFT);
		this.defaultLocationLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.useDefaultLocationCheckbox, offset);
		data.left = new FormAttachment(this.defaultLocationLabel, offset);
		// The text fills the space between its label and the browse button, which is pinned to the
		// right margin.
		data.right = new FormAttachment(this.defaultLocationBrowseButton, -offset);
		this.defaultLocationText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.defaultLocationText, 0, SWT.TOP);
		data.right = new FormAttachment(100, -offset);
		this.defaultLocationBrowseButton.setLayoutData(data);

		data = new FormData();
		// 4 * offset leaves 40 px between the new-BSP group and the reuse radio.
		data.top = new FormAttachment(this.defaultLocationText, 4 * offset);
		data.left = new FormAttachment(0, offset);
		this.reuseBspButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.reuseBspButton, offset);
		data.left = new FormAttachment(0, indent);
		data.right = new FormAttachment(this.createNewBspButton, -offset);
		// The table takes all remaining height down to a 10 px bottom margin and ends 10 px left
		// of the column holding the create button.
		data.bottom = new FormAttachment(100, -offset);
		this.getTableViewer().getTable().setLayoutData(data);

		data = new FormData();
		// The create button's top aligns with the table's top; the import button sits gap (5 px)
		// below it, both on the right margin.
		data.top = new FormAttachment(this.getTableViewer().getTable(), 0, SWT.TOP);
		data.right = new FormAttachment(100, -offset);
		this.createNewBspButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.createNewBspButton, gap);
		data.right = new FormAttachment(100, -offset);
		this.importNewBspButton.setLayoutData(data);

		this.newBspButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT fires selection on a radio button both when it becomes selected and when it
				// is deselected, so the model receives true or false here.
				NewSoftwareExampleUI2.this.getModel().setCreateNewBsp(
						NewSoftwareExampleUI2.this.getNewBspButton().getSelection());
			}
		});

		this.bspNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every edit copies the full text into the model, so the model name always matches
				// the field.
				NewSoftwareExampleUI2.this.getModel().setNewBspName(
						NewSoftwareExampleUI2.this.getBspNameText().getText());
			}
		});

		this.useDefaultLocationCheckbox.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				NewSoftwareExampleUI2.this.getModel().setUseDefaultBspLocation(
						NewSoftwareExampleUI2.this.getUseDefaultLocationCheckbox().getSelection());
			}
		});

		this.defaultLocationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				NewSoftwareExampleUI2.this.getModel().setNewBspLocation(
						NewSoftwareExampleUI2.this.getDefaultLocationText().getText());
			}
		});

		this.defaultLocationBrowseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				Composite container;
				// Walks up the parent chain to the enclosing Shell, which DirectoryDialog needs as
				// its parent.
				for (container = parent; !(container instanceof Shell); container = container.getParent())
					;
				DirectoryDialog dialog = new DirectoryDialog((Shell) container, SWT.OPEN);
				dialog.setText(NewSoftwareExampleUI2.this.m.getString(Message.DEFAULT_LOCATION_DIRECTORY_DIALOG));
				// The start path comes from the model's new BSP location, passed to
				// useDefaultIfNotSet with the key that NewSoftwareExampleWizard.savePreferences
				// stores that location under.
				String lastLocation = NewSoftwareExampleUI2.this.useDefaultIfNotSet(NewSoftwareExampleUI2.this
						.getModel().getNewBspLocation(), "newSoftwareExampleWizardPage2.newBspLocation");
				File location = new File(lastLocation);
				// Only an existing directory becomes the start folder, and then the title is
				// replaced by that folder's name; for example, /work/bsp opens in /work/bsp with
				// the title bsp.
				if (location.exists() && location.isDirectory()) {
					dialog.setFilterPath(location.getPath());
					dialog.setText(location.getName());
				}
				// open returns null on cancel, which leaves the model unchanged. A chosen path
				// goes to the model and reaches the text field only if the model reports a
				// newBspLocation change to the listener below.
				String defaultLocation = dialog.open();
				if (defaultLocation != null) NewSoftwareExampleUI2.this.getModel()
						.setNewBspLocation(defaultLocation);

			}
		});

		this.reuseBspButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				NewSoftwareExampleUI2.this.getModel().setReuseBsp(
						NewSoftwareExampleUI2.this.getReuseBspButton().getSelection());
			}
		});

		this.tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection ss = (IStructuredSelection) event.getSelection();
					// Any selection other than exactly one IProject, including an empty one,
					// clears the model's BSP project by setting it to null.
					if ((ss.size() == 1) && (ss.getFirstElement() instanceof IProject))
						NewSoftwareExampleUI2.this.getModel().setBspProject((IProject) ss.getFirstElement());
					else
						NewSoftwareExampleUI2.this.getModel().setBspProject((IProject) null);
				}
			}
		});

		this.createNewBspButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The BSP wizard gets its own model, seeded with this model's sopcinfo file, CPU
				// list and CPU index. After OK, the table is refreshed and the project named by
				// that model is selected if it exists; cancel changes nothing.
				NewBspProjectModel bspModel = new NewBspProjectModel();
				bspModel.setSopcinfoFile(NewSoftwareExampleUI2.this.getModel().getSopcinfoFile());
				bspModel.setCpuList(NewSoftwareExampleUI2.this.getModel().getCpuList());
				bspModel.setCpuIndex(NewSoftwareExampleUI2.this.getModel().getCpuIndex());
				IWizard wizard = new SoftwareExampleBspWizard(bspModel);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), wizard);
				if (dialog.open() == Window.OK) NewSoftwareExampleUI2.this.refreshTableViewer(bspModel.getName());
			}
		});

		this.importNewBspButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				ImportWizard wizard = new ImportWizard();
				// The import wizard is initialised with no workbench or selection. After OK, its
				// project name value is read as a String and used to refresh the table and select
				// that project.
				wizard.init(null, null);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), wizard);
				if (dialog.open() == Window.OK) {
					String name = (String) wizard.getModel().getProjectName().getValue();
					NewSoftwareExampleUI2.this.refreshTableViewer(name);
				}
			}
		});

		// Model events are replayed on the display thread through syncExec, which blocks the
		// notifying thread until the widgets are updated. Each branch writes a widget only when it
		// differs from the new value; otherwise setText would fire the modify listener and write
		// the same value back into the model.
		this.model.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						String propertyName = evt.getPropertyName();
						Object value = evt.getNewValue();
						if ("createNewBsp".equals(propertyName)) {
							// For the boolean properties the new value must be a Boolean, because
							// it is compared with the widget state by equals and then unboxed.
							if (!value.equals(NewSoftwareExampleUI2.this.getNewBspButton().getSelection()))
								NewSoftwareExampleUI2.this.getNewBspButton().setSelection(
										((Boolean) value).booleanValue());
							if (!value.equals(NewSoftwareExampleUI2.this.getBspNameLabel().isEnabled())) NewSoftwareExampleUI2.this
									.getBspNameLabel().setEnabled(((Boolean) value).booleanValue());
							if (!value.equals(NewSoftwareExampleUI2.this.getBspNameText().isEnabled())) NewSoftwareExampleUI2.this
									.getBspNameText().setEnabled(((Boolean) value).booleanValue());
							if (!value.equals(NewSoftwareExampleUI2.this.getUseDefaultLocationCheckbox()
									.isEnabled())) NewSoftwareExampleUI2.this.getUseDefaultLocationCheckbox()
									.setEnabled(((Boolean) value).booleanValue());
							if (!value.equals(NewSoftwareExampleUI2.this.getDefaultLocationLabel().isEnabled())) NewSoftwareExampleUI2.this
									.getDefaultLocationLabel().setEnabled(((Boolean) value).booleanValue());
							// The location text and browse button are enabled only when a new BSP
							// is created and the default location is not used; for example,
							// createNewBsp true with useDefaultBspLocation true leaves both
							// disabled.
							Boolean allowNonDefaultLocation = Boolean.valueOf((((Boolean) value).booleanValue())
									&& (!NewSoftwareExampleUI2.this.getModel().isUseDefaultBspLocation()));
							if (!allowNonDefaultLocation.equals(NewSoftwareExampleUI2.this
									.getDefaultLocationText().isEnabled())) NewSoftwareExampleUI2.this
									.getDefaultLocationText().setEnabled(allowNonDefaultLocation.booleanValue());
							if (!allowNonDefaultLocation.equals(NewSoftwareExampleUI2.this
									.getDefaultLocationBrowseButton().isEnabled())) NewSoftwareExampleUI2.this
									.getDefaultLocationBrowseButton().setEnabled(allowNonDefaultLocation.booleanValue());
						}
						if ("useDefaultBspLocation".equals(propertyName)) {
							if (!value.equals(NewSoftwareExampleUI2.this.getUseDefaultLocationCheckbox()
									.getSelection())) NewSoftwareExampleUI2.this.getUseDefaultLocationCheckbox()
									.setSelection(((Boolean) value).booleanValue());
							// Same rule as in the createNewBsp branch, seen from the other side:
							// unticking the default location enables the field only if
							// createNewBsp is also true.
							Boolean allowNonDefaultLocation = Boolean.valueOf((!((Boolean) value).booleanValue())
									&& (NewSoftwareExampleUI2.this.getModel().isCreateNewBsp()));
							if (!allowNonDefaultLocation.equals(NewSoftwareExampleUI2.this
									.getDefaultLocationText().isEnabled())) NewSoftwareExampleUI2.this
									.getDefaultLocationText().setEnabled(allowNonDefaultLocation.booleanValue());
							if (!allowNonDefaultLocation.equals(NewSoftwareExampleUI2.this
									.getDefaultLocationBrowseButton().isEnabled())) NewSoftwareExampleUI2.this
									.getDefaultLocationBrowseButton().setEnabled(allowNonDefaultLocation.booleanValue());
						}
						if (("newBspName".equals(propertyName))
								&& (!NewSoftwareExampleUI2.this.getBspNameText().getText().equals((String) value)))
							NewSoftwareExampleUI2.this.getBspNameText().setText((String) value);
						if (("newBspLocation".equals(propertyName))
								&& (!NewSoftwareExampleUI2.this.getDefaultLocationText().getText()
										.equals((String) value))) NewSoftwareExampleUI2.this.getDefaultLocationText()
								.setText((String) value);
						// The reuse radio state enables or disables the table and both side
						// buttons together.
						if ("reuseBsp".equals(propertyName)) {
							if (!value.equals(NewSoftwareExampleUI2.this.getReuseBspButton().getSelection())) NewSoftwareExampleUI2.this
									.getReuseBspButton().setSelection(((Boolean) value).booleanValue());
							if (!value.equals(NewSoftwareExampleUI2.this.getTableViewer().getTable().isEnabled())) NewSoftwareExampleUI2.this
									.getTableViewer().getTable().setEnabled(((Boolean) value).booleanValue());
							if (!value.equals(NewSoftwareExampleUI2.this.getCreateNewBspButton().isEnabled())) NewSoftwareExampleUI2.this
									.getCreateNewBspButton().setEnabled(((Boolean) value).booleanValue());
							if (!value.equals(NewSoftwareExampleUI2.this.getImportNewBspButton().isEnabled())) NewSoftwareExampleUI2.this
									.getImportNewBspButton().setEnabled(((Boolean) value).booleanValue());
						}
						if ("bspProject".equals(propertyName)) {
							// A non-project or null value gives an empty selection and clears the
							// table. The selection is applied with reveal only when it differs
							// from the current one, which avoids firing the table listener that
							// sets bspProject again.
							Object[] projects = new Object[0];
							if ((value instanceof IProject)) projects = new Object[] { value };
							IStructuredSelection selection = new StructuredSelection(projects);
							if (!NewSoftwareExampleUI2.this.getTableViewer().getSelection().equals(selection))
								NewSoftwareExampleUI2.this.getTableViewer().setSelection(selection, true);
						}
					}
				});

			}
		});
		// ScrolledComposite shows its content at the content's own size, so the form is given the
		// size of the scroll's parent.
		parent.setSize(root.getParent().getSize());
	}

	/**
	 * The table's elements come from getChildren on the workspace input: only open projects
	 * accepted by SBTGUIBspNature.hasNature, in the order the workspace root returns them.
	 * hasNature is called only for open projects, and any non-workspace element yields null.
	 */
	private IStructuredContentProvider getProjectsProvider() {
		return new WorkbenchContentProvider() {

			@Override
			public Object[] getChildren(Object element) {
				if ((element instanceof IWorkspace)) {
					IWorkspace workspace = (IWorkspace) element;
					IProject[] projects = workspace.getRoot().getProjects();
					List<IProject> list = new ArrayList<IProject>();
					for (IProject project : projects) {
						if (project.isOpen()) if (SBTGUIBspNature.hasNature(project)) list.add(project);
					}
					return list.toArray(new IProject[list.size()]);
				}
				return null;
			}
		};
	}

	/**
	 * refresh re-runs the content provider so a newly created or imported project appears. If a
	 * workspace project with that exact name exists, it is then selected, revealed and given
	 * focus; otherwise only the refresh happens.
	 */
	protected void refreshTableViewer(String projectName) {
		getTableViewer().refresh();
		IProject project = findProject(projectName);
		if (project != null) {
			getTableViewer().setSelection(new StructuredSelection(project), true);
			getTableViewer().getTable().setFocus();
		}
	}

	/**
	 * Does an exact, case-sensitive name match over all workspace projects, open or closed, with
	 * or without the nature. Returns null when there are no projects or no match, including for a
	 * null name.
	 */
	protected IProject findProject(String name) {
		IProject[] projects = getProjects();
		if ((projects == null) || (projects.length == 0)) return null;
		for (IProject project : projects) {
			if (project.getName().equals(name)) return project;
		}
		return null;
	}

	/**
	 * Returns every project in the workspace root, so findProject searches these rather than the
	 * table's filtered list.
	 */
	protected IProject[] getProjects() {
		return ResourcesPlugin.getWorkspace().getRoot().getProjects();
	}
}

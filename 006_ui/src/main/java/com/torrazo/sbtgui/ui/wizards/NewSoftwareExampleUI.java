/*
 * Builds a wizard page where the user picks a hardware description file, a CPU, a project name, a
 * location and a template, and keeps those widgets and a NewSoftwareExampleProjectModel in step in
 * both directions. createControl must be given a ScrolledComposite; it creates and lays out the
 * widgets and attaches listeners that copy each user edit into the model. It also registers a
 * model listener that copies property changes back into the widgets on the UI thread. The browse
 * buttons open dialogs seeded from the model's current paths and store the chosen path in the
 * model, which echoes it back to the text fields. The widget getters return null until
 * createControl has run.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.NewSoftwareExampleProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewSoftwareExampleUI extends AbstractWizardUI implements IWizardUI {

	/**
	 * Receives every user edit from the widget listeners, and its property change events drive all
	 * widget updates after the page is built.
	 */
	private NewSoftwareExampleProjectModel model;
	
	private Text nameText;
	private Text sopcinfoFileText;
	private Combo cpuCombo;
	
	private Button defaultLocationCheckbox;
	private Label defaultLocationLabel;	
	private Text defaultLocationText;
	private Button defaultLocationButton;
	
	/**
	 * Holds the template names in the model's typeList order, so a selection index here is the
	 * index passed to setTypeIndex.
	 */
	private List typeList;
	/**
	 * Read-only and wrapping; it only displays the model's details text and has no listener, so
	 * the user never writes to it.
	 */
	private Text detailsText;
	
	public Text getNameText() {
		
		return nameText;
	}
	
	public Text getSopcinfoFileText() {
		
		return sopcinfoFileText;
	}
	
	public Combo getCpuCombo() {
		
		return cpuCombo;
	}
	
	public Button getDefaultLocationCheckbox() {
		
		return defaultLocationCheckbox;
	}
	
	public Label getDefaultLocationLabel() {
		
		return defaultLocationLabel;
	}
	
	public Text getDefaultLocationText() {
		
		return defaultLocationText;
	}
	
	public Button getDefaultLocationButton() {
		
		return defaultLocationButton;
	}
	
	public List getTypeList() {
		
		return typeList;
	}
	
	public Text getDetailsText() {
		
		return detailsText;
	}

	public NewSoftwareExampleUI(NewSoftwareExampleProjectModel model) {
		
		this.model = model;
		this.m = new Messages(NewSoftwareExampleUI.class);
	}

	public NewSoftwareExampleProjectModel getModel() {
		
		return model;
	}
	
	@Override
	public void createControl(Composite root) {
		
		// Pixel spacing: OFFSET is the gap between widgets and from group edges, and INDENT moves
		// the location label in from the left, compared with the checkbox at OFFSET.
		final int OFFSET = 10;
		final int INDENT = 30;
		
		// Callers must pass a ScrolledComposite here; any other Composite makes this cast throw
		// ClassCastException.
		ScrolledComposite scroll = (ScrolledComposite)root;

		scroll.setLayout(new FillLayout());
		// All widgets hang off this inner FormLayout composite, which becomes the scrolled
		// content.
		Composite parent = new Composite(scroll, SWT.NONE);
		parent.setLayout(new FormLayout());
		scroll.setContent(parent);
		
		Group targetHardwareGroup = new Group(parent, SWT.NONE);
		targetHardwareGroup.setText(this.m.getString(Message.TARGET_HARDWARE_GROUP));
		targetHardwareGroup.setLayout(new FormLayout());
		
		Label sopcinfoFileLabel = new Label(targetHardwareGroup, SWT.NONE);
		sopcinfoFileLabel.setText(this.m.getString(Message.SOPCINFO_LABEL));
		
		sopcinfoFileText = new Text(targetHardwareGroup, SWT.BORDER);
		
		Button sopcinfoFileButton = new Button(targetHardwareGroup, SWT.PUSH);
		sopcinfoFileButton.setText(this.m.getString(Message.SOPCINFO_BUTTON));

		Label cpuLabel = new Label(targetHardwareGroup, SWT.NONE);
		cpuLabel.setText(this.m.getString(Message.CPU_LABEL));
		
		cpuCombo = new Combo(targetHardwareGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		Group applicationGroup = new Group(parent, SWT.NONE);
		applicationGroup.setText(this.m.getString(Message.APPLICATION_GROUP));
		applicationGroup.setLayout(new FormLayout());
		
		Label nameLabel = new Label(applicationGroup, SWT.NONE);
		nameLabel.setText(this.m.getString(Message.PROJECT_NAME_LABEL));
		
		nameText = new Text(applicationGroup, SWT.BORDER);
		
		defaultLocationCheckbox = new Button(applicationGroup, SWT.CHECK);
		defaultLocationCheckbox.setText(this.m.getString(Message.DEFAULT_LOCATION_CHECKBOX));
		
		defaultLocationLabel = new Label(applicationGroup, SWT.NONE);
		defaultLocationLabel.setText(this.m.getString(Message.DEFAULT_LOCATION_LABEL));
		
		defaultLocationText = new Text(applicationGroup, SWT.BORDER);
		
		defaultLocationButton = new Button(applicationGroup, SWT.PUSH);
		defaultLocationButton.setText(this.m.getString(Message.DEFAULT_LOCATION_BUTTON));
		
		Group typeGroup = new Group(applicationGroup, SWT.NONE);
		typeGroup.setText(this.m.getString(Message.TEMPLATE_GROUP));
		typeGroup.setLayout(new FormLayout());
		
		Label typeListLabel = new Label(typeGroup, SWT.NONE);
		typeListLabel.setText(this.m.getString(Message.TEMPLATES_LIST_LABEL));
		
		typeList = new List(typeGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		
		Label detailsLabel = new Label(typeGroup, SWT.NONE);
		detailsLabel.setText(this.m.getString(Message.TEMPLATE_DESCRIPTION_LABEL));
		
		detailsText = new Text(typeGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		detailsText.setSize(320, 120);
		
		// FormAttachment(numerator, offset) places an edge at numerator percent of the parent plus
		// offset pixels; with a 400 px wide parent, (100, -OFFSET) puts the right edge at 390 and
		// (0, OFFSET) puts the left edge at 10.
		FormData data = new FormData();
		data.top = new FormAttachment(0, OFFSET);
		data.left = new FormAttachment(0, OFFSET);
		data.right = new FormAttachment(100, -OFFSET);
		targetHardwareGroup.setLayoutData(data);
		
		data = new FormData();
		// Centres the label vertically on the text field so the two read as one row.
		data.top = new FormAttachment(sopcinfoFileText, 0, SWT.CENTER);
		data.left = new FormAttachment(0, OFFSET);
		sopcinfoFileLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, OFFSET);
		data.left = new FormAttachment(sopcinfoFileLabel, OFFSET, SWT.RIGHT);
		// The text field stretches between the label and the browse button, so it absorbs any
		// change in width.
		data.right = new FormAttachment(sopcinfoFileButton, -OFFSET, SWT.LEFT);
		sopcinfoFileText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sopcinfoFileText, 0, SWT.CENTER);
		data.right = new FormAttachment(100, -OFFSET);
		sopcinfoFileButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sopcinfoFileText, OFFSET);
		data.left = new FormAttachment(0, OFFSET);
		cpuLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sopcinfoFileText, OFFSET);
		// The combo copies the text field's left and right edges so both inputs line up, and its
		// bottom attachment sets the group's height to end 10 px below it.
		data.left = new FormAttachment(sopcinfoFileText, 0, SWT.LEFT);
		data.bottom = new FormAttachment(100, -OFFSET);
		data.right = new FormAttachment(sopcinfoFileText, 0, SWT.RIGHT);
		cpuCombo.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(targetHardwareGroup, OFFSET);
		data.left = new FormAttachment(0, OFFSET);
		data.right = new FormAttachment(100, -OFFSET);
		data.bottom = new FormAttachment(100, OFFSET);
		applicationGroup.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, OFFSET);
		data.left = new FormAttachment(0, OFFSET);
		nameLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, OFFSET);
		data.left = new FormAttachment(nameLabel, OFFSET);
		data.right = new FormAttachment(100, -OFFSET);
		nameText.setLayoutData(data);
		
		data = new FormData();
		// The doubled gap separates the name row from the location block.
		data.top = new FormAttachment(nameText, 2 * OFFSET, SWT.BOTTOM);
		data.left = new FormAttachment(0, OFFSET);
		defaultLocationCheckbox.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(defaultLocationText, 0, SWT.CENTER);
		data.left = new FormAttachment(0, INDENT); 
		defaultLocationLabel.setLayoutData(data);
		
		data = new FormData();
		// The location text sits below the checkbox; the label and button centre themselves on
		// this field rather than on the checkbox.
		data.top = new FormAttachment(defaultLocationCheckbox, OFFSET);
		data.left = new FormAttachment(defaultLocationLabel, OFFSET, SWT.RIGHT);
		data.right = new FormAttachment(defaultLocationButton, -OFFSET, SWT.LEFT);
		defaultLocationText.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(defaultLocationText, 0, SWT.CENTER);
		data.right = new FormAttachment(100, -OFFSET);
		defaultLocationButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(defaultLocationText, 2 * OFFSET);
		data.left = new FormAttachment(0, OFFSET);
		data.bottom = new FormAttachment(100, -OFFSET);
		data.right = new FormAttachment(100, -OFFSET);
		typeGroup.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, OFFSET);
		data.left = new FormAttachment(0, OFFSET);
		// The label's right edge at 35 percent also fixes the list's width; with a 300 px group it
		// ends at 105 - 10 = 95 px, and the details area takes the rest.
		data.right = new FormAttachment(35, -OFFSET);
		typeListLabel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(typeListLabel, 0);
		data.left = new FormAttachment(0, OFFSET);
		data.bottom = new FormAttachment(100, -OFFSET);
 		data.right = new FormAttachment(typeListLabel, 0, SWT.RIGHT);
 		typeList.setLayoutData(data);
 		
 		data = new FormData();
 		data.top = new FormAttachment(0, OFFSET);
 		data.left = new FormAttachment(typeListLabel, OFFSET);
 		data.right = new FormAttachment(100, -OFFSET);
 		detailsLabel.setLayoutData(data);
 		
 		data = new FormData();
 		data.top = new FormAttachment(detailsLabel, 0);
 		// The details text starts 10 px right of the list, so the list's 35 percent width decides
 		// where this column begins.
 		data.left = new FormAttachment(typeList, OFFSET);
 		data.bottom = new FormAttachment(100, -OFFSET);
 		data.right = new FormAttachment(100, -OFFSET);
 		detailsText.setLayoutData(data);

		sopcinfoFileButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				// We never actually default select
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Find our enclosing shell
				Composite container = parent;
				// Dialogs need a Shell as parent, so this walks up from the content composite
				// until it reaches one.
				while ( ! (container instanceof Shell)) {
					container = container.getParent();
				}
				FileDialog dialog = new FileDialog((Shell)container, SWT.OPEN);
				dialog.setFilterNames(new String [] { m.getString(Message.SOPCINFO_FILE_DIALOG_FILTER_NAME) });
				dialog.setFilterExtensions(new String [] { m.getString(Message.SOPCINFO_FILE_DIALOG_FILTER_EXTENSION) });
				// The starting path comes from useDefaultIfNotSet, given the model's current file
				// and this key.
				String lastSopcinfo = useDefaultIfNotSet(getModel().getSopcinfoFile(), "newSoftwareExampleWizardPage.sopcinfoFile");
				File sopcinfo = new File(lastSopcinfo);
				// The dialog's folder is set only when that path exists; for an existing file it
				// opens in the file's folder, and a missing path leaves the dialog at its own
				// default.
				if (sopcinfo.exists()) {
					if (sopcinfo.isFile()) {
						dialog.setFilterPath(sopcinfo.getParent());
					} else {
						dialog.setFilterPath(getModel().getSopcinfoFile());
					}
				}
				String sopcinfoFile = dialog.open();
				// open returns null when the user cancels, and the model is left unchanged; a
				// chosen file reaches the text field through the model's property event.
				if (sopcinfoFile != null) {
					getModel().setSopcinfoFile(sopcinfoFile);
				}
			}
			
		});

		// Fires on every keystroke and on programmatic setText, so the model tracks the field
		// character by character.
		nameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				
				getModel().setName(getNameText().getText());
			}
			
		});

		sopcinfoFileText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				
				getModel().setSopcinfoFile(getSopcinfoFileText().getText());
			}
			
		});

		cpuCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				// We never actually default select
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// getSelectionIndex returns -1 when nothing is selected, and that value is passed
				// to the model as it is.
				getModel().setCpuIndex(getCpuCombo().getSelectionIndex());
			}
			
		});

		defaultLocationCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				// We never actually default select
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Only the model is updated here; enabling or disabling the location field and
				// button happens when the model's useDefaultLocation event comes back.
				getModel().setUseDefaultLocation(getDefaultLocationCheckbox().getSelection());
			}
			
		});

		defaultLocationText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				
				getModel().setDefaultLocation(getDefaultLocationText().getText());
			}
			
		});

		defaultLocationButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				// We never actually default select
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Find our enclosing shell
				Composite container = parent;
				while ( ! (container instanceof Shell)) {
					container = container.getParent();
				}
				// A directory picker, with the same shell lookup, seeding and cancel handling as
				// the file browse button above.
				DirectoryDialog dialog = new DirectoryDialog((Shell)container, SWT.OPEN);
				dialog.setMessage(m.getString(Message.DEFAULT_LOCATION_DIRECTORY_DIALOG));
				String lastLocation = useDefaultIfNotSet(getModel().getDefaultLocation(), "newSoftwareExampleWizardPage.defaultLocation");
				File location = new File(lastLocation);
				// The start folder and dialog title are set only for an existing directory; a file
				// or a missing path leaves the dialog's defaults.
				if (location.exists()) {
					if (location.isDirectory()) {
						dialog.setFilterPath(location.getPath());
						dialog.setText(location.getName());
					}
				}
				String defaultLocation = dialog.open();
				if (defaultLocation != null) {
					getModel().setDefaultLocation(defaultLocation);
				}
			}
			
		});

		typeList.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				// We never actually default select
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				getModel().setTypeIndex(getTypeList().getSelectionIndex());
			}
			
		});

		// Maps each model property name to its widget; these string names must match the names the
		// model fires, or the widget silently stops updating.
		model.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				
				// syncExec runs the update on the UI thread, since widgets may only be touched
				// there, and blocks the firing thread until it finishes, so the model's event
				// order is kept.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						
						String propertyName = event.getPropertyName();
						Object value = event.getNewValue();
						
						if ("name".equals(propertyName)) {
							// setText fires the ModifyListener, which writes back to the model;
							// skipping equal text stops that loop and keeps the caret in place
							// while the user types.
							if ( ! getNameText().getText().equals((String)value)) {
								getNameText().setText((String)value);
							}
						}
						
						if ("sopcinfoFile".equals(propertyName)) {
							if ( ! getSopcinfoFileText().getText().equals((String)value)) {
								getSopcinfoFileText().setText((String)value);
							}
						}
						
						// Both properties run the same refresh; the list comes from the model
						// getter rather than the event value, so a change of index alone still
						// checks the items.
						if ("cpuList".equals(propertyName) || "cpuIndex".equals(propertyName)) {
							java.util.List<String> newList = getModel().getCpuList();
							java.util.List<String> oldList = Arrays.asList(getCpuCombo().getItems());
							if ( ! newList.equals(oldList)) {
								// The item list is replaced only when its contents differ, which
								// keeps the current selection for a change that only moves the
								// index.
								getCpuCombo().setItems(newList.toArray(new String[0]));
							}
							// Runs after any item replacement so that the model's index is applied
							// to the new items; for example, new items and index 2 give setItems,
							// then select(2).
							if (getModel().getCpuIndex() != getCpuCombo().getSelectionIndex()) {
								getCpuCombo().select(getModel().getCpuIndex());
							}
						}
						
						if ("useDefaultLocation".equals(propertyName)) {
							// True when the checkbox already matches the new value, in which case
							// the selection is left alone.
							Boolean newValue = Boolean.valueOf(value.equals(getDefaultLocationCheckbox().getSelection()));
							if ( ! newValue) {
								getDefaultLocationCheckbox().setSelection((Boolean)value);
							}
							// Checking the box disables manual entry: a value of true disables
							// both the text field and its browse button, and false enables both.
							getDefaultLocationText().setEnabled( ! ((Boolean)value).booleanValue());
							getDefaultLocationButton().setEnabled( ! ((Boolean)value).booleanValue());
						}
						
						if ("defaultLocation".equals(propertyName)) {
							if ( ! getDefaultLocationText().getText().equals((String)value)) {
								getDefaultLocationText().setText((String)value);
							}
						}
						
						if ("typeList".equals(propertyName)) {
							// This branch uses the event's new value, unlike the CPU branch, so it
							// expects the model to send a List of strings here.
							java.util.List<String> newList = (java.util.List<String>)value;
							java.util.List<String> oldList = Arrays.asList(getTypeList().getItems());
							if ( ! newList.equals(oldList)) {
								getTypeList().setItems(newList.toArray(new String[0]));
							}
						}
						
						if ("typeIndex".equals(propertyName)) {
							// The value is unboxed, so the model must send a non-null Integer for
							// typeIndex.
							getTypeList().setSelection((Integer)value);
						}
						
						// No equality guard is needed because this read-only field has no listener
						// that could feed the text back to the model.
						if ("details".equals(propertyName)) {
							getDetailsText().setText((String)value);
						}
					}
				});
			}
		});

		// The content is given the size of the scroll's parent, since the ScrolledComposite shows
		// its content at that content's own size.
		parent.setSize(root.getParent().getSize());
	}
	/**
	 * Keys for each localized string on this page, passed to getString when the widgets and
	 * dialogs are built.
	 */
	private enum Message {
		
		APPLICATION_GROUP,
		CPU_LABEL,
		DEFAULT_LOCATION_BUTTON,
		DEFAULT_LOCATION_CHECKBOX,
		DEFAULT_LOCATION_DIRECTORY_DIALOG,
		DEFAULT_LOCATION_LABEL,
		PROJECT_NAME_LABEL,
		SOPCINFO_BUTTON,
		SOPCINFO_FILE_DIALOG_FILTER_EXTENSION,
		SOPCINFO_FILE_DIALOG_FILTER_NAME,
		SOPCINFO_LABEL,
		TARGET_HARDWARE_GROUP,
		TEMPLATE_DESCRIPTION_LABEL,
		TEMPLATE_GROUP,
		TEMPLATES_LIST_LABEL;
	}
	
	private Messages m;
}

/*
 * Builds the controls of the new-application wizard page and keeps them in two-way sync with a
 * NewApplicationProjectModel. Edits in widgets are pushed into the model by modify and selection
 * listeners, and a property change listener on the model writes model changes back into the
 * widgets. Each write-back is skipped when the widget already shows the value, which stops the two
 * directions from bouncing. The buttons open dialogs whose results are stored only in the model
 * and reach the widgets through that same listener. Every widget getter returns null until
 * createControl has run.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.NewApplicationProjectModel;
import com.torrazo.sbtgui.ui.model.NewBspProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** Control the content of Application Wizard page
 *  @see SbtCurrentWorkingBspUI
 */
public class NewApplicationUI extends AbstractWizardUI implements IWizardUI {

	/**
	 * Model shared with the owning wizard; this class reads and writes it but does not create it.
	 */
	private NewApplicationProjectModel model;
	private Text nameText;
	private Text bspLocationText;
	private Button defaultLocationCheckbox;
	private Label defaultLocationLabel;
	private Text defaultLocationText;
	private Button defaultLocationButton;
	private Text extraArgumentsText;
	/**
	 * Read-only display of the model's "command" property; it has no listener, so it only ever
	 * receives values from the model.
	 */
	private Text commandText;
	private Button useRelativePathCheckbox;
	private Messages m;
	
	/** Localization
	 */
	private enum Message {
		/**
		 * Each constant's name is the key looked up in NewApplicationUI.properties through
		 * Messages, so renaming a constant requires renaming its key.
		 */
		BSP_LOCATION_BUTTON,
		BSP_LOCATION_LABEL,
		BSP_PROJECT_BUTTON,
		COMMAND_LABEL,
		CREATE_NEW_BSP_BUTTON,
		DEFAULT_LOCATION_BUTTON,
		DEFAULT_LOCATION_CHECKBOX,
		DEFAULT_LOCATION_LABEL,
		DIRECTORY_DIALOG_TITLE,
		EXTRA_ARGUMENTS_LABEL,
		NAME_LABEL, 
		USE_RELATIVE_PATH_CHECKBOX
	}

	/**
	 * @param model - application model that stores information about a new project within an Eclipse wizard 
	 */
	public NewApplicationUI(NewApplicationProjectModel model) {
		this.model = model; 
		this.m = new Messages(NewApplicationUI.class);
	}
	
	public NewApplicationProjectModel getModel() {
		return model;
	}

	/**
	 * The anonymous listeners in createControl reach the widgets through these getters.
	 */
	public Text getNameText() {
		return nameText;
	}

	public Text getBspLocationText() {
		return bspLocationText;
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

	public Text getExtraArgumentsText() {
		return extraArgumentsText;
	}

	public Text getCommandText() {
		return commandText;
	}

	public Button getUseRelativePathCheckbox() {
		return useRelativePathCheckbox;
	}

	/**
	 * Constructs a Wizard page with controls for the new application
	 */
	public void createControl(final Composite parent) {
		// Pixel spacing: gap separates the BSP text from its neighbours, offset is the general
		// margin, and indent pushes the default location label right so it sits under the
		// checkbox.
		int gap    =  5;
		int offset = 10;
		int indent = 30;

		FormLayout layout;
		FormData data;

		layout = new FormLayout();
		// Every control below is placed by FormData attachments relative to the parent edges or to
		// other controls.
		parent.setLayout(layout);

		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(m.getString(Message.NAME_LABEL));
		nameText = new Text(parent, SWT.BORDER);

		// The BSP label, text and both buttons live in their own composite with its own
		// FormLayout.
		Composite bspGroup = new Composite(parent, SWT.NONE);
		bspGroup.setLayout(new FormLayout());
		Label bspLocationLabel = new Label(bspGroup, SWT.NONE);
		bspLocationLabel.setText(m.getString(Message.BSP_LOCATION_LABEL));
		bspLocationText = new Text(bspGroup, SWT.BORDER);
		Button bspProjectButton = new Button(bspGroup, SWT.PUSH);
		bspProjectButton.setText(m.getString(Message.BSP_PROJECT_BUTTON));
		Button createNewBspButton = new Button(bspGroup, SWT.PUSH);
		createNewBspButton.setText(m.getString(Message.CREATE_NEW_BSP_BUTTON));

		defaultLocationCheckbox = new Button(parent, SWT.CHECK);
		defaultLocationCheckbox.setText(m.getString(Message.DEFAULT_LOCATION_CHECKBOX));

		defaultLocationLabel = new Label(parent, SWT.NONE);
		defaultLocationLabel.setText(m.getString(Message.DEFAULT_LOCATION_LABEL));
		defaultLocationText = new Text(parent, SWT.BORDER);
		defaultLocationButton = new Button(parent, SWT.PUSH);
		defaultLocationButton.setText(m.getString(Message.DEFAULT_LOCATION_BUTTON));
		Label extraArgumentsLabel = new Label(parent, SWT.NONE);
		extraArgumentsLabel.setText(m.getString(Message.EXTRA_ARGUMENTS_LABEL));

		extraArgumentsText = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		extraArgumentsText.setSize(-1, 100);

		Label commandLabel = new Label(parent, SWT.NONE);
		commandLabel.setText(m.getString(Message.COMMAND_LABEL));

		// Wrapping with a vertical scroll bar lets a long command stay fully visible in a fixed
		// width.
		commandText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		commandText.setSize(50, 500);

		useRelativePathCheckbox = new Button(parent, SWT.CHECK);
		useRelativePathCheckbox.setText(m.getString(Message.USE_RELATIVE_PATH_CHECKBOX));

		//Layout control
		data = new FormData();
		// Attaching the label's top to nameText with SWT.CENTER aligns their vertical centers, so
		// the label lines up with the field.
		data.top = new FormAttachment(nameText, 0, SWT.CENTER);
		data.left = new FormAttachment(0, offset);
		nameLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, offset);
		data.left = new FormAttachment(nameLabel, offset);
		// Percentage 100 with -offset puts the right edge 10 pixels inside the parent; for a
		// 500-pixel-wide parent the field ends at 490.
		data.right = new FormAttachment(100, -offset);
		nameText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(nameText, offset);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		bspGroup.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(bspGroup, offset);
		data.left = new FormAttachment(0, offset);
		bspLocationLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(bspGroup, offset);
		// The text stretches between the label and the project button: its left edge is 5 pixels
		// right of the label and its right edge 5 pixels left of the button.
		data.left = new FormAttachment(bspLocationLabel, gap, SWT.RIGHT);
		data.right = new FormAttachment(bspProjectButton, -gap, SWT.LEFT);
		bspLocationText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(bspGroup, offset);
		data.right = new FormAttachment(100, -offset);
		bspProjectButton.setLayoutData(data);

		data = new FormData();
		// The create-new button sits 10 pixels below the project button, both right aligned.
		data.top = new FormAttachment(bspProjectButton, offset);
		data.right = new FormAttachment(100, -offset);
		createNewBspButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(bspGroup, offset, SWT.BOTTOM);
		data.left = new FormAttachment(0, offset);
		defaultLocationCheckbox.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(defaultLocationText, 0, SWT.CENTER);
		// indent of 30 instead of offset of 10 shifts the label right of the checkbox edge,
		// showing it belongs to that option.
		data.left = new FormAttachment(0, indent);
		defaultLocationLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(defaultLocationCheckbox, offset);
		data.left = new FormAttachment(defaultLocationLabel, offset, SWT.RIGHT);
		data.right = new FormAttachment(defaultLocationButton, -offset, SWT.LEFT);
		defaultLocationText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(defaultLocationText, 0, SWT.CENTER);
		data.right = new FormAttachment(100, -offset);
		defaultLocationButton.setLayoutData(data);

		data = new FormData();
		// Twice the offset, 20 pixels, separates the default location block from the extra
		// arguments block.
		data.top = new FormAttachment(defaultLocationText, 2 * offset);
		data.left = new FormAttachment(0, offset);
		data.right = new FormAttachment(100, -offset);
		extraArgumentsLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(extraArgumentsLabel, offset);
		data.left = new FormAttachment(0, offset);
		data.right = new FormAttachment(100, -offset);
		extraArgumentsText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(extraArgumentsText, 2 * offset);
		data.left = new FormAttachment(0, offset);
		data.right = new FormAttachment(100, -offset);
		commandLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(commandLabel, offset);
		data.left = new FormAttachment(0, offset);
		// Being the only control here with both top and bottom attached, the command text takes
		// whatever height remains between its label and the bottom checkbox.
		data.bottom = new FormAttachment(useRelativePathCheckbox, - offset);
		data.right = new FormAttachment(100, -offset);
		commandText.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, offset);
		// Pinned 10 pixels above the parent's bottom edge, the checkbox anchors the command text's
		// bottom.
		data.bottom = new FormAttachment(100, -offset);
		useRelativePathCheckbox.setLayoutData(data);

		bspProjectButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				Composite container = parent;
				// Walks up the parent chain until it reaches the enclosing Shell, which the dialog
				// needs as its parent.
				while (!(container instanceof Shell)){
					container = container.getParent();
				}
				// Passing the model's current BSP location lets the dialog recognize the project
				// at that location.
				BspProjectSelectionDialog dialog = new BspProjectSelectionDialog((Shell)container, getModel().getBspLocation());
				if (dialog.open() == Window.OK) {
					Object [] projects = dialog.getResult();
					// Multiple selection is off, so a valid result holds exactly one IProject; on
					// cancel or any other result the model stays unchanged.
					if (projects.length==1 && projects[0] instanceof IProject) {
						IProject project = (IProject) projects[0];
						// The model is updated, not the text field; the property change listener
						// then copies the new path into the field.
						getModel().setBspLocation(project.getLocation().toFile().getAbsolutePath());
					}
				}
			}
		});
		
		createNewBspButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				// The new BSP wizard gets its own model, and on OK that model's default location
				// becomes this application's BSP location.
				NewBspProjectModel model = new NewBspProjectModel();
				IWizard wizard = new NewBspWizard(model);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				if (dialog.open() == Window.OK) {
					getModel().setBspLocation(model.getDefaultLocation());
				}
			}
		});
		
		defaultLocationButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				Composite container = parent;
				while (!(container instanceof Shell)){
					container = container.getParent();
				}
				DirectoryDialog dialog = new DirectoryDialog((Shell)container, SWT.OPEN);
				dialog.setText(m.getString(Message.DIRECTORY_DIALOG_TITLE));
				// The starting folder is the model's default location when non-empty, otherwise
				// the preference that NewApplicationWizard.savePreferences writes under the same
				// key.
				String lastLocation = useDefaultIfNotSet(getModel().getDefaultLocation(), "newApplicationWizardPage.defaultLocation");
				File location = new File(lastLocation);
				// Only an existing directory becomes the filter path, and its name then replaces
				// the dialog title; for "/work/apps" the title becomes "apps".
				if (location.exists() && location.isDirectory()) {
					dialog.setFilterPath(location.getPath());
					dialog.setText(location.getName());
				}
				String defaultLocation = dialog.open();
				// The dialog returns null on cancel, which leaves the model unchanged.
				if (defaultLocation != null) {
					getModel().setDefaultLocation(defaultLocation);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		// setText on a text fires its modify listener, which calls the setter again; the equality
		// checks in the property change listener end this cycle after one round.
		nameText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				getModel().setName(getNameText().getText());
			}
		});
		
		bspLocationText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				getModel().setBspLocation(getBspLocationText().getText());
			}
		});


		defaultLocationCheckbox.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				// Only the model is updated here; enabling or disabling the location text and
				// button happens when the model fires "useDefaultLocation".
				getModel().setUseDefaultLocation(getDefaultLocationCheckbox().getSelection());
			}
		});

		defaultLocationText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				getModel().setDefaultLocation(getDefaultLocationText().getText());
			}
		});
		
		useRelativePathCheckbox.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				getModel().setUseRelativePath(getUseRelativePathCheckbox().getSelection());
			}
		});
		
		extraArgumentsText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				getModel().setExtraArguments(getExtraArgumentsText().getText());
			}
		});
		
		PropertyChangeListener pcl = new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent event) {
				// Property names must match the ones the model fires; events with any other name
				// fall through every branch and are ignored.
				String propertyName = event.getPropertyName();
				Object value = event.getNewValue();
				if ("name".equals(propertyName)) {
					if ( ! getNameText().getText().equals((String)value)) {
						 getNameText().setText((String)value);
					}
				} 
				if ("bspLocation".equals(propertyName)) {
					if ( !getBspLocationText().getText().equals((String)value)) {
						getBspLocationText().setText((String)value);
					}
				} 
				if ("useDefaultLocation".equals(propertyName)) {
					// The checkbox is only set when the new value differs from its current state.
					if (!Boolean.valueOf(value.equals(Boolean.valueOf(getDefaultLocationCheckbox().getSelection())))) {
						getDefaultLocationCheckbox().setSelection((Boolean)value);
					}
					// A ticked default location disables manual entry: value true disables both
					// the text and the browse button, false enables them.
					getDefaultLocationText().setEnabled(!(Boolean)value);
					getDefaultLocationButton().setEnabled(!(Boolean)value);
				} 
				if ("defaultLocation".equals(propertyName)) {
					if ( !getDefaultLocationText().getText().equals((String)value)) {
				 		getDefaultLocationText().setText((String)value);
					}
				} 
				if ("command".equals(propertyName)) {
					if (!getCommandText().getText().equals((String)value)) {
						getCommandText().setText((String)value);
					}
				} 
				if ("useRelativePath".equals(propertyName)) {
					if (!Boolean.valueOf(value.equals(Boolean.valueOf(getUseRelativePathCheckbox().getSelection())))) {
						getUseRelativePathCheckbox().setSelection((Boolean)value);
					}
				} 
				if ("extraArguments".equals(propertyName)) {
					if (!getExtraArgumentsText().getText().equals((String)value)) {
						getExtraArgumentsText().setText((String)value);
					}
				}
			}
		};

		// Registered last, after every widget exists, so no event can reach a null field; widgets
		// start empty and only show model changes fired after this point.
		model.addPropertyChangeListener(pcl);
	}
}

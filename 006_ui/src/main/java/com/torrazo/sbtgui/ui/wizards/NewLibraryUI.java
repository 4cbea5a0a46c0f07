/*
 * Builds the SWT controls of a new-library form and binds them in both directions to a
 * NewLibraryProjectModel. createControl first creates every widget, then attaches FormLayout data,
 * then registers listeners that push each edit into the matching model setter. A single
 * property-change listener on the model writes changed values back into the widgets and switches
 * which controls are enabled. Each write-back compares with the widget's current state first, so a
 * value that went widget → model → event is not set again. The three browse buttons open dialogs
 * and store the chosen path only in the model, which then updates the text field through that same
 * listener.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.NewLibraryProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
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

public class NewLibraryUI extends AbstractWizardUI implements IWizardUI {

	/**
	 * Set once by the constructor; every listener reaches it through getModel(), so all of them
	 * read and write this one object.
	 */
	NewLibraryProjectModel model;
	private Text nameText;
	private Button useBspCheckbox;
	private Label bspLocationLabel;
	private Text bspLocationText;
	private Button bspLocationButton;
	private Button bspProjectButton;
	private Button defaultLocationCheckbox;
	private Label defaultLocationLabel;
	private Text defaultLocationText;
	private Button defaultLocationButton;
	private Text extraArgumentsText;
	private Text commandText;
	private Button useRelativePathCheckbox;
	/**
	 * Created in the constructor for this class and used to resolve every widget and dialog text
	 * from a Message constant.
	 */
	private Messages m;

	/**
	 * Keys for the visible strings; createControl uses each constant exactly once, for a label,
	 * button, checkbox or dialog title.
	 */
	private enum Message {
		BSP_LOCATION_BUTTON,
		BSP_LOCATION_DIRECTORY_DIALOG,
		BSP_LOCATION_LABEL,
		BSP_PROJECT_BUTTON,
		COMMAND_LABEL,
		DEFAULT_LOCATION_BUTTON,
		DEFAULT_LOCATION_CHECKBOX,
		DEFAULT_LOCATION_DIRECTORY_DIALOG,
		DEFAULT_LOCATION_LABEL,
		EXTRA_ARGUMENTS_LABEL,
		NAME_LABEL,
		USE_BSP_CHECKBOX,
		USE_RELATIVE_PATH_CHECKBOX,
	}

	/**
	 * These getters return null until createControl has created the widgets; the listeners
	 * registered there are their callers.
	 */
	public Text getNameText() {
		return nameText;
	}

	public Button getUseBspCheckbox() {
		return useBspCheckbox;
	}

	public Label getBspLocationLabel() {
		return bspLocationLabel;
	}

	public Text getBspLocationText() {
		return bspLocationText;
	}

	public Button getBspLocationButton() {
		return bspLocationButton;
	}

	public Button getBspProjectButton() {
		return bspProjectButton;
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
	 * Only stores the model and sets up message lookup; no widget exists until createControl runs.
	 */
	public NewLibraryUI(NewLibraryProjectModel model) {
		this.model = model;
		m = new Messages(NewLibraryUI.class);
	}

	public NewLibraryProjectModel getModel() {
		return model;
	}

	@Override
	public void createControl(final Composite parent) {
		// offset is the gap and margin in pixels; indent (30) places the location labels to the
		// right of the checkbox above them.
		final int offset = 10;
		final int indent = 30;
		FormLayout layout = new FormLayout();
		parent.setLayout(layout);
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(m.getString(Message.NAME_LABEL));
		nameText = new Text(parent, SWT.BORDER);
		// The BSP widgets are children of this composite and are placed by its own FormLayout, not
		// by the parent's.
		Composite bspGroup = new Composite(parent, SWT.NONE);
		bspGroup.setLayout(new FormLayout());

		useBspCheckbox = new Button(bspGroup, SWT.CHECK);
		useBspCheckbox.setText(m.getString(Message.USE_BSP_CHECKBOX));
		bspLocationLabel = new Label(bspGroup, SWT.NONE);
		bspLocationLabel.setText(m.getString(Message.BSP_LOCATION_LABEL));
		bspLocationText = new Text(bspGroup, SWT.BORDER);
		bspLocationButton = new Button(bspGroup, SWT.PUSH);
		bspLocationButton.setText(m.getString(Message.BSP_LOCATION_BUTTON));
		bspProjectButton = new Button(bspGroup, SWT.PUSH);
		bspProjectButton.setText(m.getString(Message.BSP_PROJECT_BUTTON));
		defaultLocationCheckbox = new Button(parent, SWT.CHECK);
		defaultLocationCheckbox.setText(m
				.getString(Message.DEFAULT_LOCATION_CHECKBOX));

		defaultLocationLabel = new Label(parent, SWT.NONE);
		defaultLocationLabel.setText(m.getString(Message.DEFAULT_LOCATION_LABEL));
		defaultLocationText = new Text(parent, SWT.BORDER);
		defaultLocationButton = new Button(parent, SWT.PUSH);
		defaultLocationButton.setText(m.getString(Message.DEFAULT_LOCATION_BUTTON));

		Label extraArgumentsLabel = new Label(parent, SWT.NONE);
		extraArgumentsLabel.setText(m.getString(Message.EXTRA_ARGUMENTS_LABEL));
		extraArgumentsText = new Text(parent, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL);
		extraArgumentsText.setSize(SWT.DEFAULT, 100);

		Label commandLabel = new Label(parent, SWT.NONE);
		commandLabel.setText(m.getString(Message.COMMAND_LABEL));
		// Read-only and fed only by the model's "command" event; no listener copies its text back
		// into the model.
		commandText = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP
				| SWT.V_SCROLL | SWT.READ_ONLY);
		commandText.setEditable(false);

		useRelativePathCheckbox =new Button(parent, SWT.CHECK);
		useRelativePathCheckbox.setText(m.getString(Message.USE_RELATIVE_PATH_CHECKBOX));
		// Layout data is attached only after every widget exists, because a FormAttachment holds a
		// reference to another control (nameLabel centers on nameText, for example) and that
		// control must already be created.
		FormData data;

		data = new FormData();
		// Centering on nameText keeps the label level with the text box, while nameText itself
		// fixes the top margin and stretches to 10 px from the right edge.
		data.top = new FormAttachment(nameText, 0, SWT.CENTER);
		data.left = new FormAttachment(0, offset);
		nameLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, offset);
		data.left = new FormAttachment(nameLabel, offset);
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
		useBspCheckbox.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(useBspCheckbox, offset);
		data.left = new FormAttachment(0, indent);
		bspLocationLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(useBspCheckbox, offset);
		// The text spans from the label's right edge to 10 px before the browse button, so its
		// width is whatever the label and button leave.
		data.left = new FormAttachment(bspLocationLabel, offset, SWT.RIGHT);
		data.right = new FormAttachment(bspLocationButton, -offset, SWT.LEFT);
		bspLocationText.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(useBspCheckbox, offset);
		data.right = new FormAttachment(100, -offset);
		bspLocationButton.setLayoutData(data);
		data = new FormData();
		// Sharing the browse button's left and right edges gives both buttons the same width,
		// stacked one under the other.
		data.top = new FormAttachment(bspLocationButton, offset);
		data.left = new FormAttachment(bspLocationButton, 0, SWT.LEFT);
		data.right = new FormAttachment(bspLocationButton, 0, SWT.RIGHT);
		bspProjectButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(bspGroup, offset);
		data.left = new FormAttachment(0, offset);
		defaultLocationCheckbox.setLayoutData(data);

		data = new FormData();
		// The label and the button both center on defaultLocationText, so that text's top
		// attachment alone decides where the row sits.
		data.top = new FormAttachment(defaultLocationText, 0, SWT.CENTER);
		data.left = new FormAttachment(0, indent);
		defaultLocationLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(defaultLocationCheckbox, offset);
		data.left = new FormAttachment(defaultLocationLabel, offset, SWT.RIGHT);
		data.right = new FormAttachment(defaultLocationButton, -offset,
				SWT.LEFT);
		defaultLocationText.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(defaultLocationText, 0, SWT.CENTER);
		data.right = new FormAttachment(100, -offset);
		defaultLocationButton.setLayoutData(data);

		data = new FormData();
		// Doubling the offset (20 px) separates the arguments and command sections from the rows
		// above them.
		data.top = new FormAttachment(defaultLocationText, 2*offset);
		data.left = new FormAttachment(0, offset);
		data.right = new FormAttachment(100, -offset);
		extraArgumentsLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(extraArgumentsLabel, offset);
		data.left = new FormAttachment(0, offset);
		data.right = new FormAttachment(100, -offset);
		extraArgumentsText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(extraArgumentsText, 2*offset);
		data.left = new FormAttachment(0, offset);
		data.right = new FormAttachment(100, -offset);
		commandLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(commandLabel, offset);
		data.left = new FormAttachment(0, offset);
		// Tying the bottom to the checkbox and the top to its label makes the command box take up
		// whatever vertical space is left.
		data.bottom = new FormAttachment(useRelativePathCheckbox, -offset);
		data.right = new FormAttachment(100, -offset);
		commandText.setLayoutData(data);

		// With no top attachment, this checkbox is pinned 10 px above the bottom and anchors the
		// lower end of the column.
		data = new FormData();
		data.left = new FormAttachment(0,offset);
		data.bottom = new FormAttachment(100, -offset);
		useRelativePathCheckbox.setLayoutData(data);

		bspLocationButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				// Walks up from parent to the enclosing Shell, which the DirectoryDialog needs as
				// its owner.
				Composite container = parent;
				while (!(container instanceof Shell))
					container = container.getParent();
				Shell parentShell = (Shell) container;
				DirectoryDialog dialog = new DirectoryDialog(parentShell,
						SWT.OPEN);
				dialog.setText(m.getString(Message.BSP_LOCATION_DIRECTORY_DIALOG));
				// Starts from the model's BSP location, falling back through useDefaultIfNotSet
				// with the preference key that NewLibraryWizard.savePreferences writes.
				String lastLocation = useDefaultIfNotSet(getModel()
						.getBspLocation(), "newLibraryWizardPage.bspLocation");
				File location = new File(lastLocation);
				// Only an existing directory seeds the dialog's start folder; a missing path or a
				// plain file leaves the dialog at its default.
				if (location.exists() && location.isDirectory()) {
					dialog.setFilterPath(location.getPath());
					dialog.setText(location.getName());
				}
				// open() returns null on cancel, leaving the model unchanged; a chosen path goes
				// to the model, whose "bspLocation" event then refills bspLocationText.
				String defaultLocation = dialog.open();
				if (defaultLocation != null)
					getModel().setBspLocation(defaultLocation);
			}

		});
		
		bspProjectButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				Composite container = parent;
				while (!(container instanceof Shell))
					container = container.getParent();
				Shell parentShell = (Shell) container;
				// The dialog is seeded with the current BSP location. A result is used only when
				// exactly one IProject was selected, and that project's absolute file-system path
				// becomes the new BSP location.
				BspProjectSelectionDialog dialog = new BspProjectSelectionDialog(parentShell, getModel().getBspLocation());
				if (dialog.open() == Window.OK) {
					Object[] projects = dialog.getResult();
					if (projects.length == 1 && projects[0] instanceof IProject) {
						IProject p = (IProject) projects[0];
						getModel().setBspLocation(p.getLocation().toFile().getAbsolutePath());
					}
				}
			}

		});
		
		defaultLocationButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			// Mirrors the BSP browse handler, but reads and writes the default location and uses
			// its own preference key.
			public void widgetSelected(SelectionEvent event) {
				Composite container = parent;
				while (!(container instanceof Shell))
					container = container.getParent();
				Shell parentShell = (Shell) container;
				DirectoryDialog dialog = new DirectoryDialog(parentShell,
						SWT.OPEN);
				dialog.setText(m.getString(Message.DEFAULT_LOCATION_DIRECTORY_DIALOG));
				String lastLocation = useDefaultIfNotSet(getModel()
						.getDefaultLocation(), "newLibraryWizardPage.defaultLocation");
				File location = new File(lastLocation);
				if (location.exists() && location.isDirectory()) {
					dialog.setFilterPath(location.getPath());
					dialog.setText(location.getName());
				}
				String defaultLocation = dialog.open();
				if (defaultLocation != null)
					getModel().setDefaultLocation(defaultLocation);
			}

		});

		// Each keystroke is copied into the model, and the model's "name" event then finds the
		// text already equal and leaves it alone.
		nameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				getModel().setName(getNameText().getText());
			}

		});

		useBspCheckbox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				getModel().setUseBsp(getUseBspCheckbox().getSelection());
			}

		});

		bspLocationText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				getModel().setBspLocation(getBspLocationText().getText());
			}

		});

		defaultLocationCheckbox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				getModel().setUseDefaultLocation(
						getDefaultLocationCheckbox().getSelection());
			}

		});

		defaultLocationText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				getModel().setDefaultLocation(
						getDefaultLocationText().getText());
			}

		});

		useRelativePathCheckbox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				getModel().setUseRelativePath(getUseRelativePathCheckbox().getSelection());
			}

		});

		extraArgumentsText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				getModel().setExtraArguments(getExtraArgumentsText().getText());
			}

		});

		// Maps each model property name to its widget. A name that matches no branch is ignored,
		// and any event for a boolean property must carry a non-null Boolean, which is unboxed
		// directly.
		model.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String propertyName = event.getPropertyName();
				Object value = event.getNewValue();
				if ("name".equals(propertyName)) {
					// Skipping an equal value keeps setText from firing modifyText, which would
					// call setName again with the same text.
					if (!getNameText().getText().equals((String) value))
						getNameText().setText((String) value);
				}
				if ("useBsp".equals(propertyName)) {
					// The checkbox is changed only when its selection differs from the new value;
					// setting it from code does not fire the selection listener, so no loop
					// starts.
					if (!Boolean.valueOf(value.equals(Boolean.valueOf(getUseBspCheckbox().getSelection())))) {
						getUseBspCheckbox().setSelection((Boolean) value);
					}
					// The BSP label, text, both buttons and the default-location checkbox are
					// enabled exactly when useBsp is true.
					getBspLocationLabel().setEnabled((Boolean) value);
					getBspLocationText().setEnabled((Boolean) value);
					getBspLocationButton().setEnabled((Boolean) value);
					getBspProjectButton().setEnabled((Boolean) value);
					getDefaultLocationCheckbox().setEnabled((Boolean) value);
				}
				if ("bspLocation".equals(propertyName)) {
					if (!getBspLocationText().getText().equals((String) value))
						getBspLocationText().setText((String) value);
				}
				if ("useDefaultLocation".equals(propertyName)) {
					if (!Boolean.valueOf(value.equals(Boolean.valueOf(getDefaultLocationCheckbox().getSelection())))) {
						getDefaultLocationCheckbox().setSelection((Boolean) value);
					}
					// The logic is inverted here: when useDefaultLocation is true, the location
					// text and its button are disabled; when it is false, they are enabled.
					getDefaultLocationText().setEnabled(!(Boolean) value);
					getDefaultLocationButton().setEnabled(!(Boolean) value);
				}
				if ("defaultLocation".equals(propertyName)) {
					if (!getDefaultLocationText().getText().equals((String) value))
						getDefaultLocationText().setText((String) value);
				}
				// commandText changes only through this branch, because it has no listener of its
				// own.
				if ("command".equals(propertyName)) {
					if (!getCommandText().getText().equals((String) value))
						getCommandText().setText((String) value);
				}
				if ("useRelativePath".equals(propertyName)) {
					if (!Boolean.valueOf(value.equals(Boolean.valueOf(getUseRelativePathCheckbox().getSelection())))) {
						getUseRelativePathCheckbox().setSelection((Boolean) value);
					}
				}
				if ("extraArguments".equals(propertyName)) {
					if (!getExtraArgumentsText().getText().equals((String) value))
						getExtraArgumentsText().setText((String) value);
				}
			}

		});

	}

}

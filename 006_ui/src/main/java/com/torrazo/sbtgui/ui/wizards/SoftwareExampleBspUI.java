/*
 * Builds the SWT form for a new BSP project and keeps it bound both ways to a NewBspProjectModel.
 * The constructor only stores the model. createControl creates the widgets, lays them out with
 * FormLayout, and wires two kinds of listeners. Widget listeners push each edit or selection into
 * the model. A model listener pushes each change back into the widgets on the UI thread. Before
 * each write-back it compares the widget's current value with the model's, so a modify listener
 * does not echo an unchanged value back to the model.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.model.NewBspProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SoftwareExampleBspUI extends AbstractWizardUI implements IWizardUI {

	/**
	 * Shared with the wizard page, which listens to the same model and validates whatever these
	 * widgets write into it.
	 */
	NewBspProjectModel model;

    private Text nameText;
    private Text sopcinfoFileText;
    private Combo cpuCombo;
    private Button defaultLocationCheckbox;
    private Text defaultLocationText;
    private Button defaultLocationButton;
    private Combo bspCombo;

	/**
	 * Looks up the localized label, button and dialog texts by the Message keys below.
	 */
	private Messages m;

    /**
     * Keys for the localized strings this form shows.
     */
    private enum Message {
    	BSP_LABEL,
    	CPU_LABEL,
    	DEFAULT_LOCATION_BUTTON,
    	DEFAULT_LOCATION_CHECKBOX,
    	DEFAULT_LOCATION_DIRECTORY_DIALOG,
    	DEFAULT_LOCATION_LABEL,
    	HARDWARE_GROUP,
    	NAME_LABEL,
    	SOPCINFO_BUTTON,
    	SOPCINFO_FILE_DIALOG,
    	SOPCINFO_FILE_DIALOG_FILTER_EXTENSION,
    	SOPCINFO_FILE_DIALOG_FILTER_NAME,
    	SOPCINFO_LABEL,
    }

    /**
     * All widget getters return null until createControl has run; the listeners use them to reach
     * the widgets.
     */
    public Text getNameText() {
		return this.nameText;
	}

	public Text getSopcinfoFileText() {
		return this.sopcinfoFileText;
	}

	public Combo getCpuCombo() {
		return this.cpuCombo;
	}

	public Button getDefaultLocationCheckbox() {
		return this.defaultLocationCheckbox;
	}

	public Text getDefaultLocationText() {
		return this.defaultLocationText;
	}

	public Button getDefaultLocationButton() {
		return this.defaultLocationButton;
	}

	public Combo getBspCombo() {
		return this.bspCombo;
	}

	//
    // CONSTRUCTION
    //

	public SoftwareExampleBspUI(NewBspProjectModel model) {
		this.model = model;
		m = new Messages(SoftwareExampleBspUI.class);
	}

	//
    // IMPLEMENTATION
    //

	public NewBspProjectModel getModel() {
		return this.model;
	}

	//
    // overrides IWizardUI
    //

    @Override
	public void createControl(Composite parent) {
    	// Offset is the pixel gap between neighbouring widgets; indent moves the location label to
    	// x=30, while the checkbox above it sits at x=10, so the label reads as belonging to the
    	// checkbox.
    	int offset = 10;
    	int indent = 30;
		FormLayout layout = new FormLayout();
		parent.setLayout(layout);

		final Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(m.getString(Message.NAME_LABEL));
		this.nameText = new Text(parent, SWT.BORDER);

		final Group hardwareGroup = new Group(parent, SWT.NONE);
		hardwareGroup.setText(m.getString(Message.HARDWARE_GROUP));
		hardwareGroup.setLayout(new FormLayout());
			final Label sopcinfoFileLabel = new Label(hardwareGroup, SWT.NONE);
			sopcinfoFileLabel.setText(m.getString(Message.SOPCINFO_LABEL));
			this.sopcinfoFileText = new Text(hardwareGroup, SWT.BORDER);
			// The sopcinfo text, its browse button and the CPU combo are created disabled; in this
			// class only the model listener changes their contents.
			this.sopcinfoFileText.setEnabled(false);
			final Button sopcinfoFileButton = new Button(hardwareGroup, SWT.PUSH);
			sopcinfoFileButton.setText(m.getString(Message.SOPCINFO_BUTTON));
			sopcinfoFileButton.setEnabled(false);
			final Label cpuLabel = new Label(hardwareGroup, SWT.NONE);
			cpuLabel.setText(m.getString(Message.CPU_LABEL));
			// READ_ONLY limits the choice to the listed items, so the selection index alone
			// identifies the CPU in the model.
			this.cpuCombo = new Combo(hardwareGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
			this.cpuCombo.setEnabled(false);

		this.defaultLocationCheckbox = new Button(parent, SWT.CHECK);
		this.defaultLocationCheckbox.setText(m.getString(Message.DEFAULT_LOCATION_CHECKBOX));
		final Label defaultLocationLabel = new Label(parent, SWT.NONE);
		defaultLocationLabel.setText(m.getString(Message.DEFAULT_LOCATION_LABEL));
		this.defaultLocationText = new Text(parent, SWT.BORDER);
		this.defaultLocationButton = new Button(parent, SWT.PUSH);
		defaultLocationButton.setText(m.getString(Message.DEFAULT_LOCATION_BUTTON));

		final Label bspLabel = new Label(parent, SWT.NONE);
		bspLabel.setText(m.getString(Message.BSP_LABEL));
		this.bspCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);

		{
			FormData data;

			// The hardware group is the top row and spans the page with 10-pixel margins; the name
			// row is laid out below it.
			data = new FormData();
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			hardwareGroup.setLayoutData(data);

				data = new FormData();
				data.top = new FormAttachment(0, offset);
				data.left = new FormAttachment(0, offset);
				sopcinfoFileLabel.setLayoutData(data);
				data = new FormData();
				data.top = new FormAttachment(0, offset);
				// The text stretches between the label and the browse button, so only the text
				// grows when the group widens.
				data.left = new FormAttachment(sopcinfoFileLabel, offset, SWT.RIGHT);
				data.right = new FormAttachment(sopcinfoFileButton, -offset, SWT.LEFT);
				this.sopcinfoFileText.setLayoutData(data);
				data = new FormData();
				// Centres the button on the text vertically instead of aligning their top edges.
				data.top = new FormAttachment(this.sopcinfoFileText, 0, SWT.CENTER);
				data.right = new FormAttachment(100, -offset);
				sopcinfoFileButton.setLayoutData(data);

				data = new FormData();
				data.top = new FormAttachment(this.sopcinfoFileText, offset);
				data.left = new FormAttachment(0, offset);
				cpuLabel.setLayoutData(data);
				data = new FormData();
				// The CPU row sits one offset below the sopcinfo text. The combo's left edge
				// follows the text's left edge, so both fields start in the same column. Its
				// bottom attachment sets the group's height.
				data.top = new FormAttachment(this.sopcinfoFileText, offset);
				data.left = new FormAttachment(this.sopcinfoFileText, 0, SWT.LEFT);
				data.bottom = new FormAttachment(100, -offset);
				data.right = new FormAttachment(100, -offset);
				this.cpuCombo.setLayoutData(data);

			data = new FormData();
			// The name row starts 2 * offset = 20 pixels below the group.
			data.top = new FormAttachment(hardwareGroup, 2 * offset);
			data.left = new FormAttachment(0, offset);
			nameLabel.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
			data.left = new FormAttachment(nameLabel, offset);
			data.right = new FormAttachment(100, -offset);
			nameText.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nameText, 2 * offset, SWT.BOTTOM);
			data.left = new FormAttachment(0, offset);
			defaultLocationCheckbox.setLayoutData(data);
			data = new FormData();
			// Centres the label on the location text, which is attached below the checkbox;
			// FormLayout accepts a reference to a widget that is laid out further down.
			data.top = new FormAttachment(defaultLocationText, 0, SWT.CENTER);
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
			data.top = new FormAttachment(defaultLocationText, 2 * offset);
			data.left = new FormAttachment(0, offset);
			bspLabel.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(defaultLocationText, 2 * offset);
			data.left = new FormAttachment(bspLabel, offset, SWT.RIGHT);
			// With no right attachment the BSP combo keeps its preferred width rather than
			// stretching.
			bspCombo.setLayoutData(data);
		}

		sopcinfoFileButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Climbs the parent chain to the enclosing Shell so the dialog opens as a child of
				// the wizard window.
				Composite container = parent;
				while (!(container instanceof Shell)) {
					container = container.getParent();
				}
				final FileDialog dialog = new FileDialog((Shell) container, SWT.OPEN);
				dialog.setText(m.getString(Message.SOPCINFO_FILE_DIALOG));
				dialog.setFilterNames(new String[] { m.getString(Message.SOPCINFO_FILE_DIALOG_FILTER_NAME) });
				dialog.setFilterExtensions(new String[] { m.getString(Message.SOPCINFO_FILE_DIALOG_FILTER_EXTENSION) });

				// Starts the dialog in the current file's folder, or in the stored path itself
				// when that names a directory; if the path does not exist, the dialog's default
				// folder is used.
				final File sopcinfo = new File(SoftwareExampleBspUI.this.getModel().getSopcinfoFile());
				if (sopcinfo.exists()) {
					if (sopcinfo.isFile()) {
						dialog.setFilterPath(sopcinfo.getParent());
					}
					else {
						dialog.setFilterPath(SoftwareExampleBspUI.this.getModel().getSopcinfoFile());
					}
				}
				String sopcinfoFile = dialog.open();
				// Null means the dialog was cancelled, so the model keeps its old value; otherwise
				// the model change flows back into the text through the model listener.
				if (sopcinfoFile != null) {
					SoftwareExampleBspUI.this.getModel().setSopcinfoFile(sopcinfoFile);
				}
			}
		});
		defaultLocationButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				Composite container = parent;
				while (!(container instanceof Shell)) {
					container = container.getParent();
				}
				final DirectoryDialog dialog = new DirectoryDialog((Shell) container, SWT.OPEN);
				dialog.setText(m.getString(Message.DEFAULT_LOCATION_DIRECTORY_DIALOG));

				useDefaultIfNotSet(SoftwareExampleBspUI.this.getModel().getDefaultLocation(), SoftwareExampleBspWizardPage.PREF_DEFAULT_LOCATION);
				// When the stored location is an existing directory, the dialog opens there, and
				// its title is replaced by that folder's name instead of the localized title.
				final File location = new File(SoftwareExampleBspUI.this.getModel().getDefaultLocation());
				if ((location.exists()) && (location.isDirectory())) {
					dialog.setFilterPath(location.getPath());
					dialog.setText(location.getName());
				}

				String defaultLocation = dialog.open();
				// As with the sopcinfo dialog, a cancel leaves the model as it was.
				if (defaultLocation != null) {
					SoftwareExampleBspUI.this.getModel().setDefaultLocation(defaultLocation);
				}
			}
		});
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Fires on every keystroke, so the model and the page validation always see the
				// text as typed.
				SoftwareExampleBspUI.this.getModel().setName(SoftwareExampleBspUI.this.getNameText().getText());
			}
		});
		sopcinfoFileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				SoftwareExampleBspUI.this.getModel().setSopcinfoFile(SoftwareExampleBspUI.this.getSopcinfoFileText().getText());
			}
		});
		defaultLocationCheckbox.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only stores the checkbox state; enabling or disabling the location text and
				// button happens in the model listener below.
				SoftwareExampleBspUI.this.getModel().setUseDefaultLocation(SoftwareExampleBspUI.this.getDefaultLocationCheckbox().getSelection());
			}
		});
		defaultLocationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				SoftwareExampleBspUI.this.getModel().setDefaultLocation(SoftwareExampleBspUI.this.getDefaultLocationText().getText());
			}
		});
		cpuCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when nothing is selected, and that value is passed
				// to the model as given.
				SoftwareExampleBspUI.this.getModel().setCpuIndex(SoftwareExampleBspUI.this.getCpuCombo().getSelectionIndex());
			}
		});
		bspCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				SoftwareExampleBspUI.this.getModel().setBspIndex(SoftwareExampleBspUI.this.getBspCombo().getSelectionIndex());
			}
		});

		// Runs each model change through Display.syncExec, so widgets are updated on the UI thread
		// even when the event is raised on another thread, such as the page's BSP search. The
		// calling thread waits until the update has finished.
		model.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						String propertyName = event.getPropertyName();
						Object value = event.getNewValue();
						if ("name".equals(propertyName)) {
							// The check skips setText when the text already matches, because
							// setText would fire the modify listener and write the same value back
							// into the model.
							if (!getNameText().getText().equals((String)value)) {
								getNameText().setText((String)value);
							}
						}
						if ("sopcinfoFile".equals(propertyName)) {
							if (!getSopcinfoFileText().getText().equals((String)value)) {
								getSopcinfoFileText().setText((String)value);
							}
						}
						// A change to either the list or the index resyncs the combo from the
						// model's getters rather than from the event value. Items are replaced
						// only when the list differs, because setItems drops the current
						// selection. The selection is then set again whenever it differs from the
						// model's index. Example: with items [a, b] and an index of 1, only
						// select(1) runs.
						if ("cpuList".equals(propertyName) || ("cpuIndex".equals(propertyName))) {
							List<String> newList = getModel().getCpuList();
							List<String> oldList = Arrays.asList(getCpuCombo().getItems());
							if (!newList.equals(oldList)) {
								getCpuCombo().setItems(newList.toArray(new String[0]));
							}
							if (getCpuCombo().getSelectionIndex() != getModel().getCpuIndex()) {
								getCpuCombo().select(getModel().getCpuIndex());
							}
						}
						if ("useDefaultLocation".equals(propertyName)) {
							// The checkbox is touched only when its state differs from the
							// model's. A true value disables both the location text and its browse
							// button, and false enables them.
							if (!(Boolean) (value.equals(getDefaultLocationCheckbox().getSelection()))) {
								getDefaultLocationCheckbox().setSelection((Boolean)value);
							}
							getDefaultLocationText().setEnabled(!(Boolean)value);
							getDefaultLocationButton().setEnabled(!(Boolean)value);
						}
						if ("defaultLocation".equals(propertyName)) {
							if (!getDefaultLocationText().getText().equals((String)value)) {
								getDefaultLocationText().setText((String)value);
							}
						}
						// These event names have to match the names the model fires for its BSP
						// list and index; the combo is updated the same way as the CPU combo
						// above.
						if ("bspTypeNames".equals(propertyName) || ("bspTypeIndex".equals(propertyName))) {
							List<String> newList = getModel().getBspNames();
							List<String> oldList = Arrays.asList(getBspCombo().getItems());
							if (!newList.equals(oldList)) {
								getBspCombo().setItems(newList.toArray(new String[0]));
							}
							if (getBspCombo().getSelectionIndex() != getModel().getBspIndex()) {
								getBspCombo().select(getModel().getBspIndex());
							}
						}
					}
				});
			}
		});
	}
}

/*
 * Builds the SWT form for a new BSP project and keeps its widgets and a NewBspProjectModel in step
 * in both directions. createControl creates the widgets, places them with FormLayout attachments,
 * and then adds listeners that copy each user edit into the model. A property change listener on
 * the model pushes model values back into the widgets on the display thread, and it skips any
 * widget that already shows the new value. A change of BSP type rebuilds the version list with
 * "default" first and resets the version index to 0. The two browse buttons open file and
 * directory dialogs and write the chosen path into the model.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.commandline.model.BspType;
import com.torrazo.sbtgui.ui.model.NewBspProjectModel;
import com.torrazo.sbtgui.ui.utils.BspUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The public getters expose each widget, and the listeners below read widgets through these
 * getters rather than through the fields.
 */
public class NewBspUI extends AbstractWizardUI implements IWizardUI {

    /**
     * Shared by both directions of the binding: widget listeners write into it, and its property
     * changes drive the widgets.
     */
    NewBspProjectModel model;

    private Text nameText;
    private Text sopcinfoFileText;
    private Button defaultLocationCheckbox;
    private Label defaultLocationLabel;
    private Text defaultLocationText;
    private Button defaultLocationButton;
    private Combo typeCombo;
    private Combo typeVersionCombo;
    private Combo cpuCombo;
    private Text extraArgumentsText;
    private Text commandText;
    private Button useRelativePathCheckbox;

    /**
     * Looks up display text for each Message constant, scoped to NewBspUI.
     */
    private Messages m;

    /**
     * Each constant is a key passed to m.getString for a label, button text, dialog title or file
     * filter.
     */
    private static enum Message {
        COMMAND_LABEL,
        CPU_LABEL,
        DEFAULT_LOCATION_BUTTON,
        DEFAULT_LOCATION_CHECKBOX,
        DEFAULT_LOCATION_DIRECTORY_DIALOG,
        DEFAULT_LOCATION_LABEL,
        EXTRA_ARGUMENTS_LABEL,
        NAME_LABEL,
        SOPCINFO_BUTTON,
        SOPCINFO_FILE_DIALOG,
        SOPCINFO_FILE_DIALOG_FILTER_EXTENSION,
        SOPCINFO_FILE_DIALOG_FILTER_NAME,
        SOPCINFO_LABEL,
        TYPE_LABEL,
        TYPE_VERSION_LABEL,
        USE_RELATIVE_PATH_LABEL
    }

    public Text getNameText() {
        return nameText;
    }

    public Text getSopcinfoFileText() {
        return sopcinfoFileText;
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

    public Combo getTypeCombo() {
        return typeCombo;
    }

    public Combo getTypeVersionCombo() {
        return typeVersionCombo;
    }

    public Combo getCpuCombo() {
        return cpuCombo;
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
     * Only stores the model and the message lookup. Every widget field stays null until
     * createControl runs, so the widget getters return null before that.
     */
    public NewBspUI(NewBspProjectModel model) {
        this.model = model;
        this.m = new Messages(NewBspUI.class);
    }

    public NewBspProjectModel getModel() {
        return this.model;
    }

    @Override
    public void createControl(final Composite parent) {

        // Spacing in pixels. indent is used only by the location label, which sits at 30 px
        // instead of 10 px so it appears nested under the default-location checkbox.
        int offset = 10;
        int indent = 30;

        FormLayout layout = new FormLayout();
        parent.setLayout(layout);

        // Set up the SWT widgets.
        Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText(m.getString(Message.NAME_LABEL));
        this.nameText = new Text(parent, SWT.BORDER);

        Label sopcinfoFileLabel = new Label(parent, SWT.NONE);
        sopcinfoFileLabel.setText(m.getString(Message.SOPCINFO_LABEL));
        this.sopcinfoFileText = new Text(parent, SWT.BORDER);
        Button sopcinfoFileButton = new Button(parent, SWT.PUSH);
        sopcinfoFileButton.setText(m.getString(Message.SOPCINFO_BUTTON));

        this.defaultLocationCheckbox = new Button(parent, SWT.CHECK);
        this.defaultLocationCheckbox.setText(m.getString(Message.DEFAULT_LOCATION_CHECKBOX));
        this.defaultLocationLabel = new Label(parent, SWT.NONE);
        this.defaultLocationLabel.setText(m.getString(Message.DEFAULT_LOCATION_LABEL));
        this.defaultLocationText = new Text(parent, SWT.BORDER);
        this.defaultLocationButton = new Button(parent, SWT.PUSH);
        this.defaultLocationButton.setText(m.getString(Message.DEFAULT_LOCATION_BUTTON));

        Label typeLabel = new Label(parent, SWT.NONE);
        typeLabel.setText(m.getString(Message.TYPE_LABEL));
        Label typeVersionLabel = new Label(parent, SWT.NONE);
        typeVersionLabel.setText(m.getString(Message.TYPE_VERSION_LABEL));

        // READ_ONLY combos accept only listed items, so their selection index is the only user
        // input they give.
        this.typeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.typeVersionCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);

        Label cpuLabel = new Label(parent, SWT.NONE);
        cpuLabel.setText(m.getString(Message.CPU_LABEL));
        this.cpuCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);

        Label extraArgumentsLabel = new Label(parent, SWT.NONE);
        extraArgumentsLabel.setText(m.getString(Message.EXTRA_ARGUMENTS_LABEL));
        this.extraArgumentsText = new Text(parent, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
        this.extraArgumentsText.setSize(50, 500);

        Label commandLabel = new Label(parent, SWT.NONE);
        commandLabel.setText(m.getString(Message.COMMAND_LABEL));
        // READ_ONLY because this text is only written from the model's "command" property and
        // never copied back into the model.
        this.commandText = new Text(parent, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        this.commandText.setSize(50, 500);

        this.useRelativePathCheckbox = new Button(parent, SWT.CHECK);
        this.useRelativePathCheckbox.setText(m.getString(Message.USE_RELATIVE_PATH_LABEL));

        // Set up the layout.
        FormData data;
        data = new FormData();
        // Each label's top is centred on its own field, so the label lines up vertically with that
        // field. The field, in turn, is placed relative to the row above.
        data.top = new FormAttachment(this.nameText, 0, SWT.CENTER);
        data.left = new FormAttachment(0, 10);
        nameLabel.setLayoutData(data);
        data = new FormData();
        // The name field is the top anchor of the whole form: 10 px from the top, stretching from
        // the label to 10 px short of the right edge.
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(nameLabel, 10);
        data.right = new FormAttachment(100, -10);
        this.nameText.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.sopcinfoFileText, 0, SWT.CENTER);
        data.left = new FormAttachment(0, 10);
        sopcinfoFileLabel.setLayoutData(data);
        data = new FormData();
        // Each new row is attached 20 px below the row above it. Its right edge stops 10 px before
        // its browse button, so the field stretches between the label and the button.
        data.top = new FormAttachment(this.nameText, 20);
        data.left = new FormAttachment(sopcinfoFileLabel, 10, SWT.RIGHT);
        data.right = new FormAttachment(sopcinfoFileButton, -10, SWT.LEFT);
        this.sopcinfoFileText.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(this.sopcinfoFileText, 0, SWT.CENTER);
        data.right = new FormAttachment(100, -10);
        sopcinfoFileButton.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.sopcinfoFileText, 20, SWT.BOTTOM);
        data.left = new FormAttachment(sopcinfoFileLabel, 0, SWT.LEFT);
        this.defaultLocationCheckbox.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(this.defaultLocationText, 0, SWT.CENTER);
        data.left = new FormAttachment(0, indent);
        defaultLocationLabel.setLayoutData(data);
        data = new FormData();
        // The location row sits 10 px under the checkbox, not 20 px, which keeps it visually
        // grouped with that checkbox.
        data.top = new FormAttachment(this.defaultLocationCheckbox, 10);
        data.left = new FormAttachment(defaultLocationLabel, 10, SWT.RIGHT);
        data.right = new FormAttachment(defaultLocationButton, -10, SWT.LEFT);
        this.defaultLocationText.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(this.defaultLocationText, 0, SWT.CENTER);
        data.right = new FormAttachment(100, -10);
        defaultLocationButton.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.cpuCombo, 0, SWT.CENTER);
        data.left = new FormAttachment(0, 10);
        cpuLabel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(this.defaultLocationText, 20);
        // The CPU and type combos both start offset px after typeLabel, so their left edges line
        // up even though they have different labels.
        data.left = new FormAttachment(typeLabel, offset);
        // The CPU combo ends at the horizontal centre of the location field. The type and version
        // combos copy this right edge, so all three combos end at the same x.
        data.right = new FormAttachment(this.defaultLocationText, 0, SWT.CENTER);
        this.cpuCombo.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(this.typeCombo, 0, SWT.CENTER);
        data.left = new FormAttachment(0, offset);
        typeLabel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(this.cpuCombo, 10);
        data.left = new FormAttachment(typeLabel, offset);
        // The type combo takes its right edge from the CPU combo.
        data.right = new FormAttachment(this.cpuCombo, 0, SWT.RIGHT);
        this.typeCombo.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.typeVersionCombo, 0, SWT.CENTER);
        data.left = new FormAttachment(0, offset);
        typeVersionLabel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(this.typeCombo, 10);
        data.left = new FormAttachment(typeVersionLabel, offset);
        // The version combo takes its right edge from the type combo.
        data.right = new FormAttachment(this.typeCombo, 0, SWT.RIGHT);
        this.typeVersionCombo.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.typeVersionCombo, 20);
        data.left = new FormAttachment(0, offset);
        extraArgumentsLabel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(extraArgumentsLabel, offset);
        data.left = new FormAttachment(0, offset);
        data.right = new FormAttachment(100, -offset);
        this.extraArgumentsText.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.extraArgumentsText, 20);
        data.left = new FormAttachment(0, offset);
        commandLabel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(commandLabel, offset);
        data.left = new FormAttachment(0, offset);
        // The top is attached under its label and the bottom 10 px above the checkbox, which is
        // pinned to the bottom of the parent. This lets the command text absorb whatever vertical
        // space remains.
        data.bottom = new FormAttachment(this.useRelativePathCheckbox, -10);
        data.right = new FormAttachment(100, -offset);
        this.commandText.setLayoutData(data);
        data = new FormData();
        data.left = new FormAttachment(0, offset);
        data.bottom = new FormAttachment(100, -offset);
        this.useRelativePathCheckbox.setLayoutData(data);

        // Set up the action listeners.
        sopcinfoFileButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Composite container = parent;
                // Walks up the parent chain until it reaches a Shell, because FileDialog and
                // DirectoryDialog need a Shell as their parent.
                while (!(container instanceof Shell)) {
                    container = container.getParent();
                }
                FileDialog dialog = new FileDialog((Shell) container, SWT.OPEN);
                dialog.setText(m.getString(Message.SOPCINFO_FILE_DIALOG));
                dialog.setFilterNames(new String[] {
                    m.getString(Message.SOPCINFO_FILE_DIALOG_FILTER_NAME)
                });
                dialog.setFilterExtensions(new String[] {
                    m.getString(Message.SOPCINFO_FILE_DIALOG_FILTER_EXTENSION)
                });
                // Falls back on the preference key that NewBspWizard.savePreferences writes, so
                // the dialog can open near the last file that was chosen.
                String lastSopcinfo = useDefaultIfNotSet(getModel().getSopcinfoFile(), "newBspWizardPage.sopcinfoFile");
                File sopcinfo = new File(lastSopcinfo);
                // An existing file opens the dialog in its containing directory. Any other
                // existing path opens it at the model's sopcinfo value. If the path does not
                // exist, no filter path is set and the dialog uses its own starting folder.
                if (sopcinfo.exists()) {
                    if (sopcinfo.isFile()) {
                        dialog.setFilterPath(sopcinfo.getParent());
                    }
                    else {
                        dialog.setFilterPath(getModel().getSopcinfoFile());
                    }
                }

                // open returns null when the user cancels, and in that case the model keeps its
                // value.
                String sopcinfoFile = dialog.open();
                if (sopcinfoFile != null) {
                    // Only the model is updated here. The text field picks up the new path through
                    // the model listener's "sopcinfoFile" branch when the model reports the
                    // change.
                    getModel().setSopcinfoFile(sopcinfoFile);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        defaultLocationButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Composite container = parent;
                while (!(container instanceof Shell)) {
                    container = container.getParent();
                }
                DirectoryDialog dialog = new DirectoryDialog((Shell) container, SWT.OPEN);
                dialog.setText(m.getString(Message.DEFAULT_LOCATION_DIRECTORY_DIALOG));

                // Uses the same fallback scheme as the sopcinfo button, with the preference key
                // for the default location.
                String lastLocation = useDefaultIfNotSet(getModel().getDefaultLocation(),
                                                         "newBspWizardPage.defaultLocation");
                File location = new File(lastLocation);
                if (location.exists() && location.isDirectory()) {
                    dialog.setFilterPath(location.getPath());
                    // When the last location is an existing directory, this replaces the title set
                    // above with that directory's name.
                    dialog.setText(location.getName());
                }

                String defaultLocation = dialog.open();
                if (defaultLocation != null) {
                    getModel().setDefaultLocation(defaultLocation);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        // Modify listeners fire on every edit, including setText calls made by the model listener.
        // That is why the model listener compares values before it writes to a widget.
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
        defaultLocationCheckbox.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the model changes here. Enabling or disabling the location text and button
                // happens in the model listener's "useDefaultLocation" branch.
                getModel().setUseDefaultLocation(getDefaultLocationCheckbox().getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        defaultLocationText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                getModel().setDefaultLocation(getDefaultLocationText().getText());
            }
        });
        typeCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // getSelectionIndex is -1 when nothing is selected, and that value is passed to
                // the model unchanged.
                getModel().setBspIndex(getTypeCombo().getSelectionIndex());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        typeVersionCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getModel().setBspVersionIndex(getTypeVersionCombo().getSelectionIndex());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        cpuCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getModel().setCpuIndex(getCpuCombo().getSelectionIndex());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        useRelativePathCheckbox.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getModel().setUseRelativePath(getUseRelativePathCheckbox().getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        extraArgumentsText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                getModel().setExtraArguments(getExtraArgumentsText().getText());
            }
        });

        // Set up the model change listeners.
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // Make sure we execute in the correct thread.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        String propertyName = event.getPropertyName();
                        Object value = event.getNewValue();
                        // The equality guard stops a setText that would raise a Modify event and
                        // write the same text straight back into the model.
                        if ("name".equals(propertyName) && !(getNameText().getText().equals((String) value))) {
                            getNameText().setText((String) value);
                        }
                        if ("sopcinfoFile".equals(propertyName)
                                && !(getSopcinfoFileText().getText().equals((String) value))) {
                            getSopcinfoFileText().setText((String) value);
                        }
                        if ("useDefaultLocation".equals(propertyName)) {
                            // The checkbox is set only when it disagrees with the new value, and
                            // its check state is changed without its selection listener running.
                            if (!Boolean.valueOf(value.equals(Boolean.valueOf(getDefaultLocationCheckbox().getSelection())))) {
                                getDefaultLocationCheckbox().setSelection((Boolean) value);
                            }
                            // The text field and browse button are disabled while the default
                            // location is in use, and enabled otherwise.
                            getDefaultLocationText().setEnabled(!(Boolean) value);
                            getDefaultLocationButton().setEnabled(!(Boolean) value);
                        }
                        if ("defaultLocation".equals(propertyName)
                                && !(getDefaultLocationText().getText().equals((String) value))) {
                            getDefaultLocationText().setText((String) value);
                        }
                        if ("bspTypeNames".equals(propertyName)) {
                            List<String> newList = (List<String>) value;
                            List<String> oldList = Arrays.asList(getTypeCombo().getItems());
                            // setItems replaces the items and clears the selection, so it is
                            // skipped when the list is unchanged.
                            if (!(newList.equals(oldList))) {
                                getTypeCombo().setItems(newList.toArray(new String[0]));
                            }
                        }
                        if ("bspTypeIndex".equals(propertyName)) {
                            Integer index = (Integer) value;
                            // The index is unboxed for this comparison. The combo is changed only
                            // when its selection differs from the model's.
                            if (getTypeCombo().getSelectionIndex() != index) {
                                getTypeCombo().select(index);
                            }
                            List<BspType> bspList = getModel().getBspList();
                            // The version list is rebuilt only when the index is within the BSP
                            // list. A negative or out-of-range index, such as -1 for "nothing
                            // selected", leaves the versions as they are.
                            if (bspList.size() > index && index >= 0) {
                                String type = bspList.get(index).getType();
                                BspUtils utils = new BspUtils();
                                List<String> bspVersionList = new LinkedList<String>();
                                // "default" always takes slot 0 ahead of the versions BspUtils
                                // reports for this type and the current sopcinfo file. For
                                // example, reported versions ["1.0","2.0"] become
                                // ["default","1.0","2.0"], and index 0 then means "default".
                                bspVersionList.add("default");
                                bspVersionList.addAll(utils.getBspVersionList(type, getModel().getSopcinfoFile()));
                                List<String> oldVersionList = getModel().getBspVersions();
                                // Writing the list back to the model fires "bspTypeVersions",
                                // which refills the version combo below. The list is compared
                                // first so an unchanged list does not trigger that refill.
                                if (!(oldVersionList.equals(bspVersionList))) {
                                    getModel().setBspVersions(bspVersionList);
                                }
                                // A new type always resets the version to slot 0, "default",
                                // because an index into the old list may point to a different
                                // version or past the end of the new one.
                                if (getModel().getBspVersionIndex() != 0) {
                                    getModel().setBspVersionIndex(0);
                                }
                            }
                        }
                        if ("bspTypeVersions".equals(propertyName)) {
                            List<String> newList = (List<String>) value;
                            List<String> oldList = Arrays.asList(getTypeVersionCombo().getItems());
                            if (!(newList.equals(oldList))) {
                                getTypeVersionCombo().setItems(newList.toArray(new String[0]));
                                // Replacing the items clears the selection, so the model's version
                                // is selected again.
                                getTypeVersionCombo().select(getModel().getBspVersionIndex());
                            }
                        }
                        // The combo is moved only when its selection differs from the model's
                        // version index.
                        if ("bspTypeVersionIndex".equals(propertyName)) {
                            if (getTypeVersionCombo().getSelectionIndex() != (Integer) value) {
                                getTypeVersionCombo().select((Integer) value);
                            }
                        }
                        if ("cpuList".equals(propertyName) || "cpuIndex".equals(propertyName)) {
                            // Both properties are handled together and read straight from the
                            // model rather than from the event. Either change then refreshes both
                            // the items and the selection.
                            List<String> newList = getModel().getCpuList();
                            List<String> oldList = Arrays.asList(getCpuCombo().getItems());
                            if (!(newList.equals(oldList))) {
                                // The items are replaced before the selection is restored, so the
                                // model's CPU index refers to the new list. setItems clears the
                                // old selection.
                                getCpuCombo().setItems(newList.toArray(new String[0]));
                            }
                            if (getCpuCombo().getSelectionIndex() != getModel().getCpuIndex()) {
                                getCpuCombo().select(getModel().getCpuIndex());
                            }
                        }
                        if ("command".equals(propertyName) && !(getCommandText().getText().equals((String) value))) {
                            getCommandText().setText((String) value);
                        }
                        // Same compare-then-set pattern as the default-location checkbox, without
                        // any enable or disable side effects.
                        if ("useRelativePath".equals(propertyName)) {
                            if (!Boolean.valueOf(value.equals(Boolean.valueOf(getUseRelativePathCheckbox().getSelection())))) {
                                getUseRelativePathCheckbox().setSelection((Boolean) value);
                            }
                        }
                        if ("extraArguments".equals(propertyName)
                                && !(getExtraArgumentsText().getText().equals((String) value))) {
                            getExtraArgumentsText().setText((String) value);
                        }
                    }
                });
            }
        });
    }
}

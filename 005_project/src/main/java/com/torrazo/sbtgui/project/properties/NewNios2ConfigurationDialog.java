/*
 * Modal dialog that asks for a new build configuration name and an existing configuration to copy
 * settings from. setProject must be called before open, because createDialogArea fills the combo
 * from the project and validateState checks names against its configurations. Each keystroke or
 * combo change reruns validateState, which disables OK for blank, duplicate, case-only-different
 * or illegal names. On OK, buttonPressed stores the trimmed name and the matching base
 * configuration. On any other button it clears both to null, and callers read the results through
 * getNewConfigName and getBaseConfig.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.project.properties.model.BuildConfiguration;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileProject;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewNios2ConfigurationDialog extends Dialog {
  public void setProject(INios2MakefileProject makefileProject) {
    this.makefileProject = makefileProject;
  }

  /**
   * Only stored here; configureShell applies it, so it must be set before open creates the shell.
   */
  public void setTitle(String _title) {
    this.title = _title;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    if (title != null)
      shell.setText(title);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // This runs after createDialogArea, so configName already exists. The OK button exists only
    // after the super call, which is why validation comes last: it can then disable OK from the
    // start.
    super.createButtonsForButtonBar(parent);
    configName.setFocus();
    if (configName != null) {
      configName.setText(newConfigName);
    }
    validateState();
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == OK) {
      String nameAndDescription = new String();
      String baseConfigNameAndDescription = new String();
      // Trims both ends, whereas validateState strips only trailing whitespace.
      newConfigName = configName.getText().trim();
      // The combo lists configuration names in project order, so the selected text is matched back
      // to its BuildConfiguration by name. The first equal name wins, and baseConfig stays null if
      // none matches.
      baseConfigNameAndDescription = cloneConfigSelector.getItem(cloneConfigSelector.getSelectionIndex());

      for (int i = 0; i < makefileProject.getBuildConfigurations().size(); i++) {
        nameAndDescription = makefileProject.getBuildConfigurations().get(i).getName();
        if (nameAndDescription.equals(baseConfigNameAndDescription)) {
          this.baseConfig = makefileProject.getBuildConfigurations().get(i);
          break;
        }
      }
    } else {
      // Cancel or close clears both results, so a caller cannot read an earlier choice.
      newConfigName = null;
      baseConfig = null;
    }
    super.buttonPressed(buttonId);
  }

  protected NewNios2ConfigurationDialog(Shell parentShell) {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    // Empty default, so getNewName and the combo lookup in createDialogArea never see null.
    newConfigName = new String();
  }

  public void setShell(Shell shell) {
  }

  protected Control createDialogArea(Composite parent) {
    composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());
    // Three columns: the name label takes one and the text field spans the other two.
    composite.setLayout(new GridLayout(3, false));
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Group noteGroup = new Group(composite, SWT.NONE);
    noteGroup.setFont(composite.getFont());
    GridLayout noteLayout = new GridLayout(3, false);
    noteGroup.setLayout(noteLayout);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 3;
    noteGroup.setLayoutData(gd);

    // Note about legal symbols for names
    Label warningLabel = new Label(noteGroup, SWT.WRAP | SWT.BEGINNING);
    warningLabel.setFont(parent.getFont());
    warningLabel
      .setText("Note: The configuration name will be used as a directory name in the file system. Only alphanumeric and underscore characters are allowed.");
    gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1);
    gd.widthHint = 300; // limits the width so the note wraps
    warningLabel.setLayoutData(gd);

    // New name label
    Label nameLabel = new Label(noteGroup, SWT.LEFT);
    nameLabel.setFont(parent.getFont());
    nameLabel.setText("Name:");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 1;
    gd.grabExcessHorizontalSpace = false;
    nameLabel.setLayoutData(gd);

    // New name field
    configName = new Text(noteGroup, SWT.SINGLE | SWT.BORDER);
    configName.setFont(noteGroup.getFont());
    configName.setText(getNewName());
    configName.setFocus();
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    gd.widthHint = 200;
    configName.setLayoutData(gd);

    // Validating on every edit keeps the OK button in step with the current text.
    configName.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        validateState();
      }
    });

    // Copy settings from existing configuration
    Group group = new Group(composite, SWT.NONE);
    group.setFont(composite.getFont());
    group.setText("Copy settings from");
    GridLayout layout = new GridLayout(1, false);
    group.setLayout(layout);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 3;
    group.setLayoutData(gd);

    // Select the configuration to duplicate
    cloneConfigSelector = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
    cloneConfigSelector.setFont(group.getFont());
    cloneConfigSelector.setItems(getDefinedConfigNamesAndDescriptions());
    // If name passed in already exists in list, select it, otherwise select the first item
    int index = cloneConfigSelector.indexOf(newConfigName);
    // With items Release and Debug and newConfigName "Debug", indexOf gives 1 and Debug is
    // selected. With an empty name it gives -1, so item 0 is chosen.
    cloneConfigSelector.select(index < 0 ? 0 : index);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    cloneConfigSelector.setLayoutData(gd);
    cloneConfigSelector.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validateState();
      }
    });

    // Status Label
    this.statusLabel = new Label(composite, SWT.CENTER);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 3;
    statusLabel.setLayoutData(gd);
    statusLabel.setFont(composite.getFont());
    // Status text uses the error colour from the JFace colour registry.
    statusLabel.setForeground(JFaceResources.getColorRegistry().get("ERROR_COLOR")); //$NON-NLS-1$

    return composite;
  }
  /**
   * Returns the list of defined configuration names and descriptions.
   */
  private String[] getDefinedConfigNamesAndDescriptions() {
    // One entry per configuration, in list order. A name that occurs twice would appear twice, and
    // buttonPressed would pick the first match.
    String namesAndDescriptions[] = new String[makefileProject.getBuildConfigurations().size()];
    for (int i = 0; i < makefileProject.getBuildConfigurations().size(); i++) {
      namesAndDescriptions[i] = makefileProject.getBuildConfigurations().get(i).getName();
    }
    return namesAndDescriptions;
  }
  public String getNewName() {
    return newConfigName;
  }

  /**
   * Test is the name is duplicate (has an exact match in the existing configs)
   */
  protected boolean isDuplicateName(String newName) {
    for (int i = 0; i < makefileProject.getBuildConfigurations().size(); i++) {
      if ((makefileProject.getBuildConfigurations().get(i)).getName().equals(newName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Test if the new name only differs by case to another configuration
   */
  protected boolean isSimilarName(String newName) {
    for (int i = 0; i < makefileProject.getBuildConfigurations().size(); i++) {
      if ((makefileProject.getBuildConfigurations().get(i)).getName().equalsIgnoreCase(newName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Scan the string for valid characters. Only alphanumeric characters and '_' are allowed; spaces are rejected.
   */
  private boolean validateName(String name) {
    if (name == null || name.length() == 0) {
      return false;
    }

    if (name.contains(" ")) {
      return false;
    }

    // Convert to a character array then test each character for a legal symbol
    char[] chars = name.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      char ch = chars[index];
      if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
        // Legal char, nothing to do
      } else if (ch == '_') {
        // Legal char, nothing to do
      } else {
        // Illegal char
        return false;
      }
    }
    return true;
  }

  /**
   * Update button state and message
   */
  private void validateState() {
    String s = null;
    String currentName = configName.getText();

    // Trim trailing whitespace
    while (currentName.length() > 0 && Character.isWhitespace(currentName.charAt(currentName.length() - 1))) {
      currentName = currentName.substring(0, currentName.length() - 1);
    }

    // If blank, don't print anything, but disable the OK button
    if (currentName.length() == 0) {
      s = "";
    }
    // If there are no existing configs to copy
    else if (makefileProject.getBuildConfigurations().size() == 0) {
      s = "";
    } else if (isDuplicateName(currentName)) {
      s = new StringBuilder("A configuration named \"").append(currentName).append("\" already exists.").toString();
    } else if (isSimilarName(currentName)) {
      s = new StringBuilder("A configuration name that differs only in case to \"").append(currentName)
          .append("\" exists.").toString();
    } else if (!validateName(currentName)) {
      s = new StringBuilder("The name \"").append(currentName).append("\" is invalid.").toString();
    }

    // Guards calls made before createDialogArea has created the status label.
    if (statusLabel == null) {
      return;
    }

    // getButton returns null until the button bar is built, hence the null checks below.
    Button b = getButton(OK);
    if (s != null) {
      statusLabel.setText(s);
      statusLabel.setVisible(true);
      if (b != null) {
        b.setEnabled(false);
      }
    } else {
      statusLabel.setVisible(false);
      if (b != null) {
        b.setEnabled(true);
      }
    }
  }
  /**
   * Holds the same value as getNewName; it is null after cancel.
   */
  public String getNewConfigName() {
    return newConfigName;
  }
  public BuildConfiguration getBaseConfig() {
    return this.baseConfig;
  }

  private String title;
  private INios2MakefileProject makefileProject;
  private Text configName;
  private Combo cloneConfigSelector;
  private Label statusLabel;
  private BuildConfiguration baseConfig;
  private String newConfigName;
  private Composite composite;
}

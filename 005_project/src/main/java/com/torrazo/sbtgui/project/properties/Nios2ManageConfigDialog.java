/*
 * Dialog that lists a project's build configurations in a table, with buttons to set the active
 * one, create, delete and rename. Every button handler runs through runWithDisabledComposite,
 * which greys out the dialog while the handler edits the INios2MakefileProject. updateData then
 * rebuilds the table from the project, and updateButtons works out which buttons apply to the
 * current selection. Each table row carries its BuildConfiguration as item data, so handlers read
 * the model object straight from the selected row. New and rename open a sub-dialog and change the
 * project only when it closes with OK.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.project.properties.model.BuildConfiguration;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileProject;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class Nios2ManageConfigDialog extends Dialog {

  Nios2ManageConfigDialog(Shell parentShell, String _title, IProject _prj,
      INios2MakefileProject makefileProject) {
    super(parentShell);
    // The shell is resizable, and the table fills both directions so it grows with the dialog.
    setShellStyle(getShellStyle() | SWT.RESIZE);
    title = _title;
    this.makefileProject = makefileProject;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    if (title != null) {
      shell.setText(title);
    }
  }

  protected Control createDialogArea(Composite parent) {

    composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());
    // Four equal columns: the table spans all four, and the four buttons share one row beneath it.
    composite.setLayout(new GridLayout(4, true));
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));

    // Table (col 1)
    table = new Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 4;
    table.setLayoutData(gd);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    // A selection change only refreshes button enablement; the model is not touched.
    table.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        updateButtons();
      }
    });
    TableColumn col = new TableColumn(table, SWT.NONE);
    col.setText("Configuration");
    col.setWidth(100);
    col = new TableColumn(table, SWT.NONE);
    col.setText("Status");
    col.setWidth(80);

    // Set Active Button
    actBtn = new Button(composite, SWT.PUSH);
    actBtn.setText("Set Active");
    actBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    actBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        runWithDisabledComposite(new Runnable() {
          @Override
          public void run() {
            handleSetActivePressed();
          }
        });
      }
    });

    // Create Button
    newBtn = new Button(composite, SWT.PUSH);
    newBtn.setText("New...");
    newBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    newBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        runWithDisabledComposite(new Runnable() {
          @Override
          public void run() {
            handleNewPressed();
          }
        });
      }
    });

    // Remove Button
    delBtn = new Button(composite, SWT.PUSH);
    delBtn.setText("Delete");
    delBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    delBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        runWithDisabledComposite(new Runnable() {
          @Override
          public void run() {
            handleRemovePressed();
          }
        });
      }
    });

    // Rename Button
    renBtn = new Button(composite, SWT.PUSH);
    renBtn.setText("Rename...");
    renBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    renBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        runWithDisabledComposite(new Runnable() {
          @Override
          public void run() {
            handleRenamePressed();
          }
        });
      }
    });

    // The table is filled only once all buttons exist, because updateData ends in updateButtons,
    // which touches every button.
    updateData();
    return composite;
  }

  /**
   * Disable the composite, run the given runnable, and then restore the composite
   * when action is done. The actions are executed in the UI thread synchronously.
   */
  protected void runWithDisabledComposite(final Runnable runnable) {
    // Records each control's enabled state, so restore brings back the earlier enablement,
    // including buttons that updateButtons had disabled. This step is skipped when the composite
    // is missing or disposed.
    final ControlEnableState state =
        (composite == null || composite.isDisposed()) ? null : ControlEnableState.disable(composite);
    try {
      // busyCursorWhile runs this runnable off the UI thread under a busy cursor and blocks until
      // it ends. The handler is therefore sent back to the UI thread with syncExec, since it opens
      // dialogs and touches widgets.
      PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
              runnable.run();
              // Restore comes after the handler, so controls stay disabled while any nested dialog
              // is open.
              if (state != null) {
                state.restore();
              }
            }
          });
        }
      });
    } catch (InvocationTargetException | InterruptedException e) {
    }
    // Run afterwards because restore resets the buttons to their state before the action, which
    // may not fit the new selection.
    updateButtons();
  }

  /**
   * Set Active button pressed
   */
  protected void handleSetActivePressed() {
    TableItem[] tis = table.getSelection();
    if ((tis == null) || (tis.length != 1)) {
      return;
    }

    // updateData stores the BuildConfiguration as each row's data.
    BuildConfiguration config = (BuildConfiguration) (tis[0].getData());
    makefileProject.setActiveBuildConfiguration(config);
    // Rebuilds the table so the Status column shows the new active configuration.
    updateData();
  }

  /**
   * Create configuration button pressed
   */
  protected void handleNewPressed() {
    NewNios2ConfigurationDialog dialog = new NewNios2ConfigurationDialog(getShell());
    dialog.setTitle("Create New Configuration");
    dialog.setProject(makefileProject);

    boolean isOk = (dialog.open() == Window.OK);
    if (isOk) {
      // The new configuration starts inactive and is added together with the base configuration
      // chosen in the dialog.
      makefileProject.addBuildConfiguration(new BuildConfiguration(dialog.getNewConfigName(),false), dialog.getBaseConfig());
      updateData();
    }
  }

  /**
   * Rename configuration button pressed. This is basically a copy of the new
   * configuration procedure followed by a deletion of the existing
   * configuration
   */
  protected void handleRenamePressed() {
    TableItem[] tis = table.getSelection();
    if ((tis == null) || (tis.length != 1)) {
      return;
    }

    BuildConfiguration renameConfig = (BuildConfiguration) (tis[0].getData());

    Nios2RenameConfigurationDialog dialog =
        new Nios2RenameConfigurationDialog(getShell(),
            renameConfig, makefileProject.getBuildConfigurations(),
            "Rename Configuration");

    boolean isOk = (dialog.open() == Window.OK);
    if (isOk) {
      // The new configuration is added before the old one is removed, so the old one still exists
      // when passed as the base. The active flag is moved explicitly because the new configuration
      // is created inactive.
      BuildConfiguration newConfig = new BuildConfiguration(dialog.getNewName(),false);
      // Add the configuration to the list
      makefileProject.addBuildConfiguration(newConfig, renameConfig);
      makefileProject.removeBuildConfiguration(renameConfig);
      if (renameConfig.isActive()) {
        makefileProject.setActiveBuildConfiguration(newConfig);
      }
      updateData();
    }
  }

  /**
   * Remove configuration button pressed
   */
  protected void handleRemovePressed() {
    TableItem[] tis = table.getSelection();
    if ((tis == null) || (tis.length < 1)) {
      return;
    }

    String[] names = new String[tis.length];
    for (int i = 0; i < tis.length; ++i) {
      names[i] = tis[i].getText(0);
    }

    Shell shell = getShell();
    // The confirmation text names only the first selected row.
    boolean shouldDelete = MessageDialog.openQuestion(shell, "Confirm Delete", new StringBuilder(
        "Are you sure you want to delete the \"").append(names[0]).append("\" configuration?").toString());
    if (!shouldDelete) {
      return;
    }
    for (int j = 0; j < tis.length; ++j) {
      BuildConfiguration cfgd = (BuildConfiguration) (tis[j].getData());
      makefileProject.removeBuildConfiguration(cfgd);
    }
    updateData();
  }

  /**
   * Update the buttons enabled state depending on the selected or unselected state of the table rows
   */
  private void updateButtons() {
    // Update Delete Button
    int sel = table.getSelectionCount();
    // Enabled only when at least one row is selected and not every row, so deleting can never
    // empty the list. For example, with 3 rows and 1 selected it is enabled; with 1 row and 1
    // selected it is not.
    delBtn.setEnabled(sel > 0 & sel < table.getItemCount());

    // Update rename button
    renBtn.setEnabled(sel == 1);

    // Update set active button
    if (sel == 1) {
      // Only enable the set active button if the config is not already active
      BuildConfiguration bc = (BuildConfiguration) (table.getSelection()[0].getData());
      // A configuration that is already active cannot be activated again.
      actBtn.setEnabled((bc != null) && (!bc.isActive()));
    } else {
      actBtn.setEnabled(false);
    }
  }

  /**
   * Update the data in the table
   */
  private void updateData() {
    // Rows are rebuilt from scratch, so the previous selection is lost and row 0 is selected
    // instead.
    table.removeAll();
    // populate table
    for (BuildConfiguration config : makefileProject.getBuildConfigurations()) {
      TableItem t = new TableItem(table, SWT.NONE);
      t.setText(0, config.getName());
      t.setText(1, config.isActive() ? "Active" : "");
      t.setData(config);
    }
    // Select the first option
    if (table.getItemCount() > 0) {
      table.select(0);
    }
    // Set focus to the table
    table.setFocus();
    // update the button status
    updateButtons();
  }

  protected Table table;
  private Composite composite;
  protected Button actBtn, newBtn, renBtn, delBtn;
  private String title;
  private INios2MakefileProject makefileProject;
}

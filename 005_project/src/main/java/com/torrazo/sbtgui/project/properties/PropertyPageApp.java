/*
 * Builds an Eclipse property page that edits an application project's makefile settings, with each
 * SWT control bound to an observable of a ModelApp. createContents asks Nios2ProjectModel for the
 * project's model and offers a freshly built ModelApp as the default. Only when that default is
 * what comes back does it read the makefile. A change listener on each model observable refreshes
 * the Apply button. isValid checks the BSP path against the library paths, and getMakefile and
 * getObservables both hand the superclass the same model object.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.helper.BindingUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.exception.WarningException;
import com.torrazo.sbtgui.project.fieldeditor.RelativeDirectoryFieldEditor;
import com.torrazo.sbtgui.project.properties.model.BuildConfigurationComboSynchronizer;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileObservables;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileProject;
import com.torrazo.sbtgui.project.properties.model.ModelApp;
import com.torrazo.sbtgui.project.properties.model.ModelAppValidator;
import com.torrazo.sbtgui.project.properties.model.Nios2ProjectModel;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PropertyPageApp extends AbstractNios2MakefilePropertyPage {
    
    /**
     * Keys for the page's localized texts; a constant is passed to m.getString to fetch a label,
     * group title or tooltip.
     */
    private enum Message
    {
        FAILED_PROPERTIESPAGE
      , ELFNAME
      , FAILED_GET_PROJECTDIR
      , UNDEFINEDSYMBOL
      , DEFINEDSYMBOL
      , DEBUG_LEVEL
      , GENERATE_DEBUG
      , DONT_GENERATE_DEBUG
      , OPTIMIZATION
      , WARNING
      , USER
      , LIBLIST
      , BSP_PATH
      , LOAD_FAILED_MESSAGE
      , LIBLIST_BROWSE
      , LOAD_FAILED_TITLE
      , CREATE_OBJDUMP
      , ASFLAGS
      , TAB2
      , APPINCBROWSE
      , APPINCDIR
      , TAB1
      , APPLIBDIR
      , APPLIBNAME
      , APPLIBBROWSE
      , APPNAMEBROWSE
      , FLAGSTITLE
      , MANAGED
      , LDFLAGS
      , UNDEFINEDSYMBOLS_TOOLTIP
      , DEFINEDSYMBOLS_TOOLTIP
      , ASSEMBLER_FLAGS_TOOLTIP
      , WARNING_FLAGS_TOOLTIP
      , USER_FLAGS_TOOLTIP
      , LINKER_FLAGS_TOOLTIP
    }
    
    /**
     * Resolves Message keys in the context of this class.
     */
    private Messages m = new Messages(PropertyPageApp.class);

    /**
     * Assigned in createContents, so isValid, getMakefile and getObservables depend on that method
     * having run; the manage-configurations dialog receives this same instance.
     */
    ModelApp model;
    
    /**
     * Read-only selector of build configurations, filled and kept in sync through the two bindings
     * below.
     */
    Combo buildConfigCombo;
    Binding buildConfigComboListBinding;
    Binding buildConfigComboIndexBinding;
    
    StringFieldEditor elfNameEditor;
    StringFieldEditor definedSymbolEditor;
    StringFieldEditor undefinedSymbolEditor;
    StringFieldEditor aSFlagsEditor;
    StringFieldEditor warningEditor;
    StringFieldEditor userEditor;
    StringFieldEditor ldFlagsEditor;
    Combo optimization;
    Combo select;
    Button objDumpCheckBox;
    Button managedCheckBox;
    StringButtonFieldEditor bspPath;
    
    @Override
    protected Control createContents(Composite parent) {

        Control control;
        // Trailing slash included so the BSP path editor receives a directory base it can join
        // relative paths onto.
        String projectPath = getProject().getLocation().toFile().getPath() + "/";

        // The fresh model is offered as the default; the equals check further down compares
        // against it to decide whether the makefile still needs reading.
        ModelApp defaultModel = new ModelApp(getProjectDir(), getProject());
        model = (ModelApp) Nios2ProjectModel.getProject(getProject(), defaultModel);
        // composite is not declared here; it is assigned before use and returned at the end as the
        // page's control.
        composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);

        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        // build configurations
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        Group buildConfigGroup = new Group(composite, SWT.NONE);
        GridData data = new GridData (GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        buildConfigGroup.setLayoutData(data);
        buildConfigGroup.setLayout(new FormLayout());
        Label buildConfigLabel = new Label(buildConfigGroup, SWT.NONE); 
        buildConfigLabel.setText("Configuration:");
        // READ_ONLY keeps the user to the configuration names supplied by the list binding.
        buildConfigCombo = new Combo(buildConfigGroup, SWT.READ_ONLY);
        Button manageConfigButton = new Button(buildConfigGroup, SWT.NONE);
        manageConfigButton.setText("Manage Configurations...");
        // Selecting the button opens the dialog with the page's own model, so the dialog works on
        // the same instance the page's bindings observe.
        manageConfigButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                Nios2ManageConfigDialog d = new Nios2ManageConfigDialog(getShell(), getProject().getName()+ ": " + "Manage Configurations", getProject(), model);
                d.open();
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        // Label sits 5 pixels from the group's left edge and 10 from its top.
        FormData fData = new FormData();
        fData.left = new FormAttachment(0, 5);
        fData.top = new FormAttachment(0, 10);
        buildConfigLabel.setLayoutData(fData);
        fData = new FormData();
        // The combo stretches between the label and the button: 5 pixels right of the label, 5
        // pixels left of the button, and 5 pixels inside the top and bottom.
        fData.left = new FormAttachment(buildConfigLabel, 5);
        fData.right = new FormAttachment(manageConfigButton, -5);
        fData.top = new FormAttachment(0, 5);
        fData.bottom = new FormAttachment(100, -5);
        buildConfigCombo.setLayoutData(fData);
        fData = new FormData();
        // Button pinned 5 pixels in from the group's right edge and 5 from its top.
        fData.right = new FormAttachment(100, -5);
        fData.top = new FormAttachment(0, 5);
        manageConfigButton.setLayoutData(fData);
        buildConfigGroup.pack();

        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        // flags group
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        Group group = new Group(composite, SWT.NONE);
        group.setText(m.getString(Message.FLAGSTITLE));
        // Reuses the one-column GridLayout instance already set on composite.
        group.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        group.setLayoutData(data);

        Composite stringFieldEditorComposite = new Composite(group, SWT.NONE);
        stringFieldEditorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Each editor creates its label and text inside stringFieldEditorComposite, which is why
        // that same parent is passed later to getLabelControl and getTextControl.
        elfNameEditor = new StringFieldEditor("elfname", m.getString(Message.ELFNAME), stringFieldEditorComposite);
        definedSymbolEditor = new StringFieldEditor("defsym", m.getString(Message.DEFINEDSYMBOL),
                stringFieldEditorComposite);
        undefinedSymbolEditor = new StringFieldEditor("undefsym", m.getString(Message.UNDEFINEDSYMBOL),
                stringFieldEditorComposite);
        aSFlagsEditor = new StringFieldEditor("asflags", m.getString(Message.ASFLAGS), stringFieldEditorComposite);
        warningEditor = new StringFieldEditor("warning", m.getString(Message.WARNING), stringFieldEditorComposite);
        userEditor = new StringFieldEditor("user", m.getString(Message.USER), stringFieldEditorComposite);
        ldFlagsEditor = new StringFieldEditor("ld", m.getString(Message.LDFLAGS), stringFieldEditorComposite);
        group.pack();

        // debug level/optimisation level
        Composite comboComposite = new Composite(composite, SWT.NONE);
        // Two columns pair each label with its combo, giving a debug row and an optimization row.
        comboComposite.setLayout(new GridLayout(2, false));
        Label label = new Label(comboComposite, SWT.NONE);
        label.setText(m.getString(Message.DEBUG_LEVEL));
        select = new Combo(comboComposite, SWT.READ_ONLY);
        Label optlabel = new Label(comboComposite, SWT.NONE);
        optlabel.setText(m.getString(Message.OPTIMIZATION));
        optimization = new Combo(comboComposite, SWT.READ_ONLY);

        // objdump and managed drivers options
        Composite checkComposite = new Composite(composite, SWT.NONE);
        // Single column stacks the two check boxes vertically.
        checkComposite.setLayout(new GridLayout(1, false));
        objDumpCheckBox = new Button(checkComposite, SWT.CHECK);
        objDumpCheckBox.setText(m.getString(Message.CREATE_OBJDUMP));

        managedCheckBox = new Button(checkComposite, SWT.CHECK);
        managedCheckBox.setText(m.getString(Message.MANAGED));

        // ///////////////////////////////////////////////////////////
        // BSP path
        // ///////////////////////////////////////////////////////////
        Composite bspPathComposite = new Composite(composite, SWT.NONE);
        bspPathComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Given projectPath as its base directory, so the BSP path can be entered relative to the
        // project.
        bspPath = new RelativeDirectoryFieldEditor("BSPPath", m.getString(Message.BSP_PATH), bspPathComposite, projectPath);

        // //////////////////////////////////////////
        // databinding
        // //////////////////////////////////////////
        Binding listBinding = buildConfigComboListBinding = BindingUtils.bind(buildConfigCombo, model.getBuildConfigs());
        Binding indexBinding = buildConfigComboIndexBinding =  BindingUtils.bind(buildConfigCombo, model.getBuildConfigIndex(), null);
        new BuildConfigurationComboSynchronizer(model.getBuildConfigs(), model.getBuildConfigIndex(), model.getBuildConfig(), listBinding, indexBinding);
        // Items are pushed into the combo before the index, because selecting an index only takes
        // effect once the items exist.
        listBinding.updateModelToTarget();
        indexBinding.updateModelToTarget();

        // tooltips
        Label definedSymbolEditorLabel = definedSymbolEditor.getLabelControl(stringFieldEditorComposite);
        definedSymbolEditorLabel.setToolTipText(m.getString(Message.DEFINEDSYMBOLS_TOOLTIP));
        Text definedSymbolEditorText = definedSymbolEditor.getTextControl(stringFieldEditorComposite);
        definedSymbolEditorText.setToolTipText(m.getString(Message.DEFINEDSYMBOLS_TOOLTIP));
        
        Label undefinedSymbolEditorLabel = undefinedSymbolEditor.getLabelControl(stringFieldEditorComposite);
        undefinedSymbolEditorLabel.setToolTipText(m.getString(Message.UNDEFINEDSYMBOLS_TOOLTIP));
        Text undefinedSymbolEditorText = undefinedSymbolEditor.getTextControl(stringFieldEditorComposite);
        undefinedSymbolEditorText.setToolTipText(m.getString(Message.UNDEFINEDSYMBOLS_TOOLTIP));
        
        Label aSFlagsEditorLabel = aSFlagsEditor.getLabelControl(stringFieldEditorComposite);
        aSFlagsEditorLabel.setToolTipText(m.getString(Message.ASSEMBLER_FLAGS_TOOLTIP));
        Text aSFlagsEditorText = aSFlagsEditor.getTextControl(stringFieldEditorComposite);
        aSFlagsEditorText.setToolTipText(m.getString(Message.ASSEMBLER_FLAGS_TOOLTIP));
        
        Label warningEditorLabel = warningEditor.getLabelControl(stringFieldEditorComposite);
        warningEditorLabel.setToolTipText(m.getString(Message.WARNING_FLAGS_TOOLTIP));
        Text warningEditorText = warningEditor.getTextControl(stringFieldEditorComposite);
        warningEditorText.setToolTipText(m.getString(Message.WARNING_FLAGS_TOOLTIP));
        
        Label userEditorLabel = userEditor.getLabelControl(stringFieldEditorComposite);
        userEditorLabel.setToolTipText(m.getString(Message.USER_FLAGS_TOOLTIP));
        Text userEditorText = userEditor.getTextControl(stringFieldEditorComposite);
        userEditorText.setToolTipText(m.getString(Message.USER_FLAGS_TOOLTIP));
        
        Label ldFlagsEditorLabel = ldFlagsEditor.getLabelControl(stringFieldEditorComposite);
        ldFlagsEditorLabel.setToolTipText(m.getString(Message.LINKER_FLAGS_TOOLTIP));
        Text ldFlagsEditorText = ldFlagsEditor.getTextControl(stringFieldEditorComposite);
        ldFlagsEditorText.setToolTipText(m.getString(Message.LINKER_FLAGS_TOOLTIP));
        
        // Each text control is bound to its model observable; the third argument is passed as
        // null.
        BindingUtils.bind(elfNameEditor.getTextControl(stringFieldEditorComposite), model.getElfName(), null);
        BindingUtils.bind(definedSymbolEditor.getTextControl(stringFieldEditorComposite), model.getDefinedSymbol(), null);
        BindingUtils.bind(undefinedSymbolEditor.getTextControl(stringFieldEditorComposite), model.getUndefinedSymbol(), null);
        BindingUtils.bind(aSFlagsEditor.getTextControl(stringFieldEditorComposite), model.getASFlags(), null);
        BindingUtils.bind(warningEditor.getTextControl(stringFieldEditorComposite), model.getWarning(), null);
        BindingUtils.bind(userEditor.getTextControl(stringFieldEditorComposite), model.getUser(), null);
        BindingUtils.bind(ldFlagsEditor.getTextControl(stringFieldEditorComposite), model.getLDFlags(), null);
        // Each combo is bound twice, once for its item list and then for its selection, so the
        // selected index is applied to the items.
        BindingUtils.bind(optimization, model.getOptimizationLevelList());
        // The list bindings for both combos run before the selection bindings below, so each combo
        // holds its items before its index is applied.
        BindingUtils.bind(select, model.getDebugLevelList());
        BindingUtils.bind(optimization, model.getOptimizationLevel(), null);
        BindingUtils.bind(select, model.getDebugLevel(), null);
        // Check boxes map their checked state to the create-dump and managed observables.
        BindingUtils.bind(objDumpCheckBox, model.getCreateDump(), null);
        BindingUtils.bind(managedCheckBox, model.getManaged(), null);
        BindingUtils.bind(bspPath.getTextControl(bspPathComposite), model.getBspPath(), null);

        // Only a model equal to the fresh default triggers a read. A model the registry already
        // held for this project is reused as it is.
        if (defaultModel.equals(model)) {
            // Read model data from makefile.
            loadDataAndRestoreControlState(null, "Reading application settings", disableComposite());
        }

        // Every observable of the model gets the same listener, so an edit to any bound field
        // re-evaluates the Apply button.
        for (IObservable obs : model.getObservables()) {
            obs.addChangeListener(new IChangeListener() {
                public void handleChange(ChangeEvent event) {
                    updateApplyButton();
                    // refresh the container's buttons so the change can be applied
                    if (getContainer() != null) {
                        getContainer().updateButtons();
                    }
                }
            });
        }

        // Installed only after all bindings exist and the initial values have been pushed.
        installBuildConfigurationChangeListener();

        control = composite;
        return control;
    }
    
    @Override
    protected IStatus loadData(String configName) {

        try {
            getMakefile().load(configName);
        } catch (SBTGUIException e) {
            return new Status(IStatus.ERROR, "com.torrazo.sbtgui.project", "Unable to read Makefile settings", e);
        }

        return Status.OK_STATUS;
    }

    /**
     * Runs on each validation request. It hides the defaults button every time, then validates the
     * BSP path, and it returns false only on an SBTGUIException.
     */
    @Override
    public boolean isValid() {
        boolean warning = false;
        if(getDefaultsButton() != null)
        {
            getDefaultsButton().setVisible(false);
        }
        
        try {
            // Validation is skipped when either observable is absent or the BSP value is null,
            // leaving the page valid.
            if (model.getBspPath() != null && model.getLibraryPaths() != null) {
                Object value = model.getBspPath().getValue();
                if (value != null) {
                    // The project root is taken from the adapted resource's location URI and given
                    // a trailing slash, matching how projectPath is built in createContents.
                    ModelAppValidator.validate(((IResource) getElement().getAdapter(IResource.class))
                            .getProject().getLocationURI().getPath()
                            + "/", (String) value, model.getLibraryPaths().toArray());
                }
            }

        } catch (SBTGUIException e) {
            // Error case: the message is shown and the page is invalid; the later clearing of
            // messages is skipped by the early return.
            setErrorMessage(e.getMessage());
            return false;
        } catch (WarningException e) {
            // A WarningException keeps the page valid. For example, the flag set here skips
            // setMessage(null), so the warning stays visible while the error message is still
            // cleared and true is returned.
            setMessage(e.getMessage(), WARNING);
            warning = true;
        }

        // Without a warning, any earlier warning text is removed so it does not linger after the
        // input is corrected.
        if (!warning) {
            setMessage(null);
        }
        setErrorMessage(null);

        return true;

    }

    @Override
    protected INios2MakefileProject getMakefile() {
        // The superclass reads and writes the makefile through the model itself.
        return model;
    }

    @Override
    protected INios2MakefileObservables getObservables() {
        // The same model object also supplies the observables, so makefile access and observed
        // values stay on one instance.
        return model;
    }
}

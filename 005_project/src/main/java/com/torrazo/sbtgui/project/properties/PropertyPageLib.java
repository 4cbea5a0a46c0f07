/*
 * Builds the library property page: a build-configuration selector, six text fields for flags and
 * symbols, debug and optimization combos, a managed check box and a BSP directory field, each
 * bound to an observable on a ModelLib. The model comes from Nios2ProjectModel.getProject, which
 * is given a freshly built default. Only when the result equals that default are settings read
 * from disk; otherwise the widgets show the model's current values. Once bindings and loading are
 * done, every model observable gets a listener that refreshes the Apply button. isValid checks the
 * BSP path and directory lists through ModelLibValidator, and getMakefile and getObservables hand
 * the same model to the base page.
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
import com.torrazo.sbtgui.project.properties.model.ModelLib;
import com.torrazo.sbtgui.project.properties.model.ModelLibValidator;
import com.torrazo.sbtgui.project.properties.model.Nios2ProjectModel;

import java.io.File;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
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

public class PropertyPageLib extends
        AbstractNios2MakefilePropertyPage {
	
    /**
     * Keys looked up through m to get the text of labels and the group title on this page.
     */
    private enum Message {
        LIBNAME,
        DEBUG,
        DEFINED_SYMBOL,
        PUBLIC_INC_DIR,
        UNDEFINED_SYMBOL,
        OPTIMIZATION,
        WARNING_FLAG,
        USER,
        LIBLIST,
        BSPPATH,
        PUBLICINCDIR_BROWSEBUTTON,
        ASFLAGS,
        LIBINCBROWSE,
        LIBINCDIR,
        FLAGSTITLE,
        MANAGED
    }

    /**
     * Resolves the Message keys to display strings for this page class.
     */
    private Messages m = new Messages(PropertyPageLib.class);

    
    // Model build configuration controls
    ModelLib model;
    /**
     * Read-only combo listing the build configurations; the two Binding fields below hold its
     * item-list and selection bindings.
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

    Combo select;
    Combo optimization;
    
    Button managedCheckBox;
    StringButtonFieldEditor bspPath;
    
    
    /**
     * Hides the Restore Defaults button on every check, since this page has no defaults to
     * restore; a page with no model problem, or with only a warning, counts as valid.
     */
    @Override
    public boolean isValid() {
    	if (getDefaultsButton() != null)
    		getDefaultsButton().setVisible(false);

    	// validate the entire form (calls ModelLibValidator.validate())
    	boolean warning = false;
    	try {
    		
    		// Validation runs only when the BSP path observable and the library path list exist
    		// and the BSP path has a value; if any is null the page is valid and its messages are
    		// cleared.
    		if ((model.getBspPath() != null) && (model.getLibraryPaths() != null)) {
    			Object value = model.getBspPath().getValue();
    			
    			if (value != null) {
    				// The project directory is passed as a string so the validator can resolve the
    				// relative BSP path and list entries against it.
    				ModelLibValidator.validate(getProjectDir().toString(), (String) value, 
    						model.getLibraryPaths().toArray(), model.getPublicIncludeDirs().toArray());
    			}
    		}
    		
    	} catch (SBTGUIException e) {
    		// The error stays on the page and false blocks OK/Apply until a later change passes
    		// validation.
    		setErrorMessage(e.getMessage());
    		return false;
    	} catch (WarningException w) {
    		// A WarningException does not block the page; its text is shown as a warning, as on the
    		// application pages.
    		setMessage(w.getMessage(), WARNING);
    		warning = true;
    	}
    	// A warning set in the catch above must survive, so the message line is cleared only when
    	// none was raised; the error line is cleared in both cases.
    	if (!warning) {
    		setMessage(null);
    	}
    	setErrorMessage(null);

    	return true;
    }
	
	@Override
    protected Control createContents(Composite parent) {
        // Resolve the native directory of the selected project
        File projectDir = null;

        // Only an element that is an IResource yields a native directory; projectDir is used here
        // just to decide whether to show the error dialog.
        if (getElement() instanceof IResource) {
            projectDir =  new File(((IResource) getElement()).getLocationURI().getPath().toString());
        }

        // The dialog reports the failure, but the method continues and builds the page.
        if (projectDir == null) {
            ErrorDialog.openError(parent.getShell(),
                    "Unable to open properties page",
                    "Unable to get project selected in workspace", new Status(
                            IStatus.ERROR, "com.torrazo.sbtgui.project", ""));
        }

        // Abstract model
        ModelLib defaultModel = new ModelLib(this.getProjectDir(), getProject());

        // get the copy of the (live) one
        model = (ModelLib) Nios2ProjectModel.getProject(
                this.getProject(),
                defaultModel);

        // Configuration
        //
        composite = new Composite(parent, SWT.NONE);

        // new layout for the page, which is going on the composite
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        
        // Top group holding the configuration label, combo and manage button, laid out with form
        // attachments and stretched to the page width.
        Group buildConfigGroup = new Group(composite, SWT.NONE);
        
        FormLayout configLayout = new FormLayout();
        buildConfigGroup.setLayout(configLayout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        buildConfigGroup.setLayoutData(data);
        
        Label buildConfigLabel = new Label(buildConfigGroup, SWT.NONE);
        buildConfigLabel.setText("Configuration:");
        
        buildConfigCombo = new Combo(buildConfigGroup, SWT.READ_ONLY);
        Button manageConfigButton = new Button(buildConfigGroup, SWT.NONE);
        manageConfigButton.setText("Manage Configurations...");
        // Opens the configuration manager on the same shared model, titled "<project name>: Manage
        // Configurations", so edits there reach the bound combo through the model.
        manageConfigButton.addSelectionListener(new SelectionListener() {
	        public void widgetSelected(SelectionEvent e) {
	            Nios2ManageConfigDialog d = new Nios2ManageConfigDialog(
	                    getShell(),
	                    getProject().getName()
	                            + ": " + "Manage Configurations",
	                    getProject(),       // makefile
	                    model);
	            d.open();
	        }
	
	        public void widgetDefaultSelected(SelectionEvent e) {
	        }
	    });
        
        // Label pinned 5 pixels from the group's left edge and 10 from its top.
        FormData fData = new FormData();
        fData.left = new FormAttachment(0, 5);
        fData.top =  new FormAttachment(0, 10);
        buildConfigLabel.setLayoutData(fData);
        
        fData = new FormData();
        // Combo stretches between the label and the button with 5-pixel gaps and fills the group's
        // height less 5 pixels top and bottom.
        fData.left = new FormAttachment(buildConfigLabel, 5);
        fData.right = new FormAttachment(manageConfigButton, -5);
        fData.top = new FormAttachment(0, 5);
        fData.bottom = new FormAttachment(100, -5);
        buildConfigCombo.setLayoutData(fData);
        
        fData = new FormData();
        // Button held 5 pixels from the group's right edge, which also fixes where the combo's
        // right side ends.
        fData.right = new FormAttachment(100, -5);
        fData.top = new FormAttachment(0, 5);
        manageConfigButton.setLayoutData(fData);

        buildConfigGroup.pack();
        
        
        // Create the group and the group layout to manage the 
        // string field editors in the group.
        Group group = new Group(composite, SWT.NONE);
        // The group reuses the page's one-column GridLayout object rather than creating a new one.
        group.setText(m.getString(Message.FLAGSTITLE));
        group.setLayout(layout);
        
        // Set the layout data so that the group fills out the available 
        // screen real estate.
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        group.setLayoutData(data);

        // Use another composite layout to handle all of the string field editors.
        Composite stringFieldEditorComposite = new Composite(group, SWT.NONE);
        stringFieldEditorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Each editor draws a label and text box in stringFieldEditorComposite; their values reach
        // the model through the text-control bindings further down.
        elfNameEditor = new StringFieldEditor("libname", m
        		.getString(Message.LIBNAME), stringFieldEditorComposite);
        definedSymbolEditor = new StringFieldEditor("defsym", m
        		.getString(Message.DEFINED_SYMBOL), stringFieldEditorComposite);
        undefinedSymbolEditor = new StringFieldEditor("undefsym", m
        		.getString(Message.UNDEFINED_SYMBOL), stringFieldEditorComposite);
        aSFlagsEditor = new StringFieldEditor("asflags", m
        		.getString(Message.ASFLAGS), stringFieldEditorComposite);
        warningEditor = new StringFieldEditor("warning", m
        		.getString(Message.WARNING_FLAG), stringFieldEditorComposite);
        userEditor = new StringFieldEditor("user", m.getString(Message.USER), stringFieldEditorComposite);
		
		group.pack();

        // Use another composite layout to handle the two combo drop down boxes.
        Composite comboComposite = new Composite(composite, SWT.NONE);
        // Two columns so each label sits beside its combo: debug level on the first row,
        // optimization on the second.
        comboComposite.setLayout(new GridLayout(2, false));

		Label label = new Label(comboComposite, SWT.NONE);
		label.setText(m.getString(Message.DEBUG));
		select = new Combo(comboComposite, SWT.READ_ONLY);

		Label optlabel = new Label(comboComposite, SWT.NONE);
		optlabel.setText(m.getString(Message.OPTIMIZATION));
		optimization = new Combo(comboComposite, SWT.READ_ONLY);
		
		// A separate composite layout to manage the drawing of the managed 
		// check box.
		Composite checkComposite = new Composite(composite, SWT.NONE);
		checkComposite.setLayout(new GridLayout(1,false));
		

		managedCheckBox = new Button(checkComposite, SWT.CHECK);
		managedCheckBox.setText(m.getString(Message.MANAGED));
		
        // Project location with a trailing slash, e.g. "/work/mylib" becomes "/work/mylib/", used
        // as the base for the relative BSP path; it adapts the element to IResource instead of
        // using the instanceof test above.
        String projectPath = ((IResource) getElement().getAdapter(IResource.class)).getProject().getLocationURI().getPath() + "/";

		// Another composite layout to manage the drawing for the BSP path.
        Composite bspPathComposite = new Composite(composite, SWT.NONE);
        bspPathComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        bspPath = new RelativeDirectoryFieldEditor(
        		"BSPPath",
        		m.getString(Message.BSPPATH),
        		bspPathComposite,
                projectPath);
        
        // Build configuration controls
        Binding listBinding = buildConfigComboListBinding = BindingUtils
        		.bind(buildConfigCombo, model.getBuildConfigs());
        // The list binding fills the combo's items from the build configurations and the index
        // binding ties its selection to the configuration index; the synchronizer receives both,
        // together with the current configuration, to keep them consistent.
        Binding indexBinding = buildConfigComboIndexBinding = BindingUtils
                .bind(buildConfigCombo,
                      model.getBuildConfigIndex(),
                      null);
        new BuildConfigurationComboSynchronizer(model.getBuildConfigs(),
                 model.getBuildConfigIndex(),
                 model.getBuildConfig(),
                 listBinding,
                 indexBinding);
        // Model values are pushed to the combo now, items first so the selected index points at an
        // item that already exists.
        listBinding.updateModelToTarget();
        indexBinding.updateModelToTarget();

        // Fills the two level combos with their choices before their selections are bound.
        BindingUtils.bind(optimization, model.getOptimizationLevelList());
		BindingUtils.bind(select, model.getDebugLevelList());

		// Each text control is two-way bound to one model field, so typing updates the model and
		// model changes refill the box.
		BindingUtils.bind(elfNameEditor.getTextControl(stringFieldEditorComposite), model.getLibName(), null);
		BindingUtils.bind(definedSymbolEditor.getTextControl(stringFieldEditorComposite), model.getDefinedSymbol(), null);
		BindingUtils.bind(undefinedSymbolEditor.getTextControl(stringFieldEditorComposite), model.getUndefinedSymbol(), null);
		BindingUtils.bind(aSFlagsEditor.getTextControl(stringFieldEditorComposite), model.getASFlags(), null);
        // Selection bindings for the combos whose item lists were bound above.
        BindingUtils.bind(optimization, model.getOptimizationLevel(), null);
        BindingUtils.bind(select, model.getDebugLevel(), null);
        BindingUtils.bind(warningEditor.getTextControl(stringFieldEditorComposite), model.getWarning(), null);
        BindingUtils.bind(userEditor.getTextControl(stringFieldEditorComposite), model.getUser(), null);
        BindingUtils.bind(managedCheckBox, model.getManaged(), null);
        BindingUtils.bind(bspPath.getTextControl(bspPathComposite), model.getBspPath(), null);
    
        // Equality with the fresh default means no edited copy was held, so settings are read from
        // disk; otherwise reloading would overwrite edits already in the model.
        if (defaultModel.equals(model)) {
            // Load from the disk
            loadDataAndRestoreControlState(
                    null, /* List of controls */
                    "Reading library settings", 
                    disableComposite());
        }

        
        // Always hook listeners after loading
        for (IObservable obs : model.getObservables()) {
            // Any change to any model observable refreshes Apply and, when the page sits in a
            // container, that container's buttons.
            obs.addChangeListener(new IChangeListener() {
                public void handleChange(ChangeEvent event) {
                    updateApplyButton();
                    if (getContainer() != null)
                        getContainer().updateButtons();
                }
            });
        }
        
        // Installed last, after all bindings and any loading have finished.
        installBuildConfigurationChangeListener();
        
        
        return composite;
	}

	/**
	 * Both accessors return the same object the widgets are bound to, so the base page saves and
	 * watches exactly what the user edits.
	 */
	@Override
	protected INios2MakefileProject getMakefile() {
        return model;
	}

    @Override
    protected INios2MakefileObservables getObservables() {
        return model;
    }

}

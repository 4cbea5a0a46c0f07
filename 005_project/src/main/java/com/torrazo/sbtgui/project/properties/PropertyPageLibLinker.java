/*
 * Builds the library linker property page: three path-list editors for library paths, public
 * include directories and library include directories, each editing a list on a ModelLib. The
 * model is obtained and loaded the same way as on the other library page: the shared copy is used,
 * and disk is read only when it still equals the fresh default. isValid passes the BSP path and
 * two of the lists to ModelLibValidator, blocking the page on an error and showing a warning
 * without blocking. Change listeners on every model observable refresh the Apply button.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.exception.WarningException;
import com.torrazo.sbtgui.project.fieldeditor.NatureFilter;
import com.torrazo.sbtgui.project.fieldeditor.RelativePathListEditor;
import com.torrazo.sbtgui.project.fieldeditor.RelativePathListLibEditor;
import com.torrazo.sbtgui.project.properties.model.BuildConfigurationComboSynchronizer;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileObservables;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileProject;
import com.torrazo.sbtgui.project.properties.model.ModelLib;
import com.torrazo.sbtgui.project.properties.model.ModelLibValidator;
import com.torrazo.sbtgui.project.properties.model.Nios2ProjectModel;

import java.io.File;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PropertyPageLibLinker extends
        AbstractNios2MakefilePropertyPage {

    /**
     * Keys resolved through m to the text of list labels and browse buttons.
     */
    private enum Message {
        LIBNAME,
        DEBUG,
        DEFINED_SYMBOL,
        PUBLIC_INC_DIR,
        UNDEFINED_SYMBOL,
        OPTIONAL,
        USER,
        LIBLIST,
        BSPPATH,
        PUBLICINCDIR_BROWSEBUTTON,
        ASFLAGS,
        LIBINCBROWSE,
        LIBINCDIR
    }

    private Messages m = new Messages(PropertyPageLibLinker.class);

    /**
     * Shared model whose lists the three editors modify.
     */
    ModelLib model;
    
    /**
     * Assigns the new child to the composite field as well as returning it, so after each call the
     * field refers to this inner composite.
     */
    private Composite createComposite(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		return composite;
	}

	/**
	 * Unlike the other library page, this check reads the BSP path, library paths and public
	 * include dirs with no null test.
	 */
	@Override
    public boolean isValid() {
    	if (getDefaultsButton() != null)
    		getDefaultsButton().setVisible(false);

    	// validate the entire form (calls ModelLibValidator.validate())
    	boolean warning = false;
    	try {
    		ModelLibValidator.validate(
    				getProjectDir().toString(), 
    				(String) model.getBspPath().getValue(),
    				model.getLibraryPaths().toArray(),
    				model.getPublicIncludeDirs().toArray());
    	} catch (SBTGUIException e) {
    		// Leaves the error visible and blocks OK/Apply.
    		setErrorMessage(e.getMessage());
    		return false;
    	} catch (WarningException w) {
    		// A warning still lets the page count as valid; its text is shown as a warning.
    		setMessage(w.getMessage(), WARNING);
    		warning = true;
    	}
    	// Keeps a warning set in the catch; the error line is cleared whenever validation did not
    	// fail.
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

        // A native directory is obtained only when the element is an IResource.
        if (getElement() instanceof IResource) {
            projectDir =  new File(((IResource) getElement()).getLocationURI().getPath().toString());
        }

        // Reports the missing project but still goes on to build the page.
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

        // Create binding between buildConfigurationIndex and buildConfigurations
        // (when the list changes, update index appropriately
        new BuildConfigurationComboSynchronizer(model.getBuildConfigs(),
                model.getBuildConfigIndex(),
                model.getBuildConfig());
        
        
        
        composite = new Composite(parent, SWT.NONE);

        // new layout
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        // Requests a preferred width of 1000 pixels for the page body.
        data.widthHint = 1000;
        composite.setLayoutData(data);

        // Project location plus "/", the base against which every list entry is stored as a
        // relative path.
        String projectPath = ((IResource) getElement().getAdapter(IResource.class)).getProject().getLocationURI().getPath() + "/";
		
        // Because of createComposite, the composite field now points at this inner composite,
        // which is what createContents returns.
        Composite libListComposite = createComposite(composite);
        // Library path list, given a NatureFilter built from the library nature id and this
        // project; the editor is not kept in a field and works on the model list directly.
        new RelativePathListLibEditor(
        		"libList",
        		m.getString(Message.LIBLIST),
        		"Browse...",
        		libListComposite,
                projectPath,
        		model.getLibraryPaths(),
                new NatureFilter("com.torrazo.sbtgui.project.SBTGUILibNature", getProject()));
        
        // public include dirs list
        new RelativePathListEditor(
            "libList",
			m.getString(Message.PUBLIC_INC_DIR),
			m.getString(Message.PUBLICINCDIR_BROWSEBUTTON),
			libListComposite,
            projectPath,
			model.getPublicIncludeDirs());
        
        // lib inc (user) dirs list
        new RelativePathListEditor(
			"libIncDir",
			m.getString(Message.LIBINCDIR),
			m.getString(Message.LIBINCBROWSE),
            libListComposite,
            projectPath,
			model.getLibDirsList());
        
        // Reads settings from disk only when no edited copy of the model was held.
        if (defaultModel.equals(model)) {
            // Load from the disk
            loadDataAndRestoreControlState(
                    null, /* List of controls */
                    "Reading library settings", 
                    disableComposite());
        }

        // Always hook listeners after loading
        for (IObservable obs : model.getObservables()) {
            // Every model change refreshes Apply and, when there is a container, its buttons.
            obs.addChangeListener(new IChangeListener() {
                public void handleChange(ChangeEvent event) {
                    updateApplyButton();
                    if (getContainer() != null)
                        getContainer().updateButtons();
                }
            });
        }
        return composite;
        
	}

	/**
	 * Returns the model the editors modify, so the base page saves those lists.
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

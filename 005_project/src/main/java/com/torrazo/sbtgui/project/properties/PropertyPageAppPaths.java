/*
 * Builds the application paths property page, whose editors edit lists held in a shared ModelApp.
 * createContents fetches a model through Nios2ProjectModel.getProject, handing it a fresh default,
 * and binds four list editors to its library paths, include directories, library directories and
 * library names. Settings are read in the background only when the returned model equals that
 * default. Each model observable gets a listener that refreshes the Apply and container buttons.
 * isValid runs ModelAppValidator once a BSP path is set: an SBTGUIException makes the page
 * invalid, while a WarningException keeps it valid but shows a warning.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.exception.WarningException;
import com.torrazo.sbtgui.project.fieldeditor.NatureFilter;
import com.torrazo.sbtgui.project.fieldeditor.RelativePathListEditor;
import com.torrazo.sbtgui.project.fieldeditor.RelativePathListLibEditor;
import com.torrazo.sbtgui.project.fieldeditor.StringListEditor;
import com.torrazo.sbtgui.project.properties.model.BuildConfigurationComboSynchronizer;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileObservables;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileProject;
import com.torrazo.sbtgui.project.properties.model.ModelApp;
import com.torrazo.sbtgui.project.properties.model.ModelAppValidator;
import com.torrazo.sbtgui.project.properties.model.Nios2ProjectModel;

import java.io.File;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Contains the control elements for the path entry fields of
 * application properties.
 */
public class PropertyPageAppPaths extends AbstractNios2MakefilePropertyPage {

    /**
     * Constants used as lookup keys for m.getString, which supplies the localized labels and
     * browse button texts.
     */
    private static enum Message {
        APPINCDIR,
        APPINCBROWSE,
        APPLIBDIR,
        APPLIBBROWSE,
        WARNING,
        USER,
        LIBLIST,
        LIBLIST_BROWSE,
        BSP_PATH,
        LOAD_FAILED_TITLE,
        FAILED_PROPERTIESPAGE,
        FAILED_GET_PROJECTDIR,
        ELFNAME,
        LOAD_FAILED_MESSAGE,
        UNDEFINEDSYMBOL,
        DEFINEDSYMBOL,
        DEBUG_LEVEL,
        DONT_GENERATE_DEBUG,
        GENERATE_DEBUG,
        OPTIMIZATION,
        ASFLAGS,
        CREATE_OBJDUMP,
        APPLIBNAME,
        TAB1,
        TAB2, 
        APPNAMEBROWSE
    }

    /**
     * Message lookup keyed by this page's class, so the keys above resolve against this page's
     * strings.
     */
    private Messages m = new Messages(PropertyPageAppPaths.class);

    /**
     * Model shared by createContents, isValid, getMakefile and getObservables; it is null until
     * createContents has run.
     */
    ModelApp model;

    /**
     * Creates and returns the contents of the Paths property page
     * @param parent {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite parent) {
        final File projectDir = this.getProject().getLocation().toFile(); 
        // The trailing slash makes this a base directory for the relative path editors, e.g. a
        // project at /work/app gives "/work/app/".
        final String projectPath = projectDir.getPath()+"/"; //$NON-NLS-1$
        ModelApp defaultModel = new ModelApp(this.getProjectDir(), this.getProject());
        // The cast requires that any model already registered for this project is a ModelApp.
        model = (ModelApp) Nios2ProjectModel.getProject(getProject(), defaultModel);

        // keep the build config combo box in sync with the model
        new BuildConfigurationComboSynchronizer(model.getBuildConfigs(), model.getBuildConfigIndex(), model.getBuildConfig());
        
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        // Width hint for the composite, which otherwise also grabs the spare horizontal space.
        data.widthHint = 1000;
        composite.setLayoutData(data);

        // append the rows that define the lists of directory paths
        Composite appDirsComposite = new Composite(composite, SWT.NONE);
        appDirsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The library list browser is limited by a NatureFilter to projects that carry the SBTGUI
        // library nature.
        new RelativePathListLibEditor("libList", m.getString(Message.LIBLIST), //$NON-NLS-1$
        		m.getString(Message.LIBLIST_BROWSE), appDirsComposite,
        		projectPath, model.getLibraryPaths(), new NatureFilter("com.torrazo.sbtgui.project.SBTGUILibNature")); //$NON-NLS-1$
        new RelativePathListEditor("appIncDir", m.getString(Message.APPINCDIR),   //$NON-NLS-1$
        		m.getString(Message.APPINCBROWSE), appDirsComposite,
        		projectPath, model.getAppIncDir());
        new RelativePathListEditor("appLibDir", m.getString(Message.APPLIBDIR),   //$NON-NLS-1$
        		m.getString(Message.APPLIBBROWSE), appDirsComposite,
        		projectPath, model.getAppLibDir());
        new StringListEditor("appLibName", m.getString(Message.APPLIBNAME),   //$NON-NLS-1$
        		m.getString(Message.APPNAMEBROWSE), appDirsComposite,
        		projectPath, model.getAppLibName());
        // load the settings when the model has just been created
        if (defaultModel.equals(this.model)) {
            loadDataAndRestoreControlState(null, "Reading application settings", disableComposite()); //$NON-NLS-1$
        }
        for (IObservable obs : this.model.getObservables()) {
            // Any change to a model value refreshes the Apply button; the container is checked for
            // null because the page may not be inside one.
            obs.addChangeListener(new IChangeListener() {
                @Override
                public void handleChange(ChangeEvent event) {
                    updateApplyButton();
                    if (getContainer() != null) {
                        getContainer().updateButtons();
                    }
                }
                
            });
        }
        
        return composite;
    }

    /**
     * Utility method for telling the framework if the page is valid or not.
     * @return The validity of the user input.
     */
    @Override
    public boolean isValid() {
        // The defaults button is hidden on every validity check, not just once.
        if (getDefaultsButton() != null)
            getDefaultsButton().setVisible(false);
        
        boolean warning = false;
        try {
            // Without a BSP path there is nothing to cross-check, so the page counts as valid.
            if (this.getObservables().getBspPath().getValue() != null) {
                // The base path comes from the adapted element's project location URI plus "/",
                // matching the slash-terminated form used by the editors.
                ModelAppValidator.validate(
                        ((IResource)getElement().getAdapter(IResource.class)).getProject().getLocationURI().getPath()+"/", //$NON-NLS-1$
                        (String) this.model.getBspPath().getValue(),
                        model.getLibraryPaths().toArray());
            }
        } catch (SBTGUIException e) {
            setErrorMessage(e.getMessage());
            return false;
        } catch (WarningException e) {
            // A warning leaves the page valid, so the user can still apply the settings.
            setMessage(e.getMessage(), WARNING);
            warning = true;
        }
        // The message is cleared only when no warning was raised, so a warning set just above
        // stays visible.
        if (!warning)
            setMessage(null);
        // The error message is cleared on both valid paths, removing any error left by an earlier
        // failed check.
        setErrorMessage(null);
        return true;
    }

    /**
     * Returns the same ModelApp instance that getObservables returns, so saving and observing act
     * on one object.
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

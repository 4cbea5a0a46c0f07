package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.AbstractNios2PropertyPage;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.properties.model.BuildConfiguration;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileObservables;
import com.torrazo.sbtgui.project.properties.model.INios2MakefileProject;
import com.torrazo.sbtgui.project.properties.model.Nios2ProjectModel;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.swt.widgets.Display;

/**
 * Property page that loads and saves Makefile settings per build configuration, reloading in the
 * background whenever the selected configuration changes.
 */
public abstract class AbstractNios2MakefilePropertyPage extends
        AbstractNios2PropertyPage {
    /**
     * The background job used to read the Makefile.
     */
    Job job;
    /**
     * Cache the build configuration change listener.
     */
    IValueChangeListener buildConfigurationChangeListener;

    @Override
    public void dispose() {
        // The listener is removed before super.dispose() so it cannot fire against a disposed
        // page.
        if (buildConfigurationChangeListener != null) {
            getObservables().getBuildConfig().removeValueChangeListener(
                    buildConfigurationChangeListener);
            buildConfigurationChangeListener = null;
        }

        super.dispose();
    }

    /**
     * Get the observables for this Makefile.
     * 
     * @return the observables.
     */
    protected abstract INios2MakefileObservables getObservables();

    /**
     * Get the Makefile.
     * 
     * @return the Makefile object that represents the Makefile.
     */
    protected abstract INios2MakefileProject getMakefile();

    /**
     * Load data from the Makefile.
     * 
     * @param configName
     *            name of the build configuration to load data for.
     * @return Status that represents a problem (if any).
     */
    protected IStatus loadData(String configName) {
        try {
            getMakefile().load(configName);
        } catch (SBTGUIException e) {
            // A failed load becomes an ERROR status carrying the cause instead of throwing out of
            // the job.
            return new Status(IStatus.ERROR, "com.torrazo.sbtgui.project",
                    "Unable to read Makefile settings", e);
        }
        return Status.OK_STATUS;
    }

    /**
     * Load data from the Makefile in a background job.
     * 
     * @param configName
     *            name of the build configuration to load data for.
     * @param message
     *            name of job used to load the data.
     * @param controlState
     *            recorded state of the enabled/disabled state of the controls,
     *            <i>may be null</i>.
     */
    protected void loadDataAndRestoreControlState(final String configName,
            String message, final ControlEnableState controlState) {

        job = new Job(message) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                IStatus status = loadData(configName);
                // On failure the control state is not restored, so controls disabled by the caller
                // stay disabled.
                if (!status.equals(Status.OK_STATUS))
                    return status;

                if (controlState != null) {
                    // restore() touches SWT widgets, so it runs synchronously on the UI thread and
                    // the job finishes only after the controls are enabled again.
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            controlState.restore();
                        }
                    });
                }

                return status;
            }
        };
        job.setUser(false);
        // A system job shows no progress dialog; the modify rule on the project serializes it with
        // other jobs changing the project.
        job.setSystem(true);
        job.setRule(getRuleFactory().modifyRule(getProject()));
        job.schedule();
    }

    /**
     * Perform the OK button action which is responsible for saving the
     * property values to the Makefile.
     */
    @Override
    public boolean performOk() {
        // A save that throws is reported as failure, which keeps the page open.
        boolean success = false;
        try {
            success = getMakefile().save();
        } catch (SBTGUIException e) {
        }
        // The cached project model is dropped whether the save succeeded or failed, so the next
        // open reads the Makefile afresh.
        Nios2ProjectModel.removeProject(getProject());
        return success;
    }

    @Override
    public boolean performCancel() {
        Nios2ProjectModel.removeProject(getProject());

        if (job != null) {
            // Cancel only closes the page when the pending load job could be cancelled and the
            // superclass agrees.
            if (job.cancel() && super.performCancel())
                return true;
            return false;
        }
        return super.performCancel();
    }

    /**
     * Install a listener on the currently selected build configuration.
     */
    protected void installBuildConfigurationChangeListener() {
        // Installed at most once, so repeated calls do not add duplicate listeners.
        if (buildConfigurationChangeListener == null) {
            buildConfigurationChangeListener = new IValueChangeListener() {

                @Override
                public void handleValueChange(ValueChangeEvent event) {
                    BuildConfiguration oldConfig = (BuildConfiguration) event.diff
                            .getOldValue();
                    BuildConfiguration newConfig = (BuildConfiguration) event.diff
                            .getNewValue();

                    // Settings of the configuration being left are saved before the new one loads;
                    // a save failure is ignored and the switch goes on.
                    if (oldConfig != null) {
                        try {
                            getMakefile().save(oldConfig.getName());
                        } catch (SBTGUIException e) {
                        }
                    }
                    if (newConfig != null)
                        loadDataAndRestoreControlState(newConfig.getName(),
                                "Reading application settings",
                                disableComposite());
                }
            };
            getObservables().getBuildConfig().addValueChangeListener(
                    buildConfigurationChangeListener);
        }
    }
}

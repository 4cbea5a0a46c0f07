package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.AbstractNios2PropertyPage;
import com.torrazo.sbtgui.core.commandline.ExecutableJob;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspEditorBuilder;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspGenerateFilesBuilder;
import com.torrazo.sbtgui.core.helper.BindingUtils;
import com.torrazo.sbtgui.core.helper.SBTGUIProjectHelper;
import com.torrazo.sbtgui.core.process.CommandExecutor;
import com.torrazo.sbtgui.core.process.ICommandExecutor;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.properties.model.IModelBsp;
import com.torrazo.sbtgui.project.properties.model.INios2Project;
import com.torrazo.sbtgui.project.properties.model.ModelBsp;
import com.torrazo.sbtgui.project.properties.model.ModelLwHalBsp;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/********************************************************************************
 * Contains the control elements for configuring the BSP.                       *
 * This class is responsible for launching the BSP Editor. This is essentially a*
 * catch all page that handles every facet of the property page of the "BSP     *
 * Settings" entry on the property menu.                                        *
 *******************************************************************************/
public class PropertyPageBsp extends AbstractNios2PropertyPage {

	private static final String LWHAL_BSP_TYPE = "lwhal"; //$NON-NLS-1$
    private static enum Message {
        USER,
        PUBLIC_INC_DIR,
        DEBUG,
        OPTIMIZATION,
        OPTIONAL,
        VALUE_NULL,
        DEFINED_SYMBOL,
        UNDEFINED_SYMBOL,
        ASFLAGS,
        LIBLIST,
        WARNING_FLAG,
        FAILED_PROPERTIESPAGE,
        FAILED_GET_PROJECT,
        FAILED_LOAD_MODEL,
        LAUNCHBSP,
        SOPCINFOFILE,
        REDUCED_DRIVER,
        CPP_SUPPORT,
        SMALL_C_LIB,
        SIM_OPTIMIZE,
		PUBLICINCDIR_BROWSEBUTTON, 
		FAILED_LOAD_MODEL_TITLE,
		FLAGSTITLE,
		GPROF
    }

    private Messages m = new Messages(PropertyPageBsp.class);
    StringFieldEditor sopcinfo = null;
    ICommandExecutor executor = new CommandExecutor();
    /**
     * Two-element thread array; not used in the methods shown here.
     */
    Thread[] threads = new Thread[2];
    MessageDialog dialog;
    IModelBsp model;
    /**
     * Create the composite that will hold a row on the GUI
     * @param parent The Composite to hold this new Composite
     * @return The new Composite
     */
    private Composite createComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        composite.setLayoutData(data);
        return composite;
    }

    /**
     * Returns the name of the BSP settings file.
     */
    protected String getSettings() throws IOException {
        return SBTGUIProjectHelper.getBspName(getProjectDir());
    }

    Job loadJob;

	Composite parent;

	protected Composite getParent() {
		return parent;
	}
    /**
     * Creates and returns the contents of the Control page
     * We first set up the controls used by the page and bind them to the model,
     * then load the existing settings in the background.
     * @param parent {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite parent) {
    	this.parent = parent;
        final File projectDir = getProjectDir();
        String settings = null;
		try {
			settings = getSettings();
		} catch (IOException e1) {
			e1.printStackTrace();
	        ErrorDialog.openError(parent.getShell(), m.getString(Message.FAILED_PROPERTIESPAGE),
	        		m.getString(Message.FAILED_GET_PROJECT), 
	        		new Status(IStatus.ERROR, "com.torrazo.sbtgui.project", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
        // The project directory check only reports the problem; a missing settings name also
        // ends page construction, since the model cannot be built without it.
        if (projectDir == null) {
        	ErrorDialog.openError(parent.getShell(), m.getString(Message.FAILED_PROPERTIESPAGE),
        			m.getString(Message.FAILED_GET_PROJECT),
        			new Status(IStatus.ERROR, "com.torrazo.sbtgui.project", "")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (settings == null) {
        	ErrorDialog.openError(parent.getShell(), m.getString(Message.FAILED_PROPERTIESPAGE),
        			m.getString(Message.FAILED_GET_PROJECT),
        			new Status(IStatus.ERROR, "com.torrazo.sbtgui.project", "")); //$NON-NLS-1$ //$NON-NLS-2$
        	return new Composite(parent, SWT.NONE);
        }

        // getBspType() returns null on an IOException, which is treated as a non-lwhal type. The
        // lwhal type gets its own model class and, further down, no check box options.
        if (LWHAL_BSP_TYPE.equals(getBspType())) {
        	model = new ModelLwHalBsp(new File(settings), projectDir);
        } else {
        	model = new ModelBsp(new File(settings), projectDir);
        }

        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        final GridData data = new GridData(GridData.FILL_BOTH);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);

        // append the sopc info file row
        Composite sopcComposite = createComposite(composite);
        sopcinfo = new StringFieldEditor("sopcinfofile", m.getString(Message.SOPCINFOFILE), sopcComposite); //$NON-NLS-1$
        sopcinfo.getTextControl(sopcComposite).setEditable(false);
        
        // append the rows that define the compiler settings
        Group group = new Group(composite, SWT.NONE);
        group.setText(m.getString(Message.FLAGSTITLE));
        // The group shares the outer layout and layout data objects with composite.
        group.setLayout(layout);
        group.setLayoutData(data);
        Composite stringFieldEditorComposite = createComposite(group);
        final StringFieldEditor definedSymbolEditor;
        definedSymbolEditor = new StringFieldEditor("defsym", m.getString(Message.DEFINED_SYMBOL), stringFieldEditorComposite); //$NON-NLS-1$
        final StringFieldEditor undefinedSymbolEditor;
        undefinedSymbolEditor = new StringFieldEditor("undefsym", m.getString(Message.UNDEFINED_SYMBOL), stringFieldEditorComposite); //$NON-NLS-1$
        final StringFieldEditor aSFlagsEditor;
        aSFlagsEditor = new StringFieldEditor("asflags", m.getString(Message.ASFLAGS), stringFieldEditorComposite); //$NON-NLS-1$
        final StringFieldEditor warningEditor;
        warningEditor = new StringFieldEditor("warning", m.getString(Message.WARNING_FLAG), stringFieldEditorComposite); //$NON-NLS-1$
        final StringFieldEditor userEditor; 
        userEditor = new StringFieldEditor("user", m.getString(Message.USER), stringFieldEditorComposite); //$NON-NLS-1$

        // append the combo boxes used to select debug level and optimisation level
        Composite comboComposite = new Composite(composite, SWT.NONE);
        comboComposite.setLayout(new GridLayout(2, false));
        Label label;
        
        label = new Label(comboComposite, SWT.NONE);
        label.setText(m.getString(Message.DEBUG));
        // The debug and optimisation combos are read-only, so their values come only from the
        // option lists bound below.
        final Combo select = new Combo(comboComposite, SWT.READ_ONLY);

        final Label optlabel = new Label(comboComposite, SWT.NONE);
        optlabel.setText(m.getString(Message.OPTIMIZATION));
        final Combo optimization = new Combo(comboComposite, SWT.READ_ONLY);

        // append the check box options
        Composite checkComposite = new Composite(composite, SWT.NONE);
        checkComposite.setLayout(new GridLayout(2, false));

        Label checkLabel = null;
        // The reduced-driver, C++, gprof, small C library and simulation options exist only for
        // non-lwhal BSPs, whose model offers these observables.
        if (!LWHAL_BSP_TYPE.equals(getBspType())) {
            Button reducedDriver = new Button(checkComposite, SWT.CHECK);
            checkLabel = new Label(checkComposite, SWT.NONE);
            checkLabel.setText(m.getString(Message.REDUCED_DRIVER));
            BindingUtils.bind(reducedDriver, model.getReducedDriver(), null);
            Button cppSupport = new Button(checkComposite, SWT.CHECK);
            checkLabel = new Label(checkComposite, SWT.NONE);
            checkLabel.setText(m.getString(Message.CPP_SUPPORT));
            BindingUtils.bind(cppSupport, model.getCppSupport(), null);
            Button enableGProf = new Button(checkComposite, SWT.CHECK);
            checkLabel = new Label(checkComposite, SWT.NONE);
            checkLabel.setText(m.getString(Message.GPROF));
            BindingUtils.bind(enableGProf, model.getEnableGProf(), null);
            Button smallCLib = new Button(checkComposite, SWT.CHECK);
            checkLabel = new Label(checkComposite, SWT.NONE);
            checkLabel.setText(m.getString(Message.SMALL_C_LIB));
            BindingUtils.bind(smallCLib, model.getSmallCLib(), null);
            Button alt_sim_optimize= new Button(checkComposite, SWT.CHECK);
            checkLabel = new Label(checkComposite, SWT.NONE);
            checkLabel.setText(m.getString(Message.SIM_OPTIMIZE));
            BindingUtils.bind(alt_sim_optimize, model.getAltSimOptimized(), null);
        }
        
        /* Button that launches the BSP editor. */
        Button button = new Button(composite, SWT.NONE);
        button.setText(m.getString(Message.LAUNCHBSP));
        button.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
        button.addSelectionListener( new SelectionListener() {
            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
            }
    
            @Override
            public void widgetSelected(final SelectionEvent e) {
                launchBspEditor();
            }
        });
        
        // The option lists are bound before the selections, so the combo items exist when the
        // selected value is applied.
        BindingUtils.bind(optimization, model.getOptimizationLevelList());
        BindingUtils.bind(select, model.getDebugLevelList());
        BindingUtils.bind(aSFlagsEditor.getTextControl(stringFieldEditorComposite), model.getASFlags(),null);
        BindingUtils.bind(definedSymbolEditor.getTextControl(stringFieldEditorComposite), model.getDefinedSymbol(), null);
        BindingUtils.bind(undefinedSymbolEditor.getTextControl(stringFieldEditorComposite), model.getUndefinedSymbol(),null);
        BindingUtils.bind(optimization, model.getOptimizationLevel(), null);
        BindingUtils.bind(select, model.getDebugLevel(), null);
        BindingUtils.bind(warningEditor.getTextControl(stringFieldEditorComposite), model.getWarning(), null);
        BindingUtils.bind(userEditor.getTextControl(stringFieldEditorComposite), model.getUser(), null);
        BindingUtils.bind(sopcinfo.getTextControl(sopcComposite), model.getSopcInfo(), null);

        // Settings load in the background while the composite stays disabled; its enable state is
        // restored only if the load succeeds.
        loadDataAndRestoreControlState( "Reading BSP settings", this.disableComposite()); //$NON-NLS-1$
        return composite;
    }

    /******************************************************
     * Loads the BSP settings into the model.             *
     *****************************************************/
    protected IStatus loadData() {
		try {
			getNios2Project().load();
        } catch (SBTGUIException e) {
        	return new Status(
                    IStatus.ERROR,
                    "com.torrazo.sbtgui.project", //$NON-NLS-1$
                    "Unable to read BSP settings", //$NON-NLS-1$
                    e
                );
		}
        return Status.OK_STATUS;
    }

    /**
     * Utility method for telling the framework if the page is valid or not.
     * @return The validity of the user input.
     */
    @Override
    public boolean isValid() {
        // Unlike the application page, this has no null check, so a page without a Defaults button
        // would throw here.
        this.getDefaultsButton().setVisible(false);
        return true;
    }

    /**
     * Data binding validator that reports an error for empty values.
     */
    class NotNullValidator implements IValidator{
    	public NotNullValidator() {
    	}

    	public IStatus validate(Object value){
    		// An empty string is an error; a null value would throw here.
    		if (value.equals("")){ //$NON-NLS-1$
    			return ValidationStatus.error(m.getString(Message.VALUE_NULL));
    		} else{
    			return ValidationStatus.ok();
    		}
    	}
    }

    protected IModelBsp getModel() {
        return (model);
    }

    /**
     * Saves the settings and regenerates the BSP, showing a progress dialog.
     */
    @Override
    protected void performApply() {
    	saveAndGenerate(true);
    }

    /**
     * Saves the settings and regenerates the BSP without a dialog.
     * Fails if the BSP settings file cannot be found.
     */
    public boolean performOk(){
        // OK is refused when the settings file is missing from the project. Apply has no such
        // check.
        if(getBspSettingsFile() == null) {
            return false;
        }
        saveAndGenerate(false);
        return true;
    }

    /**
     * Get a vanilla executor. Overriding this method allows for testing custom executors.
     * @return Returns an executor.
     */
    protected IExecutor getExecutor() {
        return new Executor();
    }

    /**
     * Shall attempt to save the model state and then proceed to call generate.
     * A progress dialog shall be displayed during the execution of this. 
     * @param showDialog A boolean flag. If it is false we shall not cause a dialog to be displayed.
     */
    protected void saveAndGenerate(boolean showDialog) {
        Job job = new Job("Applying BSP settings") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.setTaskName("Saving BSP settings");//$NON-NLS-1$
                boolean saved = false;
				try {
					// The BSP is regenerated only when save() reports a write; a false result
					// skips generation and still returns OK.
					saved = getNios2Project().save();
		        } catch (SBTGUIException e) {
		        	return new Status(
		                    IStatus.ERROR,
		                    "com.torrazo.sbtgui.project", //$NON-NLS-1$
		                    "Unable to save BSP settings", //$NON-NLS-1$
		                    e
		                );
				}
                if (saved) {
                    monitor.setTaskName("Regenerating BSP");//$NON-NLS-1$
                    // generate files for existing build configuration
                    IResult result = getExecutor().exec(
                            getGenerateFilesExecutable( getProjectDir()),
                            true);
                    // A non-zero exit code from the generator becomes an error status carrying its
                    // stderr text.
                    if (result.getReturnCode() != 0) {
                        return new Status(
                            IStatus.ERROR,
                            "com.torrazo.sbtgui.project", //$NON-NLS-1$
                            result.getStderr()
                        );
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        // The modify rule on the project keeps save and generation from running at the same time
        // as the load job or other project changes.
        job.setRule(getRuleFactory().modifyRule(this.getProject()));
        job.schedule();
        // performOk does not wait for the job; only Apply blocks behind the dialog until the job
        // ends.
        if (showDialog) {
            dialog = new MessageDialog(
                getShell(),
                "Applying BSP settings", //$NON-NLS-1$
                null,
                "Saving BSP settings and regenerating BSP", //$NON-NLS-1$
                MessageDialog.INFORMATION,
                new String[]{},
                0
            );
            waitForJob(job, dialog);
        }
    }

    /**
     * Returns an executable that generates the BSP.
     * @param dir The directory where the BSP will be generated.
     * @return Returns an executable that generates the BSP.
     */
    protected IExecutable getGenerateFilesExecutable(File dir) {

        Nios2BspGenerateFilesBuilder builder =
            new Nios2BspGenerateFilesBuilder();
        // The BSP directory "." is resolved against the working directory given to toExecutable,
        // which is the project directory.
        builder.addOption("--bsp-dir", "."); //$NON-NLS-1$//$NON-NLS-2$
        // If the settings name cannot be read this passes null as the option value.
        builder.addOption("--settings", getBspSettingsFileName());//$NON-NLS-1$
        return builder.toExecutable(dir);
    }

    /**
     * Returns an executable that launches the BSP editor.
     * @return Returns an executable that launches the BSP editor.
     */
    protected IExecutable getBspEditorExecutable() {
        Nios2BspEditorBuilder builder = new Nios2BspEditorBuilder();
        String bspSettings = getBspSettingsFileName();
        // Without a settings name the editor opens with no --settings option.
        if (bspSettings != null) {
            builder.addOption("--settings", bspSettings); //$NON-NLS-1$
        }
        File workingDir = null;
        if (getProject() != null) {
            workingDir = getProject().getLocation().toFile();
        }

        return builder.toExecutable(workingDir);
    }

    //-----------------------Utility functions--------------------//

	protected SBTGUIProjectHelper projectHelper = new SBTGUIProjectHelper();

    protected INios2Project getNios2Project() {
    	return model;
    }
    /**
     * Returns the name of the BSP settings file.
     * @return Returns the name of the BSP settings file.
     */
    protected String getBspSettingsFileName() {
        try {
			return SBTGUIProjectHelper.getBspName(getProjectDir());
		} catch (IOException e) {
			return null;
		}
    }

    /*
     * Returns the BSP type, or null if it cannot be read.
     */
    protected String getBspType() {
    	try {
			return SBTGUIProjectHelper.getBspType(getProjectDir());
		} catch (IOException e) {
			return null;
		}
    }
    /**
     * Returns the BSP settings file, or null if it cannot be found.
     * @return Returns the BSP settings file, or null if it cannot be found.
     */
    protected IFile getBspSettingsFile() {
        if ( getProject() == null) {
            return null;
        }

        String name = getBspSettingsFileName();
        if (null == name) {
            return null;
        }

        IFile file = getProject().getFile(new Path(name));
        if (file != null && file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Launches the BSP Editor.
     */
    protected void launchBspEditor() {
        String suffix=""; //$NON-NLS-1$
        if (getProject() != null) {
            suffix = " ("+getProject().getName()+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        ExecutableJob job = new ExecutableJob(
            "Nios II BSP Editor"+suffix, //$NON-NLS-1$
            getBspEditorExecutable(),
            true
        );
        job.setUser(true);
        // The create rule on the project keeps the editor job from overlapping other jobs on the
        // same project.
        job.setRule(getRuleFactory().createRule(getProject()));
        job.schedule();

        Dialog dialog = new MessageDialog(
            getShell(),
            "BSP Editor launched", //$NON-NLS-1$
            null,
            "BSP Editor launched. \nThis window will be closed automatically when BSP Editor is closed.", //$NON-NLS-1$
            MessageDialog.INFORMATION,
            new String[]{},
            0
        );
        // wait for BSP editor termination, then re-read the settings
        waitForJob(job, dialog);

        // The reload has no scheduling rule, unlike the initial load job.
        Job readJob = new Job("Reading BSP settings") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
        			getNios2Project().load();
        		} catch (SBTGUIException e) {
        			return new Status(
		                Status.ERROR,
		                "", //$NON-NLS-1$
		                "Unable to load BSP settings", //$NON-NLS-1$
		                e
		            );
        		}
        		return Status.OK_STATUS;
            }
        };
        readJob.schedule();
        dialog = new MessageDialog(
            getShell(),
            "Reading BSP settings", //$NON-NLS-1$
            null,
            "Reading BSP settings", //$NON-NLS-1$
            MessageDialog.INFORMATION,
            new String[]{},
            0
        );
        waitForJob(readJob, dialog);
    }

    /**
     * Shows the progress dialog and doesn't return until the monitored job has completed or is cancelled.
     */
    protected void waitForJob(Job job, Dialog dialog) {
        if (job == null) {
            return;
        }

        final Dialog fdialog = dialog;
        final Job fjob = job;
        final Display display = getShell().getDisplay();

        // syncExec runs the loop on the UI thread, and readAndDispatch keeps the UI responsive
        // while the job runs. Called from the UI thread, it runs at once.
        display.syncExec(new Runnable() {
			@Override
            public void run() {
                // don't block on the open call
                fdialog.setBlockOnOpen(false);
                // make sure the dialog is opened and closed in the UI thread
                while ((fjob.getState() == Job.RUNNING ||
                        fjob.getState() == Job.WAITING) &&
                       !display.isDisposed()) {
                    // open() is called on each pass; with block-on-open turned off it returns at
                    // once.
                    fdialog.open();
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
                fdialog.close();
            }
        });
    }

    protected void loadDataAndRestoreControlState(final String message, final ControlEnableState controlState) {

        loadJob = new Job(message) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
            	IStatus status = loadData();
            	// On a load failure the controls stay disabled, since restore is skipped.
            	if (!status.equals(Status.OK_STATUS)) {
            		return status;
            	}

                if (controlState != null) {
                    // Control state may only be changed on the UI thread, so the restore is moved
                    // there from the job thread.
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
        loadJob.setUser(false);
        // A system job is hidden from the progress view; the disabled controls show the load is in
        // progress.
        loadJob.setSystem(true);
        // The same project rule as the save job stops a load and a save from running at the same
        // time.
        loadJob.setRule(getRuleFactory().modifyRule(getProject()));

        loadJob.schedule();
    }
}

package com.torrazo.sbtgui.launch.hardware;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.ConfigurationUtils;
import com.torrazo.sbtgui.launch.LaunchMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Launch shortcut delegate for Program Launch and Debug Launch support for Nios II.
 * Extended to provide specific hardware launch shortcut.
 * 
 */
public abstract class AbstractNios2LaunchShortcut implements ILaunchShortcut, IDebugUIConstants 
{
	/**
	 * Launch configuration type id, used both to look up the type and as the chooser dialog title.
	 */
	protected abstract String getConfigID();
	/**
	 * Display name prefixed to the error dialog titles, as in "Nios II Hardware Launcher".
	 */
	protected abstract String getConfigType();
	private static final String DEFAULT_USER_ACTION_MSG = LaunchMessages.getString("AbstractNios2LaunchShortcut.0") //$NON-NLS-1$
	+ LaunchMessages.getString("AbstractNios2LaunchShortcut.1"); //$NON-NLS-1$

	private final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Set only by createLaunchConfiguration and reset at the start of each searchAndLaunch;
	 * launch(ILaunchConfiguration, String) uses it to decide between filling defaults and syncing
	 * models, and to delete a config it created when the launch fails.
	 */
	private boolean newLaunch = false;  //did we just create the launch config?

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.ui.IEditorPart, java.lang.String)
	 */
	@Override
	public void launch(IEditorPart editor, String mode) {
		// The editor input stands in for a selection of one element, so editor and selection
		// launches share the same search path.
		searchAndLaunch(new Object[] { editor.getEditorInput() }, mode);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.jface.viewers.ISelection, java.lang.String)
	 */
	@Override
	public void launch(ISelection selection, String mode) {
		// Any other kind of selection is ignored without a message.
		if (selection instanceof IStructuredSelection) {
			searchAndLaunch(((IStructuredSelection) selection).toArray(), mode);
		}
	}

	/**
	 * The selected project is a BSP project.
	 */
	private class SDKTargetException extends InterruptedException {
		public SDKTargetException() {
			super();
		}

		public SDKTargetException(String msg) {
			super(msg);
		}
	}

	private class SOPCTargetException extends InterruptedException {
		public SOPCTargetException() {
			super();
		}

		public SOPCTargetException(String msg) {
			super(msg);
		}
	}
	private class LibraryTargetException extends InterruptedException {
		public LibraryTargetException() {
			super();
		}

		public LibraryTargetException(String msg) {
			super(msg);
		}
	}
	private class ProjectClosedException extends InterruptedException {
		public ProjectClosedException() {
			super();
		}

		public ProjectClosedException(String msg) {
			super(msg);
		}
	}

	/**
	 * Raised when the full build leaves no binaries, so that no launch configuration is created
	 * for a project with nothing to run.
	 */
	private class NoBinaryException extends InterruptedException {
		public NoBinaryException() {
			super();
		}

		public NoBinaryException(String msg) {
			super(msg);
		}
	}

	/**
	 * Searches the selected elements for an existing launch configuration.  
	 * Launches binary if match is found.  Prompts the user to choose between
	 * multiple launches if more than one is found.  Launch will be created
	 * correctly if none is found
	 * 
	 * @param elements
	 * @param mode
	 */
	protected void searchAndLaunch(final Object[] elements, String mode) {
		// Filled inside the progress runnable and read once the dialog returns, so it is final in
		// effect and shared with the anonymous class.
		List<ILaunchConfiguration> launchResults = new ArrayList<ILaunchConfiguration>();
		IProject firstProject = null;
		ILaunchConfiguration config=null;
		// Cleared first so a flag left over from an earlier launch cannot make an existing
		// configuration be treated as new.
		newLaunch=false;

		if ((elements!=null) && (elements.length>0)) {
			try {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(
						getShell());
				IRunnableWithProgress runnable = new IRunnableWithProgress() {

					// Runs in a worker thread under the progress dialog; it reports problems only
					// by throwing, because it cannot open dialogs itself.
					public void run(IProgressMonitor pm)
					throws InterruptedException {

						int nElements = elements.length;
						pm.beginTask("Looking for valid launches", nElements); //$NON-NLS-1$
						try {

							// One tick of the parent monitor goes to the build, matching the
							// single element that is examined.
							IProgressMonitor sub = new SubProgressMonitor(pm, 1);

							// Only the first selected element is examined
							int i = 0;
							// The index is fixed at 0, so this block runs at most once, and only
							// when the selection is not empty.
							if (i < nElements) {
								if (elements[i] instanceof IAdaptable) {
									IResource r = (IResource) ((IAdaptable) elements[i])
									.getAdapter(IResource.class);

									IProject project = r.getProject();
									if (project != null) {
										if (!project.isOpen()) {
											throw new ProjectClosedException(
													project.getName());
										}
										// BSP and library projects carry no program of their own,
										// so launching them stops here with a dedicated message.
										if (project
												.hasNature("com.torrazo.sbtgui.project.SBTGUIBspNature")) { //$NON-NLS-1$
											throw new SDKTargetException(
													project.getName());
										} else if (project
												.hasNature("com.torrazo.sbtgui.project.SBTGUILibNature")) { //$NON-NLS-1$
											throw new LibraryTargetException(
													project.getName());
										} 
										
										// A full build runs before the binary check, so a project
										// that has never been built still gets its ELF on this
										// launch.
										project.build(IncrementalProjectBuilder.FULL_BUILD, sub);  
										ICProject cProject = CoreModel.getDefault().create(project);
										IBinary[] bins = cProject.getBinaryContainer().getBinaries();
										if(bins.length == 0){
											throw new NoBinaryException(
											"Project does not have an ELF file. Please make sure project has been built successfully.");
										}
										// Every configuration of this type whose project attribute
										// equals the project name is collected; more than one
										// leads to a chooser dialog.
										ILaunchConfiguration[] allConfigs = getNios2LaunchConfigurations();
										for (int k = 0; k < allConfigs.length; k++) {
											if (configMatchesProjectName(
													allConfigs[k],
													project))
												launchResults
												.add(allConfigs[k]);
										}
									}
								}

								// Cancel is reported as a bare InterruptedException, which matches
								// none of the subclasses, so the search ends without any dialog.
								if (pm.isCanceled()) {
									throw new InterruptedException();
								}
								sub.done();
							}
						} catch (CoreException ce) {
							// A CoreException from the build or the nature checks is only logged;
							// the search then goes on with whatever matches were found.
							Activator.log(ce);
						} finally {
							pm.done();
						}
					}

				};
				// Forked and cancelable; run blocks until the runnable ends and rethrows its
				// InterruptedException to this thread.
				dialog.run(true, true, runnable);
			} catch (InterruptedException e) {
				// Error messages are chosen by exception subclass; the project name arrives as the
				// exception message.
				if (e instanceof SDKTargetException) {
					MessageDialog.openError(getShell(), getConfigType() + " Launcher", //$NON-NLS-1$
							"Launch failed. " + e.getMessage() //$NON-NLS-1$
							+ " is a system library project." + DEFAULT_USER_ACTION_MSG); //$NON-NLS-1$
				} else if (e instanceof ProjectClosedException) {
					MessageDialog.openError(getShell(), getConfigType() + " Launcher", //$NON-NLS-1$
							"Launch failed. " + e.getMessage() + " is not open."); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (e instanceof SOPCTargetException) {
					MessageDialog.openError(getShell(), getConfigType() + "Launcher", //$NON-NLS-1$
							"Launch failed. " + e.getMessage() //$NON-NLS-1$
							+ " is an SOPC components project." + DEFAULT_USER_ACTION_MSG); //$NON-NLS-1$
				} else if (e instanceof LibraryTargetException) {
					MessageDialog.openError(getShell(), getConfigType() + "Launcher", //$NON-NLS-1$
							"Launch failed. " + e.getMessage() //$NON-NLS-1$
							+ " is a managed library project." + DEFAULT_USER_ACTION_MSG); //$NON-NLS-1$
				} else if (e instanceof NoBinaryException) {
					MessageDialog.openError(getShell(), getConfigType() + "Launcher", e.getMessage()); //$NON-NLS-1$
			}
				// Any interruption ends the launch, whether or not a message was shown.
				return;
			} catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(), getConfigType() + " Launcher", "Launch failed.  " //$NON-NLS-1$ //$NON-NLS-2$
						+ "Unable to find a valid launch configuration." //$NON-NLS-1$
						+ DEFAULT_USER_ACTION_MSG);
				return;
			}

			// Now that we have the launch configuration list fill, try to launch
			// appropriately
			if (launchResults.size() == 0) {
				// Didn't find any existing launch configs for this project.  Create a new one, and delegate to that 
				IResource r = (IResource) ((IAdaptable) elements[0]).getAdapter(IResource.class);
				// Reached only after the search succeeded, so elements[0] is the adaptable element
				// that was already checked.
				firstProject = r.getProject();
				// Sets newLaunch on success; on failure it returns null and nothing is launched.
				config=createLaunchConfiguration(firstProject, mode);
			} else {
				// Found exisiting launches.  Ask user to select which one
				config=chooseLaunchConfig(launchResults, mode);
			}

			// Null means creation failed or the user closed the chooser without a choice.
			if (config!=null)
				launch(config, mode);
		} else {
			MessageDialog.openError(
					getShell(),
					getConfigType() + " Launcher",  //$NON-NLS-1$
					"Launch failed.  No project is selected.");
		}
	}

	/** Prompt the user to choose which launch to start, if more than one matching the project exists.
	 * Shows the User a dialog asking them to choose from a list of matching launches. 
	 * @param launchList:  the launches to show to the user
	 * @param mode run or debug
	 * @return the chosen launch configuration, or null
	 */
	protected ILaunchConfiguration chooseLaunchConfig(List<ILaunchConfiguration> launchList, String mode) {
		// A single match is used directly, with no dialog.
		if (launchList.size()==1) {
			return launchList.get(0);
		}

		LabelProvider labelProvider = new LabelProvider() {
			public String getText(Object element) {
				StringBuffer name=new StringBuffer(); 
				if (element instanceof ILaunchConfiguration) {     
					name.append(((ILaunchConfiguration) element).getName());
				} 
				return name.toString();
			}
		};
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setElements(launchList.toArray());
		dialog.setTitle(getConfigID());
		if(mode.equals("debug")) {
			dialog.setMessage("Choose an application to debug");
		} else {
			dialog.setMessage("Choose an application to run");
		}
		dialog.setMultipleSelection(false);
		// Cancel returns null, which makes the caller skip the launch.
		if (dialog.open() == Window.OK) {
			return (ILaunchConfiguration)dialog.getFirstResult();
		}
		return null;
	}

	/**
	 * Launch using the provided launch configuration (from Run, Debug menus
	 * @param config the launch configuration to run with 
	 * @param mode run or debug
	 */
	public void launch(ILaunchConfiguration config,  String mode) {
		try {
			if (config!=null){
				// A new configuration gets defaults from setDefaults; when it returns false the
				// config is deleted so it does not remain in the launch list.
				if (newLaunch) {
					// New Configuration was created.  Set selections like System Id, ELF, etc.
					if (!setDefaults(config)) {
						config.delete();  //clean up launch config
						return;
					}
				} else {
					// Existing launch configuration: sync the models from it.
					Level level = LoggingModelUtils.disableStatus();
					ConfigurationUtils.syncModelToLaunchConfiguration(
							config, ElfQueryModel.getInstance(), false);
					ConfigurationUtils.syncModelToLaunchConfiguration(
							config, SystemConsoleConnectionModel.getInstance());
					ConfigurationUtils.syncModelToLaunchConfiguration(
							config, ModelSimModel.getInstance());
					LoggingModelUtils.enableStatus(level);
				}
				// When validation fails, the launch dialog opens on this config in the group for
				// the current mode, such as "org.eclipse.debug.ui.launchGroup.run", instead of
				// launching.
				if (isValidLaunch(config)) {
					DebugUITools.launch(config, mode);
				} else {
					// Validate failed, open up launch configuration dialog
					StructuredSelection sel = new StructuredSelection(config);
					DebugUITools
					.openLaunchConfigurationDialogOnGroup(getShell(), sel,
							"org.eclipse.debug.ui.launchGroup." + mode);
				}
			}
		} catch (CoreException e) {
			MessageDialog.openError(getShell(), getConfigType() + " Launcher", //$NON-NLS-1$
					"Launch failed. " + e.getMessage()); //$NON-NLS-1$

			try {
				// Only a configuration created by this launch is deleted; existing user
				// configurations are kept.
				if(newLaunch) {
					config.delete();
				}
			} catch (CoreException ce) {
				//Ignore any secondary failures
			}
		}
	}

	/**
	 * Set any available parameters in the newly created launch config.
	 * @param config
	 * @return whether to continue the launch
	 */
	abstract boolean setDefaults(ILaunchConfiguration config);

	/**
	 * @return the shell in which to parent a dialog
	 */
	protected Shell getShell() {
		return Activator.getDefault().getWorkbench()
		.getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Create and save a new launch configuration for the given project.
	 * @param project the project the launch is for
	 * @param mode run or debug
	 * @return the saved launch configuration, or null
	 */
	private ILaunchConfiguration createLaunchConfiguration(IProject project, String mode){
		// Create a new launch configuration working copy and set project info
		ILaunchConfiguration config = null;
		try {
			String projectName = project.getDescription().getName();
			ILaunchConfigurationWorkingCopy wc = createNewLaunchConfigWorkingCopy(projectName);

			// This attribute is what configMatchesProjectName compares, so the next launch of the
			// same project finds this config.
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", projectName);
			config = wc.doSave();
			// Set only after the save succeeds, so a failed save leaves the flag false.
			newLaunch=true;
		} catch (CoreException ce) {
			Activator.log(ce);
		}

		return config;
	}

	/**
	 * Helper method to create a new launch configuration working copy
	 * @param projName the project name to use in the launch name
	 * @return a new working copy
	 * @throws CoreException
	 */
	private ILaunchConfigurationWorkingCopy createNewLaunchConfigWorkingCopy(String projName) throws CoreException {
		StringBuffer buf = new StringBuffer();
		ILaunchConfigurationType configType = getNios2LaunchConfigType();
		if(projName != null){
			buf.append(projName);
		}
		else{
			buf.append("New");
		}
		buf.append(" ");
		buf.append(getLaunchName());
		buf.append(" configuration");
		// The launch manager adds a suffix when the name is taken, for example "p Nios II Hardware
		// configuration (1)".
		String name = getLaunchManager().generateUniqueLaunchConfigurationNameFrom(buf.toString());
		// A null container stores the configuration in local metadata rather than in a workspace
		// file.
		return configType.newInstance(null, name);}

	/**
	 * Helper method to return the proper launch name depending if the launch is a program launch or debug launch.
	 */
	protected String getLaunchName(){
		// The base class returns an empty name, which gives "proj  configuration" with two spaces;
		// subclasses override it.
		return EMPTY_STRING;
	}

	/**
	 * Helper method to find the debug configuration that supports the Nios II CPU.
	 * @return the ICDebugConfiguration, or <code>null</code>
	 */
	protected ICDebugConfiguration getNios2DebugConfig() {

		String programCPU = "alteranios2"; //$NON-NLS-1$
		ICDebugConfiguration debugConfig = null;
		ICDebugConfiguration[] debugConfigs = CDebugCorePlugin.getDefault().getDebugConfigurations();
		boolean foundCpu = false;
		// The first debugger whose CPU list holds exactly "alteranios2" wins; supportsCPU alone is
		// not enough to select it.
		for(int i =0; i < debugConfigs.length && !foundCpu; i++){
			if(debugConfigs[i].supportsCPU(programCPU)){
				String[] cpulist = debugConfigs[i].getCPUList();
				for(int j = 0; j < cpulist.length && !foundCpu; j++){
					if(cpulist[j].equals(programCPU)){
						debugConfig = debugConfigs[i];
						foundCpu = true;
					}
				}
			}
		}
		return debugConfig;
	}
	/**
	 * Helper method that sets any necessary default values on the default CDT launch tab.
	 * 
	 * @param wc
	 */
	protected void setDefaultsCDT(ILaunchConfigurationWorkingCopy wc) throws CoreException {
		// A null value clears the working directory attribute.
		wc.setAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", (String)null);   
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run");
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", true);
		
		ICDebugConfiguration debugConfig = getNios2DebugConfig();
		if(debugConfig!=null){
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID",debugConfig.getID());
		}
	}

	/**
	 * @return this launch configuration type
	 */
	protected ILaunchConfigurationType getNios2LaunchConfigType() {
		return getLaunchManager().getLaunchConfigurationType(getConfigID());
	}

	/**
	 * @return the launch configurations of this launch configuration type, or null on error
	 */ 
	protected ILaunchConfiguration[] getNios2LaunchConfigurations(){
		ILaunchConfiguration[] result = null;
		try {
			result = getLaunchManager().getLaunchConfigurations(getNios2LaunchConfigType());
		} catch (CoreException ce) {
			Activator.log(ce);
		}
		return result;
	}

	/**
	 * @param config launch configuration
	 * @param project the project to compare against
	 * @return whether the launch configuration refers to the project
	 */
	protected boolean configMatchesProjectName(ILaunchConfiguration config, IProject project) {
		try {
			String projectName = project.getDescription().getName();
			// A missing attribute reads as the empty string, which matches no project name.
			String launchProjectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR",EMPTY_STRING);
			// The match is an exact, case-sensitive comparison of names.
			if (!launchProjectName.equals(projectName.toString()))
				return false;
		} catch (CoreException ce) {
			Activator.log(ce);
			return false;
		}
		return true;
	}

	/**
	 * Helper method to get the launch manager.
	 * @return an ILaunchManager
	 */
	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Helper method to get the IProject instance given the project name
	 * 
	 * @param projectName
	 * @return IProject or <code>null</code> if not found or closed
	 */
	public static IProject getProject(String projectName) {
		IProject project = null;
		// Null or empty names return null without consulting the workspace.
		if (projectName != null && projectName.length() > 0) {
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			// getProject always returns a handle, so both existence and open state are checked.
			if (!project.exists() || !project.isOpen()) {
				project = null;
			}
		}
		return project;
	}

	/**
	 * Validate launch: requires a valid system ID and a valid ELF selection.
	 * 
	 * @return is it a valid launch
	 */

	protected boolean isValidLaunch(ILaunchConfiguration config) {
		ISystemConsoleConnectionModel scModel = SystemConsoleConnectionModel.getInstance();
		IElfQueryModel elfModel = ElfQueryModel.getInstance();
		
		// Both checks always run, since &= does not short-circuit; the system id check may block.
		boolean isValid = scModel.blockForValidSysId();
		isValid &= elfModel.validate();
		
		return isValid;
	}

}

/*
 * Starts a C program on a hardware processor over the system console connection. It copies the
 * connection attributes from the configuration onto the launch and terminates other live launches
 * on the same processor. It then queries and validates the connected system ID and opens a byte
 * stream console view on the UI thread. Launch listeners tie lifetimes together: an anonymous
 * listener tells the console view when this launch terminates. CleanupLaunchListener closes the
 * byte stream service and disables the view on termination, and terminates the launch if it is
 * removed while still running. The byteStreamConsoleView and cleanupLaunchListener fields are
 * shared between steps and replaced on each launch.
 */
package com.torrazo.sbtgui.launch.hardware;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.ConfigurationUtils;
import com.torrazo.sbtgui.launch.LaunchMessages;
import com.torrazo.sbtgui.launch.hardware.ui.ByteStreamConsoleView;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public abstract class AbstractNios2CLaunchDelegate extends AbstractCLaunchDelegate {

	/**
	 * Set by initialize: false when the mode is debug, true for any other mode.
	 */
	boolean startRunning = true;
	/**
	 * Replaced at the end of each initialize call with a listener bound to that launch.
	 */
	protected CleanupLaunchListener cleanupLaunchListener;
	protected Handler modelHandler;

	/**
	 * Written by the runnable in terminalAction; launch reads it only after terminalAction has
	 * returned.
	 */
	protected ByteStreamConsoleView byteStreamConsoleView;

	/**
	 * Steps run in a fixed order: initialize, system ID query, validation, cancel check, then
	 * console setup. Work is reported in single units against a total of 100.
	 */
	public void launch(ILaunchConfiguration configuration, String mode, final ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask("Start Hardware Download", 100); //$NON-NLS-1$

		// Add a Launch Listener to terminate byte stream console view when this launch terminates
		final ByteStreamConsoleView[] launchView = new ByteStreamConsoleView[1];
		getLaunchManager().addLaunchListener(new ILaunchesListener2() {
			
			@Override
			public void launchesTerminated(ILaunch[] launches) {
				for (ILaunch oneLaunch: Arrays.asList(launches)) {
					// Only this delegate's launch is matched, and the loop stops only after a
					// non-null view has been told.
					if (oneLaunch.equals(launch)) {
						ByteStreamConsoleView view = launchView[0];
						if (view != null) {
							view.terminateLaunch();
							break;
						}
					}
				}
				
			}

			@Override
			public void launchesAdded(ILaunch[] launches) {
				
			}

			@Override
			public void launchesChanged(ILaunch[] launches) {
				
			}

			@Override
			public void launchesRemoved(ILaunch[] launches) {
				
			}
			
		});
		
		monitor.worked(1);
		initialize(configuration, mode, launch, monitor);
		monitor.worked(1);
		monitor.subTask("Get current connected system ID");

		// Status output is muted while the system ID is queried. The returned level is restored
		// before validation so its messages are shown.
		Level level = LoggingModelUtils.disableStatus();
		ISystemConsoleConnectionModel systemConsoleModel = SystemConsoleConnectionModel.getInstance();
		// The block flag is on only around syncing both models from the configuration and reading
		// the connected system ID.
		systemConsoleModel.setBlockForSysIdQuery(true);
		ConfigurationUtils.syncModelToLaunchConfiguration(configuration, ElfQueryModel.getInstance(), Boolean.valueOf(false));
		ConfigurationUtils.syncModelToLaunchConfiguration(configuration, SystemConsoleConnectionModel.getInstance());
		systemConsoleModel.setCurrentConnectedSysId();
		systemConsoleModel.setBlockForSysIdQuery(false);

		monitor.worked(1);
		monitor.subTask("Validate system console model");
		// Waits for a valid system ID before the connection settings are checked.
		systemConsoleModel.blockForValidSysId();

		// Check that the selected processor is valid and the communication is
		// good
		LoggingModelUtils.enableStatus(level);
		// Any exception here terminates the launch, prints the collected status messages, then
		// logs and rethrows it as a CoreException with the original as cause.
		try {
			systemConsoleModel.validateConnectionSettings();
		} catch (Exception e) {
			launch.terminate();
			StatusModel.getInstance().printMessages();
			IStatus status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
					LaunchMessages.getString("AbstractNios2CLaunchDelegate.9"), e); //$NON-NLS-1$
			Activator.log(status);
			throw new CoreException(status);
		}

		monitor.worked(1);

		if (monitor.isCanceled()) {
			launch.terminate();
			throw new CoreException(new Status(IStatus.CANCEL, "com.torrazo.sbtgui.launch", "Launch canceled")); //$NON-NLS-1$//$NON-NLS-2$
		}

		// A missing attribute defaults to false, so the console view is opened unless turned off.
		Boolean disableTerminal = configuration.getAttribute("disableNios2ConsoleView", false); //$NON-NLS-1$

		// If the enabled terminal view could not be set up, terminate the launch
		if (disableTerminal || this.terminalAction(launch)) {
			if (!disableTerminal) {
				// Hands the view to the anonymous listener so it can be told when this launch
				// ends.
				launchView[0] = byteStreamConsoleView;
			}
			return;
		}
		launch.terminate();
		return;
	}

	/**
	 * Copies the connection attributes to the launch, cleans up existing
	 * launches on the same processor, verifies the program file and sets the
	 * default source locator.
	 */
	private void initialize(ILaunchConfiguration config, String mode, final ILaunch launch, IProgressMonitor monitor)
			throws CoreException {

		// If monitor is null, create a new one
		if (monitor == null)
			monitor = new NullProgressMonitor();

		// The cancel check comes before any attribute is copied or other launch is touched.
		monitor.subTask("Prepare for launch"); //$NON-NLS-1$

		// Verify that monitor is not canceled
		if (monitor.isCanceled()) {
			launch.terminate();
			throw new CoreException(new Status(IStatus.CANCEL, "com.torrazo.sbtgui.launch", "Launch canceled")); //$NON-NLS-1$//$NON-NLS-2$
		}

		// Empty strings stand in for absent attributes. These must be on the launch before
		// handleMultipleLaunches, which reads the processor ID from this launch.
		launch.setAttribute("processorCableName", config.getAttribute("processorCableName", "")); 
		launch.setAttribute("processorDeviceIndex", config.getAttribute("processorDeviceIndex", "")); 
		launch.setAttribute("processorInstanceId", config.getAttribute("processorInstanceId", "")); 
		launch.setAttribute("byteStreamDeviceCableName", config.getAttribute("byteStreamDeviceCableName", ""));
		launch.setAttribute("byteStreamDeviceDeviceID", config.getAttribute("byteStreamDeviceDeviceID", ""));
		launch.setAttribute("byteStreamDeviceInstanceID", config.getAttribute("byteStreamDeviceInstanceID", ""));

		monitor.worked(1);

		handleMultipleLaunches(launch, monitor);
		startRunning = !mode.equals(ILaunchManager.DEBUG_MODE);

		// Only verify program file when no user ELF file is enabled
		if (!config.getAttribute("enableElfUserFile", false)) {
			verifyProgramFile(config);
			monitor.worked(1);
		}

		setDefaultSourceLocator(launch, config);
		monitor.worked(1);

		// Verify that monitor is not canceled
		if (monitor.isCanceled()) {
			launch.terminate();
			throw new CoreException(new Status(IStatus.CANCEL, "com.torrazo.sbtgui.launch", "Launch canceled")); //$NON-NLS-1$//$NON-NLS-2$
		}

		cleanupLaunchListener = new CleanupLaunchListener(launch);

		monitor.worked(1);
	}

	/**
	 * Prepares the programming target by terminating existing launches that
	 * are connected to the same processor.
	 */
	protected void handleMultipleLaunches(ILaunch launch, IProgressMonitor monitor) throws CoreException {

		monitor.subTask(LaunchMessages.getString("AbstractNios2CLaunchDelegate.6")); //$NON-NLS-1$
		cleanupExistingLaunches(launch);
	}

	/**
	 * Terminates and removes every other live launch whose processor connection ID equals this
	 * launch's, so only one launch drives a processor at a time.
	 */
	protected void cleanupExistingLaunches(ILaunch currentLaunch) throws CoreException {

		String currentLaunchProcessorConnectionId = ConfigurationUtils.getNios2ConnectedProcessorId(currentLaunch);

		ILaunch[] launches = getLaunchManager().getLaunches();

		// Only current launch exists
		if (launches.length == 1)
			return;

		for (ILaunch launch : launches) {
			// Identity comparison skips the launch being started.
			if (launch == currentLaunch)
				continue;

			boolean canTerminate = launch.canTerminate();
			boolean isTerminated = launch.isTerminated();

			// Only launches that are still running and can be terminated are compared.
			if (canTerminate && !isTerminated) {
				String pastLaunchProcessorConnectionId = ConfigurationUtils.getNios2ConnectedProcessorId(launch);

				// Kill this launch if it is connected to same processor
				if (pastLaunchProcessorConnectionId.equals(currentLaunchProcessorConnectionId)) {
					try {
						Activator.log(new Status(IStatus.INFO, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
								"Terminated Launch with connection: " + currentLaunchProcessorConnectionId)); //$NON-NLS-1$

						// Clears the connection attributes on the old launch before it is
						// terminated and removed from the manager.
						launch.setAttribute("processorCableName", null);
						launch.setAttribute("processorDeviceIndex",  null);
						launch.setAttribute("processorInstanceId", null);
						launch.setAttribute("byteStreamDeviceCableName", null);
						launch.setAttribute("byteStreamDeviceDeviceID", null);
						launch.setAttribute("byteStreamDeviceInstanceID", null);
						launch.terminate();
						DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
					} catch (DebugException e) {
						// A failure on one launch is only logged; the loop goes on to the rest.
						Activator.log(e);
					}
				}
			}
		}
	}

	private ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Runs the view setup synchronously on the UI thread. An existing view for the byte stream
	 * service is activated; otherwise a new one is created. Returns true even when no view could
	 * be set up.
	 */
	public boolean terminalAction(final ILaunch launch) throws CoreException {
		SystemConsoleConnectionModel.getInstance();
		
		Runnable createByteStreamConsoleRunnable = new Runnable() {

			public void run() {
				IWorkbenchPage page = Activator.getDefault().getWorkbenchPage();

				// With no workbench page, nothing happens and the field keeps its previous value.
				if (page != null) {
					try {
						ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
						IByteStreamService byteStreamService = model.getByteStreamService();
						if (byteStreamService != null) {
							// This ID is the view's secondary ID, so each byte stream service gets
							// its own view instance.
							String id = SystemConsoleModel.getByteStreamServiceUniqueId(byteStreamService);

							byteStreamConsoleView = Activator.findByteStreamConsoleView(id);
							if (byteStreamConsoleView == null) {
								byteStreamConsoleView = (ByteStreamConsoleView) page
										.showView("com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView", id, IWorkbenchPage.VIEW_CREATE); //$NON-NLS-1$
							} else {
								byteStreamConsoleView = (ByteStreamConsoleView) page
										.showView("com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView", id, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
							}

							// If the update fails, the launch is not attached to the view.
							try {
								byteStreamConsoleView.updateByteStreamConsole();
							} catch (Exception e1) {
								Activator.log(e1);
								return;
							}

							// save the launch so that this byteStreamServiceView termination should disable the underlying byte stream service
							byteStreamConsoleView.setLaunch(launch);


						} // byteStreamService != null

						else {

							Activator.log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
									"No Byte Stream Services found for Nios II Console View")); //$NON-NLS-1$
						}

					} catch (PartInitException e2) {
						Activator.log(e2);
						return;
					}
				}

			}

		};
		// syncExec blocks until the runnable finishes, so the field is assigned before this method
		// returns.
		Display.getDefault().syncExec(createByteStreamConsoleRunnable);
		
		return true;
	}

	protected String getPluginID() {
		return "com.torrazo.sbtgui.launch"; //$NON-NLS-1$
	}

	/**
	 * Cleanup bound to one launch. Termination closes its byte stream service and disables its
	 * view. Removal while still running terminates it.
	 */
	protected class CleanupLaunchListener implements ILaunchesListener2 {
		protected ILaunch launch = null;
		/**
		 * Stored by addRemoteProcess and destroyed only when terminating a removed launch fails.
		 */
		protected Process remoteProcess = null;
		
		CleanupLaunchListener(ILaunch launch)
		{
			this.launch = launch;
		}

		protected void addRemoteProcess(Process process) {
			remoteProcess = process;
		}
		
		/**
		 * Finds the view by the launch's byte stream connection ID. The service is closed only if
		 * open; a failed close is logged but the view is still disabled.
		 */
		private void cleanupLaunch() throws Exception {
			
			String launchByteStreamConnectionId = ConfigurationUtils.getNios2ConsoleConnectedByteStreamId(launch);
			ByteStreamConsoleView byteStreamConsoleView = Activator.findByteStreamConsoleView(launchByteStreamConnectionId);
			if (byteStreamConsoleView != null)
			{
				ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
				if (model.isByteStreamServiceOpen()) {
					boolean isCloseSuccessful = model.closeByteStreamService();
					if (!isCloseSuccessful)
						Activator.logError("byte stream device not closed properly");
				}
				byteStreamConsoleView.disableConsoleView();



			}
			
			// Deregisters itself, but only when the steps above do not throw.
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
		}

		/**
		 * Any exception from cleanup is logged rather than passed to the launch manager.
		 */
		public void launchesTerminated(ILaunch[] launches) {
			for (int i = 0; i < launches.length; i++) {
				if (launches[i].equals(launch)) {
					try {
						cleanupLaunch();
					} catch (Exception e) {
						Activator.log(e);
					}
					break;
				}
			}
		}

		public void launchesRemoved(ILaunch[] launches) {
			for (int i = 0; i < launches.length; i++) {
				if (launches[i].equals(launch)) {
					// A launch removed while still running is terminated. If that throws
					// DebugException, the remote process, if any, is destroyed instead.
					if (launch.isTerminated() == false) {
						try {
							launch.terminate();
						} catch (DebugException e) {
							terminateRemoteProcess();
						}
					}
					break;
				}
			}
		}

		private void terminateRemoteProcess()
		{
			if (remoteProcess != null) {
				remoteProcess.destroy();
			}			
		}
		
		public void launchesAdded(ILaunch[] launches) {
			
		}

		public void launchesChanged(ILaunch[] launches) {
			
		}
	}

}

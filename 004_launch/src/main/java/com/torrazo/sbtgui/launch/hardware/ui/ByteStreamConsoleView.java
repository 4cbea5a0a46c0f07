/*
 * Hosts a Swing byte stream console inside an Eclipse view by embedding an AWT frame and applet in
 * an SWT composite. Work is split across three threads. Tasks queued on the system console create
 * the console panel and bind it to a channel, and each task is followed by a blocking wait for
 * queued tasks. Swing components are built or changed on the AWT event queue, while actions and
 * SWT widgets are handled by the view itself. createPartControl must run first, since it builds
 * the frame, applet and actions that the other methods use when present. Once a panel exists it is
 * kept, and later updates only rebind its stream.
 */
package com.torrazo.sbtgui.launch.hardware.ui;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.EmbeddedSwingSetup;
import com.torrazo.sbtgui.launch.LaunchMessages;
import com.torrazo.systemconsole.core.IInterfaceContext;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.ISystemTask;
import com.torrazo.systemconsole.core.services.IByteStreamChannel;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.gui.ByteStreamConsole;
import com.torrazo.systemconsole.internal.core.TaskPriority;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.SystemColor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.internal.console.ConsolePluginImages;
import org.eclipse.ui.part.ViewPart;

/**
 * Nios Java Terminal View.
 */
public class ByteStreamConsoleView extends ViewPart {
	/**
	 * AWT frame created by SWT_AWT inside swtAwtComponent; it is null when Swing setup failed and
	 * after dispose, and the null checks on it and on applet rely on that.
	 */
	private Frame frame;
	private JApplet applet;
	/**
	 * Created by a system console task in createByteStreamConsole and then read from SWT, AWT and
	 * system console threads; it is never reset to null, so once set, updates only rebind its
	 * stream.
	 */
	private ByteStreamConsole byteStreamConsolePanel;
	private Action toggleTerminalAction;
	private Action clearTerminalAction;
	private Action terminateLaunchAction;

	/**
	 * Launch shown by this view; terminateLaunch matches it by identity against the launch
	 * manager's launches.
	 */
	private ILaunch launch;
	private Composite swtAwtComponent;
	private Label labelWarning;
	/**
	 * Swing container holding the console in its center and labelLaunchName at the top; it is
	 * built together with the panel and then added to the applet.
	 */
	private JPanel parentPanel;
	/**
	 * Exists only after a console panel was built, so setLaunch and setLabelLaunchName skip the
	 * text update until then.
	 */
	protected JLabel labelLaunchName;
	private Composite parentComposite;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The warning label created here stays in the parent until addByteStreamConsole disposes
		// it.
		parentComposite = parent;
		labelWarning = new Label(parent, SWT.NONE);
		labelWarning
				.setText("Warning: No associated Nios II Hardware launch configuration");

		Activator.createByteStreamViewListener();
		initPartControl(parentComposite);
	}

	private void initPartControl(Composite parent) {
		// If Swing setup fails, the view keeps only the warning label: no frame, applet or actions
		// are created, and later methods see them as null.
		try {
			EmbeddedSwingSetup.initialize();
		} catch (Exception e) {
			Activator.log(e);
			return;
		}
		// embedded composite hosting the AWT frame
		swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayout(new GridLayout());
		swtAwtComponent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL, GridData.FILL_VERTICAL, true,
				true));
		// The frame is hosted by the SWT.EMBEDDED composite, whose GridData makes it fill both
		// directions.
		frame = SWT_AWT.new_Frame(swtAwtComponent);
		frame.setBackground(SystemColor.control);
		// Actions must exist before contributeToActionBars adds them and before disableConsoleView
		// greys them out.
		makeActions();

		applet = new JApplet();
		frame.add(applet);

		contributeToActionBars();
		// The view starts with the toggle and terminate actions off and any open channel closed
		// until a console is attached.
		disableConsoleView();
	}

	/**
	 * Builds and attaches the console the first time it succeeds and only rebinds its stream on
	 * later calls; when building fails the view is disabled instead.
	 */
	public void updateByteStreamConsole() throws InterruptedException,
			InvocationTargetException {
		if (byteStreamConsolePanel == null) {
			if (addByteStreamConsole()) {
				if (applet != null) {
					applet.add(parentPanel);

				}
			} else {
				// Creation failed, for instance because no device is selected or the model does
				// not report the service closed, so the actions are greyed out and any open
				// channel is closed.
				disableConsoleView();
				return;
			}
		} else {
			updateByteStreamConsoleByteStream();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		if (frame != null) {
			// The applet is removed and destroyed before the frame is disposed, and applet is only
			// touched while frame is non-null. This runs on the AWT thread: waiting for it from
			// the SWT thread hung the workbench's exit.
			final Frame oldFrame = frame;
			final JApplet oldApplet = applet;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					oldFrame.remove(oldApplet);
					oldApplet.destroy();
					oldFrame.dispose();
				}
			});
			applet = null;
			frame = null;
			if (byteStreamConsolePanel != null) {
				byteStreamConsolePanel.setByteStream(null, null);
			}
		}
		super.dispose();
	}

	/**
	 * The same three actions go, in the same order, into both the view menu and the toolbar, so
	 * enabling or checking an action changes both places.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(terminateLaunchAction);
		manager.add(toggleTerminalAction);
		manager.add(clearTerminalAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(terminateLaunchAction);
		manager.add(toggleTerminalAction);
		manager.add(clearTerminalAction);
	}

	/**
	 * Each action takes its label and tooltip from message keys and its images from the platform
	 * image registries. The toggle is a check box whose state goes to
	 * openByteStreamConsoleService, clear runs clearConsole, and terminate runs terminateLaunch.
	 */
	private void makeActions() {
		toggleTerminalAction = new Action(
				LaunchMessages.getString("ByteStreamConsoleView.0"), //$NON-NLS-1$
				IAction.AS_CHECK_BOX) {
			// For a JFace check box action the check state has already flipped when run is called,
			// so this passes the new state.
			public void run() {
				openByteStreamConsoleService(toggleTerminalAction.isChecked());
			}
		};
		toggleTerminalAction
				.setText(LaunchMessages.getString("ByteStreamConsoleView.1")); //$NON-NLS-1$
		toggleTerminalAction
				.setToolTipText(LaunchMessages.getString("ByteStreamConsoleView.2")); //$NON-NLS-1$
		toggleTerminalAction.setImageDescriptor(DebugPluginImages
				.getImageDescriptor("IMG_ELCL_STANDARD_OUT")); //$NON-NLS-1$
		toggleTerminalAction
				.setDisabledImageDescriptor(DebugPluginImages
						.getImageDescriptor("IMG_ELCL_STANDARD_OUT")); //$NON-NLS-1$
		toggleTerminalAction.setHoverImageDescriptor(DebugPluginImages
				.getImageDescriptor("IMG_ELCL_STANDARD_OUT")); //$NON-NLS-1$

		clearTerminalAction = new Action(
				LaunchMessages.getString("ByteStreamConsoleView.3"), //$NON-NLS-1$
				IAction.AS_PUSH_BUTTON) {
			public void run() {
				clearConsole();
			}
		};
		clearTerminalAction
				.setText(LaunchMessages.getString("ByteStreamConsoleView.3")); //$NON-NLS-1$
		clearTerminalAction
				.setToolTipText(LaunchMessages.getString("ByteStreamConsoleView.3")); //$NON-NLS-1$
		clearTerminalAction.setImageDescriptor(ConsolePluginImages
				.getImageDescriptor("IMG_LCL_CLEAR")); //$NON-NLS-1$
		clearTerminalAction
				.setDisabledImageDescriptor(ConsolePluginImages
						.getImageDescriptor("IMG_LCL_CLEAR")); //$NON-NLS-1$
		clearTerminalAction.setHoverImageDescriptor(ConsolePluginImages
				.getImageDescriptor("IMG_LCL_CLEAR")); //$NON-NLS-1$

		terminateLaunchAction = new Action(
				LaunchMessages.getString("ByteStreamConsoleView.4"), //$NON-NLS-1$
				IAction.AS_PUSH_BUTTON) {
			public void run() {
				terminateLaunch();
			}
		};
		terminateLaunchAction
				.setText(LaunchMessages.getString("ByteStreamConsoleView.4")); //$NON-NLS-1$
		terminateLaunchAction
				.setToolTipText(LaunchMessages.getString("ByteStreamConsoleView.4")); //$NON-NLS-1$
		terminateLaunchAction.setImageDescriptor(DebugPluginImages
				.getImageDescriptor("IMG_LCL_TERMINATE")); //$NON-NLS-1$
		terminateLaunchAction
				.setDisabledImageDescriptor(DebugPluginImages
						.getImageDescriptor("IMG_DLCL_TERMINATE")); //$NON-NLS-1$
		terminateLaunchAction.setHoverImageDescriptor(DebugPluginImages
				.getImageDescriptor("IMG_LCL_TERMINATE")); //$NON-NLS-1$
	}

	/**
	 * Finds this view's launch among those the launch manager holds, terminates it if it is still
	 * running, removes it and turns the console off. A launch that is neither terminable nor
	 * terminated is left alone. A DebugException is logged and the loop goes on. With a null
	 * launch nothing matches and nothing happens.
	 */
	public void terminateLaunch() {
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager()
				.getLaunches();
		if (launches.length > 0) {
			for (ILaunch launch : launches) {
				if (launch == this.launch) {
					boolean canTerminate = launch.canTerminate();
					boolean isTerminated = launch.isTerminated();
					if (canTerminate || isTerminated) {
						try {
							// A launch that is already terminated is only removed from the
							// manager.
							if (!isTerminated) {
								launch.terminate();
							}
							DebugPlugin.getDefault().getLaunchManager()
									.removeLaunch(launch);
							terminateLaunchAction.setEnabled(false);
							openByteStreamConsoleService(false);
							toggleTerminalAction.setEnabled(false);
							toggleTerminalAction.setChecked(false);
							return;
						} catch (DebugException e) {
							Activator.log(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the channel change as a system console task and blocks the calling thread until queued
	 * tasks finish; errors from the wait are only logged. The task closes the panel's channel
	 * whenever it is open, whatever enable is, and does nothing when there is no panel.
	 */
	private void openByteStreamConsoleService(final boolean enable) {
		SystemConsoleModel.getInstance().getSystemConsole().addTask(new ISystemTask() {
			@Override
			public void run() {
				if (byteStreamConsolePanel != null) {
					IByteStreamChannel bsChannel = byteStreamConsolePanel.getByteStream();
					if(!enable || bsChannel.isOpen()){
						if(bsChannel.isOpen()){
							bsChannel.close();
						}
					}
				}
			}

			@Override
			public TaskPriority getPriority() {
				return TaskPriority.STARTUP;
			}
		});
		try {
			SystemConsoleModel.getInstance().getSystemConsole().waitForCurrentTasksToComplete();
		} catch (Exception e) {
			Activator.log(e);
		}
	}

	/**
	 * Creates the console panel on the system console task thread only when a device is selected
	 * and the model reports its byte stream service closed, then waits for that task. It then
	 * builds parentPanel around the panel on the AWT thread and waits again. Returns true only if
	 * a panel now exists; an exception from the AWT step is logged and gives false.
	 */
	private Boolean createByteStreamConsole() {
		final ISystemConsoleConnectionModel model = SystemConsoleConnectionModel
				.getInstance();
		// The device is read once on the calling thread so the task and the AWT step see the same
		// node.
		final ISystemNode byteStreamDevice = model.getByteStreamDevice();
		SystemConsoleModel.getInstance().getSystemConsole().addTask(new ISystemTask() {
			@Override
			public void run() {
				if ((byteStreamDevice != null) && (model.isByteStreamServiceClosed() == true)) {
					byteStreamConsolePanel = SystemConsoleModel.getByteStreamConsole(byteStreamDevice);
				}
			}
			@Override
			public TaskPriority getPriority() {
				return TaskPriority.STARTUP;
			}
		});
		try {
			SystemConsoleModel.getInstance().getSystemConsole().waitForCurrentTasksToComplete();
		} catch (Exception e) {
			Activator.log(e);
		}

		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					EmbeddedSwingSetup.initX11ErrorHandlerFix();
					if (byteStreamDevice != null) {
						if(byteStreamConsolePanel != null){
							parentPanel = new JPanel();
							parentPanel.setLayout(new BorderLayout());
							parentPanel.add(byteStreamConsolePanel,BorderLayout.CENTER);
							byteStreamConsolePanel.getDocument()
									.setConsoleMaxBuffer(80000);
							// Placeholder header text until setLaunch or setLabelLaunchName
							// replaces it.
							labelLaunchName = new JLabel("Warning: No Nios II Hardware launch configuration is associated with this view.");
							parentPanel.add(labelLaunchName, BorderLayout.NORTH);
						}else{
							// A device without a panel means the task skipped creation because the
							// model did not report the service closed.
							Activator.logError("The byte stream is already open for device: " + byteStreamDevice.getName());
						}
					}
				}
			});
		} catch (Exception e) {
			Activator.log(e);
			return false;
		}
		if (byteStreamConsolePanel == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Looks up the channel factory on the service's own node (Route.THIS), binds the console to it
	 * on the system console thread and waits. resetControls runs even when no service is found, so
	 * the console is still cleared.
	 */
	private void updateByteStreamConsoleByteStream() {
		if (byteStreamConsolePanel != null) {
			ISystemConsoleConnectionModel model = SystemConsoleConnectionModel
					.getInstance();
			final IByteStreamService service = model.getByteStreamService();
			if (service != null) {
				final IByteStreamChannelFactory factory = (IByteStreamChannelFactory) service
						.getNode().getInterface(IByteStreamChannelFactory.class,
								IInterfaceContext.Route.THIS);
				SystemConsoleModel.getInstance().getSystemConsole().addTask(new ISystemTask() {
					@Override
					public void run() {
						byteStreamConsolePanel.setByteStream(factory, service.getNode().getName());
					}
					@Override
					public TaskPriority getPriority() {
						return TaskPriority.STARTUP;
					}
				});
				try {
					SystemConsoleModel.getInstance().getSystemConsole().waitForCurrentTasksToComplete();
				} catch (Exception e) {
					Activator.log(e);
				}
			}
			resetControls();
		}
	}

	/**
	 * Clears the console. When the bound channel is open, it turns all three actions on and checks
	 * the toggle; otherwise it leaves the action states unchanged. The null check on
	 * toggleTerminalAction covers all three, since makeActions creates them together.
	 */
	private void resetControls() {
		clearConsole();
		boolean isByteStreamServiceOpen = false;
		if (byteStreamConsolePanel != null
				&& byteStreamConsolePanel.getByteStream() != null) {
			isByteStreamServiceOpen = byteStreamConsolePanel.getByteStream()
					.isOpen();
		}
		if (isByteStreamServiceOpen && toggleTerminalAction != null) {
			toggleTerminalAction.setEnabled(true);
			toggleTerminalAction.setChecked(true);
			clearTerminalAction.setEnabled(true);
			terminateLaunchAction.setEnabled(true);
		}
	}

	/**
	 * Closes any open channel, greys out and unchecks the toggle, and disables the panel and the
	 * terminate action; the clear action keeps its state. The null checks cover the case where
	 * initPartControl stopped before makeActions.
	 */
	public void disableConsoleView() {
		openByteStreamConsoleService(false);
		if (toggleTerminalAction != null) {
			toggleTerminalAction.setEnabled(false);
		}
		if (toggleTerminalAction != null) {
			toggleTerminalAction.setChecked(false);
		}
		if (byteStreamConsolePanel != null) {
			byteStreamConsolePanel.setEnabled(false);
		}
		if (terminateLaunchAction != null) {
			terminateLaunchAction.setEnabled(false);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Set the focus on the JSwing console component, hosted in this SWT page.
	 * </p>
	 */
	@Override
	public void setFocus() {
		if (byteStreamConsolePanel != null) {
			byteStreamConsolePanel.requestFocusInWindow();
		}
	}

	/**
	 * Queues the clear on the AWT event queue and returns at once, so the console can still show
	 * old text right after the call.
	 */
	public void clearConsole() {
		if (byteStreamConsolePanel != null) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					byteStreamConsolePanel.clear();
				}
			});
		}
	}

	/**
	 * Stores the launch at once but builds the header text later on the AWT thread, reading
	 * this.launch at that moment. If a second call comes before the first update runs, both
	 * updates show the newer launch. The text joins the launch configuration name with the cable,
	 * device ID, instance ID and device name from the connection model.
	 */
	public void setLaunch(ILaunch launch) {
		this.launch = launch;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				String cable = SystemConsoleConnectionModel.getInstance()
						.getByteStreamDeviceCableName();
				String device = SystemConsoleConnectionModel.getInstance()
						.getByteStreamDeviceDeviceID();
				String instance = SystemConsoleConnectionModel.getInstance()
						.getByteStreamDeviceInstanceID();
				String name = SystemConsoleConnectionModel.getInstance()
						.getByteStreamDeviceName(
								SystemConsoleConnectionModel.getInstance()
										.getByteStreamDevice());
				String launchName = ByteStreamConsoleView.this.launch.getLaunchConfiguration().getName();
				String msg = launchName + " - cable: " + cable
						+ " device ID: " + device + " instance ID: "
						+ instance + " name: " + name;
				if (labelLaunchName != null) {
					labelLaunchName.setText(msg);
				}
			}
		});
	}

	/**
	 * Runs only while no panel exists. It drops the SWT warning label, builds the console, places
	 * it in the applet, syncs the actions with the channel state and revalidates the frame on the
	 * AWT thread. Returns false when a panel already exists or creation fails; in the failing case
	 * the warning label is already gone.
	 */
	private Boolean addByteStreamConsole() {
		if (byteStreamConsolePanel == null) {
			if(labelWarning != null){
				labelWarning.dispose();
			}

			if (createByteStreamConsole()) {
				if (applet != null) {
					applet.add(parentPanel);
				}
				resetControls();
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// The frame may have been disposed by the time this queued check runs.
						if (frame != null) {
							frame.validate();
						}
					}
				});
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the header text once a console exists; before that the call does nothing.
	 */
	public void setLabelLaunchName(String message) {
		if (labelLaunchName != null) {
			labelLaunchName.setText(message);
		}
	}
}

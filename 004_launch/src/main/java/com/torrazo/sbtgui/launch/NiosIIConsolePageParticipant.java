/*
 * Adds two buttons to the toolbar of each console page: the standard close-console action and an
 * action that disconnects the console's byte stream. The lifecycle methods do nothing, and
 * getAdapter offers no adapters.
 */
package com.torrazo.sbtgui.launch;

import com.torrazo.sbtgui.launch.console.INiosIIIOConsole;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.console.actions.CloseConsoleAction;
import org.eclipse.ui.internal.console.ConsoleMessages;
import org.eclipse.ui.part.IPageBookViewPage;

/**
 * Hooks the close console and close connection actions to the IO console 
 */

public class NiosIIConsolePageParticipant implements
		IConsolePageParticipant {
	
	/**
	 * Action that closes the stream
	 */
	public class CloseConnectionAction extends Action {
		private IConsole fConsole;
		/**
		 * Creates an action 
		 * @param console console this action applies to (must be instanceof INiosIIIOConsole)
		 */
		public CloseConnectionAction(IConsole console) {
			// Borrows the close-console label, and fetches the connection icon from the launch
			// images each time image data is requested.
			super(ConsoleMessages.CloseConsoleAction_0,
					new ImageDescriptor() {
						public ImageData getImageData() {
							return LaunchImages.get(
									LaunchImages.IMG_VIEW_CONNECTION_TAB).getImageData();
						}
					});
			setToolTipText("Disconnect byte stream");
			fConsole = console;
		}
		public void run() {
			// On any other console type the action does nothing and stays enabled. After a
			// disconnect it is disabled, and nothing here enables it again.
			if (fConsole instanceof INiosIIIOConsole) {
				INiosIIIOConsole n = (INiosIIIOConsole)fConsole;
				n.disconnect();
				setEnabled(false);
			}			
		}
	}
	

	public void activated() {

	}

	public void deactivated() {


	}

	public void dispose() {

	}

	public void init(IPageBookViewPage page, IConsole console) {

		CloseConsoleAction action = new CloseConsoleAction(console);
		CloseConnectionAction ccaction = new CloseConnectionAction(console);
		IToolBarManager manager = page.getSite().getActionBars()
						.getToolBarManager();
		// Both actions go into the launch group, with close added before disconnect.
		manager.appendToGroup(IConsoleConstants.LAUNCH_GROUP,
				action);
		manager.appendToGroup(IConsoleConstants.LAUNCH_GROUP,
				ccaction);

	}
	
	public Object getAdapter(Class adapter) {

		// No adapter is offered for any type.
		return null;
	}

}

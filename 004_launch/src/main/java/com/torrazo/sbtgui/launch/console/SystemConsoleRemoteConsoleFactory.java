/*
 * Opens the System Console remote terminal in the Eclipse console view. Remote consoles that are
 * no longer running are removed, and running ones are shown instead of creating another. Only when
 * none is running is a new console created, started and added, and a start failure is shown in an
 * error dialog.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.launch.SystemConsoleQueryException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;

public class SystemConsoleRemoteConsoleFactory implements IConsoleFactory {
	public void openConsole() {

		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] existingConsoles = manager.getConsoles();
		boolean exists = false;

		for (IConsole existingConsole : existingConsoles) {
			if (existingConsole instanceof SystemConsoleRemoteConsole) {
				SystemConsoleRemoteConsole remoteConsole = (SystemConsoleRemoteConsole) existingConsole;
				if (!remoteConsole.isRunning()) {
					manager.removeConsoles(new IConsole[] {remoteConsole});
				} else {
					exists = true;
					manager.showConsoleView(existingConsole);
				}
			}
		}
		if (!exists) {
			SystemConsoleRemoteConsole console = new SystemConsoleRemoteConsole("System Console Remote Terminal (experimental)", null);
			try {
				// Starting before adding keeps a console that fails to connect out of the manager.
				console.start();
				manager.addConsoles(new SystemConsoleRemoteConsole[] {console});
				manager.showConsoleView(console);
			} catch (SystemConsoleQueryException e) {
				MessageDialog.open(MessageDialog.ERROR, null, "Error", e.getMessage(), MessageDialog.NONE);
			}
		}
	}
}

/*
 * Opens a bytestream terminal chosen by the user. It asks SystemConsoleQuery for the bytestream
 * service paths and lists them in a selection dialog. For the chosen path it either shows the
 * running console already attached to that path, or creates and starts a new BytestreamConsole.
 * Query or start failures are reported in an error dialog.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.launch.LaunchImages;
import com.torrazo.sbtgui.launch.SystemConsoleQuery;
import com.torrazo.sbtgui.launch.SystemConsoleQueryException;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class BytestreamConsoleFactory implements IConsoleFactory {

    public void openConsole() {
    	SystemConsoleQuery query = SystemConsoleQuery.getInstance();
		List<String> paths = null;
		try {
			paths = query.getServicePaths(SystemConsoleQuery.Service.BYTESTREAM);
		} catch (SystemConsoleQueryException e) {
			MessageDialog.open(MessageDialog.ERROR, null, "Error", e.getMessage(), SWT.NONE);
			return;
		}
		
		// Every entry gets the same bytestream icon; the text is LabelProvider's default, the
		// element's toString.
		ILabelProvider labelProvider = new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				return LaunchImages.get(LaunchImages.SYS_CONSOLE_BYTESREAMCONSOLE);
			}
		};

		ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), labelProvider);    	
    	dialog.setTitle("Bytestream service paths");
    	dialog.setMessage("Select a bytestream service");
    	// paths is not null here, since getServicePaths returns its handler's list, which may be
    	// empty.
    	dialog.setElements(paths.toArray());
    	if (dialog.open() == ElementListSelectionDialog.OK) {
    		String selectedPath = (String)dialog.getFirstResult();

    		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
    		IConsole[] existingConsoles = manager.getConsoles();
    		boolean exists = false;
    		// A stopped console for the same path is removed so a new one can take its place; a
    		// running one is shown and marks the path as taken.
    		for (IConsole existingConsole: existingConsoles) {
				if (existingConsole instanceof BytestreamConsole) {
					BytestreamConsole bytestreamConsole = (BytestreamConsole)existingConsole;
					if (bytestreamConsole.getPath().equals(selectedPath)) {
						if (bytestreamConsole.isRunning() == false) {
							manager.removeConsoles(new IConsole[] {bytestreamConsole});
						} else {
							exists = true;
		    				manager.showConsoleView(existingConsole);
						}
					}
				}
			}
    		
    		if (exists == false) {
    			BytestreamConsole console = new BytestreamConsole("Bytestream Terminal " + selectedPath, null, selectedPath);
    			// The console is added to the manager only after start succeeds, so a failed start
    			// leaves no console behind.
    			try {
    				console.start();
					manager.addConsoles(new BytestreamConsole[] {console});
	    			manager.showConsoleView(console);
				} catch (SystemConsoleQueryException e) {
					MessageDialog.open(MessageDialog.ERROR, null, "Error", e.getMessage(), SWT.NONE);
				}
    		}
    	}
    }

}

/*
 * Runs at workbench startup and attaches the plugin's shared part listener to every open page. It
 * also gives every open window a perspective listener. When a perspective activates, that listener
 * re-adds the part listener, reopens each tracked byte stream console view, and then reopens the
 * view of the connection model's current byte stream service. Hiding a view makes the plugin end
 * the launch tied to a removed view. Only windows that exist when earlyStartup runs get these
 * listeners.
 */
package com.torrazo.sbtgui.launch;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.sbtgui.launch.hardware.ui.ByteStreamConsoleView;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
		Activator.getDefault().getBundle();
		Activator.createByteStreamViewListener();
		
		// set up part listeners on the existing pages
		if (Activator.getDefault().getWorkbench() != null &&
				Activator.getDefault().getWorkbench().getWorkbenchWindows() != null) {
			for (IWorkbenchWindow w : Activator.getDefault().getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage p : w.getPages()) {
					// Removing before adding keeps a single registration per page even if the
					// listener was already attached.
					p.removePartListener(Activator.getPartListener());
					p.addPartListener(Activator.getPartListener());	
				}
			}
		}
		
		// re-register listeners and restore consoles when the perspective changes
		for(IWorkbenchWindow w : Activator.getDefault().getWorkbench().getWorkbenchWindows()) {
			w.addPerspectiveListener(new IPerspectiveListener() {
				@Override
			    public void perspectiveActivated(IWorkbenchPage pageToListen, 
			    		IPerspectiveDescriptor perspective) {
					pageToListen.removePartListener(Activator.getPartListener());
					pageToListen.addPartListener(Activator.getPartListener());
					
					//Restore NiosII Console after the perspective changes 
					for (ByteStreamConsoleView view :Activator.getByteStreamConsoles()) {
						String secondaryId=
								view.getViewSite().getSecondaryId();
						try {
							if (secondaryId != null) {
								// showView with a secondary id opens or activates that view
								// instance and brings it to the front. A null secondary id targets
								// the primary instance.
								pageToListen.showView("com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView",
										secondaryId, 
										IWorkbenchPage.VIEW_ACTIVATE);
							} else {
								pageToListen.showView("com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView",
										secondaryId, 
										IWorkbenchPage.VIEW_ACTIVATE);
							}
						} catch (PartInitException e) {
							Activator.log(e);
						}
					}
					
					// for the current byte stream service, show its console view if one exists
					ISystemConsoleConnectionModel model = 
							SystemConsoleConnectionModel.getInstance();
					
					IByteStreamService service = 
							model.getByteStreamService();
				
					if (service != null) {
						// The service's unique id is used to find the console view registered for
						// it. If no view is found, nothing is reopened.
						String id = SystemConsoleModel.getByteStreamServiceUniqueId(service);
		
						// find the console view for this service
						ByteStreamConsoleView latestView = 
								Activator.findByteStreamConsoleView(id);
		
						// if one exists, make sure we open up a view for it.
						try {
							if (latestView != null) {
								String secondaryId = latestView.getViewSite().getSecondaryId();
								if (secondaryId != null) {
									pageToListen.showView("com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView",
											secondaryId, 
											IWorkbenchPage.VIEW_ACTIVATE);
								} else {
									pageToListen.showView("com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView",
											secondaryId, 
											IWorkbenchPage.VIEW_ACTIVATE);
								}	
							}
						} catch (PartInitException e) {
							Activator.log(e);
						}
					}
			    }
				
				@Override
			    public void perspectiveChanged(IWorkbenchPage page, 
			    						IPerspectiveDescriptor perspective,
			                            String changeId) {
					// Only view-hide changes trigger termination; all other change ids are
					// ignored.
					if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_HIDE)) {
						Activator.terminateRemovedViewLaunch();				
					}
			    }

			});
		}
	}

}

package com.torrazo.sbtgui.project;

import com.torrazo.sbtgui.project.makefile.Controller;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator for this bundle: holds the shared instance, a single workspace resource
 * listener and an optional C project description listener, all released in stop.
 */
public class Activator extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.torrazo.sbtgui.project";
	
	// The shared instance.
	private static Activator plugin;

	private IWorkspace ws;
	private IResourceChangeListener listener = null;
	/**
	 * @return the listener to the resource change events
	 */
	public IResourceChangeListener getListener() {
		return listener;
	}

	/**
	 * @param the listener to resource changes
	 */
	public void setListener(IResourceChangeListener listener) {
		this.listener = listener;
	}

	private ICProjectDescriptionListener cProjectDescriptionListener = null;
	
	public ICProjectDescriptionListener getCProjectDescriptionListener() {
		return cProjectDescriptionListener;
	}

	/**
	 * @param the listener to C project description changes
	 */
	public void setCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		this.cProjectDescriptionListener = listener;
	}
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		// Open gmon.out with the gprof viewer by default.
		PlatformUI.getWorkbench().getEditorRegistry().setDefaultEditor("gmon.out", "com.torrazo.sbtgui.gprof.GprofViewer");

		// Runs after plugin is assigned, because hook reads the listener through getDefault().
		hook();
	}

	/* Add resource change listener. */
	public void hook() {
		// If this is set, the hook was already done.
		if (Activator.getDefault().getListener() == null) {
			IResourceChangeListener listener = new IResourceChangeListener() {
				@Override
				public void resourceChanged(IResourceChangeEvent event) {
					// Only POST_CHANGE deltas are forwarded; other event types return at once.
					if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
						return;
					}
					
					// Proceeds only when the delta's root resource adapts to the workspace root,
					// so only workspace-level deltas reach the makefile controller.
					IWorkspaceRoot ws = (IWorkspaceRoot) event.getDelta().getResource().getAdapter(IWorkspaceRoot.class);
					if (ws != null) {
						try {
							Controller.getSingleton().resourceChanged(event.getDelta().getAffectedChildren());
						} catch (CoreException e1) {
							// Failures are printed and not rethrown so one bad delta does not
							// break later notifications.
							e1.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			
			Activator.getDefault().setListener(listener);
			
			this.ws = ResourcesPlugin.getWorkspace(); 
		    ws.addResourceChangeListener(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first so getDefault returns null during and after shutdown.
		plugin = null;
		
		/* Close the plugin down.*/
		if (context != null) {
			super.stop(context);
		}
		/* Remove listener. */
		if (ws != null && listener != null) {
			ws.removeResourceChangeListener(listener);
		}
		/* Remove project description listener. */
		if (cProjectDescriptionListener != null) {
			CoreModel.getDefault().removeCProjectDescriptionListener(cProjectDescriptionListener);
		}
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
